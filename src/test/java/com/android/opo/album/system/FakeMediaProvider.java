/*
 * Keeps two in-memory tables, images and videos, and picks one by whether the URI path contains
 * /images/. insert appends a row, and query returns a sorted copy as a MatrixCursor. The static
 * helpers write a file to disk and record it through the app's content resolver, so the registered
 * provider instance receives the row. delete removes only image rows matched by their path, and
 * update changes nothing.
 */
package com.android.opo.album.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The phone's media store, as far as the album reads it: rows per table, newest first. */
public class FakeMediaProvider extends ContentProvider {
	/**
	 * Columns returned when a query passes no projection; the image table falls back to these as
	 * well.
	 */
	private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE,
			MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
	/**
	 * Rows are held in insertion order, and a row's position in this list plus one is its _ID.
	 */
	private final List<ContentValues> images = new ArrayList<ContentValues>();
	private final List<ContentValues> videos = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean isImage = uri.getPath().contains("/images/");
		// A projection column that a row has no value for comes out null, since ContentValues.get
		// returns null for it.
		MatrixCursor c = new MatrixCursor(projection != null ? projection : VIDEO_COLUMNS);
		final List<ContentValues> table = isImage ? images : videos;
		List<ContentValues> rows = new ArrayList<ContentValues>(table);
		// Sorts newest first by DATE_TAKEN, so rows at now-1000 and now-2000 come out a then b;
		// every row needs DATE_TAKEN because getAsLong's result is unboxed. selection,
		// selectionArgs and sortOrder are not applied.
		Collections.sort(rows, new Comparator<ContentValues>() {
			@Override
			public int compare(ContentValues a, ContentValues b) {
				return Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_TAKEN), a.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
			}
		});
		for (ContentValues v : rows) {
			Object[] row = new Object[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				String name = c.getColumnName(i);
				// _ID is the 1-based position in the unsorted table, so ids stay fixed across
				// queries until a row is removed, which shifts later ids down by one.
				row[i] = MediaStore.Images.Media._ID.equals(name) ? table.indexOf(v) + 1 : v.get(name);
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> table = uri.getPath().contains("/images/") ? images : videos;
		table.add(values);
		// The returned URI ends with the new row's 1-based position, so the third photo gets a URI
		// ending in /3.
		return Uri.withAppendedPath(uri, String.valueOf(table.size()));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// the album deletes a photo's row by its path: "_data=?"
		int n = 0;
		// Iterates over a copy so rows can be removed from images inside the loop; selection is
		// ignored and only selectionArgs[0] is compared with each row's path.
		for (ContentValues v : new ArrayList<ContentValues>(images)) {
			if (uri.getPath().contains("/images/") && selectionArgs != null
					&& selectionArgs[0].equals(v.getAsString(MediaStore.Images.Media.DATA))) {
				images.remove(v);
				n++;
			}
		}
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/** Writes a small JPEG file and records it as a photo taken at dateTaken (ms). */
	public static void insertPhoto(File f, long dateTaken) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Images.Media.ORIENTATION, 0);
		v.put(MediaStore.Images.Media.WIDTH, 4);
		v.put(MediaStore.Images.Media.HEIGHT, 3);
		// Goes through the resolver so the row reaches whichever provider is registered for the
		// media authority.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Writes a small file and records it as a video taken at dateTaken (ms). */
	public static void insertVideo(File f, long dateTaken) throws Exception {
		f.getParentFile().mkdirs();
		// Creates an empty file, although its row claims a duration of 1000 and a size of 0.
		new FileOutputStream(f).close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Video.Media.TITLE, f.getName());
		v.put(MediaStore.Video.Media.DISPLAY_NAME, f.getName());
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		v.put(MediaStore.Video.Media.DURATION, 1000);
		v.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Video.Media.SIZE, 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
	}
}
