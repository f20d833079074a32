/*
 * Contract that takes touch events in, reports gestures to one OnGestureListener, and says whether
 * scaling is underway.
 */
package com.android.opo.ui.widget.photo;

import android.view.MotionEvent;

public interface GestureDetector
{
    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();
}
