/*
 * Feeds a fixed set of prebuilt views to a ViewPager. Each page is the view at the same index,
 * added to the pager when the page is created and removed when it is destroyed, and that view is
 * also the page's key object.
 */
package com.android.opo.home;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * @ClassName: HomePageAdapter
 * @Description: HomeActivity ViewPager 适配器
 */
public class HomePageAdapter extends PagerAdapter {

    private View[] viewArray;

    /**
     * The array is kept as given, so the page count and page order are fixed by the constructor
     * arguments.
     */
    public HomePageAdapter(View... pViewArray) {
        viewArray = pViewArray;
    }

    @Override
    public int getCount() {
        return viewArray.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(viewArray[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(viewArray[position]);
        return viewArray[position];
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObj) {
        // Plain equality works because instantiateItem returns the page view itself as the key.
        return pView.equals(pObj);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
