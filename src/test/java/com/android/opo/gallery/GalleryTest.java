package com.android.opo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The full-screen gallery, opened from a group album's photo: liking the photo and commenting on it
 * (through the "more" menu's comment screen) reach the backend; its owner removes it; the admin pins it
 * and makes it the album's cover.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private UInfo me;
	private GroupAlbum album;
	private GroupAlbumActivity albumAct;
	private AlbumDoc doc;

	/** Opens a group album holding one photo and taps the photo, as the user does. */
	private GalleryActivity openGallery() throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		album = GroupAlbumTest.albumWithPhotos(me, "同学聚会", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == 1;
			}
		}));
		doc = GroupAlbumTest.shownDocs(list.getAdapter()).get(0);
		albumAct.onClickAlbumDayDoc(doc.docId);
		Intent toGallery = shadowOf(albumAct).getNextStartedActivity();
		return Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
	}

	@Test
	public void likeAndCommentAPhoto() throws Exception {
		GalleryActivity gallery = openGallery();
		Backend.idleFor(300);
		gallery.findViewById(R.id.first_icon_parent).performClick();
		final String details = "/opoAPI/docs/" + album.type + "/" + doc.docId + "/details";
		final String token = me.token;
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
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
		final GalleryActivity gallery = openGallery();
		final View remove = gallery.findViewById(R.id.fourth_icon_parent);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return remove.isEnabled();
			}
		}));
		remove.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		final String docs = "/opoAPI/v2/albums/group/day?albumId=" + album.id + "&nextId=&limit=21&order=";
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					return Backend.call("GET", docs, me.token, null).getJSONArray("albumDocList").length() == 0;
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
	public void adminPinsThePhotoAndMakesItTheCover() throws Exception {
		GalleryActivity gallery = openGallery();
		Backend.idleFor(300);
		final String info = "/opoAPI/v2/albums/group/info?albumId=" + album.id;
		final String docs = "/opoAPI/v2/albums/group/day?albumId=" + album.id + "&nextId=&limit=21&order=";
		// the admin's "more" menu: comment, set as cover, set top, modify info, report (lines between them)
		gallery.findViewById(R.id.photo_etc_parent).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll)).getChildAt(4).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					return Backend.call("GET", docs, me.token, null).getJSONArray("albumDocList").getJSONObject(0)
							.getInt("top") > 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
		gallery.findViewById(R.id.photo_etc_parent).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll)).getChildAt(2).performClick();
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
}
