/*
 * A ViewPager page transformer that scales each page according to its offset from the centre,
 * between full size and MIN_SCALE.
 */
package com.android.opo.home;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.8f;
	private static final float DEFAULT_MIN_ALPHA = 0.5f;
	private static final float DEFAULT_MAX_ROTATE = 15f;

	private float mMinAlpha = DEFAULT_MIN_ALPHA;
	private float mMaxRotate = DEFAULT_MAX_ROTATE;

	@Override
	@TargetApi(11)
	public void transformPage(View page, float position) {

		float pageHeight = page.getHeight();
		float pageWidth = page.getWidth();

		if (position < -1) { // [-Infinity,-1)
			page.setScaleX(MIN_SCALE);
			page.setScaleY(MIN_SCALE);
		} else if (position <= 1) { // [-1,1]
			// The scale is 1 − |position|, never less than 0.8. At position 0.1 it is 0.9, and
			// from |position| 0.2 outwards it stays at 0.8, the same as the off-screen branches.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
		}else {
			page.setScaleX(MIN_SCALE);
			page.setScaleY(MIN_SCALE);
		}
	}
}
