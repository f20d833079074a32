/*
 * Flattens one tag's grouped photos into two adapter-ready lists, one by day and one by month, on
 * a background thread. doInBackground looks up the tag's four-part entry in the shared
 * SystemAlbumGlobalData, then dealDayList and dealMonthList each append a group header followed by
 * rows of fixed-width document arrays. Before appending, each pass finds the last header already
 * in its list, so a first incoming group equal to it continues that section instead of getting a
 * second header. The lists are public, are read by the caller after the task finishes and are
 * never cleared here.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * doInBackground returns true on every path, so the Boolean result carries no outcome to
 * onPostExecute.
 */
public class SystemAlbumGroupingTask extends AsyncTask<Object, Integer, Boolean> {

    private final static String TAG = SystemAlbumGroupingTask.class.getSimpleName();

    /**
     * Each list mixes group headers with document row arrays whose length is the column count, so
     * an adapter must test each item's type.
     */
    public List<Object> lstDayData = new ArrayList<Object>();
    public List<Object> lstMonthData = new ArrayList<Object>();

    protected Context context;

    /**
     * Cells per row; both must be positive because they size every row array and divide the
     * document count.
     */
    private int dayColumn, monthColumn;

    public SystemAlbumGroupingTask(Context context, int dayColumn,
            int monthColumn) {
        this.context = context;
        this.dayColumn = dayColumn;
        this.monthColumn = monthColumn;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        long BEGIN = System.currentTimeMillis();
        // params[0] is a String key of mapTagDocs. Its array holds day keys, day map, month keys and
        // month map at indices 0 to 3. A key it does not hold (no group left once every photo is
        // deleted) leaves both lists empty.
        String keyWord = (String) params[0];
        Object[] obj = SystemAlbumGlobalData.get().mapTagDocs.get(keyWord);
        if (obj == null) {
            return true;
        }

        List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) obj[0];
        Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) obj[1];

        List<AlbumMonthGroup> monthOutLstKey = (List<AlbumMonthGroup>) obj[2];
        Map<AlbumMonthGroup, List<AlbumMonthDoc>> monthOutMapDoc = (Map<AlbumMonthGroup, List<AlbumMonthDoc>>) obj[3];

        dealDayList(dayOutLstKey, dayOutMapDoc);
        dealMonthList(monthOutLstKey, monthOutMapDoc);

        long END = System.currentTimeMillis();
        Log.d(TAG, "grouping,耗时:" + (END - BEGIN));

        return true;
    }

    /**
     * Scans backward past trailing row arrays to the newest header; returns null when the list
     * holds no header yet.
     */
    private SystemAlbumGroup getAlbumDayEndKey() {
        SystemAlbumGroup group = null;
        for (int i = lstDayData.size() - 1; i >= 0; i--) {
            Object obj = lstDayData.get(i);
            if (obj instanceof SystemAlbumGroup) {
                group = (SystemAlbumGroup) obj;
                break;
            }
        }
        return group;
    }

    private void dealDayList(List<SystemAlbumGroup> outLstKey,
            Map<SystemAlbumGroup, List<AlbumDoc>> outMapDoc) {
        SystemAlbumGroup endGroup = getAlbumDayEndKey();
        for (int i = 0; i < outLstKey.size(); i++) {
            SystemAlbumGroup group = outLstKey.get(i);
            // Only the first incoming group can merge with the existing tail, because every later
            // group in this batch follows another new group.
            if (i != 0 || !group.equals(endGroup)) {
                lstDayData.add(group);
            }
            int size = outMapDoc.get(group).size();
            // The group's count is overwritten with this batch's size, not added to any earlier
            // count.
            group.count = size;
            // Rows round up: 7 documents in 3 columns give ceil(7/3)=3 rows, holding indexes 0-2,
            // 3-5, then 6 followed by two nulls.
            int totalRow = (int) Math.ceil(size / (float) dayColumn);
            for (int r = 0; r < totalRow; r++) {
                AlbumDoc[] docRow = new AlbumDoc[dayColumn];
                for (int c = 0; c < dayColumn; c++) {
                    int index = dayColumn * r + c;
                    AlbumDoc doc = null;
                    if (index < size) {
                        doc = outMapDoc.get(group).get(index);
                    }
                    docRow[c] = doc;
                }
                lstDayData.add(docRow);
            }
        }
    }

    private AlbumMonthGroup getAlbumMonthEndKey() {
        AlbumMonthGroup group = null;
        for (int i = lstMonthData.size() - 1; i >= 0; i--) {
            Object obj = lstMonthData.get(i);
            if (obj instanceof AlbumMonthGroup) {
                group = (AlbumMonthGroup) obj;
                break;
            }
        }
        return group;
    }

    private void dealMonthList(List<AlbumMonthGroup> outLstKey,
            Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc) {
        AlbumMonthGroup endGroup = getAlbumMonthEndKey();
        for (int i = 0; i < outLstKey.size(); i++) {
            AlbumMonthGroup group = outLstKey.get(i);
            // Same header merge as the day list, checked against the last AlbumMonthGroup already
            // present.
            if (i != 0 || !group.equals(endGroup)) {
                lstMonthData.add(group);
            }
            // Unlike the day pass, the group's count is not updated here.
            int size = outMapDoc.get(group).size();
            int totalRow = (int) Math.ceil(size / (float) monthColumn);
            for (int r = 0; r < totalRow; r++) {
                AlbumMonthDoc[] docRow = new AlbumMonthDoc[monthColumn];
                for (int c = 0; c < monthColumn; c++) {
                    int index = monthColumn * r + c;
                    AlbumMonthDoc doc = null;
                    if (index < size) {
                        doc = outMapDoc.get(group).get(index);
                    }
                    docRow[c] = doc;
                }
                lstMonthData.add(docRow);
            }
        }
    }
}
