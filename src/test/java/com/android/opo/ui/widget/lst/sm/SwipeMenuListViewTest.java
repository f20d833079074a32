/*
 * Sets up a SwipeMenuListView of three text rows in a 480x800 activity, where the menu creator
 * gives every row one red 120 px item titled with the platform's cut string. A leftward swipe on
 * row 1 opens its menu. A tap inside the menu goes to the menu item listener, not to the row's
 * item click listener. Because that listener returns false the row closes, so the next tap at the
 * same spot is a plain row click. clicks records position:index pairs, and rowClicked flags any
 * row click.
 */
package com.android.opo.ui.widget.lst.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

	/**
	 * Width of the single menu item in px; the tap point in the menu is placed from it.
	 */
	private static final int MENU_WIDTH = 120;

	private SwipeMenuListView listView;
	private List<String> clicks = new ArrayList<String>();
	private boolean rowClicked;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new SwipeMenuListView(act);
		listView.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new String[] { "消息一", "消息二", "消息三" }));
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
				item.setBackground(new ColorDrawable(Color.RED));
				item.setWidth(MENU_WIDTH);
				item.setTitle(android.R.string.cut);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add(position + ":" + index);
				return false;
			}
		});
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				rowClicked = true;
			}
		});
		act.setContentView(listView, new ViewGroup.LayoutParams(480, 800));
		idle(100);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		listView.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Middle of the row at the given child index; nothing has scrolled, so child index equals
	 * adapter position.
	 */
	private float rowCenterY(int position) {
		View row = listView.getChildAt(position);
		return (row.getTop() + row.getBottom()) / 2f;
	}

	@Test
	public void swipeShowsTheMenuAndATapReachesTheListener() {
		float y = rowCenterY(1);
		touch(MotionEvent.ACTION_DOWN, 400, y);
		for (int i = 1; i <= 10; i++) {
			// Ten 20 px steps left from x 400 end at 200, a 200 px swipe that is wider than the
			// 120 px menu.
			touch(MotionEvent.ACTION_MOVE, 400 - 20 * i, y);
		}
		touch(MotionEvent.ACTION_UP, 200, y);
		idle(500);
		View row = listView.getChildAt(1);
		assertTrue(row.getWidth() > 0);

		// The button now fills the right MENU_WIDTH pixels of the row.
		float x = row.getWidth() - MENU_WIDTH / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);

		// One menu click, at row 1 and item 0, while the row's own click listener stayed silent.
		assertEquals(1, clicks.size());
		assertEquals("1:0", clicks.get(0));
		assertTrue(!rowClicked);

		// The listener returned false, so the row closed again: the same spot is the row itself.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);
		// No new menu click this time; the tap went to the row.
		assertEquals(1, clicks.size());
		assertTrue(rowClicked);
	}
}
