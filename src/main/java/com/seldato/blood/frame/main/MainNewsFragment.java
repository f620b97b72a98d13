/*
 * Shows the backend's news page in a WebView below a spacer view, loading it only in lazyLoad, and
 * lets the host forward back presses through canGoBack and goBack.
 */
package com.seldato.blood.frame.main;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.seldato.blood.base.BaseFragment;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.view.JgWebView;

/**
 * 健康资讯：the news page of the backend's web server (/show/news/index.html) in a WebView, under a status-bar
 * placeholder.
 */
public class MainNewsFragment extends BaseFragment {
    private static final String NEWS_PATH = "/show/news/index.html";

    private JgWebView webView;

    @Override
    public View initView() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        View barView = new View(mContext);
        layout.addView(barView, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        setBarViewHeight(barView);
        webView = new JgWebView(mContext);
        // With a WebViewClient set, links open inside this WebView instead of an external browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layout;
    }

    @Override
    protected void lazyLoad() {
        // encodedPath replaces the host's own path, so a host ending in /api/ still loads
        // /show/news/index.html at the host's root.
        webView.loadUrl(Uri.parse(HttpHelper.getHost()).buildUpon().encodedPath(NEWS_PATH).build().toString());
    }

    /**
     * False before initView has created the WebView.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        // No null check here; callers check canGoBack first.
        webView.goBack();
    }
}
