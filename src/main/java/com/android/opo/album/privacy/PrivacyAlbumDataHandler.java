/*
 * Keeps one user's privacy albums in a SQLite database whose file path comes from FileMgr. A
 * per-user list table holds each album's type, email, time, name, doc count and password. Each
 * album also has a content table of pictures and a video table, both named from hash codes of the
 * user id plus the album password, so the content and video methods take the password to find
 * their tables. Tables are made by explicit calls, not onCreate: create() builds the list table,
 * create(password) builds an album's two tables, and upGrade(password) brings older albums up to
 * date. Reader methods turn cursor rows back into AlbumDoc and AlbumMonthDoc objects, joining
 * video details by path, and getFindPWRequestBody groups albums by email into JSON.
 */
package com.android.opo.album.privacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.home.Address;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper only to open the database. onCreate builds nothing, so a table exists
 * only once one of the create methods has run on it.
 */
public class PrivacyAlbumDataHandler extends SQLiteOpenHelper {

    private static final String TAG = PrivacyAlbumDataHandler.class.getSimpleName();

    /**
     * Passed to the helper as the schema version. upGrade acts only when currentVersion equals
     * this value.
     */
    private static final int VERSION = 2;

    /**
     * Used by resetPassword to locate the album's file directories through FileMgr.
     */
    private Context context;

    /**
     * Set only by the two-argument constructor. getAlbumListTableName calls hashCode on it, so it
     * must be non-null before any list-table method runs.
     */
    private String userId;

    /**
     * Starts at VERSION and is overwritten by onUpgrade. With the two-argument constructor,
     * newVersion is VERSION, so the value stays 2.
     */
    private int currentVersion = VERSION;

    /**
     * Leaves userId unset, so this form alone cannot name the list table.
     */
    public PrivacyAlbumDataHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public PrivacyAlbumDataHandler(Context context, String userId) {
        // All users share one database file; per-user separation comes from the table names.
        this(context, FileMgr.getPrivacyAlbumDBPath(context), null, VERSION);
        this.userId = userId;
    }

    /**
     * Only logs. Callers must run create() and create(password) before reading or writing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "create a database");
    }

    /**
     * Changes no schema. It records newVersion so upGrade can choose its steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade a database");
        currentVersion = newVersion;
    }

    /**
     * Builds this user's album list table. "if not exists" makes repeat calls harmless.
     */
    public void create() {
        String sql = "create table if not exists " + getAlbumListTableName() +
                "(_id integer primary key autoincrement," +
                "type integer," +
                "email text," +
                "time integer," +
                "name text," +
                "doc_num integer," +
                "password text);";
        getWritableDatabase().execSQL(sql);
    }

    //升级
    public void upGrade(String password) {
        SQLiteDatabase db = getWritableDatabase();
        switch (currentVersion) {
            case VERSION:
                //内容表缺少 type 列时添加
                if (!checkColumnExist1(getTableName(password), "type")) {
                    String sql = "alter table " + getTableName(password) +
                            " add column type integer";
                    db.execSQL(sql);
                }
                // Adds the video table to albums created before it existed; "if not exists" leaves
                // present ones alone.
                String videosql = "create table if not exists " + getVideoListTableName(password) +
                        " (_id integer primary key autoincrement," +
                        "path text," +
                        "video_path text," +
                        "play_time," +
                        "mime_type text," +
                        "duration integer," +
                        "video_size integer);";
                db.execSQL(videosql);
                break;
            default:
                break;

        }
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still carries the column names, so getColumnIndex
     * tests the schema without reading data. Any error, such as a missing table, yields false.
     */
    private boolean checkColumnExist1(String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public void create(String password) {
        SQLiteDatabase db = getWritableDatabase();
        // Builds both of the album's tables in one call. Both names come from the same userId +
        // password hash, so they always pair up.
        String sql = "create table if not exists " + getTableName(password) +
                "(_id integer primary key autoincrement," +
                "width integer," +
                "height integer," +
                "time integer," +
                "path text," +
                "lat text," +
                "lng text," +
                "addr text," +
                "degree integer, " +
                "pic_time integer," +
                "type integer);";
        db.execSQL(sql);
        String videosql = "create table if not exists " + getVideoListTableName(password) +
                "(_id integer primary key autoincrement," +
                "path text," +
                "video_path text," +
                "play_time text," +
                "mime_type text," +
                "duration integer," +
                "video_size integer);";
        db.execSQL(videosql);
    }

    //数据库表名
    //list表内容：每个相册的加密密码，编写的邮箱，时间，名称，等
    private String getAlbumListTableName() {
        // hashCode can be negative, and a leading minus is not valid in an unquoted table name, so
        // '-' becomes '_'. For example, a hash of -12345 gives album_list__12345.
        String key = "album_list_" + String.valueOf(userId.hashCode()).replace("-", "_");
        return key;
    }

    //私密相册表名：privacy_ + (userId + password) 的哈希
    public String getTableName(String password) {
        // Changing the password changes the name, which is why resetPassword must rename the
        // tables. For example, a hash of -987 gives privacy__987.
        String key = String.valueOf((userId + password).hashCode()).replace("-", "_");
        return "privacy_" + key;
    }

    //私密相册视频表名：privacy_video + (userId + password) 的哈希
    public String getVideoListTableName(String password) {
        String key = String.valueOf((userId + password).hashCode()).replace("-", "_");
        // Same hash as getTableName, with a different prefix and no separator. For example, a hash
        // of 42 gives privacy_video42.
        return "privacy_video" + key;
    }

    //添加或更新
    public void insert(String password, AlbumDoc doc, boolean eupdate) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = convertDocToCV(doc);
        String whereClause = "path=?";
        // The picture path is the key that ties a content row to its video row.
        String[] whereArgs = new String[]{doc.detailPic.url};
        if (eupdate) {
            int row = db.update(getTableName(password), values, whereClause, whereArgs);
            // update returns the count of changed rows. 0 means no row with this path exists yet.
            if (row == 0) {
                String sql = String.format(
                        "insert into %s(width,height,time,path,lat,lng,addr,degree,pic_time,type) values(?,?,?,?,?,?,?,?,?,?)",
                        getTableName(password));
                // String.valueOf turns every text field into a string, so a null object becomes
                // the text "null", not SQL NULL. Coordinates are stored as text, for example 31.25
                // becomes "31.25", and getDayDocByCursor parses them back.
                db.execSQL(sql, new Object[]{doc.width, doc.height, doc.time, String.valueOf(doc.detailPic.url),
                        String.valueOf(doc.address.lat), String.valueOf(doc.address.lng), String.valueOf(doc.address.name),
                        doc.degree, doc.picTime, doc.type});
                // Type 3 marks a video. It also gets a video-table row with the same path, which
                // getVideoCursor reads back.
                if (doc.type == 3) {
                    String videoSql = String.format(
                            "insert into %s(path,video_path,play_time,mime_type,duration,video_size)"
                                    + " values(?,?,?,?,?,?)",
                            getVideoListTableName(password));
                    db.execSQL(videoSql, new Object[]{String.valueOf(doc.detailPic.url), String.valueOf(doc.topPic.topUrl),
                            String.valueOf(doc.playTime), String.valueOf(doc.mimeType), doc.duration, doc.videoSize});
                }
            } else {
                // An existing video row is matched by video_path, not by path.
                if (doc.type == 3) {
                    String videoWhereClause = "video_path=?";
                    String[] videoWhereArgs = new String[]{doc.topPic.topUrl};
                    db.update(getVideoListTableName(password), convertVideoDocToCV(doc), videoWhereClause, videoWhereArgs);
                    db.update(getVideoListTableName(password), convertVideoDocToCV(doc), videoWhereClause, videoWhereArgs);
                }
            }
        } else {
            // The plain insert path writes the same two rows as the upsert's insert branch.
            String sql = String.format(
                    "insert into %s(width,height,time,path,lat,lng,addr,degree,pic_time,type) values(?,?,?,?,?,?,?,?,?,?)",
                    getTableName(password));
            db.execSQL(sql, new Object[]{doc.width, doc.height, doc.time, String.valueOf(doc.detailPic.url),
                    String.valueOf(doc.address.lat), String.valueOf(doc.address.lng), String.valueOf(doc.address.name),
                    doc.degree, doc.picTime, doc.type});
            if (doc.type == 3) {
                String videoSql = String.format(
                        "insert into %s(path,video_path,play_time,mime_type,duration,video_size)"
                                + " values(?,?,?,?,?,?)",
                        getVideoListTableName(password));
                db.execSQL(videoSql, new Object[]{String.valueOf(doc.detailPic.url), String.valueOf(doc.topPic.topUrl),
                        String.valueOf(doc.playTime), String.valueOf(doc.mimeType), doc.duration, doc.videoSize});
            }
        }
    }

    //添加
    public void insert(String password, AlbumDoc doc) {
        insert(password, doc, false);
    }

    //存放加密相册名字或密码等
    public void insert(PrivacyAlbum album) {
        SQLiteDatabase db = getWritableDatabase();
        String tableName = getAlbumListTableName();
        ContentValues values = convertAlbumToCV(album);
        String whereClause = "password=?";
        String[] whereArgs = new String[]{album.password};
        int row = db.update(tableName, values, whereClause, whereArgs);
        if (row == 0) {
            String sql = String.format("insert into %s(type,email,time,name,doc_num,password) values(?,?,?,?,?,?)",
                    tableName);
            db.execSQL(sql, new Object[]{album.type, String.valueOf(album.email), album.time,
                    String.valueOf(album.name), album.docNum, String.valueOf(album.password)});
        }
    }

    //按密码查找加密相册
    public PrivacyAlbum searchAlbum(String password) {
        PrivacyAlbum lstAlbum = null;
        String tableName = getAlbumListTableName();
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery("select * from " + tableName + " where password=?", new String[]{password});
            if (c.getCount() > 0) {
                c.moveToFirst();
                lstAlbum = getAlbumByCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lstAlbum;
    }

    //从list表获取所有加密相册
    public List<PrivacyAlbum> getAllAlbum() {
        String tableName = getAlbumListTableName();
        List<PrivacyAlbum> lstAlbum = new ArrayList<PrivacyAlbum>();
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery("select * from " + tableName, null);
            if (c.getCount() > 0) {
                // Positions the cursor before row 0, so the first moveToNext lands on the first
                // album.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    PrivacyAlbum album = new PrivacyAlbum();
                    album.type = c.getInt(c.getColumnIndex("type"));
                    album.email = c.getString(c.getColumnIndex("email"));
                    album.time = c.getInt(c.getColumnIndex("time"));
                    album.name = c.getString(c.getColumnIndex("name"));
                    album.docNum = c.getInt(c.getColumnIndex("doc_num"));
                    album.password = c.getString(c.getColumnIndex("password"));
                    lstAlbum.add(album);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lstAlbum;
    }

    //加密相册个数
    public int getAlbumCount() {
        String tableName = getAlbumListTableName();
        int count = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery("select * from " + tableName, null);
            count = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    //从游标读取加密相册
    private PrivacyAlbum getAlbumByCursor(Cursor c) {
        PrivacyAlbum album = new PrivacyAlbum();
        album.type = c.getInt(c.getColumnIndex("type"));
        album.email = c.getString(c.getColumnIndex("email"));
        album.time = c.getInt(c.getColumnIndex("time"));
        album.name = c.getString(c.getColumnIndex("name"));
        album.docNum = c.getInt(c.getColumnIndex("doc_num"));
        album.password = c.getString(c.getColumnIndex("password"));
        return album;
    }

    //相册信息 转 ContentValues
    private ContentValues convertAlbumToCV(PrivacyAlbum album) {
        ContentValues values = new ContentValues();
        values.put("type", album.type);
        values.put("email", album.email);
        values.put("time", album.time);
        values.put("name", album.name);
        values.put("doc_num", album.docNum);
        values.put("password", album.password);
        return values;
    }

    //图片信息 转 ContentValues
    private ContentValues convertDocToCV(AlbumDoc doc) {
        ContentValues values = new ContentValues();
        values.put("width", doc.width);
        values.put("height", doc.height);
        values.put("time", doc.time);
        values.put("path", doc.detailPic.url);
        values.put("lat", doc.address.lat);
        values.put("lng", doc.address.lng);
        values.put("addr", doc.address.name);
        values.put("degree", doc.degree);
        values.put("pic_time", doc.picTime);
        values.put("type", doc.type);
        return values;
    }

    //视频信息 转 ContentValues
    private ContentValues convertVideoDocToCV(AlbumDoc doc) {
        ContentValues values = new ContentValues();
        values.put("video_path", doc.topPic.topUrl);
        values.put("path", doc.detailPic.url);
        values.put("play_time", doc.playTime);
        values.put("mime_type", doc.mimeType);
        values.put("duration", doc.duration);
        values.put("video_size", doc.videoSize);
        return values;
    }

    //删除
    public void delete(String password, String path) {
        String sql = String.format("delete from %s where path = ?", getTableName(password));
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(path)});
    }

    //判断画册是否存在
    public boolean exists(String password) {
        boolean flag = false;
        if (!TextUtils.isEmpty(password)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                // The table name comes only from getTableName, which yields "privacy_" followed by
                // digits and underscores.
                String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + getTableName(password) + "' ";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return flag;
    }

    //删除相册表
    public void drop(String password) {
        String sql = String.format("DROP TABLE %s", getTableName(password));
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    //设置新的密码
    public boolean resetPassword(String oldPassWord, String newPassword, PrivacyAlbum album) {
        boolean flag = false;
        if (!exists(newPassword)) {
            String sql = String.format("ALTER TABLE %s RENAME TO %s", getTableName(oldPassWord), getTableName(newPassword));
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
            db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", getVideoListTableName(oldPassWord), getVideoListTableName(newPassword)));

            //album list表也需要更新
            ContentValues values = convertAlbumToCV(album);
            String whereClause = "password=?";
            String[] whereArgs = new String[]{oldPassWord};
            db.update(getAlbumListTableName(), values, whereClause, whereArgs);

            // Album files sit in a directory keyed by the password, so the directory moves with
            // the tables.
            File oldDocDir = new File(FileMgr.getPrivacyAlbumDocDir(context, userId, oldPassWord));
            File newDocDir = new File(FileMgr.getPrivacyAlbumDocDir(context, userId, newPassword));
            oldDocDir.renameTo(newDocDir);

            flag = true;
        }

        return flag;
    }

    /**
     * Rows come newest time first. The caller owns the cursor and must close it. Each row feeds
     * getDayDocByCursor or getMonthDocByCursor.
     */
    public Cursor getCursor(String password) {
        Cursor c = getReadableDatabase().query(getTableName(password), null, null, null, null, null, "time desc");
        return c;
    }

    /**
     * Returns five values in fixed order: video_path, play_time, mime_type, duration, video_size.
     * The list is empty when no row matches, and only the first match is read.
     */
    public List getVideoCursor(String password, String path) {//视频信息块
        Cursor c = getReadableDatabase().query(getVideoListTableName(password), null, "path = ?", new String[]{path}, null, null, null);
        List<Object> strings = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            strings.add(c.getString(c.getColumnIndex("video_path")));
            strings.add(c.getString(c.getColumnIndex("play_time")));
            strings.add(c.getString(c.getColumnIndex("mime_type")));
            strings.add(c.getLong(c.getColumnIndex("duration")));
            strings.add(c.getLong(c.getColumnIndex("video_size")));
        }
        if (c != null) {
            c.close();
        }
        return strings;
    }

    //图片内容
    public AlbumDoc getDayDocByCursor(Cursor cursor, String pwd) {
        AlbumDoc doc = new AlbumDoc();
        doc.time = cursor.getInt(cursor.getColumnIndex("time"));
        doc.picTime = cursor.getInt(cursor.getColumnIndex("pic_time"));
        doc.width = cursor.getInt(cursor.getColumnIndex("width"));
        doc.height = cursor.getInt(cursor.getColumnIndex("height"));
        doc.detailPic.url = cursor.getString(cursor.getColumnIndex("path"));
        doc.type = cursor.getInt(cursor.getColumnIndex("type"));
        // The id is derived from the path, so the same path always gets the same docId and fileId.
        doc.docId = String.valueOf(doc.detailPic.url.hashCode());
        doc.detailPic.fileId = doc.docId;
        doc.topPic.url = doc.detailPic.url;
        doc.topPic.fileId = doc.detailPic.fileId;

        if (doc.type == 3) {
            List<Object> desc = getVideoCursor(pwd, doc.detailPic.url);
            // A matched video row gives a size of 5. With no row, topUrl and the other video
            // fields stay at the AlbumDoc defaults.
            if (desc.size() > 1) {
                doc.topPic.topUrl = String.valueOf(desc.get(0));
                doc.topPic.topFileId = String.valueOf(doc.topPic.topUrl.hashCode());
                doc.playTime = String.valueOf(desc.get(1));
                doc.mimeType = String.valueOf(desc.get(2));
                doc.duration = Long.parseLong(desc.get(3).toString());
                doc.videoSize = Long.parseLong(desc.get(4).toString());
            }
        } else {
            // Pictures use themselves as their top image.
            doc.topPic.topUrl = doc.detailPic.url;
            doc.topPic.topFileId = doc.detailPic.fileId;
        }

        doc.address = new Address();
        doc.address.name = cursor.getString(cursor.getColumnIndex("addr"));
        // Parses the text written by insert, for example "31.25" becomes 31.25.
        doc.address.lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat")));
        doc.address.lng = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lng")));
        doc.degree = cursor.getInt(cursor.getColumnIndex("degree"));
        // 兼容原来的数据
        if (doc.type == 0) {
            doc.type = 1;
        }
        return doc;
    }

    //月内容
    public AlbumMonthDoc getMonthDocByCursor(Cursor cursor, String pwd) {
        AlbumMonthDoc doc = new AlbumMonthDoc();
        doc.time = cursor.getInt(cursor.getColumnIndex("time"));
        doc.count = 1;
        doc.degree = cursor.getInt(cursor.getColumnIndex("degree"));
        doc.picture.url = cursor.getString(cursor.getColumnIndex("path"));
        doc.picture.fileId = String.valueOf(doc.picture.url.hashCode());
        doc.type = cursor.getInt(cursor.getColumnIndex("type"));
        if (doc.type == 3) {
            List<Object> desc = getVideoCursor(pwd, doc.picture.url);
            // Only the video cover is taken here; the other video details are not needed for a
            // month entry.
            if (desc.size() > 1) {
                doc.topPic.topUrl = String.valueOf(desc.get(0));
                doc.topPic.topFileId = String.valueOf(doc.topPic.topUrl.hashCode());
            }
        } else {
            doc.topPic.topUrl = doc.picture.url;
            doc.topPic.topFileId = doc.picture.fileId;
        }

        // The id equals the path-derived fileId, matching the docId that getDayDocByCursor gives
        // the same path.
        doc.id = doc.picture.fileId;
        return doc;
    }

    //总图片个数
    public int getTotalDocCount() {
        int count = 0;
        String tableName = getAlbumListTableName();
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query(tableName, null, null, null, null, null, null);
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                int docNum = c.getInt(c.getColumnIndex("doc_num"));
                count += docNum;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    //找回密码请求内容
    public String getFindPWRequestBody() {
        String tableName = getAlbumListTableName();
        Cursor c = getReadableDatabase().query(tableName, null, null, null, null, null, null);
        c.moveToPosition(-1);
        Map<String, String> emailList = new HashMap<>();
        ArrayList<PrivacyPassWord> albumList = new ArrayList<>();
        String str = "";
        //形成数据
        while (c.moveToNext()) {
            String email = c.getString(c.getColumnIndex("email"));
            String name = c.getString(c.getColumnIndex("name"));
            String password = c.getString(c.getColumnIndex("password"));
            // Albums with an empty email are left out of the request.
            if (!email.isEmpty()) {
                // The map serves as a set of distinct emails. HashMap iteration means the email
                // groups come in no fixed order.
                if (!emailList.containsKey(email)) {
                    emailList.put(email, email);
                }
                PrivacyPassWord p = new PrivacyPassWord();
                p.email = email;
                p.name = name;
                p.password = password;
                albumList.add(p);
            }
        }

        // Both branches close the cursor before any JSON work begins.
        if (albumList.size() == 0) {
            c.close();
        } else {
            c.close();
            Iterator iter = emailList.entrySet().iterator();
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // The user name comes from the current user info held by UserMgr.get().
                object.put("userName", UserMgr.get().uInfo.name);
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    JSONObject objectChide = new JSONObject();
                    objectChide.put("email", key);

                    JSONArray arrayChide = new JSONArray();
                    // For each distinct email, every album with that email is gathered. For
                    // example, albums A and B with email one and C with email two give two groups:
                    // [A, B] and [C].
                    for (int j = 0; j < albumList.size(); j++) {
                        PrivacyPassWord p = albumList.get(j);
                        if (key.equals(p.email)) {
                            JSONObject pwObject = new JSONObject();
                            pwObject.put("name", p.name);
                            // Each password is passed through OPOTools.digestXOR with a fixed
                            // numeric argument before it goes into the body.
                            pwObject.put("password", OPOTools.digestXOR(p.password, 20160623));
                            arrayChide.put(pwObject);
                        }
                    }
                    objectChide.put("albumList", arrayChide);
                    array.put(objectChide);
                }
                object.put("emailList", array);
            } catch (JSONException e) {
            }
            // A JSONException is swallowed, so the string holds whatever had been built when it
            // was thrown.
            str = object.toString();
        }
        return str;
    }
}
