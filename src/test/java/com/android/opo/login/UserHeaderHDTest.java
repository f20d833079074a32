/*
 * Robolectric test that opening the avatar on MyDetailsActivity shows the logged-in user's head
 * picture full screen. The Picture in the "pic" extra must carry the user's header url. The
 * UserHeaderHDActivity built from that intent must have a drawable in its photo view. Its return
 * button must finish it.
 */
package com.android.opo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.android.opo.R;
import com.android.opo.home.Picture;
import com.android.opo.setting.MyDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The avatar on "my details" opens full screen with the user's head picture; the return button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHeaderHDTest {

	@Test
	public void avatarOpensFullScreen_returnCloses() throws Exception {
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "secret12");
		// Built without an intent, so the screen shows whoever UserMgr has logged in.
		Activity details = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		details.findViewById(R.id.header).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(UserHeaderHDActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(UserMgr.get().uInfo.header.url, ((Picture) next.getSerializableExtra("pic")).url);

		Activity hd = Robolectric.buildActivity(UserHeaderHDActivity.class, next).setup().get();
		// Gives the image load time to post its result to the main looper before the drawable is
		// checked.
		Backend.idleFor(300);
		assertNotNull(((ImageView) hd.findViewById(R.id.photo_view)).getDrawable());
		hd.findViewById(R.id.return_btn).performClick();
		// The finish is checked right after the click, with no idling, so the return button must
		// finish synchronously.
		assertTrue(hd.isFinishing());
	}
}
