/*
 * Restores a private album from a local HTTP server that stands in for the PC. The test types 4321
 * on RestoreAlbumPWDActivity's grid, and the phone posts it to /priv_restore. That handler records
 * the password and answers with an album and one doc whose url points back at the same server's
 * /files/f-001. The phone downloads those bytes, reports to /refresh_restore_progress and
 * broadcasts the finish with type 3. The test then reads the rebuilt album through
 * PrivacyAlbumDataHandler and compares the stored file with PHOTO.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.opo.GlobalXUtil;
import com.android.opo.OPOService;
import com.android.opo.R;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.login.Backend;
import com.android.opo.util.FileMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Restoring a private album from the PC: the album's password is typed on the phone, the PC sends
 * the album and its photos, and the album is rebuilt on the phone behind the same password.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivAlbumRestoreTest {
	/**
	 * The photo bytes the server hands out; the restored file must match them byte for byte.
	 */
	private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
	private HttpServer pc;
	/**
	 * Host and port of the server, set in startPc and used both as the connect IP and inside the
	 * doc url, so the download reaches this same server.
	 */
	private String pcAddress;
	/**
	 * Written on the server thread and read by the test thread, hence volatile; holds the password
	 * sent in the restore request.
	 */
	private volatile String askedPassword;

	@After
	public void tearDown() {
		pc.stop(0);
	}

	@Test
	public void albumComesBackFromThePc() throws Exception {
		Backend.loginOffline("u-restore");
		startPc();
		Robolectric.buildService(OPOService.class).create();
		final boolean[] finished = {false};
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a finish broadcast with type 3 ends the wait; a broadcast with any other
				// type sets the flag back to false.
				finished[0] = intent.getIntExtra("type", -1) == 3;
			}
		}, new IntentFilter("act.backup_or_restore.finish"));

		Activity act = Robolectric.buildActivity(RestoreAlbumPWDActivity.class).setup().get();
		GlobalXUtil.get().setConnectIP(act, pcAddress);
		GlobalXUtil.get().setConnectStatus(2);
		GridView grid = (GridView) act.findViewById(R.id.private_password_gridView);
		ListAdapter adapter = grid.getAdapter();
		// No confirm button is clicked after these four digits, so entering the last digit is what
		// starts the restore.
		for (int pos : new int[]{3, 2, 1, 0}) {// 4 3 2 1
			adapter.getView(pos, null, grid).findViewById(R.id.private_password_iv).performClick();
		}

		// The restored photo is expected in the privacy doc folder of user u-restore and password
		// 4321, named by the doc's fileId.
		File photo = new File(FileMgr.getPrivacyAlbumDocDir(act, "u-restore", "4321"), "f-001");
		long deadline = System.currentTimeMillis() + 15000;
		while (!finished[0] && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(act, "u-restore");
		PrivacyAlbum album = h.searchAlbum("4321");
		assertTrue(h.exists("4321"));
		h.close();
		assertEquals("4321", askedPassword);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertNotNull(album);
		assertEquals("我的隐私", album.name);
		assertEquals(1, album.docNum);
		assertTrue(Arrays.equals(PHOTO, FileMgr.readFile(photo.getPath())));
	}

	private void startPc() throws Exception {
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pcAddress = "127.0.0.1:" + pc.getAddress().getPort();
		pc.createContext("/priv_restore", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					// The password is echoed into the returned album, so the album is rebuilt
					// behind whatever the phone sent; askedPassword is then checked to be 4321.
					askedPassword = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getString("password");
					JSONObject doc = new JSONObject().put("width", 4).put("height", 3).put("picTime", 1500000000)
							.put("time", 1500000000).put("degree", 0).put("lat", 0).put("lng", 0)
							.put("url", "http://" + pcAddress + "/files/f-001").put("fileId", "f-001")
							.put("fileType", 0).put("duration", 0);
					JSONObject album = new JSONObject().put("email", "").put("time", 1500000000).put("name", "我的隐私")
							.put("docNum", 1).put("password", askedPassword);
					answer(ex, new JSONObject().put("success", true).put("docList", new JSONArray().put(doc))
							.put("album", album).toString().getBytes("UTF-8"));
				} catch (Exception e) {
					// handle may only throw IOException, so JSON errors are wrapped in one.
					throw new IOException(e);
				}
			}
		});
		pc.createContext("/files/f-001", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, PHOTO);
			}
		});
		pc.createContext("/refresh_restore_progress", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// The request body is drained before answering; its content is not checked.
				ex.getRequestBody().readAllBytes();
				answer(ex, "{\"success\":true,\"msg\":\"\"}".getBytes("UTF-8"));
			}
		});
		pc.start();
	}

	/**
	 * Sends body with its exact length as the content length, then closes the exchange, which ends
	 * the response.
	 */
	private static void answer(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
