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

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The full-size preview of the upload picker: a photo ticked there (and not in the grid) is among those
 * that go on to the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureHDSelectTest {

	@Test
	public void photoTickedInPreviewIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication()); // as OPOService does at start
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		long now = System.currentTimeMillis();
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/a.jpg"), now - 1000);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/b.jpg"), now - 2000);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), LocalPictureSelectorActivity.class);
		open.putExtra("request", 101);
		LocalPictureSelectorActivity act = Robolectric.buildActivity(LocalPictureSelectorActivity.class, open).setup().get();
		final ListView grid = (ListView) act.findViewById(R.id.local_list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		}));
		View rowView = grid.getAdapter().getView(0, null, grid);
		rowView.findViewById(R.id.item_pic_2).performClick();
		Intent toPreview = shadowOf(act).getNextStartedActivity();
		PictureHDActivity preview = Robolectric.buildActivity(PictureHDActivity.class, toPreview).setup().get();
		preview.findViewById(R.id.pic_is_select).performClick();
		preview.findViewById(R.id.return_btn).performClick();
		shadowOf(act).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_bar).getVisibility());

		act.findViewById(R.id.sel_picture_count).performClick();
		@SuppressWarnings("unchecked")
		List<AlbumDoc> picked = (List<AlbumDoc>) shadowOf(act).getNextStartedActivity().getSerializableExtra("pic_list");
		assertEquals(1, picked.size());
		assertTrue(picked.get(0).detailPic.url.endsWith("Camera/b.jpg"));
	}
}
