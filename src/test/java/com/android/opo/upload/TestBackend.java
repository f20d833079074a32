package com.android.opo.upload;

import com.android.opo.GlobalXUtil;
import com.android.opo.login.Backend;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** The backend stand-in for uploads: as {@link Backend#start()}, and Qiniu's upload manager made again to use it. */
public final class TestBackend {

	private TestBackend() {
	}

	public static void start() throws Exception {
		Backend.start();
		// GlobalXUtil reads the server setting for Qiniu when it is made, once per process
		Field x = GlobalXUtil.class.getDeclaredField("xUtil");
		x.setAccessible(true);
		x.set(null, null);
		GlobalXUtil.init(RuntimeEnvironment.getApplication());
	}
}
