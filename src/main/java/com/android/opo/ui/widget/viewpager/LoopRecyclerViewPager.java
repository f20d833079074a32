package com.android.opo.ui.widget.viewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal RecyclerView that pages and loops: the caller's adapter is repeated without end, and
 * when scrolling stops the page nearest the middle is centred. A fling moves one page.
 */
public class LoopRecyclerViewPager extends RecyclerView {

	public LoopRecyclerViewPager(Context context) {
		super(context);
	}

	public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
	}

	/**
	 * The child whose centre is nearest the centre of this view.
	 */
	private View findCenterChild() {
		int center = getWidth() / 2;
		View nearest = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
			if (distance < best) {
				best = distance;
				nearest = child;
			}
		}
		return nearest;
	}

	private void scrollToCenter(View child) {
		int dx = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
		if (dx != 0) {
			smoothScrollBy(dx, 0);
		}
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		View center = findCenterChild();
		if (center == null || velocityX == 0) {
			return super.fling(velocityX, velocityY);
		}
		// The page ahead in the fling's direction: the centre page if it has not yet reached the
		// middle, otherwise its neighbour.
		int position = getChildAdapterPosition(center);
		int offset = (center.getLeft() + center.getRight()) / 2 - getWidth() / 2;
		int target;
		if (velocityX > 0) {
			target = offset > 0 ? position : position + 1;
		} else {
			target = offset < 0 ? position : position - 1;
		}
		if (target < 0 || target >= getAdapter().getItemCount()) {
			return false;
		}
		View targetView = getLayoutManager().findViewByPosition(target);
		if (targetView != null) {
			scrollToCenter(targetView);
		} else {
			smoothScrollToPosition(target);
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			View center = findCenterChild();
			if (center != null) {
				scrollToCenter(center);
			}
		}
	}

	/**
	 * Repeats the wrapped adapter: position p shows item p % count.
	 */
	private static class LoopAdapter extends Adapter<ViewHolder> {
		private final Adapter<ViewHolder> adapter;

		@SuppressWarnings("unchecked")
		LoopAdapter(Adapter adapter) {
			this.adapter = adapter;
			adapter.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyDataSetChanged();
				}
			});
		}

		private int realPosition(int position) {
			return position % adapter.getItemCount();
		}

		@Override
		public int getItemCount() {
			return adapter.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(realPosition(position));
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return adapter.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			adapter.onBindViewHolder(holder, realPosition(position));
		}
	}

}
