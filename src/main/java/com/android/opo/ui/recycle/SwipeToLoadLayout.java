/*
 * onViewAdded sorts the children by interface, and the last child of each kind wins.
 * onInterceptTouchEvent starts a drag once the finger passes the touch slop toward a side that can
 * pull. onTouchEvent then turns movement into mOffset at half the finger distance. setOffset
 * informs the triggers and requests layout, and onLayout shifts the target by mOffset with the
 * header above and the footer below. A release past the trigger's height starts the action and
 * holds the offset at that height. mStatus blocks new drags until complete has slid back and
 * reset.
 */
package com.android.opo.ui.recycle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull down to refresh, pull up to load more. The children are a header implementing
 * SwipeRefreshTrigger, a footer implementing SwipeLoadMoreTrigger (both SwipeTrigger) and the
 * scrolling target. A drag moves the target and shows the header above or the footer below it;
 * released past the header's (footer's) height it calls OnRefreshListener (OnLoadMoreListener)
 * once, and setRefreshing(false) / setLoadingMore(false) end it.
 */
public class SwipeToLoadLayout extends ViewGroup {

    /**
     * Status cycle: DEFAULT, then REFRESHING or LOADING_MORE, then COMPLETE, then DEFAULT again;
     * touches are taken only in DEFAULT.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    private static final int STATUS_COMPLETE = 3;

    /**
     * A 100 px finger movement moves the content 50 px.
     */
    private static final float DRAG_RATIO = 0.5f;
    private static final int SCROLL_DURATION = 200;
    /**
     * How long, in ms, the trigger shows its result before sliding back.
     */
    private static final int COMPLETE_DELAY = 300;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private int mStatus = STATUS_DEFAULT;
    /**
     * Positive: pulled down by that many pixels; negative: pulled up.
     */
    private int mOffset;
    private int mTouchSlop;
    private float mDownY, mLastY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SwipeRefreshTrigger) {
            mHeaderView = child;
        } else if (child instanceof SwipeLoadMoreTrigger) {
            mFooterView = child;
        } else {
            mTargetView = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTargetView != null) {
            // The target exactly fills the padded area; the header and footer are measured by
            // their own layout params.
            mTargetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mTargetView != null) {
            mTargetView.layout(left, top + mOffset, left + mTargetView.getMeasuredWidth(),
                    top + mOffset + mTargetView.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            // The header's bottom follows the target's top. For example, a 120 px header at offset
            // 60 spans top-60 to top+60, showing its lower half.
            int headerBottom = top + Math.max(mOffset, 0);
            mHeaderView.layout(left, headerBottom - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), headerBottom);
        }
        if (mFooterView != null) {
            // b - t is this layout's height. For example, height 1000, no padding and offset -80
            // put the footer's top at 920.
            int footerTop = b - t - getPaddingBottom() + Math.min(mOffset, 0);
            mFooterView.layout(left, footerTop, left + mFooterView.getMeasuredWidth(),
                    footerTop + mFooterView.getMeasuredHeight());
        }
    }

    private int headerHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private int footerHeight() {
        return mFooterView == null ? 0 : mFooterView.getMeasuredHeight();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        // The header only hears non-negative offsets and the footer only non-positive ones, so
        // both get 0. The second argument is true while the completion slides back.
        if (mHeaderView != null && offset >= 0) {
            ((SwipeTrigger) mHeaderView).onMove(offset, mStatus == STATUS_COMPLETE, false);
        }
        if (mFooterView != null && offset <= 0) {
            ((SwipeTrigger) mFooterView).onMove(offset, mStatus == STATUS_COMPLETE, false);
        }
        requestLayout();
    }

    private boolean canPullDown() {
        // A pull down is allowed only when the target is already at its top and both the header
        // and a refresh listener exist.
        return mHeaderView != null && mRefreshListener != null && !mTargetView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mFooterView != null && mLoadMoreListener != null && !mTargetView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while a refresh, a load or its completion is running.
        if (mTargetView == null || mStatus != STATUS_DEFAULT) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = mLastY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // dy is measured from the down point, so slop accumulates across moves. mLastY is
            // reset here so the offset starts from this point and does not jump by the slop.
            if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                mDragging = true;
                mLastY = ev.getY();
                // A slide back from a short release may still run; cancelling lets the drag
                // continue from the current offset.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                ((SwipeTrigger) (dy > 0 ? mHeaderView : mFooterView)).onPrepare();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = mLastY = ev.getY();
            // Taking the down event here makes later moves arrive when no child consumed the
            // gesture.
            return mTargetView != null && mStatus == STATUS_DEFAULT;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) {
                // The intercept logic is reused to decide whether this move starts a drag.
                onInterceptTouchEvent(ev);
            }
            if (mDragging) {
                // For example, mOffset 40 and a 30 px finger move give 55.
                int offset = mOffset + Math.round((ev.getY() - mLastY) * DRAG_RATIO);
                mLastY = ev.getY();
                // A pull stays on the side it started from.
                if ((mOffset > 0 && offset < 0) || (mOffset < 0 && offset > 0)) {
                    offset = 0;
                }
                // Rechecked on each move: the pull ends at 0 if its side can no longer pull, for
                // example when the target becomes able to scroll.
                if (offset > 0 && !canPullDown() || offset < 0 && !canPullUp()) {
                    offset = 0;
                }
                setOffset(offset);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                onRelease();
            }
            return true;
        }
        return false;
    }

    /**
     * For example, with a 150 px header, a release at 160 starts a refresh held at 150, while a
     * release at 100 slides back to 0. The trigger's onRelease is called either way.
     */
    private void onRelease() {
        if (mOffset > 0) {
            ((SwipeTrigger) mHeaderView).onRelease();
            if (mOffset >= headerHeight()) {
                startRefresh();
            } else {
                animateTo(0, null);
            }
        } else if (mOffset < 0) {
            ((SwipeTrigger) mFooterView).onRelease();
            if (-mOffset >= footerHeight()) {
                startLoadMore();
            } else {
                animateTo(0, null);
            }
        }
    }

    private void startRefresh() {
        // Status is set first, so touches are blocked while the offset animates to the header
        // height; the listener is called without waiting for the animation.
        mStatus = STATUS_REFRESHING;
        animateTo(headerHeight(), null);
        ((SwipeRefreshTrigger) mHeaderView).onRefresh();
        mRefreshListener.onRefresh();
    }

    private void startLoadMore() {
        mStatus = STATUS_LOADING_MORE;
        animateTo(-footerHeight(), null);
        ((SwipeLoadMoreTrigger) mFooterView).onLoadMore();
        mLoadMoreListener.onLoadMore();
    }

    /**
     * true starts a refresh as if pulled; false ends a running refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // A request made outside DEFAULT, or without a header or listener, is ignored.
            // onPrepare is called first, as a drag would.
            if (mStatus == STATUS_DEFAULT && mHeaderView != null && mRefreshListener != null) {
                ((SwipeTrigger) mHeaderView).onPrepare();
                startRefresh();
            }
        } else if (mStatus == STATUS_REFRESHING) {
            complete(mHeaderView);
        }
    }

    /**
     * true starts loading more as if pulled; false ends a running load.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (mStatus == STATUS_DEFAULT && mFooterView != null && mLoadMoreListener != null) {
                ((SwipeTrigger) mFooterView).onPrepare();
                startLoadMore();
            }
        } else if (mStatus == STATUS_LOADING_MORE) {
            complete(mFooterView);
        }
    }

    /**
     * Reports completion on the next loop, so state the caller sets right after (the footer's
     * "no more" flag) is already there; then the trigger shows its result a moment and slides
     * back.
     */
    private void complete(final View trigger) {
        // COMPLETE is set at once, so a second false call is ignored and touches stay blocked
        // until the reset runs.
        mStatus = STATUS_COMPLETE;
        post(new Runnable() {
            @Override
            public void run() {
                ((SwipeTrigger) trigger).onComplete();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateTo(0, new Runnable() {
                            @Override
                            public void run() {
                                // The layout returns to DEFAULT only when the slide back ends.
                                mStatus = STATUS_DEFAULT;
                                ((SwipeTrigger) trigger).onReset();
                            }
                        });
                    }
                }, COMPLETE_DELAY);
            }
        });
    }

    private void animateTo(int offset, final Runnable end) {
        if (mAnimator != null) {
            // Cancelling a ValueAnimator still fires onAnimationEnd, so an end runnable from the
            // old animation runs.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setOffset, so the triggers also see the intermediate
                // offsets.
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        if (end != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        mAnimator.start();
    }
}
