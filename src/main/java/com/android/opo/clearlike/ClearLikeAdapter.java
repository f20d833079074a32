/*
 * Lays out groups of similar photos from the shared ClearLikePicData singleton in a RecyclerView,
 * each group as a date title row followed by rows of thumbnails, and keeps the photos picked for
 * clearing in that singleton. setObjects flattens the groups into objects and records each group's
 * highest-scoring photo in bestAlbumList. setCurrentObjects then copies a prefix of at most
 * maxLength groups into currentObjects, which is the list the adapter shows. Clicks on photos and
 * titles edit selectClearLikeAlbums (picked documents) and selectClearLikeDay (wholly picked
 * groups) and report the picked count through setChoiceSize; ignoring a group removes it from the
 * data and rebuilds the list. setChoiceSize, deleteItemChoice and toClearLikeHDActivity are empty
 * hooks for a subclass to fill.
 */
package com.android.opo.clearlike;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maps time, then identifyType, to the url of that group's highest-scoring photo, filled by
     * dealBestAlbumList. A photo counts as the recommended one when its detailPic.url equals this
     * value; that match shows its badge and keeps it out of bulk selection.
     */
    public Map<Integer, Map<Integer, String>> bestAlbumList;
    /**
     * Full flattened list built by setObjects: each shown group adds one List<Integer> of [time,
     * identifyType] as its title, followed by AlbumDoc arrays of length column padded with null.
     */
    public List<Object> objects;
    /**
     * Displayed prefix of objects, cut after maxLength titles; every position passed to the
     * adapter callbacks indexes this list.
     */
    public List<Object> currentObjects;
    /**
     * Groups hidden by ignoreItemChoice, keyed by time, then identifyType; the inner map stores
     * the type as both key and value, so only its keys matter.
     */
    public Map<Integer, Map<Integer, Integer>> mapIgnoreClearLikePic; // 忽略的推荐图片
    public static final int  TYPE_TITLE = 1;
    public static final int TYPE_PICS = 2;

    private Context context;
    private DisplayImageOptions option;
    private int pictureHeight;
    /**
     * Photos per row; it sets the row array length and the thumbnail size, and it must not exceed
     * the three slot rows in IDS.
     */
    private int column = 3;

    public static final int BASE_LENGTH = 10;
    /**
     * Upper bound on groups (title rows) copied into currentObjects; a new value takes effect only
     * on the next setObjects or setCurrentObjects.
     */
    public int maxLength = BASE_LENGTH; // 最多展示的条目数
    /**
     * Titles counted by the last setCurrentObjects, including the one that stopped the loop, so it
     * ends at maxLength + 1 when there were more groups than allowed.
     */
    public int currentLength; // 当前统计了的条目数


    public ClearLikeAdapter(Context context) {
        this.context = context;
        // Reads resources through context, so it has to follow the assignment above.
        pictureHeight = getPictureHeight();
        // Thumbnails are cached in memory only and decoded as RGB_565, which uses half the bitmap
        // memory of ARGB_8888.
        option = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(false).considerExifParams(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        mapIgnoreClearLikePic = new HashMap<>();
        bestAlbumList = new HashMap<>();
        // objects stays null until setObjects runs, so setCurrentObjects must not be called before
        // it; the empty currentObjects keeps the item count at zero meanwhile.
        currentObjects = new ArrayList<>();
    }


    // 全选时当前界面数据的处理
    public void setToSeleteType(int type){
        // Type 0 adds every displayed photo except each group's recommended one to
        // selectClearLikeAlbums and keeps earlier picks; any other type clears all picks. The
        // whole-group flags are cleared in both cases. Only photos in currentObjects are touched,
        // so groups beyond maxLength are left as they were.
        if(type == 0){
            ClearLikePicData.get().selectClearLikeDay.clear();
            for (Object object:currentObjects){
                if(object instanceof AlbumDoc[]){
                    AlbumDoc[] albumDocsRow =(AlbumDoc[])( object);
                    for (AlbumDoc albumDoc:albumDocsRow){
                        if(albumDoc == null)continue;
                        Integer timeKey = albumDoc.aboutTime;
                        Integer identify = albumDoc.identifyType;
                        // Skips the recommended photo, so a bulk pick leaves it unpicked.
                        if(bestAlbumList.containsKey(timeKey) && bestAlbumList.get(timeKey).containsKey(identify) && bestAlbumList.get(timeKey).get(identify).equals(albumDoc.detailPic.url)){
                            continue;
                        }
                        // Creates the time and type maps on first use; a docId that is already
                        // picked is overwritten, so repeated calls do not raise the count.
                        if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(timeKey)){
                            if(ClearLikePicData.get().selectClearLikeAlbums.get(timeKey).containsKey(identify)){
                                ClearLikePicData.get().selectClearLikeAlbums.get(timeKey).get(identify).put(albumDoc.docId,albumDoc);
                            }else{
                                Map<String,AlbumDoc> mapAlbumDocIdentify = new HashMap<>();
                                mapAlbumDocIdentify.put(albumDoc.docId,albumDoc);
                                ClearLikePicData.get().selectClearLikeAlbums.get(timeKey).put(identify, mapAlbumDocIdentify);
                            }
                        }else{
                            Map<Integer, Map<String,AlbumDoc>> mapAlbumDocTime = new HashMap<>();
                            Map<String,AlbumDoc> mapAlbumDocIdentify = new HashMap<>();
                            mapAlbumDocIdentify.put(albumDoc.docId,albumDoc);
                            mapAlbumDocTime.put(albumDoc.identifyType, mapAlbumDocIdentify);
                            ClearLikePicData.get().selectClearLikeAlbums.put(timeKey, mapAlbumDocTime);
                        }
                    }
                }
            }
        }else{
            ClearLikePicData.get().selectClearLikeDay.clear();
            ClearLikePicData.get().selectClearLikeAlbums.clear();
        }
        // Refreshes every row, then reports the new total to the setChoiceSize hook.
        notifyDataSetChanged();
        setChoiceSize(getChociceSize());
    }


    // 添加选中项
    public void addSelectType(int type) {
        // Same bulk pick as type 0 of setToSeleteType, but it leaves selectClearLikeDay and
        // earlier picks as they are; for other types it only refreshes the views and the count.
        if (type == 0) {
            for (Object object : currentObjects) {
                if (object instanceof AlbumDoc[]) {
                    AlbumDoc[] albumDocsRow = (AlbumDoc[]) (object);
                    for (AlbumDoc albumDoc : albumDocsRow) {
                        if (albumDoc == null)
                            continue;
                        Integer timeKey = albumDoc.aboutTime;
                        Integer identify = albumDoc.identifyType;

                        // 跳过推荐的图片
                        if (bestAlbumList.containsKey(timeKey) && bestAlbumList.get(timeKey).containsKey(identify)
                                && bestAlbumList.get(timeKey).get(identify).equals(albumDoc.detailPic.url)) {
                            continue;
                        }

                        if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(timeKey)) {
                            if (ClearLikePicData.get().selectClearLikeAlbums.get(timeKey).containsKey(identify)) {
                                ClearLikePicData.get().selectClearLikeAlbums.get(timeKey).get(identify).put(albumDoc.docId, albumDoc);
                            } else {
                                Map<String, AlbumDoc> mapAlbumDocIdentify = new HashMap<>();
                                mapAlbumDocIdentify.put(albumDoc.docId, albumDoc);
                                ClearLikePicData.get().selectClearLikeAlbums.get(timeKey).put(identify, mapAlbumDocIdentify);
                            }
                        } else {
                            Map<Integer, Map<String, AlbumDoc>> mapAlbumDocTime = new HashMap<>();
                            Map<String, AlbumDoc> mapAlbumDocIdentify = new HashMap<>();
                            mapAlbumDocIdentify.put(albumDoc.docId, albumDoc);
                            mapAlbumDocTime.put(albumDoc.identifyType, mapAlbumDocIdentify);
                            ClearLikePicData.get().selectClearLikeAlbums.put(timeKey, mapAlbumDocTime);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
        setChoiceSize(getChociceSize());// 更新选中数量
    }

    /**
     * 设置显示的item
     */
    public void setObjects(){
        // Both lists start fresh, because setCurrentObjects appends to currentObjects; without
        // this reset the rows would be added twice.
        objects = new ArrayList<>();
        currentObjects = new ArrayList<>();
        // Walks times in the order of listClearPicTimeIdentifyTime; a time with no map in
        // mapClearedPicIdentify is skipped.
        for (Integer time : ClearLikePicData.get().listClearPicTimeIdentifyTime){
            if(ClearLikePicData.get().mapClearedPicIdentify.containsKey(time)){
                for (Map.Entry<Integer, List<AlbumDoc>> entry : ClearLikePicData.get().mapClearedPicIdentify.get(time).entrySet()){
                    // Only groups with two or more photos that are not listed in
                    // mapIgnoreClearLikePic are shown.
                    if(entry.getValue().size() > 1){
                        if(!mapIgnoreClearLikePic.containsKey(time) || !mapIgnoreClearLikePic.get(time).containsKey(entry.getKey())){
                            // 标题
                            List<Integer> listTitle  = new ArrayList<>();
                            listTitle.add(time);
                            listTitle.add(entry.getKey());
                            objects.add(listTitle);

                            // Must run before the time sort. It sorts the same shared list by
                            // score to read the top photo, and the next sort then sets the display
                            // order, newest first.
                            dealBestAlbumList(time, entry);

                            // 从大到小排序 时间
                            Collections.sort(entry.getValue(), new Comparator<AlbumDoc>() {
                                @Override
                                public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                                    return lhs.time  > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                                }
                            });


                            int sum = entry.getValue().size();
                            // Example: 7 photos in 3 columns give ceil(7/3) = 3 rows, the last
                            // holding one photo and two nulls; the float cast keeps the division
                            // from truncating.
                            int row = (int) Math.ceil((float)sum/column);
                            for (int i=0; i<row; i++){
                                AlbumDoc[] items = new AlbumDoc[column];
                                for (int j=0; j<column; j++){
                                    int index = i * column + j;
                                    items[j] = index < sum ? entry.getValue().get(index) : null;
                                }
                                objects.add(items);
                            }
                        }
                    }
                }
            }
        }
        setCurrentObjects();
    }



    /**
     * Computes a group's best photo only once: the condition reduces to "no entry yet for this
     * time and type", so later rebuilds keep the url recorded first. The list is sorted in place
     * by score, descending, which reorders the shared list in ClearLikePicData. get(0) cannot
     * fail, because setObjects only passes groups with more than one photo.
     */
    private void dealBestAlbumList(Integer time, Map.Entry<Integer, List<AlbumDoc>> entry) {
        if((bestAlbumList.containsKey(time) && !bestAlbumList.get(time).containsKey(entry.getKey())) || !bestAlbumList.containsKey(time)){
            Collections.sort(entry.getValue(), new Comparator<AlbumDoc>() {
                @Override
                public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                    return lhs.score > rhs.score ? -1 : (lhs.score < rhs.score ? 1 : 0);
                }
            });
            if(bestAlbumList.containsKey(time)){
                bestAlbumList.get(time).put(entry.getKey(),entry.getValue().get(0).detailPic.url);
            }else{
                Map<Integer,String> mapBestAlbumList = new HashMap<Integer, String>();
                mapBestAlbumList.put(entry.getKey(),entry.getValue().get(0).detailPic.url);
                bestAlbumList.put(time, mapBestAlbumList);
            }
        }
    }

    // 设置当前展示的照片的条目数
    public void setMaxLength(int maxLength){
        // Only stores the limit; see currentObjects and setCurrentObjects for how it cuts the
        // list.
        this.maxLength = maxLength;
    }


    /**
     * Copies objects in order until the title numbered maxLength + 1 is met, so a group is never
     * split between its title and its rows. Example: maxLength 10 with 12 groups keeps the first
     * 10 titles with all their rows and stops at the 11th title. It appends without clearing
     * currentObjects and relies on setObjects having reset it.
     */
    public void setCurrentObjects(){
        currentLength = 0;
        for (int i=0; i<objects.size(); i++){
            Object object = objects.get(i);
            if(object instanceof List){
                currentLength++;
            }
            if(currentLength > maxLength){
                break;
            }
            currentObjects.add(object);
        }
        notifyDataSetChanged();
    }



    @Override
    public int getItemViewType(int position) {
        // Titles are the only List items; every other item is an AlbumDoc row.
        return currentObjects.get(position) instanceof List ? TYPE_TITLE : TYPE_PICS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        switch (type){
            case TYPE_TITLE:
                // 设置title
                View rootView = LayoutInflater.from(context).inflate(R.layout.clear_like_pic_item_1,null);
                holder = new ClearLikeTitleHolder(rootView);
                break;
            case TYPE_PICS:
                View rootView2 = LayoutInflater.from(context).inflate(R.layout.clear_like_pic_item_2,null);
                holder = new ClearLikePicHolder(rootView2);
                break;
        }
        // Stays null for any other type, which getItemViewType never returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A title item holds [time, identifyType]; the time is shown with the yyyy-MM-dd pattern.
        if(currentObjects.get(position) instanceof List){
            final List<Integer> listTitle = (List<Integer>) currentObjects.get(position);
            final Integer time = listTitle.get(0);
            final Integer identifyType = listTitle.get(1);
            ((ClearLikeTitleHolder)holder).timeTv.setText(OPOTools.convertTimeStamp2TimeStr(time, "yyyy-MM-dd"));
            ((ClearLikeTitleHolder)holder).deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItemChoice(time, identifyType);
                }
            });
            ((ClearLikeTitleHolder)holder).ignoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ignoreItemChoice(time, identifyType);
                }
            });
            ((ClearLikeTitleHolder)holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The circle toggles the whole group: if the day flag is set, every photo of
                    // the group is unpicked; otherwise all its photos are picked, the recommended
                    // one included.
                    if(ClearLikePicData.get().selectClearLikeDay.containsKey(time) && ClearLikePicData.get().selectClearLikeDay.get(time).containsKey(identifyType)){
                        dealChoiceDay(listTitle, false);
                    }else{
                        dealChoiceDay(listTitle, true);
                    }
                    notifyDataSetChanged();
                }
            });
            // The circle shows selected only for groups flagged in selectClearLikeDay, not from
            // counting picked photos.
            if(ClearLikePicData.get().selectClearLikeDay.containsKey(time) && ClearLikePicData.get().selectClearLikeDay.get(time).containsKey(identifyType)){
                ((ClearLikeTitleHolder)holder).imageView.setImageResource(R.drawable.ic_select_circle);
            }else{
                ((ClearLikeTitleHolder)holder).imageView.setImageResource(R.drawable.ic_unselect_circle_2);
            }


        }else{
            // A photo row: each slot either shows a document or is hidden when its entry is null.
            final AlbumDoc[] albumDocsRow = (AlbumDoc[]) ((AlbumDoc[])currentObjects.get(position));
            for (int i=0; i<albumDocsRow.length; i++) {
                // Only used to pick the placeholder colour; since position also counts title
                // items, it is not the photo's place within its group.
                final int index = position * column + i;
                final AlbumDoc albumDoc = albumDocsRow[i];
                if(albumDoc != null){
                    // The badge frame shows only on the group's recommended photo, matched by url
                    // against bestAlbumList.
                    if(bestAlbumList.containsKey(albumDoc.aboutTime) && bestAlbumList.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType) && albumDoc.detailPic.url.equals(bestAlbumList.get(albumDoc.aboutTime).get(albumDoc.identifyType))) {
                        ((ClearLikePicHolder) holder).frameLayouts[i].setVisibility(View.VISIBLE); // 显示推荐
                    } else {
                        ((ClearLikePicHolder) holder).frameLayouts[i].setVisibility(View.GONE);
                    }
                    ((ClearLikePicHolder) holder).parentRl[i].setVisibility(View.VISIBLE);
                    ((ClearLikePicHolder)holder).imageViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看大图
                            toClearLikeHDActivity(albumDoc.docId);
                        }
                    });
                    // 选择
                    if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime) && ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType) && ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)){
                        ((ClearLikePicHolder)holder).stateIvs[i].setImageResource(R.drawable.ic_select_circle);
                    }else{
                        ((ClearLikePicHolder)holder).stateIvs[i].setImageResource(R.drawable.ic_unselect_circle);
                    }

                    // 点击选择
                    ((ClearLikePicHolder) holder).stateIvs[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles this docId in selectClearLikeAlbums and creates the time and
                            // type maps on the first pick; unlike bulk selection, this path can
                            // pick the recommended photo. Removing the last photo leaves an empty
                            // inner map, which getChociceSize counts as zero.
                            if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime)){
                                if(ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType)){
                                    if(ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)){
                                        ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).remove(albumDoc.docId);
                                    }else{
                                        ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).put(albumDoc.docId, albumDoc);
                                    }
                                }else{
                                    Map<String,AlbumDoc> mapAlbumDocByIdentify = new HashMap<>();
                                    mapAlbumDocByIdentify.put(albumDoc.docId, albumDoc);
                                    ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).put(albumDoc.identifyType, mapAlbumDocByIdentify);
                                }
                            }else{
                                Map<Integer,Map<String,AlbumDoc>> mapAlbumDocByTime = new HashMap<>();
                                Map<String,AlbumDoc> mapAlbumDocByIdentify = new HashMap<>();
                                mapAlbumDocByIdentify.put(albumDoc.docId, albumDoc);
                                mapAlbumDocByTime.put(albumDoc.identifyType, mapAlbumDocByIdentify);
                                ClearLikePicData.get().selectClearLikeAlbums.put(albumDoc.aboutTime, mapAlbumDocByTime);
                            }
                            // setChoice needs the type map that exists at this point, and it syncs
                            // the group's day flag with the new pick count.
                            setChoice(albumDoc.aboutTime, albumDoc.identifyType);
                            notifyDataSetChanged();
                        }
                    });


                    // Key for this thumbnail, the document's fileId with a _thumb suffix; it is
                    // also used as the view's tag.
                    final String fileId = String.format("%s_%s", albumDoc.detailPic.fileId, "thumb");
                    // detailPic.url is treated as a local file path and wrapped into a file uri
                    // for the loader.
                    final String path = ImageDownloader.Scheme.FILE.wrap(albumDoc.detailPic.url);
                    final ImageView iv = ((ClearLikePicHolder)holder).imageViews[i];
                    // Placeholder colour shown until the bitmap arrives; it is replaced by
                    // bg_blank on success.
                    iv.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(index));
                    // 加载缩略图
                    ImageLoader.getInstance().loadImage(path,
                            new ImageSize(pictureHeight, pictureHeight),
                            option, new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                    super.onLoadingStarted(imageUri, view);
                                    // Tags the view with the key of the load it is waiting for, so
                                    // a recycled view that has since started another load can
                                    // reject this result.
                                    iv.setTag(fileId);
                                    iv.setImageDrawable(null);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view,
                                            loadedImage);
                                    // Drops the bitmap when the view was rebound to a different
                                    // picture in the meantime.
                                    if (iv.getTag().equals(fileId)) {
                                        iv.setImageBitmap(loadedImage);
                                        iv.setBackgroundResource(R.drawable.bg_blank);
                                    }
                                }
                            }, fileId);
                }else{
                    ((ClearLikePicHolder) holder).parentRl[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hook that receives the total of picked photos after each selection change; empty here.
     */
    protected void setChoiceSize(int size) {
    }


    /**
     * Counts every docId in the three-level selectClearLikeAlbums map (time, type, docId); emptied
     * inner maps add nothing. Example: two groups with 3 and 1 picks give 4.
     */
    public int getChociceSize(){
        int size = 0;
        Iterator iterator = ClearLikePicData.get().selectClearLikeAlbums.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry entry = (Map.Entry)iterator.next();
            Map<Integer, Map<String,AlbumDoc>> mapAlbumDoc = (Map<Integer, Map<String,AlbumDoc>>) entry.getValue();
            for (Map.Entry entryIden : mapAlbumDoc.entrySet()){
                Map<String,AlbumDoc> mapAlbumdoIdentify = (Map<String,AlbumDoc>) entryIden.getValue();
                for (Map.Entry entrys : mapAlbumdoIdentify.entrySet()){
                    size ++;
                }
            }
        }
        return size;
    }

    /**
     * Hook for a title's delete button, given the group's time and identifyType; empty here.
     */
    protected void deleteItemChoice(int time, int identifyType) {
    }



    /**
     * Marks the group as ignored, then rebuilds ClearLikePicData.clearLikeAlbumDocs from every
     * group that is not ignored, and calls updateClearPicData with the url of each photo in an
     * ignored group still present.
     */
    private void ignoreItemChoice(int time, int identifyType) {
        if(mapIgnoreClearLikePic.containsKey(time)){
            mapIgnoreClearLikePic.get(time).put(identifyType, identifyType);
        }else{
            Map<Integer, Integer> mapIdenfity = new HashMap<>();
            mapIdenfity.put(identifyType, identifyType);
            mapIgnoreClearLikePic.put(time, mapIdenfity);
        }

        // 重新统计未忽略的图片
        ClearLikePicData.get().clearLikeAlbumDocs.clear();
        // Assumes every time in listClearPicTimeIdentifyTime has a map in mapClearedPicIdentify,
        // because get(timeKey) is used without a check. Single-photo groups, which setObjects does
        // not show, still go into clearLikeAlbumDocs here.
        Iterator iterator = ClearLikePicData.get().listClearPicTimeIdentifyTime.iterator();
        while (iterator.hasNext()){
            Integer timeKey = (Integer) iterator.next();
            Iterator iterator2 = ClearLikePicData.get().mapClearedPicIdentify.get(timeKey).entrySet().iterator();
            while (iterator2.hasNext()){
                Map.Entry entry = (Map.Entry) iterator2.next();
                if(mapIgnoreClearLikePic.containsKey(timeKey)){
                    if(!mapIgnoreClearLikePic.get(timeKey).containsKey(entry.getKey())){
                        Iterator iterator3 = ((List<AlbumDoc>)entry.getValue()).iterator();
                        while (iterator3.hasNext()){
                            AlbumDoc albumDoc = (AlbumDoc) iterator3.next();
                            ClearLikePicData.get().clearLikeAlbumDocs.add(albumDoc);
                        }
                    }else{
                        Iterator iterator3 = ((List<AlbumDoc>)entry.getValue()).iterator();
                        while (iterator3.hasNext()){
                            AlbumDoc albumDoc = (AlbumDoc) iterator3.next();
                            ClearLikePicData.get().updateClearPicData(albumDoc.detailPic.url);
                        }
                    }
                }else{
                    Iterator iterator3 = ((List<AlbumDoc>)entry.getValue()).iterator();
                    while (iterator3.hasNext()){
                        AlbumDoc albumDoc = (AlbumDoc) iterator3.next();
                        ClearLikePicData.get().clearLikeAlbumDocs.add(albumDoc);
                    }
                }
            }
        }

        // Removed only after the walk above, so the group ignored now still reaches
        // updateClearPicData.
        ClearLikePicData.get().mapClearedPicIdentify.get(time).remove(identifyType);

        // Clears the group's selections before setObjects rebuilds the list without it.
        setIgnore(time, identifyType);
        setObjects();// 刷新忽略后的图片
    }

    /**
     * Drops the group's day flag and its picked photos, and removes a time map once it is empty,
     * so containsKey(time) still means something is left for that day.
     */
    private void setIgnore(int time, int identifyType) {
        if(ClearLikePicData.get().selectClearLikeDay.containsKey(time) && ClearLikePicData.get().selectClearLikeDay.get(time).containsKey(identifyType)){
            ClearLikePicData.get().selectClearLikeDay.get(time).remove(identifyType);
            if(ClearLikePicData.get().selectClearLikeDay.get(time).size() == 0){
                ClearLikePicData.get().selectClearLikeDay.remove(time);
            }
        }
        if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(time) && ClearLikePicData.get().selectClearLikeAlbums.get(time).containsKey(identifyType)){
            ClearLikePicData.get().selectClearLikeAlbums.get(time).remove(identifyType);
            if (ClearLikePicData.get().selectClearLikeAlbums.get(time).size() == 0){
                ClearLikePicData.get().selectClearLikeAlbums.remove(time);
            }
        }

        setChoiceSize(getChociceSize());// 更新选中数量


    }


    /**
     * Sets the group's day flag when every photo of the group is picked, and removes it otherwise.
     * Example: a group of 4 with 4 picked gets the flag; unpicking one gives 3 against 4, which
     * clears it and removes the time map if it held the day's last flag. Requires
     * selectClearLikeAlbums to hold a map for this time and type.
     */
    public void setChoice(int time, int identifyType){
            if( ClearLikePicData.get().selectClearLikeDay.containsKey(time)){
                if(ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(time).get(identifyType).size()){
                    ClearLikePicData.get().selectClearLikeDay.get(time).put(identifyType, identifyType);
                }else{
                    if(ClearLikePicData.get().selectClearLikeDay.containsKey(time)){
                        ClearLikePicData.get().selectClearLikeDay.get(time).remove(identifyType);
                        if(ClearLikePicData.get().selectClearLikeDay.get(time).size() ==0){
                            ClearLikePicData.get().selectClearLikeDay.remove(time);
                        }
                    }
                }
            }else{
                // No flag exists for this day yet, so one is created only when the group is fully
                // picked; otherwise there is nothing to remove.
                if(ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(time).get(identifyType).size()){
                    Map<Integer, Integer> map = new HashMap<>();
                    map.put(identifyType, identifyType);
                    ClearLikePicData.get().selectClearLikeDay.put(time,map);
                }
            }

        setChoiceSize(getChociceSize());// 更新选中数量
    }

    /**
     * When b is true, it replaces the group's picks with a fresh docId map built from the matching
     * list in mapClearedPicIdentify and sets the day flag. When b is false, it removes both. Time
     * maps emptied by the false branch are left in place.
     */
    private void dealChoiceDay(List<Integer> listTitle, boolean b) {
        Integer time = listTitle.get(0);
        Integer identifyType = listTitle.get(1);
        if(b){
            if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)){
                // Drops earlier partial picks, so they are replaced rather than merged.
                ClearLikePicData.get().selectClearLikeAlbums.get(time).remove(identifyType);
            }
            Map<String, AlbumDoc> mapIdentifyAlbumDoc = new HashMap<>();
            Iterator iterator = ClearLikePicData.get().mapClearedPicIdentify.get(time).entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                 if(entry.getKey() == identifyType){
                     Iterator iterator2 = ((List<AlbumDoc>)entry.getValue()).iterator();
                     while (iterator2.hasNext()){
                         AlbumDoc albumDoc = (AlbumDoc) iterator2.next();
                         mapIdentifyAlbumDoc.put(albumDoc.docId, albumDoc);
                     }
                 }
            }

            if(ClearLikePicData.get().selectClearLikeDay.containsKey(time)){
                ClearLikePicData.get().selectClearLikeDay.get(time).put(identifyType, identifyType);
            }else{
                Map<Integer, Integer> mapDayIdentify = new HashMap<>();
                mapDayIdentify.put(identifyType, identifyType);
                ClearLikePicData.get().selectClearLikeDay.put(time, mapDayIdentify);
            }
            if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)){
                ClearLikePicData.get().selectClearLikeAlbums.get(time).put(identifyType,mapIdentifyAlbumDoc);
            }else{
                Map<Integer, Map<String,AlbumDoc>> mapDayIdentifyAlbum = new HashMap<>();
                mapDayIdentifyAlbum.put(identifyType,mapIdentifyAlbumDoc);
                ClearLikePicData.get().selectClearLikeAlbums.put(time, mapDayIdentifyAlbum);
            }
        }else{
            // Expects both time maps to exist; the title click handler passes false only when
            // selectClearLikeDay holds this group.
            ClearLikePicData.get().selectClearLikeAlbums.get(time).remove(identifyType);
            ClearLikePicData.get().selectClearLikeDay.get(time).remove(identifyType);
        }

        setChoiceSize(getChociceSize());// 更新选中数量
    }

    protected void toClearLikeHDActivity(String docId) {
    }

    /**
     * Square thumbnail edge: screen width minus four times al_item_lr_padding, split by column.
     * Example: 1080 px width and 12 px padding give (1080 - 48) / 3 = 344 px.
     */
    protected final int getPictureHeight() {
        int width = AppInfoMgr.get().screenWidth
                - context.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding) * 4;
        return width / column;
    }


    @Override
    public int getItemCount() {
        return currentObjects.size();
    }


    /**
     * Holds one set of views for each slot of a photo row, looked up through IDS; IDS is static,
     * so it is ready when these field initializers run.
     */
    class ClearLikePicHolder extends RecyclerView.ViewHolder{
        ImageView[] imageViews = new ImageView[IDS.length];
        FrameLayout[] frameLayouts = new FrameLayout[IDS.length];
        ImageView[] stateIvs = new ImageView[IDS.length];
        RelativeLayout[] parentRl = new RelativeLayout[IDS.length];

        public ClearLikePicHolder(View itemView) {
            super(itemView);
            // A single params object, square at pictureHeight with margins, is shared by all slots
            // of the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pictureHeight,pictureHeight);
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding),context.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding),0,context.getResources().getDimensionPixelSize(R.dimen.al_item_padding));
            for (int i=0; i<IDS.length; i++){
                imageViews[i] = (ImageView) itemView.findViewById(IDS[i][0]);
                frameLayouts[i] = (FrameLayout) itemView.findViewById(IDS[i][1]);
                stateIvs[i] = (ImageView) itemView.findViewById(IDS[i][2]);
                parentRl[i] = (RelativeLayout) itemView.findViewById(IDS[i][3]);
                // Slots start invisible until onBindViewHolder shows or hides each one.
                parentRl[i].setVisibility(View.INVISIBLE);
                parentRl[i].setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Views of a title row: date text, select circle, ignore button and delete button.
     */
    class ClearLikeTitleHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        ImageView imageView;
        TextView ignoreTv;
        TextView deleteTv;
        public ClearLikeTitleHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv);
            timeTv = (TextView) view.findViewById(R.id.timeTv);
            ignoreTv = (TextView) view.findViewById(R.id.ignoreTv);
            deleteTv = (TextView) view.findViewById(R.id.deleteTv);
        }
    }

    /**
     * One row of view ids per column slot: photo, recommended badge frame, select circle and slot
     * container; the number of rows must cover column.
     */
    private static final int[][] IDS = new int[][] {
            {R.id.item_pic_1, R.id.item_fl_1, R.id.item_pic_state_1, R.id.item_parent_1},
            {R.id.item_pic_2, R.id.item_fl_2, R.id.item_pic_state_2, R.id.item_parent_2},
            {R.id.item_pic_3, R.id.item_fl_3, R.id.item_pic_state_3, R.id.item_parent_3},
    };
}
