/*
 * Walks a group album through its settings into the theme store and back. Each activity is built
 * from the intent the previous one started, because Robolectric only records started activities.
 * The theme is found in the store list, opened, downloaded and applied, and each step is waited on
 * with Backend.idleUntil. The server's album info must then name the theme, and once results are
 * handed back up the chain, the album's title bar must take the theme colour.
 */
package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.group.GroupAlbumSettingActivity;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.FileMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The theme store on the backend stand-in, reached from a group album's settings: a theme picked in the
 * store shows its intro pictures, is downloaded and unpacked, and used on the album, which then wears its colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

	@Test
	public void themeDownloadedFromTheStoreAndUsedOnTheAlbum() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// A one-photo album created on the server gives the settings a real album to put the theme
		// on.
		GroupAlbum album = GroupAlbumTest.albumWithPhotos(me, "旅行", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class).putExtra("album", album);
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		albumAct.findViewById(R.id.album_setting_btn).performClick();
		IntentForResult toSetting = shadowOf(albumAct).getNextStartedActivityForResult();
		GroupAlbumSettingActivity setting = Robolectric.buildActivity(GroupAlbumSettingActivity.class,
				toSetting.intent).setup().get();
		// Lets the settings screen load before the theme row is tapped.
		Backend.idleFor(300);
		setting.findViewById(R.id.theme_parent).performClick();
		IntentForResult toStore = shadowOf(setting).getNextStartedActivityForResult();
		ChoiceThemeActivity store = Robolectric.buildActivity(ChoiceThemeActivity.class, toStore.intent).setup().get();

		// The store loads its themes asynchronously, so rows are searched on each poll until one
		// with the given name appears. Positions start after the header views, and row is a
		// one-element array so the anonymous Cond can write to it.
		final ListView list = ((PullToRefreshListView) store.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		final View[] row = new View[1];
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
					// getView builds each row from the adapter's data with no recycled view, so
					// the match does not depend on what is laid out.
					View v = list.getAdapter().getView(i, null, list);
					TextView name = (TextView) v.findViewById(R.id.theme_name);
					if (name != null && name.getText().toString().equals("薄荷")) {
						row[0] = v;
					}
				}
				return row[0] != null;
			}
		}));
		// The click on the built row must start the details screen for result.
		row[0].performClick();
		IntentForResult toDetails = shadowOf(store).getNextStartedActivityForResult();
		final ThemeDetailsActivity details = Robolectric.buildActivity(ThemeDetailsActivity.class, toDetails.intent)
				.setup().get();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Two intro pictures must be added to the details list before the download starts.
				return ((LinearLayout) details.findViewById(R.id.list_view)).getChildCount() == 2;
			}
		}));
		final TextView button = (TextView) details.findViewById(R.id.theme_download);
		// The same button first downloads and then reads theme_use; a second click applies the
		// theme, and the button then reads theme_used.
		button.performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return button.getText().toString().equals(details.getString(R.string.theme_use));
			}
		}));
		// FileMgr must find theme 20003 on disk once the download is done.
		assertTrue(FileMgr.isThemeExist(details, "20003"));
		button.performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return button.getText().toString().equals(details.getString(R.string.theme_used));
			}
		}));
		// Applying the theme is saved on the server: the album's theme versionName must be 20003.
		assertEquals("20003", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getJSONObject("theme").getString("versionName"));

		// back through the store and the settings to the album, which wears the theme
		details.findViewById(R.id.title_return_btn).performClick();
		// receiveResult hands each child's result code and intent to its parent, because
		// Robolectric does not deliver results on finish by itself.
		shadowOf(store).receiveResult(toDetails.intent, shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
		store.findViewById(R.id.title_return_btn).performClick();
		shadowOf(setting).receiveResult(toStore.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		setting.findViewById(R.id.title_return_btn).performClick();
		// The album gets RESULT_OK explicitly, together with the settings screen's result intent.
		shadowOf(albumAct).receiveResult(toSetting.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		// Only RGB is compared. Masking with 0xFFFFFF drops alpha, so 0xFF3AAE6F & 0xFFFFFF gives
		// 0x3AAE6F, whatever the drawable's alpha.
		assertEquals(Color.parseColor("#3AAE6F") & 0xFFFFFF,
				((ColorDrawable) albumAct.findViewById(R.id.title_bar_parent).getBackground()).getColor() & 0xFFFFFF);
	}
}
