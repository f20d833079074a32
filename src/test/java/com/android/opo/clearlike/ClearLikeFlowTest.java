package com.android.opo.clearlike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import opostub.OpoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Clean similar photos: the background scan groups three photos taken within a minute, the native
 * library finds two of them alike, the review screen preselects the weaker one (auto mode); in manual
 * mode the photo chosen in the full view is the one "remove" deletes. A group the user ignores stays out of
 * later scans.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearLikeFlowTest {

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void removesTheSimilarPhotoChosen() throws Exception {
		File[] photos = scanPhotos();
		File sharpFile = photos[0];
		File blurredFile = photos[1];
		File otherFile = photos[2];

		ClearLikePicActivity act = openReview();
		// auto mode preselects all but the best of the group
		assertEquals("[" + blurredFile.getPath().hashCode() + "]", selected());
		// manual mode clears that; the sharp one is chosen in the full view instead
		act.findViewById(R.id.title_right_txt).performClick();
		assertEquals("[]", selected());
		List<AlbumDoc> docs = ClearLikePicData.get().clearLikeAlbumDocs;
		int sharpPos = docs.get(0).detailPic.url.equals(sharpFile.getPath()) ? 0 : 1;
		ClearLikePictureHDActivity hd = Robolectric.buildActivity(ClearLikePictureHDActivity.class,
				new Intent().putExtra("position", sharpPos)).setup().get();
		hd.findViewById(R.id.pic_is_select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.clear_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sec_commit_right_btn).performClick();
		final File chosen = sharpFile;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !chosen.exists();
			}
		});

		assertFalse(sharpFile.exists());
		assertTrue(blurredFile.exists());
		assertTrue(otherFile.exists());
	}

	@Test
	public void ignoredGroupStaysOutOfLaterScans() throws Exception {
		File[] photos = scanPhotos();
		List<String> group = Arrays.asList(photos[0].getPath(), photos[1].getPath());
		Collections.sort(group);
		// the service started again: the same two photos, each listed once
		rescan();
		assertEquals(group, listed());

		openReview().findViewById(R.id.ignoreTv).performClick();
		assertEquals(Collections.emptyList(), listed());
		rescan();
		assertEquals(Collections.emptyList(), listed());
		assertTrue(ClearLikePicData.get().mapClearLikePic.isEmpty());
	}

	/** Three photos taken within a minute (sharp, its blurred copy, another), scanned until two are listed. */
	private static File[] scanPhotos() throws Exception {
		System.setProperty(RequestHandler.SERVER_PROPERTY, OpoServer.start());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		UInfo u = new UInfo();
		u.userId = "u-clear";
		u.token = "t";
		UserMgr.get().login(u);

		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		BufferedImage sharp = scene(false);
		float[] box = new float[49];
		Arrays.fill(box, 1f / 49);
		long now = System.currentTimeMillis();
		File sharpFile = photo(sharp, new File(dir, "a.jpg"), now);
		File blurredFile = photo(new ConvolveOp(new Kernel(7, 7, box), ConvolveOp.EDGE_NO_OP, null).filter(sharp, null),
				new File(dir, "b.jpg"), now - 10000);
		File otherFile = photo(scene(true), new File(dir, "c.jpg"), now - 20000);

		Field instance = ClearLikePicData.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ClearLikePicData.init(RuntimeEnvironment.getApplication());
		ClearLikePicData.get().scanLocalPicture();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ClearLikePicData.get().clearLikeAlbumDocs.size() == 2 && !UserMgr.get().isIdentify();
			}
		});
		return new File[]{sharpFile, blurredFile, otherFile};
	}

	/** The review screen, reached through the waiting screen as the assistant tab opens it. */
	private static ClearLikePicActivity openReview() {
		ClearLikePicLoadActivity load = Robolectric.buildActivity(ClearLikePicLoadActivity.class).setup().get();
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(ClearLikePicActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ClearLikePicActivity.class, next).setup().get();
	}

	/** Scans again, as the service does each time it is started, until that scan and any identifying end. */
	private static void rescan() throws Exception {
		final Field cursor = ClearLikePicData.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		ClearLikePicData.get().scanLocalPicture();
		// rows advance only while the main looper idles, so the scan cannot end unseen here
		long deadline = System.currentTimeMillis() + 10000;
		while (cursor.get(ClearLikePicData.get()) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cursor.get(ClearLikePicData.get()) == null && !UserMgr.get().isIdentify();
			}
		});
	}

	/** The paths of the photos listed as alike, sorted. */
	private static List<String> listed() {
		List<String> paths = new ArrayList<String>();
		for (AlbumDoc doc : ClearLikePicData.get().clearLikeAlbumDocs) {
			paths.add(doc.detailPic.url);
		}
		Collections.sort(paths);
		return paths;
	}

	/** The docIds of the photos chosen for removal. */
	private static String selected() {
		List<String> ids = new ArrayList<String>();
		for (Map<Integer, Map<String, AlbumDoc>> byType : ClearLikePicData.get().selectClearLikeAlbums.values()) {
			for (Map<String, AlbumDoc> docs : byType.values()) {
				ids.addAll(docs.keySet());
			}
		}
		return ids.toString();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private static File photo(BufferedImage image, File file, long dateTaken) throws Exception {
		ImageIO.write(image, "jpg", file);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Images.Media.ORIENTATION, 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return file;
	}

	/** A blue scene with a sun and white stripes, or a light one with a dark block and red lines. */
	private static BufferedImage scene(boolean other) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(other ? new Color(220, 220, 210) : new Color(40, 90, 160));
		g.fillRect(0, 0, 160, 120);
		if (!other) {
			g.setColor(new Color(230, 200, 60));
			g.fillOval(20, 20, 60, 60);
			g.setColor(Color.WHITE);
			for (int x = 90; x < 150; x += 4) {
				g.drawLine(x, 10, x, 110);
			}
		} else {
			g.setColor(new Color(30, 30, 30));
			g.fillRect(100, 10, 50, 100);
			g.setColor(new Color(180, 40, 40));
			for (int y = 10; y < 110; y += 6) {
				g.drawLine(5, y, 90, y + 20);
			}
		}
		g.dispose();
		return image;
	}

	/** The phone's image table as the scan reads it (rows newest first, as inserted here). */
	public static class Media extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return uri;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
