/*
 * Registers and logs in a new user on Backend, writes a 300x240 all-black JPEG into the app cache,
 * and opens CutPhotoActivity on it through the filePath extra. Pressing the confirm button starts
 * the upload, and Backend.idleUntil waits until the activity is finishing. The test then checks
 * for RESULT_OK and downloads the user's new header URL to confirm the image is square and at most
 * 200 px wide. tearDown clears RequestHandler.SERVER_PROPERTY after each test so a value set
 * during it does not carry over.
 */
package com.android.opo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The avatar crop screen uploads the square crop (at most 200 px) to Qiniu (the stand-in) and makes
 * it the user's header.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoTest {

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void uploadsTheCropAsTheNewHeader() throws Exception {
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
		// 300x240 is not square, so a square result shows the crop took effect.
		ImageIO.write(new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		final CutPhotoActivity act = Robolectric.buildActivity(CutPhotoActivity.class,
				new Intent().putExtra("filePath", photo.getAbsolutePath())).setup().get();
		act.findViewById(R.id.ensure_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

		// The header URL comes from UserMgr's current user info, which the upload must have
		// updated.
		InputStream in = new URL(UserMgr.get().uInfo.header.url).openStream();
		BufferedImage header = ImageIO.read(in);
		in.close();
		assertEquals(header.getWidth(), header.getHeight());
		assertTrue(header.getWidth() <= 200);
	}
}
