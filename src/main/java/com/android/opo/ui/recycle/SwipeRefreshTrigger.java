package com.android.opo.ui.recycle;

/**
 * Trigger-side counterpart of OnRefreshListener, called once a drag past the refresh distance is
 * released.
 */
public interface SwipeRefreshTrigger {
    /**
     * After reach the target refresh distance and then release to notify the listener onRefresh
     */
    public void onRefresh();
}
