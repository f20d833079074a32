package com.android.opo.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumListActivityV2;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.gallery.SelSharePlatDialog;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Inviting to a group album over WeChat: the album's invitation code is fetched from the backend
 * stand-in, and only then (on success) the WeChat/Moments choice opens. No WeChat client can be reached here: the share
 * answers with an error and the screen is left as it was (no success shown, no dialog left up).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInvCodeTest {

	@Test
	public void inviteByWeChat_codeFetchedThenChoice() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = GroupAlbumTest.albumWithPhotos(me, "篮球队", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumListActivityV2.class).putExtra("album", album);
		GroupAlbumListActivityV2 invite = Robolectric.buildActivity(GroupAlbumListActivityV2.class, open).setup().get();

		invite.findViewById(R.id.inv_wchat_parent).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() instanceof SelSharePlatDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, choice.findViewById(R.id.other_share_btn).getVisibility());

		choice.findViewById(R.id.wechat_share_btn).performClick();
		Backend.idleFor(300);
		assertFalse(choice.isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}
}
