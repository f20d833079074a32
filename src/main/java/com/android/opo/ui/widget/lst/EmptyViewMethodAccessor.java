package com.android.opo.ui.widget.lst;

import android.view.View;

/**
 * Simple interface that is used to call methods of parent view.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls {@link AbsListView#setEmptyView(View)} method of AdapterView.
     */
    public void setEmptyView(View emptyView);

    /**
     * Calls {@link AbsListView#setEmptyView(View)} method of real parent.
     */
    public void setEmptyViewInternal(View emptyView);

}
