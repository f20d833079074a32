/*
 * Stores the lock code 3690 in the user_account preferences for an offline user, then opens
 * LockScreenActivity. Typing 1111 must leave the screen open even after its delayed tasks have
 * run. Typing 3690 must finish it. Taps go through the keypad grid's views, as a user would press
 * them.
 */
package com.android.opo.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.util.OPOTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app lock: the lock screen opens only for the code the user set.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	@Test
	public void lockOpensOnlyWithTheCodeSet() throws Exception {
		UInfo me = Backend.loginOffline("u-lock");
		// The preference key is the user id followed by "app_password".
		OPOTools.getEditor(RuntimeEnvironment.getApplication(), "user_account")
				.putString(me.userId + "app_password", "3690").commit();

		Activity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		type(lock, 1, 1, 1, 1);
		// The sleep and the looper idle let any delayed reaction to the wrong code run, so the
		// check that follows is not made too early.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lock.isFinishing());
		// 3, 6, 9, 0 taps cells 2, 5, 8 and 10 on the keypad.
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
