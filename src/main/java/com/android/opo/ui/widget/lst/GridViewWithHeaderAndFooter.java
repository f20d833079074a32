/*
 * Wraps the caller's adapter in HeaderAdapter, which puts headers × columns cells in front of it:
 * for each header, one full-width container followed by empty placeholders. Every position the
 * grid hands over is shifted back by that header cell count before it reaches the caller's
 * adapter. The count depends on mColumns, which onMeasure updates from the grid's own column
 * count; a change notifies observers and measures again so header rows stay aligned. Headers added
 * after setAdapter notify observers the same way.
 */
package com.android.opo.ui.widget.lst;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose header views span the whole width above the cells. Each header takes one row:
 * its first cell holds the header, the other cells of the row are empty. Item clicks report the
 * position in the caller's adapter, header rows not counted; a click on a header row is not
 * reported.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private List<FullWidthLayout> mHeaders = new ArrayList<FullWidthLayout>();
	private HeaderAdapter mHeaderAdapter;
	/**
	 * Columns the grid measured last; header rows are counted with it.
	 */
	private int mColumns = 1;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaders.add(container);
		// Without an adapter nothing needs refreshing; a later setAdapter counts every header
		// already in mHeaders.
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter drops the wrapper; the headers stay in mHeaders for the next adapter.
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	private int getHeaderCellCount() {
		// For example, two headers in a 3-column grid take 6 cells: positions 0 and 3 hold the
		// headers, 1, 2, 4 and 5 hold placeholders.
		return mHeaders.size() * mColumns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int columns = getNumColumns();
		// Column counts of 0 or less are ignored and the previous count is kept; after a change
		// the second measure sees the adapter count for the new column count.
		if (columns > 0 && columns != mColumns) {
			mColumns = columns;
			if (mHeaderAdapter != null) {
				mHeaderAdapter.notifyChanged();
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		int cells = getHeaderCellCount();
		// With 6 header cells, a click at grid position 7 reaches the listener as position 1;
		// clicks on header or placeholder cells return false.
		if (position < cells) {
			return false;
		}
		return super.performItemClick(view, position - cells, id);
	}

	/**
	 * Measures to the grid's inner width, whatever cell width the grid asks for.
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Until the grid has a measured width this is 0 or less, and the spec the grid passed
			// is used unchanged.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Empty cell beside a header, as tall as that header.
	 */
	private static class PlaceholderView extends View {
		private View mHeader;

		PlaceholderView(Context context, View header) {
			super(context);
			mHeader = header;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is whatever the grid gives the cell; height copies the header's last measured
			// height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		/**
		 * Observers are kept here as well as on the wrapped adapter, so header and column changes
		 * can notify them without the caller's data changing.
		 */
		private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		void notifyChanged() {
			// Iterates a copy so an observer that unregisters inside onChanged does not break the
			// loop.
			for (DataSetObserver o : new ArrayList<DataSetObserver>(mObservers)) {
				o.onChanged();
			}
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return getHeaderCellCount() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int cells = getHeaderCellCount();
			return position < cells ? null : mAdapter.getItem(position - cells);
		}

		@Override
		public long getItemId(int position) {
			int cells = getHeaderCellCount();
			return position < cells ? -1 : mAdapter.getItemId(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = getHeaderCellCount();
			if (position < cells) {
				// The row is position / mColumns. The first cell of a row returns the same
				// container every time; the other cells get new placeholders.
				FullWidthLayout header = mHeaders.get(position / mColumns);
				if (position % mColumns == 0) {
					return header;
				}
				return new PlaceholderView(getContext(), header);
			}
			// Header cells report ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which AbsListView does not
			// recycle, so a convertView handed on here always comes from the caller's own cells.
			return mAdapter.getView(position - cells, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (position < getHeaderCellCount()) {
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return mAdapter.getItemViewType(position - getHeaderCellCount());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so false makes the grid ask isEnabled for each position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int cells = getHeaderCellCount();
			return position >= cells && mAdapter.isEnabled(position - cells);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservers.add(observer);
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservers.remove(observer);
			mAdapter.unregisterDataSetObserver(observer);
		}
	}

}
