/*
 * Runs SplashActivity against a local HttpServer, pointing RequestHandler at it through a system
 * property, with the device preferences set for a second launch that wants an advert. The first
 * test checks the skip label, the advert page intent and its request code, that the countdown
 * waits while that page is open, and that the page's result leads on to the login chooser. The
 * second test checks that a zero-second advert still moves on by itself. tearDown clears the
 * property and stops the server, so no later test reaches this one's server.
 */
package com.android.opo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start-up advert from the second launch on: the launcher fetches the booked advert and its picture,
 * shows it with a "skip NS" button after its delay, and a tap opens the advert page with the link; closing
 * that page goes on to the login chooser. The backend stand-in has no advert booked, so a local server
 * books one here (and answers the start-up stats).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdvertTest {
	/**
	 * Set by bookAdvert, which each test calls before building the splash.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		server.stop(0);
	}

	/** Books an advert of time seconds on a local server that also answers the start-up stats. */
	private void bookAdvert(final int time) throws IOException {
		final BufferedImage img = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
		// Port 0 lets the system pick a free port; the real one is read back through getAddress
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().readAllBytes();
				String path = ex.getRequestURI().getPath();
				byte[] body;
				// Three answers: the startup path returns the advert with the given time and
				// picture, the /ad.png path returns a 40x60 PNG, and any other path gets an empty
				// JSON object, which covers the start-up stats.
				if (path.equals("/opoAPI/sys/startup")) {
					body = ("{\"time\":" + time + ",\"link\":\"http://web.example/ad.html\",\"pic\":{\"url\":\"http://photos.example/ad.png\","
							+ "\"fileId\":\"ad-1\"}}").getBytes("UTF-8");
				} else if (path.equals("/ad.png")) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(img, "png", png);
					body = png.toByteArray();
				} else {
					body = "{}".getBytes();
				}
				// Passing the exact body length makes HttpServer send a fixed Content-Length
				// rather than a chunked body.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		// Set after start, because the port is known only then.
		System.setProperty(RequestHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// Both flags are committed before any splash is built, so the launch sees the device as
		// past the guide and due an advert.
		OPOTools.getEditor(RuntimeEnvironment.getApplication(), "device_data").putBoolean("is_guided", true)
				.putBoolean("is_need_advert", true).commit();
	}

	@Test
	public void advertShown_tapOpensAdvertPage() throws Exception {
		Backend.start();
		bookAdvert(3);

		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Button skip = (Button) splash.findViewById(R.id.splash_share_btn);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return skip.getVisibility() == View.VISIBLE;
			}
		}));
		// The label is the pass string, a space, the booked time (3) and "S".
		assertEquals(splash.getString(R.string.pass) + " 3S", skip.getText().toString());

		splash.findViewById(R.id.splash_iv).performClick();
		ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(SplashShareActivity.class.getName(), started.intent.getComponent().getClassName());
		// The splash starts the advert page for a result with request code 165.
		assertEquals(165, started.requestCode);
		assertTrue(new File(started.intent.getStringExtra("start_pic_path")).exists());
		// the countdown stopped: the splash waits for the advert page
		shadowOf(splash).getNextStartedActivity();
		// Five seconds is more than the booked three, so a countdown still running would have
		// started the next screen by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Built from the recorded intent, so the page gets the link that the splash put into it.
		Activity page = Robolectric.buildActivity(SplashShareActivity.class, started.intent).setup().get();
		assertEquals("http://web.example/ad.html", shadowOf((WebView) page.findViewById(R.id.splash_web)).getLastLoadedUrl());
		page.findViewById(R.id.title_return_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// receiveResult hands the page's OK result to the splash as onActivityResult, and that is
		// what makes it move on to login.
		shadowOf(splash).receiveResult(started.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginV2Activity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void advertWithNoDelay_goesOnToLogin() throws Exception {
		Backend.start();
		// A time of 0: the skip button still appears, and the splash then finishes by itself
		// without a tap.
		bookAdvert(0);

		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Button skip = (Button) splash.findViewById(R.id.splash_share_btn);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return skip.getVisibility() == View.VISIBLE;
			}
		}));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return splash.isFinishing();
			}
		}));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginV2Activity.class.getName(), next.getComponent().getClassName());
	}
}
