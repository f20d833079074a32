/*
 * Runs the whole upload flow end to end. FakeMediaProvider lists one 64x48 JPEG under DCIM/Camera,
 * and Backend holds a registered user with an album named 旅行. The activities are built one after
 * another by hand, with each started intent and result passed between them through Robolectric
 * shadows. pickAndChooseQuality ticks the photo in LocalPictureSelectorActivity, opens
 * UploadActivity from the selector's next intent and feeds it the choice made in
 * SelectPhotoQualityActivity. After each upload, coverOf reads the album back from Backend and
 * returns its cover bytes for comparison.
 */
package com.android.opo.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.ui.widget.lst.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Uploading a photo picked in the phone's picture selector (request 101, as home's upload button opens
 * it): first with 原图 chosen on the quality screen, when the upload screen has no destination yet, so
 * "upload" opens the album picker and the group album chosen there gets the photo byte for byte; then
 * with 标准, into the album the upload screen remembers, which gets a re-encoded copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void uploadsAPickedPhotoIntoTheChosenGroupAlbumAtTheChosenQuality() throws Exception {
		// Mounted storage and the provider under authority media are set up before
		// SystemAlbumGlobalData.init and the selector read the photo list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());
		Backend.start();
		UInfo u = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		String albumId = Backend.call("POST", "/opoAPI/albums", u.token, new JSONObject().put("name", "旅行").toString())
				.getString("id");
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/a.jpg");
		// The photo is registered with the provider and then written, so the file exists before
		// any activity reads it.
		FakeMediaProvider.insertPhoto(photo, System.currentTimeMillis());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// original keeps the exact JPEG bytes for the byte-for-byte check after the
		// original-quality upload.
		byte[] original = Files.readAllBytes(photo.toPath());

		UploadActivity act = pickAndChooseQuality(R.id.sel_original_parent);
		// The title's right button starts an activity for a result, and its intent is replayed
		// into a real UploadSimpleAlbumListActivity.
		act.findViewById(R.id.title_right_txt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		UploadSimpleAlbumListActivity picker = Robolectric.buildActivity(UploadSimpleAlbumListActivity.class,
				pick.intent).setup().get();
		final ListView list = ((PullToRefreshListView) picker.findViewById(R.id.pull_list_view))
				.getRefreshableView();
		// The list fills from Backend without blocking; more entries than header rows means at
		// least one album row has loaded.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return list.getCount() > list.getHeaderViewsCount();
			}
		}));
		// getView builds the first album row below the headers, and clicking it picks that album
		// and ends the picker with RESULT_OK.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Handing the picker's result back to UploadActivity sets the destination, so the next
		// press of the same button uploads.
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		upload(act);
		// docNum 1 and identical bytes: the original-quality upload kept the file unchanged.
		assertArrayEquals(original, coverOf(u, albumId, 1));

		// The second run skips the picker yet must reach the same album, whose count is then 2.
		upload(pickAndChooseQuality(R.id.sel_normal_parent));
		byte[] normal = coverOf(u, albumId, 2);
		// Standard quality re-encodes, so the bytes differ, while the width stays 64 and the image
		// was not shrunk.
		assertFalse(Arrays.equals(original, normal));
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(normal)).getWidth());
	}

	/** Ticks the photo in the selector, goes on to the upload screen and picks a row of its quality screen. */
	private UploadActivity pickAndChooseQuality(int row) {
		LocalPictureSelectorActivity sel = Robolectric.buildActivity(LocalPictureSelectorActivity.class,
				new Intent().putExtra("request", 101)).setup().get();
		// Waiting until the adapter holds exactly one entry means the single photo from the
		// provider has loaded.
		final ListView grid = (ListView) sel.findViewById(R.id.local_list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		}));
		// Builds the first row's view and clicks its item_pic_state_1 control to tick the photo;
		// the count button then starts UploadActivity.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_pic_state_1).performClick();
		sel.findViewById(R.id.sel_picture_count).performClick();
		UploadActivity act = Robolectric.buildActivity(UploadActivity.class, shadowOf(sel).getNextStartedActivity())
				.setup().get();
		act.findViewById(R.id.upload_pic_quality_parent).performClick();
		ShadowActivity.IntentForResult toQuality = shadowOf(act).getNextStartedActivityForResult();
		SelectPhotoQualityActivity quality = Robolectric.buildActivity(SelectPhotoQualityActivity.class,
				toQuality.intent).setup().get();
		quality.findViewById(row).performClick();
		// The quality screen's result code and intent are handed back to UploadActivity as if the
		// platform had delivered them.
		shadowOf(act).receiveResult(toQuality.intent, shadowOf(quality).getResultCode(), shadowOf(quality).getResultIntent());
		return act;
	}

	private static void upload(final UploadActivity act) {
		act.findViewById(R.id.title_right_txt).performClick();
		// The upload counts as done when UploadActivity finishes, and idleUntil must report that
		// the condition was met.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
	}

	/** The bytes of the album's cover (its newest photo) on the stand-in, once it holds docNum photos. */
	private static byte[] coverOf(UInfo u, String albumId, int docNum) throws Exception {
		// The v2 album list comes back as JSON under albumDoc.
		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums", u.token, null).getJSONArray("albumDoc");
		JSONObject album = null;
		for (int i = 0; i < albums.length(); i++) {
			// Every entry is scanned; if several match albumId the last one wins, and none fails
			// the assertNotNull below.
			if (albums.getJSONObject(i).getString("albumId").equals(albumId)) {
				album = albums.getJSONObject(i);
			}
		}
		assertNotNull(album);
		assertEquals(docNum, album.getInt("docNum"));
		// The cover URL is fetched directly, so the bytes compared are the ones the server serves.
		InputStream in = new URL(album.getJSONObject("cover").getString("url")).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}
}
