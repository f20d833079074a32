/*
 * A ListView that turns a pull-down at the top of the list into a stretch of the album header's
 * cover, then springs the cover back and can fire a refresh. dispatchTouchEvent records where a
 * gesture starts, onTouchEvent grows coverParent's layout height from the accumulated drag, and on
 * release startBackAnim steps the height back down. A worker thread posts each height to the
 * handler, which applies it on the thread that created the view. The last message clears isAnim
 * and may call the refresh listener.
 */
package com.android.opo.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class AlbumDocListView extends ListView {
	
	public interface OnRefreshListener {
		void onRefresh();
	}
	
	/**
	 * Damps finger travel: each pixel moved adds 1/6.5 to totalDist, so a 65 px move adds 10.
	 */
	private final float DIST_RATIO = 6.5f;
	
	/**
	 * Upper bound on totalDist; at this cap the ratio is 1 and the cover reaches twice its normal
	 * height.
	 */
	private final float MAX_DIST = 300f;
	
	private final String TAG = AlbumDocListView.class.getSimpleName();
	
	private OnRefreshListener listener;
	
	/**
	 * Finger y of the previous event; it is updated after every move, so each move adds only its
	 * own delta.
	 */
	private float startY = 0f;
	
	private float totalDist = 0f;
	
	/**
	 * True while the spring-back runs; onTouchEvent then passes events straight to ListView
	 * without stretching.
	 */
	private boolean isAnim = false;
	
	/**
	 * Decided on release and read by the handler when the spring-back finishes.
	 */
	private boolean isNeedRefresh = false;
	
	public AlbumDocListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnRefreshListener(OnRefreshListener pListener) {
		listener = pListener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Resets the drag origin on ACTION_DOWN before normal dispatch, so the first move measures
		// from the touch point whether or not onTouchEvent sees the down event.
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startY = y;
			totalDist = 0f;
			break;
		case MotionEvent.ACTION_MOVE :
			break;
		case MotionEvent.ACTION_UP :
			break;
		default :
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isTop() {
		// True only when the first item is visible, the activity's current ids string is empty and
		// child 0 is the header.
		String currIds = getActivity().getCurrIds();
		return isFirstItemVisible() && 
				TextUtils.isEmpty(currIds) && getHeaderView() != null;
	}
	
	private AlbumListHeaderView getHeaderView() {
		View v = getChildAt(0);
		if (v != null && v instanceof AlbumListHeaderView) {
			v = (AlbumListHeaderView) v;
		} else v = null;
		return (AlbumListHeaderView) v;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (isAnim) {
			flag = super.onTouchEvent(ev);
		} else {
			int action = ev.getAction();
			float y = ev.getY();
			int normalHeight = getActivity().coverSize.y;
			int height = 0;
			AlbumListHeaderView header = getHeaderView();
			LinearLayout.LayoutParams coverParams = null;
			switch (action) {
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_MOVE :
				// Example: startY 100 and y 165 give dist 65, so totalDist grows by 10; with
				// normalHeight 400 and totalDist 150, ratio is 0.5 and the height becomes 600.
				float dist = y - startY;
				if (header != null) {
					coverParams = (LinearLayout.LayoutParams) 
							header.coverParent.getLayoutParams();
					height = coverParams.height;
				}
				
				// stretch the cover while pulling down at the top of the list
				if (isTop() || height != normalHeight) {
					totalDist += (dist / DIST_RATIO);
					if (totalDist > MAX_DIST) {
						totalDist = MAX_DIST;
					}
					if (totalDist < 0f) {
						totalDist = 0f;
					}
					float ratio = (totalDist / MAX_DIST);
					if (coverParams != null) {
						coverParams.height = 
								(int) (normalHeight * (1 + ratio));
						header.coverParent.setLayoutParams(coverParams);
					}
				}
				
				startY = y;
				
				// height holds the value read before this move; while the cover is stretched the
				// event is consumed without ListView handling it, so the list does not scroll.
				if (isFirstItemVisible() && height != normalHeight) {
					return flag;
				}
				break;
			case MotionEvent.ACTION_UP :
				if (header != null) {
					coverParams = (LinearLayout.LayoutParams) 
						header.coverParent.getLayoutParams();
					if (coverParams.height > normalHeight) {
						// totalDist above 100 (about 650 px of net pull) requests a refresh once
						// the spring-back ends.
						if (totalDist > 100f) {
							isNeedRefresh = true;
						} else isNeedRefresh = false;
						
						startBackAnim(coverParams.height, normalHeight, 40);
					}
				}
				break;
			}
			flag = super.onTouchEvent(ev);
		}
		
		return flag;
	}
	
	/**
	 * Shrinks the height from sy to ey in steps of ceil(|ey - sy| / stepNum). Example: 600 to 400
	 * in 40 steps gives step 5, posting 595, 590, ..., 400; the next value, 395, is below ey, so
	 * message 1 is sent instead.
	 */
	private void startBackAnim(final int sy, final int ey, int stepNum) {
		float t = (float) (ey - sy);
		final int step = (int) (Math.ceil(Math.abs(t / stepNum)));
		isAnim = true;
		// Heights are computed off the UI thread and applied only through handler messages, about
		// 2 ms apart.
		new Thread() {
			public void run() {
				try {
					int currY = sy;
					while (true) {
						currY -= step;
						if (currY < ey) {
							handler.sendEmptyMessage(1);
							return;
						}
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = currY;
						handler.sendMessage(msg);
						sleep(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Message 0 sets the cover height to arg1. Message 1 snaps it to the activity's normal cover
	 * height, clears isAnim and calls onRefresh when one was requested.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AlbumListHeaderView header = getHeaderView();
			LinearLayout.LayoutParams coverParams = null;
			if (header != null) {
				coverParams = (LinearLayout.LayoutParams) 
					header.coverParent.getLayoutParams(); 
			}
			switch (msg.what) {
			case 0 :
				if (coverParams != null) {
					int currY = msg.arg1;
					coverParams.height = currY;
					header.coverParent.setLayoutParams(coverParams);
				}
				break;
			case 1 :
				if (coverParams != null) {
					coverParams.height = getActivity().coverSize.y;
					header.coverParent.setLayoutParams(coverParams);
				}
				
				isAnim = false;
				if (isNeedRefresh && listener != null) {
					listener.onRefresh();
				}
				break;
			}
			// Drops any height frames still queued, so only frames posted after this message get
			// applied.
			handler.removeMessages(0);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Empty or missing adapter counts as not at top. Position 0 or 1 is accepted as first, and the
	 * first child's top is then compared with the list's own top.
	 */
	public boolean isFirstItemVisible() {
	    final Adapter adapter = this.getAdapter();
	    if (null == adapter || adapter.isEmpty()) {
	        return false;
	    } else {
	        if (this.getFirstVisiblePosition() <= 1) {
	            final View firstVisibleChild = this
	                    .getChildAt(0);
	            if (firstVisibleChild != null) {
	                return firstVisibleChild.getTop() >= this
	                        .getTop();
	            }
	        }
	
	    }
	
	    return false;
	}
	
	/**
	 * Accepts the last or second-to-last position. The visible child is found by subtracting the
	 * first visible position, and its bottom is then compared with the list's bottom.
	 */
	public boolean isLastItemVisible() {
	    final Adapter adapter = this.getAdapter();
	    if (null == adapter || adapter.isEmpty()) {
	        return false;
	    } else {
	
	        final int lastItemPosition = this.getCount() - 1;
	        final int lastVisiblePosition = this
	                .getLastVisiblePosition();
	
	        if (lastVisiblePosition >= lastItemPosition - 1) {
	            final int childIndex = lastVisiblePosition
	                    - this.getFirstVisiblePosition();
	            final View lastVisibleChild = this
	                    .getChildAt(childIndex);
	            if (lastVisibleChild != null) {
	                return lastVisibleChild.getBottom() <= this
	                        .getBottom();
	            }
	        }
	    }
	    return false;
	}

	/**
	 * The view's context must be an AlbumActivity, or the cast throws ClassCastException.
	 */
	private AlbumActivity getActivity() {
		return (AlbumActivity) getContext();
	}

}
