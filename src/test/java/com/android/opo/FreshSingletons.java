package com.android.opo;

import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric plugin (META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin):
 * before each test the app's process-wide singletons are dropped, so that OPOApplication.onCreate
 * makes them anew for the test's own Application, as a new process would.
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		clear(GlobalXUtil.class, "xUtil");
		clear(UserMgr.class, "_instance");
		clear(AppInfoMgr.class, "_instance");
		clear(OPOToast.class, "_instance");
		clear(SystemAlbumGlobalData.class, "_instance");
		clear(ClearLikePicData.class, "_instance");
		clear(ImageLoader.class, "instance");
	}

	private static void clear(Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
