package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.android.opo.R;
import com.android.opo.connect.TestPhone;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import opostub.OpoServer;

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
	private String server;

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void newNameIsSavedOnTheBackend() throws Exception {
		TestPhone.login("nobody");
		server = OpoServer.start();
		System.setProperty(RequestHandler.SERVER_PROPERTY, server);
		String mobile = "13800007777";
		call("POST", "/opoAPI/self/code/0/" + mobile, "{}", null);
		JSONObject reg = new JSONObject(call("POST", "/service/self/registration",
				new JSONObject().put("mobile", mobile).put("pw", "abc123").put("code", OpoServer.smsCode(mobile)).toString(), null));
		UInfo u = new UInfo();
		u.userId = reg.getString("userId");
		u.token = reg.getString("token");
		u.name = "旧名字";
		UserMgr.get().login(u);

		ChangeNameActivity act = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
		((EditText) act.findViewById(R.id.change_name)).setText("新名字");
		act.findViewById(R.id.title_right_txt).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!act.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(act.isFinishing());
		assertEquals("新名字", UserMgr.get().uInfo.name);

		JSONObject info = new JSONObject(call("GET", "/service/self/info", null, u.token));
		assertEquals("新名字", info.getString("name"));
	}

	private String call(String method, String path, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
