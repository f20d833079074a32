package com.android.opo.ui.recycle;

/**
 * A callback for when the view starts refreshing.
 * 刷新
 */
public interface OnRefreshListener {
    /**
     * Called with no arguments, so the listener has to track for itself what to refresh.
     */
    public void onRefresh();
}
