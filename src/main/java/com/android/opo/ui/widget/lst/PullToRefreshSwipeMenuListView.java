package com.android.opo.ui.widget.lst;

import android.content.Context;
import android.util.AttributeSet;

import com.android.opo.ui.widget.lst.sm.SwipeMenuListView;

/**
 * Pull-to-refresh around a SwipeMenuListView.
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView view = new SwipeMenuListView(context, attrs);
		// The outer view keeps the id given in the layout.
		view.setId(android.R.id.list);
		return view;
	}

}
