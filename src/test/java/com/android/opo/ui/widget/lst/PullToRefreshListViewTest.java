/*
 * Drives a PullToRefreshListView that fills an activity with synthetic vertical pulls, and counts
 * calls to its refresh listener in refreshCount. pull touches down at y 50, moves down in ten
 * equal steps and releases, then idles half a second. The tests check that a long pull refreshes
 * once until onRefreshComplete ends it, that a short pull leaves the view unscrolled, and that
 * DISABLED mode ignores pulls.
 */
package com.android.opo.ui.widget.lst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView view;
	private int refreshCount;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshListView(act);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCount++;
			}
		});
		act.setContentView(view);
		idle(100);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, 100, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Pulls down by distance pixels of finger movement and lets go.
	 */
	private void pull(float distance) {
		touch(MotionEvent.ACTION_DOWN, 50);
		for (int i = 1; i <= 10; i++) {
			// pull(600) moves 60 px per step and ends at y 650; distance is finger travel, not the
			// scroll the view applies.
			touch(MotionEvent.ACTION_MOVE, 50 + distance * i / 10);
		}
		touch(MotionEvent.ACTION_UP, 50 + distance);
		idle(500);
	}

	@Test
	public void aFullPullRefreshesOnceUntilCompleted() {
		// 600 px of finger travel is enough to set off a refresh on release.
		pull(600);
		assertEquals(1, refreshCount);

		// While refreshing, another pull or setRefreshing starts nothing.
		pull(600);
		view.setRefreshing();
		idle(500);
		assertEquals(1, refreshCount);

		// Completing the refresh scrolls back: after half a second scrollY is 0 again, and a new
		// pull refreshes a second time.
		view.onRefreshComplete();
		idle(500);
		assertEquals(0, view.getScrollY());
		pull(600);
		assertEquals(2, refreshCount);
	}

	@Test
	public void aShortPullDoesNotRefresh() {
		// 40 px of travel is too little to refresh on release, and the view springs back to
		// scrollY 0.
		pull(40);
		assertEquals(0, refreshCount);
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void disabledModeDoesNotRefresh() {
		view.setMode(PullToRefreshBase.Mode.DISABLED);
		pull(600);
		assertEquals(0, refreshCount);
	}
}
