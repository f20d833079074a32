/*
 * Vertical LinearLayout holding one ListView. It lets the whole container be dragged past the
 * list's top by half the finger movement, then springs back over 500 ms when the touch ends. The
 * outer dispatchTouchEvent tracks the drag in mState and mDirector and scrolls the container. The
 * inner ExList reads that same state to decide whether the list also receives move events.
 * computeScroll drives the spring-back and clears the state once the offset reaches 0.
 */
package com.android.opo.ui.widget.lst;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.android.opo.R;

/**
 * droid下拉回弹
 */
public class ReboundListView extends LinearLayout {
	//列表
	private ExList mListView;
	//方向
	private int mDirector = NONE;
	//滚轮
	private Scroller mScroller;
	
	/**
	 * Y of the previous touch event, used to turn each move into a delta.
	 */
	private float mLastMotion = 0;
	
	//反弹
	private boolean mIsRebound = false;
	
	private int mState = NONE;
	
	private static final int NONE = 0;
	//向下
	private static final int DOWN = 1;
	//向上
	private static final int UP = 2;
	
	//相差
	private static final int TOUCHSLOP = 16;

	//初始化
	public ReboundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ReboundListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		
		mListView = new ExList(getContext());
		mListView.setId(R.id.list_view);
		// A cache colour hint of 0 lets the list scroll without drawing a solid background behind
		// its items.
		mListView.setCacheColorHint(0);
		
		this.addView(mListView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mScroller = new Scroller(getContext());
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
			// Clearing the state here lets the next drag start a new pull. Until then, ExList
			// keeps filtering move events.
			if (mScroller.getCurrY() == 0) {
				mIsRebound = false;
				mState = NONE;
				mDirector = NONE;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running spring-back, so the drag continues from the current
			// offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotion = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is positive when the finger moves up. For example, a 40 px downward move
			// gives -40, halved to -20, which shifts the content 20 px down.
			int dist = (int) (mLastMotion - y);
			mLastMotion = y;
			dist /= 2;
			// 如果state为NONE且dist<0 && isFirstVisible 则上滚
			if (mState == NONE && dist < 0 && isFirstVisible()) {
				mIsRebound = true;
				mState = DOWN;
			}
			// 如果state为NONE且dist>0&&isLastVisble则不回弹
			else if (mState == NONE && dist > 0 && isLastVisible()) {
				mIsRebound = false;
				mState = NONE;
			}

			switch (mState) {
			case DOWN:
				// The container only scrolls while its offset is at or above the rest position. An
				// upward move sets mDirector to UP, which makes ExList drop move events.
				if (getScrollY() <= 0) {
					scrollBy(0, dist);
					if(dist > 0)
					{
						mDirector = UP;
					}
					return super.dispatchTouchEvent(ev);
				} else {
					return super.dispatchTouchEvent(ev);
				}
			case UP:
				if (getScrollY() >= 0) {
					scrollBy(0, dist);
					if(dist < 0)
					{
						mDirector = DOWN;
					}
					return super.dispatchTouchEvent(ev);
				} else {
					return super.dispatchTouchEvent(ev);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(mState != NONE)
			{
				if (getScrollY() > 0) {
					// Both branches animate from the current offset to 0. For example, offset -60
					// gives startScroll(0, -60, 0, 60, 500).
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 500);
				} else if (getScrollY() < 0) {
					mScroller.startScroll(0, getScrollY(), 0,
							Math.abs(getScrollY()), 500);
				}
				// The redraw triggers computeScroll, which steps the Scroller until it finishes.
				invalidate();
				mDirector = NONE;
			}

			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public boolean isFirstVisible()
	{
		// An empty list returns false, so no pull can start. A partly scrolled first row also
		// fails the top check.
		return mListView.getChildCount() > 0
				&& mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() == 0;
	}
	
	public boolean isLastVisible()
	{
		return mListView.getChildCount() > 0
		&& mListView.getLastVisiblePosition() == mListView.getCount()-1
		&& mListView.getChildAt(mListView.getChildCount()-1).getBottom() == mListView.getBottom();
	}
	
	/**
	 * While a rebound is active, a move in DOWN state reaches the list only until the finger
	 * reverses upward. After that the move is swallowed and false is returned. Every other action
	 * passes through unchanged.
	 */
	private class ExList extends ListView
	{

		public ExList(Context context) {
			super(context);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean ret = false;
			if(mIsRebound)
			{
				switch(ev.getAction())
				{
				case MotionEvent.ACTION_MOVE:
					if(mState == DOWN)
					{
						if(mDirector != UP)
						{
							ret = super.dispatchTouchEvent(ev);
						}
						return ret;
					}
					else if(mState == UP)
					{
						if(mDirector != DOWN)
						{
							ret = super.dispatchTouchEvent(ev);
						}
						return ret;
					}
					break;
				}
			}
			ret = super.dispatchTouchEvent(ev);
			return ret;
		}
	}

}
