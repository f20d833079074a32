/*
 * Drives the privacy keypad under Robolectric. The create screen takes the same four digits twice
 * and launches the album screen with them. The stored album is then checked through the data
 * handler, and a fresh password screen is tried with a wrong code and then the right one. All
 * typing goes through type, which clicks the grid cells' image views and then drains the main
 * looper so queued UI work runs before the next assertion.
 */
package com.android.opo.album.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.opo.R;
import com.android.opo.login.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A privacy album is created on the keypad with a password typed twice, opened, and later
 * reopened with the same password; a wrong password opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAlbumTest {

	@Before
	public void login() throws Exception {
		// Each test starts signed in offline as this user, and the data handler below finds the
		// album store by the same name.
		Backend.loginOffline("u-privacy");
	}

	@Test
	public void createThenReopenWithPassword() throws Exception {
		Intent create = new Intent().putExtra("isCreate", true);
		Activity createAct = Robolectric.buildActivity(CreatePassWordActivity.class, create).setup().get();
		type(createAct, 2, 5, 8, 0);
		// the screen moves to the confirm step on a 100 ms timer
		Thread.sleep(300);
		// Sleeping alone does not run the timer's task; idling the main looper delivers it, so the
		// second entry counts as the confirmation.
		shadowOf(Looper.getMainLooper()).idle();
		type(createAct, 2, 5, 8, 0);

		Intent open = shadowOf(createAct).getNextStartedActivity();
		assertEquals(PrivacyAlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2580", open.getStringExtra("pw"));
		Robolectric.buildActivity(PrivacyAlbumActivity.class, open).setup().get();

		// The handler is opened on the create activity's context and closed before the next screen
		// is built.
		PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(createAct, "u-privacy");
		assertEquals(1, handler.getAlbumCount());
		assertTrue(handler.exists("2580"));
		handler.close();

		Activity pad = Robolectric.buildActivity(PrivacyPassWordActivity.class).setup().get();
		type(pad, 1, 1, 1, 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong code such as 1111 starts no activity, so the next started intent is null.
		assertNull(shadowOf(pad).getNextStartedActivity());

		type(pad, 2, 5, 8, 0);
		Intent reopen = shadowOf(pad).getNextStartedActivity();
		assertEquals(PrivacyAlbumActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("2580", reopen.getStringExtra("pw"));
	}

	/** Taps keypad digits; the grid's cells are 1-9, a blank, then 0. */
	private static void type(Activity act, int... digits) {
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int d : digits) {
			// Maps a digit to its grid cell: digits 1 to 9 go to cells 0 to 8, and 0 goes to cell
			// 10, skipping the blank cell 9.
			int pos = d == 0 ? 10 : d - 1;
			adapter.getView(pos, null, grid).findViewById(R.id.private_password_iv).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
