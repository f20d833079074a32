package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening the scan screen fetches the LAN transfer key from the backend and keeps it with the user,
 * with the web address of the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmissionKeyTest {

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void scanScreenKeepsTheTransferKey() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		Robolectric.buildActivity(ConnectQRCodeActivity.class, new Intent().putExtra("type", 0)).setup();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return UserMgr.get().uInfo.key != null && UserMgr.get().uInfo.key.length() > 0;
			}
		}));
		UInfo u = UserMgr.get().uInfo;
		assertTrue(u.refreshTimeKey > 0);
		assertTrue(UserMgr.get().getWebUrl().endsWith("/pc/" + u.tid));
		// the backend knows the key: asked with it, it keeps it
		JSONObject again = Backend.call("POST", "/opoAPI/v2/transmission", me.token,
				new JSONObject().put("key", u.key).put("tid", u.tid).put("ip", "x").toString());
		assertEquals(u.key, again.getString("key"));
	}
}
