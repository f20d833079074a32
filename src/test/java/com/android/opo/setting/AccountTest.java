/*
 * Runs a whole account flow against the test backend. First a password change is refused for a
 * wrong old password and accepted for the right one. Then a restart with a refresh time pushed
 * back a day renews the token through SplashActivity, and the mobile is changed using an SMS code
 * read from the stub server. Last, the user logs out, which opens LoginV2Activity and leaves the
 * old token rejected by the backend. Results of the child screens are passed back to the account
 * screen by hand, in the order they finish.
 */
package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.splash.SplashActivity;
import com.android.opo.util.OPOTools;

import opostub.OpoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account page: the password is changed (a wrong old one is refused) and the next day's start renews
 * the login with the refresh token the change gave, the mobile is changed with an SMS code, and logging out ends the session on the backend and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void tearDown() {
		// Clears the server setting so it does not carry over to later tests in the same JVM.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void changePasswordAndMobileThenLogout() throws Exception {
		Backend.start();
		String mobile = Backend.newMobile();
		Backend.registerAndLogin(mobile, "abc123");
		AccountMangeActivity account = Robolectric.buildActivity(AccountMangeActivity.class).setup().get();
		// The account screen shows the mobile the user registered with.
		assertEquals(mobile, ((TextView) account.findViewById(R.id.mobile)).getText().toString());

		account.findViewById(R.id.resetPassword).performClick();
		ShadowActivity.IntentForResult toPw = shadowOf(account).getNextStartedActivityForResult();
		final Activity pw = Robolectric.buildActivity(SettingPasswordActivity.class, toPw.intent).setup().get();
		((EditText) pw.findViewById(R.id.old_pw_edit)).setText("wrong1");
		((EditText) pw.findViewById(R.id.new_pw_edit)).setText("xyz789");
		((EditText) pw.findViewById(R.id.confirm_pw_edit)).setText("xyz789");
		pw.findViewById(R.id.title_right_txt).performClick();
		// The refusal arrives asynchronously as a toast, so the test polls the latest toast's text
		// instead of checking once.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return "原密码错误".equals(toastText());
			}
		}));
		((EditText) pw.findViewById(R.id.old_pw_edit)).setText("abc123");
		pw.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return pw.isFinishing();
			}
		}));
		// a day later the app starts again (the user read back from what it stored) and renews the login
		OPOTools.getEditor(RuntimeEnvironment.getApplication(), "device_data").putBoolean("is_guided", true).commit();
		UInfo me = UserMgr.get().uInfo;
		// Taking 86400 seconds off refreshTime makes the stored login look a day old.
		me.refreshTime -= 86400;
		UserMgr.get().login(me);
		// The token from before the restart; a different token afterwards shows the renewal took
		// place.
		final String changed = me.token;
		// The backend is started again before the splash screen runs.
		Backend.start();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return !changed.equals(UserMgr.get().uInfo.token);
			}
		}));
		String token = UserMgr.get().uInfo.token;
		// The renewed token must still belong to the same user.
		assertEquals(me.userId, Backend.call("GET", "/service/self/info", token, null).getString("userId"));
		// the backend now takes the new password as the old one (and issues a new token)
		String md5 = OPOTools.digestMD5("xyz789");
		// Sending the MD5 of xyz789 as both old and new password gets a fresh token; it is stored
		// in UserMgr and in the local variable, so both the app and the checks below use it.
		token = UserMgr.get().uInfo.token = Backend.call("POST", "/opoAPI/self/password2", token,
				new JSONObject().put("pwd", md5).put("newPwd", md5).toString()).getString("token");
		// The password screen's result is passed back only now, after the backend has issued the
		// latest token.
		shadowOf(account).receiveResult(toPw.intent, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());

		final String newMobile = Backend.newMobile();
		account.findViewById(R.id.mobile_parent).performClick();
		ShadowActivity.IntentForResult toPhone = shadowOf(account).getNextStartedActivityForResult();
		final Activity phone = Robolectric.buildActivity(ChangePhoneActivity.class, toPhone.intent).setup().get();
		((EditText) phone.findViewById(R.id.mobile_edit)).setText(newMobile);
		phone.findViewById(R.id.ver_code_get_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// The stub server keeps the code it would have texted, so the test can type it in
				// once it exists.
				return OpoServer.smsCode(newMobile) != null;
			}
		}));
		((EditText) phone.findViewById(R.id.ver_code_edit)).setText(OpoServer.smsCode(newMobile));
		// This view submits the change on the phone screen.
		phone.findViewById(R.id.exit_parent).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return phone.isFinishing();
			}
		}));
		// The change is checked on the backend first, then on the account screen once the result
		// has been passed back.
		assertEquals(newMobile, Backend.call("GET", "/service/self/info", token, null).getString("mobile"));
		shadowOf(account).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals(newMobile, ((TextView) account.findViewById(R.id.mobile)).getText().toString());

		account.findViewById(R.id.exit_parent).performClick();
		// Logout asks for confirmation in a dialog; the right button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		Intent login = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginV2Activity.class.getName(), login.getComponent().getClassName());
		// The local session ends at once, while the backend logout may still be in flight.
		assertFalse(UserMgr.get().isLogin());
		final String oldToken = token;
		// Polls until the old token is refused, because the logout request is asynchronous; an
		// exception from Backend.call counts as refused.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				try {
					Backend.call("GET", "/service/self/info", oldToken, null);
					return false;
				} catch (Exception e) {
					return true;
				}
			}
		}));
	}

	/**
	 * Returns null when no toast has been shown, otherwise the text of txt_prompt in the latest
	 * toast's custom view.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString();
	}
}
