/*
 * Takes one phone photo through SystemAlbumGalleryActivity's action icons in a single test:
 * upload, move to the privacy album, and delete. Two photos are put into FakeMediaProvider, and
 * SystemAlbumGlobalData's singleton is cleared by reflection and built again. The gallery is
 * reached through the same chain of started intents a user follows: a host activity, the
 * time-sorted system album, then a tap on a picture. Each action is checked through the intent it
 * starts, or through the state it leaves in the shared SystemAlbumGlobalData and on disk.
 */
package com.android.opo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.SystemToPrivacyTest;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumTimeSortActivity;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.connect.RestoreSystemGuideActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UserMgr;
import com.android.opo.upload.UploadActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's own album in the gallery: the photo goes on to an upload, to the privacy album (no password
 * yet, so one is made first), and is deleted from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAlbumGalleryTest {

	@Test
	public void uploadSaveToPrivacyAndDelete() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The fake provider is registered under the media authority, so media queries read the
		// rows inserted below.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-sysgal");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File a = new File(dcim, "Camera/a.jpg");
		File b = new File(dcim, "Camera/b.jpg");
		long now = System.currentTimeMillis();
		// a.jpg is one second old and b.jpg two, so a is the newer photo.
		FakeMediaProvider.insertPhoto(a, now - 1000);
		FakeMediaProvider.insertPhoto(b, now - 2000);
		// The static _instance is set to null so that init builds fresh data from the rows just
		// inserted, not from an instance already held.
		Field instance = SystemAlbumGlobalData.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());
		ClearLikePicData.init(RuntimeEnvironment.getApplication()); // both as OPOService does at start
		// The RestoreSystemGuideActivity serves only as the BaseActivity that
		// selectMulitPhotoNoAlbum starts the album from.
		BaseActivity home = Robolectric.buildActivity(RestoreSystemGuideActivity.class).setup().get();
		SystemAlbumGlobalData.get().selectMulitPhotoNoAlbum(home, SystemAlbumGlobalData.DT_ALL_FUNC);
		SystemAlbumTimeSortActivity album = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) album.findViewById(R.id.list_view);
		// The list must have more than one row, because row 1, not row 0, is tapped below.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		}));
		// getView with a null convertView builds a fresh row, and a click on its first picture
		// starts the gallery.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_pic_1).performClick();
		final SystemAlbumGalleryActivity gallery = Robolectric.buildActivity(SystemAlbumGalleryActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		// The tapped picture is a.jpg, so every action below applies to it.
		assertTrue(gallery.getCurrChild().detailPic.url.endsWith("Camera/a.jpg"));

		gallery.findViewById(R.id.first_icon_parent).performClick();
		// The first icon starts UploadActivity with the current photo as the first entry of
		// pic_list.
		Intent upload = shadowOf(gallery).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<AlbumDoc> picked = (List<AlbumDoc>) upload.getSerializableExtra("pic_list");
		assertTrue(picked.get(0).detailPic.url.endsWith("Camera/a.jpg"));

		// No privacy password exists yet, so the second icon starts CreatePassWordActivity for a
		// result with request code 170, isCreate set and exactly one document in albumDoc.
		gallery.findViewById(R.id.second_icon_parent).performClick();
		ShadowActivity.IntentForResult toPrivacy = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(170, toPrivacy.requestCode);
		assertEquals(CreatePassWordActivity.class.getName(), toPrivacy.intent.getComponent().getClassName());
		assertTrue(toPrivacy.intent.getBooleanExtra("isCreate", false));
		assertEquals(1, ((List<?>) toPrivacy.intent.getSerializableExtra("albumDoc")).size());
		// the password typed twice makes the first privacy album, which from then on asks for its password
		Activity create = Robolectric.buildActivity(CreatePassWordActivity.class, toPrivacy.intent).setup().get();
		// The type helper from SystemToPrivacyTest enters the digits 1, 3, 5, 7 on the activity's
		// keypad.
		SystemToPrivacyTest.type(create, 1, 3, 5, 7);
		Thread.sleep(300); // the confirm step comes on a 100 ms timer
		// Pending work runs after the wait, so the confirm step is showing before the same digits
		// are typed again.
		Backend.idle();
		SystemToPrivacyTest.type(create, 1, 3, 5, 7);
		// After the matching second entry, UserMgr reports that a privacy album is set.
		assertTrue(UserMgr.get().isSetPrivacyAlbum());

		// The fourth icon deletes, and it acts only after the dialog's right button is pressed.
		gallery.findViewById(R.id.fourth_icon_parent).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		// Deletion is complete when the gallery shows b.jpg, selection mode has ended and the
		// selection map is empty; all three must hold at once.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return gallery.getCurrChild().detailPic.url.endsWith("Camera/b.jpg") && !SystemAlbumGlobalData.get().isSelecting
						&& SystemAlbumGlobalData.get().mapLocalPicSelect.isEmpty();
			}
		}));
		// Only the deleted photo's file is gone from disk.
		assertFalse(a.exists());
		assertTrue(b.exists());
	}
}
