/*
 * Static helpers shared across the app: preference access, JSON disk caching of OPONode objects,
 * time and text formatting, bitmap decoding and editing, EXIF reading and writing, and a few
 * intent launchers. The cache helpers build on FileMgr's readFile and writeFile and rebuild nodes
 * by reflection plus OPONode.set, so a missing or corrupt file yields an empty object or list
 * rather than null. The date helpers take Unix seconds and widen them to long before converting to
 * milliseconds. pickFromCapture sets a flag on GlobalXUtil before starting the camera, and the
 * result arrives under REQUEST_CAPTURE.
 */
package com.android.opo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.OPONode;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//通用工具集
public class OPOTools {
	// 拍照返回的requestCode
	public static final int REQUEST_CAPTURE = 120;

	// /////////////////////////////////////////////////////////////////
	// 存储
	// /////////////////////////////////////////////////////////////////
	public static SharedPreferences getSharePreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context, String name) {
		return getSharePreferences(context, name).edit();
	}

	// 文件不存在或读不出时返回新建的空对象，不返回null
	public static <T extends OPONode> T readOPONodeFromDiskCache(String path, Class<T> c) {
		// The node is built before reading, so a missing file or a parse error still returns a
		// node of type c.
		T node = newNode(c);
		byte[] buffer = FileMgr.readFile(path);
		if (buffer != null) {
			try {
				// On a JSON error the node is returned in whatever state set left it.
				node.set(new JSONObject(new String(buffer, "utf-8")));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return node;
	}

	// 文件不存在时返回空列表
	@SuppressWarnings("unchecked")
	public static <T> List<T> readOPONodeListFromDiskCache(String path, Class<?> c) {
		List<T> list = new ArrayList<T>();
		byte[] buffer = FileMgr.readFile(path);
		if (buffer != null) {
			try {
				JSONArray array = new JSONArray(new String(buffer, "utf-8"));
				for (int i = 0; i < array.length(); i++) {
					// Each array element gets a fresh instance. If an element fails, the ones
					// already added stay in the list and the rest are lost.
					OPONode node = (OPONode) newNode(c);
					node.set(array.getJSONObject(i));
					list.add((T) node);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private static <T> T newNode(Class<T> c) {
		try {
			// Needs an accessible no-argument constructor; otherwise the checked reflection error
			// is rethrown unchecked and reaches the caller.
			return c.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void writeOPONodeToDiskCache(String path, OPONode node) {
		try {
			// If toJSON throws, nothing is written and any old cache file stays.
			FileMgr.writeFile(path, node.toJSON().toString().getBytes("utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void writeOPONodeList2DiskCache(List<? extends OPONode> list, String path) {
		try {
			FileMgr.writeFile(path, serializationOPONodeList(list).getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static String serializationOPONodeList(List<? extends OPONode> list) {
		JSONArray array = new JSONArray();
		try {
			// A JSONException stops the loop, so the string holds only the nodes serialized before
			// it; an empty list gives [].
			for (OPONode node : list) {
				array.put(node.toJSON());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	// /////////////////////////////////////////////////////////////////
	// 时间
	// /////////////////////////////////////////////////////////////////
	// time为秒
	public static String convertTimeStamp2TimeStr(int time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		// 1000L widens to long first; time * 1000 in int would overflow for any timestamp past
		// about 25 days.
		return format.format(new Date(time * 1000L));
	}

	public static int getCurrYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	// 返回{年, 月(从0起), 日}
	public static int[] getDate(int time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000L);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
	}

	// 相对now（秒）的时间描述：刚刚、N分钟前、N小时前、昨天、更早为日期
	public static String getLongDate(long now, int time, boolean isShowTime) {
		// A future time gives a negative diff and lands in the first branch.
		long diff = now - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			// This uses integer division: 90 seconds gives 1 minute, and in the next branch 7199
			// seconds gives 1 hour.
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / 3600 + "小时前";
		} else if (diff < 2 * 24 * 60 * 60) {
			// Yesterday here means 24 to 48 hours ago, not the previous calendar day.
			return "昨天" + (isShowTime ? convertTimeStamp2TimeStr(time, " HH:mm") : "");
		}
		// Older dates drop the year when it matches the current one.
		String pattern = getDate(time)[0] == getCurrYear() ? "MM-dd" : "yyyy-MM-dd";
		return convertTimeStamp2TimeStr(time, isShowTime ? pattern + " HH:mm" : pattern);
	}

	// 毫秒时长 -> mm:ss，满一小时为H:mm:ss
	public static String getPlayerTime(long duration) {
		long second = duration / 1000;
		if (second >= 3600) {
			// 3725000 ms is 3725 s and gives 1:02:05, while 65000 ms gives 01:05.
			return String.format(Locale.getDefault(), "%d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
	}

	// /////////////////////////////////////////////////////////////////
	// 文本
	// /////////////////////////////////////////////////////////////////
	public static String digestMD5(String str) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes = md.digest(str.getBytes("utf-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte is masked to 0..255 so it prints as two lowercase hex digits, 32 digits in
			// all.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// 逐字符与key异或，再调用一次即还原
	public static String digestXOR(String str, int key) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// The cast keeps the low 16 bits of the result, so only the low 16 bits of key matter.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

	public static boolean isPhoneNum(String mobile) {
		// Requires exactly 11 digits, the first being 1; null is rejected.
		return mobile != null && mobile.matches("^1\\d{10}$");
	}

	// 0：格式正确；1：为空；2：格式错误
	public static int emailFormat(String email) {
		if (TextUtils.isEmpty(email)) {
			return 1;
		}
		if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
			return 2;
		}
		return 0;
	}

	// 超过maxLen个字符时截断并加省略号
	public static String useEllipComplete(String str, int maxLen) {
		if (str != null && str.length() > maxLen) {
			// The result is maxLen characters plus three dots; null or short strings come back
			// unchanged.
			return str.substring(0, maxLen) + "...";
		}
		return str;
	}

	// 返回{单位, 数值+单位, 数值}
	public static String[] convertFileSize(long size) {
		String[] units = { "B", "K", "M", "G" };
		double value = size;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches G. For example, 1536
		// gives 1.5 at K, so the result is {K, 1.50K, 1.50}; under 1024 the raw integer is kept.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		String number = i == 0 ? String.valueOf(size) : String.format(Locale.getDefault(), "%.2f", value);
		return new String[] { units[i], number + units[i], number };
	}

	public static String getSexStr(Context context, int sex) {
		if (sex == 1) {
			return context.getString(R.string.male);
		} else if (sex == 2) {
			return context.getString(R.string.female);
		}
		// Any value other than 1 or 2 gives an empty string.
		return "";
	}

	// drawable名 -> 资源id
	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	// /////////////////////////////////////////////////////////////////
	// 图片
	// /////////////////////////////////////////////////////////////////
	public static byte[] Bitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is always JPEG, so transparency is lost; quality runs from 0 to 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		// Returns true once the write is attempted; write errors inside writeFile are not reported
		// here.
		FileMgr.writeFile(path, Bitmap2Bytes(bitmap, 100));
		return true;
	}

	// 按reqWidth/reqHeight（为0时不限）取样解码
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the halved size still meets every nonzero target. For
		// example, 4000 wide with reqWidth 1000 stops at 4 because 4000/8 is 500, decoding about
		// 1000 wide; when both targets are 0 the size stays 1.
		while ((reqWidth > 0 || reqHeight > 0)
				&& (reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
				&& (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// 居中裁成width:height的比例并缩放到width*height
	public static Bitmap cutPhotoToFitView(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropW = w;
		// Tries the full width first. For example, 1000x800 into 100x100 wants height 1000, which
		// is too tall, so the crop becomes 800x800 offset 100 from the left.
		int cropH = w * height / width;
		if (cropH > h) {
			cropH = h;
			cropW = h * width / height;
		}
		Bitmap crop = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		return Bitmap.createScaledBitmap(crop, width, height, true);
	}

	public static void cutPhotoToFitView(ImageView view, Bitmap bitmap, int width, int height) {
		view.setImageBitmap(cutPhotoToFitView(bitmap, width, height));
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Multiples of 360, including 0 and negative ones, return the same bitmap without making a
		// copy.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and transposed orientations also land here and give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Point readPictureSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Only the bounds are decoded; when the file cannot be decoded the size is -1 by -1.
		return new Point(options.outWidth, options.outHeight);
	}

	// 把图片的位置写入文件的EXIF
	public static void writePicture(String path, AlbumDoc doc) {
		// Without an address the file's EXIF is left untouched.
		if (doc.address == null) {
			return;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegree(doc.address.lat));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, doc.address.lat >= 0 ? "N" : "S");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegree(doc.address.lng));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, doc.address.lng >= 0 ? "E" : "W");
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces the EXIF rational form of degrees, minutes and thousandths of a second from the
	 * absolute value; the sign goes to the ref tag. For example, 22.5 gives 22/1,30/1,0/1000.
	 */
	private static String toExifDegree(double value) {
		value = Math.abs(value);
		int degree = (int) value;
		value = (value - degree) * 60;
		int minute = (int) value;
		int second = (int) ((value - minute) * 60 * 1000);
		return degree + "/1," + minute + "/1," + second + "/1000";
	}

	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	// 数字变化时跳动一下
	public static void addAnimation(TextView view) {
		// Scales up to 1.3 about the view's center, then plays once reversed, so the view grows
		// and returns over 300 ms.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setRepeatCount(1);
		animation.setRepeatMode(ScaleAnimation.REVERSE);
		view.startAnimation(animation);
	}

	// /////////////////////////////////////////////////////////////////
	// 其他
	// /////////////////////////////////////////////////////////////////
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network is checked; having no connection gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// 拍照：结果在onActivityResult的requestCode 120，照片存到path
	public static void pickFromCapture(Activity act, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to path instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		// 从相机回来时不弹应用锁
		GlobalXUtil.get().setFromCapture(true);
		// The flag is set before the camera starts, so it is already in place when this activity
		// resumes.
		act.startActivityForResult(intent, REQUEST_CAPTURE);
	}

	// 用户详情页按类名打开，工具类不依赖具体页面
	public static void toUserDetailsActivity(Activity act, String userId) {
		// A wrong or renamed class name is caught only at runtime, when startActivity throws
		// ActivityNotFoundException.
		Intent i = new Intent().setClassName(act, "com.android.opo.list.FriendDetailsActivity");
		i.putExtra("userId", userId);
		act.startActivity(i);
	}
}
