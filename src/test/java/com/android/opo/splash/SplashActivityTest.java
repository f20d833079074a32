package com.android.opo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.guide.GuideActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher starts with the app's singletons initialised and, on a first run, goes to the
 * guide after the splash delay.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// the start-up statistics go to a local server answering {}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getRequestBody().readAllBytes();
				byte[] body = "{}".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		System.setProperty(RequestHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void launcherStartsWithSingletonsAndOpensGuide() {
		SplashActivity act = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertNotNull(AppInfoMgr.get());
		assertTrue(AppInfoMgr.get().screenWidth > 0);
		assertNotNull(UserMgr.get());
		assertNotNull(GlobalXUtil.get());
		OPOToast.show(R.drawable.ic_warning, "测试");

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.android.opo.SERVICE", service.getAction());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}
}
