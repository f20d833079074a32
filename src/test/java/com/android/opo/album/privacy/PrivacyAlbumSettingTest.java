/*
 * Exercises privacy album settings: a privacy album is set up directly through
 * PrivacyAlbumDataHandler, then renamed and given an e-mail through the settings screen's
 * sub-screens, and the stored values are read back. Each result is passed to the settings screen
 * with receiveResult, so its labels update. "Forgot password" is tried once before any e-mail is
 * bound, where it fails, and once after, through Settings and the privacy settings, where it
 * reports success.
 */
package com.android.opo.album.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.opo.setting.SettingActivity;
import com.android.opo.setting.SettingPrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A privacy album's name and e-mail are changed in its settings and kept; "forgot password" in the
 * privacy settings then mails the passwords (the stand-in takes the mail), and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAlbumSettingTest {

	@After
	public void tearDown() {
		// Clears the server address property after each test so that the next test does not
		// inherit it.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void renameSetEmailThenFindPassword() throws Exception {
		Backend.start();
		UInfo u = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		Context app = RuntimeEnvironment.getApplication();
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, u.userId);
		// The local store is set up, then given the same "4321" that the album is built with and
		// that searchAlbum later looks it up by.
		h.create();
		h.create("4321");
		PrivacyAlbum album = new PrivacyAlbum().init(app, "4321");
		album.name = "旧名";
		h.insert(album);
		// Closed before the activities touch the same store.
		h.close();

		// with no e-mail bound, nothing can be mailed
		Activity find = Robolectric.buildActivity(FindPrivacyWordActivity.class).setup().get();
		// Before any e-mail is bound, the find button shows the send error toast.
		find.findViewById(R.id.btn_find).performClick();
		assertEquals(find.getString(R.string.send_email_error), toastText());

		PrivacyAlbumSettingActivity setting = Robolectric.buildActivity(PrivacyAlbumSettingActivity.class,
				new Intent().putExtra("album", album)).setup().get();
		setting.findViewById(R.id.privacy_album_setting_name_rl).performClick();
		// The name screen is started for a result; the result is fed back below.
		ShadowActivity.IntentForResult toName = shadowOf(setting).getNextStartedActivityForResult();
		Activity name = Robolectric.buildActivity(PrivacyAlbumChangeNameActivity.class, toName.intent).setup().get();
		((EditText) name.findViewById(R.id.edit_text)).setText("新名");
		name.findViewById(R.id.title_right_txt).performClick();
		// Passing the name screen's result back makes the settings screen show the new name.
		shadowOf(setting).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("新名", ((TextView) setting.findViewById(R.id.privacy_album_setting_name)).getText().toString());

		setting.findViewById(R.id.privacy_album_setting_emails_rl).performClick();
		ShadowActivity.IntentForResult toEmail = shadowOf(setting).getNextStartedActivityForResult();
		Activity email = Robolectric.buildActivity(PrivacyAlbumChangeEmailActivity.class, toEmail.intent).setup().get();
		((EditText) email.findViewById(R.id.edit_text)).setText("not-a-mail");
		// An input that is not an e-mail address is rejected with the format error toast; the
		// valid address entered next is accepted.
		email.findViewById(R.id.title_right_txt).performClick();
		assertEquals(email.getString(R.string.email_error_format), toastText());
		((EditText) email.findViewById(R.id.edit_text)).setText("me@mail.example");
		email.findViewById(R.id.title_right_txt).performClick();
		shadowOf(setting).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());

		// Opens the store again to read what the screens saved.
		h = new PrivacyAlbumDataHandler(app, u.userId);
		PrivacyAlbum stored = h.searchAlbum("4321");
		h.close();
		assertEquals("新名", stored.name);
		assertEquals("me@mail.example", stored.email);

		// Settings -> privacy settings -> forgot password
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_privacy).performClick();
		Activity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		privacy.findViewById(R.id.setting_findpwd).performClick();
		final Activity find2 = Robolectric.buildActivity(FindPrivacyWordActivity.class,
				shadowOf(privacy).getNextStartedActivity()).setup().get();
		// With an e-mail now bound, the find button sends the mail and reports success.
		find2.findViewById(R.id.btn_find).performClick();
		// Polls until the success toast shows; the assert right after turns a timeout into a
		// failure.
		Backend.idleUntil(new Backend.Cond() {
			@Override
			public boolean ok() {
				return find2.getString(R.string.send_email_success).equals(toastText());
			}
		});
		assertEquals(find2.getString(R.string.send_email_success), toastText());
	}

	/**
	 * Returns null when no toast has been shown; otherwise reads the text from the toast's own
	 * view, not from a plain toast message.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString();
	}
}
