/*
 * Builds the app's file paths and handles file reads and writes, zip archives and media-store
 * queries. Most path getters hang under one root, the external app files directory or the internal
 * one when external is absent. They go through getDir, which creates the directory as a side
 * effect, so a returned directory exists but a returned file path may not. User data lives under
 * user/<userId>, slide data under slide, and temporary images under temp with fixed names.
 * readFile, writeFile and readAll are the byte-level core that copyFile, MakeZip and unZipFolder
 * build on, and the cursor methods query the shared image and video tables.
 */
package com.android.opo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

//文件路径与文件读写
public class FileMgr {

	// /////////////////////////////////////////////////////////////////
	// 目录
	// /////////////////////////////////////////////////////////////////
	// 应用自己的目录：外部存储的应用目录，没有时用内部目录
	private static String getRootPath(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, so internal storage
		// is used instead; either way the same directory comes back on each call.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	// 建好目录再返回路径
	private static String getDir(String path) {
		// mkdirs also creates missing parents and its result is ignored, so an existing directory
		// passes through unchanged.
		new File(path).mkdirs();
		return path;
	}

	private static String getDir(Context context, String name) {
		return getDir(getRootPath(context) + File.separator + name);
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 下载的图片放在系统相册能看到的位置
	public static String getPictureDownPath() {
		// This is the public DCIM folder, outside the app root, so these files stay after the app
		// is uninstalled.
		return getDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath() + File.separator + "OPO");
	}

	public static String getDownloadPath() {
		// This path is at the top of external storage, not under the app root.
		return getDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "OPO" + File.separator + "download");
	}

	public static String getDiskFileCacheDir(Context context, String name) {
		// The two nested getDir calls create both cache and cache/<name>.
		return getDir(getDir(context, "cache") + File.separator + name);
	}

	// ImageLoader的磁盘缓存
	public static String getPictureCachePath(Context context) {
		return getDir(context, "picture_cache");
	}

	public static String getTempDir(Context context) {
		return getDir(context, "temp");
	}

	/**
	 * The temp files have fixed names, so each getter returns the same path every time and a new
	 * write replaces the previous temp image.
	 */
	public static String getTempPath(Context context) {
		return getTempDir(context) + File.separator + "temp.jpg";
	}

	public static String getCaputurePicFile(Context context) {
		return getTempDir(context) + File.separator + "capture.jpg";
	}

	public static String getShareEditorPictureFile(Context context) {
		return getTempDir(context) + File.separator + "share_editor.jpg";
	}

	public static String getGalleryPicEditPath(Context context) {
		return getTempDir(context) + File.separator + "gallery_edit.jpg";
	}

	public static String getWaterMarkPicFile(Context context) {
		return getTempDir(context) + File.separator + "water_mark.jpg";
	}

	public static String getSystemConfigFile(Context context) {
		// These files sit directly in the root, which the storage calls above already provide, so
		// no getDir is needed.
		return getRootPath(context) + File.separator + "config.json";
	}

	public static String getSystemAlbumAddressConfig(Context context) {
		return getRootPath(context) + File.separator + "system_album_address.json";
	}

	public static String getStartUpPicPath(Context context, String name) {
		return getDir(context, "startup") + File.separator + name;
	}

	public static String getHomeThemePath(Context context) {
		return getDir(context, "home_theme");
	}

	// 主题：每个主题一个目录（以主题id命名），内有config.json和图片
	public static String getCommonThemePath(Context context) {
		return getDir(context, "theme");
	}

	public static String getThemePath(Context context, String themeId) {
		return getCommonThemePath(context) + File.separator + themeId;
	}

	public static String getThemeConfFile(Context context, String themeId) {
		return getThemePath(context, themeId) + File.separator + "config.json";
	}

	public static boolean isThemeExist(Context context, String themeId) {
		// A theme counts as present only once its config.json exists, so a directory holding only
		// images is treated as missing.
		return new File(getThemeConfFile(context, themeId)).exists();
	}

	// /////////////////////////////////////////////////////////////////
	// 用户缓存：都在用户目录下，退出登录时整个删除
	// /////////////////////////////////////////////////////////////////
	public static String getTopCachPath(Context context, String userId) {
		// Returns the user directory without creating it; getUserFile below wraps it in getDir
		// before appending a name.
		return getDir(context, "user") + File.separator + userId;
	}

	private static String getUserFile(Context context, String userId, String name) {
		return getDir(getTopCachPath(context, userId)) + File.separator + name;
	}

	public static String getUInfoCachePath(Context context, String userId) {
		return getUserFile(context, userId, "uinfo.json");
	}

	public static String getHomeAlbumLstCachePath(Context context, String userId) {
		return getUserFile(context, userId, "home_album_list.json");
	}

	public static String getOneLifeSimpleListCachePath(Context context, String userId) {
		return getUserFile(context, userId, "one_life_simple_list.json");
	}

	public static String getOneLifeDetailsListCachePath(Context context, String userId) {
		return getUserFile(context, userId, "one_life_details_list.json");
	}

	public static String getOneMetreSimpleListCachePath(Context context, String userId) {
		return getUserFile(context, userId, "one_metre_simple_list.json");
	}

	public static String getOneMetreDetailsListCachePath(Context context, String userId) {
		return getUserFile(context, userId, "one_metre_details_list.json");
	}

	public static String getAllOneLifeChildrenCachePath(Context context, String userId) {
		return getUserFile(context, userId, "all_one_life_children.json");
	}

	public static String getEventChildrentPathParent(Context context) {
		return getDir(context, "event_children");
	}

	public static String getEventChildrenCachePath(Context context, String eventId) {
		// These files are keyed by event, not by user, so they sit outside the per-user tree.
		return getEventChildrentPathParent(context) + File.separator + eventId + ".json";
	}

	// 私密相册：每个密码一个目录
	public static String getPrivacyAlbumDocDir(Context context, String userId, String password) {
		// The directory name is the hashCode of userId followed by password, and that hashCode can
		// be negative, giving a name that starts with a minus sign.
		return getDir(getDir(context, "privacy") + File.separator + (userId + password).hashCode());
	}

	// /////////////////////////////////////////////////////////////////
	// 数据库
	// /////////////////////////////////////////////////////////////////
	public static String getPrivacyAlbumDBPath(Context context) {
		return getDir(context, "db") + File.separator + "privacy_album.db";
	}

	public static String getAddressLatLngDataDBPath(Context context) {
		return getDir(context, "db") + File.separator + "address_lat_lng.db";
	}

	public static String getConnectDataDBPath(Context context) {
		return getDir(context, "db") + File.separator + "connect_data.db";
	}

	// /////////////////////////////////////////////////////////////////
	// 幻灯片
	// /////////////////////////////////////////////////////////////////
	public static String getCommonSlidePath(Context context) {
		return getDir(context, "slide");
	}

	public static String getAllUserSlideDir(Context context, String userId) {
		return getDir(getCommonSlidePath(context) + File.separator + "user" + File.separator + userId);
	}

	// 正在编辑的幻灯片
	public static String getCurrSlideDir(Context context) {
		return getDir(getCommonSlidePath(context) + File.separator + "curr");
	}

	public static String getSlideConfFile(Context context) {
		return getCurrSlideDir(context) + File.separator + "slide.json";
	}

	public static String getSlideHeaderFile(Context context) {
		return getCurrSlideDir(context) + File.separator + "header.jpg";
	}

	public static String getSlideRecordFile(Context context) {
		return getCurrSlideDir(context) + File.separator + "record.mp3";
	}

	public static String getSlideData(Context context, String fileId) {
		// The id's hashCode names the file, so any id string maps to a file name made only of
		// digits and possibly a minus sign.
		return getCurrSlideDir(context) + File.separator + "data_" + fileId.hashCode();
	}

	public static String getSlidePicFilterThumbFile(Context context, int type) {
		return getCurrSlideDir(context) + File.separator + "filter_thumb_" + type + ".jpg";
	}

	public static String getSlideConfCacheFile(Context context, int gId) {
		// The inner getDir creates slide/conf before the file name is added; the tpl,
		// code/<foldName> and music paths below follow the same pattern.
		return getDir(getCommonSlidePath(context) + File.separator + "conf") + File.separator + gId + ".json";
	}

	public static String getSlideCoverListConfPath(Context context, int type) {
		// Unlike the files in conf or tpl, these sit directly in the slide directory, which
		// getCommonSlidePath has already created.
		return getCommonSlidePath(context) + File.separator + "cover_list_" + type + ".json";
	}

	public static String getSlideTempListConfPath(Context context, int gId) {
		return getCommonSlidePath(context) + File.separator + "tpl_list_" + gId + ".json";
	}

	public static String getTplConfFile(Context context, String itemId) {
		return getDir(getCommonSlidePath(context) + File.separator + "tpl") + File.separator + itemId + ".json";
	}

	public static String getSlideCodePath(Context context, String foldName, String fileName) {
		return getDir(getCommonSlidePath(context) + File.separator + "code" + File.separator + foldName)
				+ File.separator + fileName + ".js";
	}

	public static String getSlideMusicFile(Context context, String musicId) {
		return getDir(getCommonSlidePath(context) + File.separator + "music") + File.separator + musicId + ".mp3";
	}

	// /////////////////////////////////////////////////////////////////
	// 文件读写
	// /////////////////////////////////////////////////////////////////
	// 文件不存在时返回null
	public static byte[] readFile(String path) {
		File file = new File(path);
		// isFile is false for both a missing path and a directory, so either case yields null
		// before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Read errors also yield null, so callers cannot tell a failed read from a missing
			// file.
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public static void writeFile(String path, byte[] data) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// Parent directories are created here, so a path whose directory no getter builds
			// still works, such as a theme's config.json.
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file; on failure the exception is only
			// printed and the caller gets no signal.
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static String readStringFromAssets(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return new String(readAll(in), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset gives an empty string rather than null.
			return "";
		} finally {
			close(in);
		}
	}

	public static void copyFile(String srcPath, String destPath) {
		byte[] data = readFile(srcPath);
		// When the source cannot be read, nothing is written and the destination is left as it
		// was.
		if (data != null) {
			writeFile(destPath, data);
		}
	}

	public static void deleteDirctory(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirctory(child.getAbsolutePath());
			}
		}
		// Children are deleted first because File.delete fails on a non-empty directory.
		file.delete();
	}

	// 目录大小，单位M
	public static double getDirSize(File file) {
		if (file.isFile()) {
			// Converts bytes to megabytes: 3145728 bytes gives 3.0.
			return file.length() / 1024.0 / 1024.0;
		}
		double size = 0;
		// A missing path is neither a file nor listable, so it contributes 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	public static boolean MakeZip(List<String> paths, String zipPath) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipPath));
			for (String path : paths) {
				byte[] data = readFile(path);
				// Unreadable or missing sources are skipped without failing the archive.
				if (data == null) {
					continue;
				}
				// Entries are named by the file name alone, so two sources with the same name make
				// putNextEntry throw a ZipException and the method return false.
				out.putNextEntry(new ZipEntry(new File(path).getName()));
				out.write(data);
				out.closeEntry();
			}
			// true means the loop finished, even if some sources were skipped.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	// isOverride为false时已有的文件不覆盖
	public static void unZipFolder(String zipPath, String outPath, boolean isOverride) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(outPath, entry.getName());
				String outDir = new File(outPath).getCanonicalPath();
				String target = file.getCanonicalPath();
				// Canonical paths resolve .. and links. An entry that would land outside outPath,
				// such as ../x, aborts the whole extraction with an IOException and leaves any
				// earlier entries on disk.
				if (!target.equals(outDir) && !target.startsWith(outDir + File.separator)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				// Directory entries are only created. A file entry is written when overriding or
				// when no file exists; otherwise the next getNextEntry skips its unread data.
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (isOverride || !file.exists()) {
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						// readAll on a ZipInputStream stops at the end of the current entry, so
						// each file gets only its own bytes.
						out.write(readAll(in));
					} finally {
						close(out);
					}
				}
			}
		} finally {
			close(in);
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		// Reads to the end of the stream in 8 KB chunks and leaves closing the stream to the
		// caller.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close failures are printed, not rethrown, so the finally blocks cannot hide the
				// method's own result.
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// /////////////////////////////////////////////////////////////////
	// 系统相册
	// /////////////////////////////////////////////////////////////////
	// 系统相册所有照片，新的在前
	public static Cursor getCursor(ContentResolver cr) {
		return getCursorHadOrder(cr, "desc");
	}

	// sort: asc 或 desc（按拍摄时间）
	public static Cursor getCursorHadOrder(ContentResolver cr, String sort) {
		// Callers read columns by position: path 0, date taken 1, latitude 2, longitude 3,
		// orientation 4, width 5, height 6.
		String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE,
				MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.WIDTH,
				MediaStore.Images.ImageColumns.HEIGHT };
		// sort is appended to the order clause as given, so callers pass asc or desc.
		return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " " + sort);
	}

	public static Cursor getVideoCursorHadOrder(ContentResolver cr, String sort) {
		// Callers read columns by position: path 0, date taken 1, duration 2.
		String[] projection = { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DURATION };
		return cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Video.VideoColumns.DATE_TAKEN + " " + sort);
	}

	// 路径在fileIds中的照片
	public static Cursor deletePicCursor(ContentResolver cr, String[] fileIds) {
		StringBuilder where = new StringBuilder();
		// Builds one placeholder per id, so three ids give ?,?,? and the paths go in as bound
		// arguments.
		for (int i = 0; i < fileIds.length; i++) {
			where.append(i == 0 ? "" : ",").append("?");
		}
		return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA },
				MediaStore.Images.ImageColumns.DATA + " in (" + where + ")", fileIds, null);
	}

	// 路径是否为媒体库中的照片（video为true时查视频）
	public static boolean isMediaFile(ContentResolver cr, String path, boolean video) {
		Cursor c = cr.query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns.DATA }, MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		// moveToFirst is true only if at least one row matched.
		boolean found = c != null && c.moveToFirst();
		if (c != null) {
			c.close();
		}
		return found;
	}

	// 照片路径的hashCode -> 缩略图路径
	public static Map<String, String> searchAllThumbnailPath(ContentResolver cr) {
		Map<String, String> map = new HashMap<String, String>();
		Map<Long, String> mapIdPath = new HashMap<Long, String>();
		// The first query maps each image id to its file path.
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				mapIdPath.put(c.getLong(0), c.getString(1));
			}
			c.close();
		}
		c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// The second query joins each thumbnail to its image by id. Thumbnails whose image
				// is not in the first map are dropped, and a later thumbnail for the same image
				// replaces an earlier one.
				String path = mapIdPath.get(c.getLong(0));
				if (path != null) {
					map.put(String.valueOf(path.hashCode()), c.getString(1));
				}
			}
			c.close();
		}
		return map;
	}
}
