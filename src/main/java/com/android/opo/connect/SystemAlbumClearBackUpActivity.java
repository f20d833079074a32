/*
 * Shows the local images and videos whose paths are keys in the global backed-up map, grouped by
 * day, and deletes them either all at once or by user selection. onCreate wires the title toggle,
 * bottom button and adapter, then loadData runs ScanImageTask. That task first collects videos per
 * day, then walks images newest-first, merging video groups in by time, and finally lays each day
 * out as a header followed by rows of docs in lstDisplayDate. Deletion runs through
 * BackupDeleteTask. Afterwards the screen either opens the result screen, when the global backup
 * list is empty, or rescans. Selection lives in the shared global map mapLocalPicSelect, which
 * onCreate clears and onResume reads.
 */
package com.android.opo.connect;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.android.opo.clearlike.ClearLikePicDeleteUtils;
import com.android.opo.selector.PictureHDActivity;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类描述：隐私相册-----清理已备份----界面
 *
 */
public class SystemAlbumClearBackUpActivity extends BaseActivity{
    private TitleBar1Controler titleBar1Controler;
    private ListView listView;
    private SystemAlbumBackupListAdapter adapter;
    /**
     * True in pick mode; the title button toggles it and onResume restores it from a non-empty
     * selection.
     */
    private boolean isSelecting = false;

    /**
     * Flat list of every backed-up doc found by the latest scan, in display order; it drives the
     * counts, the empty layout and the viewer's start position.
     */
    private List<AlbumDoc> lstAllDoc = new ArrayList<AlbumDoc>();
    /**
     * Adapter data: a mix of SystemAlbumGroup day headers and AlbumDoc[] rows, appended only in
     * ScanImageTask.onPostExecute.
     */
    private List<Object> lstDisplayDate = new ArrayList<Object>();
    /**
     * The same map instance as the global mapLocalPicSelect, shared with the adapter; deletion
     * matches its keys against detailPic.fileId in backupList.
     */
    private Map<String, AlbumDoc> mapSelectedDoc;

    private TextView bottomBtn;
    private OPOProgressDialog progressDialog;
    /**
     * Calendar reused by grouping for every doc during a scan.
     */
    private Calendar c;
    private LinearLayout havaDataLl;
    private LinearLayout noDataLl;
    private boolean firstUse = true;
    /**
     * Size of the global backupList when the activity was created; sent as "count" to the result
     * screen.
     */
    private int count = 0;
    /**
     * Byte total: a scan adds the lengths of backed-up files, and a selective delete resets it and
     * adds the lengths of the files it removes; sent as "size".
     */
    private long memory;
    private ContentResolver cr;
    /**
     * Videos keyed by their yyyyMMdd day string; setVideoGroup takes docs out of these lists as it
     * merges them.
     */
    private Map<String, List<AlbumDoc>> vedioDataMap;
    /**
     * Time of the first video seen for each day, one entry per key of vedioDataMap, in the
     * descending DATE_TAKEN order of the query.
     */
    private List<Integer> videoTimeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.assistant_clear_back_up);
        vedioDataMap = new HashMap<String, List<AlbumDoc>>();
        videoTimeList = new ArrayList<Integer>();
        setContentView(R.layout.system_album_backup);
        count = SystemAlbumGlobalData.get().backupList.size();
        
        mapSelectedDoc = SystemAlbumGlobalData.get().mapLocalPicSelect;
        // Clearing the shared map means picks left over from another screen don't start selected
        // here.
        mapSelectedDoc.clear();
        
        c =Calendar.getInstance();
        cr = getContentResolver();
        titleBar1Controler = new TitleBar1Controler(this);
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        
        // 标题中的操作按钮
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelecting = !isSelecting;
                // Leaving pick mode drops the selection, so the bottom button goes back to the
                // one-key count.
                if (!isSelecting) {
                    mapSelectedDoc.clear();
                }
                notifyUpDateUI();
            }
        });

        // 列表
        listView = (ListView) findViewById(R.id.list_view);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        
        bottomBtn = (TextView) findViewById(R.id.finish_btn);
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pick mode an empty selection only shows a warning; outside pick mode the
                // button deletes everything.
                if(isSelecting){
                    if(mapSelectedDoc.size() == 0 ){
                        OPOToast.show(R.drawable.ic_warning, getString(R.string.choice_delete));
                    }else{
                        deleteImg();
                    }
                }else{
                    deleteImg();
                }

            }
        });

        // The adapter reads isSelecting live and calls refreshView when the selection changes, so
        // the title and button labels stay in step.
        adapter = new SystemAlbumBackupListAdapter(this, lstDisplayDate, mapSelectedDoc){
            protected boolean isSelecting() {
                return isSelecting;
            };

            protected void refreshView() {
                notifyUpDateUI();
            };
            
            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                toPictureHDAct(doc);
            }
        };
        listView.setAdapter(adapter);
        
        havaDataLl = (LinearLayout) findViewById(R.id.system_album_backup_data);
        noDataLl = (LinearLayout) findViewById(R.id.system_album_backup_no_data);
        
        loadData();
    }

    private void deleteImg() {
        // execute is passed true outside pick mode; this subclass supplies both removal hooks, one
        // for the selected docs and one for all backed-up photos.
        BackupDeleteTask backupDeleteTask = new BackupDeleteTask(this){
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                // When no backups remain, the result screen is opened with the freed bytes and the
                // starting count.
                if(SystemAlbumGlobalData.get().backupList.size() == 0){
                    toBackOrRestoreInfoActivity();
                } 

                // After a selective delete the list is rescanned so removed docs disappear.
                if (isSelecting){
                    loadData();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected void removeRecentBackupPhoto() {
                // Reset so the result reports only the bytes freed by this deletion.
                memory = 0;

                ActionStat.privacyAlbumActionStat(SystemAlbumClearBackUpActivity.this,
                        10045, "stat_remove_backup_count",
                        1);
                //设置点击删除已备份图片的数量：
                ActionStat.privacyAlbumActionStat(SystemAlbumClearBackUpActivity.this,
                        10046, "stat_remove_backup_photo_count",
                        mapSelectedDoc.size());

                for (Map.Entry<String, AlbumDoc> entity : mapSelectedDoc.entrySet()) {
                    String filePath = "";
                    // Type 3 marks videos built in scanVideoData: the real file is topPic.topUrl
                    // and detailPic.url is the cached thumbnail, which is deleted first together
                    // with any MediaStore image row for that path.
                    if(entity.getValue().type ==3){
                        filePath = entity.getValue().topPic.topUrl;
                        if(new File(entity.getValue().detailPic.url).exists()){
                            new File(entity.getValue().detailPic.url).delete();
                            cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { entity.getValue().detailPic.url });
                        }
                    }else{
                        filePath = entity.getValue().detailPic.url;
                    }
                    File file = new File(filePath);
                    // Only existing regular files are counted and unregistered; a missing file
                    // still reaches the backupList removal below.
                    if (file.exists() && file.isFile()) {
                        memory += file.length();
                        file.delete();
                        //去除备份列表中被删除的照片
                        SystemAlbumGlobalData.get().mapBackUpList.remove(filePath);
                        
                        SystemAlbumGlobalData.get().deleteBackupData(filePath);
                        
                        // For a video this passes the thumbnail path, not the video path.
                        ClearLikePicDeleteUtils.deleteImg(entity.getValue().detailPic.url);
                        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { filePath });
                    }
                    // At most one backupList entry is removed per selected doc; the break right
                    // after remove ends the for-each over the list it just changed.
                    for(AlbumDoc albumDoc:SystemAlbumGlobalData.get().backupList){
                        if(albumDoc.detailPic.fileId.equals(entity.getKey())){
                            SystemAlbumGlobalData.get().backupList.remove(albumDoc);
                            break;
                        }
                    }
                }

                // Emptying the global selection keeps onResume from re-entering pick mode.
                mapSelectedDoc.clear();
            }

            @Override
            protected void removeAllBackupPhoto() {
                //一键删除备份数据，发送点击次数
                ActionStat.privacyAlbumActionStat(SystemAlbumClearBackUpActivity.this,
                        10045, "stat_remove_backup_count",
                        1);
                //一键删除已备份图片的数量:
                ActionStat.privacyAlbumActionStat(SystemAlbumClearBackUpActivity.this,
                        10046, "stat_remove_backup_photo_count",
                        lstAllDoc.size());
                super.removeAllBackupPhoto();
                //清空Map中数据
                SystemAlbumGlobalData.get().mapBackUpList.clear();
                //清空删除操作保存的值
                SystemAlbumGlobalData.get().backupList.clear();
                lstAllDoc.clear();
            }
        };
        backupDeleteTask.execute(!isSelecting);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The selection map is global, so returning from the viewer with picks still made resumes
        // pick mode.
        isSelecting = mapSelectedDoc.size() > 0;
        adapter.notifyDataSetChanged();
        notifyUpDateUI();
    }

    /**
     * Finds the doc's index in lstAllDoc by docId, defaulting to 0 when it isn't found. The whole
     * list goes into the global cache under "pic_selor_album_list", and the viewer opens at that
     * position.
     */
    private void toPictureHDAct(AlbumDoc doc) {
        int currIdx = 0; 
        for (int i = 0; i < lstAllDoc.size(); i++) {
            if (lstAllDoc.get(i).docId.equals(doc.docId)) {
                currIdx = i;
                break;
            }
        }
        
        GlobalXUtil.get().putAlbumDocCache("pic_selor_album_list", lstAllDoc);
        Intent i = new Intent(this, PictureHDActivity.class);
        i.putExtra("position", currIdx);
        startActivity(i);
        enterAnim();
    }
    
    private void notifyUpDateUI() {
        //隐私相册--备份与恢复---清理备份
        int titleRightTxt;
        if (isSelecting) {
            titleRightTxt = R.string.cancel;
        } else {
            titleRightTxt = R.string.system_album_choice;
        }
        titleBar1Controler.rightTxt.setText(titleRightTxt);
        // Outside pick mode the label shows every backed-up doc, in pick mode only the selection;
        // with 12 docs and 3 picked, the delete label shows 3 and the one-key label 12.
        int selectCount = lstAllDoc.size();

        if (isSelecting) {
            selectCount = mapSelectedDoc.size();
            bottomBtn.setText(getString(R.string.delete_clear_back_up, selectCount));
        }else{
            bottomBtn.setText(getString(R.string.one_key_delete, selectCount));
        }
        
        adapter.notifyDataSetChanged();
        // The empty layout depends on lstAllDoc, not on the display rows.
        if(lstAllDoc.size() == 0){
            havaDataLl.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
        }else{
            havaDataLl.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
        }
    }
    

    /**
     * Both lists are cleared before the task starts so the adapter never shows stale rows;
     * adapter.getColumn() is the number of docs per row and becomes params[0].
     */
    private void loadData() {
        lstDisplayDate.clear();
        lstAllDoc.clear();
        adapter.notifyDataSetChanged();
        ScanImageTask task = new ScanImageTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                notifyUpDateUI();
            }
        };
        task.execute(adapter.getColumn());
    }
    
    /**
     * doInBackground fills lstAllDoc and the task's own scannedDisplay; onPostExecute then appends
     * scannedDisplay to the adapter's list on the main thread.
     */
    private class ScanImageTask extends AsyncTask<Object, Integer, Boolean> {
        private List<Object> scannedDisplay = new ArrayList<Object>();

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            lstDisplayDate.addAll(scannedDisplay);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            memory = 0;
            // params[0] must be an Integer; it is used as the row width in dealDayList.
            int dayColumn = (Integer) params[0];

            // Without external storage nothing is scanned, the lists stay empty and the no-data
            // layout is shown.
            if (FileMgr.isExistSDCard()) {
                scanVideoData();
                List<SystemAlbumGroup> dayOutLstKey = new ArrayList<SystemAlbumGroup>();
                Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = new HashMap<SystemAlbumGroup, List<AlbumDoc>>();
                // Only jpeg and png images, newest first; setVideoGroup depends on this descending
                // order to slot videos between images.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE,
                        MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.ORIENTATION }, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_TAKEN+" DESC");

                while (cursor.moveToNext()) {                   
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    File file = new File(path);
                    if (file.exists()) {
                        // The decimal string of path.hashCode() serves as both docId and
                        // detailPic.fileId.
                        String fileId = String.valueOf(path.hashCode());
                        AlbumDoc doc = new AlbumDoc();
                        long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                        doc.degree = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                        doc.docId = fileId;
                        // DATE_TAKEN is in milliseconds and doc.time in seconds, e.g. 61000
                        // becomes 61.
                        doc.time = (int) (modifyDate / 1000);
                        doc.picTime = doc.time;
                        doc.address.lng = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                        doc.address.lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                        doc.detailPic.url = path;
                        doc.detailPic.fileId = fileId;
                        // Only paths present as keys in mapBackUpList are shown, and only their
                        // lengths are added to memory.
                        if(SystemAlbumGlobalData.get().mapBackUpList.containsKey(path)){
                            memory += file.length();
                            // Every pending video newer than this image is flushed first, so
                            // groups and lstAllDoc stay newest-first.
                            setVideoGroup(doc.time,dayOutLstKey,dayOutMapDoc);
                            lstAllDoc.add(doc);
                            grouping(doc, dayOutLstKey, dayOutMapDoc);
                        }
                    }
                }
                // Time 0 flushes the remaining backed-up videos with a positive time.
                setVideoGroup(0,dayOutLstKey,dayOutMapDoc);
                cursor.close();
                firstUse = false;
                // Headers and rows are built into scannedDisplay; the main thread copies them in
                // onPostExecute.
                dealDayList(dayOutLstKey, dayOutMapDoc, dayColumn);
            }
            return true;
        }
        
        // 从系统相册拿取视频数据
        private void scanVideoData() {
            // Cleared so a rescan starts from the current MediaStore contents.
            vedioDataMap.clear();
            videoTimeList.clear();
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN+" DESC");
            while (cursor.moveToNext()) {
                AlbumDoc doc;

                //文件路径
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File file = new File(path);
                if(file.exists()){
                    // 视频文件的ID
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    //视频名称
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

                    doc = new AlbumDoc();

                    // Type 3 is what the selective delete checks to treat topPic.topUrl as the
                    // real file.
                    doc.type = 3;
                    doc.topPic.topUrl = path;
                    doc.time =  (int) (modifyDate / 1000);
                    doc.mimeType = mimeType;
                    doc.duration = duration;
                    doc.videoSize = size;

                    doc.picTime = doc.time;
                    doc.address.lng = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                    doc.address.lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));

                    String timeStr = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyyMMdd");
                    // The thumbnail path is the video_img_cache directory plus the hash of path +
                    // time in seconds; the selective delete removes this file.
                    String cache = path + doc.time;
                    String cachePath = FileMgr.getDiskFileCacheDir(SystemAlbumClearBackUpActivity.this, "video_img_cache") + File.separator
                            + cache.hashCode();
                    doc.detailPic.url =  cachePath;
                    doc.detailPic.fileId = id;
                    doc.playTime = OPOTools.getPlayerTime(duration);
                    doc.docId = id;

                    // Only the first video of a day adds its time, so videoTimeList holds one time
                    // per day, in descending order.
                    if (vedioDataMap.containsKey(timeStr)) {
                        vedioDataMap.get(timeStr).add(doc);
                    }else{
                        List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
                        albumDocs.add(doc);
                        vedioDataMap.put(timeStr, albumDocs);
                        videoTimeList.add(doc.time);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        
        /**
         * Walks the days in videoTimeList and stops at the first day whose first video time is
         * older than time. Within a day it moves every video that is strictly newer than time and
         * backed up (topPic.topUrl in mapBackUpList) into lstAllDoc and the groups. Example:
         * videos at 300 and 100 on one day with an image at 200 move 300 now; 100 moves on a later
         * call with a smaller time.
         */
        private void setVideoGroup(int time,List<SystemAlbumGroup> dayOutLstKey, Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc) {
            for (Iterator<Integer> strIterator = videoTimeList.iterator(); strIterator.hasNext();) {
                int currentTime = strIterator.next();
                if (currentTime<time) {
                    break;
                }
                
                String s = OPOTools.convertTimeStamp2TimeStr(currentTime, "yyyyMMdd");
                List<AlbumDoc> docList =vedioDataMap.get(s);
                Iterator<AlbumDoc> docIterator = docList.iterator();
                // A day emptied by earlier calls is dropped from both the map and the time list.
                if (docList.size() == 0) {
                    vedioDataMap.remove(s);
                    strIterator.remove();
                    continue;
                }
                while (docIterator.hasNext()) {
                    AlbumDoc doc = docIterator.next();
                    if (doc.time>time && SystemAlbumGlobalData.get().mapBackUpList.containsKey(doc.topPic.topUrl)) {
                        //计算视频大小
                        if(firstUse = true){
                            File file = new File(doc.topPic.topUrl);
                            memory += file.length();
                        }
                        lstAllDoc.add(doc);
                        grouping(doc, dayOutLstKey, dayOutMapDoc);
                        // Removing the moved doc keeps it from being added again on a later call.
                        docIterator.remove();
                    }
                }              
            }
        }

        /**
         * Builds an unpadded "year-month-day" key (Calendar.MONTH is zero-based, hence + 1). The
         * lookup uses a fresh SystemAlbumGroup carrying only time, so an existing day is found
         * only through SystemAlbumGroup's equality. The address comes from the first doc of the
         * day.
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
         * Searches lstDisplayDate backwards, down to index 1, for the last header; loadData
         * empties that list before the task starts, so here the result is null.
         */
        private SystemAlbumGroup getAlbumDayEndKey() {
            SystemAlbumGroup group = null;
            for (int i =lstDisplayDate.size()-1 ;i>0;i-- ) {
                Object item = lstDisplayDate.get(i);
                if(item instanceof SystemAlbumGroup){
                    group = (SystemAlbumGroup) item;
                    break;
                }
            }
            return group;
        }

        /**
         * Adds each day in order as a header followed by rows of dayColumn docs; the first group's
         * header is skipped only if it equals endGroup. Example: 5 docs with dayColumn 3 gives
         * ceil(5/3) = 2 rows, [d0,d1,d2] and [d3,d4,null].
         */
        private void dealDayList(List<SystemAlbumGroup> outLstKey, Map<SystemAlbumGroup, List<AlbumDoc>> outMapDoc, int dayColumn) {
            SystemAlbumGroup endGroup = getAlbumDayEndKey();
            for (int i = 0; i < outLstKey.size(); i++) {
                SystemAlbumGroup group = outLstKey.get(i);
                if (i != 0 || !group.equals(endGroup)) {
                    scannedDisplay.add(group);
                }
                int size = outMapDoc.get(group).size();
                // The header carries the day's doc count for the adapter.
                group.count = size;
                int totalRow = (int) Math.ceil((float) size / dayColumn);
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
                    scannedDisplay.add(docRow);
                }
            }
        }
    }

    private void toBackOrRestoreInfoActivity(){
        // The extras are the freed bytes as "size", the starting backup count as "count", and
        // show_result set to true.
        Intent intent = new Intent(this,BackupOrRestoreInfoActivity.class);
        intent.putExtra("size", memory);
        intent.putExtra("count", count);
        intent.putExtra("show_result", true);
        startActivity(intent);
        exitAnim();
    }

}
