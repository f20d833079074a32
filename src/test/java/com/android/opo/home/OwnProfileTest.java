/*
 * Robolectric test of the own-profile screen reached from the home self tab, run against the
 * OpoServer backend. A fresh user is registered and logged in, then MyDetailsActivity is built
 * from the intent home started. The birthday and nickname changes are each checked twice: on
 * screen and through /service/self/info. Results flow back by hand, from the name screen to the
 * profile and from the profile to home, so home's result handling is what refreshes the tab's
 * name.
 */
package com.android.opo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.setting.ChangeNameActivity;
import com.android.opo.setting.MyDetailsActivity;
import com.android.opo.util.OPOTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The own profile as the self tab opens it (setting.MyDetailsActivity): it shows the user's ID, saves
 * a birthday on the backend, and a nickname changed from it comes back to the profile and the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

	@Test
	public void birthdayAndNicknameSavedAndShownBack() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isFromLogin", true))
				.setup().get();
		home.findViewById(R.id.self_menu).performClick();
		// The self tab must be selected first so that the user row is the one on screen.
		home.findViewById(R.id.selfview_user).performClick();
		IntentForResult toProfile = shadowOf(home).getNextStartedActivityForResult();
		// Home must use request code 113 for this screen; the same intent is replayed to home at
		// the end.
		assertEquals(113, toProfile.requestCode);
		final MyDetailsActivity profile = Robolectric.buildActivity(MyDetailsActivity.class, toProfile.intent).setup()
				.get();
		final TextView id = (TextView) profile.findViewById(R.id.ID);
		final String incrId = me.incrId;
		// The ID is filled in asynchronously, and must match the incrId the server returned at
		// registration.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return incrId.equals(id.getText().toString());
			}
		}));

		// the picker opens on its starting date; confirming it sets that birthday
		profile.findViewById(R.id.birthday_parent).performClick();
		// The latest dialog is confirmed without changes, so the saved value is the picker's
		// starting timestamp 645379200.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		final TextView birthday = (TextView) profile.findViewById(R.id.birthday);
		// The expected text comes from the app's own formatter with the same pattern, so it
		// matches whatever time zone the test runs in.
		final String shown = OPOTools.convertTimeStamp2TimeStr(645379200, "yyyy.MM.dd");
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// Besides the text, the condition requires the picker dialog to be closed.
				return shown.equals(birthday.getText().toString())
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		// The server keeps the same seconds value the picker started on, 645379200.
		assertEquals(645379200, Backend.call("GET", "/service/self/info", me.token, null).getInt("bDay"));

		profile.findViewById(R.id.nick_parent).performClick();
		IntentForResult toName = shadowOf(profile).getNextStartedActivityForResult();
		final ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class, toName.intent).setup().get();
		((EditText) name.findViewById(R.id.change_name)).setText("小明");
		name.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return name.isFinishing();
			}
		}));
		// The name screen's own result code is passed on, so the profile reacts only as it would
		// to that code.
		shadowOf(profile).receiveResult(toName.intent, shadowOf(name).getResultCode(), null);
		assertEquals("小明", ((TextView) profile.findViewById(R.id.nick_edit)).getText().toString());
		assertEquals("小明", Backend.call("GET", "/service/self/info", me.token, null).getString("name"));
		// Going back sets the profile's result; relaying it to home is what makes the self tab
		// show the new name.
		profile.onClickBack();
		shadowOf(home).receiveResult(toProfile.intent, shadowOf(profile).getResultCode(), null);
		assertEquals("小明", ((TextView) home.findViewById(R.id.selfview_name)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
	}
}
