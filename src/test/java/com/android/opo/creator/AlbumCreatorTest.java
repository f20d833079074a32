/*
 * Runs AlbumCreatorActivity against a started Backend with a newly registered, logged-in user. One
 * test creates an album and finds it both in the act.home.create.album broadcast and in the
 * backend's album list. One creates it through invite_friend, picks the friends of another album
 * on AlbumCreateInviteFriendActivity, and checks that the friend got a message about the new
 * album. One opens the creator with isFromUpload and reads the album from the activity result.
 * Every wait goes through Backend.idleUntil, whose result is asserted true.
 */
package com.android.opo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Creating a group album from the creator screen (home's "create album"): the album is made on the
 * backend with its name and the first tag, and the screen hands it to home to be opened for upload;
 * or friends from another of my albums are invited to it; opened from the upload screen, it hands the
 * new album back.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumCreatorTest {

	@Test
	public void createsAlbumAndAsksHomeToOpenIt() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		final AlbumCreatorActivity act = Robolectric.buildActivity(AlbumCreatorActivity.class).setup().get();
		// The create button starts disabled and is only clicked after a name is typed.
		assertFalse(act.findViewById(R.id.upload_photo).isEnabled());
		((EditText) act.findViewById(R.id.album_name_edit)).setText("毕业旅行");
		act.findViewById(R.id.upload_photo).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));

		Intent open = null;
		// Scans every broadcast the application sent; if several match, the last one wins.
		for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("act.home.create.album".equals(i.getAction())) {
				open = i;
			}
		}
		assertNotNull(open);
		assertTrue(open.getBooleanExtra("upload", false));
		GroupAlbum album = (GroupAlbum) open.getSerializableExtra("album");
		assertEquals("毕业旅行", album.name);

		// The user is fresh, so the first album in the list is the one just made; its id must
		// equal the broadcast album's.
		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=10&height=10&mode=2&limit=21",
				me.token, null).getJSONArray("albumDoc");
		GroupAlbum made = new GroupAlbum();
		made.setHomeJSON(albums.getJSONObject(0));
		assertEquals(album.id, made.id);
		assertEquals("毕业旅行", made.name);
	}

	@Test
	public void createsAlbumThenInvitesFriendsOfAnotherAlbum() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// team is an album of mine with one photo; the friend joins it through its invite code,
		// which makes the friend a member the invite screen can offer.
		GroupAlbum team = GroupAlbumTest.albumWithPhotos(me, "篮球队", 1);
		JSONObject friend = Backend.register(Backend.newMobile(), "abc123");
		String code = Backend.call("POST", "/opoAPI/albums/" + team.id + "/code", me.token, "{}").getString("code");
		Backend.call("POST", "/opoAPI/albums/code/" + code, friend.getString("token"), "{}");

		final AlbumCreatorActivity act = Robolectric.buildActivity(AlbumCreatorActivity.class).setup().get();
		((EditText) act.findViewById(R.id.album_name_edit)).setText("周末聚会");
		act.findViewById(R.id.invite_friend).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		// The invite screen is built from the intent the creator started, so it receives whatever
		// the creator passed along.
		final AlbumCreateInviteFriendActivity invite = Robolectric.buildActivity(AlbumCreateInviteFriendActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		final ExpandableListView albums = (ExpandableListView) invite.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// One group is expected: the team album, the user's only other album.
				return albums.getExpandableListAdapter().getGroupCount() == 1;
			}
		}));
		// Clicking the group's flag selects it, and idleFor 300 lets that selection settle before
		// the confirm click.
		albums.getExpandableListAdapter().getGroupView(0, false, null, albums).findViewById(R.id.flag).performClick();
		Backend.idleFor(300);
		invite.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return invite.isFinishing();
			}
		}));
		GroupAlbum made = null;
		for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("act.home.create.album".equals(i.getAction())) {
				made = (GroupAlbum) i.getSerializableExtra("album");
			}
		}
		assertEquals("周末聚会", made.name);
		// The friend's first listed message must name the new album by its aid.
		JSONObject msg = Backend.call("GET", "/opoAPI/msgs?timeS=0&limit=20", friend.getString("token"), null)
				.getJSONArray("msgs").getJSONObject(0);
		assertEquals(made.id, msg.getString("aid"));
	}

	@Test
	public void fromUploadItHandsTheNewAlbumBack() throws Exception {
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumCreatorActivity.class);
		open.putExtra("isFromUpload", true); // as UploadSimpleAlbumListActivity opens it
		final AlbumCreatorActivity act = Robolectric.buildActivity(AlbumCreatorActivity.class, open).setup().get();
		((EditText) act.findViewById(R.id.album_name_edit)).setText("旅行");
		act.findViewById(R.id.upload_photo).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		// With isFromUpload set, the album comes back as the activity's result instead of through
		// the home broadcast.
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		GroupAlbum made = (GroupAlbum) shadowOf(act).getResultIntent().getSerializableExtra("album");
		assertEquals("旅行", made.name);
		assertTrue(made.id.length() > 0);
	}
}
