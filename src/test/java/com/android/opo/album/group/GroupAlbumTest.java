package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A group album opened from its home tile shows the photos its members uploaded, and a tap on a
 * photo opens the gallery at that photo; the month view counts them and a month leads back to its days.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumTest {

	/** Makes a group album holding n photos on the backend and answers it as home's list gives it. */
	public static GroupAlbum albumWithPhotos(UInfo me, String name, int n) throws Exception {
		String id = Backend.call("POST", "/opoAPI/albums", me.token,
				new JSONObject().put("name", name).put("tag", "旅行").toString()).getString("id");
		JSONArray pics = new JSONArray();
		for (int i = 0; i < n; i++) {
			pics.put(new JSONObject().put("time", 1500000000 + i * 60));
		}
		try {
			Backend.call("POST", "/api/albums/" + id + "/docs/new", me.token,
					new JSONObject().put("desc", "").put("pics", pics).toString());
		} catch (JSONException arrayAnswer) {
			// the upload answer is an array (keys and tokens), which Backend.call does not read
		}
		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=10&height=10&mode=2&limit=21",
				me.token, null).getJSONArray("albumDoc");
		for (int i = 0; i < albums.length(); i++) {
			GroupAlbum a = new GroupAlbum();
			a.setHomeJSON(albums.getJSONObject(i));
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw new AssertionError("album not listed");
	}

	/** The photo rows the album's day list shows. */
	public static List<AlbumDoc> shownDocs(ListAdapter adapter) {
		List<AlbumDoc> docs = new ArrayList<AlbumDoc>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof AlbumDoc[]) {
				for (AlbumDoc d : (AlbumDoc[]) adapter.getItem(i)) {
					if (d != null) {
						docs.add(d);
					}
				}
			}
		}
		return docs;
	}

	@Test
	public void showsUploadedPhotosAndOpensGallery() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = albumWithPhotos(me, "家庭相册", 2);

		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 2;
			}
		}));

		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof AlbumDoc[])) {
			row++;
		}
		View rowView = list.getAdapter().getView(row, null, list);
		rowView.findViewById(R.id.item_pic_1).performClick();
		Intent gallery = shadowOf(act).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(0, gallery.getIntExtra("position", -1));
		assertEquals(album.id, ((GroupAlbum) gallery.getSerializableExtra("album")).id);
	}

	@Test
	public void monthViewCountsPhotosAndLeadsBackToTheDay() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = albumWithPhotos(me, "家庭相册", 3);
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 3;
			}
		}));

		act.findViewById(R.id.change_state_btn).performClick();
		final AlbumMonthDoc[] month = new AlbumMonthDoc[1];
		final int[] row = new int[1];
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof AlbumMonthDoc[]) {
						month[0] = ((AlbumMonthDoc[]) list.getAdapter().getItem(i))[0];
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		}));
		assertEquals(3, month[0].count); // all three photos were taken in July 2017

		list.getAdapter().getView(row[0], null, list).findViewById(R.id.item_pic_1).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 3;
			}
		}));
	}
}
