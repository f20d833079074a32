package com.android.opo.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import com.android.opo.GlobalXUtil;
import com.android.opo.util.AppInfoMgr;

import opostub.OpoServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test input for the backend stand-in: users and albums made over HTTP (as another phone would),
 * and the main-looper idling that lets Volley deliver.
 */
public class Backend {

	/**
	 * Starts the stand-in and points the app's net layer at it. UserMgr, AppInfoMgr and GlobalXUtil are
	 * made once per process: an earlier test left them on its own application, so they are made again on
	 * this test's (logged out, as a fresh install; GlobalXUtil reads the server setting for Qiniu when made).
	 */
	public static void start() throws Exception {
		System.setProperty("opo.server", OpoServer.start());
		renew();
	}

	/**
	 * Without the stand-in (requests go where the code sends them): the singletons made again on this
	 * test's application, as start() does, and userId logged in on this device.
	 */
	public static UInfo loginOffline(String userId) throws Exception {
		System.clearProperty("opo.server");
		renew();
		UInfo u = new UInfo();
		u.userId = userId;
		u.token = "t";
		u.name = "测试";
		UserMgr.get().login(u);
		return u;
	}

	private static void renew() throws Exception {
		renew(UserMgr.class, "_instance");
		renew(AppInfoMgr.class, "_instance");
		renew(GlobalXUtil.class, "xUtil");
		AppInfoMgr.init(RuntimeEnvironment.getApplication());
		UserMgr.init(RuntimeEnvironment.getApplication());
		GlobalXUtil.init(RuntimeEnvironment.getApplication());
	}

	private static void renew(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static String newMobile() {
		return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
	}

	/** Registers mobile/pw; answers the registration reply (userId, token, refleshToken). */
	public static JSONObject register(String mobile, String pw) throws Exception {
		call("POST", "/opoAPI/self/code/0/" + mobile, null, "");
		return call("POST", "/service/self/registration", null, new JSONObject().put("mobile", mobile).put("pw", pw)
				.put("code", OpoServer.smsCode(mobile)).toString());
	}

	/** Registers a user and logs them in on this device, as the login screens leave it. */
	public static UInfo registerAndLogin(String mobile, String pw) throws Exception {
		JSONObject reg = register(mobile, pw);
		UInfo info = new UInfo();
		info.set(call("GET", "/service/self/info", reg.getString("token"), null));
		info.token = reg.getString("token");
		info.refreshToken = reg.getString("refleshToken");
		info.refreshTime = (int) (System.currentTimeMillis() / 1000);
		UserMgr.get().login(info);
		return info;
	}

	public static JSONObject call(String method, String path, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(OpoServer.start() + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String text = buf.toString("UTF-8");
		if (status >= 400) {
			throw new IllegalStateException(method + " " + path + " -> " + status + " " + text);
		}
		return new JSONObject(text.length() == 0 ? "{}" : text);
	}

	/** Idles the main looper until cond holds or 10 s passed. */
	public static boolean idleUntil(Cond cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.ok()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	public static void idleFor(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			idle();
		}
	}

	/** Runs what is due on the main looper, 10 ms of its clock on (layout frames, short delays). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Cond {
		boolean ok();
	}
}
