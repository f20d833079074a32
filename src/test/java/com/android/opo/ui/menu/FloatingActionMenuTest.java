/*
 * Builds a floating action menu on a 100x100 button pinned to the bottom right of an activity,
 * with two sub-buttons on the 180 to 270 degree arc at radius 300, and drives it with Robolectric.
 * A tap on the button opens the menu. The state listener counts open and close calls in the opened
 * and closed fields. The sub-buttons are then checked for place, visibility and clicks. After
 * menu.close(true), idling the main looper for a second lets the timed work run before the test
 * checks that the sub-buttons are detached.
 */
package com.android.opo.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingActionMenuTest {

	/**
	 * Counters the state listener bumps; JUnit makes a new test instance for each test method, so
	 * they start at zero.
	 */
	private int opened, closed;

	@Test
	public void tapOpensSubButtonsOnTheArcAndTheyTakeClicks() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(act);
		FrameLayout main = new FrameLayout(act);
		root.addView(main, new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT | Gravity.BOTTOM));
		act.setContentView(root);
		// Runs the posted layout pass so main has its size and place before the menu is built on
		// it.
		shadowOf(Looper.getMainLooper()).idle();

		// A one-element array lets the anonymous listeners write the clicked id, which a local int
		// could not take from inside them.
		final int[] clicked = new int[1];
		SubActionButton.Builder subBuilder = new SubActionButton.Builder(act);
		FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(act).setStartAngle(180)
				.setEndAngle(270).setRadius(300)
				.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
					@Override
					public void onMenuOpened(FloatingActionMenu menu) {
						opened++;
					}

					@Override
					public void onMenuClosed(FloatingActionMenu menu) {
						closed++;
					}
				}).attachTo(main);
		FrameLayout[] subs = new FrameLayout[2];
		for (int i = 0; i < subs.length; i++) {
			// One builder is reused; each build() gets a new ImageView as content and returns the
			// sub-button as a FrameLayout.
			subs[i] = subBuilder.setContentView(new ImageView(act)).build();
			// id is 1 or 2, so clicked[0] tells which sub-button fired, and 0 means none did.
			final int id = i + 1;
			subs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clicked[0] = id;
				}
			});
			builder.addSubActionView(subs[i]);
		}
		FloatingActionMenu menu = builder.build();
		assertFalse(menu.isOpen());

		main.performClick();
		// Advancing the looper a full second lets the opening run to its end before positions are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(menu.isOpen());
		assertEquals(1, opened);
		// 180 degrees is left of the button, 270 above it.
		assertEquals(-300f, subs[0].getTranslationX(), 1f);
		assertEquals(0f, subs[0].getTranslationY(), 1f);
		// With two sub-buttons the first lands at the start angle and the second at the end angle:
		// 300·cos 270 = 0 and 300·sin 270 = -300, and negative y is upward on screen; the 1f delta
		// absorbs rounding.
		assertEquals(0f, subs[1].getTranslationX(), 1f);
		assertEquals(-300f, subs[1].getTranslationY(), 1f);
		assertTrue(subs[1].isShown());

		subs[1].performClick();
		assertEquals(2, clicked[0]);

		menu.close(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(menu.isOpen());
		assertEquals(1, closed);
		// Once closed, the sub-buttons are taken off their parent.
		assertNull(subs[0].getParent());
	}
}
