/*
 * Robolectric test of password reset, run against the OpoServer backend. A user is registered with
 * an old password but left logged out on the device. LoginActivity opens FindPWActivity, which
 * requests an SMS code and sets a new password. The test then replays FindPWActivity's result and
 * data into LoginActivity. The test passes only if that hand-off alone logs the user in and the
 * new token is accepted by the server.
 */
package com.android.opo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.android.opo.R;

import opostub.OpoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Reset a forgotten password from the phone-login screen: FindPWActivity asks for an SMS code, sets the
 * new password on the backend stand-in and hands the login back to LoginActivity, which logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPWTest {

	@Test
	public void resetPassword_logsIn() throws Exception {
		Backend.start();
		final String mobile = Backend.newMobile();
		// register only creates the account, so the device stays logged out as start() left it.
		String userId = Backend.register(mobile, "old123").getString("userId");

		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pw_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// The login screen must open the reset screen with request code 117.
		assertEquals(117, started.requestCode);

		final Activity find = Robolectric.buildActivity(FindPWActivity.class, started.intent).setup().get();
		((EditText) find.findViewById(R.id.mobile_edit)).setText(mobile);
		find.findViewById(R.id.ver_code_get_btn).performClick();
		// The code request is asynchronous; OpoServer records the code per mobile once it arrives.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return OpoServer.smsCode(mobile) != null;
			}
		}));
		((EditText) find.findViewById(R.id.ver_code_edit)).setText(OpoServer.smsCode(mobile));
		((EditText) find.findViewById(R.id.password_edit)).setText("new456");
		find.findViewById(R.id.confirm_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return find.isFinishing();
			}
		}));

		// The result intent is forwarded too, since the login screen finishes the login from what
		// the reset screen hands back.
		shadowOf(login).receiveResult(started.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return login.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(userId, UserMgr.get().uInfo.userId);
		// The stored token must work against the server and belong to this mobile.
		assertEquals(mobile, Backend.call("GET", "/service/self/info", UserMgr.get().uInfo.token, null).getString("mobile"));
	}
}
