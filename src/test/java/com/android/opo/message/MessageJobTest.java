/*
 * Robolectric test of the message centre run as two users against the OpoServer backend. setUp has
 * A create an album and invite B, then leaves B logged in. The test first accepts the invitation
 * on B's messages tab and checks B's albums on the server. It then switches the device to A, where
 * the notices tab must show the album notice. Destroying that screen must mark the notices read,
 * and "clear" must empty the tab.
 */
package com.android.opo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The message centre against the backend stand-in: B accepts A's album invitation on the messages
 * tab; A then finds "B joined" on the notices tab (UnreadCommentCtrl), and leaving the screen marks
 * the notices read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
	/**
	 * Set in setUp: A owns the album and sends the invitation.
	 */
	private UInfo a;
	/**
	 * The invited user, and the one logged in when each test starts.
	 */
	private UInfo b;
	private String albumId;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		a = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		albumId = Backend.call("POST", "/opoAPI/albums", a.token, new JSONObject().put("name", "同学会").toString())
				.getString("id");
		// B is registered and logged in after A, so screens start as B.
		b = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		Backend.call("POST", "/opoAPI/albums/" + albumId + "/invitation", a.token,
				new JSONObject().put("userId", new JSONArray().put(b.userId)).toString());
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void acceptInvitation_thenInviterSeesNotice() throws Exception {
		// B: the messages tab, as the "message"=1 push opens it
		Intent i = new Intent().putExtra("sysMsgs", 1).putExtra("albumMsgs", 1).putExtra("message", 1);
		final MessageActivity msgAct = Robolectric.buildActivity(MessageActivity.class, i).setup().get();
		final ListView msgs = findList(msgAct.findViewById(R.id.msg_list_view));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Waits for at least two message rows, the invitation and the welcome message.
				return msgs.getAdapter() != null && msgs.getAdapter().getCount() >= msgs.getHeaderViewsCount() + 2;
			}
		}));
		Message invite = null;
		// If the list held several invitations, the last one found would be used.
		for (int p = 0; p < msgs.getAdapter().getCount(); p++) {
			Object o = msgs.getAdapter().getItem(p);
			if (o instanceof InviteMsg) {
				invite = (InviteMsg) o;
			}
		}
		assertTrue(invite != null);
		// The invitation field is 0 before answering; after the tap the test waits for it to
		// become 1.
		assertEquals(0, ((InviteMsg) invite).invitation);
		int pos = 0;
		// The row is located by identity, so its freshly built view belongs to that very message.
		while (msgs.getAdapter().getItem(pos) != invite) {
			pos++;
		}
		View row = msgs.getAdapter().getView(pos, null, msgs);
		TextView agree = (TextView) row.findViewById(R.id.item_btn);
		assertEquals(msgAct.getString(R.string.agree), agree.getText().toString());
		agree.performClick();
		final InviteMsg accepted = (InviteMsg) invite;
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return accepted.invitation == 1;
			}
		}));
		JSONObject albums = Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=1&height=1&mode=2&limit=21", b.token, null);
		assertTrue(albums.toString().contains(albumId));

		// A: the notices tab
		UserMgr.get().login(a);
		// Before the screen is opened, the server counts exactly one unread album notice for A.
		assertEquals(1, Backend.call("GET", "/opoAPI/v2/msgs/main", a.token, null).getInt("albumNoticeMsgs"));
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("albumMsgs", 1)).setup();
		final ListView notices = findList(c.get().findViewById(R.id.notice_list_view));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return notices.getAdapter() != null && notices.getAdapter().getCount() > notices.getHeaderViewsCount();
			}
		}));
		// The first row after the headers is expected to be the notice about the invitation B
		// accepted.
		View notice = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
		assertTrue(((TextView) notice.findViewById(R.id.item_content)).getText().toString().contains("同学会"));
		assertEquals(View.GONE, c.get().findViewById(R.id.empty_lst_tip).getVisibility());
		// The lifecycle is driven to destroy, and 500 ms of idling lets the mark-read request
		// finish before the server is asked again.
		c.pause().stop().destroy();
		Backend.idleFor(500);
		assertEquals(0, Backend.call("GET", "/opoAPI/v2/msgs/main", a.token, null).getInt("albumNoticeMsgs"));

		// "clear" empties the notices tab
		final MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = findList(again.findViewById(R.id.notice_list_view));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		}));
		again.findViewById(R.id.clear_msg_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return again.findViewById(R.id.empty_lst_tip).getVisibility() == View.VISIBLE;
			}
		}));
		// After clearing, only the header rows remain in the notices adapter.
		assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
	}
}
