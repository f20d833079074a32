package com.android.opo.album.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.opo.R;
import com.android.opo.login.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first privacy album, opened right after its password is made, asks for an e-mail to find the
 * password with; the address given is kept with the album.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFirstEmailTest {

	@Test
	public void emailGivenOnFirstOpenIsKept() throws Exception {
		Backend.loginOffline("u-firstmail");
		Activity create = Robolectric.buildActivity(CreatePassWordActivity.class,
				new Intent().putExtra("isCreate", true)).setup().get();
		type(create, 1, 3, 5, 7);
		// the screen moves to the confirm step on a 100 ms timer
		Thread.sleep(300);
		Backend.idle();
		type(create, 1, 3, 5, 7);
		Robolectric.buildActivity(PrivacyAlbumActivity.class, shadowOf(create).getNextStartedActivity()).setup();

		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.input)).setText("me@mail.example");
		ask.findViewById(R.id.right_btn).performClick();

		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(create, "u-firstmail");
		assertEquals("me@mail.example", h.searchAlbum("1357").email);
		h.close();
	}

	/** Taps keypad digits; the grid's cells are 1-9, a blank, then 0. */
	private static void type(Activity act, int... digits) {
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int d : digits) {
			adapter.getView(d == 0 ? 10 : d - 1, null, grid).findViewById(R.id.private_password_iv).performClick();
		}
		Backend.idle();
	}
}
