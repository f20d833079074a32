/*
 * ListView with a stretchable cover header: pulling down at the top enlarges the header, and
 * releasing animates it back and may fire a refresh callback. dispatchTouchEvent resets the drag
 * baseline on touch down, and onTouchEvent turns each move's vertical delta into totalDist, damped
 * by DIST_RATIO and clamped to 0..MAX_DIST, then sets the cover height from it. On release a
 * background thread steps the height down by posting messages to handler, which applies them on
 * the view's thread. isAnim stays set for the whole animation so drags are passed straight to the
 * list until the final message clears it.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SystemAlbumListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * A 65 px finger move adds 10 to totalDist; the 300 cap limits the cover to twice its normal
     * height.
     */
    private final float DIST_RATIO = 6.5f;
    private final float MAX_DIST = 300f;
    private final String TAG = SystemAlbumListView.class.getSimpleName();

    public SystemListHeaderView mSystemListHeaderView;


    private float startY = 0, totalDist = 0;
    private boolean isAnim = false, isNeedRefresh = false;

    private OnRefreshListener listener;

    public interface OnRefreshListener {
        public void onRefresh();

    }

    public SystemAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor, before any adapter, so the header sits at list position 0.
        mSystemListHeaderView = new SystemListHeaderView(context);
        addHeaderView(mSystemListHeaderView);
    }

    public void setOnRefreshListener(
            OnRefreshListener pListener) {
        listener = pListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Zeroing totalDist here keeps a previous gesture's stretch from carrying into the new
            // one.
            startY = y;
            totalDist = 0;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }


    private SystemAlbumActivity getActivity() {
        return (SystemAlbumActivity) getContext();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAnim) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        float y = ev.getY();
        float dist = 0;
        // normalHeight comes from the hosting activity's coverSize, and getActivity casts the
        // context, so this view expects to live in SystemAlbumActivity.
        int normalHeight = getActivity().coverSize.y;
        SystemListHeaderView head = getHeaderView();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            dist = y - startY;
            int height = normalHeight;
            LinearLayout.LayoutParams lp = null;
            if (head != null) {
                lp = (LinearLayout.LayoutParams) head.coverParent
                        .getLayoutParams();
                height = lp.height;
            }
            // stretch the cover while pulling down from the top
            if (isTop() || height != normalHeight) {
                // Example: totalDist 150 gives ratio 0.5 and a cover 1.5 times its normal height.
                totalDist += dist / DIST_RATIO;
                if (totalDist > MAX_DIST) {
                    totalDist = MAX_DIST;
                }
                // Upward moves shrink the stretch, but never below normal height.
                if (totalDist < 0) {
                    totalDist = 0;
                }
                float ratio = (float) totalDist
                        / (float) MAX_DIST;
                if (lp != null) {
                    lp.height = (int) ((1 + ratio) * normalHeight);
                    head.coverParent.setLayoutParams(lp);
                }
            }
            // The baseline moves on each event, so dist is the delta since the last move, not
            // since touch down.
            startY = y;

            // Consuming the move while the cover is stretched stops the list from scrolling under
            // the resizing header.
            if (isFirstItemVisible() && height != normalHeight) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:

            if (head != null) {
                LinearLayout.LayoutParams coverLp = (LinearLayout.LayoutParams) head.coverParent
                        .getLayoutParams();
                if (coverLp.height > normalHeight) {
                    // Refresh needs totalDist over 100, a net pull of about 650 px at the 6.5
                    // ratio; a smaller stretch only springs back.
                    if (totalDist > 100) {
                        isNeedRefresh = true;
                    } else {
                        isNeedRefresh = false;
                    }
                    // With 40 steps, going from 600 to 400 moves ceil(200/40)=5 px per step.
                    startBackAnim(coverLp.height, normalHeight, 40);
                }
            }
            break;

        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isTop() {
        return this.isFirstItemVisible() && getHeaderView() != null;
    }

    public boolean isFirstItemVisible() {
        final Adapter adapter = getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            // Position 0 is the header, so either it or the first real row at position 1 being
            // first visible counts as the top.
            if (getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= getTop();
                }
            }
        }
        return false;
    }

    public boolean isLastItemVisible() {
        final Adapter adapter = getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            final int lastItemPosition = getCount() - 1;
            final int lastVisiblePosition = getLastVisiblePosition();
            // Accepts the last or second-to-last position as visible, then compares that child's
            // bottom with this view's bottom.
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition
                        - getFirstVisiblePosition();
                final View lastVisibleChild = getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= getBottom();
                }
            }
        }
        return false;
    }

    /**
     * Returns the header only while it is the first attached child, that is, scrolled into view;
     * null disables stretching.
     */
    private SystemListHeaderView getHeaderView() {
        View v = getChildAt(0);
        if (v != null && (v instanceof SystemListHeaderView)) {
            return (SystemListHeaderView) v;
        } else {
            return null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    /**
     * Bound to the looper of the thread that built the view, so layout changes posted by the
     * animation thread run there; what 0 sets the height to arg1, what 1 ends the animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SystemListHeaderView head = getHeaderView();
            LinearLayout.LayoutParams lp = null;
            if (head != null) {
                lp = (LinearLayout.LayoutParams) head.coverParent
                        .getLayoutParams();
            }
            switch (msg.what) {
            case 0:
                if (lp != null) {
                    lp.height = msg.arg1;
                    head.coverParent.setLayoutParams(lp);
                }
                break;
            // The final message snaps to the exact normal height, since the stepped values may
            // skip past it, then reports the refresh.
            case 1:
                if (lp != null) {
                    lp.height = getActivity().coverSize.y;
                    head.coverParent.setLayoutParams(lp);
                }
                isAnim = false;
                if (isNeedRefresh && listener != null) {
                    listener.onRefresh();
                }
                break;
            default:
                break;
            }

            handler.removeMessages(0);
            super.handleMessage(msg);
        }

    };



    /**
     * Called only when sy exceeds ey, so step is at least 1 and the loop always ends, within
     * stepNum + 1 iterations.
     */
    private void startBackAnim(final int sy, final int ey, int stepNum) {
        final int step = (int) Math.ceil(Math.abs((float) (ey - sy)
                / (float) stepNum));
        isAnim = true;
        new Thread() {
            public void run() {
                try {
                    int currY = sy;
                    while (true) {
                        currY -= step;
                        // The value below ey is never posted; message 1 sets the normal height
                        // instead.
                        if (currY < ey) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = currY;
                        handler.sendMessage(msg);
                        // Steps are about 2 ms apart, so 40 steps take roughly 80 ms plus posting
                        // time.
                        sleep(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
