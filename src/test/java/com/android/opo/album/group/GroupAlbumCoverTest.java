/*
 * Walks the admin's cover change end to end. Backend registers a user and makes a one-photo group
 * album, and the album, settings and cover-setting screens are then each built from the intent the
 * previous screen started. The test plays the camera: it writes a 400 x 300 JPEG where the app
 * expects the capture and returns RESULT_OK. The crop screen then saves, and the test waits for it
 * to finish before reading coverType from the album info. MediaScanner is registered under the
 * "media" authority so that the camera start gets a file uri back.
 */
package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.util.FileMgr;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The admin changes the group album's cover from its settings: takes a photo, crops it, and the crop
 * is uploaded (Qiniu stand-in) and becomes the album's cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupAlbumCoverTest {

	@Test
	public void takenPhotoBecomesTheCover() throws Exception {
		// Registered before the camera intent is built, since the cover screen asks this authority
		// for its output uri.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		GroupAlbum album = GroupAlbumTest.albumWithPhotos(me, "车友会", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		albumAct.findViewById(R.id.album_setting_btn).performClick();
		GroupAlbumSettingActivity setting = Robolectric.buildActivity(GroupAlbumSettingActivity.class,
				shadowOf(albumAct).getNextStartedActivity()).setup().get();
		// Gives the settings screen 300 ms of looper time to load before its cover row is clicked.
		Backend.idleFor(300);
		setting.findViewById(R.id.cover_parent).performClick();
		GroupAlbumCoverSettingActivity cover = Robolectric.buildActivity(GroupAlbumCoverSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();

		// The title's right icon opens a menu dialog; its first entry is the camera choice, as the
		// assertion on the started action confirms.
		cover.findViewById(R.id.right_ic_1).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll)).getChildAt(0).performClick();
		Intent camera = shadowOf(cover).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where it was asked to
		File photo = new File(FileMgr.getCaputurePicFile(cover));
		// Makes sure the capture folder exists before the image is written into it.
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The result carries no data; the photo exists only as the file written above.
		shadowOf(cover).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent toCut = shadowOf(cover).getNextStartedActivity();
		final GroupAlbumCutPhotoActivity cut = Robolectric.buildActivity(GroupAlbumCutPhotoActivity.class, toCut)
				.setup().get();
		cut.findViewById(R.id.ensure_btn).performClick();
		// Polls until the crop screen finishes, which the test takes as the end of its save.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return cut.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		// The cover type read back must be 1 once the cropped photo has become the cover.
		assertEquals(1, Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getInt("coverType"));
	}

	/** The phone's media scanner, as far as starting the camera asks it (its output file as a uri). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; it keeps no state.
			return true;
		}

		/**
		 * The camera start never reaches the remaining operations, so they answer null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
