/*
 * Steps through the backup choice screen's not-connected path by hand. Each started activity's
 * result is passed back to the choice screen with receiveResult, since Robolectric does not return
 * results between activities on its own.
 */
package com.android.opo.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.util.OPOTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * "Back up the system album" without a connection goes through the short connect guide (the phone
 * was connected before) to the scan, and a successful scan resumes the backup.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupChoiceGuideTest {

	@Test
	public void notConnectedBackupGoesThroughGuideAndScan() throws Exception {
		Backend.loginOffline("u-choice");
		Activity choice = Robolectric.buildActivity(BackupChoiceActivity.class).setup().get();
		// Set before the click, as the screen reads it when choosing which guide to open.
		OPOTools.getEditor(choice, "device_data").putBoolean("is_need_connect_guide", true).commit();

		choice.findViewById(R.id.system_pic_rl).performClick();
		ShadowActivity.IntentForResult toGuide = shadowOf(choice).getNextStartedActivityForResult();
		assertEquals(BackupOrRestoreConnectGuideActivity.class.getName(), toGuide.intent.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(BackupOrRestoreConnectGuideActivity.class, toGuide.intent).setup().get();
		guide.findViewById(R.id.connect_guide_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		shadowOf(choice).receiveResult(toGuide.intent, Activity.RESULT_OK, shadowOf(guide).getResultIntent());

		ShadowActivity.IntentForResult toScan = shadowOf(choice).getNextStartedActivityForResult();
		assertEquals(ConnectQRCodeActivity.class.getName(), toScan.intent.getComponent().getClassName());
		// receiveResult looks the request code up by the intent, so the scan's result below comes
		// back under 181.
		assertEquals(181, toScan.requestCode);
		// RESULT_OK carrying type 2 is what the choice screen takes as a successful scan.
		shadowOf(choice).receiveResult(toScan.intent, Activity.RESULT_OK, new Intent().putExtra("type", 2));
		assertEquals(SystemAlbumBackupActivity.class.getName(),
				shadowOf(choice).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
