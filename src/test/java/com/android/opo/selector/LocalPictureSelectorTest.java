/*
 * Fills a fake media provider with three photos taken 1, 2 and 3 seconds ago, and opens the
 * picture selector with request 101. Once the grid has loaded as one row of three, newest first,
 * the first and third are ticked in the row. The middle one is ticked on the full-size preview,
 * whose result is passed back by hand. Tapping the count button then starts UploadActivity with
 * the three photos in the order they were ticked, and the selector finishes.
 */
package com.android.opo.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.Backend;
import com.android.opo.upload.UploadActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's picture selector, opened for an upload (request 101, as home's upload button opens
 * it): the phone's photos are listed newest first, two are ticked, the third is looked at full size
 * and ticked there, and "OK" goes on to the upload screen with the three.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPictureSelectorTest {

	@Test
	public void picksTwoPhotosForUpload() throws Exception {
		// External storage is marked mounted and the media authority is served by
		// FakeMediaProvider, so queries for photos reach the fake data.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		// The album data is set up after the provider is registered, so it reads from the fake
		// provider.
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication()); // as OPOService does at start
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		long now = System.currentTimeMillis();
		// Timestamps a > b > c in recency, so the newest-first order puts a, b and c in cells 1, 2
		// and 3 of the row.
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/a.jpg"), now - 1000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/b.jpg"), now - 2000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Screenshots/c.jpg"), now - 3000);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), LocalPictureSelectorActivity.class);
		open.putExtra("request", 101);
		LocalPictureSelectorActivity act = Robolectric.buildActivity(LocalPictureSelectorActivity.class, open).setup().get();
		final ListView grid = (ListView) act.findViewById(R.id.local_list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Three photos fit in one row, so a count of 1 means all of them are loaded; a
				// null adapter is checked first because it is set asynchronously.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		}));
		AlbumDoc[] row = (AlbumDoc[]) grid.getAdapter().getItem(0);
		assertTrue(row[0].detailPic.url.endsWith("Camera/a.jpg"));
		assertTrue(row[2].detailPic.url.endsWith("Screenshots/c.jpg"));

		View rowView = grid.getAdapter().getView(0, null, grid);
		// Cells 1 and 3 tick a.jpg and c.jpg.
		rowView.findViewById(R.id.item_pic_state_1).performClick();
		rowView.findViewById(R.id.item_pic_state_3).performClick();
		// The bottom bar appears once at least one photo is ticked.
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_bar).getVisibility());

		// a look at the middle photo full size, ticked there, then back
		rowView.findViewById(R.id.item_pic_2).performClick();
		Intent toPreview = shadowOf(act).getNextStartedActivity();
		PictureHDActivity preview = Robolectric.buildActivity(PictureHDActivity.class, toPreview).setup().get();
		preview.findViewById(R.id.pic_is_select).performClick();
		preview.findViewById(R.id.return_btn).performClick();
		assertTrue(preview.isFinishing());
		// Passing the preview's result back is what adds b.jpg to the selection in the selector.
		shadowOf(act).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

		// This count view doubles as the OK button.
		act.findViewById(R.id.sel_picture_count).performClick();

		Intent upload = shadowOf(act).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<AlbumDoc> picked = (List<AlbumDoc>) upload.getSerializableExtra("pic_list");
		assertEquals(3, picked.size());
		// The list follows the order of ticking (a, then c, then b from the preview), so c is at
		// index 1 and b at index 2.
		assertTrue(picked.get(1).detailPic.url.endsWith("Screenshots/c.jpg"));
		assertTrue(picked.get(2).detailPic.url.endsWith("Camera/b.jpg"));
		assertTrue(act.isFinishing());
	}
}
