/*
 * Seeds a fake media store with three photos, two from moments ago and one three days old, and a
 * privacy album under code 1357 holding one photo and its file, then walks the add bar twice. The
 * first pass selects the day of the two recent photos, hands the picker's result to the album,
 * waits for a count of 3 and answers the keep-or-remove dialog with remove. The second pass checks
 * that the picker lists only the older photo and forces its copy to fail. Static album data is
 * reset before init and after the test.
 */
package com.android.opo.album.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumTimeSortActivity;
import com.android.opo.login.Backend;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos of the phone are picked from the privacy album's add bar and copied into the album beside the
 * photo it holds (its day row is redrawn), and the originals are removed when the user says so: the
 * phone album then lists only the photo left. A photo whose copy cannot be written is reported and
 * not recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyImportTest {

	/**
	 * Runs even when an assertion fails, so a later test in the same process builds the album data
	 * from its own provider.
	 */
	@After
	public void tearDown() throws Exception {
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void pickedPhotosAreCopiedInThenRemovedFromThePhone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the fake under the media authority, so the album's MediaStore queries and
		// deletes land in the lists the fake keeps.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-import");
		Context app = RuntimeEnvironment.getApplication();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File a = new File(dcim, "Camera/a.jpg");
		File b = new File(dcim, "Camera/b.jpg");
		File c = new File(dcim, "Camera/c.jpg");
		long now = System.currentTimeMillis();
		FakeMediaProvider.insertPhoto(a, now - 1000);
		FakeMediaProvider.insertPhoto(b, now - 2000);
		// Three days earlier, so c falls on a different day row from a and b and is left out when
		// the first day is selected.
		FakeMediaProvider.insertPhoto(c, now - 3 * 86400000L);
		Field instance = SystemAlbumGlobalData.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Cleared before init so that this test's photos are read, not data kept from an earlier
		// test.
		instance.set(null, null);
		SystemAlbumGlobalData.init(app);
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, "u-import");
		h.create();
		h.create("1357");
		AlbumDoc kept = new AlbumDoc();
		kept.detailPic.url = "kept-1";
		// AlbumDoc times are in seconds while the provider's are in milliseconds, hence now /
		// 1000.
		kept.time = kept.picTime = (int) (now / 1000) - 60;
		h.insert("1357", kept);
		// A file named after the url is written into the album's folder, the same folder the
		// copies are checked in below.
		FileMgr.writeFile(new File(FileMgr.getPrivacyAlbumDocDir(app, "u-import", "1357"), "kept-1").getPath(), new byte[] {1});
		h.close();

		final PrivacyAlbumActivity album = Robolectric.buildActivity(PrivacyAlbumActivity.class,
				new Intent().putExtra("pw", "1357")).setup().get();
		album.findViewById(R.id.bottom_parent).performClick();
		ShadowActivity.IntentForResult toPick = shadowOf(album).getNextStartedActivityForResult();
		// 157 is the request code the add bar uses for the picker.
		assertEquals(157, toPick.requestCode);
		SystemAlbumTimeSortActivity pick = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class, toPick.intent)
				.setup().get();
		final ListView list = (ListView) pick.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		// the day header's "select" takes the whole day
		list.getAdapter().getView(0, null, list).findViewById(R.id.selector_switch).performClick();
		// Row 0 is the newest day, so selecting it picks a and b only.
		assertEquals(2, SystemAlbumGlobalData.get().mapLocalPicSelect.size());
		pick.findViewById(R.id.finish_btn).performClick();
		assertTrue(pick.isFinishing());
		// Results are not delivered between activities built this way, so the picker's code and
		// intent are handed to the album by hand.
		shadowOf(album).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		final TextView count = (TextView) album.findViewById(R.id.text_photo_count);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// Three is the kept photo plus the two copies; idleUntil keeps running queued work
				// until this holds.
				return "3".equals(count.getText().toString());
			}
		}));
		String dir = FileMgr.getPrivacyAlbumDocDir(app, "u-import", "1357");
		// Each copy is named by the hash code of the original's absolute path, written as a
		// decimal string.
		assertTrue(new File(dir, String.valueOf(a.getAbsolutePath().hashCode())).exists());
		assertTrue(new File(dir, String.valueOf(b.getAbsolutePath().hashCode())).exists());

		// keep or remove the originals: remove
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertFalse(a.exists());
		assertFalse(b.exists());
		h = new PrivacyAlbumDataHandler(app, "u-import");
		assertEquals(3, h.getCursor("1357").getCount());
		h.close();

		// the add bar again: the phone album is rebuilt without the removed photos
		album.findViewById(R.id.bottom_parent).performClick();
		toPick = shadowOf(album).getNextStartedActivityForResult();
		pick = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class, toPick.intent).setup().get();
		final ListView list2 = (ListView) pick.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return list2.getAdapter() != null && list2.getAdapter().getCount() > 0;
			}
		}));
		// Two rows: a day header, and at index 1 the row whose AlbumDoc array starts with c.
		assertEquals(2, list2.getAdapter().getCount());
		assertEquals(c.getAbsolutePath(), ((AlbumDoc[]) list2.getAdapter().getItem(1))[0].detailPic.url);

		// a folder stands where the copy of c goes: the copy fails, is reported, and nothing is recorded
		assertTrue(new File(dir, String.valueOf(c.getAbsolutePath().hashCode())).mkdirs());
		list2.getAdapter().getView(0, null, list2).findViewById(R.id.selector_switch).performClick();
		pick.findViewById(R.id.finish_btn).performClick();
		shadowOf(album).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return ShadowToast.getLatestToast() != null && album.getString(R.string.save_fail).equals(
						((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString());
			}
		}));
		// After the failed copy, the keep-or-remove dialog is not left showing and c stays on the
		// phone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(c.exists());
		h = new PrivacyAlbumDataHandler(app, "u-import");
		// Still three rows, so the failed copy added no record.
		assertEquals(3, h.getCursor("1357").getCount());
		h.close();
	}
}
