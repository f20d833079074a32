/*
 * Builds a slide on disk with one 40x30 picture and no album yet, registers a user with two albums
 * on the test backend, then opens SlideSettingActivity. The third tag shows an ellipsis once the
 * albums have loaded; tapping it starts EventSelectorActivity for result 107. Picking the album
 * "旅行" there finishes the picker, and its result, passed back by hand, shows that album as the
 * slide's selected tag. Only the album names are checked, so the test does not depend on the order
 * the albums are listed in.
 */
package com.android.opo.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.slides.Slide;
import com.android.opo.slides.SlideRecord;
import com.android.opo.slides.SlideSettingActivity;
import com.android.opo.slides.TemplateConf;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The album picker of a slide's settings (no album chosen before): the user's albums are offered as tags,
 * "..." opens the full list, and the album picked there becomes the slide's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSelectorTest {

	@Test
	public void picksAnAlbumFromTheFullList() throws Exception {
		Backend.start();
		UInfo u = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// Two albums are created so that the picker list has two album rows besides its footer.
		Backend.call("POST", "/opoAPI/albums", u.token, new JSONObject().put("name", "毕业").toString());
		Backend.call("POST", "/opoAPI/albums", u.token, new JSONObject().put("name", "旅行").toString());
		Context context = RuntimeEnvironment.getApplication();
		File pic = new File(FileMgr.getCurrSlideDir(context), "p.jpg");
		// A real JPEG file is written so that the image path in the template points to a readable
		// 40x30 picture.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		TemplateConf.Image image = new TemplateConf.Image();
		image.path = pic.getAbsolutePath();
		// The end corner is set equal to the size, so the image region covers the whole picture:
		// from 0,0 to 40,30.
		image.width = image.endX = 40;
		image.height = image.endY = 30;
		TemplateConf conf = new TemplateConf();
		conf.id = "demo_page";
		// Both thumbnail fields are set to the same empty string instead of being left null.
		conf.thumbURL = conf.thumbId = "";
		conf.lstImage.add(image);
		Slide slide = new Slide();
		slide.lstTpl.add(conf);
		slide.record = new SlideRecord();
		// The slide config is written to the file that FileMgr.getSlideConfFile names, before the
		// settings activity is built.
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

		SlideSettingActivity act = Robolectric.buildActivity(SlideSettingActivity.class).setup().get();
		final TextView more = (TextView) act.findViewById(R.id.event_tag3);
		// The album tags fill in asynchronously, so the test waits until the third tag has any
		// text.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return more.getText().length() > 0;
			}
		}));
		assertEquals(act.getString(R.string.ellip), more.getText().toString());
		more.performClick();
		ShadowActivity.IntentForResult toPick = shadowOf(act).getNextStartedActivityForResult();
		// 107 is the request code the settings screen uses when it starts the picker.
		assertEquals(107, toPick.requestCode);
		EventSelectorActivity pick = Robolectric.buildActivity(EventSelectorActivity.class, toPick.intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount()); // two albums and the footer
		// Scans the rows for the one showing "旅行"; if no row matches, getView runs past the end
		// and the test fails with an exception.
		int travel = 0;
		while (!((TextView) list.getAdapter().getView(travel, null, list).findViewById(R.id.item_tag)).getText()
				.toString().equals("旅行")) {
			travel++;
		}
		list.performItemClick(list.getAdapter().getView(travel, null, list), travel, 0);
		assertTrue(pick.isFinishing());
		// Robolectric does not route results between activities by itself, so the picker's result
		// code and intent are passed to the settings screen here.
		shadowOf(act).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(View.VISIBLE, act.findViewById(R.id.upload_tag_selected_parent).getVisibility());
		assertEquals("旅行", ((TextView) act.findViewById(R.id.selected_tag)).getText().toString());
	}
}
