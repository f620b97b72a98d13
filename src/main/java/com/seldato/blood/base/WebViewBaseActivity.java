package com.seldato.blood.base;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;

/**
 * Web page screen on R.layout.webview_act: opens the URL passed under APPLY_URL, shows the page title, and goes back
 * through the page history before closing.
 */
public abstract class WebViewBaseActivity extends BaseActivity {
    /** Intent extra: the URL to open. */
    public static final String APPLY_URL = "apply_url";

    protected WebView webView;

    /**
     * 标题取网页标题，左键先网页后退
     */
    protected void initTitle() {
        initTitle("");
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 右键关闭页面
     */
    protected void initTitleRight() {
        ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right_btn);
        rightBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((TextView) findViewById(R.id.title_tv)).setText(title);
            }
        });
        setJsApi();
        webView.loadUrl(getIntent().getStringExtra(APPLY_URL));
    }

    /**
     * Adds the page's JavaScript interfaces to webView.
     */
    public abstract void setJsApi();

    public abstract WebViewClient getWebViewClient();

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Links open inside this WebView.
     */
    public class MyWebViewClient extends WebViewClient {
    }
}
