package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.umeng.socialize.utils.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The invitation-code screen of a group album (from its members/auth settings): it shows the album's
 * code and how long it lasts, makes a new one on "reset", and hands the code's link to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumInvCodeTest {

	@Test
	public void showsResetsAndSharesTheCode() throws Exception {
		DeviceConfig.context = null; // as in a fresh process: no share screen opened before
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = GroupAlbumTest.albumWithPhotos(me, "周末爬山", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumInvCodeActivity.class);
		open.putExtra("album", album);
		GroupAlbumInvCodeActivity act = Robolectric.buildActivity(GroupAlbumInvCodeActivity.class, open).setup().get();
		final TextView code = (TextView) act.findViewById(R.id.invitation_code_txt);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return code.getText().length() > 0;
			}
		}));
		final String first = code.getText().toString();
		assertFalse(((TextView) act.findViewById(R.id.expire_time_txt)).getText().toString().isEmpty());

		act.findViewById(R.id.reset_inv_code_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return !code.getText().toString().equals(first);
			}
		}));
		assertNotEquals("", code.getText().toString());

		// no WeChat client here: the share answers with an error and the waiting dialog closes
		act.findViewById(R.id.wechat_share_btn).performClick();
		Backend.idleFor(200);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
