/*
 * Opens UploadPhotoEditActivity on two AlbumDoc photos, a and b, with position 1 so that b is
 * shown, and checks what it returns when left. Deleting goes through a confirm dialog whose right
 * button commits. After that, the return button finishes with RESULT_OK and a pic_list extra
 * holding only a. With no edit the activity finishes with RESULT_CANCELED.
 */
package com.android.opo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reviewing the photos before upload: removing the one shown returns the rest; leaving untouched
 * returns nothing, so the upload screen keeps its list.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoEditTest {

	@Test
	public void removingAPhotoReturnsTheRest() {
		UploadPhotoEditActivity act = open();
		act.findViewById(R.id.image_delete_btn).performClick();
		// Robolectric's latest dialog is the delete confirmation, and its right button commits the
		// removal.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		act.findViewById(R.id.return_btn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		@SuppressWarnings("unchecked")
		List<AlbumDoc> rest = (List<AlbumDoc>) shadowOf(act).getResultIntent().getSerializableExtra("pic_list");
		assertEquals(1, rest.size());
		// Only a remains, so the photo on screen, b, was the one removed.
		assertEquals("a", rest.get(0).docId);
	}

	@Test
	public void leavingUntouchedReturnsNothing() {
		UploadPhotoEditActivity act = open();
		act.findViewById(R.id.return_btn).performClick();
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
	}

	/** The second of two photos shown. */
	private static UploadPhotoEditActivity open() {
		ArrayList<AlbumDoc> pics = new ArrayList<AlbumDoc>();
		for (String id : new String[]{"a", "b"}) {
			AlbumDoc doc = new AlbumDoc();
			doc.docId = id;
			// The paths are only strings set on the docs; no file is written there.
			doc.detailPic.url = "/sdcard/DCIM/" + id + ".jpg";
			pics.add(doc);
		}
		return Robolectric.buildActivity(UploadPhotoEditActivity.class,
				new Intent().putExtra("pic_list", pics).putExtra("position", 1)).setup().get();
	}
}
