/*
 * Checks the private-album backup against a local HTTP server that plays the PC. Each test fills a
 * private album under password 1357 through PrivacyAlbumDataHandler and writes the files behind
 * each doc. backUp then starts the server, creates OPOService, clicks the private entry on
 * BackupChoiceActivity and polls until the finish broadcast carries a count. The server's handler
 * records every request body by path in requests. It answers the filter call with one already-held
 * id and fails video uploads while refuseVideo is set, and the assertions read that record.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.opo.GlobalXUtil;
import com.android.opo.OPOService;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Backing up the private albums to the PC: what the PC already holds is skipped, the rest (a photo
 * and a video) is uploaded with the album's password.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivAlbumBackupTest {
	private HttpServer pc;
	/**
	 * Request bodies keyed by URL path, each list in arrival order; written on the server's
	 * threads and read by the test thread after the finish broadcast. A path that was never called
	 * has no entry, so get on it returns null and the assertion fails with a NullPointerException.
	 */
	private final Map<String, List<String>> requests = new ConcurrentHashMap<String, List<String>>();
	/**
	 * Set by the test thread and read on the server's handler thread, hence volatile; while true,
	 * every /priv_video_upload call is answered with status 500.
	 */
	private volatile boolean refuseVideo;

	@After
	public void tearDown() {
		// pc is only assigned in startPc, which backUp calls; stop(0) closes the server without
		// waiting for open exchanges.
		pc.stop(0);
	}

	@Test
	public void newPrivatePhotosAndVideosGoToThePc() throws Exception {
		Backend.loginOffline("u-backup");
		Context app = RuntimeEnvironment.getApplication();
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, "u-backup");
		h.create();
		h.create("1357");
		h.upGrade("1357");
		h.insert(new PrivacyAlbum().init(app, "1357"));
		String dir = FileMgr.getPrivacyAlbumDocDir(app, "u-backup", "1357");
		// p-1 is the doc the fake PC reports as already held, p-2 is a new photo, and v-thumb with
		// v-video is a video with its thumbnail.
		h.insert("1357", doc(dir, "p-1", null, "photo one"));
		h.insert("1357", doc(dir, "p-2", null, "photo two"));
		h.insert("1357", doc(dir, "v-thumb", "v-video", "video bytes"));
		h.close();

		final int[] finished = {-1};
		Activity act = backUp(app, finished);
		// Three docs go to the filter and the PC answers that p-1 is held, so p-2 and the video
		// remain: 3 - 1 = 2 in the finish broadcast's totalCount.
		assertEquals(2, finished[0]);
		assertTrue(act.isFinishing());

		// The filter request body is a JSON array with one object per doc, and each object carries
		// the album password.
		JSONArray asked = new JSONArray(requests.get("/priv_filter_backup_doc").get(0));
		assertEquals(3, asked.length());
		assertEquals("1357", asked.getJSONObject(0).getString("password"));
		// Only one photo upload happens because p-1 was skipped; the video goes through its own
		// pre-upload and upload paths instead.
		assertEquals(1, requests.get("/priv_upload").size());
		String upload = requests.get("/priv_upload").get(0);
		assertTrue(upload.contains("photo two"));
		assertFalse(upload.contains("photo one"));
		assertTrue(requests.get("/priv_video_pre_upload").get(0).contains("\"password\":\"1357\""));
		assertTrue(requests.get("/priv_video_upload").get(0).contains("video bytes"));
		// the private thumbnail stays after the video went up
		assertTrue(new File(dir, "v-thumb").exists());
	}

	@Test
	public void aRefusedLargeVideoIsNotCountedAndTheBackupEnds() throws Exception {
		Backend.loginOffline("u-backup2");
		Context app = RuntimeEnvironment.getApplication();
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, "u-backup2");
		h.create();
		h.create("1357");
		h.upGrade("1357");
		h.insert(new PrivacyAlbum().init(app, "1357"));
		String dir = FileMgr.getPrivacyAlbumDocDir(app, "u-backup2", "1357");
		h.insert("1357", doc(dir, "p-2", null, "photo two"));
		// larger than one 512000-byte segment, so it goes up in segments
		h.insert("1357", doc(dir, "v-thumb", "v-video", new String(new char[600000]).replace('\0', 'v')));
		h.close();

		// Set before backUp, so the server already refuses the first video request when it
		// arrives.
		refuseVideo = true;
		int[] finished = {-1};
		backUp(app, finished);
		// only the photo went up; the refused video was tried once, not again and again
		assertEquals(1, finished[0]);
		// Trace: 600000 chars exceed one 512000-byte segment, so a first segment goes up and gets
		// 500. No second segment or retry follows, which leaves one video request and a count of 1
		// from the photo alone.
		assertEquals(1, requests.get("/priv_upload").size());
		assertEquals(1, requests.get("/priv_video_upload").size());
	}

	/** Starts the PC, picks the private album's backup on the choice screen and waits for its finish (count in finished). */
	private Activity backUp(Context app, final int[] finished) throws Exception {
		startPc();
		Robolectric.buildService(OPOService.class).create();
		// Registered before the click so the finish broadcast cannot be missed; totalCount
		// defaults to -1, which keeps the wait loop below running if the extra is absent.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0] = intent.getIntExtra("totalCount", -1);
			}
		}, new IntentFilter("act.backup_or_restore.finish"));

		Activity act = Robolectric.buildActivity(BackupChoiceActivity.class).setup().get();
		// The connect address points at the fake PC's chosen port; it and connect status 2 must be
		// set before the click starts the backup.
		GlobalXUtil.get().setConnectIP(act, "127.0.0.1:" + pc.getAddress().getPort());
		GlobalXUtil.get().setConnectStatus(2);
		act.findViewById(R.id.privacy_pic_rl).performClick();

		// Waits at most 15 seconds: idling the main looper delivers posted work and broadcasts,
		// and the sleep lets the backup and server threads progress. If the deadline passes,
		// finished stays -1 and the caller's count assertion fails.
		long deadline = System.currentTimeMillis() + 15000;
		while (finished[0] < 0 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return act;
	}

	/**
	 * Builds a doc whose files really exist in dir. For a photo the content is written under name.
	 * For a video the content goes under videoName and a short placeholder under name, and the doc
	 * gets type 3 with the video fields. detailPic.url is always name, which is what the PC's
	 * fileIds are matched against here.
	 */
	private static AlbumDoc doc(String dir, String name, String videoName, String content) throws Exception {
		AlbumDoc d = new AlbumDoc();
		d.detailPic.url = name;
		d.time = 1500000000;
		d.picTime = d.time;
		d.width = 4;
		d.height = 3;
		d.degree = 0;
		FileMgr.writeFile(new File(dir, videoName != null ? videoName : name).getPath(), content.getBytes("UTF-8"));
		if (videoName != null) {
			d.type = 3;
			d.topPic.topUrl = videoName;
			d.playTime = "00:01";
			d.mimeType = "video/mp4";
			d.duration = 1000;
			FileMgr.writeFile(new File(dir, name).getPath(), "thumb".getBytes("UTF-8"));
		}
		return d;
	}

	private void startPc() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pc.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				if (!requests.containsKey(path)) {
					requests.put(path, new CopyOnWriteArrayList<String>());
				}
				requests.get(path).add(body);
				// Every path gets a success JSON by default; only the filter path and a refused
				// video upload differ.
				String answer = "{\"success\":true,\"msg\":\"\"}";
				int status = 200;
				if (path.equals("/priv_filter_backup_doc")) {
					// The PC reports that it already holds p-1, so only the other docs are
					// uploaded.
					answer = "{\"fileIds\":[\"p-1\"]}";
				} else if (path.equals("/priv_video_upload") && refuseVideo) {
					status = 500;
				}
				byte[] bytes = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(status, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		pc.start();
	}
}
