/*
 * Loads photos from the device's media store on a background thread, groups them by day, picks at
 * most two per day in a paired pattern, and chunks the result into two-photo pages for a looping
 * horizontal pager backed by SystemAlbumAdapter. getData starts the work; the thread fills
 * dataList and the day maps, then sends SUCCESS to handler, whose handleMessage runs setData and
 * the getCount hook on the thread that built this view. setData keeps at most twelve pages, may
 * append a three-entry marker page, and scrolls far into the pager. Empty protected methods such
 * as toSystemAlbum, showNoImg and getCount are hooks for a subclass.
 */
package com.android.opo.home;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.viewpager.LoopRecyclerViewPager;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SystemAlbumView {
    /**
     * 当前长度
     */
    private int curLength;
    /**
     * 存储随机数Map
     */
    private Map<String, List<Integer>> timeRomMap;
    /**
     * 展示图片的集合
     */
    private List<List<AlbumDoc>> dataList;
    /**
     * 一个时间不重复的集合
     */
    private Map<String, List<AlbumDoc>> singleMap;
    /**
     * 一个时间重复的集合
     */
    private Map<String, List<AlbumDoc>> doubleMap;
    /**
     * 存储时间
     */
    private List<String> keyList;
    /**
     * 最终过滤集合
     */
    private List<AlbumDoc> currentList;
    /**
     * 时间是否已经存在的标识
     */
    private boolean isHaveKey;
    /**
     * 开始
     */
    private static final int START = 0;
    /**
     * 成功
     */
    private static final int SUCCESS = 1;
    /**
     * 失败
     */
    private static final int ERROR = 2;
    /**
     * 再次成功
     */
    private static final int SUCCESS_2 = 3;
    private static final int PARENT_HEIRGHT = AppInfoMgr.get().convertDip2Px(151);
    private static final int PARENT_MARGIN = AppInfoMgr.get().convertDip2Px(10);
    private static final float MIN_SCALE = 0.8f;
    private static final float BASE_SCALE = 0.2f;

    /**
     * 是否是第一个数据
     */
    private boolean isFirst;

    /**
     * 缩略图的计数
     */
    private long count;

    private SystemAlbumAdapter adapter;
    private int parent_padding;
    private int systemItemWidth;
    List<List<AlbumDoc>> albumList;
    private List<AlbumDoc> localImageList;
    private DisplayImageOptions.Builder builder;
    List<View> systemItemView;
    private Context context;
    private LoopRecyclerViewPager systemItem;

    @TargetApi(11)
    public SystemAlbumView(LoopRecyclerViewPager viewPager, Context context) {
        this.context = context;
        this.albumList = new ArrayList<List<AlbumDoc>>();
        localImageList = new ArrayList<AlbumDoc>();
        timeRomMap = new HashMap<String, List<Integer>>();
        keyList = new ArrayList<String>();
        dataList = new ArrayList<List<AlbumDoc>>();
        currentList = new ArrayList<AlbumDoc>();
        builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        systemItem = viewPager;
        // Page width is (screenWidth - 10dp) / 7 * 5 with integer division; e.g. at density 3 on a
        // 1080 px screen, (1080 - 30) / 7 * 5 = 750.
        systemItemWidth = AppInfoMgr.get().screenWidth - PARENT_MARGIN;
        systemItemWidth = systemItemWidth / 7 * 5;
        // Equal side padding that centres one page: (1080 - 750) / 2 = 165 in the same example,
        // leaving room for neighbouring pages at both edges.
        parent_padding = (AppInfoMgr.get().screenWidth - systemItemWidth) / 2;
        // Routes the adapter's click hook to toSystemAlbum, so a subclass overriding it receives
        // both photo taps and the null from the marker page.
        adapter = new SystemAlbumAdapter(context, viewPager, systemItemWidth) {
            @Override
            protected void toSystemAlbumActivity(AlbumDoc albumDoc) {
                toSystemAlbum(albumDoc);
            }
        };
        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layout);
        viewPager.setHasFixedSize(true);
        viewPager.setLongClickable(false);
        systemItem.setAdapter(adapter);
    }

    protected void toSystemAlbum(AlbumDoc albumDoc) {
    }

    ;

    /**
     * Created during construction, so messages are handled on that thread's looper; the loader
     * thread only sends messages and never touches views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads dataList and count, which the loader thread finished writing before
                // sending SUCCESS.
                case SUCCESS:
                    setData();
                    getCount(count);
                    break;
                case SUCCESS_2:
                    break;
                case ERROR:
                    OPOToast.show(R.drawable.ic_warning, R.string.no_sdcard);
                    break;
            }
            // Drops further queued messages with the same code, so several waiting SUCCESS
            // messages cause only one rebuild.
            handler.removeMessages(msg.what);
        }

    };

    /**
     * Must run after the loader has filled dataList; calling it earlier shows the empty state.
     */
    public void setData() {
        systemItemView = new ArrayList<View>();
        if (dataList.size() > 0) {
            albumList.clear();
            int length;
            // At most twelve pages are shown and the rest are dropped.
            if (dataList.size() > 12) {
                length = 12;
            } else {
                length = dataList.size();
            }
            for (int i = 0; i < length; i++) {
                albumList.add(dataList.get(i));
            }
        } else {
            // With no pages the pager is hidden, showNoImg is told to show the empty state, and
            // the adapter is not updated.
            showNoImg(View.VISIBLE);
            systemItem.setVisibility(View.GONE);
            return;
        }

        showNoImg(View.GONE);
        systemItem.setVisibility(View.VISIBLE);
        systemItem.setPadding(parent_padding, 0, parent_padding, 0);
        // Six or more real pages get a trailing page of three blank AlbumDocs, which the adapter
        // draws as the "more" entry that passes null to toSystemAlbum; twelve real pages thus
        // become thirteen items.
        if (albumList.size() >= 6) {
            List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
            for (int i = 0; i < 3; i++) {
                AlbumDoc albumDoc = new AlbumDoc();
                albumDocs.add(albumDoc);
            }
            albumList.add(albumDocs);
        }
        adapter.setData(albumList);
        // After 100 ms the pager jumps to size * 6500, a large multiple of the page count (7 pages
        // give 45500), far from the start of the looping pager.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentItem = albumList.size() * 6500;
                systemItem.scrollToPosition(currentItem);
            }
        }, 100);
        // Allows up to five recycled holders of the adapter's item view type.
        systemItem.getRecycledViewPool().setMaxRecycledViews(adapter.getItemViewType(0), 5);
    }

    protected void showNoImg(int visibility) {

    }

    protected void notifyDataSetChanged() {
    }

    ;

    public void itemToPosition() {
    }

    ;

    /**
     * Resets shared state before the loader starts; the day maps are replaced rather than cleared,
     * while timeRomMap is kept so random picks survive between loads.
     */
    public void getData() {
        localImageList.clear();
        doubleMap = new HashMap<String, List<AlbumDoc>>();
        singleMap = new HashMap<String, List<AlbumDoc>>();

        keyList.clear();
        dataList.clear();
        currentList.clear();

        isFirst = true;
        curLength = 0;
        // 获取本地图片
        Thread task = new Thread() {
            @Override
            public void run() {
                // Without an SD card the thread ends without sending any message, so setData is
                // not called.
                if (FileMgr.isExistSDCard()) {
                    ContentResolver cr = context.getContentResolver();
                    Map<String, String> mapThumIdPath = FileMgr.searchAllThumbnailPath(cr);

                    // count is the cursor's full row count, including rows later skipped or never
                    // read.
                    Cursor cursor = FileMgr.getCursor(cr);
                    count = cursor.getCount();
                    // The check runs before each row, so scanning stops once thirteen days have
                    // two or more photos; single-photo days do not count toward that limit.
                    while (cursor.moveToNext() && doubleMap.size() <= 12) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        File pictureFile = new File(path);
                        if (!pictureFile.exists() || path.contains("Screenshots")) {
                            //文件不存在或者截屏的不加入列表
                            continue;
                        }
                        long modifyDate = cursor
                                .getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                        double latitude = cursor
                                .getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
                        double longitude = cursor
                                .getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));

                        AlbumDoc image = new AlbumDoc();
                        image.degree = cursor
                                .getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                        // The path's hash code serves both as docId and as the key for the
                        // thumbnail lookup below.
                        image.docId = String.valueOf(path.hashCode());
                        // DATE_TAKEN is in milliseconds; time keeps whole seconds as an int.
                        image.time = (int) (modifyDate / 1000);
                        image.picTime = image.time;
                        image.dayTime = OPOTools.convertTimeStamp2TimeStr(image.time, "yyyy-MM-dd") + path;
                        image.address.lng = longitude;
                        image.address.lat = latitude;
                        image.detailPic.url = ImageDownloader.Scheme.FILE.wrap(path);
                        image.detailPic.fileId = image.detailPic.url;
                        // Falls back to the full image path when no thumbnail is listed or the
                        // thumbnail file does not exist.
                        String thumPath = mapThumIdPath.get(image.docId);
                        if (TextUtils.isEmpty(thumPath)) {
                            thumPath = path;
                        } else {
                            File f = new File(thumPath);
                            if (!f.exists()) {
                                thumPath = path;
                            }
                        }
                        image.topPic.url = ImageDownloader.Scheme.FILE.wrap(thumPath);
                        image.topPic.fileId = image.detailPic.fileId;
                        localImageList.add(image);
                        // Only the first accepted row's thumbnail is passed to
                        // UserMgr.setSystemAlbumPic.
                        if (isFirst) {
                            isFirst = false;
                            UserMgr.get().setSystemAlbumPic(image.topPic);
                        }

                        String time = OPOTools.convertTimeStamp2TimeStr(image.time, "yyyy-MM-dd");

                        // keyList records each day once, in the order its first photo comes from
                        // the cursor.
                        isHaveKey = false;
                        for (String s : keyList) {
                            if (s.equals(time)) {
                                isHaveKey = true;
                            }
                        }
                        if (!isHaveKey) {
                            keyList.add(time);
                        }
                        // A day's first photo goes into singleMap; its second creates a doubleMap
                        // list copying the first plus the new one, and later photos extend that
                        // list, while singleMap's list stays at one photo.
                        if (singleMap.containsKey(time)) {
                            if (doubleMap.containsKey(time)) {
                                //将满足条件的图片加入原来的集合
                                doubleMap.get(time).add(image);
                            } else {
                                //生成一个新的集合
                                List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
                                albumDocs.addAll(singleMap.get(time));
                                albumDocs.add(image);
                                doubleMap.put(time, albumDocs);
                            }
                        } else {
                            List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
                            albumDocs.add(image);
                            singleMap.put(time, albumDocs);
                        }
                    }
                    cursor.close();
                    // curLength tracks how full the current pair is. Example with days A (one
                    // photo), B and C (several): A adds one, curLength 1; B sees 1, adds only its
                    // first pick, curLength 2; C resets to 0 and adds two picks, giving A, B, C,
                    // C.
                    for (String key : keyList) {
                        if (curLength == 2) {
                            curLength = 0;
                        }
                        if (doubleMap.containsKey(key)) {
                            List<Integer> set = new ArrayList<Integer>();
                            // The cache key joins the day with its photo count, so an unchanged
                            // day keeps its two picks while a day whose count changed gets new
                            // ones.
                            String timeKey = String.valueOf(key + doubleMap.get(key).size());
                            String time = OPOTools.convertTimeStamp2TimeStr((int) (System.currentTimeMillis() / 1000), "yyyy-MM-dd");
                            // Today's photos use the first two in cursor order instead of random
                            // picks, and nothing is cached for them.
                            if (time.equals(key)) {
                                set.add(0);
                                set.add(1);
                            } else {
                                if (timeRomMap.containsKey(timeKey)) {
                                    //如果之前存储过对应的随计数则直接取出
                                    set = timeRomMap.get(timeKey);
                                } else {
                                    //创建随机数
                                    set = getRom(doubleMap.get(key).size(), 2);
                                    timeRomMap.put(timeKey, set);
                                }
                            }
                            if (curLength == 0) {
                                currentList.add(doubleMap.get(key).get(set.get(0)));
                                currentList.add(doubleMap.get(key).get(set.get(1)));
                            } else {
                                currentList.add(doubleMap.get(key).get(set.get(0)));
                            }
                            curLength = 2;
                        } else {
                            curLength++;
                            currentList.addAll(singleMap.get(key));
                        }
                    }

                    // Newest first by time; equal times keep their relative order because
                    // Collections.sort is stable.
                    Collections.sort(currentList, new Comparator<AlbumDoc>() {
                        @Override
                        public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                            return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                        }
                    });
                    // Chunks the sorted list into pages of two, e.g. five photos give pages of 2,
                    // 2 and 1.
                    curLength = 0;
                    for (AlbumDoc albumDoc1 : currentList) {

                        if (curLength == 2 || curLength == 0) {
                            if (curLength == 2) {
                                curLength = 0;
                            }
                            List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
                            albumDocs.add(albumDoc1);
                            dataList.add(albumDocs);
                        } else {
                            dataList.get(dataList.size() - 1).add(albumDoc1);
                        }
                        curLength++;
                    }
                    // Sent only after every shared list is filled, so the handler sees finished
                    // data.
                    handler.sendEmptyMessage(SUCCESS);
                }
            }
        };
        task.start();
    }

    /**
     * @param length 随机数区间
     * @param cur    随机数的个数
     */
    private List<Integer> getRom(int length, int cur) {
        // Draws until cur distinct values in [0, length) are collected; length must be at least
        // cur for the loop to end, which holds because doubleMap lists have at least two photos.
        // The result follows HashSet iteration order, not draw order.
        Set<Integer> set = new HashSet<Integer>();
        Random ramRandom = new Random();
        while (set.size() < cur) {
            set.add(ramRandom.nextInt(length));
        }
        List<Integer> list = new ArrayList<Integer>();
        for (Integer integer : set) {
            list.add(integer);
        }
        return list;
    }

    /**
     * 获取系统缩略图的数量
     *
     * @param count
     */
    protected void getCount(long count) {

    }

}
