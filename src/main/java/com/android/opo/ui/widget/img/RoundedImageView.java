/*
 * Draws the normal ImageView content into an offscreen layer, masks it in a nested layer so only
 * pixels inside the rounded rectangle or oval remain, then strokes the border on top once both
 * layers are merged. With no oval, corner radius or border it draws as a plain ImageView and
 * allocates no layers.
 */
package com.android.opo.ui.widget.img;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.opo.R;

/**
 * ImageView that shows its image with rounded corners, or as an oval (riv_oval), with an optional
 * border (riv_border_width, riv_border_color).
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private float borderWidth;
	private int borderColor = Color.BLACK;
	private boolean oval;
	private Paint maskPaint;
	private Paint borderPaint;
	private Paint shapePaint;
	private RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
			cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
			borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
			borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
			oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
			a.recycle();
		}
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the image already drawn only where the shape covers it, so the shape
		// paint's colour has no effect.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!oval && cornerRadius <= 0 && borderWidth <= 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(0, 0, getWidth(), getHeight());
		int save = canvas.saveLayer(rect, null);
		super.onDraw(canvas);
		// The mask layer is composited through maskPaint when it is restored, applying DST_IN to
		// the image layer beneath. Both layers are restored before the border is drawn, otherwise
		// the border itself would be masked.
		int maskSave = canvas.saveLayer(rect, maskPaint);
		drawShape(canvas, rect, shapePaint);
		canvas.restoreToCount(maskSave);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			float half = borderWidth / 2;
			// A stroke straddles its path, so insetting by half the width keeps the whole border
			// inside the view.
			rect.inset(half, half);
			drawShape(canvas, rect, borderPaint);
		}
	}

	private void drawShape(Canvas canvas, RectF r, Paint paint) {
		if (oval) {
			canvas.drawOval(r, paint);
		} else {
			canvas.drawRoundRect(r, cornerRadius, cornerRadius, paint);
		}
	}

}
