/*
 * Puts a LoopRecyclerViewPager with a horizontal LinearLayoutManager and a three-page adapter into
 * a 400x200 activity, each page 400x200 so that one page fills the pager. The test scrolls to
 * large positions and uses centerText to check which page sits centred. Position 19500, a multiple
 * of three, shows the first page and 19499 shows the third, which fits page p mod 3. A slow
 * leftward drag then checks that settling on the next page wraps from the third back to the first.
 */
package com.android.opo.ui.widget.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopRecyclerViewPagerTest {

	private static class Holder extends RecyclerView.ViewHolder {
		Holder(TextView v) {
			super(v);
		}
	}

	/**
	 * Text of the page centred in the pager, which it snaps to once scrolling stops.
	 */
	private String centerText(RecyclerView pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView child = (TextView) pager.getChildAt(i);
			// A child is centred when its midpoint equals the pager's; with 400 px pages in a 400
			// px pager that is a child at left 0, midpoint 200. If none is, such as mid-scroll,
			// the method returns null.
			if ((child.getLeft() + child.getRight()) / 2 == pager.getWidth() / 2) {
				return child.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void pagesRepeatTheAdapterWithoutEnd() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		LoopRecyclerViewPager pager = new LoopRecyclerViewPager(act);
		pager.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
		final String[] pages = { "第一页", "第二页", "第三页" };
		pager.setAdapter(new RecyclerView.Adapter<Holder>() {
			@Override
			public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
				TextView v = new TextView(parent.getContext());
				// Each page is exactly the pager's size, so only one can be centred at a time.
				v.setLayoutParams(new RecyclerView.LayoutParams(400, 200));
				return new Holder(v);
			}

			@Override
			public void onBindViewHolder(Holder holder, int position) {
				((TextView) holder.itemView).setText(pages[position]);
			}

			// The count is only 3 and onBindViewHolder indexes pages directly, so positions near
			// 19500 reach it translated into 0 to 2, or the lookup would go out of range.
			@Override
			public int getItemCount() {
				return pages.length;
			}
		});
		act.setContentView(pager, new ViewGroup.LayoutParams(400, 200));
		shadowOf(Looper.getMainLooper()).idle();

		// As the home screen does: start far from either end, at a multiple of the page count.
		pager.scrollToPosition(pages.length * 6500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("第一页", centerText(pager));

		pager.scrollToPosition(pages.length * 6500 - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("第三页", centerText(pager));

		// A slow drag past half a page settles on the next page, wrapping to the first.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 100, 0));
		// 25 moves 100 ms apart, 10 px each, carry the finger from x 350 to 100, a 250 px drag,
		// over half the 400 px page width.
		for (int i = 1; i <= 25; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 350 - 10 * i, 100, 0));
		}
		// The up comes at 3000 ms, half a second after the last move at 2500 ms.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("第一页", centerText(pager));
	}
}
