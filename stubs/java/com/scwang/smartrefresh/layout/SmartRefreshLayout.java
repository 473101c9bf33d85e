/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry here serves: androidx
 * SwipeRefreshLayout does the pull to refresh; reaching the end of a RecyclerView inside it
 * loads more. Like SwipeRefreshLayout it takes one content child.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView list;
    private boolean loading;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The full name: inside this class OnRefreshListener is SwipeRefreshLayout's own.
    public void setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (list == null) {
            list = findList(this);
            if (list != null) {
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                        // At the end of a list that has been scrolled: one load until finishLoadMore.
                        if (!loading && loadMoreListener != null && !rv.canScrollVertically(1)
                                && rv.canScrollVertically(-1)) {
                            loading = true;
                            loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                        }
                    }
                });
            }
        }
    }

    public void setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    /** Callable from any thread, as its network-callback callers need: stops on the UI thread. */
    @Override
    public void finishRefresh() {
        post(() -> setRefreshing(false));
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
