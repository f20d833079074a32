/*
 * Draws a horizontal progress line along the top edge of the view, whose length is a percentage of
 * the view width. setProgress stores the percentage and requests a redraw, and onSizeChanged
 * supplies the width and stroke thickness that onDraw relies on.
 */
package com.android.opo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.opo.R;

public class LineProgressBar extends View {
	private int width, height;
	private static final int DEFAULT_PROGRESS = 10;
	private int progress = DEFAULT_PROGRESS * 5;
	private Paint progressPaint;

	public LineProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(
				R.color.common_title_bar));
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LineProgress, 0, 0);
		typedArray.recycle();

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		progressPaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the line at y 0, so only its lower half, (h + 2) / 2 pixels,
		// falls inside the view.
		progressPaint.setStrokeWidth(h + 2);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer math. With width 300 and the default progress of 50, the line ends at 300 * 50 /
		// 100 = 150. Values outside 0 to 100 are not clamped.
		int mProgress = width * progress / 100;
		canvas.drawLine(0, 0, mProgress, 0, progressPaint);

	}

	public void setProgress(int mProgress) {
		this.progress = mProgress;
		invalidate();
	}

}
