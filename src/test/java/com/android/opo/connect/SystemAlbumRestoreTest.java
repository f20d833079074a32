/*
 * Restores one photo from a local HTTP server that plays the PC. connectFromPC on an
 * AssistantViewCtrl starts the phone's side, and the test posts a one-doc list to /sys_restore on
 * the phone's port 62907. The phone fetches the doc's url from the fake PC, writes the bytes to
 * the path given as fileId and reports to /refresh_restore_progress. The test waits for the first
 * progress body, then checks the written file and the reported counts; the finally block shuts the
 * controller down.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.OPOService;
import com.android.opo.login.Backend;
import com.android.opo.util.FileMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Restoring the system album from the PC: the PC sends its list to the phone's server, the phone
 * fetches each photo back into its folder and reports its progress to the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAlbumRestoreTest {
	private HttpServer pc;
	/**
	 * Bodies of progress reports, appended on server threads and read by the test thread.
	 */
	private final List<String> progress = new CopyOnWriteArrayList<String>();

	@After
	public void tearDown() {
		pc.stop(0);
	}

	@Test
	public void photosComeBackFromThePc() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.loginOffline("u-sysrestore");
		startPc();
		Robolectric.buildService(OPOService.class).create();
		BaseActivity act = Robolectric.buildActivity(RestoreSystemGuideActivity.class).setup().get();
		// refreshConnectTips is overridden empty, so calls to it from the controller do nothing in
		// this test.
		AssistantViewCtrl ctrl = new AssistantViewCtrl(act) {
			@Override
			protected void refreshConnectTips(int type) {
			}
		};
		ctrl.connectFromPC();
		try {
			String pcAddress = "127.0.0.1:" + pc.getAddress().getPort();
			GlobalXUtil.get().setConnectIP(act, pcAddress);
			GlobalXUtil.get().setConnectStatus(2);
			// The doc's fileId is this absolute path, and the file read back at the end is read
			// from there.
			File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/back.jpg");
			// Creates the Camera folder beforehand, so it exists when the photo is written into
			// it.
			target.getParentFile().mkdirs();
			JSONObject doc = new JSONObject().put("width", 4).put("height", 3).put("time", 1500000000).put("degree", 0)
					.put("lat", 0).put("lng", 0).put("fileId", target.getAbsolutePath())
					.put("url", "http://" + pcAddress + "/files/back.jpg").put("fileType", 0);
			// post already checks for status 201; the body must also report success true.
			assertTrue(new JSONObject(post("/sys_restore", new JSONArray().put(doc).toString())).getBoolean("success"));

			long deadline = System.currentTimeMillis() + 15000;
			// Waits only for the first progress report, and the file is read after it.
			while (progress.isEmpty() && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals("restored photo", new String(FileMgr.readFile(target.getPath()), "UTF-8"));
			JSONObject p = new JSONObject(progress.get(0));
			// With a single doc, totalCount, position and count are all 1.
			assertEquals(1, p.getInt("totalCount"));
			assertEquals(1, p.getInt("position"));
			assertEquals(1, p.getInt("count"));
		} finally {
			// destory runs even when an assertion fails, so whatever connectFromPC started is shut
			// down.
			ctrl.destory();
		}
	}

	private void startPc() throws Exception {
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pc.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				byte[] answer = "{\"success\":true,\"msg\":\"\"}".getBytes("UTF-8");
				// The only non-JSON answer: the photo's bytes.
				if (path.equals("/files/back.jpg")) {
					answer = "restored photo".getBytes("UTF-8");
				} else if (path.equals("/refresh_restore_progress")) {
					progress.add(body);
				}
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			}
		});
		pc.start();
	}

	private static String post(String path, String body) throws Exception {
		// The phone's server is reached at the fixed port 62907 on localhost, not at the fake PC's
		// port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:62907" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// The status is checked before reading, because getInputStream throws for error statuses.
		assertEquals(201, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
