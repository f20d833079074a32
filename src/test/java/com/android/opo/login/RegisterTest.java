package com.android.opo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.android.opo.R;

import opostub.OpoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Register with mobile, SMS code and password against the backend stand-in: RegisterActivity asks
 * for the code (VerCodeControl), registers, fetches the user info and logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void register_logsTheNewUserIn() {
		final String mobile = Backend.newMobile();
		final Activity act = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// typed digits are spaced "xxx xxxx xxxx" by VerCodeControl
		((EditText) act.findViewById(R.id.mobile_edit)).setText(mobile);
		assertEquals(13, ((EditText) act.findViewById(R.id.mobile_edit)).getText().length());
		act.findViewById(R.id.ver_code_get_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return OpoServer.smsCode(mobile) != null;
			}
		}));
		Backend.idle();
		((EditText) act.findViewById(R.id.ver_code_edit)).setText(OpoServer.smsCode(mobile));
		((EditText) act.findViewById(R.id.password_edit)).setText("secret12");
		act.findViewById(R.id.reg_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(UserMgr.get().isLogin());
		assertEquals(mobile, UserMgr.get().uInfo.mobile);
	}
}
