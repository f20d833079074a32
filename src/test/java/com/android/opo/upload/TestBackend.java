package com.android.opo.upload;

import static org.junit.Assert.assertEquals;

import com.android.opo.GlobalXUtil;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import opostub.OpoServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in for the upload tests: started, the app pointed at it, a user registered and logged in. */
public final class TestBackend {
	public static String server;

	private TestBackend() {
	}

	public static void start() throws Exception {
		server = OpoServer.start();
		System.setProperty(RequestHandler.SERVER_PROPERTY, server);
		// Qiniu's upload manager reads the server setting when GlobalXUtil is made
		Field x = GlobalXUtil.class.getDeclaredField("xUtil");
		x.setAccessible(true);
		x.set(null, null);
		GlobalXUtil.init(RuntimeEnvironment.getApplication());
	}

	/** Registers the mobile and logs in as the app does after registering (with the user info it fetches). */
	public static UInfo login(String mobile) throws Exception {
		call("POST", "/opoAPI/self/code/0/" + mobile, "{}", null);
		JSONObject reg = new JSONObject(call("POST", "/service/self/registration",
				new JSONObject().put("mobile", mobile).put("pw", "abc123").put("code", OpoServer.smsCode(mobile)).toString(), null));
		UInfo u = new UInfo();
		u.set(new JSONObject(call("GET", "/service/self/info", null, reg.getString("token"))));
		u.token = reg.getString("token");
		UserMgr.get().login(u);
		return u;
	}

	public static String call(String method, String path, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : server + path).openConnection();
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
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
