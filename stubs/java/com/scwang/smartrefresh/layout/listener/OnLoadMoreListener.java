/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry here serves: called when
 * the list reaches its end and the next page should load.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
