/*
 * Tests how the system album groups the phone's photos by folder, and what it counts after a
 * delete. Each test uses a fake media provider, and the user is logged in offline with no server.
 * Each test inserts rows, opens the time-sort screen or SystemAlbumActivity, and polls the main
 * looper until loading ends. It then reads lstGroup or picCount from the shared data. Setup mounts
 * storage, installs the provider and logs in. Teardown clears the two singletons so each test
 * starts from a fresh scan.
 */
package com.android.opo.album.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumGroup;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.connect.RestoreSystemGuideActivity;
import com.android.opo.login.Backend;
import com.android.opo.selector.GroupImage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The system album lists the phone's photos from MediaStore, grouped by folder with "all" first.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAlbumTest {

	@After
	public void tearDown() throws Exception {
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			// The field is reached through reflection by name; a rename makes getDeclaredField
			// throw and the teardown fail.
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Storage must read as mounted for DCIM files to be created and scanned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Routes the content resolver's "media" authority to FakeMediaProvider, where the tests
		// insert their rows.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		// An offline login sets the user without a backend, which is why this teardown has no
		// server property to clear.
		Backend.loginOffline("u-system");
	}

	/** Opens the phone's photos as the album's upload does, and waits until the list shows. */
	private static SystemAlbumTimeSortActivity openTimeSort() throws InterruptedException {
		// Each call to openTimeSort inits the data for the current application; teardown clears it
		// again afterwards.
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());
		BaseActivity home = Robolectric.buildActivity(RestoreSystemGuideActivity.class).setup().get();
		// The starting activity is only a caller; the time-sort intent it starts is captured and
		// built by hand, since Robolectric does not launch it.
		SystemAlbumGlobalData.get().selectMulitPhotoNoAlbum(home, SystemAlbumGlobalData.DT_ALL_FUNC);
		Intent i = shadowOf(home).getNextStartedActivity();
		SystemAlbumTimeSortActivity act = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class, i).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		// If the adapter never appears within 10 s, the method returns anyway and the caller's
		// assertion on the adapter fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
			// idle runs the tasks queued on the main looper; the sleep lets the background loader
			// advance between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return act;
	}

	@Test
	public void listsLocalPhotosByFolder() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		long now = System.currentTimeMillis();
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/a.jpg"), now - 1000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/b.jpg"), now - 2000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Screenshots/c.jpg"), now - 3000);

		SystemAlbumTimeSortActivity act = openTimeSort();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(list.getAdapter() != null && list.getAdapter().getCount() > 0);

		List<GroupImage> groups = SystemAlbumGlobalData.get().lstGroup;
		// The "all" group is expected first, then Camera with two photos and Screenshots with one;
		// the all group's count is the sum, 2 + 1 = 3.
		assertEquals(3, groups.size());
		assertEquals(act.getString(R.string.all), groups.get(0).folderName);
		assertEquals(3, groups.get(0).imageCounts);
		assertEquals("Camera", groups.get(1).folderName);
		assertEquals(2, groups.get(1).imageCounts);
		assertEquals("Screenshots", groups.get(2).folderName);
	}

	@Test
	public void allGroupFirstWhenNewestPhotoFileIsGone() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		long now = System.currentTimeMillis();
		// the newest row's file was deleted outside the media store
		File gone = new File(dcim, "Camera/gone.jpg");
		FakeMediaProvider.insertPhoto(gone, now - 1000);
		assertTrue(gone.delete());
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/a.jpg"), now - 2000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Screenshots/c.jpg"), now - 3000);

		SystemAlbumTimeSortActivity act = openTimeSort();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		assertTrue(list.getAdapter() != null && list.getAdapter().getCount() > 0);

		List<GroupImage> groups = SystemAlbumGlobalData.get().lstGroup;
		// Camera still forms a group through a.jpg, so there are still three groups, with "all"
		// first.
		assertEquals(3, groups.size());
		assertEquals(act.getString(R.string.all), groups.get(0).folderName);
	}

	@Test
	public void deletingAPhotoKeepsTheVideos() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		long now = System.currentTimeMillis();
		File today = new File(dcim, "Camera/a.jpg");
		FakeMediaProvider.insertPhoto(today, now - 1000);
		// 3 × 86,400,000 ms back puts the screenshot on another day than today's photo; the video
		// is a day older still.
		FakeMediaProvider.insertPhoto(new File(dcim, "Screenshots/c.jpg"), now - 3 * 86400000L);
		File video = new File(dcim, "Camera/v.mp4");
		FakeMediaProvider.insertVideo(video, now - 4 * 86400000L);

		// The deleting tests init ClearLikePicData as well; the folder-only tests do not.
		ClearLikePicData.init(RuntimeEnvironment.getApplication());
		SystemAlbumTimeSortActivity act = openTimeSort();
		final SystemAlbumGlobalData data = SystemAlbumGlobalData.get();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		assertEquals(act.getString(R.string.all), data.lstGroup.get(0).folderName);
		// The "all" count takes in the video too: today's photo, the screenshot and the video make
		// 3.
		assertEquals(3, data.lstGroup.get(0).imageCounts);

		// select today's photo and delete it from the phone
		act.findViewById(R.id.select_pic_btn).performClick();
		// Item 0 is today's header, and its switch selects that day's one photo, hence one
		// selected entry.
		list.getAdapter().getView(0, null, list).findViewById(R.id.selector_switch).performClick();
		assertEquals(1, data.mapLocalPicSelect.size());
		act.findViewById(R.id.remove_photo_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		// The selection empties once deletion completes; the assertion below fails if it has not
		// within 10 s.
		while (!data.mapLocalPicSelect.isEmpty() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(data.mapLocalPicSelect.isEmpty());
		assertFalse(today.exists());
		// Only the selected photo's file is gone; the video file is untouched.
		assertTrue(video.exists());
		assertEquals(act.getString(R.string.all), data.lstGroup.get(0).folderName);
		// After the delete, "all" holds the screenshot and the video, 3 − 1 = 2.
		assertEquals(2, data.lstGroup.get(0).imageCounts);
	}

	@Test
	public void systemAlbumCountsNoDeletedPhoto() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		long now = System.currentTimeMillis();
		File today = new File(dcim, "Camera/a.jpg");
		FakeMediaProvider.insertPhoto(today, now - 1000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/b.jpg"), now - 3 * 86400000L);

		final SystemAlbumActivity act = Robolectric.buildActivity(SystemAlbumActivity.class).setup().get();
		long deadline = System.currentTimeMillis() + 10000;
		// picCount reaches 2 once the album has loaded both inserted photos.
		while (act.mSystemAlbum.picCount != 2 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(2, act.mSystemAlbum.picCount);

		// select mode: take today's photo and delete it from the phone
		act.changeSetting();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		Adapter day = list.getAdapter();
		// The adapter mixes day headers and AlbumGroup items, so the loop scans for the first
		// AlbumGroup; if there were none, getItem would run past the end.
		int g = 0;
		while (!(day.getItem(g) instanceof AlbumGroup)) {
			g++;
		}
		day.getView(g, null, list).findViewById(R.id.item_ll).performClick();
		((ViewGroup) act.findViewById(R.id.bottom_menu)).getChildAt(0).performClick();
		deadline = System.currentTimeMillis() + 10000;
		// The count falls to 1 only once the deleted photo is no longer counted.
		while (act.mSystemAlbum.picCount != 1 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(today.exists());
		assertEquals(1, act.mSystemAlbum.picCount);
	}
}
