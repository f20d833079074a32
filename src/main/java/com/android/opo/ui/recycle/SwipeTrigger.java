package com.android.opo.ui.recycle;

/**
 * Swipe lifecycle callbacks, following the drag from prepare through move, release and complete,
 * then reset.
 */
public interface SwipeTrigger {

    /**
     * When content view start swipe
     */
    public void onPrepare();

    /**
     * When content view swiping
     */
    public void onMove(int y, boolean isComplete, boolean automatic);

    /**
     * When content view release
     */
    public void onRelease();

    /**
     * When content view complete
     */
    public void onComplete();

    /**
     * After complete refresh and reset all
     */
    public void onReset();
}
