/*
 * Fills in the name and description on EventCreatorActivity, clicks the title's right button and
 * waits until the screen finishes. The returned event must carry the name. The backend's info for
 * that event id must carry the description, which shows that both fields reached the backend.
 */
package com.android.opo.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.home.LifeEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Creating a life event from the tag picker's "new" entry: the event is made on the backend and
 * handed back to the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCreatorTest {

	@Test
	public void createsEventAndReturnsIt() throws Exception {
		Backend.start();
		UInfo me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		final EventCreatorActivity act = Robolectric.buildActivity(EventCreatorActivity.class).setup().get();
		((EditText) act.findViewById(R.id.edit_event_name)).setText("宝宝满月");
		((EditText) act.findViewById(R.id.edit_event_desc)).setText("第一次全家合影");
		act.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		LifeEvent event = (LifeEvent) shadowOf(act).getResultIntent().getSerializableExtra("event");
		assertEquals("宝宝满月", event.name);
		// The returned event is only checked for its name, so the description is checked on the
		// backend by event id.
		JSONObject info = Backend.call("GET", "/opoAPI/events/" + event.id + "/info", me.token, null);
		assertEquals("第一次全家合影", info.getString("desc"));
	}
}
