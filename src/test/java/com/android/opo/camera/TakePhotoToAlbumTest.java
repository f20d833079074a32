/*
 * Tests the "take a photo" path of a group album. A backend user and an album with one photo are
 * created, GroupAlbumActivity is opened with that album, and the second bottom-menu child is
 * clicked to start the capture intent. The test then writes the capture file itself at the path
 * FileMgr gives and delivers RESULT_OK for that request. It polls until an UploadActivity intent
 * is started and checks that the intent targets the album and lists only the captured file.
 */
package com.android.opo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.group.GroupAlbumCoverTest;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * "Take a photo" in a group album: the camera app writes the capture file, and the photo comes back
 * as a one-item upload list for that album.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoToAlbumTest {

	@After
	public void tearDown() {
		// The property holds the backend's server address; clearing it keeps later tests off this
		// backend.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void capturedPhotoGoesToUploadForTheAlbum() throws Exception {
		// the media store answers the scan of the camera's output file
		Robolectric.setupContentProvider(GroupAlbumCoverTest.MediaScanner.class, "media");
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// The album is created with a single photo.
		GroupAlbum album = GroupAlbumTest.albumWithPhotos(me, "旅行相册", 1);
		final GroupAlbumActivity act = Robolectric.buildActivity(GroupAlbumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class).putExtra("album", album))
				.setup().get();
		// The menu fills in only after loading; child 1 is the item clicked next, so at least two
		// children must exist first.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return ((ViewGroup) act.findViewById(R.id.bottom_menu_parent)).getChildCount() > 1;
			}
		}));
		((ViewGroup) act.findViewById(R.id.bottom_menu_parent)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(120, camera.requestCode);

		// the camera app saves the photo where it was asked to
		String path = FileMgr.getCaputurePicFile(act);
		// Writes to the same path that the activity reads the capture from once the result comes
		// back.
		FileMgr.writeFile(path, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		// Clearing the started activities lets the poll below see only what the camera result
		// triggers, not the camera intent itself.
		shadowOf(act).clearNextStartedActivities();
		// The result is matched to the pending request by its intent, so the activity handles it
		// under the request code checked above.
		shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A one-slot array lets the anonymous Cond store the intent it finds, since it can only
		// capture a final local.
		final Intent[] upload = new Intent[1];
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				upload[0] = shadowOf(act).getNextStartedActivity();
				return upload[0] != null;
			}
		}));
		assertEquals(UploadActivity.class.getName(), upload[0].getComponent().getClassName());
		assertEquals(album.id, upload[0].getStringExtra("destAlbumId"));
		@SuppressWarnings("unchecked")
		List<AlbumDoc> pics = (List<AlbumDoc>) upload[0].getSerializableExtra("pic_list");
		assertEquals(1, pics.size());
		// The upload item points at the captured file itself, at the path written above.
		assertEquals(path, pics.get(0).detailPic.url);
		assertTrue(new File(pics.get(0).detailPic.url).exists());
	}
}
