/*
 * Robolectric tests of BaseUInfoEditActivity, the first-time profile screen, each on a freshly
 * registered and logged-in user. The screen is built without an intent. The save button is
 * login_btn, and each test waits for the screen to finish before reading /service/self/info. The
 * second test reopens the screen to check that the age chosen earlier is preselected, so saving
 * again does not change the saved birthday.
 */
package com.android.opo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-time profile after registering: name, sex and age range are saved on the backend stand-in
 * and kept for the user; the screen returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUInfoEditTest {

	@Test
	public void profile_isSaved() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "secret12");
		// The birthday set at registration, kept to show that picking an age range writes a
		// different one.
		int bDayBefore = me.bDay;

		final Activity act = Robolectric.buildActivity(BaseUInfoEditActivity.class).setup().get();
		((EditText) act.findViewById(R.id.user_name)).setText("小红");
		act.findViewById(R.id.user_info_girl).performClick();
		RecyclerView ages = (RecyclerView) act.findViewById(R.id.recyclerView);
		// One idle lets the RecyclerView lay out its rows, so the view holder at position 3
		// exists.
		Backend.idle();
		// Each age cell is tagged with its adapter position, so tag 3 is found in the row at
		// position 3.
		TextView age = (TextView) ages.findViewHolderForAdapterPosition(3).itemView.findViewWithTag(3);
		age.performClick();
		act.findViewById(R.id.login_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

		JSONObject info = Backend.call("GET", "/service/self/info", me.token, null);
		assertEquals("小红", info.getString("name"));
		// Tapping user_info_girl must save sex as 2.
		assertEquals(2, info.getInt("sex"));
		// The local UserMgr copy and the server must hold the same bDay after saving.
		assertEquals(UserMgr.get().uInfo.bDay, info.getInt("bDay"));
		assertNotEquals(bDayBefore, info.getInt("bDay"));
		assertEquals("小红", UserMgr.get().uInfo.name);
	}

	@Test
	public void ageShownAsChosenOnReopen_isTheOneSaved() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "secret12");

		final Activity first = Robolectric.buildActivity(BaseUInfoEditActivity.class).setup().get();
		((EditText) first.findViewById(R.id.user_name)).setText("小红");
		RecyclerView ages = (RecyclerView) first.findViewById(R.id.recyclerView);
		Backend.idle();
		((TextView) ages.findViewHolderForAdapterPosition(2).itemView.findViewWithTag(2)).performClick();
		first.findViewById(R.id.login_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return first.isFinishing();
			}
		}));
		// The bDay the first save produced, compared with the value after the second save.
		int bDay = Backend.call("GET", "/service/self/info", me.token, null).getInt("bDay");

		// opened again, the list still marks that age; saving without a tap keeps it
		final Activity again = Robolectric.buildActivity(BaseUInfoEditActivity.class).setup().get();
		// The second instance gets no tap at all before saving.
		again.findViewById(R.id.login_btn).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return again.isFinishing();
			}
		}));
		assertEquals(bDay, Backend.call("GET", "/service/self/info", me.token, null).getInt("bDay"));
	}
}
