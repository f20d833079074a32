/*
 * Keeps one shared instance that holds the photo picker's state and several caches: city outlines
 * stored in SQLite, used to turn a photo's latitude and longitude into a city; a set of backup
 * paths mirrored in a second table; and addresses read from a JSON file. init must run before get,
 * and the constructor creates both tables and loads them and the address file into memory.
 * scanLocalPicture queries MediaStore for JPEG and PNG images. recursionScan then walks the cursor
 * one row at a time, sending rows whose city is not yet cached through a reverse-geocode request
 * and, inside China, a district search before it moves on. The picker methods set mode flags and
 * the selection, then launch the picker screens, and closeSelector finishes every screen
 * registered through addActivity.
 */
package com.android.opo.album.system;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.home.Address;
import com.android.opo.location.BaiduLocationRH;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.GroupImage;
import com.android.opo.util.FileMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemAlbumGlobalData
{
    /**
     * Set to true only by onlySelectOnePhoto; every other picker entry point and cancelSelector
     * reset it to false.
     */
    public boolean isSelectOnePic = false;
    public boolean isSelecting = false;
    /**
     * Holds DT_ALL_FUNC or ONE_FUNC; addActivity records screens only while this is DT_ALL_FUNC.
     */
    public int displayType = DT_ALL_FUNC;
    public Album targetAlbum;
    public static final int DT_ALL_FUNC = 0;
    public static final int ONE_FUNC = 1;
    /**
     * Assigned once by init; get returns null until then.
     */
    private static SystemAlbumGlobalData _instance;
    /**
     * File holding the JSON array of addresses that readAddressAlbumDisk parses.
     */
    private String addressCachePath;
    private CacheDBHelper cacheDBHelper;
    /**
     * City name mapped to either a boundary polygon (points inside China) or a single point
     * (points outside China); loaded from city_polygon_list and extended during a scan.
     */
    private Map<String, List<LatLng>> mapCityLatLng;
    private static final String TAG = SystemAlbumGlobalData.class.getSimpleName();
    private Context context;
    private DistrictSearch districtSearch;
    /**
     * Non-null only while a scan is running; scanLocalPicture starts nothing while it is set, and
     * recursionScan closes and nulls it after the last row.
     */
    private Cursor cursor;
    /**
     * startTime and endTime only feed the elapsed-time log at the end of a scan.
     */
    private long startTime;
    private long endTime;
    /**
     * Tag to screen; closeSelector finishes each one and empties the map.
     */
    private Map<String,BaseActivity> mapAct;
    public Map<String, Object[]> mapTagDocs;
    /**
     * Key is the docId built in recursionScan; a scan adds only photos that have non-zero latitude
     * and longitude and a resolved city.
     */
    public Map<String, AlbumDoc> mapLocalPic;
    /**
     * The current picker selection, keyed by docId.
     */
    public Map<String, AlbumDoc> mapLocalPicSelect;
    public List<GroupImage> lstGroup;
    public List<GroupImage> lstAddress;
    /**
     * Keyed by "lat,lng" as built in readAddressAlbumDisk.
     */
    public Map<String, Address> mapLatLngAddr;
    public List<AlbumDoc> backupList;
    /**
     * In-memory copy of back_up_list; every value is true and only the keys are checked.
     */
    public Map<String, Boolean> mapBackUpList;
    
    /**
     * onCreate and onUpgrade only log; the tables are created with "if not exists" by createTable
     * and createBackupTable, which the outer constructor calls before it reads them.
     */
    private class CacheDBHelper extends SQLiteOpenHelper
    {
        private final static String TABLE_NAME = "city_polygon_list";
        private final static int VERSION = 1;

        private final static String BACK_UP_TABLE_NAME = "back_up_list";

        public CacheDBHelper()
        {
            // Reads the outer context field, so the outer constructor must assign context before
            // it builds this helper.
            super(context, FileMgr.getAddressLatLngDataDBPath(context), null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.d(TAG, "create address_lat_lng.db");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.d(TAG, String.format("upgrade address_lat_lng.db, oldVersion:%d, newVersion:%d", oldVersion, newVersion));
        }

        /**
         * Each row stores one city and its points, encoded as "lat,lng;lat,lng;..." by insert.
         */
        private void createTable()
        {
            String createSQL = "create table if not exists " + TABLE_NAME
                    + "(_id integer primary key autoincrement,city text,list text);";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(createSQL);
        }

        /**
         * Rebuilds each city's point list from its encoded string, e.g.
         * "31.230000,121.470000;31.240000,121.480000" gives two LatLng. If one city appears in two
         * rows, the later row replaces the earlier list. A parse error stops loading, and rows
         * already read stay in the map.
         */
        private void query()
        {
            Cursor c = null;
            try
            {
                String sql = "select * from " + TABLE_NAME;
                SQLiteDatabase db = getReadableDatabase();
                c = db.rawQuery(sql, null);
                // Positions before the first row so that the first moveToNext lands on row 0.
                c.moveToPosition(-1);
                while (c.moveToNext())
                {
                    String city = c.getString(c.getColumnIndex("city"));
                    mapCityLatLng.put(city, new ArrayList<LatLng>());
                    String strList = c.getString(c.getColumnIndex("list"));
                    String[] strList2 = strList.split(";");
                    for (int i = 0; i < strList2.length; i++)
                    {
                        String[] strLatLng = strList2[i].split(",");
                        double lat = Double.parseDouble(strLatLng[0]);
                        double lng = Double.parseDouble(strLatLng[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        mapCityLatLng.get(city).add(latLng);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }

        /**
         * Upserts one city keyed by name: it tries an update first and inserts only when no row
         * matched.
         */
        private void insert(String city, List<LatLng> polyLine)
        {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("city", city);
            String listValue = "";
            for (int i = 0; i < polyLine.size(); i++)
            {
                LatLng latLng = polyLine.get(i);
                if (i < polyLine.size() - 1)
                {
                    // Locale.US keeps a dot as the decimal separator so that Double.parseDouble in
                    // query can read the value back; %f writes six decimals, e.g. 31.23 becomes
                    // "31.230000".
                    listValue += String.format(Locale.US, "%f,%f;", latLng.latitude, latLng.longitude);
                } else
                {
                    // The last point has no trailing ';', so splitting on ';' in query yields no
                    // empty piece at the end.
                    listValue += String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude);
                }
            }
            values.put("list", listValue);
            // update returns the number of rows changed; 0 means this city has no row yet.
            int res = db.update(TABLE_NAME, values, "city=?", new String[] { city });
            if (res == 0)
            {
                String sql = String.format("insert into %s(city,list) values(?,?)", TABLE_NAME);
                db.execSQL(sql, new Object[] { city, listValue });
            }
        }

        private void createBackupTable()
        {
            String createSQL = "create table if not exists " + BACK_UP_TABLE_NAME
                    + "(_id integer primary key autoincrement,path text);";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(createSQL);
        }

        /**
         * The table has no uniqueness constraint; the outer insertBackupData checks mapBackUpList
         * before it calls this.
         */
        private void insertBackupData(String path)
        {
            String sql = String.format("insert into %s(path) values(?)", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[] { path });
        }

        private void deleteBackupData(String path)
        {
            String sql = String.format("delete from %s where path = ?", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[] { path });
        }

        private void updateBackupData(String oldPath, String newPath)
        {
            String sql = String.format("update %s set path = ? where path = ?", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[] { newPath, oldPath });
        }

        private void clearBackupData()
        {
            String sql = String.format("delete from %s", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
        }

        /**
         * Adds every stored path to mapBackUpList; as in query, a failure stops reading and keeps
         * earlier rows.
         */
        private void queryBackupData()
        {
            Cursor c = null;
            try
            {
                String sql = "select * from " + BACK_UP_TABLE_NAME;
                SQLiteDatabase db = getReadableDatabase();
                c = db.rawQuery(sql, null);
                c.moveToPosition(-1);
                while (c.moveToNext())
                {
                    String path = c.getString(c.getColumnIndex("path"));
                    mapBackUpList.put(path, true);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
    }

    /**
     * The order matters: context is set before CacheDBHelper is built, and each map is created
     * before the query or file read that fills it.
     */
    private SystemAlbumGlobalData(Context context)
    {
        this.addressCachePath = FileMgr.getSystemAlbumAddressConfig(context);
        this.context = context;
        districtSearch = DistrictSearch.newInstance();
        mapAct = new HashMap<String, BaseActivity>();
        cacheDBHelper = new CacheDBHelper();
        mapCityLatLng = new HashMap<String, List<LatLng>>();
        mapTagDocs = new HashMap<String, Object[]>();
        mapLocalPic = new HashMap<String, AlbumDoc>();
        mapLocalPicSelect = new HashMap<String, AlbumDoc>();
        lstGroup = new ArrayList<GroupImage>();
        lstAddress = new ArrayList<GroupImage>();
        mapLatLngAddr = new HashMap<String, Address>();
        cacheDBHelper.createTable();
        cacheDBHelper.query();
        backupList = new ArrayList<AlbumDoc>();
        mapBackUpList = new HashMap<String, Boolean>();
        cacheDBHelper.createBackupTable();
        cacheDBHelper.queryBackupData();
        readAddressAlbumDisk(null);
    }

    /**
     * Only the first call builds the instance; later calls ignore the context they pass.
     */
    public static void init(Context context)
    {
        if (_instance == null)
        {
            _instance = new SystemAlbumGlobalData(context);
        }
    }
    
    public static SystemAlbumGlobalData get()
    {
        return _instance;
    }

    /**
     * Returns the first matching city in HashMap iteration order, or null. A point inside the
     * China box is tested only against entries with more than one point, e.g. (31.2, 121.5) is
     * never matched by a single-point entry. A point outside the box matches only single-point
     * entries within 4000 as measured by DistanceUtil.getDistance.
     */
    public String getCityFromLatLng(LatLng latLng)
    {
        String result = null;
        Iterator<String> it = mapCityLatLng.keySet().iterator();
        while (it.hasNext())
        {
            String city = it.next();
            List<LatLng> polyLine = mapCityLatLng.get(city);
            if (isInChina(latLng.latitude, latLng.longitude))
            {
                // Single-point entries are skipped here because a polygon test needs an outline.
                if (polyLine.size() > 1 && SpatialRelationUtil.isPolygonContainsPoint(polyLine, latLng))
                {
                    result = city;
                    break;
                }
            } else
            {
                // outside China a city is stored as a single point, matched by distance
                if (polyLine.size() == 1)
                {
                    final double DISTANCE_REF = 4000;
                    if (DistanceUtil.getDistance(latLng, polyLine.get(0)) <= DISTANCE_REF)
                    {
                        result = city;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String getCityFromLatLng(double lat, double lng)
    {
        return getCityFromLatLng(new LatLng(lat, lng));
    }

    /**
     * Rough rectangle with exclusive bounds: latitude 4 to 53 and longitude 73 to 135. For example
     * (39.9, 116.4) returns true and (40.7, -74.0) returns false and is logged; exactly (0, 0)
     * returns false without a log.
     */
    public boolean isInChina(double lat, double lng)
    {
        boolean result = false;
        if (lat > 4 && lat < 53 && lng > 73 && lng < 135)
        {
            result = true;
        } else
        {
            if (lat != 0 || lng != 0)
            {
                Log.d(TAG, String.format("lat:%f, lng:%f", lat, lng));
            }
        }
        return result;
    }

    /**
     * Runs the query on a new thread and does nothing if no SD card exists or a scan is already
     * underway. The lock covers only the check and the start; the rest of the scan runs through
     * AsyncTask callbacks after the lock is released, so the null cursor check is what keeps two
     * scans from overlapping.
     */
    public void scanLocalPicture()
    {
        Log.d(TAG, "scanLocalPicture") ;
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                if (FileMgr.isExistSDCard()) {
                    synchronized (SystemAlbumGlobalData.this) {
                    if (cursor == null) {
                        startTime = System.currentTimeMillis();

                        // Each full scan rebuilds mapLocalPic from scratch.
                        mapLocalPic.clear();
                        final ContentResolver cr = context.getContentResolver();
                        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.Media.LATITUDE,
                                MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.ORIENTATION},
                                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                        // Positions before the first row so that the first moveToNext in
                        // recursionScan reads row 0.
                        cursor.moveToPosition(-1);
                        recursionScan();
                    }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Reverse-geocodes one photo through BaiduLocationRH. Every branch, on success, failure or
     * network error, ends by calling recursionScan, directly or through search, so the scan always
     * moves to the next row. On failure the doc is dropped and is not added to mapLocalPic.
     */
    private void locationAndSearch(final AlbumDoc doc)
    {
        final double lat = doc.address.lat;
        final double lng = doc.address.lng;

        final BaiduLocationRH rh = new BaiduLocationRH(lat, lng);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>()
        {

            @Override
            public void onResponse(RequestHandler response)
            {
                if (TextUtils.isEmpty(rh.failReason))
                {
                    doc.address.city = rh.city;
                    doc.address.district = rh.district;
                    doc.address.province = rh.province;
                    doc.address.street = rh.street;
                    doc.address.name = rh.address;
                    if (isInChina(lat, lng))
                    {
                        // search adds the doc and continues the scan once the district outline
                        // arrives.
                        search(doc);
                    } else
                    {
                        List<LatLng> pointsList = new ArrayList<LatLng>();
                        pointsList.add(new LatLng(lat, lng));
                        // Caches the point under the returned city so that later photos within
                        // range match through the distance branch of getCityFromLatLng without
                        // another request.
                        mapCityLatLng.put(rh.city, pointsList);
                        cacheDBHelper.insert(rh.city, pointsList);
                        mapLocalPic.put(doc.docId, doc);
                        recursionScan();
                    }
                } else
                {
                    recursionScan();
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                recursionScan();
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    /**
     * Looks up the outline of doc.address.city on the shared DistrictSearch. The listener is
     * replaced on each call, and because the scan handles one row at a time only one search is
     * outstanding. If there is an error or no outline, the doc is not added.
     */
    private void search(final AlbumDoc doc)
    {
        final String city = doc.address.city;
        DistrictSearchOption districtSearchOption = new DistrictSearchOption().cityName(city);
        districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener()
        {

            @Override
            public void onGetDistrictResult(DistrictResult districtResult)
            {
                if (districtResult.error == SearchResult.ERRORNO.NO_ERROR)
                {
                    List<List<LatLng>> pointsList = districtResult.getPolylines();
                    if (pointsList != null && pointsList.size() > 0)
                    {
                        // Only the first polyline is cached; any further ones are ignored.
                        mapCityLatLng.put(city, pointsList.get(0));
                        cacheDBHelper.insert(city, pointsList.get(0));
                        mapLocalPic.put(doc.docId, doc);
                    }
                }
                recursionScan();
            }
        });
        districtSearch.searchDistrict(districtSearchOption);
    }

    // Processes the cursor one row at a time; each step schedules the next one when done.
    private void recursionScan()
    {
        // When the cursor is exhausted, it is closed and nulled, which allows the next
        // scanLocalPicture call to start a new scan.
        if (!cursor.moveToNext())
        {
            cursor.close();
            cursor = null;
            endTime = System.currentTimeMillis();
            Log.d(TAG, "耗时, time(毫秒):" + (endTime - startTime));
        } else
        {
            // The task reads the current row in the background, and the cursor is not advanced
            // again until onPostExecute leads back here, so only one task touches the cursor at a
            // time.
            AsyncTask<Void, Integer, AlbumDoc> task = new AsyncTask<Void, Integer, AlbumDoc>()
            {

                @Override
                protected AlbumDoc doInBackground(Void... params)
                {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    // A row whose file no longer exists is skipped and the scan moves on.
                    if (new File(path).exists())
                    {
                        double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                        double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));

                        AlbumDoc doc = new AlbumDoc();
                        long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                        doc.degree = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)) ;
                        // The decimal string of the path's hashCode, so the same path always maps
                        // to the same key across scans.
                        doc.docId = String.valueOf(path.hashCode());
                        // DATE_TAKEN is in milliseconds and is stored as whole seconds, e.g.
                        // 1500000000123 becomes 1500000000.
                        doc.time = (int) (modifyDate / 1000);
                        doc.picTime = doc.time ;
                        doc.address.lng = longitude;
                        doc.address.lat = latitude;
                        doc.detailPic.url = path;
                        doc.detailPic.fileId = doc.docId;
                        // If either coordinate is 0, the doc is not added to mapLocalPic.
                        if (latitude != 0 && longitude != 0)
                        {
                            String city = getCityFromLatLng(latitude, longitude);
                            if (city != null)
                            {
                                doc.address.city = city;
                                mapLocalPic.put(doc.docId, doc);
                            } else
                            {
                                // unknown city: needs a location lookup
                                return doc;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(AlbumDoc doc)
                {
                    super.onPostExecute(doc);

                    // A non-null doc means its city is unknown; locationAndSearch continues the
                    // scan when it finishes.
                    if (doc != null)
                    {
                        locationAndSearch(doc);
                    } else
                    {
                        recursionScan();
                    }
                }

            };
            task.execute();
        }
    }
    
    /**
     * Returns true only when the path is new, keeping the map and the table in step; a path
     * already present is left unchanged and returns false.
     */
    public boolean insertBackupData(String path)
    {
        boolean result = false;
        if (!mapBackUpList.containsKey(path))
        {
            mapBackUpList.put(path, true);
            cacheDBHelper.insertBackupData(path);
            result = true;
        }
        return result;
    }
    
    public void deleteBackupData(String path)
    {
        mapBackUpList.remove(path);
        cacheDBHelper.deleteBackupData(path);
    }
    
    /**
     * Removes the path only from the table and leaves its entry in mapBackUpList.
     */
    public void deleteBackupDataTwo(String path)
    {
        cacheDBHelper.deleteBackupData(path);
    }
    
    /**
     * If newPath is not yet recorded, insertBackupData adds it and oldPath stays in both the map
     * and the table. Otherwise oldPath leaves the map and its table rows are rewritten to newPath.
     */
    public void updateBackupPath(String oldPath, String newPath)
    {
        if (!insertBackupData(newPath))
        {
            mapBackUpList.remove(oldPath);
            mapBackUpList.put(newPath, true);
            cacheDBHelper.updateBackupData(oldPath, newPath);
        }
    }
    
    public void clearBackupData()
    {
        mapBackUpList.clear();
        cacheDBHelper.clearBackupData();
    }

    /**
     * Single-pick mode: clears the selection and target album and opens the time-sorted picker for
     * a result.
     */
    public  void onlySelectOnePhoto(BaseActivity srcAct, int requestCode)
    {
        this.isSelecting = false;
        this.isSelectOnePic = true;
        targetAlbum = null;
        this.mapLocalPicSelect.clear();
        Intent i = new Intent(srcAct, SystemAlbumTimeSortActivity.class);
        srcAct.startActivityForResult(i, requestCode);
        srcAct.enterAnim();
    }
    
    /**
     * Multi-pick mode into the given album; displayType also decides whether addActivity records
     * the screens that open.
     */
    public void selectMulitPhotoHadAlbum(BaseActivity srcAct, Album targetAlbum, int displayType, int requestCode)
    {
        this.isSelecting = true;
        this.isSelectOnePic = false;
        this.targetAlbum = targetAlbum;
        this.mapLocalPicSelect.clear();
        this.displayType = displayType;
        Intent i = new Intent(srcAct, SystemAlbumTimeSortActivity.class);
        srcAct.startActivityForResult(i, requestCode);
        srcAct.enterAnim();
    }

    /**
     * Preloads the selection from selectImages keyed by docId, so duplicates of one docId collapse
     * to one entry. It opens the time or address picker for a result with the fixed request code
     * 104.
     */
    public void toAddPhoto(BaseActivity srcAct, boolean isTimeSort, int selection, List<AlbumDoc> selectImages)
    {
        this.isSelecting = true;
        this.isSelectOnePic = false;
        this.displayType = ONE_FUNC;
        this.mapLocalPicSelect.clear();
        for (AlbumDoc doc : selectImages)
        {
            this.mapLocalPicSelect.put(doc.docId, doc);
        }
        Intent i;
        if (isTimeSort)
        {
            i = new Intent(srcAct, SystemAlbumTimeSortActivity.class);
        } else
        {
            i = new Intent(srcAct, SystemAlbumAddressSortActivity.class);
        }
        i.putExtra("add_picture", true);
        i.putExtra("selection", selection);
        srcAct.startActivityForResult(i, 104);
        srcAct.enterAnim();
    }
    
    /**
     * Uses startActivity, so no result comes back; the enter animation depends on displayType.
     */
    public void selectMulitPhotoNoAlbum(BaseActivity srcAct, int displayType)
    {
        this.isSelecting = false;
        this.isSelectOnePic = false;
        this.targetAlbum = null;
        this.displayType = displayType ;
        this.mapLocalPicSelect.clear();
        Intent i = new Intent(srcAct, SystemAlbumTimeSortActivity.class);
        srcAct.startActivity(i);
        if (displayType == DT_ALL_FUNC)
        {
            srcAct.systemEnterAnim();
        }else
        {
            srcAct.enterAnim();
        }
    }
    
    /**
     * Restores the default mode flags and empties the selection; targetAlbum and the registered
     * screens are left as they are.
     */
    public void cancelSelector()
    {
        displayType = DT_ALL_FUNC ;
        isSelectOnePic = false ;
        mapLocalPicSelect.clear() ;
        isSelecting = false ;
    }

    /**
     * A second call with the same tag replaces the screen recorded earlier.
     */
    public void addActivity(String tag, BaseActivity act)
    {
        if (displayType == DT_ALL_FUNC)
        {
            mapAct.put(tag, act);
        }
    }
    
    /**
     * Empties the selection and the grouped data but keeps mapLocalPic and the caches.
     */
    public void clearSelectorData()
    {
        mapLocalPicSelect.clear();
        lstAddress.clear();
        lstGroup.clear() ;
        mapTagDocs.clear();
    }
    
    /**
     * Finishes every registered screen and then empties the map, so a later closeSelector finishes
     * nothing twice.
     */
    public void closeSelector()
    {
        clearSelectorData() ;
        Iterator<String> it = mapAct.keySet().iterator();
        while (it.hasNext())
        {
            String key = it.next();
            BaseActivity act = mapAct.get(key);
            act.finish();
        }
        mapAct.clear();
    }

    /**
     * If the file is missing or empty, nothing is added. With a list argument, the parsed
     * Addresses are appended to it and mapLatLngAddr is untouched. With null, they go into
     * mapLatLngAddr keyed by the doubles joined with a comma, e.g. lat 31.23 and lng 121.47 give
     * "31.23,121.47". A JSONException stops parsing and keeps the entries added before it.
     */
    public void readAddressAlbumDisk(List<Address> addresses)
    {
        byte[] data = FileMgr.readFile(addressCachePath);
        String strLatLngArray = "";
        if (data != null)
        {
            // Decodes the bytes with the platform default charset.
            strLatLngArray = new String(data);
        }
        try
        {
            if (!TextUtils.isEmpty(strLatLngArray))
            {
                JSONArray latLngArray = new JSONArray(strLatLngArray);
                for (int i = 0; i < latLngArray.length(); i++)
                {
                    JSONObject latLng = latLngArray.getJSONObject(i);
                    Address addr = new Address();
                    addr.set(latLng);
                    if (addresses != null)
                    {
                        addresses.add(addr);
                    } else
                    {
                        mapLatLngAddr.put(addr.lat + "," + addr.lng, addr);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
