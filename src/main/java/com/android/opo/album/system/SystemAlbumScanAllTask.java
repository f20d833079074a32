/*
 * Scans the device's JPEG/PNG images and its videos from MediaStore on a background thread and
 * writes the results into shared album data: folder groups in lstGroup, city groups in lstAddress,
 * and per-tag day and month groupings in mapTagDocs. Videos are read first into per-day buckets.
 * Images are then walked newest first, and before each image setVideoGroup adds any videos newer
 * than it, so each doc passes through addGroup, grouping and addCity with videos and images
 * interleaved by time. setLastVideoGroup then adds the leftover videos, lstGroup is sorted, and
 * the "other" city group is moved last. The scan runs only while mapTagDocs is empty.
 */
package com.android.opo.album.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthGroup;
import com.android.opo.home.Address;
import com.android.opo.selector.GroupImage;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 扫描获取本地所有的图片和视频
 */
public class SystemAlbumScanAllTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Wall-clock milliseconds set in onPreExecute and onPostExecute; their difference is logged as
	 * the scan duration.
	 */
	private long startTime, endTime;
	private static final String TAG = SystemAlbumScanAllTask.class
			.getSimpleName();
	private ContentResolver cr;

	// 用于记录图片文件夹名称
	// key为相册的名字，value为该相册在lstGroup中的索引
	private Map<String, Integer> mapPathPos;

	// 菜单相册的数据
	public List<GroupImage> lstGroup;

	/**
	 * City groups, one per distinct city label, in order of first appearance; after the scan the
	 * "other" group is moved to the end.
	 */
	public List<GroupImage> lstAddress;

	/**
	 * Maps a tag (the "all" label, a folder name or a city) to a four-slot array, filled by
	 * grouping: the day key list, the day-key-to-docs map, the month key list and the
	 * month-key-to-month-docs map.
	 */
	public Map<String, Object[]> mapTagDocs;

	/**
	 * Docs keyed by the path-hash id; a hit reuses the stored doc instead of rebuilding it from
	 * the cursor row.
	 */
	private Map<String, AlbumDoc> mapLocalPic;

	// 地址对应的信息
	private Map<String, Address> mapLatLngAddr;

	/**
	 * City label to its group in lstAddress, so counts are raised without searching the list; it
	 * is new for each task.
	 */
	private Map<String, GroupImage> mapCityExist;

	private Context context;

	/**
	 * Videos bucketed by local day string yyyyMMdd; each list keeps the cursor's newest-first
	 * order and shrinks as videos are placed.
	 */
	private  Map<String,List<AlbumDoc>> vedioDataMap;

	/**
	 * Time in seconds of the first, and so newest, video of each day bucket, in newest-first
	 * order; setVideoGroup stops at the first entry older than the current image.
	 */
	private List<Integer> videoTimeList;

	/**
	 * Calendar reused for every seconds-to-date conversion in grouping; each use sets its time
	 * first.
	 */
	private Calendar c;

	/**
	 * Result collections come from the SystemAlbumGlobalData singleton, so the scan writes
	 * straight into shared data; the position, city and video maps are new for each task.
	 */
	public SystemAlbumScanAllTask(Context context) {
		this.context = context;
		mapPathPos = new HashMap<String, Integer>();

		lstGroup = SystemAlbumGlobalData.get().lstGroup;
		lstAddress = SystemAlbumGlobalData.get().lstAddress;
		mapTagDocs = SystemAlbumGlobalData.get().mapTagDocs;

		mapLocalPic = SystemAlbumGlobalData.get().mapLocalPic;
		mapLatLngAddr = SystemAlbumGlobalData.get().mapLatLngAddr;
		vedioDataMap = new HashMap<String, List<AlbumDoc>>();
		mapCityExist = new HashMap<String, GroupImage>();
		videoTimeList = new ArrayList<Integer>();
		c = Calendar.getInstance();
		cr = context.getContentResolver();
	}

	/**
	 * 将天的相册docs转换为月的相册docs
	 */
	private AlbumMonthDoc convertDayDoc2MonthDoc(AlbumDoc dayDoc) {
		AlbumMonthDoc monthDoc = new AlbumMonthDoc();
		monthDoc.time = dayDoc.picTime;
		// Each month entry starts with count 1; grouping raises the count when later docs fall on
		// the same day.
		monthDoc.count = 1;
		monthDoc.degree = dayDoc.degree;
		monthDoc.id = dayDoc.docId;
		monthDoc.picture = dayDoc.detailPic;
		monthDoc.type = dayDoc.type;
		monthDoc.topPic=dayDoc.topPic;
		return monthDoc;
	}

	// 对每张图片按时间进行分组
	private void grouping(String tag, AlbumDoc doc) {
		Object[] arrObj;

		List<SystemAlbumGroup> dayOutLstKey;
		List<AlbumMonthGroup> monthOutLstKey;

		Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc;
		Map<AlbumMonthGroup, List<AlbumMonthDoc>> monthOutMapDoc;

		// doc.time is in seconds, so 1700000000 becomes 1700000000000 ms before the local year,
		// month and day are read.
		c.setTimeInMillis(1000l * doc.time);

		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the keys.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		// The first doc for a tag creates the four containers; the slot order 0 to 3 must match
		// the casts in the else branch.
		if (!mapTagDocs.containsKey(tag)) {
			dayOutLstKey = new ArrayList<SystemAlbumGroup>();
			monthOutLstKey = new ArrayList<AlbumMonthGroup>();

			dayOutMapDoc = new HashMap<SystemAlbumGroup, List<AlbumDoc>>();
			monthOutMapDoc = new HashMap<AlbumMonthGroup, List<AlbumMonthDoc>>();
			mapTagDocs.put(tag, new Object[] { dayOutLstKey, dayOutMapDoc,
					monthOutLstKey, monthOutMapDoc });
		} else {
			arrObj = mapTagDocs.get(tag);
			dayOutLstKey = (List<SystemAlbumGroup>) arrObj[0];
			dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) arrObj[1];

			monthOutLstKey = (List<AlbumMonthGroup>) arrObj[2];
			monthOutMapDoc = (Map<AlbumMonthGroup, List<AlbumMonthDoc>>) arrObj[3];
		}

		SystemAlbumGroup dayGroup = new SystemAlbumGroup();
		// The day key is unpadded, e.g. 2015-3-7. A new key object is built on every call, so
		// finding an existing day depends on how SystemAlbumGroup defines equality.
		dayGroup.time = String.format("%d-%d-%d", year, month, day);
		if (!dayOutMapDoc.containsKey(dayGroup)) {

			// Only the first doc of a day sets that day's address; if a resolved Address is cached
			// under its "lat,lng" string, it replaces the raw coordinates.
			dayGroup.address = doc.address;
			String latLng = dayGroup.address.lat + "," + dayGroup.address.lng;
			if (mapLatLngAddr.containsKey(latLng)) {
				dayGroup.address = mapLatLngAddr.get(latLng);
			}

			// The key list keeps days in arrival order, which is newest first when docs come in
			// descending time.
			dayOutLstKey.add(dayGroup);
			dayOutMapDoc.put(dayGroup, new ArrayList<AlbumDoc>());
		}
		dayOutMapDoc.get(dayGroup).add(doc);

		AlbumMonthDoc monthDoc = convertDayDoc2MonthDoc(doc);
		AlbumMonthGroup group = new AlbumMonthGroup();
		// Month key, unpadded, e.g. 2015-3.
		group.time = String.format("%d-%d", year, month);
		if (!monthOutMapDoc.containsKey(group)) {
			monthOutLstKey.add(group);
			monthOutMapDoc.put(group, new ArrayList<AlbumMonthDoc>());
		}
		List<AlbumMonthDoc> lstDoc = monthOutMapDoc.get(group);
		int size = lstDoc.size();

		if (size > 0) {
			// Days are compared by local calendar day within the month group. Only
			// the last entry is compared, so same-day docs merge into one counted entry only when
			// docs arrive in descending time order.
			c.setTimeInMillis(1000l * lstDoc.get(size - 1).time);
			int preDay = c.get(Calendar.DAY_OF_MONTH);
			int currDay = day;
			if (preDay == currDay) {
				lstDoc.get(size - 1).count++;
				return;
			}
		}
		monthOutMapDoc.get(group).add(monthDoc);

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		String parentName;

		GroupImage group;
		// Makes sure the "all" group is created only once, from the first row whose file exists.
		boolean allAdded = false;
		// 只有SD卡存在时才扫描
		if (FileMgr.isExistSDCard()) {
			// 根据URI地址获得相册记录的Cursor
			if (mapTagDocs.size() == 0) {
				// Images are limited to JPEG and PNG and sorted newest first by DATE_TAKEN, which
				// the video merge in setVideoGroup depends on. When mapTagDocs is already filled,
				// nothing is scanned and true is still returned.
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media._ID,
						MediaStore.MediaColumns.DATE_TAKEN,
						MediaStore.Images.Media.LATITUDE,
						MediaStore.Images.Media.LONGITUDE,
						MediaStore.Images.Media.ORIENTATION },
						MediaStore.MediaColumns.MIME_TYPE + "=? or "
						+ MediaStore.MediaColumns.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.MediaColumns.DATE_TAKEN+ " DESC");
				// Videos must be bucketed before the image loop, because setVideoGroup takes them
				// out image by image.
				scanVideoData();
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					// Rows whose file no longer exists are skipped entirely.
					if (new File(path).exists()) {
						// 根据文件路径获取目录名称
						parentName = new File(path).getParentFile().getName();
						AlbumDoc doc;
						// The id is the path's String hash, so the same path gives the same id on
						// every scan and can hit mapLocalPic.
						String docId = String.valueOf(path.hashCode());
						if (mapLocalPic.containsKey(docId)) {
							doc = mapLocalPic.get(docId);
						} else {
							doc = new AlbumDoc();
							long modifyDate = cursor.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
							doc.degree = cursor
									.getInt(cursor
											.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

							doc.docId = docId;
							// DATE_TAKEN is in milliseconds; dividing by 1000 gives seconds, e.g.
							// 1700000000123 becomes 1700000000.
							doc.time = (int) (modifyDate / 1000);
							doc.picTime = doc.time;
							doc.address.lng = cursor.getDouble(cursor
									.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
							doc.address.lat = cursor.getDouble(cursor
									.getColumnIndex(MediaStore.Images.Media.LATITUDE));

							doc.detailPic.url = path;
							doc.detailPic.fileId = docId;

						}

						// The "all" group is created on the first row whose file exists. Its count is the cursor's
						// row count, including rows whose file is gone; videos are added later one
						// by one.
						if (!allAdded) {
							allAdded = true;
							group = new GroupImage();
							group.imageCounts = cursor.getCount();
							group.folderName = context.getString(R.string.all);
							group.picture.url = doc.detailPic.url;
							// Appending "0" gives the cover of the all group a fileId that differs
							// from the photo's own.
							group.picture.fileId = doc.detailPic.fileId + "0";
							lstGroup.add(group);
						}
						addGroup(parentName, doc);
						// Videos newer than this image are added before the image is grouped,
						// which keeps newest-first order across both kinds.
						setVideoGroup(doc.time, cursor.getPosition());
						// 按天和月来分组
						grouping(context.getString(R.string.all), doc);
						grouping(parentName, doc);

						// addCity also groups the doc under its city tag, so each doc is grouped
						// three times: all, folder and city.
						addCity(doc);
					}
				}
				cursor.close();
				// Adds the videos that no image reached, such as those older than every image.
				setLastVideoGroup();
				// The sort comes only after all adds, because mapPathPos holds insertion indexes
				// into lstGroup that a sort would scramble.
				Collections.sort(lstGroup);

				// Finds the "other" city group, which holds docs without a city, and moves it to
				// the end of lstAddress.
				int otherIdx = -1;
				for (int i = 0; i < lstAddress.size(); i++)
					if (lstAddress.get(i).folderName.equals(context
							.getString(R.string.other))) {
						otherIdx = i;
						break;
					}
				if (otherIdx != -1) {
					group = lstAddress.remove(otherIdx);
					lstAddress.add(group);
				}
			}
		}
		// Returns true whether or not a scan took place.
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		endTime = System.currentTimeMillis();
		Log.d(TAG, "扫描耗时," + (endTime - startTime));
	}

	/**
	 * 将图片和视频结合，有先后顺序
	 */
	private void setVideoGroup(int time, int position) {

		// Walks the day buckets newest first and stops at the first day whose newest video is
		// older than the image, since every later day is older still.
		Iterator<Integer> strIterator = videoTimeList.iterator();
		while (strIterator.hasNext()) {
			int currentTime = strIterator.next();
			if (currentTime < time) {
				break;
			}
			String s = OPOTools.convertTimeStamp2TimeStr(currentTime,
					"yyyyMMdd");
			Iterator<AlbumDoc> it = vedioDataMap.get(s).iterator();
			// A bucket emptied by earlier images is dropped on its next visit, together with its
			// time entry, through both iterators.
			if (vedioDataMap.get(s).size() == 0) {
				vedioDataMap.remove(s);
				strIterator.remove();
				continue;
			}
			while (it.hasNext()) {
				AlbumDoc doc = it.next();
				// The folder comes from the video file's path in topPic.topUrl, because detailPic
				// points into the thumbnail cache.
				String parentName = new File(doc.topPic.topUrl).getParentFile()
						.getName();
				// Example: with videos at 10:00 and 08:00 on the image's day and an image at
				// 09:00, the 10:00 video is added and removed now, while the 08:00 one waits for
				// an older image or for setLastVideoGroup. A video with exactly the image's time
				// stays in its bucket.
				if (doc.time > time) {
					addVideoGroup(parentName, doc);
					it.remove();
				}

			}

		}
	}

	private void addVideoGroup(String parentName, AlbumDoc doc) {
		addGroup(parentName, doc);
		grouping(context.getString(R.string.all), doc);
		grouping(parentName, doc);
		// Videos are not in the image cursor's row count, so each one raises the all group's count
		// here. Index 0 is taken as the all group, which is added before any folder group when
		// lstGroup starts empty.
		lstGroup.get(0).imageCounts++;
		addCity(doc);
	}

	/**
	 * The first doc of a folder creates its group, with that doc as cover and count 1, and records
	 * its list index in mapPathPos; later docs only raise the count.
	 */
	private void addGroup(String parentName, AlbumDoc doc) {
		int pos;
		GroupImage group;
		if (!mapPathPos.containsKey(parentName)) {
			mapPathPos.put(parentName, lstGroup.size());
			group = new GroupImage();
			group.folderName = parentName;
			group.picture = doc.detailPic;
			group.imageCounts = 1;
			lstGroup.add(group);
		} else {
			pos = mapPathPos.get(parentName);
			lstGroup.get(pos).imageCounts++;
		}
	}

	private void addCity(AlbumDoc doc) {
		// A doc without a city is counted under the "other" label; the first doc of each city
		// becomes its cover.
		String city = doc.address.city;
		if (TextUtils.isEmpty(city))
			city = context.getString(R.string.other);
		if (!mapCityExist.containsKey(city)) {
			GroupImage addrGroup = new GroupImage();
			addrGroup.picture = doc.detailPic;
			addrGroup.folderName = city;
			addrGroup.imageCounts = 1;
			lstAddress.add(addrGroup);
			mapCityExist.put(city, addrGroup);
		} else
			mapCityExist.get(city).imageCounts++;
		grouping(city, doc);
	}

	/**
	 * 将剩余未分组的视频加入分组，然后清空视频数据
	 */
	private void setLastVideoGroup() {
		// Unlike setVideoGroup, every remaining video is added with no time check; buckets that
		// are already empty yield nothing.
		Iterator<Integer> strIterator = videoTimeList.iterator();
		while (strIterator.hasNext()) {
			int currentTime = strIterator.next();
			String s = OPOTools.convertTimeStamp2TimeStr(currentTime,
					"yyyyMMdd");
			Iterator<AlbumDoc> it = vedioDataMap.get(s).iterator();
			while (it.hasNext()) {
				AlbumDoc doc = it.next();
				String parentName = new File(doc.topPic.topUrl).getParentFile()
						.getName();
				addGroup(parentName, doc);
				grouping(context.getString(R.string.all), doc);
				grouping(parentName, doc);
				lstGroup.get(0).imageCounts++;

				addCity(doc);
			}
		}
		// Clearing both means a later call cannot add the same videos again.
		vedioDataMap.clear();
		videoTimeList.clear();
	}

	private void scanVideoData() {
		// Queries all external videos newest first, so each day bucket lists its videos in
		// descending time and its first entry is the newest.
		Cursor videoCursor = cr.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.DATE_TAKEN + " DESC");
		while (videoCursor.moveToNext()) {
			String path = videoCursor
					.getString(videoCursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			if (new File(path).exists()) {

				String title = videoCursor.getString(videoCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String displayName = videoCursor
						.getString(videoCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String mimeType = videoCursor.getString(videoCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String id = videoCursor.getString(videoCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				long duration = videoCursor.getInt(videoCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long modifyDate = videoCursor
						.getLong(videoCursor
								.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
				long size = videoCursor
						.getLong(videoCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				String resolution = videoCursor.getString(videoCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));

				AlbumDoc doc = new AlbumDoc();
				// Video docs carry type 3, which convertDayDoc2MonthDoc copies into their month
				// entries.
				doc.type = 3;
				doc.topPic.topUrl = path;
				doc.time = (int) (modifyDate / 1000);
				doc.mimeType = mimeType;
				doc.duration = duration;
				doc.videoSize = size;
				doc.picTime = doc.time;
				doc.address.lng = videoCursor
						.getDouble(videoCursor
								.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
				doc.address.lat = videoCursor
						.getDouble(videoCursor
								.getColumnIndex(MediaStore.Video.Media.LATITUDE));
				String timeStr = OPOTools.convertTimeStamp2TimeStr(doc.time,
						"yyyyMMdd");

				// The thumbnail path is under the video_img_cache directory and is named by the
				// hash of the path plus the time, so a moved video or one with a changed
				// DATE_TAKEN gets a new name.
				String cache = path + doc.time;
				String cachePath = FileMgr
						.getDiskFileCacheDir(context,
								"video_img_cache")
						+ File.separator + cache.hashCode();
				doc.detailPic.url = cachePath;
				doc.detailPic.fileId = id;
				doc.playTime = OPOTools.getPlayerTime(duration);
				// Videos use the media _ID as docId, unlike images, which use the path hash.
				doc.docId = id;

				// Only the first video of each day adds its time to videoTimeList, so that list
				// holds one newest time per day.
				if (vedioDataMap.containsKey(timeStr)) {
					vedioDataMap.get(timeStr).add(doc);
				} else {
					List<AlbumDoc> list = new ArrayList<AlbumDoc>();
					list.add(doc);
					vedioDataMap.put(timeStr, list);
					videoTimeList.add(doc.time);
				}
			}
		}
		if (videoCursor != null)
			videoCursor.close();
	}
}
