/*
 * Generic web page screen. It inflates the web view layout, then has the base class set up the
 * title, the right title area and the web view, in that order. It registers no JavaScript API and
 * supplies MyWebViewClient as the client.
 */
package com.seldato.blood.frame;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.WebViewBaseActivity;

public class WebViewCommActivity extends WebViewBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_act);
        setTranslucentStatus();


        initTitle();
        initTitleRight();
        initWebView();
    }

    @Override
    public void setJsApi() {

    }

    @Override
    public WebViewClient getWebViewClient() {
        return new MyWebViewClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
