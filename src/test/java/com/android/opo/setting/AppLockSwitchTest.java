/*
 * Signs in offline, then turns the app lock on from SettingPrivacyActivity: a confirm dialog leads
 * to SettingAppPassWordActivity, where 4567 is typed twice. It then turns the lock off from a
 * second code screen opened with isFromSetting, where a wrong code leaves the stored code
 * unchanged and the right one clears it to an empty string. A second test checks that going back
 * from the privacy screen finishes it and leaves the privacy album shown. The type helper maps
 * each digit to its keypad cell.
 */
package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UserMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app lock is switched on in the privacy settings (the code typed twice) and off again with
 * that code; a wrong code leaves it on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockSwitchTest {

	@Test
	public void lockSwitchedOnThenOffWithItsCode() throws Exception {
		Backend.loginOffline("u-lockswitch");
		ActivityController<SettingPrivacyActivity> ctrl = Robolectric.buildActivity(SettingPrivacyActivity.class).setup();
		SettingPrivacyActivity privacy = ctrl.get();

		privacy.findViewById(R.id.password_setting).performClick();
		// With no code set yet, the tap first shows a dialog, and its right button leads on to the
		// code screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		Activity set = Robolectric.buildActivity(SettingAppPassWordActivity.class,
				shadowOf(privacy).getNextStartedActivity()).setup().get();
		type(set, 4, 5, 6, 7);
		// the screen asks for the code again after a 100 ms timer
		Thread.sleep(300);
		// After the sleep, idling runs the delayed task that resets the keypad for the second
		// entry.
		Backend.idle();
		// The second entry matches the first, so the screen finishes and stores the code.
		type(set, 4, 5, 6, 7);
		assertTrue(set.isFinishing());
		assertEquals("4567", UserMgr.get().getAppPwd());

		// The privacy screen is paused and resumed before the second tap. With a code set, the tap
		// starts the code screen directly, with no dialog.
		ctrl.pause().resume();
		privacy.findViewById(R.id.password_setting).performClick();
		Intent off = shadowOf(privacy).getNextStartedActivity();
		assertTrue(off.getBooleanExtra("isFromSetting", false));
		Activity remove = Robolectric.buildActivity(SettingAppPassWordActivity.class, off).setup().get();
		type(remove, 1, 1, 1, 1);
		Thread.sleep(300);
		Backend.idle();
		// After the wrong code 1111 and the timer, the stored code is still 4567.
		assertEquals("4567", UserMgr.get().getAppPwd());
		type(remove, 4, 5, 6, 7);
		assertTrue(remove.isFinishing());
		// The right code removes the lock, leaving an empty string, not null.
		assertEquals("", UserMgr.get().getAppPwd());
	}

	@Test
	public void leavingThePrivacySettingsKeepsThePrivacyAlbumShown() throws Exception {
		Backend.loginOffline("u-privacyshown");
		SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
		// Calls the back handler directly instead of pressing the back key.
		privacy.onClickBack();
		assertTrue(privacy.isFinishing());
		assertTrue(UserMgr.get().isShowPrivacy());
	}

	/** Taps keypad digits; the grid's cells are 1-9, a blank, then 0. */
	private static void type(Activity act, int... digits) {
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int d : digits) {
			adapter.getView(d == 0 ? 10 : d - 1, null, grid).findViewById(R.id.private_password_iv).performClick();
		}
		// Runs tasks that the taps posted to the main looper, so any check right after a call sees
		// their effects.
		Backend.idle();
	}
}
