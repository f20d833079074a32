/*
 * Runs a SwipeToLoadLayout that holds a 100 px header, a ListView and a 100 px footer inside a
 * 400x800 activity, and drives it with synthetic vertical drags. The Trigger views append each
 * callback they receive to log, so the tests can check the exact order of prepare, release, run,
 * complete and reset. The two listeners count refresh and load-more requests in refreshes and
 * loads. drag sends a down, ten moves and an up, then idles half a second so what the release sets
 * off has run before the assertions.
 */
package com.android.opo.ui.recycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
public class SwipeToLoadLayoutTest {

	private SwipeToLoadLayout layout;
	/**
	 * Counters the listeners bump; JUnit makes a new instance per test, so each test starts at
	 * zero.
	 */
	private int refreshes, loads;
	private Trigger header, footer;

	/**
	 * Records the calls a header or footer gets.
	 */
	private static class Trigger extends View implements SwipeTrigger {
		/**
		 * Comma-terminated callback names in call order; onMove is left out because it fires on
		 * every move event.
		 */
		String log = "";

		Trigger(Context context) {
			super(context);
		}

		public void onPrepare() { log += "prepare,"; }
		public void onMove(int y, boolean isComplete, boolean automatic) { }
		public void onRelease() { log += "release,"; }
		public void onComplete() { log += "complete,"; }
		public void onReset() { log += "reset,"; }
	}

	/**
	 * Implementing SwipeRefreshTrigger makes onRefresh log run when a refresh starts;
	 * FooterTrigger does the same for load-more.
	 */
	private static class HeaderTrigger extends Trigger implements SwipeRefreshTrigger {
		HeaderTrigger(Context context) {
			super(context);
		}

		public void onRefresh() { log += "run,"; }
	}

	private static class FooterTrigger extends Trigger implements SwipeLoadMoreTrigger {
		FooterTrigger(Context context) {
			super(context);
		}

		public void onLoadMore() { log += "run,"; }
	}

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new SwipeToLoadLayout(act);
		header = new HeaderTrigger(act);
		footer = new FooterTrigger(act);
		// Header and footer get a fixed 100 px height, and the list fills the rest.
		layout.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		layout.addView(new ListView(act), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(footer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		layout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		layout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		act.setContentView(layout, new ViewGroup.LayoutParams(400, 800));
		// Lets the layout pass run so the children have sizes before any touch.
		idle(100);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 200, the middle of the 400 px width, and down and eventTime are the same, so
		// only y varies between events.
		MotionEvent ev = MotionEvent.obtain(now, now, action, 200, y, 0);
		layout.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void drag(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// Ten even steps: drag(100, 500) moves 40 px each, through 140, 180 and on to 500, so the
		// layout sees a gradual pull instead of a jump.
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, to);
		idle(500);
	}

	@Test
	public void pullDownRefreshesOnceAndPullUpLoadsMoreOnce() {
		// A 400 px pull down prepares and releases the header, then runs it and calls the listener
		// once.
		drag(100, 500);
		assertEquals(1, refreshes);
		assertEquals("prepare,release,run,", header.log);
		// A second pull while still refreshing calls the listener no more.
		drag(100, 500);
		assertEquals(1, refreshes);

		// Ending the refresh adds complete and then reset to the header log once the second of
		// idling has passed.
		layout.setRefreshing(false);
		idle(1000);
		assertEquals("prepare,release,run,complete,reset,", header.log);

		// A 400 px drag upward draws in the footer and starts one load-more, with the same
		// callback order as the header.
		drag(700, 300);
		assertEquals(1, loads);
		layout.setLoadingMore(false);
		idle(1000);
		assertEquals("prepare,release,run,complete,reset,", footer.log);
		// The load-more cycle leaves the refresh count alone.
		assertEquals(1, refreshes);
	}

	@Test
	public void aShortPullStartsNothing() {
		// A 100 px pull prepares and releases the header but never runs it, so no refresh starts.
		drag(100, 200);
		assertEquals(0, refreshes);
		assertEquals("prepare,release,", header.log);
	}
}
