/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry here serves: the layout
 * handed to the refresh and load-more listeners.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
