package com.android.opo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Creating a group album from the creator screen (home's "create album"): the album is made on the
 * backend with its name and the first tag, and the screen hands it to home to be opened for upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumCreatorTest {

	@Test
	public void createsAlbumAndAsksHomeToOpenIt() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		final AlbumCreatorActivity act = Robolectric.buildActivity(AlbumCreatorActivity.class).setup().get();
		assertFalse(act.findViewById(R.id.upload_photo).isEnabled());
		((EditText) act.findViewById(R.id.album_name_edit)).setText("毕业旅行");
		act.findViewById(R.id.upload_photo).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));

		Intent open = null;
		for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("act.home.create.album".equals(i.getAction())) {
				open = i;
			}
		}
		assertNotNull(open);
		assertTrue(open.getBooleanExtra("upload", false));
		GroupAlbum album = (GroupAlbum) open.getSerializableExtra("album");
		assertEquals("毕业旅行", album.name);

		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=10&height=10&mode=2&limit=21",
				me.token, null).getJSONArray("albumDoc");
		GroupAlbum made = new GroupAlbum();
		made.setHomeJSON(albums.getJSONObject(0));
		assertEquals(album.id, made.id);
		assertEquals("毕业旅行", made.name);
	}
}
