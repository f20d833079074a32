/*
 * Puts one camera photo in a fake media provider and resets the album singleton so it is built
 * from that provider. It then opens the profile, picks "from gallery" in the head menu, and taps
 * the first photo in SystemAlbumTimeSortActivity. The picker's OK result is passed back by hand,
 * and the profile must then start CutPhotoActivity with the photo's absolute path as filePath.
 * tearDown clears the server setting and the singleton again, so no state leaks into later tests.
 */
package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumTimeSortActivity;
import com.android.opo.login.Backend;
import com.android.opo.net.RequestHandler;
import com.android.opo.upload.CutPhotoActivity;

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

/**
 * A new head picture "from the album": the system album opens to pick one photo, and the picked photo
 * goes on to the crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadFromAlbumTest {

	@After
	public void tearDown() throws Exception {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void pickedPhotoGoesToTheCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/me.jpg");
		FakeMediaProvider.insertPhoto(photo, System.currentTimeMillis() - 1000);
		// The singleton is cleared before init so that init reads this test's fake provider rather
		// than reusing an instance made earlier in the process.
		Field f = SystemAlbumGlobalData.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());

		Activity details = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		// Gives the profile screen 300 ms of idle time to finish its start-up work before the
		// header is tapped.
		Backend.idleFor(300);
		details.findViewById(R.id.header_parent).performClick();
		ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll);
		// The menu button is found by its text, so the button's position in the menu does not
		// matter.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			if (v instanceof Button && details.getString(R.string.from_gallery).equals(((Button) v).getText().toString())) {
				v.performClick();
			}
		}
		ShadowActivity.IntentForResult toPick = shadowOf(details).getNextStartedActivityForResult();
		SystemAlbumTimeSortActivity pick = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class, toPick.intent)
				.setup().get();
		final ListView list = (ListView) pick.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// More than one row is required; a null adapter is checked first because it is set
				// asynchronously.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		}));
		// Skips rows whose item is not an AlbumDoc array; if none is found, getItem runs past the
		// end and the test fails.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof AlbumDoc[])) {
			row++;
		}
		list.getAdapter().getView(row, null, list).findViewById(R.id.item_pic_1).performClick();
		// Tapping a photo here sets RESULT_OK on the picker straight away.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		shadowOf(details).receiveResult(toPick.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

		Intent crop = shadowOf(details).getNextStartedActivity();
		assertEquals(CutPhotoActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen gets the picked photo as a file path, not a content URI.
		assertEquals(photo.getAbsolutePath(), crop.getStringExtra("filePath"));
	}
}
