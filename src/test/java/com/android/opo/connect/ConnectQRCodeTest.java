package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.android.opo.GlobalXUtil;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.google.zxing.BarcodeFormat;
import com.example.zxing.CaptureActivity;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Scanning the PC's QR code ("ip:port") with the camera connects the phone to a PC on the same
 * subnet; a code of another subnet is refused before any request. The server setting is given: the
 * backend calls go to the stand-in, the connect to the scanned PC.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectQRCodeTest {
	private HttpServer pc;
	/**
	 * Request bodies the PC received on /connect, in order; empty as long as no connect was sent.
	 */
	private final List<String> connectBodies = new ArrayList<String>();
	private String pcAddress;
	private UInfo me;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);

		pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Built before start so the handler can return it as the ip field.
		pcAddress = "127.0.0.1:" + pc.getAddress().getPort();
		pc.createContext("/connect", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				connectBodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] body = ("{\"ip\":\"" + pcAddress + "\",\"clientMac\":\"00:11\",\"clientName\":\"PC\","
						+ "\"clientType\":1,\"pcVersion\":202,\"mobileVersion\":0}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		pc.start();
	}

	@After
	public void tearDown() {
		pc.stop(0);
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	/** An NV21 preview frame of the camera's preview size showing the QR code of text. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane,
		// hence width*height*3/2 bytes; a 640x480 preview, for example, takes 460800.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, leaving the chroma plane grey; the loop below overwrites only the
		// luma bytes.
		Arrays.fill(data, (byte) 128);
		// Leaves a 20-pixel light margin on each side: for 640x480 the code is 440 pixels square,
		// drawn from (20,20).
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= 20 && y >= 20 && x < 20 + side && y < 20 + side && code.get(x - 20, y - 20);
				// Luma 0 for a dark module and 255 for every other pixel, the margin included.
				data[y * size.width + x] = dark ? 0 : (byte) 255;
			}
		}
		return data;
	}

	@Test
	public void scanConnectsToPcOnSameSubnet() throws Exception {
		Intent i = new Intent().putExtra("type", 2);
		ConnectQRCodeActivity act = Robolectric.buildActivity(ConnectQRCodeActivity.class, i).setup().get();

		// A code for another subnet is refused before any request: the activity keeps running and
		// the PC saw no /connect.
		act.handleDecode(new Result("192.168.9.9:1234", null, null, BarcodeFormat.QR_CODE), null, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.isFinishing());
		assertTrue(connectBodies.isEmpty());

		// the camera shows the PC's code
		act.surfaceCreated(null);
		// The camera is a private field of CaptureActivity, read by reflection to reach its
		// shadow.
		Field cameraField = CaptureActivity.class.getDeclaredField("camera");
		cameraField.setAccessible(true);
		Camera camera = (Camera) cameraField.get(act);
		shadowOf(camera).invokePreviewCallback(frame(camera, pcAddress));
		long deadline = System.currentTimeMillis() + 10000;
		// Decoding runs off the main thread and posts back, so the main looper is idled every 5 ms
		// until the activity finishes or 10 seconds pass.
		while (!act.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(pcAddress, shadowOf(act).getResultIntent().getStringExtra("ip"));
		assertEquals(pcAddress, GlobalXUtil.get().getConnectIP(act));
		assertTrue(UserMgr.get().getIsConnect());
		assertEquals(me.userId, new JSONObject(connectBodies.get(0)).getString("userId"));
		// The session key is set after the scan finishes, so it is polled.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return UserMgr.get().uInfo.key != null && UserMgr.get().uInfo.key.length() > 0;
			}
		}));
	}
}
