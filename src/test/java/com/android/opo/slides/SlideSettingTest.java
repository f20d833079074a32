/*
 * Sets up a logged-in user, an album chosen in the dataCache preferences and a one-picture slide
 * conf on disk, then presses the save button on the slide settings screen. The success test checks
 * the finished screen's result, title and docId, then lists albums on the server to find this
 * album holding one doc. The failure test points the picture at a file that was never written and
 * expects an upload_fail toast with the screen still open.
 */
package com.android.opo.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving a slide into the album the slide was started from: the backend takes the slide conf, the
 * spoken opening and the cropped picture go to Qiniu, and the album holds the slide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideSettingTest {

	@After
	public void tearDown() {
		// System properties are JVM-wide, so the server property is cleared here to keep it from
		// carrying into the next test.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void savesTheSlideIntoTheAlbum() throws Exception {
		Backend.start();
		UInfo u = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		String albumId = Backend.call("POST", "/opoAPI/albums", u.token, new JSONObject().put("name", "毕业").toString())
				.getString("id");
		Context context = RuntimeEnvironment.getApplication();
		// as the album's menu leaves them before it opens the slides
		OPOTools.getEditor(context, "dataCache").putInt("currentType", 2).putString("currentId", albumId)
				.putString("name", "毕业").commit();

		// A real 40x30 JPEG on disk gives the picture upload a file to read.
		File pic = new File(FileMgr.getCurrSlideDir(context), "p.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		// A few bytes at the record path give the spoken opening a file to upload.
		FileMgr.writeFile(FileMgr.getSlideRecordFile(context), new byte[]{(byte) 0xFF, (byte) 0xE3, 0x28, 0});
		TemplateConf.Image image = new TemplateConf.Image();
		image.path = pic.getAbsolutePath();
		// endX and endY are set to the full 40x30 size, so the crop covers the whole picture.
		image.width = image.endX = 40;
		image.height = image.endY = 30;
		TemplateConf conf = new TemplateConf();
		conf.id = "demo_page";
		conf.thumbURL = conf.thumbId = "";
		conf.lstImage.add(image);
		Slide slide = new Slide();
		slide.lstTpl.add(conf);
		// The record's id and path tie the opening to the file written above.
		slide.record = new SlideRecord();
		slide.record.id = "1500000000000";
		slide.record.path = FileMgr.getSlideRecordFile(context);
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

		final SlideSettingActivity act = Robolectric.buildActivity(SlideSettingActivity.class).setup().get();
		((EditText) act.findViewById(R.id.title_edit)).setText("毕业旅行");
		// The title typed just before this is expected back in the result intent.
		act.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("毕业旅行", shadowOf(act).getResultIntent().getStringExtra("title"));
		// Only docId's presence is checked: it must be non-empty.
		assertTrue(shadowOf(act).getResultIntent().getStringExtra("docId").length() > 0);

		// The album list comes back under albumDoc. The loop returns as soon as it finds this
		// album with docNum 1, and falls through to the error if the album is missing.
		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums", u.token, null).getJSONArray("albumDoc");
		for (int i = 0; i < albums.length(); i++) {
			if (albums.getJSONObject(i).getString("albumId").equals(albumId)) {
				assertEquals(1, albums.getJSONObject(i).getInt("docNum"));
				return;
			}
		}
		throw new AssertionError("album not listed");
	}

	@Test
	public void aPictureGoneFromDiskEndsTheUploadWithAWarning() throws Exception {
		Backend.start();
		UInfo u = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		String albumId = Backend.call("POST", "/opoAPI/albums", u.token, new JSONObject().put("name", "毕业").toString())
				.getString("id");
		Context context = RuntimeEnvironment.getApplication();
		OPOTools.getEditor(context, "dataCache").putInt("currentType", 2).putString("currentId", albumId)
				.putString("name", "毕业").commit();

		TemplateConf.Image image = new TemplateConf.Image();
		// The path is inside the slide dir, but the file is never created, so the picture upload
		// has nothing to read.
		image.path = new File(FileMgr.getCurrSlideDir(context), "gone.jpg").getAbsolutePath();
		image.width = image.endX = 40;
		image.height = image.endY = 30;
		TemplateConf conf = new TemplateConf();
		conf.id = "demo_page";
		conf.thumbURL = conf.thumbId = "";
		conf.lstImage.add(image);
		Slide slide = new Slide();
		slide.lstTpl.add(conf);
		// No record is set here, unlike in the save test.
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

		final SlideSettingActivity act = Robolectric.buildActivity(SlideSettingActivity.class).setup().get();
		((EditText) act.findViewById(R.id.title_edit)).setText("毕业旅行");
		act.findViewById(R.id.title_right_txt).performClick();
		final String fail = act.getString(R.string.upload_fail);
		// The failure shows as the upload_fail toast, read from its txt_prompt view; null is
		// checked first because no toast may be up yet.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowToast.getLatestToast() != null && fail.equals(((TextView) ShadowToast.getLatestToast()
						.getView().findViewById(R.id.txt_prompt)).getText().toString());
			}
		}));
		// After the failure, the latest dialog must be dismissed, and the screen must stay open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(act.isFinishing());
	}
}
