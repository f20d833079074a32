package com.android.opo.ui.widget.lst.sm;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu. The title size is in pixels.
 */
public class SwipeMenuItem {

	private Context mContext;
	private String title;
	private int titleSize;
	private int titleColor;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setTitle(int resId) {
		title = mContext.getString(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

}
