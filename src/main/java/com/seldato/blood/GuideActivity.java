/*
 * Walks a first-time user through a three-page swipeable guide of full-screen images before
 * sending them on. The start button stays hidden until the last page is selected, and page changes
 * drive that through onPageSelected and setCurDot. Tapping the button opens the main screen if a
 * login is stored and the login screen otherwise, then closes the guide.
 */
package com.seldato.blood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldato.blood.adapter.GuidePagerAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.res.R;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.jlib.tool.ViewUtils;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    ViewPager viewPager;
    private ArrayList<View> views;
    /**
     * Each drawable becomes one full-screen page, in this order; the size of this array decides
     * which index counts as the last page.
     */
    private int[] pics = {R.drawable.guide_bg1, R.drawable.guide_bg2, R.drawable.guide_bg3};
    /**
     * Last selected page, kept by setCurDot so it can tell a step back from the last page apart
     * from other page changes.
     */
    private int curIndex;
    private Button startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fenravia.rueiguangkangtai.R.layout.guide_act);
        setTranslucentStatus();
        viewPager = (ViewPager) findViewById(com.fenravia.rueiguangkangtai.R.id.viewpager);

        // The list is filled in the loop below before the adapter is attached to the pager.
        views = new ArrayList();
        GuidePagerAdapter adapter = new GuidePagerAdapter(views);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imageView;
        for (int picId : pics) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(picId);
            views.add(imageView);
        }
        startBtn = (Button) findViewById(com.fenravia.rueiguangkangtai.R.id.start_btn);
        startBtn.setOnClickListener(this);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // The button starts hidden and not clickable, because the guide opens on the first page.
        startBtn.setClickable(false);
        startBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps that ViewUtils.isSingleClick rejects are dropped, so a burst of taps cannot start
        // the next screen twice.
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }
        if (view.getId() == com.fenravia.rueiguangkangtai.R.id.start_btn) {
            // Same login-based choice as the splash screen; finishing keeps Back from returning to
            // the guide.
            startActivity(PreferenceUtil.isLogin(mContext) ? new Intent(mContext, MainActivity.class) : new Intent(mContext, LoginActivity.class));
            finish();
        }
    }

    /**
     * With three pages, selecting index 2 shows the button; selecting index 1 while curIndex is 2
     * hides it again; any other move leaves it as it is. curIndex is updated last so the next call
     * compares against this page.
     */
    private void setCurDot(int positon) {
        if (positon == views.size() - 1) {
            startBtn.setClickable(true);
            startBtn.setVisibility(View.VISIBLE);
        } else if (positon == views.size() - 2 && curIndex == views.size() - 1) {
            startBtn.setClickable(false);
            startBtn.setVisibility(View.GONE);
        }
        curIndex = positon;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page selection goes through setCurDot, which alone controls the start button.
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
