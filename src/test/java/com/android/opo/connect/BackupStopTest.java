/*
 * Runs a real backup of three photos against a local HttpServer playing the PC, whose handler
 * records every path and holds its /sys_upload answer on a latch. After the connect handshake the
 * backup screen starts sending. While the first upload is held, the test taps the assistant tab's
 * progress row and picks stop, then releases the latch. It expects a pause and a disconnect sent
 * to the PC, a single upload in all, status 1 and the dialog gone. The album singletons are reset
 * before the service is created and again in tearDown.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.ListView;

import com.android.opo.GlobalXUtil;
import com.android.opo.OPOService;
import com.android.opo.R;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.Backend;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A running backup shows its progress on the assistant tab; tapping it pauses the run and asks, and
 * "stop" ends it: the PC is told to pause the upload and the connection is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupStopTest {
	private HttpServer pc;
	/**
	 * Written from the PC server's pool threads and read from the test thread, hence a
	 * copy-on-write list.
	 */
	private final List<String> pcPaths = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the PC's answer to /sys_upload until counted down; tearDown counts it down too, so a
	 * failed test leaves no handler thread blocked for its 10 seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private ActivityController<HomeActivity> homeCtrl;

	@After
	public void tearDown() throws Exception {
		release.countDown();
		if (homeCtrl != null) {
			homeCtrl.pause().stop().destroy();
		}
		pc.stop(0);
		// Cleared so the setting under this key does not carry into later tests in the same JVM.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		// the album data is made once per process: leave none behind for the next test
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void stopDuringBackupTellsThePc() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		Context app = RuntimeEnvironment.getApplication();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		for (int i = 0; i < 3; i++) {
			// Three photos a second apart, so the backup has more than one to send, and a count of
			// one upload shows the stop took effect.
			FakeMediaProvider.insertPhoto(new File(dcim, "Camera/p" + i + ".jpg"), 1500000000000L + i * 1000);
		}
		// A sticky ACTION_BATTERY_CHANGED broadcast with level 80 is what a later registerReceiver
		// for that action returns.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		// Reset before the service is created, so it builds the album singletons anew.
		for (Class<?> k : new Class<?>[] {SystemAlbumGlobalData.class, ClearLikePicData.class}) {
			Field f = k.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Robolectric.buildService(OPOService.class).create();
		// connected before, so the tab goes straight to the scan
		OPOTools.getEditor(app, "device_data").putBoolean("is_need_connect_guide", true).commit();
		homeCtrl = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isFromLogin", true)).setup();
		HomeActivity home = homeCtrl.get();
		Backend.idleFor(500);
		startPc();

		home.findViewById(R.id.msg_menu).performClick();
		home.findViewById(R.id.assistant_connect).performClick();
		assertEquals(ConnectQRCodeActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		GlobalXUtil.get().setConnectIP(home, "127.0.0.1:" + pc.getAddress().getPort());
		// The PC's connect handshake, sent straight to the phone's server on port 62907.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:62907/connect").openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return GlobalXUtil.get().getConnectStatus() == 2;
			}
		}));

		final Activity backup = Robolectric.buildActivity(SystemAlbumBackupActivity.class).setup().get();
		final ListView list = (ListView) backup.findViewById(R.id.list_view);
		// The list fills off the main thread; finish is clicked only once it has rows.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		backup.findViewById(R.id.finish_btn).performClick();
		// the first photo is on its way (the PC holds its answer)
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return pcPaths.contains("/sys_upload");
			}
		}));
		// A further 200 ms of idling runs queued work before the progress row is tapped.
		Backend.idleFor(200);
		home.findViewById(R.id.back_up_rl).performClick();
		// The dialog's left button is the stop choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_left_btn).performClick();
		// Only now is the held upload answered, so the stop is taken while one upload is still
		// open.
		release.countDown();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return pcPaths.contains("/sys_upload_pause") && pcPaths.contains("/disconnect");
			}
		}));
		Backend.idleFor(500);
		// One /sys_upload in all: no photo after the first was sent once the stop was taken.
		assertEquals(1, count("/sys_upload"));
		// Status 1 is the same closed state the assistant tab's close leaves.
		assertEquals(1, GlobalXUtil.get().getConnectStatus());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private int count(String path) {
		int n = 0;
		for (String p : pcPaths) {
			n += p.equals(path) ? 1 : 0;
		}
		return n;
	}

	private void startPc() throws Exception {
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The default executor runs handlers on the dispatcher thread, so a held /sys_upload would
		// block /sys_upload_pause and /disconnect; a thread pool lets those be answered meanwhile.
		pc.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		pc.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				pcPaths.add(path);
				// The request body is read in full before any answer is sent.
				ex.getRequestBody().readAllBytes();
				if (path.equals("/sys_upload")) {
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				// /system_album_update gets an empty list, so no photo counts as already backed
				// up.
				byte[] bytes = (path.equals("/system_album_update") ? "[]" : "{\"success\":true,\"msg\":\"\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		pc.start();
	}
}
