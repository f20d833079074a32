package com.android.opo.ui.recycle;

/**
 * A callback for when the view starts loading more.
 * 加载更多
 */
public interface OnLoadMoreListener {
    /**
     * Called with no arguments, so the listener has to track for itself what to load next.
     */
    public void onLoadMore();
}
