/*
 * Sets up three photos in a fake media store and a local HttpServer as the PC, which reports two
 * of them as backed up and answers every other path with a backup folder path. Opening the backup
 * screen records the PC's list in SystemAlbumGlobalData. The clear screen then deletes those two
 * files and starts the info screen, whose texts are checked. Both album singletons are reset
 * before the test and after it, so each run starts from empty data.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.login.Backend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The photos the PC reports as backed up are recorded when the backup screen opens; "clear backed-up
 * photos" then deletes just those from the phone and shows the space freed and where the PC keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupCleanupTest {
	private HttpServer pc;

	@After
	public void tearDown() throws Exception {
		pc.stop(0);
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			// The singleton field is private, so reflection clears it.
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void backedUpPhotosAreClearedFromThePhone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-cleanup");
		Context app = RuntimeEnvironment.getApplication();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		final File a = new File(dcim, "Camera/a.jpg");
		final File b = new File(dcim, "Camera/b.jpg");
		File c = new File(dcim, "Camera/c.jpg");
		FakeMediaProvider.insertPhoto(a, 1500000000000L);
		FakeMediaProvider.insertPhoto(b, 1500000100000L);
		FakeMediaProvider.insertPhoto(c, 1500000200000L);
		// Only a and b are listed, so c must survive the clear.
		final JSONArray backedUp = new JSONArray()
				.put(new JSONObject().put("fileId", a.getAbsolutePath()).put("flag", 0))
				.put(new JSONObject().put("fileId", b.getAbsolutePath()).put("flag", 0));
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pc.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// Any path other than /system_album_update gets the folder path, which the info
				// screen later shows.
				byte[] bytes = (path.equals("/system_album_update") ? backedUp.toString() : "{\"path\":\"D:/OPO\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		pc.start();
		// as OPOService makes them
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// init runs after the reset so the data is built for this test's media store.
		SystemAlbumGlobalData.init(app);
		ClearLikePicData.init(app);
		GlobalXUtil.get().setConnectIP(app, "127.0.0.1:" + pc.getAddress().getPort());
		// Setting status 2 directly skips the connect handshake.
		GlobalXUtil.get().setConnectStatus(2);

		Robolectric.buildActivity(SystemAlbumBackupActivity.class).setup();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// the PC's answer is read off the main thread, one path at a time
				return SystemAlbumGlobalData.get().mapBackUpList.containsKey(a.getAbsolutePath())
						&& SystemAlbumGlobalData.get().mapBackUpList.containsKey(b.getAbsolutePath());
			}
		}));
		// Exactly two entries: c, absent from the PC's list, was not recorded.
		assertEquals(2, SystemAlbumGlobalData.get().mapBackUpList.size());

		final Activity clear = Robolectric.buildActivity(SystemAlbumClearBackUpActivity.class).setup().get();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// Waiting for this view keeps the finish click from landing before the screen has
				// its data.
				return clear.findViewById(R.id.system_album_backup_data).isShown();
			}
		}));
		clear.findViewById(R.id.finish_btn).performClick();
		final Intent[] result = new Intent[1];
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// Polled until the clear screen starts its next activity, the info screen whose
				// intent is reused below.
				result[0] = shadowOf(clear).getNextStartedActivity();
				return result[0] != null;
			}
		}));
		// Only the files the PC listed are gone.
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertTrue(c.exists());

		final Activity info = Robolectric.buildActivity(BackupOrRestoreInfoActivity.class, result[0]).setup().get();
		// 8B is the freed size the info screen formats into this string.
		assertEquals(info.getString(R.string.clear_back_up_restore, "8B"),
				((TextView) info.findViewById(R.id.restore_text)).getText().toString());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				// The path comes from the PC's answer, fetched after the screen opens, so it is
				// polled.
				return "D:/OPO".equals(((TextView) info.findViewById(R.id.backup_path)).getText().toString());
			}
		}));
	}
}
