/*
 * Serves a fixed list of BaseFragment pages through a FragmentPagerAdapter, with optional page
 * titles.
 */
package com.seldato.blood.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seldato.blood.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends FragmentPagerAdapter {

    /**
     * The empty list is replaced by the list the constructor receives, which is held by reference.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> mTitleList;

    public MainPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public MainPageAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> mTitleList) {
        super(fm);
        this.fragments = fragments;
        this.mTitleList = mTitleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a title list every page title is empty; with one, it needs an entry for each
        // page index requested.
        return mTitleList == null ? "" : mTitleList.get(position);
    }
}
