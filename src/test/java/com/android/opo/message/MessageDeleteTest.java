/*
 * Robolectric test of deleting messages on the messages tab, run against the OpoServer backend. A
 * invites B to an album, so B's list holds an album invitation as well as the welcome message. The
 * test deletes the invitation through its row's button, then clears the rest. After each step it
 * checks both the adapter count and the server's message list.
 */
package com.android.opo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The messages tab: an album invitation is swiped away (its "delete" button), then "clear" empties the
 * rest (the welcome message).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeleteTest {

	/**
	 * Searches depth first and returns the first ListView in the tree, or null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void swipeDeleteOneThenClearAll() throws Exception {
		Backend.start();
		UInfo a = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		String albumId = Backend.call("POST", "/opoAPI/albums", a.token, new JSONObject().put("name", "旅行").toString())
				.getString("id");
		// B is logged in last, so the screen below runs as B.
		final UInfo b = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		Backend.call("POST", "/opoAPI/albums/" + albumId + "/invitation", a.token,
				new JSONObject().put("userId", new JSONArray().put(b.userId)).toString());

		final MessageActivity act = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("sysMsgs", 1).putExtra("albumMsgs", 1).putExtra("message", 1)).setup().get();
		final ListView msgs = findList(act.findViewById(R.id.msg_list_view));
		// Header rows sit before the messages, so every position and count below is offset by this
		// number.
		final int h = msgs.getHeaderViewsCount();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return msgs.getAdapter() != null && msgs.getAdapter().getCount() == h + 2;
			}
		}));
		// The test does not rely on the row order; it scans from the first non-header row for the
		// InviteMsg.
		int invite = h;
		while (!(msgs.getAdapter().getItem(invite) instanceof InviteMsg)) {
			invite++;
		}
		ViewGroup row = (ViewGroup) msgs.getAdapter().getView(invite, null, msgs);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return msgs.getAdapter().getCount() == h + 1;
			}
		}));
		// Only the welcome message, a SystemMsg, remains in the first message row.
		assertTrue(msgs.getAdapter().getItem(h) instanceof SystemMsg);
		assertEquals(1, Backend.call("GET", "/opoAPI/msgs?timeS=0&limit=20", b.token, null).getJSONArray("msgs").length());

		act.findViewById(R.id.clear_msg_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.findViewById(R.id.empty_lst_tip).getVisibility() == View.VISIBLE;
			}
		}));
		// After clearing, only the header rows remain in the adapter.
		assertEquals(h, msgs.getAdapter().getCount());
		assertEquals(0, Backend.call("GET", "/opoAPI/msgs?timeS=0&limit=20", b.token, null).getJSONArray("msgs").length());
	}
}
