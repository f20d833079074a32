package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UserMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app lock: a code set twice in the privacy settings is kept for the user, and the lock screen
 * opens only for that code.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	@Test
	public void lockOpensOnlyWithTheCodeSet() throws Exception {
		Backend.loginOffline("u-lock");

		Activity set = Robolectric.buildActivity(SettingAppPassWordActivity.class).setup().get();
		type(set, 3, 6, 9, 0);
		// the screen asks for the code again after a 100 ms timer
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		type(set, 3, 6, 9, 0);
		assertTrue(set.isFinishing());
		assertEquals("3690", UserMgr.get().getAppPwd());

		Activity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		type(lock, 1, 1, 1, 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lock.isFinishing());
		type(lock, 3, 6, 9, 0);
		assertTrue(lock.isFinishing());
	}

	/** Taps keypad digits; the grid's cells are 1-9, a blank, then 0. */
	private static void type(Activity act, int... digits) {
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int d : digits) {
			adapter.getView(d == 0 ? 10 : d - 1, null, grid).findViewById(R.id.private_password_iv).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
