// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
package com.scwang.smartrefresh.layout.listener;

/** Both callbacks in one object (SmartRefreshLayout.setOnRefreshLoadMoreListener). */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
