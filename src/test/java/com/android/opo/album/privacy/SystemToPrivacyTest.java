/*
 * Seeds two recent phone photos and an empty privacy album under 2468. It then starts the system
 * album picker from a guide activity in its all-functions mode, selects the day row and sends the
 * selection toward the privacy album. The outgoing intent is parceled and read back before the
 * keypad screen gets it, the code is typed, and the album screen the keypad launches must reach a
 * count of 2. Choosing remove must then clear the selection map, delete both originals and empty
 * the system list, while the copies stay in the album folder.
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
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumTimeSortActivity;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.connect.RestoreSystemGuideActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Photos selected in the system album go to a privacy album: its password is typed, they are copied
 * in, and "remove" deletes the originals from the phone (here every photo it had, so the system album
 * is left empty).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemToPrivacyTest {

	/**
	 * Resets both singletons after the test, even on failure, as the loop before init does at the
	 * start.
	 */
	@After
	public void tearDown() throws Exception {
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void selectedPhotosMoveIntoThePrivacyAlbum() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-sys2priv");
		Context app = RuntimeEnvironment.getApplication();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File a = new File(dcim, "Camera/a.jpg");
		File b = new File(dcim, "Camera/b.jpg");
		long now = System.currentTimeMillis();
		FakeMediaProvider.insertPhoto(a, now - 1000);
		FakeMediaProvider.insertPhoto(b, now - 2000);
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		SystemAlbumGlobalData.init(app);
		ClearLikePicData.init(app);
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, "u-sys2priv");
		h.create();
		h.create("2468");
		// An album record with no items, so the count after import equals the number of photos
		// copied.
		h.insert(new PrivacyAlbum().init(app, "2468"));
		h.close();

		// Any started BaseActivity serves as the caller; its next started intent is the picker's.
		BaseActivity caller = Robolectric.buildActivity(RestoreSystemGuideActivity.class).setup().get();
		SystemAlbumGlobalData.get().selectMulitPhotoNoAlbum(caller, SystemAlbumGlobalData.DT_ALL_FUNC);
		SystemAlbumTimeSortActivity sys = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) sys.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		// Clicked before the day header's switch, which then takes both photos because a and b
		// fall on the same day.
		sys.findViewById(R.id.select_pic_btn).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.selector_switch).performClick();
		sys.findViewById(R.id.import_priv_album_btn).performClick();

		// extras cross to another activity as a parcel (copies of the photos), as the system passes them
		Intent sent = shadowOf(sys).getNextStartedActivityForResult().intent;
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent toPad = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The picker's import button leads to the keypad screen, not straight to the album.
		assertEquals(PrivacyPassWordActivity.class.getName(), toPad.getComponent().getClassName());
		Activity pad = Robolectric.buildActivity(PrivacyPassWordActivity.class, toPad).setup().get();
		// Typing the album's code on this pad starts the album screen, whose intent drives the
		// import checked below.
		type(pad, 2, 4, 6, 8);
		PrivacyAlbumActivity album = Robolectric.buildActivity(PrivacyAlbumActivity.class,
				shadowOf(pad).getNextStartedActivity()).setup().get();
		final TextView count = (TextView) album.findViewById(R.id.text_photo_count);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return "2".equals(count.getText().toString());
			}
		}));
		String dir = FileMgr.getPrivacyAlbumDocDir(app, "u-sys2priv", "2468");
		assertTrue(new File(dir, String.valueOf(a.getAbsolutePath().hashCode())).exists());

		// Answers the keep-or-remove dialog with remove.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// An empty selection map marks the removal as done, and the file checks run only
				// after it.
				return SystemAlbumGlobalData.get().mapLocalPicSelect.isEmpty();
			}
		}));
		assertFalse(a.exists());
		assertFalse(b.exists());
		// the system album, now without any photo, shows an empty list
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// The picker's list is still open and ends up empty once the provider's rows for a
				// and b are gone.
				return list.getAdapter().getCount() == 0;
			}
		}));
		// b's copy is checked last, after the originals are gone, to show the copy does not depend
		// on them.
		assertTrue(new File(dir, String.valueOf(b.getAbsolutePath().hashCode())).exists());
	}

	/** Taps keypad digits; the grid's cells are 1-9, a blank, then 0. */
	public static void type(Activity act, int... digits) {
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int d : digits) {
			// Digit 0 maps to cell 10 and any other digit d to cell d - 1.
			adapter.getView(d == 0 ? 10 : d - 1, null, grid).findViewById(R.id.private_password_iv).performClick();
		}
		// This variant is public and idles through Backend rather than the main looper directly.
		Backend.idle();
	}
}
