/*
 * Robolectric tests of the login chooser's flows against the OpoServer backend. The register test
 * follows LoginV2Activity to RegisterActivity and then to the first-time profile. The phone-login
 * test tries a wrong password first and then the right one, and ends on HomeActivity. The last
 * test needs no server and checks that a typed space never stays in the mobile field on either
 * screen. Each activity is built from the intent its predecessor started, and results are replayed
 * into the chooser by hand.
 */
package com.android.opo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.home.HomeActivity;

import opostub.OpoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The login chooser's jobs against the backend stand-in: register (LoginV2Activity ->
 * RegisterActivity -> first-time profile) and log in with mobile + password (LoginV2Activity ->
 * LoginActivity -> HomeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * Backend.start runs before every test and renews the singletons, so each test begins logged
	 * out.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void register_thenFirstTimeProfile() throws Exception {
		LoginV2Activity chooser = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
		chooser.findViewById(R.id.login_register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		// The chooser must open registration with request code 116.
		assertEquals(116, started.requestCode);

		final String mobile = Backend.newMobile();
		final Activity reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		((EditText) reg.findViewById(R.id.mobile_edit)).setText(mobile);
		// typed digits are spaced "xxx xxxx xxxx" by VerCodeControl
		assertEquals(13, ((EditText) reg.findViewById(R.id.mobile_edit)).getText().length());
		reg.findViewById(R.id.ver_code_get_btn).performClick();
		// The SMS code is requested asynchronously, so the test polls until OpoServer has one for
		// this mobile.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return OpoServer.smsCode(mobile) != null;
			}
		}));
		((EditText) reg.findViewById(R.id.ver_code_edit)).setText(OpoServer.smsCode(mobile));
		((EditText) reg.findViewById(R.id.password_edit)).setText("secret12");
		reg.findViewById(R.id.reg_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return reg.isFinishing();
			}
		}));
		// Registering by itself logs the user in on the device, with the mobile that was typed.
		assertTrue(UserMgr.get().isLogin());
		assertEquals(mobile, UserMgr.get().uInfo.mobile);

		// Replaying the register result makes the chooser start the first-time profile screen with
		// request code 166.
		shadowOf(chooser).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		started = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(BaseUInfoEditActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(166, started.requestCode);
		Activity profile = Robolectric.buildActivity(BaseUInfoEditActivity.class, started.intent).setup().get();
		// The profile screen must prefill the name the server gave the user at registration.
		assertEquals(Backend.call("GET", "/service/self/info", UserMgr.get().uInfo.token, null).getString("name"),
				((EditText) profile.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void phoneLogin_opensHome() throws Exception {
		String mobile = Backend.newMobile();
		// The server-assigned name is kept to check the home self tab later.
		String name = Backend.register(mobile, "secret12").getString("name");

		LoginV2Activity chooser = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
		chooser.findViewById(R.id.login_phone).performClick();
		ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

		final Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText(mobile);
		// a wrong password first: the stand-in answers 401, the screen stays
		((EditText) login.findViewById(R.id.password_edit)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A failed login leaves nothing to wait for, so the test idles a fixed 1.5 s and then
		// checks that the screen is still open and no one is logged in.
		Backend.idleFor(1500);
		assertFalse(login.isFinishing());
		assertFalse(UserMgr.get().isLogin());

		((EditText) login.findViewById(R.id.password_edit)).setText("secret12");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return login.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(UserMgr.get().isLogin());
		assertEquals(mobile, UserMgr.get().uInfo.mobile);

		// The chooser is given RESULT_OK with no data; it must start home with isFromLogin set and
		// then finish.
		shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null);
		Intent home = shadowOf(chooser).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isFromLogin", false));
		assertTrue(chooser.isFinishing());
		HomeActivity homeAct = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// The self tab must show the server-assigned name of the logged-in user.
		homeAct.findViewById(R.id.self_menu).performClick();
		assertEquals(name, ((TextView) homeAct.findViewById(R.id.selfview_name)).getText().toString());
	}

	@Test
	public void spaceTypedInMobile_isDropped() throws Exception {
		// This test needs no server calls; both screens are built without an intent.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText mobile = (EditText) login.findViewById(R.id.mobile_edit);
		mobile.setText("13");
		// The space is appended to the field's editable text, as typing would add it; the field
		// must still read "13".
		mobile.getText().append(" ");
		assertEquals("13", mobile.getText().toString());

		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		mobile = (EditText) reg.findViewById(R.id.mobile_edit);
		mobile.setText("13");
		mobile.getText().append(" ");
		assertEquals("13", mobile.getText().toString());
	}
}
