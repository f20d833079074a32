/*
 * Checks that three request handlers sent through GlobalXUtil come back to the success listener
 * with their fields filled, whether the server answers 200, 401 or 500. Each test starts a local
 * HttpServer on a free port with canned JSON answers for three paths, and points the app at it
 * before building an activity. The private send helper queues an OPORequest and pumps the main
 * looper until a listener fires. Every handled exchange is logged into the shared requests list,
 * so the tests can check the method, path and query the app used.
 */
package com.android.opo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.LoginRH;
import com.android.opo.login.SecretRH;
import com.android.opo.splash.StartUpRH;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * First-commit request handlers sent through GlobalXUtil and OPORequest to a server on 127.0.0.1,
 * reached through the opo.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class OPORequestTest {
	/**
	 * Started fresh in each setUp and stopped in tearDown, so no server outlives a test.
	 */
	private HttpServer server;
	/**
	 * Filled on the server's handler thread and read on the test thread, which is why Answer locks
	 * it before adding.
	 */
	private final List<String> requests = new ArrayList<String>();
	private BaseActivity act;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the OS pick a free port; the real port is read back from getAddress() when
		// the property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The startup answer gives time 5, and ok_isParsedByUnpack expects delayTime 5000, so the
		// handler turns that value into milliseconds.
		server.createContext("/opoAPI/sys/startup", new Answer(200,
				"{\"time\":5,\"pic\":{\"url\":\"http://127.0.0.1/p.jpg\",\"fileId\":\"f1\"},\"link\":\"http://web.example/ad\"}"));
		server.createContext("/opoAPI/self/login", new Answer(401, "{\"msg\":\"unauthorized\"}"));
		// The message has non-ASCII text, so the body must be encoded as UTF-8 bytes for the
		// length sent to match it.
		server.createContext("/service/self/secret/", new Answer(500, "{\"msg\":\"服务器繁忙\"}"));
		server.start();
		// Set before the activity is built and before any request is made, so every handler in the
		// test reads this address.
		System.setProperty(RequestHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		act = Robolectric.buildActivity(BaseActivity.class).create().get();
	}

	@After
	public void tearDown() {
		// Cleared so later tests in the same JVM do not aim at this stopped server.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void ok_isParsedByUnpack() {
		StartUpRH rh = new StartUpRH(act, 720, 1280);
		assertEquals("listener", send(rh));
		assertEquals("", rh.failReason);
		// 5 from the JSON becomes 5000, as noted at the startup context.
		assertEquals(5000, rh.delayTime);
		assertEquals("f1", rh.picture.fileId);
		assertEquals("http://web.example/ad", rh.link);
		// path and query kept, host replaced
		assertEquals("GET /opoAPI/sys/startup?width=720&height=1280", requests.get(0));
	}

	@Test
	public void status401_reachesHandle401() {
		LoginRH rh = new LoginRH(act, "13800000000", "pw", "salt", "");
		assertEquals("listener", send(rh));
		assertEquals(401, rh.code);
		// A 401 is not reported through the error listener; the handler maps it to the
		// wrong-password string and still calls the success listener.
		assertEquals(act.getString(R.string.error_password), rh.failReason);
		assertTrue(requests.contains("POST /opoAPI/self/login"));
	}

	@Test
	public void serverError_endsInFailReason() {
		SecretRH rh = new SecretRH(act, "13800000000");
		assertEquals("listener", send(rh));
		assertEquals(500, rh.code);
		// The 500 body's msg is passed through as failReason as it stands.
		assertEquals("服务器繁忙", rh.failReason);
	}

	// 发送并等到回调，返回"listener"或"error"
	private String send(RequestHandler rh) {
		// A one-element array lets the anonymous listeners write a result that the enclosing
		// method can read.
		final String[] result = new String[1];
		OPORequest r = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				result[0] = "listener";
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				result[0] = "error";
			}
		});
		GlobalXUtil.get().sendRequest(r);
		// After 15 seconds with no callback, send returns null, and the caller's assertEquals then
		// fails instead of hanging.
		long deadline = System.currentTimeMillis() + 15000;
		while (result[0] == null && System.currentTimeMillis() < deadline) {
			// Runs the tasks posted to the main looper, where the listener callbacks are
			// delivered; without it the result would never be set.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the network and server threads time to make progress
				// between looper pumps.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		return result[0];
	}

	/**
	 * Logs each request as "METHOD URI" (the URI keeps its query string), then replies with a
	 * fixed status and JSON body.
	 */
	private class Answer implements HttpHandler {
		private final int status;
		private final byte[] body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			}
			// Reads the request body through to its end before replying.
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The content length is body.length in bytes, not the character count of the string,
			// which differs for the Chinese message.
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
