/*
 * Robolectric tests that drive a group album's gallery against a backend started in-process,
 * covering the admin's edit, report and download of a photo, a reply to another member's comment
 * and deletion of one's own, playing a slide, and viewing a tall photo. openGallery builds the
 * shared setup: a logged-in user, an album with one photo, and a second doc posted with the
 * caller's picture JSON whose generated JPEG is uploaded. It then opens the album, waits for both
 * docs, taps the posted one and returns the GalleryActivity built from the started intent. It also
 * sets me, album, doc and jpeg for the test body, and GalleryShareTest reuses it through its own
 * instance. Asynchronous work is awaited by polling Backend.Cond conditions with
 * Backend.idleUntil.
 */
package com.android.opo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.util.FileMgr;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;

import opostub.OpoServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery's other group-album jobs: the admin edits a photo's description (its taken date stays), reports
 * it and downloads it into the phone's pictures; another member's comment gets a reply and one's own comment is deleted; a
 * slide's play flag opens its link; a photo more than three times taller than wide is decoded in the long view.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryInfoTest {

	/**
	 * The logged-in user; its token signs the direct backend calls the tests make after
	 * openGallery.
	 */
	UInfo me;
	GroupAlbum album;
	AlbumDoc doc;
	/**
	 * Bytes uploaded for the posted photo; the download check compares the saved file's length
	 * with this array's length.
	 */
	byte[] jpeg;
	/**
	 * Height of the generated image, whose width is always 64; it must be set before openGallery,
	 * and 48 gives an ordinary landscape photo.
	 */
	int jpegHeight = 48;

	/** A group album with two photos, the second's bytes are on the Qiniu stand-in, opened and its photo tapped. */
	GalleryActivity openGallery(JSONObject pic) throws Exception {
		// The backend must run before registering, because every later call goes to it.
		Backend.start();
		// A fresh mobile number gives each test its own account, so state left by earlier tests
		// does not leak in.
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// The album starts with one photo; with the doc posted below, the album shows the two docs
		// awaited at the next wait.
		album = GroupAlbumTest.albumWithPhotos(me, "毕业旅行", 1);
		// The caller's pic object is sent as the only entry of pics, so it decides the doc's time
		// and place. Entry 0 of the answer carries the url, uploadToken and docId used below.
		JSONArray up = new JSONArray(post("/api/albums/" + album.id + "/docs/new",
				new JSONObject().put("desc", "").put("pics", new JSONArray().put(pic)).toString()));
		// A black 64 by jpegHeight RGB image is encoded as JPEG in memory, so no image file is
		// needed.
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, jpegHeight, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", buf);
		jpeg = buf.toByteArray();
		// A one-element array lets the anonymous completion handler set a flag that this method
		// can still read.
		final boolean[] stored = new boolean[1];
		// Uploads through the app's own upload manager to the key and token the backend returned;
		// the flag becomes true only when the response info reports success.
		GlobalXUtil.get().getUploadMgr().put(jpeg,
				up.getJSONObject(0).getString("url"), up.getJSONObject(0).getString("uploadToken"),
				new UpCompletionHandler() {
					public void complete(String key, ResponseInfo info, JSONObject res) {
						stored[0] = info.isOK();
					}
				}, null);
		// assertTrue fails the setup unless idleUntil reports that the upload completed.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return stored[0];
			}
		}));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		// setup() runs the activity through create, start and resume, as a real launch would.
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == 2;
			}
		}));
		// Picks the shown doc whose id matches the posted one; if none matches, doc keeps its
		// previous value, which is null on a fresh instance, and the tap below throws.
		for (AlbumDoc d : GroupAlbumTest.shownDocs(list.getAdapter())) {
			if (d.docId.equals(up.getJSONObject(0).getString("docId"))) {
				doc = d;
			}
		}
		// The album screen starts the gallery itself; the intent it started is read back from the
		// shadow, so the gallery gets exactly the extras the app sends.
		albumAct.onClickAlbumDayDoc(doc.docId);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				shadowOf(albumAct).getNextStartedActivity()).setup().get();
		// Gives the gallery's own loading a fixed stretch of idle time before tests touch its
		// views.
		Backend.idleFor(300);
		return gallery;
	}

	/**
	 * Sends a raw POST to the server's base URL plus path, using the token of the user UserMgr
	 * holds, so a login must come first. A Scanner delimited by \A reads the whole body as one
	 * token; an empty body makes next() throw, and an HTTP error code makes getInputStream throw.
	 */
	private static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(OpoServer.start() + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("token", com.android.opo.login.UserMgr.get().uInfo.token);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		java.util.Scanner sc = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
		return sc.next();
	}

	/**
	 * Reads the prompt text of the latest toast; with no toast shown this throws, so callers check
	 * for null first.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString();
	}

	/** Taps the admin's "more" menu entry n (comment, cover, top, modify info, report; lines between). */
	private static void more(GalleryActivity gallery, int n) {
		// Menu entries sit at even child indices because separator lines fill the odd ones, so n =
		// 3 taps child 6 (modify info) and n = 4 taps child 8 (report).
		gallery.findViewById(R.id.photo_etc_parent).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll)).getChildAt(2 * n).performClick();
	}

	@Test
	public void editDescriptionReportAndDownload() throws Exception {
		// Storage is reported as mounted so code that checks the storage state lets the download
		// go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The time 1500000000 goes into the doc here and is checked again after the edit.
		final GalleryActivity gallery = openGallery(new JSONObject().put("time", 1500000000));
		final String details = "/opoAPI/docs/" + album.type + "/" + doc.docId + "/details";

		more(gallery, 3);
		Intent toModify = shadowOf(gallery).getNextStartedActivity();
		ModifyPhotoActivity modify = Robolectric.buildActivity(ModifyPhotoActivity.class, toModify).setup().get();
		((EditText) modify.findViewById(R.id.photo_desc)).setText("海边的日落");
		View save = modify.findViewById(R.id.title_right_txt);
		// The save button has to be enabled before it is clicked, or the click would prove
		// nothing.
		assertTrue(save.isEnabled());
		save.performClick();
		// The modify screen finishes itself once the backend has accepted the edit.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return modify.isFinishing();
			}
		}));
		JSONObject edited = Backend.call("GET", details, me.token, null);
		assertEquals("海边的日落", edited.getString("desc"));
		// the date row the screen hides sends the doc's time back: the taken date stays
		assertEquals(1500000000, edited.getInt("time"));
		// Delivers the modify screen's result to the gallery the way the framework would, so the
		// gallery can update its current photo's description.
		shadowOf(gallery).receiveResult(toModify, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("海边的日落", gallery.getCurrChild().desc);

		more(gallery, 4);
		// Waits for the toast to show the report-success text; the null check comes first because
		// toast() fails without a toast.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowToast.getLatestToast() != null && toast().equals(gallery.getString(R.string.report_success));
			}
		}));

		// The second icon downloads the photo; the file name is the doc id's hashCode plus .jpg,
		// so a negative hash gives a name starting with a minus sign.
		gallery.findViewById(R.id.second_icon_parent).performClick();
		final File saved = new File(FileMgr.getPictureDownPath(), doc.docId.hashCode() + ".jpg");
		// Waiting for the media scanner to be handed the path makes sure the file is complete
		// before its size is compared.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath());
			}
		}));
		// Equal lengths show that the uploaded bytes came back unchanged.
		assertEquals(jpeg.length, saved.length());
	}

	@Test
	public void replyToAMemberAndDeleteOwnComment() throws Exception {
		final GalleryActivity gallery = openGallery(new JSONObject().put("time", 1500000000));
		// The owner fetches the album's invite code, which the second user redeems below to join.
		String code = Backend.call("GET", "/opoAPI/albums/" + album.id + "/code", me.token, null).getString("code");
		// The second user is only registered, not logged in, so the app stays signed in as me and
		// the other account acts only through direct calls.
		JSONObject other = Backend.register(Backend.newMobile(), "abc123");
		String otherToken = other.getString("token");
		Backend.call("POST", "/opoAPI/albums/code/" + code, otherToken, "");
		final String comments = "/opoAPI/docs/" + album.type + "/" + doc.docId + "/comments";
		// The other member's comment is the one row the comment screen shows at first.
		Backend.call("POST", comments + "?cid=1", otherToken, new JSONObject().put("comment", "好看").toString());

		more(gallery, 0);
		Intent toComments = shadowOf(gallery).getNextStartedActivity();
		final AlreadyCommentActivity act = Robolectric.buildActivity(AlreadyCommentActivity.class, toComments).setup().get();
		// findList searches the view found by id for a ListView inside it; header views count in
		// the adapter, hence the offsets by getHeaderViewsCount.
		final ListView rows = findList(act.findViewById(R.id.list_view));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1;
			}
		}));
		// A fresh row for the first comment is built with no recycled view and clicked; for
		// another member's comment this opens the reply dialog.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et1)).setText("谢谢");
		ShadowDialog.getLatestDialog().findViewById(R.id.sendTv).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2;
			}
		}));
		// The order of the two comments is not assumed, so the reply is picked out by its text.
		JSONArray all = Backend.call("GET", comments + "?time=0&limit=20", me.token, null).getJSONArray("comments");
		JSONObject reply = all.getJSONObject(0).getString("comment").equals("谢谢") ? all.getJSONObject(0) : all.getJSONObject(1);
		// A cmtType of 1 and a to.uid equal to the other user's id show that the reply is
		// addressed to that member.
		assertEquals(1, reply.getInt("cmtType"));
		assertEquals(other.getString("userId"), reply.getJSONObject("to").getString("uid"));

		// the reply is the user's own: tapping it asks, then deletes it
		for (int p = rows.getHeaderViewsCount(); p < rows.getAdapter().getCount(); p++) {
			View row = rows.getAdapter().getView(p, null, rows);
			if (((TextView) row.findViewById(R.id.user_name)).getText().toString().equals(me.name)) {
				row.performClick();
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1;
			}
		}));
		// The backend keeps only the other member's comment.
		assertEquals(1, Backend.call("GET", comments + "?time=0&limit=20", me.token, null).getJSONArray("comments").length());
		act.onClickBack();
		// Going back reports needRefresh, so the gallery knows its comment count changed.
		assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("needRefresh", false));
	}

	@Test
	public void playASlide() throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		album = GroupAlbumTest.albumWithPhotos(me, "毕业季", 1);
		// The slide is created straight through the backend with a cover given as a device path;
		// the answer's docId identifies it.
		final String slideId = Backend.call("POST", "/opoAPI/albums/" + album.id + "/slides", me.token,
				new JSONObject().put("time", 1500000000).put("slides", new JSONObject().put("desc", "回忆").put("cover",
						new JSONObject().put("fileId", "c1").put("path", "/sdcard/DCIM/c1.jpg"))).toString())
				.getString("docId");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Two docs are shown: the album's photo and the slide.
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == 2;
			}
		}));
		albumAct.onClickAlbumDayDoc(slideId);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				shadowOf(albumAct).getNextStartedActivity()).setup().get();
		// The tapped slide opens as the current page with type 2.
		assertEquals(2, gallery.getCurrChild().type);
		// the play flag of each page shown (a photo's does nothing)
		ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.view_page);
		// Which pager child holds the slide is not fixed, so every page's play flag is clicked; a
		// photo's flag starts nothing.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.photo_type).performClick();
		}
		final GalleryActivity g = gallery;
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// peek leaves the started intent in place so it can be taken and checked below.
				return shadowOf(g).peekNextStartedActivity() != null;
			}
		}));
		Intent web = shadowOf(gallery).getNextStartedActivity();
		assertEquals(com.android.opo.login.WebActivity.class.getName(), web.getComponent().getClassName());
		// The link opened is the server's /share/ path followed by the slide's id.
		assertEquals(OpoServer.start() + "/share/" + slideId, web.getStringExtra("url"));
	}

	@Test
	public void tallPhotoOpensInTheLongView() throws Exception {
		// 640 high against 64 wide is a ratio of 10, above the factor of three that sends a photo
		// to the long view.
		jpegHeight = 640;
		final ViewGroup pager = (ViewGroup) openGallery(new JSONObject().put("time", 1500000000)).findViewById(R.id.view_page);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					SubsamplingScaleImageView v = (SubsamplingScaleImageView) pager.getChildAt(i).findViewById(R.id.long_Img);
					// Success needs a long view that is shown and whose source size is 64 by 640,
					// meaning the uploaded image itself was decoded there.
					if (v.isShown() && v.getSWidth() == 64 && v.getSHeight() == 640) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, the view itself included, or
	 * null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
