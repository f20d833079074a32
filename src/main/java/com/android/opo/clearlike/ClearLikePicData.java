/*
 * Finds groups of photos taken within a minute of each other among the device's JPEG and PNG
 * images, and keeps per-photo results in a SQLite table so later scans can reuse them.
 * scanLocalPicture reads the MediaStore newest first, one row per AsyncTask, and addClearPicMap
 * places each existing file in one of two kinds of group. Uncached files go into pending groups
 * keyed by an anchor time; files with a cache row go into identified groups keyed by anchor time
 * and identify type. When the cursor runs out, dealClearUpData drops single-photo groups, and
 * doDistinguish hands pending groups to IdentifyPicTask one at a time, newest first; each
 * IDENTIFY_FINISH message to the handler drives the next step. All state lives in public fields of
 * the one shared instance created by init.
 */
package com.android.opo.clearlike;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClearLikePicData {
    /**
     * Message code the handler acts on; arg1 carries the result size, where -1 means stop, and
     * arg2 carries the group's anchor time.
     */
    public static final int IDENTIFY_FINISH = 0;
    private static final String TAG = ClearLikePicData.class.getSimpleName();
    private static ClearLikePicData _instance = null;
    /**
     * Running count of photos in pending groups that have finished identifying; the handler adds
     * each finished group's size and nothing here resets it.
     */
    public int identifySize = 0;
    private boolean identifyIng = false;
    /**
     * Number of identify lists counted by dealIdentifyData, plus each size the handler receives;
     * reaching 30 stops further identification.
     */
    public int currentLength = 0;
    public int totalPicSize;

    /**
     * Read and emptied by mergeClearUpData, which copies it into mapClearedPicIdentify; nothing in
     * this class adds to it.
     */
    public Map<Integer, Map<Integer, List<AlbumDoc>>> mapClearPicTime;

    /**
     * Identified photos keyed by anchor time, then by identify type.
     */
    public Map<Integer, Map<Integer, List<AlbumDoc>>> mapClearedPicIdentify;

    public Map<Integer, Map<Integer, Map<String, AlbumDoc>>> selectClearLikeAlbums;

    public Map<Integer, Map<Integer, Integer>> selectClearLikeDay;

    /**
     * Anchor times of pending groups with at least two photos, newest first; doDistinguish takes
     * from the front.
     */
    public List<Integer> listClearPicTime;
    /**
     * Anchor times in mapClearedPicIdentify that have some identify list with more than one photo,
     * newest first.
     */
    public List<Integer> listClearPicTimeIdentifyTime;
    public List<AlbumDoc> clearLikeAlbumDocs;

    /**
     * Cache rows keyed by the string hash of a path; each list holds anchor time, identify type,
     * ignore flag and score, in that order, as doubles.
     */
    public Map<String, List<Double>> mapClearPicTimeIdentify;
    /**
     * Set of cached anchor times; each key maps to itself.
     */
    public Map<Integer, Integer> listClearPicTimeIdentify;

    /**
     * Pending groups of photos with no usable cache row, keyed by the time of the group's newest
     * photo.
     */
    public Map<Integer, List<AlbumDoc>> mapClearLikePic;

    private long startTime;
    private long endTime;
    /**
     * Anchor of the group being built during a scan; 0 means no group yet.
     */
    private int lastTime;

    /**
     * Non-null while a scan runs, which is how scanLocalPicture refuses to start a second one.
     */
    private Cursor cursor;
    private Context context;

    private CacheDBHelper cacheDBHelper;

    /**
     * Maps are created before the helper so queryClearPicData has somewhere to put rows, and the
     * table is created before it is queried.
     */
    private ClearLikePicData(Context context) {
        this.context = context;
        initClearUpData();

        cacheDBHelper = new CacheDBHelper();
        cacheDBHelper.createClearPicTable();
        cacheDBHelper.queryClearPicData();
    }

    /**
     * Only the first call builds the instance; later calls and their contexts are ignored. The
     * handler field is built here too, so this must run on a thread with a Looper.
     */
    public static void init(Context context) {
        if (_instance == null) {
            _instance = new ClearLikePicData(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static ClearLikePicData get() {
        return _instance;
    }

    public void setIdentifyIng(boolean identifyIng) {
        this.identifyIng = identifyIng;
    }

    public boolean isIdentifyIng() {
        return identifyIng;
    }

    public void initClearUpData() {
        mapClearPicTime = new HashMap<Integer, Map<Integer, List<AlbumDoc>>>();
        listClearPicTime = new ArrayList<Integer>();
        mapClearedPicIdentify = new HashMap<Integer, Map<Integer, List<AlbumDoc>>>();
        clearLikeAlbumDocs = new ArrayList<AlbumDoc>();
        selectClearLikeAlbums = new HashMap<Integer, Map<Integer, Map<String, AlbumDoc>>>();
        selectClearLikeDay = new HashMap<Integer, Map<Integer, Integer>>();
        mapClearPicTimeIdentify = new HashMap<String, List<Double>>();
        listClearPicTimeIdentify = new HashMap<Integer, Integer>();
        mapClearLikePic = new HashMap<Integer, List<AlbumDoc>>();
        listClearPicTimeIdentifyTime = new ArrayList<Integer>();
    }

    public void scanLocalPicture() {
        Log.d(TAG, "scanLocalPicture");

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The lock only covers starting the scan; the chain of AsyncTasks keeps running
                // after it is released, so the cursor check is what blocks an overlapping scan.
                synchronized (ClearLikePicData.this) {
                if (FileMgr.isExistSDCard() && cursor == null) {
                    startTime = System.currentTimeMillis();
                    lastTime = 0;
                    // Each scan starts from empty results and reads the cache afresh.
                    initClearUpData();
                    cacheDBHelper.queryClearPicData();

                    ContentResolver cr = context.getContentResolver();
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
                            MediaStore.Images.Media.ORIENTATION}, MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_TAKEN + " DESC");

                    cursor.moveToPosition(-1);
                    recursionScan();
                }
                }
            }
        };

        thread.start();
    }

    /**
     * Handles one cursor row per call: each AsyncTask reads the current row and its onPostExecute
     * calls back here to advance, so rows are read strictly one after another. When no row is left
     * the cursor is closed and nulled before dealClearUpData runs, which lets the next scan start.
     */
    private void recursionScan() {
        if (!cursor.moveToNext()) {
            cursor.close();
            cursor = null;
            endTime = System.currentTimeMillis();
            dealClearUpData();
            Log.d(TAG, "耗时, time(毫秒):" + (endTime - startTime));
        } else {
            AsyncTask<Void, Integer, AlbumDoc> task = new AsyncTask<Void, Integer, AlbumDoc>() {
                @Override
                protected AlbumDoc doInBackground(Void... params) {
                    //图片路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    AlbumDoc doc = null;

                    File picFile = new File(path);
                    // A row whose file is gone yields a null doc and is skipped, but the chain
                    // still continues.
                    if (picFile.exists()) {
                        double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                        double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));

                        doc = new AlbumDoc();
                        long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                        doc.degree = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                        // The path's hash serves as both document and file id, the same key the
                        // cache table uses.
                        doc.docId = String.valueOf(path.hashCode());
                        // DATE_TAKEN is in milliseconds; dividing gives seconds, e.g.
                        // 1500000000123 becomes 1500000000.
                        doc.time = (int) (modifyDate / 1000);
                        doc.picTime = doc.time;
                        doc.address.lng = longitude;
                        doc.address.lat = latitude;
                        doc.detailPic.url = path;
                        doc.detailPic.fileId = doc.docId;

                        addClearPicMap(doc);
                    }

                    return doc;
                }

                @Override
                protected void onPostExecute(AlbumDoc albumDoc) {
                    super.onPostExecute(albumDoc);

                    recursionScan();
                }
            };

            task.execute();
        }
    }

    /**
     * Routes one scanned photo. With no cache row it joins a pending group; with a cache row whose
     * ignore flag is 0 it returns to its recorded place; with any other flag it is dropped.
     */
    private void addClearPicMap(AlbumDoc albumDoc) {
        String url_hash = String.valueOf(albumDoc.detailPic.url.hashCode());

        if (!mapClearPicTimeIdentify.containsKey(url_hash)) {
            boolean isAdd = true;

            for (Map.Entry<Integer, Integer> itemEntry : listClearPicTimeIdentify.entrySet()) {
                int timeDiff = itemEntry.getKey();

                // Joins the first cached anchor within 60 s. For example, anchor 1000 accepts photos
                // from 940 to 1060.
                if (Math.abs(albumDoc.time - timeDiff) <= 60) {

                    isAdd = false;

                    albumDoc.aboutTime = timeDiff;

                    if (mapClearLikePic.containsKey(timeDiff)) {
                        mapClearLikePic.get(timeDiff).add(albumDoc);
                    } else {
                        List<AlbumDoc> listAlbumDocs = new ArrayList<AlbumDoc>();
                        listAlbumDocs.add(albumDoc);
                        mapClearLikePic.put(timeDiff, listAlbumDocs);
                    }
                    break;
                }
            }

            if (isAdd) {
                // The cursor runs newest first, so times fall; a new anchor starts when the photo
                // is more than 60 s older than the current anchor. For times 1000, 970, 945 and
                // 930, 1000 becomes the anchor, 970 and 945 join it, and 930 is 70 s older so it
                // starts a new group.
                if (lastTime - albumDoc.time > 60 || lastTime == 0) {
                    lastTime = albumDoc.time;
                }

                albumDoc.aboutTime = lastTime;

                if (mapClearLikePic.containsKey(albumDoc.aboutTime)) {
                    mapClearLikePic.get(albumDoc.aboutTime).add(albumDoc);
                } else {
                    List<AlbumDoc> listAlbumDocs = new ArrayList<AlbumDoc>();
                    listAlbumDocs.add(albumDoc);
                    mapClearLikePic.put(albumDoc.aboutTime, listAlbumDocs);
                }
            }
        } else {
            // Index order matches how queryClearPicData built the list.
            int aboutTime = (int) mapClearPicTimeIdentify.get(url_hash).get(0).doubleValue();
            int identify = (int) mapClearPicTimeIdentify.get(url_hash).get(1).doubleValue();
            int ignore = (int) mapClearPicTimeIdentify.get(url_hash).get(2).doubleValue();

            if (ignore == 0) {
                albumDoc.aboutTime = aboutTime;
                albumDoc.identifyType = identify;
                albumDoc.score = mapClearPicTimeIdentify.get(url_hash).get(3);

                // If the cached anchor is also a pending group, the photo joins that group and its
                // cache row is deleted, so it counts as uncached from then on.
                if (mapClearLikePic.containsKey(aboutTime)) {
                    mapClearLikePic.get(aboutTime).add(albumDoc);
                    cacheDBHelper.deleteClearPicData(albumDoc.detailPic.url);
                } else if (mapClearedPicIdentify.containsKey(aboutTime)) {
                    if (mapClearedPicIdentify.get(aboutTime).containsKey(identify)) {
                        mapClearedPicIdentify.get(aboutTime).get(identify).add(albumDoc);
                    } else {
                        List<AlbumDoc> listAlbumDocs = new ArrayList<AlbumDoc>();
                        listAlbumDocs.add(albumDoc);
                        mapClearedPicIdentify.get(aboutTime).put(identify, listAlbumDocs);
                    }
                } else {
                    Map<Integer, List<AlbumDoc>> mapAlbumDocIdentify = new HashMap<Integer, List<AlbumDoc>>();
                    List<AlbumDoc> listAlbumDocs = new ArrayList<AlbumDoc>();
                    listAlbumDocs.add(albumDoc);
                    mapAlbumDocIdentify.put(identify, listAlbumDocs);
                    mapClearedPicIdentify.put(aboutTime, mapAlbumDocIdentify);
                }
            }
        }
    }

    /**
     * Runs once the cursor is exhausted. The cache lookups are not needed until the next scan
     * reloads them, so they are cleared first.
     */
    private void dealClearUpData() {
        listClearPicTimeIdentify.clear();
        mapClearPicTimeIdentify.clear();

        listClearPicTime.clear();

        // Identify lists of one photo are removed; the outer entry stays even if all its lists go.
        Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> it = mapClearedPicIdentify.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> entry = it.next();
            Iterator<Map.Entry<Integer, List<AlbumDoc>>> itenIterator = entry.getValue().entrySet().iterator();
            while (itenIterator.hasNext()) {
                Map.Entry<Integer, List<AlbumDoc>> itemEntry = itenIterator.next();
                if (itemEntry.getValue().size() <= 1) {
                    itenIterator.remove();
                }
            }
        }

        // Runs before the pending loop, so currentLength already reflects identified groups when
        // doDistinguish checks it.
        dealIdentifyData();

        Iterator<Map.Entry<Integer, List<AlbumDoc>>> ithenIterator = mapClearLikePic.entrySet().iterator();
        while (ithenIterator.hasNext()) {
            Map.Entry<Integer, List<AlbumDoc>> entry = ithenIterator.next();
            // Counts every pending photo, singletons included, adding to totals from earlier scans
            // since nothing resets it.
            totalPicSize += entry.getValue().size();

            // A single-photo group is written to the cache with score 0 and ignore 0 and then
            // dropped, so on the next scan it comes back from the cache rather than as pending.
            if (entry.getValue().size() <= 1) {
                for (AlbumDoc albumDoc : entry.getValue()) {
                    cacheDBHelper.insertClearPicData(albumDoc.time, albumDoc.identifyType, albumDoc.detailPic.url, 0, 0);
                }
                ithenIterator.remove();
                continue;
            } else {
                listClearPicTime.add(entry.getKey());
            }
        }

        // Sorts anchor times in descending order, so index 0 is the newest group.
        Collections.sort(listClearPicTime, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs > rhs) {
                    return -1;
                }
                return 1;
            }
        });

        doDistinguish();
    }

    /**
     * Rebuilds listClearPicTimeIdentifyTime and clearLikeAlbumDocs from mapClearedPicIdentify and
     * sets currentLength to the number of identify lists under those times. For example, one time
     * with lists of sizes 3 and 2 and another with one list of 4 give currentLength 3 and seven
     * photos.
     */
    public void dealIdentifyData() {
        currentLength = 0;

        listClearPicTimeIdentifyTime.clear();
        clearLikeAlbumDocs.clear();

        Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> it = mapClearedPicIdentify.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> entry = it.next();

            Iterator<Map.Entry<Integer, List<AlbumDoc>>> identifyIterator = entry.getValue().entrySet().iterator();
            while (identifyIterator.hasNext()) {
                Map.Entry<Integer, List<AlbumDoc>> itemEntry = identifyIterator.next();
                if (itemEntry.getValue().size() > 1) {
                    listClearPicTimeIdentifyTime.add(entry.getKey());
                    // Breaking here adds each time only once.
                    break;
                }
            }
        }

        Collections.sort(listClearPicTimeIdentifyTime, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs > rhs) {
                    return -1;
                }
                return 1;
            }
        });

        for (Integer identifyTime : listClearPicTimeIdentifyTime) {
            Iterator<Map.Entry<Integer, List<AlbumDoc>>> identifyIterator = mapClearedPicIdentify.get(identifyTime).entrySet().iterator();
            while (identifyIterator.hasNext()) {
                Map.Entry<Integer, List<AlbumDoc>> entry = identifyIterator.next();
                currentLength++;

                for (AlbumDoc albumDoc : entry.getValue()) {
                    clearLikeAlbumDocs.add(albumDoc);
                }
            }
        }
    }

    /**
     * Starts identifying the newest pending group, but only while fewer than 30 identify lists are
     * counted or just one pending group remains.
     */
    public void doDistinguish() {
        if (listClearPicTime.size() == 0) {
            return;
        }

        if (currentLength < 30 || listClearPicTime.size() == 1) {
            // Skips when identified results exist, more than one group is pending, and even the
            // oldest pending anchor is newer than the newest identified anchor.
            if (listClearPicTimeIdentifyTime.size() > 0 && listClearPicTime.size() > 1 && listClearPicTime.get(listClearPicTime.size() - 1) > listClearPicTimeIdentifyTime.get(0)) {
                return;
            }

            UserMgr.get().setIdentify(true);
            Integer time = listClearPicTime.get(0);
            IdentifyPicTask identifyPicTask = new IdentifyPicTask(time, handler);
            // Passing the Integer object selects remove(Object), so the value is removed rather
            // than the element at that index.
            listClearPicTime.remove(time);
            identifyPicTask.start();
        }
    }

    /**
     * Receives IdentifyPicTask's result on the looper of the thread that built this instance. A
     * size of -1 ends handling with no broadcast and leaves the identify flag set. Otherwise the
     * finished group leaves mapClearLikePic and its size is added to currentLength. The next group
     * then starts, until 30 is reached or none remain, at which point results are merged and a
     * broadcast goes out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ClearLikePicData.IDENTIFY_FINISH:
                    int size = msg.arg1;
                    int aboutTime = msg.arg2;

                    if (size == -1) {
                        break;
                    }

                    if (mapClearLikePic.containsKey(aboutTime)) {
                        identifySize += mapClearLikePic.get(aboutTime).size();
                        mapClearLikePic.remove(aboutTime);
                    }

                    currentLength += size;

                    if (currentLength < 30 && listClearPicTime.size() != 0) {
                        doDistinguish();
                    } else {
                        UserMgr.get().setIdentify(false);
                        mergeClearUpData();
                    }

                    context.sendBroadcast(new Intent("act.clear.like.pic.identify"));
                    break;
            }
        }
    };

    /**
     * Copies each time's identify lists into fresh lists in mapClearedPicIdentify, replacing any
     * entry already there for that time, then empties mapClearPicTime and recomputes the derived
     * lists.
     */
    public void mergeClearUpData() {
        for (Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> entry : mapClearPicTime.entrySet()) {
            Map<Integer, List<AlbumDoc>> mapAlbumDocIdentify = new HashMap<Integer, List<AlbumDoc>>();

            for (Map.Entry<Integer, List<AlbumDoc>> identifyEntry : entry.getValue().entrySet()) {
                List<AlbumDoc> listAlbumDocs = new ArrayList<AlbumDoc>();
                for (AlbumDoc albumDoc : identifyEntry.getValue()) {
                    listAlbumDocs.add(albumDoc);
                }
                mapAlbumDocIdentify.put(identifyEntry.getKey(), listAlbumDocs);
            }

            mapClearedPicIdentify.put(entry.getKey(), mapAlbumDocIdentify);
        }

        mapClearPicTime.clear();
        dealIdentifyData();
    }

    /**
     * Caches a photo with ignore 0, so the next scan returns it to its recorded group.
     */
    public void insertClearPicData(int time, int identify, String path, double score) {
        cacheDBHelper.insertClearPicData(time, identify, path, score, 0);
    }

    public void deleteClearPicData(String path) {
        cacheDBHelper.deleteClearPicData(path);
    }

    /**
     * Sets the ignore flag to 1, so the next scan drops the photo.
     */
    public void updateClearPicData(String path) {
        cacheDBHelper.upClearPicData(path);
    }


    /**
     * Stores per-photo results in the clear_pic table of the database file FileMgr names. onCreate
     * and onUpgrade only log, so the table exists only because the outer constructor calls
     * createClearPicTable.
     */
    private class CacheDBHelper extends SQLiteOpenHelper {
        private static final String CLEAR_PIC_TABLE_NAME = "clear_pic";

        private static final int VERSION = 1;

        public CacheDBHelper() {
            super(context, FileMgr.getAddressLatLngDataDBPath(context), null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "create address_lat_lng.db");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, String.format("upgrade address_lat_lng.db, oldVersion:%d, newVersion:%d", oldVersion, newVersion));
        }

        private void createClearPicTable() {
            String createSql = "create table if not exists " + CLEAR_PIC_TABLE_NAME +
                    "(_id integer primary key autoincrement," +
                    "about_time integer," +
                    "identify integer," +
                    "path text," +
                    "score double," +
                    "ignore integer" +
                    ");";

            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(createSql);
        }

        private void insertClearPicData(int time, int identify, String path, double score, int ignore) {
            // The path column holds the decimal hash of the path rather than the path, and every
            // method here matches rows by that hash.
            String pathWithMD5 = String.valueOf(path.hashCode());

            // Locale.US keeps a decimal point in %f, which writes six places, e.g. 0.5 becomes
            // 0.500000.
            String insertSql = String.format(Locale.US, "insert into %s(about_time,identify,path,score,ignore) values('%d','%d','%s',%f,'%d')",
                    CLEAR_PIC_TABLE_NAME, time, identify, pathWithMD5, score, ignore);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(insertSql);
        }

        private void deleteClearPicData(String path) {
            String delSql = String.format("delete from %s where path = '%s'", CLEAR_PIC_TABLE_NAME, String.valueOf(path.hashCode()));
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(delSql);
        }

        private void upClearPicData(String path) {
            String pathWithMD5 = String.valueOf(path.hashCode());

            String updateSql = String.format("update %s set ignore = '%d' where path = '%s'",
                    CLEAR_PIC_TABLE_NAME, 1, pathWithMD5);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(updateSql);
        }

        /**
         * Loads every row into mapClearPicTimeIdentify and the anchor set; a later row with the
         * same path hash replaces an earlier one. Errors are printed and swallowed, leaving
         * whatever rows were read so far.
         */
        private void queryClearPicData() {
            Cursor cursor = null;

            try {
                String sql = "select * from " + CLEAR_PIC_TABLE_NAME;

                SQLiteDatabase db = getReadableDatabase();
                cursor = db.rawQuery(sql, null);

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    Integer aboutTime = cursor.getInt(cursor.getColumnIndex("about_time"));
                    Integer identify = cursor.getInt(cursor.getColumnIndex("identify"));
                    double score = cursor.getDouble(cursor.getColumnIndex("score"));
                    Integer ignore = cursor.getInt(cursor.getColumnIndex("ignore"));

                    Map<Integer, Integer> mapClearPicTime = new HashMap<Integer, Integer>();
                    mapClearPicTime.put(aboutTime, identify);

                    List<Double> listClearPicTime = new ArrayList<Double>();
                    listClearPicTime.add(aboutTime.doubleValue());
                    listClearPicTime.add(identify.doubleValue());
                    listClearPicTime.add(ignore.doubleValue());
                    listClearPicTime.add(score);

                    mapClearPicTimeIdentify.put(path, listClearPicTime);
                    if (!listClearPicTimeIdentify.containsKey(aboutTime)) {
                        listClearPicTimeIdentify.put(aboutTime, aboutTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        }
    }
}
