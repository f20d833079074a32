package com.android.opo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.opo.login.Backend;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The background service against the backend stand-in: on start it fetches the app config and keeps it, and
 * downloads and unpacks the home theme the config names;
 * told by the "act.upgrade" broadcast, it downloads the package the version check names, with a progress
 * notification (the stand-in holds no package at that address: after its retries the service says the
 * download failed, clears the notification and opens no installer).
 */
@RunWith(RobolectricTestRunner.class)
public class OPOServiceTest {

	@Test
	public void start_configFetchedAndKept() throws Exception {
		Backend.start();
		final File config = new File(FileMgr.getSystemConfigFile(RuntimeEnvironment.getApplication()));
		config.delete();
		Robolectric.buildService(OPOService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return config.exists();
			}
		}));
		assertTrue(new JSONObject(new String(FileMgr.readFile(config.getPath()), "UTF-8")).has("appTpl"));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return GlobalXUtil.get().getHomeTheme(RuntimeEnvironment.getApplication()) != null;
			}
		}));
	}

	@Test
	public void packageMissing_downloadErrorShown() throws Exception {
		Backend.start();
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(OPOService.class).create();
		JSONObject version = Backend.call("GET", "/opoAPI/sys/v", null, null);
		File apk = new File(FileMgr.getDownloadPath(), "opo_" + version.getString("name") + ".apk");
		app.sendBroadcast(new Intent("act.upgrade").putExtra("url", version.getString("url"))
				.putExtra("filePath", apk.getPath()));

		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		assertEquals(app.getString(R.string.download_error),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
