/*
 * Checks that GridViewWithHeaderAndFooter lays a header across the full 400 px width above a
 * four-column grid of six items. It also checks that taps report positions counted in the adapter,
 * with the header left out. tap sends a down and an up 50 ms apart at one point and idles so the
 * click is delivered. The item click listener collects each reported position in order.
 */
package com.android.opo.ui.widget.lst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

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
public class GridViewWithHeaderAndFooterTest {

	private GridViewWithHeaderAndFooter grid;

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		grid.dispatchTouchEvent(down);
		grid.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void clicksReportTheAdapterPositionBelowAFullWidthHeader() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new GridViewWithHeaderAndFooter(act);
		grid.setNumColumns(4);
		TextView header = new TextView(act);
		header.setText("相册设置");
		header.setHeight(150);
		grid.addHeaderView(header);
		grid.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new String[] { "成员一", "成员二", "成员三", "成员四", "成员五", "成员六" }));
		final List<Integer> positions = new ArrayList<Integer>();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				positions.add(position);
			}
		});
		act.setContentView(grid, new ViewGroup.LayoutParams(400, 800));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(400, header.getWidth());
		// The header takes one whole row of four cells, so children 0 to 3 belong to it and item n
		// is child 4 + n; child 8 is the fifth item, the first of the second item row.
		View fifth = grid.getChildAt(4 + 4);
		assertTrue(fifth.getTop() >= header.getBottom());

		// A tap 75 px down the 150 px header must report nothing.
		tap(200, 75);
		assertEquals(0, positions.size());

		// The fifth item and then the second item are tapped; the listener gets 4 and 1, adapter
		// positions without the four header-row slots.
		tap(fifth.getLeft() + 10, fifth.getTop() + 10);
		tap(grid.getChildAt(4 + 1).getLeft() + 10, grid.getChildAt(4 + 1).getTop() + 10);
		assertEquals(2, positions.size());
		assertEquals(4, (int) positions.get(0));
		assertEquals(1, (int) positions.get(1));
	}
}
