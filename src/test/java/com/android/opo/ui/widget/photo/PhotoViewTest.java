/*
 * Shows a 400x400 bitmap in a 400x400 PhotoView, with double-tap zoom turned on by
 * setOnDoubleListene and a single-click listener that counts into clicks. tap sends a down and an
 * up 20 ms apart at the centre. The test shows that a lone tap counts as a click only after the
 * main looper has run well past it. Two taps 100 ms apart zoom in instead of clicking.
 */
package com.android.opo.ui.widget.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoViewTest {

	private PhotoView photoView;
	private int clicks;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		photoView = new PhotoView(act);
		act.setContentView(photoView, new ViewGroup.LayoutParams(400, 400));
		photoView.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		photoView.setOnDoubleListene();
		photoView.setOnSingleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks++;
			}
		});
		idle(100);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void tap() {
		long t = SystemClock.uptimeMillis();
		photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
	}

	@Test
	public void singleTapClicksAndDoubleTapZooms() {
		// The count is read only after idling a full second, long enough for a lone tap to be told
		// apart from a double tap.
		tap();
		idle(1000);
		assertEquals(1, clicks);

		tap();
		idle(100);
		// This second tap comes 100 ms after the first, so the pair is a double tap: no new click,
		// and the scale rises above 1.
		tap();
		idle(1000);
		assertEquals(1, clicks);
		assertTrue(photoView.getScale() > 1f);
	}
}
