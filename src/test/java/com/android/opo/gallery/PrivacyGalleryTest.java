/*
 * Checks the privacy album's gallery end to end on real files. PrivacyAlbumDataHandler builds the
 * album on disk, PrivacyAlbumActivity opens it, and a tap leads into PrivacyGalleryActivity.
 * openGallery is the setup each test calls first, and it leaves the application context and the
 * album's count label in fields the tests read later. Exported copies are found through the paths
 * that ShadowMediaScannerConnection records. Asynchronous work is awaited with Backend.idleUntil
 * conditions instead of fixed sleeps.
 */
package com.android.opo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbumActivity;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.login.Backend;
import com.android.opo.util.FileMgr;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The privacy album's gallery: a photo is exported to the phone's pictures (a copy, media-scanned), then
 * removed from the album, which drops it from the list and its file. An export that cannot be written is
 * reported as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGalleryTest {

	/**
	 * Set by openGallery so the tests can rebuild the album's file path for the same user and
	 * password.
	 */
	private Context app;
	private PrivacyAlbumActivity album;
	/**
	 * The album screen's photo-count label, read inside polling conditions to see the album list
	 * reload after a change.
	 */
	private TextView count;

	/** A privacy album (password 2468) holding the JPEGs p-1 and p-2, opened, and p-1 tapped. */
	private PrivacyGalleryActivity openGallery() throws Exception {
		// External storage is marked mounted before any file or path under it is touched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.loginOffline("u-privgal");
		app = RuntimeEnvironment.getApplication();
		PrivacyAlbumDataHandler h = new PrivacyAlbumDataHandler(app, "u-privgal");
		// The no-argument create runs before the password-specific one, and both run before
		// anything is inserted.
		h.create();
		h.create("2468");
		long now = System.currentTimeMillis();
		for (String name : new String[] {"p-1", "p-2"}) {
			AlbumDoc d = new AlbumDoc();
			d.detailPic.url = name;
			// Both documents get the same time in whole seconds, one minute before now; for
			// example, now = 1,700,000,000,123 ms gives 1,699,999,940, assigned to picTime and
			// then time.
			d.time = d.picTime = (int) (now / 1000) - 60;
			h.insert("2468", d);
			// The JPEG's file name matches the document's url, so the gallery finds the file and
			// the export has real bytes to copy and compare.
			File f = new File(FileMgr.getPrivacyAlbumDocDir(app, "u-privgal", "2468"), name);
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		}
		// The handler is closed before the activity opens the same album.
		h.close();

		album = Robolectric.buildActivity(PrivacyAlbumActivity.class, new Intent().putExtra("pw", "2468")).setup().get();
		count = (TextView) album.findViewById(R.id.text_photo_count);
		// A count of 2 shows that both inserted documents were loaded before any tap.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return "2".equals(count.getText().toString());
			}
		}));
		// The day-doc click is keyed by the decimal string of the url's hashCode, not by the url
		// itself.
		album.onClickAlbumDayDoc(String.valueOf("p-1".hashCode()));
		// The intent the album started is replayed, so the gallery gets exactly the extras the
		// album sent.
		PrivacyGalleryActivity gallery = Robolectric.buildActivity(PrivacyGalleryActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		assertEquals("p-1", gallery.getCurrChild().detailPic.url);
		return gallery;
	}

	@Test
	public void exportThenRemove() throws Exception {
		final PrivacyGalleryActivity gallery = openGallery();
		File original = new File(FileMgr.getPrivacyAlbumDocDir(app, "u-privgal", "2468"), "p-1");

		gallery.findViewById(R.id.first_icon_parent).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return !ShadowMediaScannerConnection.getSavedPaths().isEmpty();
			}
		}));
		// Only one scan is expected, so the first recorded path is taken as the exported file.
		File exported = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		// The copy must sit directly in the picture download directory and match the original byte
		// for byte.
		assertEquals(new File(FileMgr.getPictureDownPath()), exported.getParentFile());
		assertTrue(FileUtils.contentEquals(original, exported));

		gallery.findViewById(R.id.thrid_icon_parent).performClick();
		// The confirm dialog's right button commits the removal.
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		// The gallery moves on to the remaining photo at once, before the list reload is awaited.
		assertEquals("p-2", gallery.getCurrChild().detailPic.url);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return "1".equals(count.getText().toString());
			}
		}));
		// Removal must also delete the album's own file, not just the list entry.
		assertFalse(original.exists());
	}

	@Test
	public void exportWithAFileWhereThePhotoFolderGoesFails() throws Exception {
		final PrivacyGalleryActivity gallery = openGallery();
		// A plain file is created where the DCIM/OPO folder would go, so that folder cannot be
		// made for the export; createNewFile returning true confirms nothing was there before.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "OPO");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());

		gallery.findViewById(R.id.first_icon_parent).performClick();
		// getLatestToast is null until a toast shows, so it is checked before the prompt text is
		// compared with save_fail.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return ShadowToast.getLatestToast() != null && gallery.getString(R.string.save_fail).equals(
						((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString());
			}
		}));
		// A failed export must not reach the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}
}
