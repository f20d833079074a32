/*
 * Covers a group album's member flows through the app's own screens, using Backend calls both to
 * set up state and to check what the screens saved. openMemberList is the shared setup for most
 * tests. It registers an admin and a friend, makes an album, lets the friend join with a fresh
 * invitation code and post one photo, then opens the member list and waits for exactly one member
 * row. Each next activity is built from the intent the previous screen started, and
 * Backend.idleUntil polls wherever a screen loads or saves in the background. The fields carry the
 * setup's users, album and member-list screen into the test bodies.
 */
package com.android.opo.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.QrCodeShareActivity;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.life.LifeAlbumActivity;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.ui.widget.lst.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A friend joins the group album with its invitation code; the admin sees him in the member list,
 * opens his profile and expels him, or looks at the photos he put in the album; invited from another
 * album of the admin's (or found by his mobile), he gets an invitation. His profile opens his public life album, read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumMemberTest {

	/**
	 * Filled by openMemberList, or by a test that does its own setup. me is the admin with his
	 * token, friend is the register answer holding userId and token, and members is the list
	 * screen whose started intents lead to profiles.
	 */
	private UInfo me;
	private GroupAlbum album;
	private JSONObject friend;
	private GroupAlbumMemberListActivity members;

	/** A friend joins my album with its code and uploads a photo; I open the album's member list. */
	private ListView openMemberList() throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		album = GroupAlbumTest.albumWithPhotos(me, "篮球队", 1);
		friend = Backend.register(Backend.newMobile(), "abc123");
		// The admin asks for a code, and the friend joins the album by redeeming it.
		String code = Backend.call("POST", "/opoAPI/albums/" + album.id + "/code", me.token, "{}").getString("code");
		Backend.call("POST", "/opoAPI/albums/code/" + code, friend.getString("token"), "{}");
		try {
			// Posts one picture into the album under the friend's token; the answer is not an
			// object, so the exception is caught below.
			Backend.call("POST", "/api/albums/" + album.id + "/docs/new", friend.getString("token"), new JSONObject()
					.put("desc", "").put("pics", new JSONArray().put(new JSONObject().put("time", 1500000000))).toString());
		} catch (JSONException arrayAnswer) {
			// the upload answer is an array (keys and tokens), which Backend.call does not read
		}

		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", album);
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		// The member row of the album screen starts the member list, which is taken from the
		// shadow's queue.
		albumAct.findViewById(R.id.album_member_parent).performClick();
		Intent toMembers = shadowOf(albumAct).getNextStartedActivity();
		members = Robolectric.buildActivity(GroupAlbumMemberListActivity.class, toMembers).setup().get();
		final ListView list = (ListView) members.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				ListAdapter a = list.getAdapter();
				// Header rows are subtracted, so this waits for exactly one member row, the
				// friend's, as the first test asserts.
				return a.getCount() - list.getHeaderViewsCount() == 1;
			}
		}));
		return list;
	}

	@Test
	public void adminListsAndExpelsAMember() throws Exception {
		ListView list = openMemberList();
		// The first row after the headers is the only member row.
		int row = list.getHeaderViewsCount();
		GroupAlbumMember him = (GroupAlbumMember) list.getAdapter().getItem(row);
		assertEquals(friend.getString("userId"), him.userId);
		// The row is built from the adapter and clicked directly, which starts the profile screen
		// as a tap would.
		View rowView = list.getAdapter().getView(row, null, list);
		rowView.performClick();
		Intent toProfile = shadowOf(members).getNextStartedActivity();
		final AlbumMemberDetailActivity profile = Robolectric.buildActivity(AlbumMemberDetailActivity.class, toProfile)
				.setup().get();
		profile.findViewById(R.id.bottom_btn).performClick();
		// Confirms the expel in the two-button dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return profile.isFinishing();
			}
		}));
		// After the expel, the profile finishes with code 1000 and the album info counts one
		// member.
		assertEquals(1000, shadowOf(profile).getResultCode());
		assertEquals(1, Backend.call("GET", "/opoAPI/v2/albums/group/info?albumId=" + album.id, me.token, null)
				.getInt("member"));
	}

	@Test
	public void memberProfileShowsHisPhotosInTheGallery() throws Exception {
		ListView list = openMemberList();
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		AlbumMemberDetailActivity profile = Robolectric.buildActivity(AlbumMemberDetailActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		// second tab: his photos in this album
		((ViewGroup) profile.findViewById(R.id.title_indicate_parent)).getChildAt(1).performClick();
		// The adapter lives on the list inside the pull-to-refresh wrapper.
		final ListView photos = ((PullToRefreshListView) profile.findViewById(R.id.pull_list_view)).getRefreshableView();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Waits until exactly the friend's one photo is shown.
				return GroupAlbumTest.shownDocs(photos.getAdapter()).size() == 1;
			}
		}));
		int row = 0;
		// The list mixes other items with AlbumDoc[] groups, and the first such group holds the
		// photo the wait above has seen.
		while (!(photos.getAdapter().getItem(row) instanceof AlbumDoc[])) {
			row++;
		}
		// item_pic_1 is the first picture slot of that row.
		photos.getAdapter().getView(row, null, photos).findViewById(R.id.item_pic_1).performClick();
		Intent toGallery = shadowOf(profile).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
		// The gallery pages over that single photo.
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.view_page)).getAdapter().getCount());
	}
	@Test
	public void memberProfileOpensHisPublicLifeAlbumReadOnly() throws Exception {
		ListView list = openMemberList();
		try {
			// A photo in the friend's life album, posted after the member list loaded; the profile
			// opened below fetches it afresh.
			Backend.call("POST", "/api/v2/albums/life", friend.getString("token"), new JSONObject().put("desc", "")
					.put("pics", new JSONArray().put(new JSONObject().put("time", 1500000000))).toString());
		} catch (JSONException arrayAnswer) {
			// the upload answer is an array (keys and tokens), which Backend.call does not read
		}
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		AlbumMemberDetailActivity profile = Robolectric.buildActivity(AlbumMemberDetailActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		// first tab: his public albums, his life album first
		final ListView albums = ((PullToRefreshListView) profile.findViewById(R.id.pull_list_view)).getRefreshableView();
		// A one-element array, so the anonymous Cond can write the row it found; -1 means not
		// found yet.
		final int[] row = {-1};
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Each poll rescans every row and keeps the last group whose first album is a
				// LifeAlbum.
				for (int i = 0; i < albums.getAdapter().getCount(); i++) {
					Object item = albums.getAdapter().getItem(i);
					if (item instanceof Album[] && ((Album[]) item)[0] instanceof LifeAlbum) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		}));
		// item_parent_1 is the first album slot of that row.
		albums.getAdapter().getView(row[0], null, albums).findViewById(R.id.item_parent_1).performClick();
		LifeAlbumActivity life = Robolectric.buildActivity(LifeAlbumActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		final ListView photos = (ListView) life.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GroupAlbumTest.shownDocs(photos.getAdapter()).size() == 1;
			}
		}));
		// For a visitor, neither the settings button nor the bottom menu is shown.
		assertEquals(View.GONE, life.findViewById(R.id.album_setting_btn).getVisibility());
		assertEquals(View.GONE, life.findViewById(R.id.bottom_menu_parent).getVisibility());
	}

	@Test
	public void adminInvitesFriendsOfAnotherAlbum() throws Exception {
		// Called only for its setup: the friend is now a member of the first album, which can be
		// offered as a source of invitees.
		openMemberList();
		GroupAlbum other = GroupAlbumTest.albumWithPhotos(me, "新相册", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class);
		open.putExtra("album", other);
		GroupAlbumActivity albumAct = Robolectric.buildActivity(GroupAlbumActivity.class, open).setup().get();
		// the album's settings, "add member"
		albumAct.findViewById(R.id.album_setting_btn).performClick();
		GroupAlbumSettingActivity setting = Robolectric.buildActivity(GroupAlbumSettingActivity.class,
				shadowOf(albumAct).getNextStartedActivity()).setup().get();
		// 300 ms for the settings screen to load before add is clicked.
		Backend.idleFor(300);
		setting.findViewById(R.id.add_btn).performClick();
		final GroupAlbumListActivityV2 invite = Robolectric.buildActivity(GroupAlbumListActivityV2.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		final ExpandableListView albums = (ExpandableListView) invite.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Only one group, the first album, is listed for picking.
				return albums.getExpandableListAdapter().getGroupCount() == 1;
			}
		}));
		// face to face: the album's invitation as a QR code
		invite.findViewById(R.id.inv_face2face_parent).performClick();
		QrCodeShareActivity qr = Robolectric.buildActivity(QrCodeShareActivity.class,
				shadowOf(invite).getNextStartedActivity()).setup().get();
		final ImageView qrImage = (ImageView) qr.findViewById(R.id.qr_code_image);
		// Waits until the invitation has been fetched and its QR image set.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return qrImage.getDrawable() != null;
			}
		}));
		// tick the whole 篮球队 album: its members are fetched and all picked
		albums.getExpandableListAdapter().getGroupView(0, false, null, albums).findViewById(R.id.flag).performClick();
		// Gives the picked album's member fetch time to finish before the pick is confirmed.
		Backend.idleFor(300);
		invite.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return invite.isFinishing();
			}
		}));
		// The first of up to 20 messages since time 0 in the friend's inbox must name the new
		// album.
		JSONObject msg = Backend.call("GET", "/opoAPI/msgs?timeS=0&limit=20", friend.getString("token"), null)
				.getJSONArray("msgs").getJSONObject(0);
		assertEquals(other.id, msg.getString("aid"));
	}

	@Test
	public void adminFindsAUserByMobileAndInvitesHim() throws Exception {
		// Does not use openMemberList: the friend shares no album with the admin and is found only
		// by his mobile.
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		album = GroupAlbumTest.albumWithPhotos(me, "篮球队", 1);
		String mobile = Backend.newMobile();
		friend = Backend.register(mobile, "abc123");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumListActivityV2.class);
		open.putExtra("album", album);
		GroupAlbumListActivityV2 invite = Robolectric.buildActivity(GroupAlbumListActivityV2.class, open).setup().get();
		// Tapping the search field opens the search screen instead of taking input.
		invite.findViewById(R.id.id_or_mobile_edit).performClick();
		SearchUserInWorldActivity search = Robolectric.buildActivity(SearchUserInWorldActivity.class,
				shadowOf(invite).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.id_or_mobile_edit)).setText(mobile);
		search.findViewById(R.id.search_btn).performClick();
		final ListView found = (ListView) search.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The adapter may be unset until the first search answers, hence the null check.
				return found.getAdapter() != null && found.getAdapter().getCount() > found.getHeaderViewsCount();
			}
		}));
		found.getAdapter().getView(found.getHeaderViewsCount(), null, found).performClick();
		AlbumMemberDetailActivity profile = Robolectric.buildActivity(AlbumMemberDetailActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		// For this non-member, the bottom button sends an invitation, which is checked through his
		// inbox.
		profile.findViewById(R.id.bottom_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				try {
					// Cond.ok declares no checked exceptions, so Backend.call's exceptions are
					// rethrown unchecked; the poll repeats until the message arrives.
					return Backend.call("GET", "/opoAPI/msgs?timeS=0&limit=20", friend.getString("token"), null)
							.getJSONArray("msgs").getJSONObject(0).optString("aid").equals(album.id);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}
}
