/*
 * Draws a background ring with a progress arc over it, both stroked with one shared paint at
 * roundWidth and sized to the shorter side of the view. The constructor reads colours, sizes and
 * max from XML with density-scaled defaults. Every draw derives the arc's sweep and the optional
 * percentage from progress over max, so the setters only store a value and request a redraw.
 */
package com.android.opo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.opo.R;

/**
 * A ring with a progress arc drawn clockwise from the start angle, optionally with the percentage
 * in the middle.
 */
public class RoundProgressBar extends View {
	private Paint paint;
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private boolean textIsDisplayable;
	private int max;
	private int progress;
	/**
	 * Degrees, 0 is three o'clock; -90 starts at the top.
	 */
	private int startAngle;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The radius is reduced by half the stroke so the ring's outer edge touches the shorter
		// side: a 100x80 view with a 5 px stroke gives radius 37.5.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		paint.setColor(roundProgressColor);
		if (max > 0) {
			// The sweep is progress's share of a full turn: 25 of 100 sweeps 90 degrees clockwise
			// from startAngle. A max of 0 or less draws no arc and no text.
			canvas.drawArc(oval, startAngle, 360f * progress / max, false, paint);
		}

		if (textIsDisplayable && max > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Truncated rather than rounded: 2 of 3 shows 66%.
			String text = (int) (100f * progress / max) + "%";
			float textWidth = paint.measureText(text);
			// Dropping the baseline by a third of the text size roughly centres the digits
			// vertically on the ring's centre.
			canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 3, paint);
		}
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public synchronized void setMax(int max) {
		this.max = max;
		// Lowering max pulls progress down with it, so the arc never sweeps past a full turn.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	/**
	 * Kept between 0 and max; may be called off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

}
