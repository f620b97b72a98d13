/*
 * Shows an overlay that holds either a loading state or a network-failure state with a retry
 * button, with all of it built in code. Every constructor chains into init, which stacks two
 * match-parent LinearLayout layers in this FrameLayout. Both layers start GONE, and so does the
 * overlay itself. showLoading and showError make the overlay visible and switch which layer shows,
 * while hide only hides the overlay. The getters hand out the child views so callers can restyle
 * them.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldato.blood.res.R;
import com.seldato.jlib.tool.DimenUtil;

/**
 * 功能：加载中和加载失败后的显示
 */
public class LoadRetryView extends FrameLayout {


    /**
     * Loading layer: a spinner above a caption, centered in a vertical LinearLayout.
     */
    private LinearLayout loadLayout;
    private ProgressBar loadBar;
    private TextView loadTV;

    /**
     * Failure layer: icon, failure caption and retry button, centered vertically; only retryTV
     * receives the retry listener.
     */
    private LinearLayout retryLayout;
    private ImageView retryIV;
    private TextView noNetTV;
    private TextView retryTV;


    public LoadRetryView(Context context) {
        this(context, null);
    }

    public LoadRetryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the children are built once and every getter returns
     * a non-null view after construction.
     */
    public LoadRetryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Starts hidden so nothing shows until showLoading or showError, and the opaque white
        // background lets the overlay cover whatever lies beneath it in the parent.
        setVisibility(GONE);
        setBackgroundColor(Color.parseColor("#ffffff"));

        loadLayout = new LinearLayout(context);
        loadLayout.setVisibility(GONE);
        loadLayout.setGravity(Gravity.CENTER);
        loadLayout.setOrientation(LinearLayout.VERTICAL);
        // Match-parent in both directions plus Gravity.CENTER puts the content in the middle of
        // the overlay. The retry layer repeats this setup, so both layers fill the same area and
        // only visibility decides which one is seen.
        FrameLayout.LayoutParams LLParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadLayout.setLayoutParams(LLParams);
        addView(loadLayout);

        loadBar = new ProgressBar(context);
        loadBar.setIndeterminate(true);
        loadBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.comm_load_page_progressbar));
        LinearLayout.LayoutParams PBParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadLayout.addView(loadBar, PBParams);

        loadTV = new TextView(context);
        loadTV.setText("加载中...");
        loadTV.setTextColor(Color.parseColor("#999999"));
        loadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams TVParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin of 20, passed through DimenUtil.dp2px, separates the caption from the
        // spinner; size 18 is in sp, so it follows the user's font scale.
        TVParams.setMargins(0, DimenUtil.dp2px(context, 20), 0, 0);
        loadLayout.addView(loadTV, TVParams);


        retryLayout = new LinearLayout(context);
        retryLayout.setVisibility(GONE);
        retryLayout.setGravity(Gravity.CENTER);
        retryLayout.setOrientation(LinearLayout.VERTICAL);
        LLParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        retryLayout.setLayoutParams(LLParams);
        addView(retryLayout);


        retryIV = new ImageView(context);
        LinearLayout.LayoutParams IVParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        retryIV.setImageResource(R.drawable.icon_no_network);
        retryLayout.addView(retryIV, IVParams);

        noNetTV = new TextView(context);
        noNetTV.setText("网络连接失败");
        noNetTV.setTextColor(Color.parseColor("#999999"));
        noNetTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TVParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TVParams.setMargins(0, DimenUtil.dp2px(context, 5), 0, 0);
        retryLayout.addView(noNetTV, TVParams);

        retryTV = new TextView(context);
        retryTV.setText("刷新重试");
        retryTV.setTextColor(Color.parseColor("#ffffff"));
        retryTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The button look comes from the selector background plus symmetric padding around the
        // wrap-content text: 23 on each side and 9 above and below, each through DimenUtil.dp2px.
        retryTV.setBackgroundResource(R.drawable.shape_blue_solid_corner_dp5_selector);
        int padX = DimenUtil.dp2px(context, 23);
        int padY = DimenUtil.dp2px(context, 9);
        retryTV.setPadding(padX, padY, padX, padY);
        TVParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TVParams.setMargins(0, DimenUtil.dp2px(context, 25), 0, 0);
        retryLayout.addView(retryTV, TVParams);


    }

    public LinearLayout getLoadLayout() {
        return loadLayout;
    }

    public ProgressBar getLoadBar() {
        return loadBar;
    }

    public TextView getLoadTV() {
        return loadTV;
    }

    public LinearLayout getRetryLayout() {
        return retryLayout;
    }

    public ImageView getRetryIV() {
        return retryIV;
    }

    public TextView getNoNetTV() {
        return noNetTV;
    }

    public TextView getRetryTV() {
        return retryTV;
    }

    /**
     * Only the button reacts, and taps elsewhere on the failure layer do nothing; a later call
     * replaces the earlier listener.
     */
    public void setRetryListener(View.OnClickListener listener) {
        retryTV.setOnClickListener(listener);
    }

    /**
     * Sets both layers explicitly so the result does not depend on the previous state; e.g.
     * showError followed by showLoading leaves only the spinner visible.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        loadLayout.setVisibility(VISIBLE);
        retryLayout.setVisibility(GONE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        loadLayout.setVisibility(GONE);
        retryLayout.setVisibility(VISIBLE);
    }

    /**
     * Hides just the container and leaves the inner layers as they were, since the next
     * showLoading or showError sets both of them again.
     */
    public void hide() {
        setVisibility(GONE);
    }


}
