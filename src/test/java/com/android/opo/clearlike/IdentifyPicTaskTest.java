/*
 * Runs IdentifyPicTask on its own thread against three JPEGs in the cache directory: a drawn
 * scene, a box-blurred copy of it, and a different scene. All three are filed under one time key
 * in ClearLikePicData.mapClearLikePic. The task's reply comes as a Message to a handler on the
 * main looper. The test joins the thread and idles the looper to deliver the message. It then
 * checks the group in mapClearPicTime, the two scores, and the rows cached in the clear_pic table
 * of the SQLite file FileMgr names. The default locale is changed for the test and restored after
 * it.
 */
package com.android.opo.clearlike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.opo.album.AlbumDoc;
import com.android.opo.util.FileMgr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Similar-picture identification through the native libOpenCV: a sharp photo, a blurred copy
 * of it and an unrelated photo taken within the same minute.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyPicTaskTest {

	/**
	 * JUnit makes a new instance for each test method, so this holds the locale from before that
	 * test.
	 */
	private final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void groupsAlikePicturesAndScoresTheSharperHigher() throws Exception {
		// a comma-decimal locale: the scores still go into the cache
		Locale.setDefault(Locale.GERMANY);
		Context context = RuntimeEnvironment.getApplication();
		// a fresh singleton for this test's application (an earlier test may have made one)
		Field instance = ClearLikePicData.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// init runs after the reset so the data is bound to this application context.
		ClearLikePicData.init(context);

		File dir = context.getCacheDir();
		BufferedImage sharp = scene(false);
		// Forty-nine weights of 1/49 sum to 1, so the 7×7 average blurs without changing
		// brightness.
		float[] box = new float[49];
		Arrays.fill(box, 1f / 49);
		// EDGE_NO_OP copies the 3-pixel border where the kernel does not fit; a null destination
		// makes filter return a new image.
		BufferedImage blurred = new ConvolveOp(new Kernel(7, 7, box), ConvolveOp.EDGE_NO_OP, null).filter(sharp, null);
		// The blurred photo is listed first and the sharp one last, and the expected group keeps
		// that order.
		AlbumDoc blurredDoc = doc(blurred, new File(dir, "IMG_1.jpg"));
		AlbumDoc otherDoc = doc(scene(true), new File(dir, "IMG_2.jpg"));
		AlbumDoc sharpDoc = doc(sharp, new File(dir, "IMG_3.jpg"));
		// The same key files the documents, is read back from mapClearPicTime, and comes back as
		// the reply's arg2.
		int time = 1500000000;
		// A copy into an ArrayList, because Arrays.asList alone gives a list of fixed size.
		List<AlbumDoc> docs = new ArrayList<AlbumDoc>(Arrays.asList(blurredDoc, otherDoc, sharpDoc));
		ClearLikePicData.get().mapClearLikePic.put(time, docs);

		final Message[] done = new Message[1];
		IdentifyPicTask task = new IdentifyPicTask(time, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles the message after handleMessage returns, so a copy is kept
				// to read after dispatch.
				done[0] = Message.obtain(msg);
			}
		});
		task.start();
		// Waits at most 60 s; if the task never replies, done[0] stays null and the assertion
		// below fails with its hint.
		task.join(60000);
		// The reply is only queued on the main looper until it idles.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull("IdentifyPicTask sent no answer (is libOpenCV on java.library.path?)", done[0]);
		assertEquals(1, done[0].arg1); // one group of two or more
		assertEquals(time, done[0].arg2);
		// Only the pair forms a group; the unlike photo makes no entry under this time.
		assertEquals(1, ClearLikePicData.get().mapClearPicTime.get(time).size());
		// Groups are keyed by identifyType, so the sharp photo's type finds the group that both
		// alike photos share.
		List<AlbumDoc> group = ClearLikePicData.get().mapClearPicTime.get(time).get(sharpDoc.identifyType);
		assertEquals(Arrays.asList(blurredDoc, sharpDoc), group);
		assertTrue(sharpDoc.score > blurredDoc.score);
		assertFalse(group.contains(otherDoc));

		// the unlike picture is a group of one: only cached, under a group index of its own
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileMgr.getAddressLatLngDataDBPath(context), null, SQLiteDatabase.OPEN_READONLY);
		// The path column holds the decimal hashCode of the absolute path, not the path itself.
		Cursor cursor = db.rawQuery("select identify from clear_pic where path = ?", new String[]{String.valueOf(otherDoc.detailPic.url.hashCode())});
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertNotEquals(sharpDoc.identifyType, cursor.getInt(0));
		cursor.close();
		cursor = db.rawQuery("select score from clear_pic where path = ?", new String[]{String.valueOf(sharpDoc.detailPic.url.hashCode())});
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The cached score matches the in-memory one within 0.001, even under the comma-decimal
		// locale set at the start.
		assertEquals(sharpDoc.score, cursor.getDouble(0), 0.001);
		cursor.close();
		db.close();
	}

	private static AlbumDoc doc(BufferedImage image, File file) throws Exception {
		ImageIO.write(image, "jpg", file);
		AlbumDoc doc = new AlbumDoc();
		doc.detailPic.url = file.getAbsolutePath();
		return doc;
	}

	/** A blue scene with a sun and white stripes, or a light one with a dark block and red lines. */
	private static BufferedImage scene(boolean other) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (!other) {
			g.setColor(new Color(40, 90, 160));
			g.fillRect(0, 0, 160, 120);
			g.setColor(new Color(230, 200, 60));
			g.fillOval(20, 20, 60, 60);
			g.setColor(Color.WHITE);
			for (int x = 90; x < 150; x += 4) {
				g.drawLine(x, 10, x, 110);
			}
		} else {
			g.setColor(new Color(220, 220, 210));
			g.fillRect(0, 0, 160, 120);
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
}
