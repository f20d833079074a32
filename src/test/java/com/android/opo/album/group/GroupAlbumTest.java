/*
 * Drives the group album screens under Robolectric against a backend that each test starts itself.
 * Each test registers a user and seeds albums and photos through Backend.call. It then opens
 * GroupAlbumActivity with the album as the "album" extra, clicks views, and polls with
 * Backend.idleUntil until the asynchronously loaded UI reaches the expected state. albumWithPhotos
 * and shownDocs are shared helpers; LifeAlbumTest also uses shownDocs. Backend.start and the login
 * must come first, because every later call needs me.token.
 */
package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumListHeaderView;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumTimeSortActivity;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.FileMgr;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import opostub.OpoServer;

/**
 * A group album opened from its home tile shows the photos its members uploaded, and a tap on a
 * photo opens the gallery at that photo; the month view counts them and a month leads back to its days; the title's drop-down switches to
 * another of my albums. The bottom menu (from the default theme) opens the photo picker; the notice bubble shows the album's notice, which the admin can delete; a photo taken
 * there is uploaded and shows up in the open album.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumTest {

	/** Makes a group album holding n photos on the backend and answers it as home's list gives it. */
	public static GroupAlbum albumWithPhotos(UInfo me, String name, int n) throws Exception {
		// Creates the album first; its returned id is what the home list is searched for further
		// down.
		String id = Backend.call("POST", "/opoAPI/albums", me.token,
				new JSONObject().put("name", name).put("tag", "旅行").toString()).getString("id");
		// Builds n photo entries whose times are 60 seconds apart: for n = 3 the times are base,
		// base + 60 and base + 120, so every photo falls in the same month.
		JSONArray pics = new JSONArray();
		for (int i = 0; i < n; i++) {
			pics.put(new JSONObject().put("time", 1500000000 + i * 60));
		}
		// The photos go into the album created above, keyed by its id in the path.
		try {
			Backend.call("POST", "/api/albums/" + id + "/docs/new", me.token,
					new JSONObject().put("desc", "").put("pics", pics).toString());
		} catch (JSONException arrayAnswer) {
			// the upload answer is an array (keys and tokens), which Backend.call does not read
		}
		// Reads the home list in the same form the home screen asks for it, so the returned
		// GroupAlbum holds exactly what a tap on its tile would pass on.
		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=10&height=10&mode=2&limit=21",
				me.token, null).getJSONArray("albumDoc");
		for (int i = 0; i < albums.length(); i++) {
			GroupAlbum a = new GroupAlbum();
			a.setHomeJSON(albums.getJSONObject(i));
			// Only the entry with the new id is returned; other albums of the same user, such as
			// ones seeded earlier in the test, are skipped.
			if (a.id.equals(id)) {
				return a;
			}
		}
		// Reached when the new album is not among the entries of that one page of the home list.
		throw new AssertionError("album not listed");
	}

	/** The photo rows the album's day list shows. */
	public static List<AlbumDoc> shownDocs(ListAdapter adapter) {
		// Photo rows of the day list are AlbumDoc[] arrays; every other kind of row (headers,
		// month rows, footers) is skipped, so the result counts photos only.
		List<AlbumDoc> docs = new ArrayList<AlbumDoc>();
		// A null adapter yields an empty list, so polls that run before the list has an adapter
		// see 0 rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof AlbumDoc[]) {
				for (AlbumDoc d : (AlbumDoc[]) adapter.getItem(i)) {
					// Null slots in a row array are left out, so the size is the number of photos
					// and not the number of slots.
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
		// Two photos, so the poll below knows the day list has fully loaded once it shows exactly
		// two.
		GroupAlbum album = albumWithPhotos(me, "家庭相册", 2);

		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		// idleUntil runs pending work and re-checks the condition, returning whether it came true;
		// the assert turns a timeout into a failure.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 2;
			}
		}));

		// Header rows come before the photos, so this scans down to the first AlbumDoc[] row.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof AlbumDoc[])) {
			row++;
		}
		View rowView = list.getAdapter().getView(row, null, list);
		// Clicking the first picture of the first photo row should open the gallery at index 0, as
		// the next lines assert.
		rowView.findViewById(R.id.item_pic_1).performClick();
		Intent gallery = shadowOf(act).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(0, gallery.getIntExtra("position", -1));
		// The gallery receives the album as a Serializable extra; only its id is compared.
		assertEquals(album.id, ((GroupAlbum) gallery.getSerializableExtra("album")).id);

		// the default theme put on disk at start-up gives the bottom menu: upload, take a photo, invite
		ViewGroup menu = (ViewGroup) act.findViewById(R.id.bottom_menu_parent);
		// Three entries are expected: upload, take a photo and invite.
		assertEquals(3, menu.getChildCount());
		assertEquals("上传照片", ((TextView) menu.getChildAt(0).findViewById(R.id.item_txt)).getText().toString());
		// Must run before the upload entry is clicked, because that entry opens the photo picker.
		SystemAlbumGlobalData.init(org.robolectric.RuntimeEnvironment.getApplication()); // as OPOService does at start
		menu.getChildAt(0).performClick();
		assertEquals(SystemAlbumTimeSortActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Entry 2 (invite) leads to the group album member list.
		menu.getChildAt(2).performClick();
		assertEquals(GroupAlbumListActivityV2.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void monthViewCountsPhotosAndLeadsBackToTheDay() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// Three photos, so the month row's count can be checked against a known total.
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

		// Switches the list from days to months; the month rows load asynchronously, hence the
		// poll below.
		act.findViewById(R.id.change_state_btn).performClick();
		// The anonymous Cond can only capture final locals, so one-element arrays carry the found
		// month and its row index out of ok().
		final AlbumMonthDoc[] month = new AlbumMonthDoc[1];
		final int[] row = new int[1];
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// The first AlbumMonthDoc[] row is taken, along with its first month.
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

		// the month holds the newest photos: its day list opens at the top, under the album's header
		list.getAdapter().getView(row[0], null, list).findViewById(R.id.item_pic_1).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 3;
			}
		}));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The header being the first child shows that the list is scrolled to the top.
				return list.getChildAt(0) instanceof AlbumListHeaderView;
			}
		}));
	}

	@Test
	public void titleListSwitchesToAnotherAlbum() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// The other album is seeded with 3 photos and the opened one with 1, so the photo count
		// alone tells which album is on screen.
		GroupAlbum other = albumWithPhotos(me, "公司年会", 3);
		GroupAlbum album = albumWithPhotos(me, "家庭相册", 1);
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 1;
			}
		}));

		// the title drops down the list of my albums; picking one shows its photos here
		act.findViewById(R.id.title_center_parent).performClick();
		// The drop-down is a dialog, so its ListView is found by searching the dialog window's
		// view tree.
		final ListView albums = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// At least the two seeded albums must be listed before one can be picked.
				return albums.getAdapter().getCount() >= 2;
			}
		}));
		for (int i = 0; i < albums.getAdapter().getCount(); i++) {
			Object item = albums.getAdapter().getItem(i);
			// Rows that are not a SimpleAlbum are skipped; only the row for the other album is
			// clicked.
			if (item instanceof SimpleAlbum && ((SimpleAlbum) item).albumId.equals(other.id)) {
				albums.getAdapter().getView(i, null, albums).performClick();
			}
		}
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Three photos means the list now shows the other album.
				return shownDocs(list.getAdapter()).size() == 3;
			}
		}));
		// The title follows the switch as well.
		assertEquals("公司年会", ((TextView) act.findViewById(R.id.title_center_txt)).getText().toString());
	}

	@Test
	public void photoTakenInTheAlbumIsUploadedAndShown() throws Exception {
		// the media store answers the scan of the camera's output file
		Robolectric.setupContentProvider(GroupAlbumCoverTest.MediaScanner.class, "media");
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// One photo is seeded, so after the upload the poll at the end waits for two.
		GroupAlbum album = albumWithPhotos(me, "家庭相册", 1);
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		final GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 1;
			}
		}));
		// Must run before the take-a-photo entry is clicked.
		SystemAlbumGlobalData.init(org.robolectric.RuntimeEnvironment.getApplication()); // as OPOService does at start

		// "take a photo" in the bottom menu; the camera app saves the photo where it was asked to
		((ViewGroup) act.findViewById(R.id.bottom_menu_parent)).getChildAt(1).performClick();
		// The intent that the take-a-photo entry started; it is handed back with the result below.
		Intent camera = shadowOf(act).getNextStartedActivity();
		// Writes a 64 by 48 JPEG to the path the activity gave for the capture, as the camera app
		// would.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(FileMgr.getCaputurePicFile(act)));
		// The result carries no data; the photo is found through the file written just above.
		shadowOf(act).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		final Intent[] toUpload = new Intent[1];
		// Polls until the activity starts the upload screen, which happens only after the captured
		// file has been handled.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				toUpload[0] = shadowOf(act).getNextStartedActivity();
				return toUpload[0] != null;
			}
		}));
		// Builds the upload screen from the intent the album screen started.
		final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, toUpload[0]).setup().get();
		// The title's right text sends the upload.
		upload.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The upload screen finishing marks the end of the upload.
				return upload.isFinishing();
			}
		}));
		// the upload's broadcast makes the open album show the new photo
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Two photos means the seeded one plus the one just taken.
				return shownDocs(list.getAdapter()).size() == 2;
			}
		}));
	}

	@Test
	public void noticeBubbleShowsTheAlbumNoticeAndLeadsToIt() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = albumWithPhotos(me, "合唱团", 1);
		// Sets the notice on the server before the album screen opens, so the bubble loads it.
		Backend.call("POST", "/opoAPI/v2/albums/group/annoucement?albumId=" + album.id, me.token,
				new JSONObject().put("annoucement", "周六下午三点排练").toString());
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		// The notice button opens the bubble as a dialog.
		act.findViewById(R.id.group_album_notice_btn).performClick();
		final android.app.Dialog bubble = ShadowDialog.getLatestDialog();
		// The notice text is filled in asynchronously, hence the poll.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return "周六下午三点排练".equals(((TextView) bubble.findViewById(R.id.notice_content)).getText().toString());
			}
		}));
		((ViewGroup) bubble.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Clicking the bubble's content opens the notice screen.
		Intent toNotice = shadowOf(act).getNextStartedActivity();
		assertEquals(GroupAlbumNoticeActivity.class.getName(), toNotice.getComponent().getClassName());
		// The notice screen receives the album with the notice text already on it.
		assertEquals("周六下午三点排练", ((GroupAlbum) toNotice.getSerializableExtra("album")).notice);

		// the admin deletes it there
		final GroupAlbumNoticeActivity notice = Robolectric.buildActivity(GroupAlbumNoticeActivity.class, toNotice)
				.setup().get();
		// right_ic_1 starts the delete, and the confirmation dialog's right button commits it.
		notice.findViewById(R.id.right_ic_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The notice screen finishes once the delete has gone through.
				return notice.isFinishing();
			}
		}));
		// The server now reports an empty notice for the album.
		assertEquals("", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getString("annoucement"));
	}

	@Test
	public void titleListShowsTheNextPageOfAlbums() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = albumWithPhotos(me, "家庭相册", 1);
		// Together with the opened album there are 22 albums, more than one page of the drop-down
		// holds.
		for (int i = 0; i < 21; i++) {
			Backend.call("POST", "/opoAPI/albums", me.token,
					new JSONObject().put("name", "相册" + i).put("tag", "旅行").toString());
		}
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shownDocs(list.getAdapter()).size() == 1;
			}
		}));

		// the drop-down shows the first page; scrolled to its end, it shows the rest but the open album
		act.findViewById(R.id.title_center_parent).performClick();
		final ListView albums = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The adapter count includes footer views, so these are added to the expected 20
				// album rows.
				return albums.getAdapter().getCount() == 20 + albums.getFooterViewsCount();
			}
		}));
		// Moves the selection to the last row, and after a short idle the scroll listener is
		// called with SCROLL_STATE_IDLE so that the end-of-list check runs.
		albums.setSelection(albums.getAdapter().getCount() - 1);
		Backend.idleFor(200);
		shadowOf(albums).getOnScrollListener().onScrollStateChanged(albums,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// 21 rows: all 22 albums except the opened one.
				return albums.getAdapter().getCount() == 21 + albums.getFooterViewsCount();
			}
		}));
	}

	@Test
	public void failedFirstPageDoesNotBlockLaterPagesOfTheInviteList() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = new GroupAlbum();
		// 22 albums in all; the first one becomes the opened album and is left out of the list.
		for (int i = 0; i < 22; i++) {
			String id = Backend.call("POST", "/opoAPI/albums", me.token,
					new JSONObject().put("name", "相册" + i).put("tag", "旅行").toString()).getString("id");
			if (i == 0) {
				album.id = id; // the oldest, so it is left out of the second page
			}
		}
		// the first page fails on the network; the list's end is reached, and that load succeeds
		System.setProperty("opo.server", "http://127.0.0.1:1");
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupAlbumListActivity.class);
		open.putExtra("album", album);
		GroupAlbumListActivity act = Robolectric.buildActivity(GroupAlbumListActivity.class, open).setup().get();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowToast.shownToastCount() > 0;
			}
		}));
		// Restores a working server before asking for more pages.
		System.setProperty("opo.server", OpoServer.start());
		ListView list = (ListView) act.findViewById(android.R.id.list);
		// The ListView wraps its adapter for header and footer views, so the inner adapter is used
		// to count album rows only.
		final ListAdapter albums = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Reaching the end of the list asks for a page again; after the failed first load it must
		// still bring in 20 albums.
		act.onLastItemVisible();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return albums.getCount() == 20;
			}
		}));
		// the next page still loads: all my albums but the open one
		act.onLastItemVisible();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return albums.getCount() == 21;
			}
		}));
	}

	/**
	 * Depth-first search that returns the first ListView found under v, or null when there is
	 * none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}
}
