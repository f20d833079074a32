/*
 * Maps the bitmap into view coordinates in setupLayout, which runs after a new image, crop mode or
 * rotation and from onLayout, then keeps the crop frame as a rectangle in those same view
 * coordinates, which only touches change. imageRect, frameRect and scale are shared by drawing,
 * touch handling and cropping. The initialized flag says whether they match the current bitmap,
 * angle and view size. Until setupLayout succeeds, drawing shows only the background, touches are
 * refused and getCroppedRect returns the whole rotated image. Bitmap pixels are recovered by
 * dividing view offsets from imageRect's corner by scale.
 */
package com.android.opo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.opo.R;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame moves when dragged
 * inside and resizes from its corners, keeping the ratio of the crop mode. The image can be
 * rotated by quarter turns; the crop is taken from the rotated image.
 */
public class CropImageView extends ImageView {

	/**
	 * Crop frame ratios, width to height. RATIO_FREE resizes freely; RATIO_CUSTOM uses
	 * setCustomRatio.
	 */
	public enum CropMode {
		/**
		 * The ids are the integers the cropMode XML attribute holds, read in the constructor.
		 */
		RATIO_FREE(0), RATIO_1_1(1), RATIO_4_3(2), RATIO_3_4(3), RATIO_16_9(4), RATIO_9_16(5), RATIO_CUSTOM(6);

		private final int id;

		CropMode(int id) {
			this.id = id;
		}

		/**
		 * Unknown ids fall back to RATIO_1_1, the same default the constructor passes when the
		 * attribute is absent.
		 */
		static CropMode fromId(int id) {
			for (CropMode mode : values()) {
				if (mode.id == id) {
					return mode;
				}
			}
			return RATIO_1_1;
		}
	}

	/**
	 * Gesture state, chosen on ACTION_DOWN: TOUCH_CORNER resizes around the anchor, TOUCH_MOVE
	 * slides the whole frame, TOUCH_NONE means the gesture was refused.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_CORNER = 2;

	private Bitmap bitmap;
	/**
	 * Clockwise rotation in degrees, kept in 0..359 by rotateImage; rotatedWidth and rotatedHeight
	 * swap sides whenever it is not a multiple of 180.
	 */
	private int angle;
	/**
	 * View pixels per bitmap pixel, set by setupLayout; getCroppedRect divides by it to get back
	 * to bitmap pixels.
	 */
	private float scale = 1f;
	private Matrix matrix = new Matrix();
	/**
	 * Bounds of the rotated, fitted image in view coordinates; moves and resizes keep frameRect
	 * inside it.
	 */
	private RectF imageRect = new RectF();
	private RectF frameRect = new RectF();
	/**
	 * Cleared whenever the bitmap, angle, mode or view size changes; only a successful setupLayout
	 * sets it again.
	 */
	private boolean initialized;
	private boolean redraw;

	private CropMode cropMode = CropMode.RATIO_1_1;
	private int customRatioX = 1, customRatioY = 1;
	private float initialFrameScale = 0.75f;
	/**
	 * Smallest frame side in view pixels while resizing, unless the room left in the image is
	 * smaller.
	 */
	private float minFrameSize;
	private float handleSize;
	/**
	 * A touch within handleSize + touchPadding of a corner on both axes grabs that corner.
	 */
	private float touchPadding;

	private int backgroundColor;
	private int overlayColor;
	private int frameColor;
	private int handleColor;
	private int guideColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private int touchMode = TOUCH_NONE;
	/**
	 * Corner opposite the dragged one, fixed for the whole drag.
	 */
	private float anchorX, anchorY;
	/**
	 * Previous touch point; frame moves use the difference from it.
	 */
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density turns the dp defaults into pixels: a 50 dp minimum frame, 8 dp handle radius and
		// 16 dp touch padding.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		cropMode = CropMode.fromId(a.getInt(R.styleable.CropImageView_cropMode, CropMode.RATIO_1_1.id));
		backgroundColor = a.getColor(R.styleable.CropImageView_backgroundColor, Color.TRANSPARENT);
		overlayColor = a.getColor(R.styleable.CropImageView_overlayColor, 0xAA1C1C1C);
		frameColor = a.getColor(R.styleable.CropImageView_frameColor, Color.WHITE);
		handleColor = a.getColor(R.styleable.CropImageView_handleColor, Color.WHITE);
		guideColor = a.getColor(R.styleable.CropImageView_guideColor, 0xAAFFFFFF);
		minFrameSize = a.getDimension(R.styleable.CropImageView_minFrameSize, 50 * density);
		initialFrameScale = a.getFloat(R.styleable.CropImageView_initialFrameScale, 0.75f);
		a.recycle();
		handleSize = 8 * density;
		touchPadding = 16 * density;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		// A new image starts unrotated with a fresh frame; if the view has no size yet,
		// setupLayout only invalidates and the next onLayout lays it out.
		angle = 0;
		initialized = false;
		setupLayout();
	}

	public void setCropMode(CropMode mode) {
		// The current frame is discarded, so the new ratio gets a fresh centred frame.
		cropMode = mode;
		initialized = false;
		setupLayout();
	}

	/**
	 * Switches to RATIO_CUSTOM with a frame of ratioX wide to ratioY high.
	 */
	public void setCustomRatio(int ratioX, int ratioY) {
		customRatioX = ratioX;
		customRatioY = ratioY;
		setCropMode(CropMode.RATIO_CUSTOM);
	}

	/**
	 * Size of a new frame relative to the largest frame that fits the image, 0.01 to 1.
	 */
	public void setInitialFrameScale(float frameScale) {
		// For example 0 becomes 0.01 and 1.5 becomes 1. The value is used by the next setupLayout;
		// the frame on screen stays as it is.
		initialFrameScale = Math.max(0.01f, Math.min(1f, frameScale));
	}

	/**
	 * true lays the crop frame out anew on the next layout; false keeps the frame the user set.
	 */
	public void setRedraw(boolean redraw) {
		this.redraw = redraw;
		if (redraw) {
			// requestLayout makes onLayout run, which is where redraw is read and cleared.
			requestLayout();
		}
	}

	/**
	 * Rotates the image by degrees (a multiple of 90; negative turns counter-clockwise) and lays a
	 * new frame over it.
	 */
	public void rotateImage(int degrees) {
		// The double modulo keeps the angle non-negative: from 0, rotateImage(-90) gives (-90 %
		// 360 + 360) % 360 = 270.
		angle = ((angle + degrees) % 360 + 360) % 360;
		initialized = false;
		setupLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Lays out only when asked or when no valid frame exists, so an ordinary layout pass after
		// the user dragged the frame keeps it.
		if (redraw || !initialized) {
			redraw = false;
			initialized = false;
			setupLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame was in the old view coordinates; the onLayout that follows a size change
		// rebuilds it.
		initialized = false;
	}

	private float rotatedWidth() {
		// At 90 or 270 degrees the sides swap: a 400x300 bitmap turned 90 degrees is 300 wide and
		// 400 high.
		return angle % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
	}

	private float rotatedHeight() {
		return angle % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
	}

	private void setupLayout() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no bitmap or no content area yet, initialized stays false and the view just redraws
		// its background.
		if (bitmap == null || w <= 0 || h <= 0) {
			invalidate();
			return;
		}
		// Fit-inside scale: a 400x300 unrotated bitmap in a 200x300 content area gives
		// min(200/400, 300/300) = 0.5.
		scale = Math.min(w / rotatedWidth(), h / rotatedHeight());
		matrix.reset();
		// Order matters: the bitmap is centred on the origin so rotation and scaling happen about
		// its middle, then moved to the centre of the content area; mapping its bounds through the
		// matrix then yields imageRect.
		matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f);
		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(imageRect);

		// Largest frame of the ratio that fits: full width first, full height if that is too tall.
		// For example, a 200x150 imageRect in RATIO_1_1 gives 150x150, which 0.75 shrinks to
		// 112.5x112.5, centred on the image.
		float ratio = getRatio();
		float frameW = imageRect.width();
		float frameH = frameW / ratio;
		if (frameH > imageRect.height()) {
			frameH = imageRect.height();
			frameW = frameH * ratio;
		}
		frameW *= initialFrameScale;
		frameH *= initialFrameScale;
		frameRect.set(imageRect.centerX() - frameW / 2, imageRect.centerY() - frameH / 2,
				imageRect.centerX() + frameW / 2, imageRect.centerY() + frameH / 2);
		initialized = true;
		invalidate();
	}

	/**
	 * Width over height of the frame; for RATIO_FREE the image's own ratio is the starting shape.
	 */
	private float getRatio() {
		switch (cropMode) {
		case RATIO_1_1:
			return 1f;
		case RATIO_4_3:
			return 4f / 3f;
		case RATIO_3_4:
			return 3f / 4f;
		case RATIO_16_9:
			return 16f / 9f;
		case RATIO_9_16:
			return 9f / 16f;
		case RATIO_CUSTOM:
			return (float) customRatioX / customRatioY;
		default:
			// RATIO_FREE reads imageRect, so it is only meaningful after setupLayout has mapped
			// it.
			return imageRect.width() / imageRect.height();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		if (bitmap == null || !initialized) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(overlayColor);
		// Four rectangles darken the image outside the frame without overlapping: full-width bands
		// above and below the frame, then strips left and right of it at frame height.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, paint);
		canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, paint);
		canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, paint);
		canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, paint);

		paint.setStyle(Paint.Style.STROKE);
		float density = getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(density);
		paint.setColor(guideColor);
		// Two guide lines each way, at one and two thirds of the frame.
		float thirdW = frameRect.width() / 3, thirdH = frameRect.height() / 3;
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(frameRect.left + thirdW * i, frameRect.top, frameRect.left + thirdW * i, frameRect.bottom, paint);
			canvas.drawLine(frameRect.left, frameRect.top + thirdH * i, frameRect.right, frameRect.top + thirdH * i, paint);
		}
		paint.setStrokeWidth(2 * density);
		paint.setColor(frameColor);
		canvas.drawRect(frameRect, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(handleColor);
		// The handles are centred on the same corner points that ACTION_DOWN tests.
		canvas.drawCircle(frameRect.left, frameRect.top, handleSize, paint);
		canvas.drawCircle(frameRect.right, frameRect.top, handleSize, paint);
		canvas.drawCircle(frameRect.left, frameRect.bottom, handleSize, paint);
		canvas.drawCircle(frameRect.right, frameRect.bottom, handleSize, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event lets the parent take the whole gesture while nothing
		// is laid out.
		if (bitmap == null || !initialized) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_NONE;
			// Each row is a corner followed by its opposite corner. The first corner in reach
			// wins, in the order top-left, top-right, bottom-left, bottom-right, so when reaches
			// overlap on a small frame the earlier corner is taken.
			float reach = handleSize + touchPadding;
			float[][] corners = { { frameRect.left, frameRect.top, frameRect.right, frameRect.bottom },
					{ frameRect.right, frameRect.top, frameRect.left, frameRect.bottom },
					{ frameRect.left, frameRect.bottom, frameRect.right, frameRect.top },
					{ frameRect.right, frameRect.bottom, frameRect.left, frameRect.top } };
			for (float[] c : corners) {
				if (Math.abs(x - c[0]) <= reach && Math.abs(y - c[1]) <= reach) {
					touchMode = TOUCH_CORNER;
					// The opposite corner stays where it is while this one is dragged.
					anchorX = c[2];
					anchorY = c[3];
					break;
				}
			}
			// A touch inside the frame but away from the corners moves it; anywhere else the down
			// event returns false and the rest of that gesture is not delivered here.
			if (touchMode == TOUCH_NONE && frameRect.contains(x, y)) {
				touchMode = TOUCH_MOVE;
			}
			lastX = x;
			lastY = y;
			if (touchMode != TOUCH_NONE) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return touchMode != TOUCH_NONE;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_MOVE) {
				// The delta is clamped so the frame stops at the image edges: with frameRect.left
				// 10 px right of imageRect.left, a drag of -25 moves it only -10.
				float dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, x - lastX));
				float dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, y - lastY));
				frameRect.offset(dx, dy);
			} else if (touchMode == TOUCH_CORNER) {
				resizeTo(x, y);
			}
			// The last point advances even when a move was clamped, so dragging back moves the
			// frame at once instead of first making up the lost distance.
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = TOUCH_NONE;
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		}
		return false;
	}

	/**
	 * Moves the dragged corner to (x, y), kept inside the image, at least minFrameSize (or what the
	 * image allows) and, unless free, at the mode's ratio.
	 */
	private void resizeTo(float x, float y) {
		// The side of the anchor the finger is on decides where the frame grows, so dragging past
		// the anchor flips the frame; room is the distance from the anchor to the image edge on
		// that side.
		float dirX = Math.signum(x - anchorX) >= 0 ? 1 : -1;
		float dirY = Math.signum(y - anchorY) >= 0 ? 1 : -1;
		float roomW = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
		float roomH = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
		float w = Math.min(Math.abs(x - anchorX), roomW);
		float h = Math.min(Math.abs(y - anchorY), roomH);
		if (cropMode == CropMode.RATIO_FREE) {
			w = Math.max(w, Math.min(minFrameSize, roomW));
			h = Math.max(h, Math.min(minFrameSize, roomH));
		} else {
			float ratio = getRatio();
			// Takes the larger of the width and the width the height implies, caps it so both
			// sides fit the room, then raises it towards minFrameSize unless the room is smaller.
			// E.g. ratio 1, room 100 right and 60 down, finger 80 right and 40 down: w = max(80,
			// 40) = 80, capped to min(100, 60) = 60, giving 60x60 when minFrameSize is below 60.
			w = Math.max(w, h * ratio);
			w = Math.min(w, Math.min(roomW, roomH * ratio));
			w = Math.max(w, Math.min(minFrameSize, Math.min(roomW, roomH * ratio)));
			h = w / ratio;
		}
		float endX = anchorX + dirX * w;
		float endY = anchorY + dirY * h;
		// min and max order the edges whichever side of the anchor the dragged corner lies on.
		frameRect.set(Math.min(anchorX, endX), Math.min(anchorY, endY), Math.max(anchorX, endX), Math.max(anchorY, endY));
	}

	/**
	 * The frame in pixels of the rotated image; the whole image before the view is laid out.
	 */
	public Rect getCroppedRect() {
		if (bitmap == null) {
			return null;
		}
		if (!initialized) {
			return new Rect(0, 0, (int) rotatedWidth(), (int) rotatedHeight());
		}
		// Offsets from the image's top-left divided by scale give rotated-image pixels: with scale
		// 0.5 and the frame 20 px right of imageRect.left, left is 40. Rounding can pass the image
		// edge, hence the clamp to the rotated size.
		int left = Math.round((frameRect.left - imageRect.left) / scale);
		int top = Math.round((frameRect.top - imageRect.top) / scale);
		int right = Math.round((frameRect.right - imageRect.left) / scale);
		int bottom = Math.round((frameRect.bottom - imageRect.top) / scale);
		return new Rect(Math.max(0, left), Math.max(0, top), Math.min((int) rotatedWidth(), right),
				Math.min((int) rotatedHeight(), bottom));
	}

	/**
	 * The part of the rotated image inside the frame, or null without an image.
	 */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null) {
			return null;
		}
		Bitmap source = bitmap;
		// Rotates a copy so the crop rectangle, measured on the rotated image, lines up with its
		// pixels.
		if (angle != 0) {
			Matrix rotate = new Matrix();
			rotate.postRotate(angle);
			source = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
		}
		Rect r = getCroppedRect();
		// Clamps to the copy's actual size and keeps both sides at least 1, since
		// Bitmap.createBitmap throws for an empty area or one past the source's edges.
		r.right = Math.min(r.right, source.getWidth());
		r.bottom = Math.min(r.bottom, source.getHeight());
		return Bitmap.createBitmap(source, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
	}

}
