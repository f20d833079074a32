package com.android.opo.ui.recycle;

/**
 * Trigger-side counterpart of OnLoadMoreListener, called once a drag past the load-more distance
 * is released.
 */
public interface SwipeLoadMoreTrigger {
    /**
     * After reach the target load-more distance and then release to notify the listener onLoadMore
     */
    public void onLoadMore();
}
