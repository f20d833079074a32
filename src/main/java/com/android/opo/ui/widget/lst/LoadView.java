/*
 * Draws four rounded squares in four colours, arranged as a cross around an empty centre cell.
 * setPull repositions them from a pull fraction, while setRect moves each one by a pixel through
 * getRect and posts a redraw. The constructors call initView, which subclasses override to change
 * the starting layout. All the geometry lives in the shared fields set there.
 */
package com.android.opo.ui.widget.lst;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.opo.R;

/**
 * 自定义加载动画
 */
public class LoadView extends View {

	/**
	 * Set only by a subclass's initView. This class's own layout does not read it.
	 */
	public int screenHeight;
	public int baseWidth;
	public int mMaxlength;
	int screenWidth;

	public Paint mPaint;
	public Context mContext;

	public LoadView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	RectF rectTop;
	RectF rectLeft;
	RectF rectRight;
	RectF rectBottom;
	float round;
	float halfWidth;
	int pitch;
	DisplayMetrics dm;

	protected void initView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// At density 2 this is 24 px, so halfWidth is 24 / 2 = 12 and the cross spans 72 px in
		// each direction.
		baseWidth = dip2px(mContext, 12);
		round = dip2px(mContext, 5);
		pitch = dip2px(mContext, 3);
		// Integer division happens before conversion to float, so an odd baseWidth loses half a
		// pixel here.
		halfWidth = baseWidth / 2;
		mMaxlength = baseWidth * 3; // 长度
		rectTop = new RectF(screenWidth / 2 - halfWidth, 0, screenWidth / 2
				+ halfWidth, baseWidth);

		rectLeft = new RectF(screenWidth / 2 - halfWidth - baseWidth,
				baseWidth, screenWidth / 2 - halfWidth, baseWidth * 2);

		rectRight = new RectF(screenWidth / 2 + halfWidth, baseWidth,
				screenWidth / 2 + halfWidth + baseWidth, baseWidth * 2);

		rectBottom = new RectF(screenWidth / 2 - halfWidth, baseWidth * 2,
				screenWidth / 2 + halfWidth, baseWidth * 3);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Colours are looked up on every draw. pitch, not round, is the corner radius.
		mPaint.setColor(mContext.getResources().getColor(R.color.loading_one));
		canvas.drawRoundRect(rectTop, pitch, pitch, mPaint);
		mPaint.setColor(mContext.getResources().getColor(R.color.loading_two));
		canvas.drawRoundRect(rectLeft, pitch, pitch, mPaint);
		mPaint
				.setColor(mContext.getResources().getColor(R.color.loading_three));
		canvas.drawRoundRect(rectRight, pitch, pitch, mPaint);
		mPaint.setColor(mContext.getResources().getColor(R.color.loading_four));
		canvas.drawRoundRect(rectBottom, pitch, pitch, mPaint);
	}

	/**
	 * Fraction 0 stacks the squares downward in the order top, right, left, bottom, each round
	 * apart. Fraction 1 closes them into a cross. With baseWidth 24 and round 10, fraction 1 puts
	 * top at y 54 to 78, left and right at 78 to 102, and bottom at 102 to 126. A fraction above 1
	 * leaves the rects as they are but still redraws.
	 */
	public void setPull(float scaleOfLayout) {
		if (scaleOfLayout <= 1) {
			rectTop = new RectF(screenWidth / 2 - halfWidth, (int) ((round * 3 + baseWidth) * scaleOfLayout),
					screenWidth / 2 + halfWidth, baseWidth + (int) ((round * 3 + baseWidth) * scaleOfLayout));
			rectLeft = new RectF(screenWidth / 2 - halfWidth - baseWidth, baseWidth * 2 + round * 2 + (int) (round * scaleOfLayout),
					screenWidth / 2 - halfWidth, baseWidth * 3 + round * 2 + (int) (round * scaleOfLayout));
			rectRight = new RectF(screenWidth / 2 + halfWidth, baseWidth + round
					+ (int) ((baseWidth + round * 2) * scaleOfLayout),
					screenWidth / 2 + halfWidth + baseWidth, baseWidth * 2
							+ round
							+ (int) ((baseWidth + round * 2) * scaleOfLayout));
			rectBottom = new RectF(screenWidth / 2 - halfWidth, baseWidth * 3
					+ round * 3, screenWidth / 2 + halfWidth, baseWidth * 4
					+ round * 3);

		}
		invalidate();

	}

	/**
	 * getRect changes each rect in place and returns the same object, so these assignments only
	 * confirm the fields.
	 */
	public void setRect() {
		rectBottom = getRect(rectBottom);
		rectLeft = getRect(rectLeft);
		rectRight = getRect(rectRight);
		rectTop = getRect(rectTop);
		postInvalidate();
	}

	/**
	 * Each rule compares exact float coordinates against the layout from initView. A rect whose
	 * edges match none of the rules is returned unmoved. Rules run in sequence on the
	 * already-shifted rect.
	 */
	public RectF getRect(RectF rect) {
		//下到右
		if (rect.bottom == baseWidth && rect.right < screenWidth / 2 + halfWidth + baseWidth) {
			rect.right += 1;
			rect.left += 1;
		}
		//右到上
		if (rect.right == screenWidth / 2 - halfWidth && rect.bottom <= baseWidth * 3) {
			rect.bottom -= 1;
			rect.top -= 1;
		}
		//上到左
		if (rect.left == screenWidth / 2 + halfWidth && rect.bottom < baseWidth * 3) {
			rect.top += 1;
			rect.bottom += 1;
		}
		//左到下
		if (rect.top == baseWidth * 2 && rect.right <= screenWidth / 2 + halfWidth + baseWidth) {
			rect.right -= 1;
			rect.left -= 1;
		}
		return rect;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
		// 1.5 gives 7.5 + 0.5, which becomes 8.
		return (int) (dpValue * scale + 0.5f);
	}

}
