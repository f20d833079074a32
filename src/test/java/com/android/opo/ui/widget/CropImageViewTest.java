package com.android.opo.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewTest {

	private CropImageView view;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		view = new CropImageView(act);
		act.setContentView(view, new ViewGroup.LayoutParams(400, 400));
		view.setCustomRatio(1, 1);
		view.setInitialFrameScale(1.0f);
		view.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void cropIsTakenInImagePixels() {
		// The 800x400 image shows at half size in the middle of the 400x400 view; the square
		// frame covers its middle.
		assertEquals(new Rect(200, 0, 600, 400), view.getCroppedRect());

		// Dragging the frame 50 view pixels right moves the crop 100 image pixels.
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 230, 200);
		touch(MotionEvent.ACTION_MOVE, 250, 200);
		touch(MotionEvent.ACTION_UP, 250, 200);
		assertEquals(new Rect(300, 0, 700, 400), view.getCroppedRect());
		Bitmap cropped = view.getCroppedBitmap();
		assertEquals(400, cropped.getWidth());
		assertEquals(400, cropped.getHeight());
	}

	@Test
	public void aShiftedLayoutKeepsTheUsersFrame() {
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 230, 200);
		touch(MotionEvent.ACTION_MOVE, 250, 200);
		touch(MotionEvent.ACTION_UP, 250, 200);
		// The parent moves the view without changing its size.
		view.layout(10, 10, 410, 410);
		assertEquals(new Rect(300, 0, 700, 400), view.getCroppedRect());
	}

	@Test
	public void rotationCropsTheTurnedImage() {
		view.rotateImage(-90);
		// Turned, the image is 400x800 and shows at half size: 200x400 in the middle.
		assertEquals(new Rect(0, 200, 400, 600), view.getCroppedRect());
		Bitmap cropped = view.getCroppedBitmap();
		assertEquals(400, cropped.getWidth());
		assertEquals(400, cropped.getHeight());

		view.setCropMode(CropImageView.CropMode.RATIO_9_16);
		Rect r = view.getCroppedRect();
		assertEquals(400, r.width(), 1);
		assertEquals(711, r.height(), 1);
	}
}
