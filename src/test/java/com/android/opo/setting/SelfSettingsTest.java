/*
 * Drives the profile, feedback, about and settings screens under Robolectric against the local
 * Backend, and checks each change both on screen and by reading the server's data back with
 * Backend.call. Each test gets a freshly registered, logged-in user from setUp. The screens answer
 * only after the server replies, so each test waits with Backend.idleUntil on a toast, a finishing
 * activity or a label. toastText reads the prompt out of the custom toast view these screens use.
 */
package com.android.opo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "self" tab's rows against the backend stand-in: profile sex, feedback, about us, and the
 * settings screen's push switch and cache clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfSettingsTest {
	/**
	 * The user registered in setUp; its token authorizes the direct Backend.call checks in each
	 * test.
	 */
	private UInfo user;

	@Before
	public void setUp() throws Exception {
		// Backend.start must run before registerAndLogin, which talks to it; newMobile gives each
		// test its own account.
		Backend.start();
		user = Backend.registerAndLogin(Backend.newMobile(), "abc123");
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide, so the server property is cleared here to keep it from
		// carrying into the next test.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void profileSexIsSavedOnTheBackend() throws Exception {
		final Activity act = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		// Gives the details screen time to load the profile before the sex row is tapped.
		Backend.idleFor(300);
		act.findViewById(R.id.sex_parent).performClick();
		ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_dialog_ll);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			// The sex menu's buttons are matched by label, not by position, so only the one
			// reading the female string is clicked.
			if (v instanceof Button && act.getString(R.string.female).equals(((Button) v).getText().toString())) {
				v.performClick();
			}
		}
		// The save is asynchronous; success shows as the save_success toast.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return act.getString(R.string.save_success).equals(toastText());
			}
		}));
		// Female is sex code 2 here: the label on screen and the value stored on the server must
		// both agree with it.
		assertEquals(OPOTools.getSexStr(act, 2), ((TextView) act.findViewById(R.id.sex)).getText().toString());
		assertEquals(2, Backend.call("GET", "/service/self/info", user.token, null).getInt("sex"));
	}

	@Test
	public void birthdayChangeKeepsTheSavedSex() throws Exception {
		// Sex 2 is stored on the server before the screen opens, so the screen must load it rather
		// than keep a default.
		Backend.call("PUT", "/opoAPI/self/info", user.token, "{\"sex\":2}");
		final Activity act = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		final TextView sex = (TextView) act.findViewById(R.id.sex);
		final String female = OPOTools.getSexStr(act, 2);
		// Waits until the loaded sex shows, so the birthday save below starts from the stored
		// profile.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return female.equals(sex.getText().toString());
			}
		}));
		act.findViewById(R.id.birthday_parent).performClick();
		// Confirms the date picker without changing it, so the saved bDay checked below is the
		// date the picker offers by default.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return act.getString(R.string.save_success).equals(toastText());
			}
		}));
		// Both fields are read back: the birthday save must send bDay while leaving sex at 2, and
		// the label on screen must not be reset.
		assertEquals(645379200, Backend.call("GET", "/service/self/info", user.token, null).getInt("bDay"));
		assertEquals(2, Backend.call("GET", "/service/self/info", user.token, null).getInt("sex"));
		assertEquals(female, sex.getText().toString());
	}

	@Test
	public void feedbackIsSentAndAboutShowsTheBackendsWechat() throws Exception {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The suggest row only starts GiveAdviceActivity; Robolectric records the intent, and the
		// test builds the activity from it by hand.
		about.findViewById(R.id.suggest).performClick();
		Intent toAdvice = shadowOf(about).getNextStartedActivity();
		assertEquals(GiveAdviceActivity.class.getName(), toAdvice.getComponent().getClassName());
		final Activity advice = Robolectric.buildActivity(GiveAdviceActivity.class, toAdvice).setup().get();
		advice.findViewById(R.id.title_right_txt).performClick();
		// The toast is checked without idling, so the empty-advice warning must appear
		// synchronously on the click.
		assertEquals(advice.getString(R.string.is_empty_advice), toastText());
		((EditText) advice.findViewById(R.id.advice_desc)).setText("希望支持视频");
		// With the six-character text entered, the length counter must read 494.
		assertEquals("494", ((TextView) advice.findViewById(R.id.text_length)).getText().toString());
		advice.findViewById(R.id.title_right_txt).performClick();
		// A successful send finishes the screen; the commit_success toast is checked after it.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return advice.isFinishing();
			}
		}));
		assertEquals(advice.getString(R.string.commit_success), toastText());

		final TextView wechat = (TextView) about.findViewById(R.id.we_what_tv);
		// The app info is fetched with no token; the About screen's WeChat label must come to
		// match the value the server returns.
		final String backends = Backend.call("GET", "/opoAPI/v2/app/info", null, null).getString("wechat");
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return backends.equals(wechat.getText().toString());
			}
		}));
	}

	@Test
	public void settingsKeepPushChoiceAndClearCache() throws Exception {
		SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A 2048-byte file in the temp dir gives the cache something to delete.
		File cached = new File(FileMgr.getTempDir(act), "cached.jpg");
		FileMgr.writeFile(cached.getPath(), new byte[2048]);

		CheckBox push = (CheckBox) act.findViewById(R.id.push_setting_like);
		// Push starts checked on a fresh install.
		assertTrue(push.isChecked());
		push.setChecked(false);
		act.findViewById(R.id.clear_cache).performClick();
		// Clearing asks for confirmation first; the right button of the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		final String cleared = act.getString(R.string.clear_success);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return cleared.equals(toastText());
			}
		}));
		assertFalse(cached.exists());
		// With the file gone, the size label reads 0.00M.
		assertEquals("0.00M", ((TextView) act.findViewById(R.id.cache_size)).getText().toString());

		// The preference is read only after onClickBack, which has to store the push choice.
		act.onClickBack();
		// The stored pushSeting flag reads true after the box was unchecked, and a new screen
		// built from it shows the box unchecked again.
		assertTrue(OPOTools.getSharePreferences(act, "device_data").getBoolean("pushSeting", false));
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.push_setting_like)).isChecked());
	}

	/**
	 * Reads the latest toast's text from its txt_prompt view, because these toasts carry a custom
	 * layout. It answers null when no toast has been shown, so the equals checks in the waits stay
	 * false instead of throwing.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString();
	}
}
