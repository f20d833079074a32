/*
 * Variant of LoadView that lays out the same four squares around half the screen height instead of
 * at the view's top, and steps them clockwise around the outer ring of that cross. Drawing,
 * setRect and the shared geometry fields all come from LoadView. Only the starting layout and the
 * stepping rules are replaced here.
 */
package com.android.opo.ui.widget.lst;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * 自定义加载动画
 */
public class LoadProgressView extends LoadView {

	/**
	 * Must stay without an initializer. initView runs from the superclass constructor, and a field
	 * initializer would run afterwards and overwrite this value.
	 */
	private int halfHeight;

	public LoadProgressView(Context context) {
		super(context);
	}

	public LoadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void initView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		baseWidth = dip2px(mContext, 12);
		round = dip2px(mContext, 5);
		pitch = dip2px(mContext, 3);
		halfWidth = baseWidth / 2;
		// Half the screen height is used as a coordinate inside this view, so the cross is only
		// centred if the view starts at the top of the screen.
		halfHeight = screenHeight / 2;
		mMaxlength = baseWidth * 3;
		rectTop = new RectF(screenWidth / 2 - halfWidth, halfHeight - baseWidth
				* 2 - halfWidth, screenWidth / 2 + halfWidth, halfHeight
				- halfWidth - baseWidth);

		rectLeft = new RectF(screenWidth / 2 - halfWidth - baseWidth,
				halfHeight - halfWidth - baseWidth, screenWidth / 2 - halfWidth,
				halfHeight + halfWidth - baseWidth);

		rectRight = new RectF(screenWidth / 2 + halfWidth, halfHeight
				- halfWidth - baseWidth, screenWidth / 2 + halfWidth
				+ baseWidth, halfHeight + halfWidth - baseWidth);

		rectBottom = new RectF(screenWidth / 2 - halfWidth, halfHeight
				+ halfWidth - baseWidth, screenWidth / 2 + halfWidth,
				halfHeight + halfWidth);

	}

	@Override
	public RectF getRect(RectF rect) {
		// The four rules trace a square with corners at the outer 3x3 cells. The top row moves
		// right, the right column down, the bottom row left, and the left column up. Each square
		// starts on a different side, so all four circle in step.
		if (rect.bottom == halfHeight - halfWidth - baseWidth
				&& rect.right < screenWidth / 2 + halfWidth + baseWidth) {
			rect.right += 1;
			rect.left += 1;
		}
		// Rules are checked in sequence on the already-moved rect, so at a corner one call can
		// move it along two edges.
		if (rect.right == screenWidth / 2 + halfWidth + baseWidth
				&& rect.bottom < halfHeight + halfWidth) {
			rect.bottom += 1;
			rect.top += 1;
		}
		if (rect.bottom == halfHeight + halfWidth
				&& rect.left > screenWidth / 2 - halfWidth - baseWidth) {
			rect.right -= 1;
			rect.left -= 1;
		}
		if (rect.left == screenWidth / 2 - halfWidth - baseWidth
				&& rect.bottom > halfHeight - halfWidth - baseWidth) {
			rect.top -= 1;
			rect.bottom -= 1;
		}
		return rect;
	}

}
