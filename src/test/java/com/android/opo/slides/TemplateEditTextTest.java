/*
 * Writes a one-page slide with a single text to the conf file, starts the player on it and opens
 * the text dialog through that page's first-text button. It then replaces the words, confirms, and
 * reads the conf back from disk to check that the edit was saved.
 */
package com.android.opo.slides;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.opo.R;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing a template text from the slide player: the text dialog writes the new words into the slide conf.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditTextTest {

	@Test
	public void newTextIsWrittenToTheConf() {
		Context context = RuntimeEnvironment.getApplication();
		TemplateConf conf = new TemplateConf();
		conf.id = "demo_page";
		conf.thumbURL = conf.thumbId = "";
		TemplateConf.Text text = new TemplateConf.Text();
		text.content = "毕业快乐";
		conf.lstText.add(text);
		Slide slide = new Slide();
		slide.lstTpl.add(conf);
		// Written before the player is built so that the player starts from this slide.
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

		AppActivity player = Robolectric.buildActivity(AppActivity.class).setup().get();
		ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
		ViewGroup buttons = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		// The loop fails nowhere if no label matches; a missing button only shows up as the dialog
		// lookup below failing.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View b = buttons.getChildAt(i);
			if (((Button) b).getText().toString().equals("第1页 文字1")) {
				b.performClick();
			}
		}
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit);
		// The dialog opens with the conf's current text.
		assertEquals("毕业快乐", edit.getText().toString());
		edit.setText("一路顺风");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure_btn).performClick();

		// Reading from disk, not from the slide object above, shows that the confirm button
		// persisted the edit.
		Slide saved = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(context), Slide.class);
		assertEquals("一路顺风", saved.lstTpl.get(0).lstText.get(0).content);
	}
}
