/*
 * Shows the service agreement page in a JgWebView under a titled bar. Setting a plain
 * WebViewClient keeps link navigation inside the view, and the title bar's left button closes the
 * screen.
 */
package com.seldato.blood;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.view.JgWebView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private JgWebView webView;
    private ImageButton mLeftbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_act);
        setTranslucentStatus();
        initTitle("服务协议");
        webView = (JgWebView) findViewById(R.id.webView);
        mLeftbutton = (ImageButton) findViewById(com.seldato.blood.res.R.id.title_left_btn);
        mLeftbutton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://api.host.example/show/about/userpermission.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Every click routed here closes the screen; the left title button is the only view that
        // registers this listener.
        finish();
    }
}
