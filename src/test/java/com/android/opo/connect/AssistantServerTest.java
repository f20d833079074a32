package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The PC assistant: the phone's HTTP server, started the way the assistant tab starts it, answers
 * a PC on 127.0.0.1 with the user, the connection state, the private-album password check and
 * the phone's photos, and a picture pushed from the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantServerTest {

	@Test
	public void pcTalksToThePhoneServer() throws Exception {
		UInfo u = Backend.loginOffline("u-assistant");
		u.name = "小明";
		// Mounted storage and the fake provider under the media authority give the server a photo
		// list to read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/p.jpg");
		FakeMediaProvider.insertPhoto(photo, 1500000000000L);
		// The activity serves only as the BaseActivity context that the album handler and the
		// controller take.
		BaseActivity act = Robolectric.buildActivity(RestoreSystemGuideActivity.class).setup().get();

		// Builds a private album under password 1357 holding one document, s-1, whose file on disk
		// holds the bytes of secret; the handler is closed before the server reads the same store.
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(act, u.userId);
		h.create();
		h.create("1357");
		h.insert(new PrivacyAlbum().init(act, "1357"));
		h.upGrade("1357");
		AlbumDoc secret = new AlbumDoc();
		secret.detailPic.url = "s-1";
		secret.time = 1500000000;
		secret.picTime = secret.time;
		FileMgr.writeFile(new File(FileMgr.getPrivacyAlbumDocDir(act, u.userId, "1357"), "s-1").getPath(), "secret".getBytes("UTF-8"));
		h.insert("1357", secret);
		h.close();

		// refreshConnectTips is overridden to do nothing, so connection changes do not run the
		// controller's tip updates during the test.
		AssistantViewCtrl ctrl = new AssistantViewCtrl(act) {
			@Override
			protected void refreshConnectTips(int type) {
			}
		};
		ctrl.connectFromPC();
		try {
			// not connected yet: ping answers nothing
			assertEquals("", call("GET", "/ping", null));

			// /connect answers with the logged-in user's id and name and sets UserMgr's connect
			// flag.
			JSONObject device = new JSONObject(call("POST", "/connect", "{}"));
			assertEquals("u-assistant", device.getString("userId"));
			assertEquals("小明", device.getString("userName"));
			assertTrue(UserMgr.get().getIsConnect());

			JSONObject ping = new JSONObject(call("GET", "/ping", null));
			assertTrue(ping.getBoolean("success"));
			// hadSecretAlbum is true because the private album was created above.
			assertTrue(ping.getBoolean("hadSecretAlbum"));

			assertTrue(new JSONObject(call("GET", "/privPw?privPw=1357", null)).getBoolean("success"));
			assertFalse(new JSONObject(call("GET", "/privPw?privPw=2468", null)).getBoolean("success"));

			// an id the phone no longer has does not hide the ids after it
			String key = new JSONObject(call("POST", "/download/secret/info", "{\"privPw\":\"1357\",\"fileIds\":\"gone,s-1\"}")).getString("key");
			// The key names a zip in the disk cache; one entry means gone was skipped and s-1 was
			// still packed.
			ZipFile zip = new ZipFile(FileMgr.getDiskFileCacheDir(act, "") + File.separator + key);
			assertEquals(1, zip.size());
			zip.close();

			JSONArray docs = new JSONObject(call("GET", "/albums/sys/day?order=desc", null)).getJSONArray("albumDocList");
			assertEquals(1, docs.length());
			assertEquals(photo.getAbsolutePath(), docs.getJSONObject(0).getString("fileId"));
			// The photo was inserted at 1500000000000 ms; the list reports it as 1500000000, in
			// seconds.
			assertEquals(1500000000, docs.getJSONObject(0).getLong("time"));

			// a PC asks for the photo by its height alone: it comes sampled down, not at full size
			FileOutputStream jpeg = new FileOutputStream(photo);
			// The photo file is overwritten with a real 800x600 JPEG so the detail call has
			// something to decode.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			jpeg.close();
			byte[] detail = send("GET", "/detail/sys?fileId=" + URLEncoder.encode(photo.getAbsolutePath(), "UTF-8")
					+ "&width=0&height=100", null);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(detail, 0, detail.length, bounds);
			// 150 is 600 divided by 4: the server decoded with a sample factor of 4 rather than
			// scaling to exactly the asked 100 pixels.
			assertEquals(150, bounds.outHeight);

			// the PC pushes a picture into the phone's album folder
			assertTrue(new JSONObject(call("POST", "/upload?fileName=from-pc.jpg", "jpeg bytes")).getBoolean("success"));
			// The raw request body is stored as the file, byte for byte.
			assertEquals("jpeg bytes", new String(FileMgr.readFile(FileMgr.getPictureDownPath() + "/from-pc.jpg"), "UTF-8"));
		} finally {
			ctrl.destory();
		}
	}

	/**
	 * Decodes the response as UTF-8, so the empty ping answer comes back as an empty string.
	 */
	private static String call(String method, String path, String body) throws Exception {
		return new String(send(method, path, body), "UTF-8");
	}

	/**
	 * Sends a body only when one is given, fails the test on any status but 200, then reads the
	 * whole response into memory.
	 */
	private static byte[] send(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:62907" + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
