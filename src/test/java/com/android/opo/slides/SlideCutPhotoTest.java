/*
 * Writes a slide conf whose second picture is a 300x240 black JPEG, opens the crop screen on it by
 * tplIdx and picIdx, confirms, and reads back the crop the screen wrote to disk.
 */
package com.android.opo.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.opo.R;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cropping a slide picture stores the square crop of a 300x240 picture in the slide conf, with Y
 * counted from the bottom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideCutPhotoTest {

	@Test
	public void storesTheCropInTheConf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File pic = new File(FileMgr.getCurrSlideDir(context), "p.jpg");
		ImageIO.write(new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		TemplateConf.Image image = new TemplateConf.Image();
		image.path = pic.getAbsolutePath();
		image.width = 300;
		image.height = 240;
		TemplateConf conf = new TemplateConf();
		conf.id = "demo_page";
		conf.thumbURL = conf.thumbId = "";
		// An empty image at index 0 makes picIdx 1 select the real picture.
		conf.lstImage.add(new TemplateConf.Image());
		conf.lstImage.add(image);
		Slide slide = new Slide();
		slide.lstTpl.add(conf);
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

		SlideCutPhotoActivity act = Robolectric.buildActivity(SlideCutPhotoActivity.class,
				new Intent().putExtra("tplIdx", 0).putExtra("picIdx", 1)).setup().get();
		// Confirming without moving anything must save a default crop and finish the screen.
		act.findViewById(R.id.ensure_btn).performClick();
		assertTrue(act.isFinishing());

		TemplateConf.Image cut = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(context), Slide.class)
				.lstTpl.get(0).lstImage.get(1);
		// The square's side is the shorter edge, 240, centred across the width: startX = (300 -
		// 240) / 2 = 30 and endX = 30 + 240 = 270, while Y spans the full 0..240.
		assertEquals(30, cut.startX);
		assertEquals(270, cut.endX);
		assertEquals(0, cut.startY);
		assertEquals(240, cut.endY);
	}
}
