// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (refresh and load-more in one).
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
