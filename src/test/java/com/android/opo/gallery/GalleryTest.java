/*
 * Robolectric tests of the full-screen gallery opened from a group album, checked against a
 * backend started in-process. openGallery(n) creates a user and an album with n photos, opens the
 * album screen, waits until n docs are shown, taps the first and builds GalleryActivity from the
 * intent the album started. albumAct stays open so tests can watch the album list react to what
 * the gallery does and reopen the gallery on another photo through reopen. docs() reads the
 * album's first 21 docs straight from the backend, and top and pinned poll one doc's pin flag
 * there. Callers of more must know the admin menu's order, in which set or unset top is entry 2
 * and cover is entry 1.
 */
package com.android.opo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.group.GroupAlbumDoc;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The full-screen gallery, opened from a group album's photo: liking the photo and commenting on it
 * (through the "more" menu's comment screen) reach the backend; its owner removes it; the admin pins it,
 * unpins it, is refused a fifth pin, and makes it the album's cover.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private UInfo me;
	private GroupAlbum album;
	/**
	 * Kept open after the gallery starts, so later steps see how its list reacts and can start the
	 * gallery again from it.
	 */
	private GroupAlbumActivity albumAct;
	private AlbumDoc doc;

	/** Opens a group album holding n photos and taps the first shown, as the user does. */
	private GalleryActivity openGallery(final int n) throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		album = GroupAlbumTest.albumWithPhotos(me, "同学聚会", n);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == n;
			}
		}));
		// The first shown doc becomes the tapped photo that the tests act on.
		doc = GroupAlbumTest.shownDocs(list.getAdapter()).get(0);
		albumAct.onClickAlbumDayDoc(doc.docId);
		Intent toGallery = shadowOf(albumAct).getNextStartedActivity();
		return Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
	}

	@Test
	public void likeAndCommentAPhoto() throws Exception {
		GalleryActivity gallery = openGallery(1);
		Backend.idleFor(300);
		// The first icon is the like button, and the backend's like count for the doc is polled
		// until it reaches 1.
		gallery.findViewById(R.id.first_icon_parent).performClick();
		final String details = "/opoAPI/docs/" + album.type + "/" + doc.docId + "/details";
		final String token = me.token;
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Cond.ok cannot throw checked exceptions, so backend errors are wrapped as
				// RuntimeException and end the test.
				try {
					return Backend.call("GET", details, token, null).getInt("like") == 1;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));

		gallery.findViewById(R.id.photo_etc_parent).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		((ViewGroup) menu.findViewById(R.id.more_menu_dialog_ll)).getChildAt(0).performClick();
		Intent toComments = shadowOf(gallery).getNextStartedActivity();
		assertEquals(AlreadyCommentActivity.class.getName(), toComments.getComponent().getClassName());
		AlreadyCommentActivity comments = Robolectric.buildActivity(AlreadyCommentActivity.class, toComments).setup().get();
		// The bottom bar opens the comment dialog, which is the latest dialog when it is read.
		comments.findViewById(R.id.bottom_bar).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et1)).setText("拍得真好");
		edit.findViewById(R.id.sendTv).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					return Backend.call("GET", details, token, null).getInt("comments") == 1;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
		JSONObject answer = Backend.call("GET", "/opoAPI/docs/" + album.type + "/" + doc.docId + "/comments?time=0&limit=20",
				token, null);
		assertEquals("拍得真好", answer.getJSONArray("comments").getJSONObject(0).getString("comment"));
	}

	@Test
	public void ownerRemovesAPhoto() throws Exception {
		final GalleryActivity gallery = openGallery(1);
		// The remove icon becomes enabled only after the gallery has loaded, so the test waits for
		// that before clicking.
		final View remove = gallery.findViewById(R.id.fourth_icon_parent);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return remove.isEnabled();
			}
		}));
		remove.performClick();
		// Removal asks for confirmation first; the right button of the dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					// The backend's list being empty shows the single photo is gone.
					return docs().length() == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
		// the open album hears of it and drops the photo
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GroupAlbumTest.shownDocs(list.getAdapter()).isEmpty();
			}
		}));
	}

	@Test
	public void photoRemovedWhileAPhotoWaitsForTheNextPage_thatPhotoStaysListed() throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// 23 photos of one day: the first page brings 21, the odd one waits for the next page
		album = GroupAlbumTest.albumWithPhotos(me, "同学聚会", 23);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == 20;
			}
		}));
		// The first shown photo is the one removed.
		final String removed = GroupAlbumTest.shownDocs(list.getAdapter()).get(0).docId;
		albumAct.onClickAlbumDayDoc(removed);
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				shadowOf(albumAct).getNextStartedActivity()).setup().get();
		final View remove = gallery.findViewById(R.id.fourth_icon_parent);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return remove.isEnabled();
			}
		}));
		remove.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Done once the removed id has left the album's list.
				for (AlbumDoc d : GroupAlbumTest.shownDocs(list.getAdapter())) {
					if (d.docId.equals(removed)) {
						return false;
					}
				}
				return true;
			}
		}));
		// the album lists the first 20 of the 22 left, the one that waited among them
		JSONArray left = docs();
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			expected.add(left.getJSONObject(i).getString("albumDocId"));
		}
		List<String> shown = new ArrayList<String>();
		for (AlbumDoc d : GroupAlbumTest.shownDocs(list.getAdapter())) {
			shown.add(d.docId);
		}
		assertEquals(expected, shown);
	}

	/** Waits until the open album lists the photo pinned (1) or not (0). */
	private void listed(final String docId, final int top) {
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				for (AlbumDoc d : GroupAlbumTest.shownDocs(list.getAdapter())) {
					if (d.docId.equals(docId)) {
						return ((GroupAlbumDoc) d).top == top;
					}
				}
				return false;
			}
		}));
	}

	/** The gallery opened again from the album on a photo, once the album lists it pinned or not as asked. */
	private GalleryActivity reopen(String docId, int top) throws Exception {
		// Waiting for the album to list the requested flag first keeps the gallery from opening on
		// a stale list.
		listed(docId, top);
		albumAct.onClickAlbumDayDoc(docId);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				shadowOf(albumAct).getNextStartedActivity()).setup().get();
		Backend.idleFor(300);
		return gallery;
	}

	/** The admin's "more" menu: comment, set as cover, set / unset top, modify info, report (lines between). */
	private static Button more(GalleryActivity gallery, int n) {
		gallery.findViewById(R.id.photo_etc_parent).performClick();
		return (Button) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll)).getChildAt(2 * n);
	}

	/** The album's photos as the backend lists them. */
	private JSONArray docs() throws Exception {
		// The album's day list from the backend, with empty nextId and order and at most 21 docs.
		return Backend.call("GET", "/opoAPI/v2/albums/group/day?albumId=" + album.id + "&nextId=&limit=21&order=",
				me.token, null).getJSONArray("albumDocList");
	}

	/**
	 * Reads the doc's top flag from the backend list; a doc missing from the first 21 fails with
	 * an AssertionError.
	 */
	private int top(String docId) throws Exception {
		JSONArray docs = docs();
		for (int i = 0; i < docs.length(); i++) {
			if (docs.getJSONObject(i).getString("albumDocId").equals(docId)) {
				return docs.getJSONObject(i).getInt("top");
			}
		}
		throw new AssertionError("not listed");
	}

	/**
	 * Polls the backend until the doc's top flag equals the expected value.
	 */
	private void pinned(final String docId, final int top) {
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					return top(docId) == top;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	@Test
	public void adminPinsAndUnpins_fifthPinRefused_andMakesTheCover() throws Exception {
		// Five photos allow four other photos to be pinned and a fifth pin to be tried on the
		// first.
		GalleryActivity gallery = openGallery(5);
		Backend.idleFor(300);
		more(gallery, 2).performClick();
		pinned(doc.docId, 1);

		// pinned, the menu offers to unpin it
		gallery = reopen(doc.docId, 1);
		Button unpin = more(gallery, 2);
		// Once the photo is pinned, entry 2 reads as unset top.
		assertEquals(gallery.getString(R.string.unset_top), unpin.getText().toString());
		unpin.performClick();
		pinned(doc.docId, 0);

		// four pinned: the fifth is refused (the others read from the backend, as the album's list is reloading)
		List<String> others = new ArrayList<String>();
		// The other four ids come from the backend because the album's own list may still be
		// reloading after the last change.
		JSONArray docs = docs();
		for (int i = 0; i < docs.length(); i++) {
			if (!docs.getJSONObject(i).getString("albumDocId").equals(doc.docId)) {
				others.add(docs.getJSONObject(i).getString("albumDocId"));
			}
		}
		for (String id : others) {
			// Each photo is opened from the album once it shows as unpinned, then pinned, and the
			// backend is awaited before moving on.
			more(reopen(id, 0), 2).performClick();
			pinned(id, 1);
		}
		// the gallery counts the pins at the head of the album's list: wait until the four lead it
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Counts the pinned docs at the head of the list and stops at the first unpinned
				// one; the gallery bases its limit on this head, so all four must lead.
				int head = 0;
				for (AlbumDoc d : GroupAlbumTest.shownDocs(list.getAdapter())) {
					if (((GroupAlbumDoc) d).top != 1) {
						break;
					}
					head++;
				}
				return head == 4;
			}
		}));
		gallery = reopen(doc.docId, 0);
		more(gallery, 2).performClick();
		// The fifth pin is refused with a toast that names the limit of 4.
		assertEquals(gallery.getString(R.string.set_top_limit_tips, 4),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString());
		Backend.idleFor(300);
		// After some idle time the backend still shows the photo unpinned, so the refused pin
		// never reached it.
		assertEquals(0, top(doc.docId));

		// Entry 1 makes the photo the cover, which the backend reports as coverType 1.
		more(gallery, 1).performClick();
		final String info = "/opoAPI/v2/albums/group/info?albumId=" + album.id;
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					return Backend.call("GET", info, me.token, null).getInt("coverType") == 1;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	@Test
	public void recreatedWithoutItsList_closes() throws Exception {
		Intent intent = openGallery(1).getIntent();
		// The gallery is created again from the same intent with an empty Bundle as saved state;
		// without its photo list it finishes itself at once.
		GalleryActivity restored = Robolectric.buildActivity(GalleryActivity.class, intent).create(new Bundle()).get();
		assertTrue(restored.isFinishing());
	}
}
