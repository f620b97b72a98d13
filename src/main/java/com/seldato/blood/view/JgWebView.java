/*
 * Sets up a WebView the same way whichever constructor builds it, since both call init, which
 * changes only the view's WebSettings.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the app's H5 pages: JavaScript and DOM storage on.
 */
public class JgWebView extends WebView {

    public JgWebView(Context context) {
        super(context);
        init();
    }

    public JgWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lets pages honour their viewport tag and open zoomed
        // out to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
