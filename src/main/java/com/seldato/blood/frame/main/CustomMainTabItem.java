/*
 * Adds one custom tab per title to a TabLayout, each showing the matching icon and title, with the
 * first tab drawn as selected. Callers take the shared instance from create, then call setContext
 * and setTabLayout before build, because build reads both.
 */
package com.seldato.blood.frame.main;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.blood.res.R;

/**
 * Main页面底部TabLayout
 */
public class CustomMainTabItem {

    /**
     * Index i here and in sDrawable gives tab i its title and icon, so both arrays must stay the
     * same length.
     */
    private static final String[] mTitles = {"首页", "健康资讯","我的"};

    private static final int[] sDrawable = new int[]{R.drawable.tab_home_selector,R.drawable.tab_news_selector, R.drawable.tab_mine_selector};

    private Context mContext;
    private TabLayout mTabLayout;

    private static class TabItemHolder {
        /**
         * Built the first time create runs, when the JVM initializes this holder class.
         */
        private static CustomMainTabItem sCustomTabItem = new CustomMainTabItem();
    }

    public static CustomMainTabItem create() {
        return TabItemHolder.sCustomTabItem;
    }

    public CustomMainTabItem setContext(Context context) {
        // Storing the application context keeps the shared instance from holding on to an
        // Activity.
        this.mContext = context.getApplicationContext();
        return this;
    }

    public CustomMainTabItem setTabLayout(TabLayout tabLayout) {
        this.mTabLayout = tabLayout;
        return this;
    }

    public CustomMainTabItem build() {
        initTabLayout();
        // A second build needs setTabLayout again.
        mTabLayout = null;
        return this;
    }

    private void initTabLayout() {
        for (int i = 0; i < mTitles.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            mTabLayout.addTab(tab);
        }
    }


    private View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(com.fenravia.rueiguangkangtai.R.layout.main_tab_layout, null);
        TextView titleTV = view.findViewById(com.fenravia.rueiguangkangtai.R.id.tv);
        ImageView iconIV = view.findViewById(com.fenravia.rueiguangkangtai.R.id.iv);
        iconIV.setImageResource(sDrawable[position]);
        titleTV.setText(mTitles[position]);
        // Only tab 0 starts selected, so only its selector resources show the selected state.
        titleTV.setSelected(position == 0);
        iconIV.setSelected(position == 0);
        return view;
    }

}
