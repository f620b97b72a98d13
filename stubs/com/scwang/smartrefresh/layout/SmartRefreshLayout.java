// Stand-in for SmartRefreshLayout: pull-to-refresh on the support SwipeRefreshLayout. Load-more is
// never switched on by this project, so its members change nothing.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RefreshState state = RefreshState.None;
    // Qualified: SwipeRefreshLayout's own OnRefreshListener hides the import in this class.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A pull: SwipeRefreshLayout already shows the spinner.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                state = RefreshState.Refreshing;
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        state = RefreshState.Refreshing;
        setRefreshing(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing && refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing) {
                    state = RefreshState.None;
                }
                setRefreshing(false);
            }
        };
        if (delayed > 0) {
            handler.postDelayed(end, delayed);
        } else {
            end.run();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore();
    }

    @Override
    public RefreshState getState() {
        return state;
    }
}
