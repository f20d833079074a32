package com.android.opo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.opo.home.HomeActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.util.OPOTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user last signed in over a day ago: the launcher renews the login token and the PC-connection key
 * on the backend stand-in, keeps them (also across a restart of the app) and goes on to home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRefreshTest {

	@Test
	public void dayOld_tokenAndKeyRenewed() throws Exception {
		Backend.start();
		OPOTools.getEditor(RuntimeEnvironment.getApplication(), "device_data").putBoolean("is_guided", true).commit();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		JSONObject conn = Backend.call("POST", "/opoAPI/v2/transmission", me.token, "{}");
		me.key = conn.getString("key");
		me.tid = conn.getInt("tid");
		me.refreshTime = (int) (System.currentTimeMillis() / 1000) - 2 * 86400;
		final String oldToken = me.token;
		UserMgr.get().login(me);
		// the app is started again: the user is read back from what it stored
		Backend.start();

		final String oldKey = me.key;
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return shadowOf(splash).peekNextStartedActivity() != null && !oldKey.equals(UserMgr.get().uInfo.key);
			}
		}));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		UInfo now = UserMgr.get().uInfo;
		assertNotEquals(oldToken, now.token);
		assertTrue(now.key.length() > 0);
		// the new token is the one the stand-in accepts
		assertEquals(me.userId, Backend.call("GET", "/service/self/info", now.token, null).getString("userId"));
	}
}
