/*
 * A ListView that enlarges a header ImageView and a companion view together as the user drags down
 * at the top of the list, then springs them back on release. onInterceptTouchEvent leaves mostly
 * horizontal drags to children, dispatchTouchEvent records the down y, and onTouchEvent resizes
 * both views by a quarter of each finger step, between BASE_HEIGHT and MAX_VALUE. On ACTION_UP a
 * background thread steps the height back to BASE_HEIGHT through messages to a Handler, which
 * applies each height and, at the end, may call the RefreshListener. setZoomView must be called
 * with views holding FrameLayout.LayoutParams before any touch arrives.
 */
package com.android.opo.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;

public class PullToZoomListView extends ListView {

    public static final String TAG = "PullToZoom";

    /**
     * Divides finger movement, so a 40px drag resizes the views by 10px.
     */
    private final float DIST_RATIO = 4.0f;

    private View cloudTitleBarView;

    public ImageView imageView;
    public RelativeLayout relativeLayout;
    public View blackView;
    /**
     * Replaced in init by a dimension resource in pixels, like MAX_VALUE.
     */
    public float BASE_HEIGHT = AppInfoMgr.get().convertDip2Px(210);
    public boolean isRefresh;
    private float MAX_VALUE = 600;
    /**
     * Previous y, set on down and updated on every move, so each move adds only the change since
     * the last event.
     */
    private float mLastY;
    /**
     * True while the spring-back runs; onTouchEvent skips all zoom logic until message 1 clears
     * it.
     */
    private boolean isAnim;
    public int statusBarHeight;
    private float totalDist = 0;

    private float mDownPosX = 0;
    private float mDownPosY = 0;

    private float mCurrY;
    private int mdetaY;
    /**
     * Decided on ACTION_UP and read only when the spring-back ends.
     */
    private boolean isNeedFresh = false;

    public RefreshListener listener;

    /**
     * Called from the handler, on the thread that created it, after a pull reached MAX_VALUE while
     * isRefresh was false.
     */
    public interface RefreshListener {
        void onRerehsh();
    };


    public PullToZoomListView(Context context) {
        super(context);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        BASE_HEIGHT = context.getResources().getDimension(R.dimen.home_system_pic_height);
        MAX_VALUE = context.getResources().getDimension(R.dimen.home_system_pic_max_height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = x;
                mDownPosY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = Math.abs(x - mDownPosX);
                final float deltaY = Math.abs(y - mDownPosY);
                // A drag wider than it is tall is not intercepted, so a horizontally scrolling
                // child keeps it.
                if (deltaX > deltaY) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // dispatchTouchEvent runs before any child or onTouchEvent, so mLastY is set even
                // when a child takes the down event.
                mLastY = y;


                break;

            default:
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (isAnim) {
            return super.onTouchEvent(ev);
        }
        boolean isNeedHandleEvent = true;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView
                .getLayoutParams();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:

                FrameLayout.LayoutParams layoutp = (FrameLayout.LayoutParams) blackView
                        .getLayoutParams();
                FrameLayout.LayoutParams pllayoutp = (FrameLayout.LayoutParams) imageView
                        .getLayoutParams();

                mCurrY = ev.getY();

                mdetaY = (int) (mCurrY - mLastY);
                // Integer truncation drops small steps: a 3px move gives 0.75, then 0, and mLastY
                // still advances, so that movement is not applied.
                mdetaY = (int) (mdetaY / DIST_RATIO);

                // The limit is checked before adding, so one step can overshoot: height 590 with
                // max 600 and a step of 20 becomes 610.
                if (mdetaY >= 0 && getScrollY() == 0
                        && !(pllayoutp.height >= MAX_VALUE)) {
                    pllayoutp.height += mdetaY;
                    layoutp.height += mdetaY;
                    blackView.setLayoutParams(layoutp);
                    imageView.setLayoutParams(pllayoutp);
                }

                // Shrinks only while above BASE_HEIGHT, so an upward drag returns the header
                // toward its resting size before the list scrolls.
                if (mdetaY < 0 && getScrollY() == 0
                        && pllayoutp.height > BASE_HEIGHT) {
                    pllayoutp.height += mdetaY;
                    imageView.setLayoutParams(pllayoutp);

                    layoutp.height += mdetaY;
                    blackView.setLayoutParams(layoutp);
                }

                mLastY = mCurrY;

                // Returning without calling super consumes the move, so the list does not scroll
                // while the header is zoomed and the top item shows.
                if (pllayoutp.height != (int) BASE_HEIGHT && isFirstItemVisible()) {
                    return isNeedHandleEvent;
                }

                break;

            case MotionEvent.ACTION_UP:

                // params is the same object the move steps resized. Reaching the max asks for a
                // refresh only when none is already running.
                if (params.height >= MAX_VALUE) {
                    isNeedFresh = !isRefresh;
                } else {
                    isNeedFresh = false;
                }

                if (null != imageView && params.height > BASE_HEIGHT) {
                    // 40 steps back to the base height.
                    startBackAnim(params.height, (int) BASE_HEIGHT, 40);
                }
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    // what 0: set the zoom height to arg1; what 1: restore the base height and finish the animation
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            FrameLayout.LayoutParams layoutParams = null;
            FrameLayout.LayoutParams layoutParams2 = null;
            // blackView is read without its own check, so it must be set together with imageView.
            if(imageView != null) {
                layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams2 = (FrameLayout.LayoutParams) blackView.getLayoutParams();
            }

            switch (msg.what) {

                case 0:

                    if (layoutParams != null) {
                        int currY = msg.arg1;
                        layoutParams.height = currY;
                        layoutParams2.height = currY;
                        blackView.setLayoutParams(layoutParams2);
                        imageView.setLayoutParams(layoutParams);
                    }

                    break;

                case 1:
                    if (layoutParams != null) {
                        layoutParams.height = (int) BASE_HEIGHT;
                        imageView.setLayoutParams(layoutParams);
                        layoutParams2.height = (int) BASE_HEIGHT;
                        blackView.setLayoutParams(layoutParams2);
                    }
                    // Re-enables zoom handling in onTouchEvent.
                    isAnim = false;
                    if (isNeedFresh && (null != listener)) {
                        listener.onRerehsh();
                    }
                    break;
            }
            // Drops queued height steps after each message. Steps that pile up are skipped, and
            // after message 1 none can overwrite the base height.
            handler.removeMessages(0);
            super.handleMessage(msg);
        }

    };

    private void startBackAnim(int sy, final int ey, int stepNum) {

        final int sy2 = sy;
        final int ey2 = ey;
        // Step size rounds up: from 600 to 420, 180/40 = 4.5 gives 5.
        final int step = (int) Math.ceil(Math.abs((Float.valueOf(ey2 - sy2) / stepNum)));
        isAnim = true;

        new Thread() {

            @Override
            public void run() {
                try {
                    int currY = sy2;
                    while (true) {

                        // Subtracts before sending and stops once below ey. With step 5 from 600
                        // to 420, 420 is sent and 415 ends the loop, then message 1 sets the exact
                        // base. The caller passes only sy greater than ey.
                        currY -= step;
                        if (currY < ey2)
                            break;
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = currY;
                        handler.sendMessage(msg);
                        // Short pause between heights so the handler can draw each one.
                        sleep(2);
                    }
                    // Sent after the loop ends, so isAnim is reset and the listener considered
                    // once per spring-back.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }.start();

    }

    public void setStatusBarHeight(int StatusBarHeight) {

        statusBarHeight = StatusBarHeight;
    }

    public void setRefreshing(RefreshListener listener) {
        this.listener = listener;
    }

    public void setIsRefresh(boolean isRefresh) {

        this.isRefresh = isRefresh;
    }

    public void setZoomView(ImageView imageView1, View view) {

        imageView = imageView1;
        blackView = view;
    }

    public void setZoomView2(RelativeLayout relativeLayout) {

        this.relativeLayout = relativeLayout;
    }

    public void setCloudTitleBar(View view) {
        cloudTitleBarView = view;
    }

    /**
     * Returns 0 when no title bar is set; otherwise the bar's y in window coordinates.
     */
    public int getAlbumStateBarY() {
        int[] location = new int[2];
        if(cloudTitleBarView != null) {
            cloudTitleBarView.getLocationInWindow(location);
        }
        return location[1];
    }

    /**
     * Unlike getImgY, reads imageView without a null check.
     */
    public int getImgHeight() {
        return imageView.getHeight();
    }

    public int getImgY() {
        int[] location = new int[2];
        if(imageView != null) {
            imageView.getLocationInWindow(location);
        }
        return location[1];
    }

    public boolean isFirstItemVisible() {
        final Adapter adapter = getAdapter();
        if (null == adapter || adapter.isEmpty()) {

            return false;
        }
        // Positions 0 and 1 both count as the top; a first child top of 0 or more means the list
        // is not scrolled past it.
        if (getFirstVisiblePosition() <= 1) {
            final View firstVisibleChild = getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= 0;
            }
        }
        return false;
    }

    public boolean isLastItemVisible() {
        final Adapter adapter = getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            // With 10 items this is 8, and the check below passes once the last visible position
            // is 7 or more.
            final int lastItemPosition = getCount() - 2;
            final int lastVisiblePosition = getLastVisiblePosition();
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - getFirstVisiblePosition();
                final View lastVisibleChild = getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    // Compares the child's bottom, relative to this list, with the list's own
                    // bottom in its parent.
                    return lastVisibleChild.getBottom() <= getBottom();
                }
            }
        }

        return false;
    }

}
