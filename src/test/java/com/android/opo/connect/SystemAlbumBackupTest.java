/*
 * Drives SystemAlbumBackupActivity against a local HTTP server that plays the PC, with two photos
 * in a fake media provider and a sticky battery broadcast at level 80. The first test waits for
 * the album list to fill, clicks the finish button, and checks the pre-upload count, both uploads
 * and the finish broadcast's total. The second holds the first upload open on the release latch
 * and sets connect status 3 meanwhile. It then releases the upload and expects a break broadcast
 * with no second upload. The server records pre-upload and upload bodies in two lists shared with
 * the test thread.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.android.opo.GlobalXUtil;
import com.android.opo.OPOService;
import com.android.opo.R;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.Backend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Backing up the system album to the PC: with the PC connected and the battery charged, "back up"
 * sends the count, then every photo, and the PC's list is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAlbumBackupTest {
	private HttpServer pc;
	/**
	 * Bodies of /sys_upload calls, appended on server threads and read by the test thread;
	 * preUploads below does the same for /sys_pre_upload.
	 */
	private final List<String> uploads = new CopyOnWriteArrayList<String>();
	private final List<String> preUploads = new CopyOnWriteArrayList<String>();
	/**
	 * Each /sys_upload handler waits on this latch for up to 10 seconds before answering. The
	 * default count of zero lets uploads answer at once; the second test replaces it with a count
	 * of one to hold the first upload.
	 */
	private CountDownLatch release = new CountDownLatch(0);

	@After
	public void tearDown() {
		// Counts down first, so an upload handler still waiting on the latch returns before the
		// server is stopped.
		release.countDown();
		pc.stop(0);
	}

	@Test
	public void allPhotosGoToThePc() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The fake provider is registered under the media authority, so the app's media queries
		// reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-sysbackup");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Timestamps are in milliseconds and lie 100000 apart, so the two photos are 100 seconds
		// apart.
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/one.jpg"), 1500000000000L);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/two.jpg"), 1500000100000L);
		Context app = RuntimeEnvironment.getApplication();
		// Sent sticky, so a later registration for battery changes receives level 80 at once
		// without a real battery.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		startPc();
		SystemAlbumGlobalData.init(app);
		Robolectric.buildService(OPOService.class).create();
		final int[] finished = {-1};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0] = intent.getIntExtra("totalCount", -1);
			}
		}, new IntentFilter("act.backup_or_restore.finish"));
		GlobalXUtil.get().setConnectIP(app, "127.0.0.1:" + pc.getAddress().getPort());
		GlobalXUtil.get().setConnectStatus(2);

		Activity act = Robolectric.buildActivity(SystemAlbumBackupActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		// One 15-second deadline covers both waits below, not each of them.
		long deadline = System.currentTimeMillis() + 15000;
		// The photos reach the list asynchronously, so the finish click waits for at least one
		// row.
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		act.findViewById(R.id.finish_btn).performClick();
		while (finished[0] < 0 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Two inserted photos give totalCount 2, both in the finish broadcast and in the
		// pre-upload body.
		assertEquals(2, finished[0]);
		assertTrue(act.isFinishing());
		assertEquals(2, new JSONObject(preUploads.get(0)).getInt("totalCount"));
		assertEquals(2, uploads.size());
		// The order of the two uploads is not assumed, so their bodies are joined and searched for
		// both file names.
		String all = uploads.get(0) + uploads.get(1);
		assertTrue(all.contains("one.jpg"));
		assertTrue(all.contains("two.jpg"));
	}

	@Test
	public void aBrokenConnectionStopsTheBackup() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.loginOffline("u-sysbackup");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/one.jpg"), 1500000000000L);
		FakeMediaProvider.insertPhoto(new File(dcim, "Camera/two.jpg"), 1500000100000L);
		Context app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		// Set before startPc, so the first /sys_upload blocks until the test counts the latch
		// down.
		release = new CountDownLatch(1);
		startPc();
		// the album data is made once per process: start from none
		Field instance = SystemAlbumGlobalData.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// _instance is static, so the field is set with a null receiver.
		instance.set(null, null);
		SystemAlbumGlobalData.init(app);
		Robolectric.buildService(OPOService.class).create();
		final boolean[] broken = {false};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any intent with this action sets the flag; no extras are checked.
				broken[0] = true;
			}
		}, new IntentFilter("act.backup_or_restore_break"));
		GlobalXUtil.get().setConnectIP(app, "127.0.0.1:" + pc.getAddress().getPort());
		GlobalXUtil.get().setConnectStatus(2);

		Activity act = Robolectric.buildActivity(SystemAlbumBackupActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list_view);
		long deadline = System.currentTimeMillis() + 15000;
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		act.findViewById(R.id.finish_btn).performClick();
		// Waits for the first upload to reach the server, where its handler now blocks on release.
		while (uploads.isEmpty() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// the PC stops answering pings while the first photo is on its way
		GlobalXUtil.get().setConnectStatus(3);
		// The first upload is answered only after the status change, so the backup sees status 3
		// before it would send the second photo.
		release.countDown();
		while (!broken[0] && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(broken[0]);
		// Only one of the two photos reached the server.
		assertEquals(1, uploads.size());
	}

	private void startPc() throws Exception {
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pc.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// ISO-8859-1 maps each byte to one char, so binary photo data survives as a string
				// and the file names can be found with contains.
				String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
				String answer = "{\"success\":true,\"msg\":\"\"}";
				if (path.equals("/system_album_update")) {
					// The PC's list comes back as an empty JSON array.
					answer = "[]";
				} else if (path.equals("/sys_pre_upload")) {
					preUploads.add(body);
				} else if (path.equals("/sys_upload")) {
					uploads.add(body);
					try {
						// await returns false after 10 seconds without throwing, so a latch that
						// is never counted down only delays the answer.
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				byte[] bytes = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		pc.start();
	}
}
