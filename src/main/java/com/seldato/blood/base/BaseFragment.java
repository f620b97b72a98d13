/*
 * onCreateView builds the view with initView, and onVisible calls lazyLoad when the view exists
 * and the user-visible hint is true, whichever of the two comes last. isPrepared and isLoaded gate
 * the call. A recreated view resets isLoaded, so its data loads again.
 */
package com.seldato.blood.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Lazy-loading page: initView builds the content, lazyLoad runs once per created view, when that view exists and the
 * page is visible to the user (the pager's user-visible hint).
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    private boolean isPrepared;
    private boolean isLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before any view exists; override it for setup that needs no views.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        isPrepared = true;
        // A new view counts as not loaded, even if an earlier view of this fragment had loaded.
        isLoaded = false;
        if (getUserVisibleHint()) {
            onVisible();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // While no view exists, becoming visible loads nothing; the next onCreateView will load.
        isPrepared = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This may run before onCreateView. isPrepared is then false, and the load waits for
            // the view.
            onVisible();
        } else {
            onInvisible();
        }
    }

    public void init() {
    }

    public abstract View initView();

    protected abstract void lazyLoad();

    protected void onVisible() {
        if (isPrepared && !isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }

    protected void onInvisible() {
    }

    protected void setBarViewHeight(View barView) {
        BaseActivity.setBarViewHeight(barView);
    }

    protected void showMessage(String msg) {
        if (mContext != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
