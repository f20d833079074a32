/*
 * Shows the device's local JPEG and PNG photos and videos that are not in the backup map, grouped
 * by day in a grid, and starts a backup of all of them or of a chosen subset to a connected PC. On
 * create it calls the PC's system_album_update endpoint and then, whether that succeeds or fails,
 * runs ScanImageTask. The task merges the video and photo cursors newest first into lstAllDoc and
 * builds header and row items, which are appended to the adapter's list on the UI thread. The
 * selection lives in the shared SystemAlbumGlobalData map, which is cleared on create and on
 * destroy. The bottom button either routes through the QR connect screen or, after a battery
 * check, fills the global backupList and sends a pre-upload request; on success it broadcasts the
 * start of the backup and closes the screen.
 */
package com.android.opo.connect;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumGroup;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.PictureHDActivity;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemAlbumBackupActivity extends BaseActivity {
    private TitleBar1Controler titleBar1Controler;

    private ListView listView;
    private TextView bottomBtn;
    private LinearLayout havaDataLl;
    private LinearLayout noDataLl;
    private TextView noDataDescTv;

    private SystemAlbumBackupListAdapter adapter;

    private OPOProgressDialog progressDialog;

    private ContentResolver cr;
    private Calendar c;

    /**
     * Every photo and video not yet backed up, newest first, filled by the scan in the background.
     * It is the list handed to the full-size viewer and, when not selecting, the list that is
     * backed up.
     */
    private List<AlbumDoc> lstAllDoc = new ArrayList<AlbumDoc>();
    /**
     * Display items for the adapter: a SystemAlbumGroup day header followed by AlbumDoc[] rows of
     * adapter.getColumn() cells, with nulls padding the last row. Only onPostExecute appends to
     * it.
     */
    private List<Object> lstDisplayDate = new ArrayList<Object>();
    /**
     * Videos are read newest first, so each entry is the newest video time of one day and the list
     * is in descending order.
     */
    private List<Integer> videoTimeList;//存的是视频时间
    private Map<String, List<AlbumDoc>> vedioDataMap;//以每天为键的视频数据

    private boolean isSelecting = false;
    private OPOConfirmDialog dialog;

    /**
     * Shared selection map from SystemAlbumGlobalData. The same instance is given to the adapter,
     * so clearing it here also clears what the grid shows as selected.
     */
    private Map<String, AlbumDoc> mapSelectedDoc;
    /**
     * Raw level extra of the last battery broadcast. It stays 0 until a broadcast arrives, and at
     * 0 a click takes the low-battery dialog path.
     */
    private int electricity = 0;// 电量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.all);
        setContentView(R.layout.system_album_backup);

        havaDataLl = (LinearLayout) findViewById(R.id.system_album_backup_data);
        noDataLl = (LinearLayout) findViewById(R.id.system_album_backup_no_data);

        noDataDescTv = (TextView) findViewById(R.id.no_data_desc);
        noDataDescTv.setText(getString(R.string.back_up_no_data));

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // soon after registering. It is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, intentFilter);

        videoTimeList = new ArrayList<Integer>();
        vedioDataMap = new HashMap<String, List<AlbumDoc>>();
        // Clearing the shared map means each visit starts with nothing selected.
        mapSelectedDoc = SystemAlbumGlobalData.get().mapLocalPicSelect;
        mapSelectedDoc.clear();

        c = Calendar.getInstance();
        cr = getContentResolver();
        titleBar1Controler = new TitleBar1Controler(this);
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        // The right title text toggles selecting mode. Leaving that mode drops every selection, so
        // the bottom count falls back to all docs.
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelecting = !isSelecting;
                if (!isSelecting) {
                    mapSelectedDoc.clear();
                }
                notifyUpDateUI();
            }
        });
        listView = (ListView) findViewById(R.id.list_view);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));

        bottomBtn = (TextView) findViewById(R.id.finish_btn);
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a PC connected (status 2), a level of 10 or lower asks for confirmation
                // first. The dialog's right button still runs the backup.
                if (GlobalXUtil.get().getConnectStatus() == 2) {//连接PC
                    if (electricity <= 10) {// 电量不足10%
                        dialog.show();
                    } else {
                        doBackup();
                    }
                } else {
                    // When not connected, this broadcasts the connect request and opens the QR
                    // connect screen with request code 181, which onActivityResult picks up.
                    Intent broadCastIntent = new Intent("act.home.connect.pc");
                    sendBroadcast(broadCastIntent);
                    toConnectPCActivity();
                }
            }
        });

        // Through these hooks the adapter reads selecting mode and asks for a full UI refresh, and
        // a tap on a cell opens the full-size viewer.
        adapter = new SystemAlbumBackupListAdapter(this, lstDisplayDate, mapSelectedDoc) {
            @Override
            protected boolean isSelecting() {
                return isSelecting;
            }

            @Override
            protected void refreshView() {
                notifyUpDateUI();
            }

            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                toPictureHDAct(doc);
            }
        };
        listView.setAdapter(adapter);

        // Starts the refresh and the scan. The confirm dialog below is built in this same call,
        // before any click can reach it.
        updateBackupList();

        {
            dialog = new OPOConfirmDialog(this);
            dialog.setMessage(getString(R.string.electricity_deficient));
            dialog.setButton(getString(R.string.cancel), getString(R.string.backup_continue),
                    new OPOConfirmDialog.OnBtnClickListener() {
                        @Override
                        public void onLeftBtnClick() {

                        }

                        @Override
                        public void onRightBtnClick() {
                            doBackup();
                        }
                    });
        }
    }

    /**
     * Returns an empty string when no IP is known, so the request is then built with an empty URL.
     */
    private String getPreUploadUrl() {
        String ip = GlobalXUtil.get().getConnectIP(this);
        String sb = "";
        if (!TextUtils.isEmpty(ip)) {
            sb = "http://" + ip + "/sys_pre_upload";
        }
        return sb;
    }

    /**
     * Follows the same rule as the pre-upload URL: it is empty when no IP is known.
     */
    private String getUpdateListURL() {
        String ip = GlobalXUtil.get().getConnectIP(this);
        String sb = "";
        if (!TextUtils.isEmpty(ip)) {
            sb = "http://" + ip + "/system_album_update";
        }
        return sb;
    }

    private String getConnectIP() {
        return GlobalXUtil.get().getConnectIP(this);
    }

    /**
     * The local scan runs from both the success and the error callback, so an unreachable PC still
     * leaves the list loaded. The progress dialog is dismissed only when the scan ends.
     */
    private void updateBackupList() {
        progressDialog.show();

        String url = getUpdateListURL();
        final SystemAlbumUpdateRH rh = new SystemAlbumUpdateRH(url);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                loadData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadData();
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selecting mode is restored from whatever the shared map holds each time the screen
        // resumes.
        isSelecting = mapSelectedDoc.size() > 0;
        adapter.notifyDataSetChanged();
        notifyUpDateUI();
    }

    private void toConnectPCActivity() {
        Intent intent = new Intent(this, ConnectQRCodeActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 181);
        enterAnim();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //获得当前电量
            electricity = intent.getExtras().getInt("level");
        }
    };

    /**
     * 点击看大图
     */
    private void toPictureHDAct(AlbumDoc doc) {
        // Finds the tapped doc's index in lstAllDoc by docId. If nothing matches, the viewer opens
        // at position 0.
        int currIdx = 0;
        for (int i = 0; i < lstAllDoc.size(); i++) {
            if (lstAllDoc.get(i).docId.equals(doc.docId)) {
                currIdx = i;
                break;
            }
        }

        // 缓存数据
        GlobalXUtil.get().putAlbumDocCache("pic_selor_album_list", lstAllDoc);

        // The viewer gets only the index. The list itself is handed over through the global cache
        // under pic_selor_album_list, so the index must refer to that same list.
        Intent i = new Intent(this, PictureHDActivity.class);
        i.putExtra("position", currIdx);
        startActivity(i);
        enterAnim();
    }

    /**
     * Recomputes everything that depends on lstAllDoc, isSelecting and the selection: which panel
     * shows, the title text and the bottom count. It then redraws the grid.
     */
    private void notifyUpDateUI() {
        if (lstAllDoc.size() == 0) {
            noDataLl.setVisibility(View.VISIBLE);
            havaDataLl.setVisibility(View.GONE);
        } else {
            noDataLl.setVisibility(View.GONE);
            havaDataLl.setVisibility(View.VISIBLE);
        }

        // 标题
        int i = isSelecting ? R.string.cancel : R.string.system_album_choice;
        titleBar1Controler.rightTxt.setText(i);

        // 底部按钮
        int selectCount = lstAllDoc.size();
        if (isSelecting) {
            selectCount = mapSelectedDoc.size();
        }
        String btnPrefix = getString(R.string.how_many_backup, selectCount);
        bottomBtn.setText(btnPrefix);

        adapter.notifyDataSetChanged();
    }

    /**
     * The task receives the adapter's column count so the rows match the grid width.
     * super.onPostExecute runs first, so the new items are already in lstDisplayDate before the
     * refresh.
     */
    private void loadData() {
        ScanImageTask task = new ScanImageTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();

                notifyUpDateUI();
            }
        };
        int day_column = adapter.getColumn();
        task.execute(day_column);
    }

    /**
     * 执行备份
     */
    private void doBackup() {
        // While selecting, backupList is a fresh list of the selected docs in the map's iteration
        // order. Otherwise it is lstAllDoc itself, not a copy.
        if (isSelecting) {
            SystemAlbumGlobalData.get().backupList = new ArrayList<AlbumDoc>();
            for (AlbumDoc doc : mapSelectedDoc.values()) {
                SystemAlbumGlobalData.get().backupList.add(doc);
            }
        } else {
            SystemAlbumGlobalData.get().backupList = lstAllDoc;
        }

        preBackup();
    }

    /**
     * 预备份
     */
    private void preBackup() {
        // An empty backupList, such as selecting mode with nothing picked, only shows a warning
        // and sends nothing.
        int totalCount = SystemAlbumGlobalData.get().backupList.size();
        if (totalCount == 0) {
            OPOToast.show(R.drawable.ic_warning, R.string.pls_select_photo);
        } else {
            String preUploadUrl = getPreUploadUrl();
            // The pre-upload handler is given the total count. rh.success and rh.failReason are
            // read only after the response arrives.
            final SystemAlbumPreBackupRH rh = new SystemAlbumPreBackupRH(preUploadUrl, totalCount);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    if (rh.success) {
                        OPOToast.show(R.drawable.ic_warning, R.string.start_backup_tips);

                        // On success the backup is handed off by a broadcast carrying type 0 and
                        // the PC's IP. This screen then returns RESULT_OK and closes.
                        Intent i = new Intent("act.backup_or_restore");
                        i.putExtra("type", 0);
                        i.putExtra("ip", getConnectIP());
                        sendBroadcast(i);

                        setResult(RESULT_OK);
                        exitAnim();
                        finish();
                    } else {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });

            GlobalXUtil.get().sendRequest(request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK return from the QR connect screen (request 181) continues with the backup,
        // using the selection still in place.
        if (requestCode == 181 && resultCode == RESULT_OK) {
            doBackup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the shared selection empty after this screen. The unregister call pairs with the
        // registerReceiver call in onCreate.
        mapSelectedDoc.clear();
        unregisterReceiver(receiver);
    }

    /**
     * Builds lstAllDoc and the display items in doInBackground. New display items are held in
     * pendingDisplay until onPostExecute appends them to lstDisplayDate on the UI thread.
     */
    private class ScanImageTask extends AsyncTask<Object, Integer, Boolean> {
        private List<Object> pendingDisplay = new ArrayList<Object>();

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lstDisplayDate.addAll(pendingDisplay);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Videos are read into vedioDataMap first so they can be slotted between photos while
            // the newest-first photo cursor is walked.
            int dayColumn = (Integer) params[0];
            // 视频先行扫描一下
            scanVideoData();
            // Without an SD card nothing is grouped, so even the scanned videos are not shown.
            if (FileMgr.isExistSDCard()) {
                List<SystemAlbumGroup> dayOutLstKey = new ArrayList<SystemAlbumGroup>();
                Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = new HashMap<SystemAlbumGroup, List<AlbumDoc>>();

                // Only JPEG and PNG images are queried, newest DATE_TAKEN first. That order is
                // what lets setVideoGroup merge videos in by time.
                Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                Media.DATA,//0 图片路径
                                Media._ID,//1
                                Media.DATE_TAKEN,//2
                                Media.LATITUDE,//3
                                Media.LONGITUDE,//4
                                Media.ORIENTATION//5
                        },
                        Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        Media.DATE_TAKEN + " DESC");

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    File fileDir = new File(path);
                    // Rows whose file no longer exists are skipped. A photo's id is the hash code
                    // of its path, and its times are kept in seconds.
                    if (fileDir.exists()) {// 文件存在sd卡
                        String fileId = String.valueOf(path.hashCode());
                        AlbumDoc doc = new AlbumDoc();
                        long modifyDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_TAKEN));
                        doc.degree = cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION));
                        doc.docId = fileId;
                        doc.time = (int) (modifyDate / 1000L);
                        doc.picTime = doc.time;
                        doc.address.lng = cursor.getDouble(cursor.getColumnIndex(Media.LONGITUDE));
                        doc.address.lat = cursor.getDouble(cursor.getColumnIndex(Media.LATITUDE));
                        doc.detailPic.url = path;
                        doc.detailPic.fileId = fileId;

                        // Paths already in the backup map are left out. Before an unbacked photo
                        // is added, every video newer than it is added, which keeps lstAllDoc
                        // newest first.
                        if (SystemAlbumGlobalData.get().mapBackUpList.containsKey(path)) {//已备份

                        } else {//未备份
                            // 看下有没有视频
                            setVideoGroup(doc.time, dayOutLstKey, dayOutMapDoc);
                            lstAllDoc.add(doc);
                            grouping(doc, dayOutLstKey, dayOutMapDoc);
                        }
                    }
                }
                // Passing time 0 adds the remaining unbacked videos, which are older than every
                // photo.
                setVideoGroup(0, dayOutLstKey, dayOutMapDoc);
                cursor.close();
                // Turns the ordered day groups into header and row items.
                dealDayList(dayOutLstKey, dayOutMapDoc, dayColumn);
            }

            return true;
        }

        /**
         * 扫描视频
         */
        private void scanVideoData() {
            // A null cursor leaves no videos. Each existing file becomes a type 3 doc with the
            // MediaStore id as docId, and its thumbnail path is in the video_img_cache folder,
            // named by the hash of the path plus the time.
            Cursor cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    Video.Media.DATE_TAKEN + " DESC");
            if (cursor == null)
                return;
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DATA));
                File fileDir = new File(path);
                if (fileDir.exists()) {// 文件存在sd卡
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.TITLE));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor
                            .getColumnIndexOrThrow(Video.Media.MIME_TYPE));
                    long duration = cursor
                            .getInt(cursor.getColumnIndexOrThrow(Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(Video.Media.SIZE));
                    String resolution = cursor.getString(cursor
                            .getColumnIndexOrThrow(Video.Media.RESOLUTION));

                    long modifyDate = cursor.getLong(cursor.getColumnIndex(Video.Media.DATE_TAKEN));

                    AlbumDoc doc = new AlbumDoc();
                    doc.type = 3;
                    doc.topPic.topUrl = path;
                    doc.time = (int) (modifyDate / 1000L);
                    doc.mimeType = mimeType;
                    doc.duration = duration;
                    doc.videoSize = size;
                    doc.picTime = doc.time;
                    doc.address.lng = cursor.getDouble(cursor.getColumnIndex(Media.LONGITUDE));
                    doc.address.lat = cursor.getDouble(cursor.getColumnIndex(Media.LATITUDE));
                    // Key for vedioDataMap: the video's day as yyyyMMdd.
                    String timeStr = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyyMMdd");
                    String cache = path + doc.time;
                    String cachePath = FileMgr.getDiskFileCacheDir(SystemAlbumBackupActivity.this,
                            "video_img_cache")
                            + File.separator + String.valueOf(cache.hashCode());
                    doc.detailPic.url = cachePath;
                    doc.detailPic.fileId = id;
                    doc.playTime = OPOTools.getPlayerTime(duration);
                    doc.docId = id;
                    // Rows come newest first, so the first video seen for a day is its newest, and
                    // only that one's time goes into videoTimeList.
                    if (vedioDataMap.containsKey(timeStr)) {
                        List<AlbumDoc> albumDocs = vedioDataMap.get(timeStr);
                        albumDocs.add(doc);
                    } else {
                        List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
                        albumDocs.add(doc);
                        vedioDataMap.put(timeStr, albumDocs);
                        videoTimeList.add(doc.time);// 保存每天的时间点
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        }

        /**
         * 看下有没有视频, 有的话也将他们分组
         */
        private void setVideoGroup(int time, List<SystemAlbumGroup> dayOutLstKey, Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc) {
            // Walks the days newest first. Once a day's newest video is older than time, every
            // later day is older too, so the loop stops.
            Iterator<Integer> strIterator = videoTimeList.iterator();
            while (strIterator.hasNext()) {
                int currentTime = strIterator.next();
                if (currentTime < time) {// 当视频的时间小于图片的时间的时候，直接跳出循环
                    break;
                } else {
                    String s = OPOTools.convertTimeStamp2TimeStr(currentTime, "yyyyMMdd");
                    Iterator<AlbumDoc> docIterator = vedioDataMap.get(s).iterator();
                    // A day whose list was emptied by an earlier call is dropped here from both
                    // the map and the time list.
                    if (vedioDataMap.get(s).size() == 0) {
                        vedioDataMap.remove(s);
                        strIterator.remove();
                    } else {
                        while (docIterator.hasNext()) {
                            AlbumDoc doc = docIterator.next();
                            // Backed-up videos are removed without being shown. Unbacked ones
                            // strictly newer than time are added and removed, so a video with
                            // exactly the photo's time waits for a later call. For example, a day
                            // with videos at 1200 and 800 and a photo at 1000 adds 1200 now and
                            // leaves 800 for the next photo or for the final call with 0.
                            if (SystemAlbumGlobalData.get().mapBackUpList.containsKey(doc.topPic.topUrl)) {// 已备份的不显示
                                docIterator.remove();
                            } else {// 未备份
                                if (doc.time > time) {
                                    lstAllDoc.add(doc);
                                    grouping(doc, dayOutLstKey, dayOutMapDoc);
                                    docIterator.remove();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Buckets a doc into its calendar day using the shared Calendar c, as year-month-day with
         * a 1-based month and no zero padding. A new SystemAlbumGroup is made each time, so the
         * map lookup finds an existing day only through that class's equality. The first doc of a
         * day sets the group's address.
         */
        private void grouping(AlbumDoc doc, List<SystemAlbumGroup> dayOutLstKey, Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc) {
            c.setTimeInMillis(doc.time * 1000L);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            SystemAlbumGroup dayGroup = new SystemAlbumGroup();
            dayGroup.time = String.format("%d-%d-%d", year, month, day);
            if (!dayOutMapDoc.containsKey(dayGroup)) {
                dayGroup.address = doc.address;
                dayOutLstKey.add(dayGroup);
                dayOutMapDoc.put(dayGroup, new ArrayList<AlbumDoc>());
            }
            dayOutMapDoc.get(dayGroup).add(doc);
        }

        /**
         * Returns the last day header already in lstDisplayDate, or null. The loop stops before
         * index 0, so a header that sits only at index 0 is never found.
         */
        private SystemAlbumGroup getAlbumDayEndKey() {
            SystemAlbumGroup endKey = null;
            for (int i = lstDisplayDate.size() - 1; i > 0; i--) {
                Object item = lstDisplayDate.get(i);
                if (item instanceof SystemAlbumGroup) {// 日数据
                    endKey = (SystemAlbumGroup) item;
                    break;
                }
            }
            return endKey;
        }

        /**
         * 处理数据
         */
        private void dealDayList(List<SystemAlbumGroup> outLstKey, Map<SystemAlbumGroup, List<AlbumDoc>> outMapDoc, int dayColumn) {
            // If the first new day equals the last shown header, that header is not added again
            // and its rows are appended under the existing one.
            SystemAlbumGroup endGroup = getAlbumDayEndKey();
            for (int i = 0; i < outLstKey.size(); i++) {
                SystemAlbumGroup group = outLstKey.get(i);

                if (!(i == 0 && group.equals(endGroup))) {// 如果他们不一样，就添加进去
                    pendingDisplay.add(group);
                }// 否则继续往他们上面添加数据
                int size = outMapDoc.get(group).size();
                group.count = size;
                // Rows per day are the doc count divided by the columns, rounded up, with missing
                // cells left null. For example, 7 docs in 3 columns give 3 rows, the last holding
                // one doc and two nulls.
                int totalRow = (int) Math.ceil(size / (float) dayColumn);
                for (int r = 0; r < totalRow; r++) {
                    AlbumDoc[] docRow = new AlbumDoc[dayColumn];
                    // Inside this loop the variable c shadows the Calendar field c.
                    for (int c = 0; c < dayColumn; c++) {
                        int index = dayColumn * r + c;
                        AlbumDoc doc = null;
                        if (index < size) {
                            doc = outMapDoc.get(group).get(index);
                        }
                        docRow[c] = doc;
                    }
                    pendingDisplay.add(docRow);
                }
            }
        }
    }
}
