/*
 * Robolectric test that drives the invitation-QR join flow end to end against the OpoServer HTTP
 * backend that Backend starts. The admin, the album and its qrCode string are all made over HTTP.
 * A second user is then logged in, so every screen runs as that user. Each screen is built by hand
 * from the intent its predecessor started. Results are replayed with receiveResult in the order a
 * real stack delivers them: confirm to scanner, then scanner to home. Backend.idleUntil pumps the
 * main looper until each asynchronous reply has landed.
 */
package com.android.opo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Joining an album from the home screen's "+" menu: the scanner reads the album's invitation QR code
 * (as the admin's phone shows it), the confirm screen names album and inviter, "accept" joins, and
 * the home screen opens the album.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeJoinTest {

	@Test
	public void scanInvitationQr_acceptJoinsAndOpensAlbum() throws Exception {
		Backend.start();
		UInfo admin = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		Backend.call("PUT", "/opoAPI/self/info", admin.token, new JSONObject().put("name", "老王").toString());
		String albumId = Backend.call("POST", "/opoAPI/albums", admin.token,
				new JSONObject().put("name", "篮球队").toString()).getString("id");
		String qr = Backend.call("GET", "/opoAPI/albums/" + albumId + "/code", admin.token, null).getString("qrCode");
		// registerAndLogin logs this user in last, so the activities below act as "me"; the admin
		// is used only through its token over HTTP.
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "secret12");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("isFromLogin", true)).setup().get();
		// Gives the home screen's first requests and layout time to settle before the menu is
		// tapped.
		Backend.idleFor(300);
		home.findViewById(R.id.more_menu).performClick();
		((ViewGroup) home.findViewById(R.id.more_menu_parent)).getChildAt(3).performClick();
		IntentForResult toScan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(168, toScan.requestCode);
		final InputInvideCodeActivity scan = Robolectric.buildActivity(InputInvideCodeActivity.class, toScan.intent)
				.setup().get();

		// The decoded QR text goes straight into the scanner's decode callback, without a camera.
		scan.handleDecode(new Result(qr, null, null, BarcodeFormat.QR_CODE), null, 1f);
		final IntentForResult[] toConfirm = new IntentForResult[1];
		// The scanner opens the confirm screen only after an asynchronous step, so the test polls
		// for the started intent; the one-element array lets the anonymous Cond hand it back.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return (toConfirm[0] = shadowOf(scan).getNextStartedActivityForResult()) != null;
			}
		}));
		final InputInvideCodeConfirmActivity confirm = Robolectric.buildActivity(InputInvideCodeConfirmActivity.class,
				toConfirm[0].intent).setup().get();
		assertEquals("篮球队", ((TextView) confirm.findViewById(R.id.title_center_txt)).getText().toString());
		assertEquals("老王", ((TextView) confirm.findViewById(R.id.nameTv)).getText().toString());
		confirm.findViewById(R.id.acceptTv).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return confirm.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// Membership is checked from the server's side with my token, not inferred from RESULT_OK
		// alone.
		assertTrue(Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=1&height=1&mode=2&limit=21", me.token,
				null).toString().contains(albumId));

		// The scanner must finish as soon as it gets the confirm result; its own result intent is
		// then what home receives.
		shadowOf(scan).receiveResult(toConfirm[0].intent, Activity.RESULT_OK, null);
		assertTrue(scan.isFinishing());
		shadowOf(home).receiveResult(toScan.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		final HomeActivity h = home;
		final Intent[] opened = new Intent[1];
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// the started-activity list is shared: skip what the scanner started before
				opened[0] = shadowOf(h).getNextStartedActivity();
				// Each poll consumes one started intent, so intents started earlier are skipped
				// until the GroupAlbumActivity one appears.
				return opened[0] != null
						&& GroupAlbumActivity.class.getName().equals(opened[0].getComponent().getClassName());
			}
		}));
		// The opened album must be the one the admin created, not just any group album.
		assertEquals(albumId, ((Album) opened[0].getSerializableExtra("album")).id);
	}
}
