package com.android.opo.ui.widget.lst;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defines the behavior of a Loading Layout. A Loading Layout is
 * responsible for handling how the Pull-to-Refresh header and footer are shown
 * by the user.
 */
public interface ILoadingLayout {

	/**
	 * Set the text to display after the user has released and is waiting for
	 * the refresh to finish. <br>
	 * 正在刷新文本
	 * 
	 * @param refreshText
	 *            - Label to display
	 */
	void setRefreshingLabel(CharSequence refreshText);

	/**
	 * Set the loading layout drawable
	 * 
	 * @param loadingDrawable
	 */
	void setLoadingDrawable(Drawable loadingDrawable);

	/**
	 * Set the text to display when Pull-to-Refresh is enabled. Used when Pull
	 * Up and Release to Load More are disabled.
	 * 待刷新文本
	 * 
	 * @param pullLabel
	 *            - Label to display
	 */
	void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the text to display when the user has released and is waiting for the
	 * <br>
	 * release label to be displayed.
	 * 释放刷新文本
	 * 
	 * @param releaseLabel
	 *            - Label to display
	 */
	void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Typeface applied to the loading layout's label text.
	 */
	void setTextTypeface(Typeface tf);

	/**
	 * Separate from the pull, release and refreshing labels, which have their own setters.
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * Takes a color resource id (R.color); implementations must keep this exact method name to satisfy the
	 * interface.
	 */
	void setRefreshingLabalColor(int color);

}
