/*
 * Stretches a header image and a companion view as the user drags down at the top of the scroll
 * view, then springs them back and can request a refresh. Each touch move grows or shrinks both
 * views' layout heights by a quarter of the finger travel, but only while the scroll position is
 * zero; growth stops near MAX_VALUE and shrinking stops near BASE_HEIGHT. On release,
 * startBackAnim runs a worker thread that posts heights to the handler. The handler applies them,
 * then resets both views to BASE_HEIGHT and calls the listener if the pull reached MAX_VALUE while
 * no refresh was running. setHeadView must be called before any touch reaches onTouchEvent.
 */
package com.android.opo.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;

public class PullToZoomScrollView extends ScrollView {
	/** 设置 滚动比例 */
	private final float DIST_RATIO = 4.0f;
	public static final String TAG = "PullToZoom";
	public ImageView imageView;
	public RelativeLayout relativeLayout;
	public int statusBarHeight; // 状态栏高度

	/**
	 * Reference finger Y for each move: it is reset on every down in dispatchTouchEvent and
	 * advanced after each move.
	 */
	private float mLastY;
	private float mCurrY;
	private int mdetaY;
	/** 底图 原始高度 */
	private float BASE_HEIGHT = AppInfoMgr.get().convertDip2Px(210);
	/** 图片 拉伸最大值 */
	private float MAX_VALUE = 600f;
	/** 图片 动画 */
	private boolean isAnim;

	private float totalDist = 0;

	private float mDownPosX = 0;
	private float mDownPosY = 0;
	public View blackView;
	public RefreshListener listener;
	public boolean isRefresh;
	/**
	 * Decided on finger up but read only when the spring-back ends, so the refresh fires after the
	 * header is back at base height.
	 */
	private boolean isNeedFresh = false; // 判断 是否要下拉刷新。

	/**
	 * Every constructor calls init, which replaces both height limits with dimension resources
	 * before any touch arrives.
	 */
	public PullToZoomScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomScrollView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	// 在这里初始化属性
	private void init(Context context) {
		/** 底图 原始高度 */
		BASE_HEIGHT = context.getResources().getDimension(R.dimen.home_system_pic_height);
		 /** 图片 拉伸最大值 */
		 MAX_VALUE = context.getResources().getDimension(R.dimen.home_system_pic_max_height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPosX = x;
			mDownPosY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaX = Math.abs(x - mDownPosX);
			final float deltaY = Math.abs(y - mDownPosY);
			// A gesture that has moved farther sideways than vertically since the down is never
			// intercepted, so horizontal swipes go to the child views; otherwise ScrollView
			// decides.
			if (deltaX > deltaY) {
				return false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Recorded here because dispatchTouchEvent sees the down before onTouchEvent does, so
			// the first move's delta is measured from the real touch point.
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the spring-back runs, only the handler changes the heights, so touches fall back
		// to plain scrolling.
		if (isAnim) {
			return super.onTouchEvent(ev);
		}
		// imageView must already be set by setHeadView and carry FrameLayout layout params, or
		// this cast fails.
		FrameLayout.LayoutParams params = (LayoutParams) imageView
				.getLayoutParams();
		boolean flag = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_UP:
			// 在滑动过程中，如果 高度超过 最大拉伸高度
			// 松手 刷新。
			if (params.height >= MAX_VALUE) {
				// A refresh is requested only if the pull reached MAX_VALUE and no refresh is
				// already running; any shorter pull clears the request.
				isNeedFresh = !isRefresh;
			}else{
				isNeedFresh = false;
			}
			if (imageView != null && params.height > BASE_HEIGHT) {
				// Only a stretched header springs back, which also keeps the step in startBackAnim
				// at one or more; without this call no end message arrives and the listener is not
				// called.
				startBackAnim(params.height, (int) BASE_HEIGHT, 40);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams blackParams = (LayoutParams) blackView
					.getLayoutParams();
			params = (LayoutParams) imageView.getLayoutParams();
			mCurrY = ev.getY();
			mdetaY = (int) (mCurrY - mLastY);
			// Finger travel is divided by DIST_RATIO and truncated: a 22 px move gives 22/4 = 5.5,
			// so 5 px of stretch, and any move under 4 px gives 0 and changes nothing.
			mdetaY = (int) (mdetaY / DIST_RATIO);
			// The limit is checked before adding, so the height can pass MAX_VALUE by up to one
			// step; for example, 598 plus 5 gives 603.
			if (mdetaY > 0 && getScrollY() == 0 && !(params.height>=MAX_VALUE)) {
				params.height = params.height + mdetaY;
				blackParams.height = blackParams.height + mdetaY;
				blackView.setLayoutParams(blackParams);
				imageView.setLayoutParams(params);
			}
			// Shrinking can likewise go below BASE_HEIGHT by one step; the spring-back later sets
			// the exact base height.
			if (mdetaY < 0 && getScrollY() == 0
					&& params.height > BASE_HEIGHT) {
				params.height = params.height + mdetaY;
				imageView.setLayoutParams(params);
				blackParams.height = blackParams.height + mdetaY;
				blackView.setLayoutParams(blackParams);
			}
			mLastY = mCurrY;
			// 头图处于拉伸状态时自己消费事件，不交给 ScrollView 滚动
			if (params.height > BASE_HEIGHT && getScrollY() == 0) {
				flag = false;
			}
			break;
		default:
			break;
		}
		return flag ? super.onTouchEvent(ev) : true;
	}

	/***
	 * 开始回弹动画
	 * 
	 * @param sy
	 *            开始高度
	 * @param ey
	 *            结束高度
	 * @param stepNum
	 *            次数
	 */
	private void startBackAnim(final int sy, final int ey,
			final int stepNum) {
		// The distance is split into equal slices, rounded up: from 300 to 210 over 40 steps gives
		// ceil(90/40) = 3. The frames are 297, 294, and so on down to 210; the next value, 207,
		// falls below 210 and ends the run.
		final int step = (int) Math.ceil(Math.abs((ey - sy)
				/ (float) stepNum));
		// Set before the thread starts so that touches arriving mid-animation skip the stretch
		// logic; only the end message clears it.
		isAnim = true;
		new Thread() {
			public void run() {
				try {
					int currY = sy;
					while (true) {
						currY = currY - step;
						if (currY < ey) {
							// The value below the end height is not sent; message 1 snaps both
							// views to the exact base height instead.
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

	public void setStatusBarHeight(int StatusBarHeight) {
		this.statusBarHeight = StatusBarHeight;
	}

	/**
	 * The handler is bound to the thread that constructs the view, normally the UI thread, so
	 * heights posted by the worker thread are applied there; what 0 carries a height in arg1, and
	 * what 1 ends the animation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LayoutParams params = null;
			LayoutParams blackParams = null;
			if (imageView != null) {
				params = (LayoutParams) imageView.getLayoutParams();
				blackParams = (LayoutParams) blackView.getLayoutParams();
			}
			switch (msg.what) {
			case 0:
				if (params != null) {
					params.height = msg.arg1;
					blackParams.height = msg.arg1;
					blackView.setLayoutParams(blackParams);
					imageView.setLayoutParams(params);
				}
				break;
			case 1:
				if (params != null) {
					params.height = (int) BASE_HEIGHT;
					imageView.setLayoutParams(params);
					
					blackParams.height = (int) BASE_HEIGHT;
					blackView.setLayoutParams(blackParams);
					
				}
				isAnim = false;
				if(isNeedFresh){
					if(listener != null){
						listener.onRerehsh();
					}
				}
				break;
			default:
				break;
			}
			// Drops frame messages still queued behind this one, so a backlog from the fast worker
			// is skipped rather than replayed.
			handler.removeMessages(0);
			super.handleMessage(msg);
		}

	};

	/** 设置刷新监听 */
	public void setRefreshing(RefreshListener listener) {
		this.listener = listener;
	}
	/** 设置是否刷新 */
	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/** 刷新 接口 */
	public interface RefreshListener {
		public void onRerehsh();
	}

	/**
	 * 设置 头部 图片View
	 * 
	 * @param imageView
	 */
	public void setHeadView(ImageView imageView,View blackView) {
		this.imageView = imageView;
		this.blackView = blackView;
	}

	public void setHeadView2(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;

	}

	@SuppressWarnings("unused")
	private View getHeadView() {
		// Assumes the first child is a LinearLayout whose first child is also a LinearLayout; any
		// other layout throws ClassCastException.
		LinearLayout par = (LinearLayout) getChildAt(0);
		LinearLayout par2 = (LinearLayout) par.getChildAt(0);
		View headView = par2.getChildAt(0);
		return headView;
	}
}
