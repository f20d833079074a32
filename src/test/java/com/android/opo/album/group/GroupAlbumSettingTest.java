/*
 * Exercises a group album's settings screen as its admin. openSettings registers a user, makes a
 * one-photo album and opens GroupAlbumSettingActivity from the album's setting button, keeping the
 * user and album in fields. Each test then opens a sub-screen from the intent the settings screen
 * started, edits it, waits for it to finish, and checks its result and what Backend returns for
 * the album info or push settings. Robolectric does not pass results between separately built
 * activities, so where a sub-screen reports back, the test forwards the result with receiveResult.
 */
package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A group album's settings, opened by its admin from the album: renaming the album and closing it
 * to members' uploads are saved on the backend; so are who may see it, its description and the album's notice; the admin hands his role to a member and leaves; notices of comments are switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumSettingTest {

	/**
	 * Set by openSettings; me.token is used to read the album back from Backend.
	 */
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
		// 300 ms of looper time for the settings screen to load the album before any row is
		// clicked.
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
		// The result intent carries the renamed album back toward the settings screen.
		ShadowActivity shadowName = shadowOf(name);
		assertEquals(Activity.RESULT_OK, shadowName.getResultCode());
		assertEquals("新名字", ((GroupAlbum) shadowName.getResultIntent().getSerializableExtra("album")).name);
		assertEquals("新名字", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getString("name"));

		// One click toggles member uploads, and the poll waits for the saved upload flag to read
		// 0.
		setting.findViewById(R.id.allow_upload_parent).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					// Cond.ok cannot throw checked exceptions, so Backend.call's exceptions are
					// rethrown unchecked.
					return Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
							.getInt("upload") == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	@Test
	public void adminDescribesTheAlbum() throws Exception {
		GroupAlbumSettingActivity setting = openSettings("摄影社");
		setting.findViewById(R.id.desc_parent).performClick();
		final GroupAlbumDescSettingActivity desc = Robolectric.buildActivity(GroupAlbumDescSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		((EditText) desc.findViewById(R.id.edit_text)).setText("每月外拍一次");
		desc.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return desc.isFinishing();
			}
		}));
		// Checked twice: in the album the screen hands back, and in what Backend saved.
		assertEquals("每月外拍一次", ((GroupAlbum) shadowOf(desc).getResultIntent().getSerializableExtra("album")).desc);
		assertEquals("每月外拍一次", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getString("desc"));
	}

	@Test
	public void adminOpensAlbumToAllThenKeepsItToMembers() throws Exception {
		GroupAlbumSettingActivity setting = openSettings("读书会");
		// Two passes. The first chooses all users and expects a public album, and the second
		// chooses album friends and expects a non-public one. The auth screen is reopened each
		// pass because it finishes after saving.
		for (int id : new int[] {R.id.all_user_parent, R.id.all_album_friend_parent}) {
			setting.findViewById(R.id.auth_parent).performClick();
			final GroupAlbumAuthSettingActivityV2 auth = Robolectric.buildActivity(GroupAlbumAuthSettingActivityV2.class,
					shadowOf(setting).getNextStartedActivity()).setup().get();
			// Lets the auth screen load its current choice before another is clicked.
			Backend.idleFor(300);
			auth.findViewById(id).performClick();
			auth.findViewById(R.id.title_right_txt).performClick();
			assertTrue(Backend.idleUntil(new Backend.Cond() {
				public boolean ok() {
					return auth.isFinishing();
				}
			}));
			assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
			// isPublic must be true only for the all-users choice.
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
		// The edit button starts the editor, whose intent is kept so that the result can be
		// matched to it later.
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
		// Handing the editor's result to the notice screen by hand is what makes it show the new
		// text.
		shadowOf(notice).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("周六下午三点排练", ((android.widget.TextView) notice.findViewById(R.id.notice_content)).getText().toString());
		// The notice is read back under the key the backend uses.
		assertEquals("周六下午三点排练", Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getString("annoucement"));
	}

	@Test
	public void adminHandsOverAndLeaves() throws Exception {
		final GroupAlbumSettingActivity setting = openSettings("毕业班");
		final JSONObject friend = Backend.register(Backend.newMobile(), "abc123");
		// The friend joins by code, so there is a member to hand the admin role to.
		String code = Backend.call("POST", "/opoAPI/albums/" + album.id + "/code", me.token, "{}").getString("code");
		Backend.call("POST", "/opoAPI/albums/code/" + code, friend.getString("token"), "{}");

		setting.findViewById(R.id.ch_admin_parent).performClick();
		Intent toChAdmin = shadowOf(setting).getNextStartedActivity();
		final GroupAlbumChAdminActivity chAdmin = Robolectric.buildActivity(GroupAlbumChAdminActivity.class, toChAdmin)
				.setup().get();
		final ListView list = (ListView) chAdmin.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Two rows once loaded: the admin and the friend.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == 2;
			}
		}));
		// Clicks only the friend's row, matched by userId, and passes over the admin's own.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (((GroupAlbumMember) list.getAdapter().getItem(i)).userId.equals(friend.getString("userId"))) {
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		// Confirms the handover in the two-button dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return chAdmin.isFinishing();
			}
		}));
		// The result is forwarded so that the settings screen takes in the handover before its
		// bottom button is used.
		shadowOf(setting).receiveResult(toChAdmin, shadowOf(chAdmin).getResultCode(), shadowOf(chAdmin).getResultIntent());
		// After the handover, my userType reads 0.
		assertEquals(0, Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getInt("userType"));

		// The bottom button leaves the album once its dialog is confirmed.
		setting.findViewById(R.id.bottom_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// peek leaves the intent queued, so it can be taken and checked below.
				return shadowOf(setting).peekNextStartedActivity() != null;
			}
		}));
		Intent home = shadowOf(setting).getNextStartedActivity();
		// Leaving starts an act.album.remove intent that carries the album id.
		assertEquals("act.album.remove", home.getAction());
		assertEquals(album.id, home.getStringExtra("albumId"));
		assertEquals(1, Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, friend.getString("token"),
				null).getInt("member"));
	}

	@Test
	public void memberTurnsOffCommentNotices() throws Exception {
		GroupAlbumSettingActivity setting = openSettings("羽毛球");
		final String push = "/opoAPI/v2/albums/group/pushsetting?albumId=" + album.id;
		// comment is taken as 0 or 1, so after one toggle the expected value is 1 - before: 0
		// becomes 1 and 1 becomes 0.
		final int before = Backend.call("GET", push, me.token, null).getInt("comment");
		setting.findViewById(R.id.push_parent).performClick();
		GroupAlbumPushSettingActivity pushAct = Robolectric.buildActivity(GroupAlbumPushSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// Lets the push screen load its current switches before one is clicked.
		Backend.idleFor(300);
		// push_two is the comment-notice switch, and one click flips it.
		pushAct.findViewById(R.id.push_two).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					// Polls the saved setting, rethrowing Backend.call's checked exceptions
					// unchecked.
					return Backend.call("GET", push, me.token, null).getInt("comment") == 1 - before;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}
}
