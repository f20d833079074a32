/*
 * Drives the system album end to end under Robolectric. Photos go into a fake media provider, and
 * a logged-in backend user is created. The background scan then fills the shared
 * SystemAlbumGlobalData, and the time list, the place grid and one city's list are opened by
 * replaying each intent the previous screen started. The one photo with latitude and longitude is
 * expected under a named city, and the two without it under "other". Deleting today's selection
 * must remove those files from disk and shrink the group and place lists. The two singleton fields
 * are cleared before init and again in teardown, so no scan state crosses tests.
 */
package com.android.opo.album.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.connect.RestoreSystemGuideActivity;
import com.android.opo.login.Backend;
import com.android.opo.net.RequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The background scan puts a geotagged photo in its city (reverse geocoder of the stand-in); the system
 * album then browses by place (cities, "other" last) and deletes the selected photos from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAlbumAddressTest {

	@After
	public void tearDown() throws Exception {
		// The property holds the server address that requests are sent to; clearing it keeps a
		// later test from reaching this test's backend.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			// The field is found by name through reflection; if it is renamed, getDeclaredField
			// throws NoSuchFieldException and the teardown fails.
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void photosByCityThenDeleted() throws Exception {
		// Marks external storage as mounted so the DCIM directory can be created and its files
		// checked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers FakeMediaProvider under the "media" authority, so the content resolver's
		// MediaStore inserts and queries reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		Context app = RuntimeEnvironment.getApplication();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// DATE_TAKEN offsets: far is 1000 ms old and home 2000 ms, so both fall on today; old is 3
		// × 86,400,000 = 259,200,000 ms old, three days back.
		long now = System.currentTimeMillis();
		// taken abroad (outside the China box: the geocoder's city is kept as a point)
		File far = new File(dcim, "Camera/far.jpg");
		far.getParentFile().mkdirs();
		// An empty file is enough, because the test checks only whether the file exists after the
		// delete.
		new FileOutputStream(far).close();
		// This row is built by hand rather than with insertPhoto because it needs the LATITUDE and
		// LONGITUDE columns.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, far.getAbsolutePath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.DATE_TAKEN, now - 1000);
		v.put(MediaStore.Images.Media.ORIENTATION, 0);
		v.put(MediaStore.Images.Media.LATITUDE, 35.68);
		v.put(MediaStore.Images.Media.LONGITUDE, 139.69);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		File home = new File(dcim, "Camera/home.jpg");
		FakeMediaProvider.insertPhoto(home, now - 2000);
		File old = new File(dcim, "Screenshots/old.jpg");
		FakeMediaProvider.insertPhoto(old, now - 3 * 86400000L);

		// as OPOService makes and starts them
		for (Class<?> c : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			Field f = c.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		SystemAlbumGlobalData.init(app);
		ClearLikePicData.init(app);
		final SystemAlbumGlobalData data = SystemAlbumGlobalData.get();
		// The scan runs in the background, so the result is polled below rather than read at once.
		data.scanLocalPicture();
		// The album keys a local photo by the decimal String.hashCode of its absolute path; the
		// city row's docId is compared to the same value later.
		final String farId = String.valueOf(far.getAbsolutePath().hashCode());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return data.mapLocalPic.containsKey(farId);
			}
		}));
		// The photo's address holds the city the geocoder answered for its coordinates.
		assertEquals("上海市", data.mapLocalPic.get(farId).address.city);

		// The guide activity only serves as the caller; selectMulitPhotoNoAlbum starts the
		// time-sort screen from it, and that intent is replayed on the next line.
		BaseActivity caller = Robolectric.buildActivity(RestoreSystemGuideActivity.class).setup().get();
		data.selectMulitPhotoNoAlbum(caller, SystemAlbumGlobalData.DT_ALL_FUNC);
		SystemAlbumTimeSortActivity act = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_view);
		// The list gets its adapter only after loading, so the test waits for a non-empty one
		// before using it.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));

		// This button starts the place screen for a result; the intent is taken from the shadow
		// and built by hand.
		act.findViewById(R.id.change_address_btn).performClick();
		ShadowActivity.IntentForResult toPlaces = shadowOf(act).getNextStartedActivityForResult();
		ActivityController<SystemAlbumAddressActivity> placesCtrl = Robolectric.buildActivity(SystemAlbumAddressActivity.class,
				toPlaces.intent).setup();
		Activity places = placesCtrl.get();
		GridView grid = (GridView) places.findViewById(R.id.system_album_address_gridView);
		// Two places: the city at index 0 holding far, and "other" at index 1 holding home and
		// old, hence the count of 2.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, data.lstAddress.get(1).imageCounts);
		assertEquals("上海市", data.lstAddress.get(0).folderName);
		assertEquals(act.getString(R.string.other), data.lstAddress.get(1).folderName);
		// Clicking the city's cell starts its per-day list, again for a result.
		grid.getAdapter().getView(0, null, grid).performClick();
		ActivityController<SystemAlbumAddressSortActivity> cityCtrl = Robolectric.buildActivity(
				SystemAlbumAddressSortActivity.class, shadowOf(places).getNextStartedActivityForResult().intent).setup();
		Activity city = cityCtrl.get();
		final ListView cityList = (ListView) city.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return cityList.getAdapter() != null && cityList.getAdapter().getCount() > 0;
			}
		}));
		// one day header and one row holding the one photo of the city
		assertEquals(2, cityList.getAdapter().getCount());
		// Item 1 is the row after the day header, an AlbumDoc array; its second slot is null
		// because the city has only one photo.
		AlbumDoc[] row = (AlbumDoc[]) cityList.getAdapter().getItem(1);
		assertEquals(farId, row[0].docId);
		assertEquals(null, row[1]);

		// back to the time list; select mode: take today's photos and delete them from the phone
		cityCtrl.pause().stop().destroy();
		placesCtrl.pause().stop().destroy();
		act.findViewById(R.id.select_pic_btn).performClick();
		// Item 0 is today's header, and its switch selects every photo of that day, here far and
		// home.
		list.getAdapter().getView(0, null, list).findViewById(R.id.selector_switch).performClick();
		assertEquals(2, data.mapLocalPicSelect.size());
		act.findViewById(R.id.remove_photo_btn).performClick();
		// Removal runs only after the confirm button in the dialog is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// The selection map empties once the deletion has finished, so waiting on that
				// marks its end.
				return data.mapLocalPicSelect.isEmpty();
			}
		}));
		assertFalse(far.exists());
		assertFalse(home.exists());
		assertTrue(old.exists());
		// Group 0 is the "all" group; after the delete only old is left in it.
		assertEquals(1, data.lstGroup.get(0).imageCounts);
		// The city bucket disappears once its only photo is gone, leaving only "other".
		assertEquals(1, data.lstAddress.size());
		assertEquals(act.getString(R.string.other), data.lstAddress.get(0).folderName);
	}
}
