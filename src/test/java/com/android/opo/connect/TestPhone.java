package com.android.opo.connect;

import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.AppInfoMgr;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone of a test: UserMgr and AppInfoMgr are made once per process, so an earlier test class
 * of this JVM left them on its own application (its preferences, files and Wi-Fi); they are made
 * again on this test's application, requests go where the code sends them, and a user is logged in.
 */
public final class TestPhone {

	private TestPhone() {
	}

	public static UInfo login(String userId) throws Exception {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		reset(UserMgr.class);
		UserMgr.init(RuntimeEnvironment.getApplication());
		reset(AppInfoMgr.class);
		AppInfoMgr.init(RuntimeEnvironment.getApplication());
		UInfo u = new UInfo();
		u.userId = userId;
		u.token = "t";
		u.name = "测试";
		UserMgr.get().login(u);
		return u;
	}

	private static void reset(Class<?> c) throws Exception {
		Field instance = c.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
