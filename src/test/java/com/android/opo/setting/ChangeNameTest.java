package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.opo.R;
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
 * The nickname screen saves the new name on the backend (the stand-in) and keeps it for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameTest {
	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void newNameIsSavedOnTheBackend() throws Exception {
		Backend.start();
		UInfo u = Backend.registerAndLogin("13800007777", "abc123");

		final ChangeNameActivity act = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
		((EditText) act.findViewById(R.id.change_name)).setText("新名字");
		act.findViewById(R.id.title_right_txt).performClick();
		Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		});
		assertTrue(act.isFinishing());
		assertEquals("新名字", UserMgr.get().uInfo.name);

		JSONObject info = Backend.call("GET", "/service/self/info", u.token, null);
		assertEquals("新名字", info.getString("name"));
	}
}
