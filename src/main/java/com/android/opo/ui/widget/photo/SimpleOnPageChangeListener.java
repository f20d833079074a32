package com.android.opo.ui.widget.photo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page listener of the photo pagers: once a page change has settled, every photo that is no longer
 * on screen is zoomed back out, so it shows whole when the user returns to it.
 */
public class SimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private ViewPager viewPager;

    public SimpleOnPageChangeListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page.getLeft() != viewPager.getScrollX()) {
                resetScale(page);
            }
        }
    }

    private void resetScale(View view) {
        if (view instanceof uk.co.senab.photoview.PhotoView) {
            uk.co.senab.photoview.PhotoView photoView = (uk.co.senab.photoview.PhotoView) view;
            if (photoView.canZoom() && photoView.getScale() != photoView.getMinimumScale()) {
                photoView.setScale(photoView.getMinimumScale());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resetScale(group.getChildAt(i));
            }
        }
    }
}
