/*
 * Sets up two users who share one group album: the logged-in user creates it and the other joins
 * with its invite code. It then opens the friend list from the profile screen and checks that the
 * only friend row shows the mate's name and head URL, and that the title reads "friend(1)". A tap
 * on the row must start FriendDetailsActivity with the mate's userId. The mate's expected profile
 * is read back from the backend itself, so the test does not hard-code a name.
 */
package com.android.opo.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.list.FriendDetailsActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.setting.MyDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The friend list from the own profile: everyone who shares a group album with the user is listed, and a
 * row opens that friend's details.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSelectorTest {

	@Test
	public void listsAlbumMatesAndOpensOne() throws Exception {
		Backend.start();
		// The mate is only registered; the test uses its token for backend calls but never logs it
		// into the app.
		JSONObject mate = Backend.register(Backend.newMobile(), "abc123");
		// This user is logged into the app, so the profile screen below is its own.
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		String albumId = Backend.call("POST", "/opoAPI/albums", me.token, new JSONObject().put("name", "室友").toString())
				.getString("id");
		// The invite code is fetched with the owner's token, then redeemed with the mate's token
		// to join the album.
		String code = Backend.call("GET", "/opoAPI/albums/" + albumId + "/code", me.token, null).getString("code");
		Backend.call("POST", "/opoAPI/albums/code/" + code, mate.getString("token"), "");
		// Setting a head with an empty JSON body still gives the mate a head with a url, which is
		// compared further down.
		Backend.call("POST", "/opoAPI/self/info/head", mate.getString("token"), "{}");
		JSONObject mateInfo = Backend.call("GET", "/service/self/info", mate.getString("token"), null);
		String mateName = mateInfo.getString("name");

		Activity profile = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		profile.findViewById(R.id.friend_count_parent).performClick();
		final FriendSelectorActivity act = Robolectric.buildActivity(FriendSelectorActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The count is 2 once the list has loaded: one friend row plus the footer. Waiting
				// for this avoids reading an adapter that is still empty.
				return list.getAdapter().getCount() == 2; // the mate and the footer
			}
		}));
		assertEquals(mateName, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_txt))
				.getText().toString());
		assertEquals(mateInfo.getJSONObject("head").getString("url"),
				((UInfo) list.getAdapter().getItem(0)).header.url);
		// The title is the friend string followed by the friend count in parentheses, here 1.
		assertEquals(act.getString(R.string.friend) + "(1)",
				((TextView) act.findViewById(R.id.title_center_txt)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(act).getNextStartedActivity();
		assertEquals(FriendDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen is told which friend to show only through the userId extra.
		assertEquals(mate.getString("userId"), details.getStringExtra("userId"));
	}
}
