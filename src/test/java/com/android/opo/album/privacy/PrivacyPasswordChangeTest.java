/*
 * Seeds a privacy album under 1111 with a named album record, one photo and one seven-second
 * video, each with a file in the album's folder. It then changes the code to 2222 through the
 * album screen, the settings screen and the keypad, passing each result back by hand. Afterwards
 * the same album screen must import a phone photo and show three items, including the video's play
 * time. The store must know only 2222, and a fresh keypad entry of 2222 must open the album with
 * the photo file in the new code's folder.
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
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Changing a privacy album's password in its settings: the album, its photo and its video (with the
 * video's play time) then open with the new password only, and the album's screen imports photos of
 * the phone under the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPasswordChangeTest {

	@Test
	public void albumMovesToTheNewPassword() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-pwchange");
		Context app = RuntimeEnvironment.getApplication();
		FakeMediaProvider.insertPhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/a.jpg"), System.currentTimeMillis());
		SystemAlbumGlobalData.init(app);
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, "u-pwchange");
		h.create();
		h.create("1111");
		// The album is created in the store under its code before its record and items are
		// inserted.
		h.upGrade("1111");
		PrivacyAlbum album = new PrivacyAlbum().init(app, "1111");
		album.name = "私密";
		h.insert(album);
		AlbumDoc doc = new AlbumDoc();
		doc.detailPic.url = "photo-1";
		doc.time = doc.picTime = 1500000000;
		h.insert("1111", doc);
		AlbumDoc video = new AlbumDoc();
		// Type 3 marks the video; the check below finds its row by this same type.
		video.type = 3;
		video.detailPic.url = "video-1";
		video.topPic.topUrl = "video-1.mp4";
		// playTime is the text the list row must still show after the change; a duration of 7000
		// ms matches 00:07.
		video.playTime = "00:07";
		video.duration = 7000;
		video.time = video.picTime = 1400000000;
		h.insert("1111", video);
		h.close();
		// The files are written under the old code's folder and are expected in the new code's
		// folder at the end.
		FileMgr.writeFile(new File(FileMgr.getPrivacyAlbumDocDir(app, "u-pwchange", "1111"), "photo-1").getPath(), new byte[]{1, 2, 3});
		FileMgr.writeFile(new File(FileMgr.getPrivacyAlbumDocDir(app, "u-pwchange", "1111"), "video-1").getPath(), new byte[]{1, 2, 3});

		PrivacyAlbumActivity albumAct = Robolectric.buildActivity(PrivacyAlbumActivity.class,
				new Intent().putExtra("pw", "1111")).setup().get();
		// right_ic_1 opens the settings screen for a result, and that result later tells the album
		// screen about the new code.
		albumAct.findViewById(R.id.right_ic_1).performClick();
		ShadowActivity.IntentForResult toSetting = shadowOf(albumAct).getNextStartedActivityForResult();
		PrivacyAlbumSettingActivity setting = Robolectric.buildActivity(PrivacyAlbumSettingActivity.class,
				toSetting.intent).setup().get();
		setting.findViewById(R.id.privacy_album_setting_change_pwd_rl).performClick();
		ShadowActivity.IntentForResult toPad = shadowOf(setting).getNextStartedActivityForResult();
		Activity pad = Robolectric.buildActivity(CreatePassWordActivity.class, toPad.intent).setup().get();
		// The change-password pad is a create pad: the code is typed, then typed again after its
		// timer step.
		type(pad, 2, 2, 2, 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		type(pad, 2, 2, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		// The pad's result intent reaches the settings screen, and leaving settings through
		// onClickBack sets the result that the album screen then receives.
		shadowOf(setting).receiveResult(toPad.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
		setting.onClickBack();
		shadowOf(albumAct).receiveResult(toSetting.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());

		// on the same screen: a photo of the phone imported, and the video still shows its play time
		albumAct.findViewById(R.id.bottom_parent).performClick();
		ShadowActivity.IntentForResult toPick = shadowOf(albumAct).getNextStartedActivityForResult();
		SystemAlbumTimeSortActivity pick = Robolectric.buildActivity(SystemAlbumTimeSortActivity.class, toPick.intent)
				.setup().get();
		final ListView pickList = (ListView) pick.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return pickList.getAdapter() != null && pickList.getAdapter().getCount() > 0;
			}
		}));
		// Row 0 is the day header of the single phone photo, so clicking it selects that photo.
		pickList.getAdapter().getView(0, null, pickList).findViewById(R.id.selector_switch).performClick();
		pick.findViewById(R.id.finish_btn).performClick();
		shadowOf(albumAct).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		final TextView count = (TextView) albumAct.findViewById(R.id.text_photo_count);
		final ListView list = (ListView) albumAct.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// The loop runs only while the count reads 3. It then scans the rows for the
				// video's AlbumDoc array and checks its play-time text, so both conditions must
				// hold at once.
				for (int i = 0; "3".equals(count.getText().toString()) && i < list.getAdapter().getCount(); i++) {
					Object row = list.getAdapter().getItem(i);
					if (row instanceof AlbumDoc[] && ((AlbumDoc[]) row)[0].type == 3) {
						TextView play = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_player_text_1);
						return "00:07".equals(play.getText().toString());
					}
				}
				return false;
			}
		}));

		h = new PrivacyAlbumDataHandler(app, "u-pwchange");
		// The old code no longer has an album in the store, and the new one does.
		assertFalse(h.exists("1111"));
		assertTrue(h.exists("2222"));
		h.close();

		Activity enter = Robolectric.buildActivity(PrivacyPassWordActivity.class).setup().get();
		type(enter, 2, 2, 2, 2);
		Intent open = shadowOf(enter).getNextStartedActivity();
		assertEquals("2222", open.getStringExtra("pw"));
		PrivacyAlbumActivity reopened = Robolectric.buildActivity(PrivacyAlbumActivity.class, open).setup().get();
		// A count of 3 is the photo, the video and the imported phone photo, all under the new
		// code.
		assertEquals("3", ((TextView) reopened.findViewById(R.id.text_photo_count)).getText().toString());
		assertTrue(new File(FileMgr.getPrivacyAlbumDocDir(app, "u-pwchange", "2222"), "photo-1").exists());
	}

	/** Taps keypad digits; the grid's cells are 1-9, a blank, then 0. */
	private static void type(Activity act, int... digits) {
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int d : digits) {
			// Digit 0 maps to cell 10 and any other digit d to cell d - 1, so 2 is cell 1.
			adapter.getView(d == 0 ? 10 : d - 1, null, grid).findViewById(R.id.private_password_iv).performClick();
		}
		// Drains the main looper so the work queued by the taps, such as moving to the next step
		// or finishing, runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
