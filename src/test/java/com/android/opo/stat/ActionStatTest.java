/*
 * Points RequestHandler at a local HttpServer that stores each body posted to /opoAPI/stat/new in
 * sent, launches SplashActivity, and inspects the JSON arrays it recorded. One test launches twice
 * and expects exactly one record with sid 10025. The other seeds user_account's sid_active with
 * last month's date and expects the record with sid 10027 to have 0 for mType, dType and hType.
 * Only the first object of each body is examined.
 */
package com.android.opo.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.opo.login.Backend;
import com.android.opo.net.RequestHandler;
import com.android.opo.splash.SplashActivity;
import com.android.opo.util.OPOTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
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
 * The usage statistics the launcher sends: the install once, on the first launch; "sid_active" on each,
 * carrying whether this is the first time this month, day and hour (0) or not (1), remembered from the
 * last send. A local server records what is sent
 * (the backend stand-in only counts the statistics).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionStatTest {
	private HttpServer server;

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
		server.stop(0);
	}

	/**
	 * Copy-on-write, because the server's handler thread adds bodies while the test thread
	 * iterates over them.
	 */
	private final List<String> sent = new CopyOnWriteArrayList<String>();

	/**
	 * The Backend starts first, then the property sends the app's requests to this server.
	 */
	private void recordStats() throws Exception {
		Backend.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				if (ex.getRequestURI().getPath().equals("/opoAPI/stat/new")) {
					sent.add(body);
				}
				byte[] answer = "{}".getBytes();
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			}
		});
		server.start();
		System.setProperty(RequestHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Test
	public void installCountedOnFirstLaunchOnly() throws Exception {
		recordStats();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// is_fst_run turning false marks the first launch as handled, so the second launch below
		// is not a first run.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return !OPOTools.getSharePreferences(RuntimeEnvironment.getApplication(), "device_data")
						.getBoolean("is_fst_run", true);
			}
		}));
		Robolectric.buildActivity(SplashActivity.class).setup();
		// A fixed 500 ms lets any stat posted by the second launch arrive before the count.
		Backend.idleFor(500);
		int installs = 0;
		for (String s : sent) {
			// A body that is not a non-empty JSON array throws here and fails the test.
			installs += new JSONArray(s).getJSONObject(0).getInt("sid") == 10025 ? 1 : 0;
		}
		assertEquals(1, installs);
	}

	@Test
	public void activeLastMonth_countsAsFirstOfMonth() throws Exception {
		recordStats();
		// One month back from now; Calendar.MONTH is zero-based, hence the +1, e.g. a current
		// March steps back to February, MONTH 1, stored as 2.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		OPOTools.getEditor(RuntimeEnvironment.getApplication(), "user_account").putString("sid_active", new JSONObject()
				.put("month", c.get(Calendar.MONTH) + 1).put("day", c.get(Calendar.DATE)).put("hour", c.get(Calendar.HOUR_OF_DAY))
				.toString()).commit();

		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Waits on the text of all bodies, then the loop keeps the last record whose sid
				// is 10027.
				return sent.toString().contains("10027");
			}
		}));
		JSONObject active = null;
		for (String s : sent) {
			JSONObject o = new JSONArray(s).getJSONObject(0);
			if (o.getInt("sid") == 10027) {
				active = o;
			}
		}
		// e.g. if today is 3/15 at 10:00 and 2/15 at 10:00 is stored, day and hour match, yet all
		// three are expected to be 0 because the month differs.
		assertEquals(0, active.getInt("mType"));
		assertEquals(0, active.getInt("dType"));
		assertEquals(0, active.getInt("hType"));
	}
}
