/*
 * Builds OPODatePickerDialog on a bare Activity, sets it to 31 January 2015 and lays its content
 * out 900 px wide, then turns the NumberPicker wheels with key events. One test moves the month to
 * February and expects the day wheel to shrink to 28 and clamp its value. The other steps the day
 * past 31 and expects the month to advance to February with day 1.
 */
package com.android.opo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.android.opo.R;
import com.android.opo.ui.widget.np.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OPODatePickerDialogTest {

	private OPODatePickerDialog dialog;
	private View content;
	private NumberPicker yearPicker, monthPicker, dayPicker;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new OPODatePickerDialog(act, null);
		content = dialog.parent;
		yearPicker = (NumberPicker) content.findViewById(R.id.datepicker_year);
		monthPicker = (NumberPicker) content.findViewById(R.id.datepicker_month);
		dayPicker = (NumberPicker) content.findViewById(R.id.datepicker_day);
		// 2015-01-31
		dialog.init(2015, 0, 31);
		// Width exactly 900 and height unbounded, then laid out at the measured size, so the
		// wheels have a real size before any key turns them.
		content.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	/**
	 * Turns a wheel by one step the way a user's key press does, and lets its scroll finish.
	 */
	private void turn(NumberPicker picker, boolean down) {
		int code = down ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
		long now = SystemClock.uptimeMillis();
		picker.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		picker.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
		// Ten 100 ms idles, with computeScroll after each (1 s in all), run the wheel's scroll to
		// its end, since nothing draws frames here to call computeScroll.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			picker.computeScroll();
		}
	}

	private Calendar current() {
		Calendar c = Calendar.getInstance();
		// getCurrTimeStamp is in seconds; 1000L keeps the product in long.
		c.setTimeInMillis(dialog.getCurrTimeStamp() * 1000L);
		return c;
	}

	@Test
	public void dayWheelFollowsTheMonth() {
		assertEquals(31, dayPicker.getMaxValue());
		assertEquals(31, dayPicker.getValue());

		turn(monthPicker, true);

		// Month values are zero-based like Calendar.MONTH, so 1 is February.
		assertEquals(1, monthPicker.getValue());
		// 2015 is not a leap year, so February has 28 days and the selected 31 is clamped to 28.
		assertEquals(28, dayPicker.getMaxValue());
		assertEquals(28, dayPicker.getValue());
		Calendar c = current();
		assertEquals(2015, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void dayWheelWrapsIntoTheNextMonth() {
		// Turning down from 31, the last day of January, wraps the day to 1 and carries the month
		// to February, whose 28 days then set the day maximum.
		turn(dayPicker, true);

		assertEquals(1, monthPicker.getValue());
		assertEquals(1, dayPicker.getValue());
		assertEquals(28, dayPicker.getMaxValue());
		assertEquals(2015, yearPicker.getValue());
	}
}
