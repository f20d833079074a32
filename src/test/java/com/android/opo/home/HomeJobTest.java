/*
 * Drives HomeActivity against the Backend helper, with a newly registered user for each test, and
 * checks tabs by what the user sees and the intents they start. Each test first creates data
 * through Backend.call, then opens HomeActivity as if it came from login. It waits with
 * Backend.idleUntil for the expected text or view state, then clicks and reads the next started
 * intent from the activity's shadow. findText is also used by HomeScreenTest; it finds a shown
 * TextView by exact text, so rows can be located without knowing their ids.
 */
package com.android.opo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.message.MessageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen after login, against the backend stand-in: the album tab lists the user's group
 * albums and opens one; the self tab shows the unread-message dot and opens the message centre
 * with the counts.
 */
// a tall screen: the album rows come below the life-album card
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
	/**
	 * The user registered in setUp; its token authorises the Backend.call requests made for it.
	 */
	private UInfo me;

	@Before
	public void setUp() throws Exception {
		// Backend.start runs before any registration or call in the test.
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "secret12");
	}

	private HomeActivity openHome() {
		// isFromLogin is set; HomeScreenTest's app-lock case shows that this keeps the lock screen
		// from opening.
		Intent i = new Intent().putExtra("isFromLogin", true);
		return Robolectric.buildActivity(HomeActivity.class, i).setup().get();
	}

	@Test
	public void albumTab_listsAndOpensGroupAlbum() throws Exception {
		// The group album is created on the server before the home screen opens, so it arrives
		// with the first album-list load.
		Backend.call("POST", "/opoAPI/albums", me.token, new JSONObject().put("name", "家庭相册").toString());
		final HomeActivity home = openHome();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return findText(home.getWindow().getDecorView(), "家庭相册") != null;
			}
		}));
		View v = findText(home.getWindow().getDecorView(), "家庭相册");
		// The matched TextView may have no listener of its own, so the loop climbs to the nearest
		// ancestor that has one, which is the row a user would tap.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupAlbumActivity.class.getName(), next.getComponent().getClassName());
		// The started intent carries the whole Album under the album extra, not just an id.
		assertEquals("家庭相册", ((Album) next.getSerializableExtra("album")).name);
	}

	@Test
	public void selfTab_unreadDot_opensMessages() throws Exception {
		// a new user has the welcome system message
		final HomeActivity home = openHome();
		// item_flag inside the self tab is the unread dot; the welcome message alone should make
		// it visible.
		final View flag = home.findViewById(R.id.self_menu).findViewById(R.id.item_flag);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return flag.getVisibility() == View.VISIBLE;
			}
		}));
		// The self tab is selected and pending work is run before its message entry is clicked.
		home.findViewById(R.id.self_menu).performClick();
		Backend.idle();
		home.findViewById(R.id.selfview_message).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		// sysMsgs passes on the one unread system message to the message centre.
		assertEquals(1, next.getIntExtra("sysMsgs", 0));
		// the system-message tab shows its dot
		assertEquals(View.VISIBLE, Robolectric.buildActivity(MessageActivity.class, next).setup().get()
				.findViewById(R.id.msg_title_tips_2).getVisibility());
	}

	@Test
	public void findTab_opensAndJoinsPublicAlbum() throws Exception {
		// A second user owns the public album, so me starts as a non-member.
		UInfo other = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		final String albumId = Backend.call("POST", "/opoAPI/albums", other.token,
				new JSONObject().put("name", "公开旅行").put("isPublic", true).toString()).getString("id");
		// me is put back as the logged-in user after the second registration, before the home
		// screen opens.
		com.android.opo.login.UserMgr.get().login(me);
		final HomeActivity home = openHome();
		home.findViewById(R.id.find_menu).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return findText(home.getWindow().getDecorView(), "公开旅行") != null;
			}
		}));
		View v = findText(home.getWindow().getDecorView(), "公开旅行");
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(com.android.opo.find.PublicGroupAlbumActivity.class.getName(), next.intent.getComponent().getClassName());
		// The public album opens for a result with request code 155.
		assertEquals(155, next.requestCode);

		final com.android.opo.find.PublicGroupAlbumActivity album = Robolectric.buildActivity(
				com.android.opo.find.PublicGroupAlbumActivity.class, next.intent).setup().get();
		final View join = album.findViewById(R.id.bottom_btn);
		// The join button shows because me is not yet a member.
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		// The button is hidden once the join has gone through.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return join.getVisibility() == View.GONE;
			}
		}));
		// The server's album listing for me now includes the joined album's id.
		assertTrue(Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=1&height=1&mode=2&limit=21", me.token, null)
				.toString().contains(albumId));
	}

	/**
	 * Depth-first, in child order, returning the first match or null. A view counts only if its
	 * text equals the given string exactly and isShown is true, so copies inside hidden views are
	 * skipped.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
