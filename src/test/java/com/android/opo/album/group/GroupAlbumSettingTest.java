package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A group album's settings, opened by its admin from the album: renaming the album and closing it
 * to members' uploads are saved on the backend; so are who may see it and the album's notice.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumSettingTest {

	private UInfo me;
	private GroupAlbum album;

	/** Makes my group album and opens its settings from the album's setting button. */
	private GroupAlbumSettingActivity openSettings(String name) throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		album = GroupAlbumTest.albumWithPhotos(me, name, 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		albumAct.findViewById(R.id.album_setting_btn).performClick();
		Intent toSetting = shadowOf(albumAct).getNextStartedActivity();
		GroupAlbumSettingActivity setting = Robolectric.buildActivity(GroupAlbumSettingActivity.class, toSetting)
				.setup().get();
		Backend.idleFor(300);
		return setting;
	}

	@Test
	public void adminRenamesAlbumAndStopsMemberUploads() throws Exception {
		final GroupAlbumSettingActivity setting = openSettings("旧名字");
		setting.findViewById(R.id.name_parent).performClick();
		Intent toName = shadowOf(setting).getNextStartedActivity();
		final GroupAlbumNameSettingActivity name = Robolectric.buildActivity(GroupAlbumNameSettingActivity.class, toName)
				.setup().get();
		((EditText) name.findViewById(R.id.edit_text)).setText("新名字");
		name.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return name.isFinishing();
			}
		}));
		ShadowActivity shadowName = shadowOf(name);
		assertEquals(Activity.RESULT_OK, shadowName.getResultCode());
		assertEquals("新名字", ((GroupAlbum) shadowName.getResultIntent().getSerializableExtra("album")).name);
		assertEquals("新名字", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getString("name"));

		setting.findViewById(R.id.allow_upload_parent).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					return Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
							.getInt("upload") == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	@Test
	public void adminOpensAlbumToAllThenKeepsItToMembers() throws Exception {
		GroupAlbumSettingActivity setting = openSettings("读书会");
		for (int id : new int[] {R.id.all_user_parent, R.id.all_album_friend_parent}) {
			setting.findViewById(R.id.auth_parent).performClick();
			final GroupAlbumAuthSettingActivityV2 auth = Robolectric.buildActivity(GroupAlbumAuthSettingActivityV2.class,
					shadowOf(setting).getNextStartedActivity()).setup().get();
			Backend.idleFor(300);
			auth.findViewById(id).performClick();
			auth.findViewById(R.id.title_right_txt).performClick();
			assertTrue(Backend.idleUntil(new Backend.Cond() {
				public boolean ok() {
					return auth.isFinishing();
				}
			}));
			assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
			assertEquals(id == R.id.all_user_parent, Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id,
					me.token, null).getBoolean("isPublic"));
		}
	}

	@Test
	public void adminPublishesANotice() throws Exception {
		GroupAlbumSettingActivity setting = openSettings("合唱团");
		setting.findViewById(R.id.notice_parent).performClick();
		final GroupAlbumNoticeActivity notice = Robolectric.buildActivity(GroupAlbumNoticeActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		notice.findViewById(R.id.edit_notice_btn).performClick();
		Intent toEdit = shadowOf(notice).getNextStartedActivity();
		final GroupAlbumNoticeEditActivity edit = Robolectric.buildActivity(GroupAlbumNoticeEditActivity.class, toEdit)
				.setup().get();
		((EditText) edit.findViewById(R.id.notice_edit)).setText("周六下午三点排练");
		edit.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return edit.isFinishing();
			}
		}));
		shadowOf(notice).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("周六下午三点排练", ((android.widget.TextView) notice.findViewById(R.id.notice_content)).getText().toString());
		assertEquals("周六下午三点排练", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getString("annoucement"));
	}
}
