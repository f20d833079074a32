/*
 * Exercises the life album: openLifeAlbum starts the backend, logs a user in, uploads n photos
 * into the life album, builds a LifeAlbum from the home list's "lifeDoc" entry and opens
 * LifeAlbumActivity with it. The tests then either count the shown photos or walk from the
 * settings screen into the name, permission, description and push sub-screens. Each result is
 * checked on the server through the life album's info or pushsetting endpoint. openLifeAlbum must
 * run first in each test, because it starts the backend and sets me.
 */
package com.android.opo.album.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The life album, opened from its home tile, shows the photos uploaded into it; from its settings
 * the owner renames it and makes it public, describes it and turns off notices of comments.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeAlbumTest {
	/**
	 * Set by openLifeAlbum; the later server checks use its token.
	 */
	private UInfo me;

	/** Uploads n photos into my life album and opens it as its home tile does. */
	private LifeAlbumActivity openLifeAlbum(int n) throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		JSONArray pics = new JSONArray();
		for (int i = 0; i < n; i++) {
			// Photos are 43200 seconds apart: for n = 3 the offsets from the base are 0, 43200 and
			// 86400.
			pics.put(new JSONObject().put("time", 1500000000 + i * 43200));
		}
		try {
			Backend.call("POST", "/api/v2/albums/life", me.token, new JSONObject().put("desc", "").put("pics", pics).toString());
		} catch (JSONException arrayAnswer) {
			// the upload answer is an array (keys and tokens), which Backend.call does not read
		}
		// as home's list (HomeRh) makes the life album's tile
		LifeAlbum album = new LifeAlbum();
		// The album's fields come from the home list's "lifeDoc" object, as the tile gets them.
		album.setHomeJSONNew(Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=10&height=10&mode=2&limit=21",
				me.token, null).getJSONObject("lifeDoc"));
		album.type = 1;
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LifeAlbumActivity.class);
		open.putExtra("album", album);
		return Robolectric.buildActivity(LifeAlbumActivity.class, open).setup().get();
	}

	@Test
	public void showsMyLifePhotos() throws Exception {
		LifeAlbumActivity act = openLifeAlbum(3);
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Reuses GroupAlbumTest.shownDocs: three photo rows means every upload is shown.
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == 3;
			}
		}));
	}

	@Test
	public void renamesAndOpensItFromSettings() throws Exception {
		LifeAlbumActivity act = openLifeAlbum(1);
		act.findViewById(R.id.album_setting_btn).performClick();
		LifeAlbumSettingActivity setting = Robolectric.buildActivity(LifeAlbumSettingActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		// Gives the settings screen time to load before its entries are clicked.
		Backend.idleFor(300);

		setting.findViewById(R.id.name_parent).performClick();
		final LifeAlbumNameSettingActivity name = Robolectric.buildActivity(LifeAlbumNameSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		((EditText) name.findViewById(R.id.edit_text)).setText("我的日常");
		// Saves the new name; the screen then finishes with RESULT_OK.
		name.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return name.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());

		setting.findViewById(R.id.auth_parent).performClick();
		final LifeAlbumAuthSettingActivity auth = Robolectric.buildActivity(LifeAlbumAuthSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// Picking the public option finishes the permission screen once it has been saved.
		auth.findViewById(R.id.permission_setting_public_rl).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return auth.isFinishing();
			}
		}));
		// Reads the life album's info from the server to check both changes.
		JSONObject info = Backend.call("GET", "/opoAPI/v2/albums/life/info", me.token, null);
		assertEquals("我的日常", info.getString("name"));
		// The server reports state 1 after the public option was picked.
		assertEquals(1, info.getInt("state"));
	}

	@Test
	public void describesItAndTurnsOffCommentNotices() throws Exception {
		LifeAlbumActivity act = openLifeAlbum(1);
		act.findViewById(R.id.album_setting_btn).performClick();
		LifeAlbumSettingActivity setting = Robolectric.buildActivity(LifeAlbumSettingActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		Backend.idleFor(300);

		setting.findViewById(R.id.desc_parent).performClick();
		final LifeAlbumDescActivity desc = Robolectric.buildActivity(LifeAlbumDescActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		((EditText) desc.findViewById(R.id.edit_text)).setText("每天一张");
		// Saves the description; the screen finishing marks the save.
		desc.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return desc.isFinishing();
			}
		}));
		assertEquals("每天一张", Backend.call("GET", "/opoAPI/v2/albums/life/info", me.token, null).getString("desc"));

		setting.findViewById(R.id.push_parent).performClick();
		LifeAlbumPushSettingActivity push = Robolectric.buildActivity(LifeAlbumPushSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// Gives the push screen time to load its current settings before the option is clicked.
		Backend.idleFor(300);
		// push_two turns comment notices off, as the poll below checks on the server.
		push.findViewById(R.id.push_two).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// ok() declares no checked exceptions, so a failing call is rethrown unchecked and
				// ends the poll with an error.
				try {
					return Backend.call("GET", "/opoAPI/v2/albums/life/pushsetting", me.token, null).getInt("comment") == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}
}
