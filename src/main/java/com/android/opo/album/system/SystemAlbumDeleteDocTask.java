/*
 * Deletes the user's selected photos in the background and then rebuilds the cached day and month
 * groupings for every tag the deletion touched. doInBackground first copies all documents under
 * the "all" tag into lstAllDoc. It then removes each selected file from disk, the clear-like data
 * and the MediaStore, and records the folder and city tags involved. reset empties those tags'
 * cached structures and regroups the remaining documents into them. Finally, the folder and
 * address group lists get fresh counts and covers. All of this state lives in
 * SystemAlbumGlobalData and is changed in place.
 */
package com.android.opo.album.system;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthGroup;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.clearlike.ClearLikePicDeleteUtils;
import com.android.opo.home.Address;
import com.android.opo.selector.GroupImage;
import com.android.opo.stat.ActionStat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemAlbumDeleteDocTask extends AsyncTask<Void, Integer, Boolean> {
	
	private final static String TAG = SystemAlbumDeleteDocTask.class.getSimpleName();
	
	private Context context;
	private Map<String, AlbumDoc> removeImages;
	private List<AlbumDoc> lstAllDoc;
	private Map<String, Address> mapLatLngAddr;
	private ContentResolver resolver;
	private Calendar c;
	
	public SystemAlbumDeleteDocTask(Context context) {
		this.context = context;
		removeImages = SystemAlbumGlobalData.get().mapLocalPicSelect;
		lstAllDoc = new ArrayList<AlbumDoc>();
		mapLatLngAddr = SystemAlbumGlobalData.get().mapLatLngAddr;
		c = Calendar.getInstance();
		resolver = context.getContentResolver();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		long begin = System.currentTimeMillis();
		// This copy must be taken before reset, because clear empties the "all" lists too and
		// reset rebuilds only from lstAllDoc.
		Object[] values = SystemAlbumGlobalData.get().mapTagDocs.get(context.getString(R.string.all));
		List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) values[0];
		Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) values[1];
		for (SystemAlbumGroup g: dayOutLstKey) {
			lstAllDoc.addAll(dayOutMapDoc.get(g));
		}
		
		//哪些是需要刷新的tag
		Map<String, Boolean> mapSearchTag = new HashMap<String, Boolean>();
		// Every deleted document belongs to "all", so that tag is always refreshed.
		mapSearchTag.put(context.getString(R.string.all), true);
		
		for (AlbumDoc doc: removeImages.values()) {
			String folder = null;
			// Type 3 documents keep their file path in topPic.topUrl and the others in
			// detailPic.url. The parent directory name is the folder tag.
			if (doc.type == 3) {
				folder = new File(doc.topPic.topUrl).getParentFile().getName();
			} else {
				folder = new File(doc.detailPic.url).getParentFile().getName();
			}
			mapSearchTag.put(folder, true);
			
			String address = doc.address.city;
			// A document with no city is filed under the "other" tag.
			if (TextUtils.isEmpty(address)) {
				address = context.getString(R.string.other);
			}
			mapSearchTag.put(address, true);
			
			String docPath = null;
			if (doc.type == 3) {
				docPath = doc.topPic.topUrl;
			} else {
				docPath = doc.detailPic.url;
			}
			
			ClearLikePicDeleteUtils.deleteImg(doc);
			
			new File(docPath).delete();
			ActionStat.privacyAlbumActionStat(context, 
					10008, 
					"system_album_delete", 1);
			// The MediaStore row is removed by its _data path so the system gallery stops listing
			// the deleted file.
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] {
				docPath	
			});
		}
		reset(mapSearchTag);
		long end = System.currentTimeMillis();
		Log.d(TAG, "删除，消耗时间:" + (end - begin));
		return true;
	}
	
	/**
	 * Index 0 holds the day keys, 1 the day map, 2 the month keys and 3 the month map. Each tag in
	 * mapSearchTag is expected to have an entry in mapTagDocs. The structures are cleared in
	 * place, so other holders of these references see the rebuilt contents.
	 */
	private void clear(Map<String, Boolean> mapSearchTag) {
		Iterator<String> it = mapSearchTag.keySet().iterator();
		while (it.hasNext()) {
			String tag = it.next();
			Object[] values = SystemAlbumGlobalData.get().mapTagDocs.get(tag);
			List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) values[0];
			Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) values[1];
			List<AlbumMonthGroup> monthOutLstKey = (List<AlbumMonthGroup>) values[2];
			Map<AlbumMonthGroup, List<AlbumMonthDoc>> monthOutMapDoc = (Map<AlbumMonthGroup, List<AlbumMonthDoc>>) values[3];
			dayOutLstKey.clear();
			dayOutMapDoc.clear();
			monthOutLstKey.clear();
			monthOutMapDoc.clear();
		}
	}

	private AlbumMonthDoc convertDayDoc2MonthDoc(AlbumDoc doc) {
		AlbumMonthDoc monthDoc = new AlbumMonthDoc();
		monthDoc.time = doc.picTime;
		monthDoc.count = 1;
		monthDoc.degree = doc.degree;
		monthDoc.id = doc.docId;
		monthDoc.type = doc.type;
		monthDoc.picture = doc.detailPic;
		
		return monthDoc;
	}
	
	/**
	 * mapRefreshSearchGroup counts documents per tag, and the first document grouped under a tag
	 * becomes its cover picture.
	 */
	private void grouping(String tag, AlbumDoc doc, Map<String, GroupImage> mapRefreshSearchGroup) {
		//组信息
		if (!mapRefreshSearchGroup.containsKey(tag)) {
			GroupImage sp = new GroupImage();
			sp.imageCounts = 1;
			sp.picture = doc.detailPic;
			mapRefreshSearchGroup.put(tag, sp);
		} else {
			GroupImage sp = mapRefreshSearchGroup.get(tag);
			sp.imageCounts ++;
		}
		Object[] values = SystemAlbumGlobalData.get().mapTagDocs.get(tag);
		List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) values[0];
		Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) values[1];
		List<AlbumMonthGroup> monthOutLstKey = (List<AlbumMonthGroup>) values[2];
		Map<AlbumMonthGroup, List<AlbumMonthDoc>> monthOutMapDoc = (Map<AlbumMonthGroup, List<AlbumMonthDoc>>) values[3];
		
		// doc.time is in seconds. The day key is year-month-day without zero padding.
		c.setTimeInMillis(doc.time * 1000L);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		SystemAlbumGroup group1 = new SystemAlbumGroup();
		group1.time = String.format("%d-%d-%d", year, month, day);
		// The address is set only when a day group is first created, so the day takes the location
		// of its first document. A cached address for the same "lat,lng" replaces it.
		if (!dayOutMapDoc.containsKey(group1)) {
			group1.address = doc.address;
			String latlng = group1.address.lat + "," + group1.address.lng;
			if (mapLatLngAddr.containsKey(latlng)) {
				group1.address = mapLatLngAddr.get(latlng);
			}
			dayOutLstKey.add(group1);
			dayOutMapDoc.put(group1, new ArrayList<AlbumDoc>());
		}
		//group已经确保存在，这里不会有空指针
		dayOutMapDoc.get(group1).add(doc);

		// 月分组
		AlbumMonthDoc monthDoc = convertDayDoc2MonthDoc(doc);
		AlbumMonthGroup group2 = new AlbumMonthGroup();
		group2.time = String.format("%d-%d", year, month);
		if (!monthOutMapDoc.containsKey(group2)) {
			monthOutLstKey.add(group2);
			monthOutMapDoc.put(group2, new ArrayList<AlbumMonthDoc>());
		}
		List<AlbumMonthDoc> lstMonthDoc = monthOutMapDoc.get(group2);
		// Only the last month entry is compared, by day of month. For example, three photos on day
		// 7 followed by one on day 8 give two entries with counts 3 and 1. Merging therefore
		// depends on the order of lstAllDoc.
		int size1 = lstMonthDoc.size();
		if (size1 > 0) {
			// 同一天的图片合并计数
			c.setTimeInMillis(lstMonthDoc.get(size1 - 1).time * 1000L);
			int lastDay = c.get(Calendar.DAY_OF_MONTH);
			int thisDay = day;
			if (lastDay == thisDay) {
				lstMonthDoc.get(size1 - 1).count ++;
				return;
			}
		}
		monthOutMapDoc.get(group2).add(monthDoc);
	}
	
	private void reset(Map<String, Boolean> mapSearchTag) {
		clear(mapSearchTag);
		String allTag = context.getString(R.string.all);
		Map<String, GroupImage> mapRefreshSearchGroup = new HashMap<String, GroupImage>();
		for (AlbumDoc doc: lstAllDoc) {
			// Selected documents are skipped, and so is any document whose file no longer exists.
			if (removeImages.containsKey(doc.docId)) {
				continue;
			}
			if (!new File(doc.type == 3 ? doc.topPic.topUrl : doc.detailPic.url).exists()) {
				continue;
			}
			String folder = null;
			if (doc.type == 3) {
				folder = new File(doc.topPic.topUrl).getParentFile().getName();
			} else {
				folder = new File(doc.detailPic.url).getParentFile().getName();
			}
			String address = doc.address.city;
			if (TextUtils.isEmpty(address)) {
				address = context.getString(R.string.other);
			}
			//全部标签
			grouping(allTag, doc, mapRefreshSearchGroup);
			//文件夹标签
			if (mapSearchTag.containsKey(folder)) {
				grouping(folder, doc, mapRefreshSearchGroup);
			}
			//地点标签
			if (mapSearchTag.containsKey(address)) {
				grouping(address, doc, mapRefreshSearchGroup);
			}
		}
		refreshGroupList(SystemAlbumGlobalData.get().lstGroup, mapRefreshSearchGroup);
		refreshGroupList(SystemAlbumGlobalData.get().lstAddress, mapRefreshSearchGroup);
	}
	
	// 刷新页面中的组，并获得各个组的实时图片数
	private void refreshGroupList(List<GroupImage> groupList, Map<String, GroupImage> mapRefreshSearchGroup) {
		// A group absent from the refresh map keeps its old count and cover. If every photo in a
		// folder was deleted, its old cover file is gone, so the group is removed here.
		Iterator<GroupImage> it = groupList.iterator();
		while(it.hasNext()) {
			GroupImage group = it.next();
			String title = group.folderName;
			if (mapRefreshSearchGroup.containsKey(title)) {
				group.imageCounts = mapRefreshSearchGroup.get(title).imageCounts;
				group.picture = mapRefreshSearchGroup.get(title).picture;
			}
			if (!(new File(group.picture.url).exists())) {
				it.remove();
			}
		}
	}
	
	@Override
	protected void onPostExecute(Boolean uiData) {
		super.onPostExecute(uiData);
		// This runs on the UI thread once the deletion and regrouping have finished.
		ClearLikePicData.get().dealIdentifyData();
	}
}
