/*
 * Drives the assistant tab end to end against two local HTTP servers: the phone's own server,
 * reached on port 62907, and a JDK HttpServer on a free port playing the PC, which records every
 * path it is asked for. The test opens the tab and walks the three guide pages. It passes the
 * guide's result back to reach the scan, then registers the PC's address and takes the link
 * through connect, pings, a lapse, one mending ping and the close.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.Backend;
import com.android.opo.net.RequestHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The assistant tab: the first connect goes through the guide to the QR screen (the phone's server
 * starts); once connected, the PC's pings keep the link, three missed seconds mark it broken, a ping
 * mends it, and "close" tells the PC to disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantConnectionTest {
	private HttpServer pc;
	/**
	 * Written from the PC server's handler threads and read from the test thread, hence a
	 * copy-on-write list.
	 */
	private final List<String> pcPaths = new CopyOnWriteArrayList<String>();
	private ActivityController<HomeActivity> homeCtrl;

	@After
	public void tearDown() {
		// Null when the test failed before the home screen was built.
		if (homeCtrl != null) {
			homeCtrl.pause().stop().destroy();
		}
		pc.stop(0);
		// Cleared so the setting under this key does not carry into later tests in the same JVM.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void guideConnectHeartbeatAndClose() throws Exception {
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		homeCtrl = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isFromLogin", true)).setup();
		HomeActivity home = homeCtrl.get();
		Backend.idleFor(500);
		// Port 0 lets the OS pick a free port, read back with getAddress().getPort() when the PC's
		// address is registered.
		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with success true, so each call the phone makes to the PC
		// succeeds and only which paths arrive is checked.
		pc.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				pcPaths.add(ex.getRequestURI().getPath());
				byte[] bytes = "{\"success\":true}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		pc.start();

		home.findViewById(R.id.msg_menu).performClick();
		home.findViewById(R.id.assistant_connect).performClick();
		ShadowActivity.IntentForResult toGuide = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ConnectGuideActivity.class.getName(), toGuide.intent.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(ConnectGuideActivity.class, toGuide.intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.connect_view_page);
		// Each of the three guide pages has its own connect_guide_4 view; after the third page's
		// click the guide must be finishing.
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			Backend.idleFor(50);
			pager.getChildAt(page).findViewById(R.id.connect_guide_4).performClick();
		}
		assertTrue(guide.isFinishing());
		// Robolectric does not hand results between activities by itself, so the guide's result is
		// given to home by hand, which makes home start the scan.
		shadowOf(home).receiveResult(toGuide.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		ShadowActivity.IntentForResult toScan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ConnectQRCodeActivity.class.getName(), toScan.intent.getComponent().getClassName());

		// the scan (ConnectQRCodeTest) keeps the PC's address; the PC connects to the phone's server
		GlobalXUtil.get().setConnectIP(home, "127.0.0.1:" + pc.getAddress().getPort());
		// Posting /connect to the phone's server plays the PC's side of the handshake; status 2
		// follows off the main thread, so it is polled.
		assertEquals(200, call("POST", "/connect"));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return GlobalXUtil.get().getConnectStatus() == 2;
			}
		}));

		// the PC pings the phone's server each second; then it stops
		for (int i = 0; i < 3; i++) {
			assertEquals(200, call("GET", "/ping"));
			Backend.idleFor(700);
			assertEquals(2, GlobalXUtil.get().getConnectStatus());
		}
		// With the pings stopped, the status must turn to 3 within idleUntil's wait.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return GlobalXUtil.get().getConnectStatus() == 3;
			}
		}));
		// The response code is ignored here; only the status change that follows is checked.
		call("GET", "/ping");
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return GlobalXUtil.get().getConnectStatus() == 2;
			}
		}));

		// A second tap on the same button closes: the status drops to 1 at once, while /disconnect
		// reaches the PC later from another thread, so it is polled.
		home.findViewById(R.id.assistant_connect).performClick();
		assertEquals(1, GlobalXUtil.get().getConnectStatus());
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return pcPaths.contains("/disconnect");
			}
		}));
	}

	/**
	 * Returns only the HTTP status of a bodyless request to the phone's server; both timeouts are
	 * 3 seconds, so a dead server fails the test rather than hanging it.
	 */
	private static int call(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:62907" + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(3000);
		c.setReadTimeout(3000);
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}
}
