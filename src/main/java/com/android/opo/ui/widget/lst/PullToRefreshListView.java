package com.android.opo.ui.widget.lst;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView view = new ListView(context, attrs);
		// The outer view keeps the id given in the layout.
		view.setId(android.R.id.list);
		// Callers read the list's adapter as a HeaderViewListAdapter: an empty header that can't be picked.
		view.addHeaderView(new View(context), null, false);
		return view;
	}

}
