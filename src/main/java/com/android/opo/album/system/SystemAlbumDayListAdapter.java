/*
 * Drives a day-grouped album list and adds a multi-select mode to the base adapter. Group headers
 * and picture rows (double and single) are bound here; when isSetting is on, each shows a select
 * circle whose icon dealImgBack picks by reading the selection maps. Taps go to newDealWithChoice,
 * which updates newMap (selected docs per day), systemMap (all selected docs) and groupMap (fully
 * selected days), reports the count through setListener, and then the list is redrawn.
 * setLengthItem must supply each day's full doc list before selecting, because group selection and
 * the full-day check look that list up by day. Thumbnails load through Universal Image Loader, and
 * each view is tagged with its file id so that a result arriving after the view was rebound is not
 * shown.
 */
package com.android.opo.album.system;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumGroup;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemAlbumDayListAdapter extends AlbumDayListAdapter {

    /**
     * When true, select circles are shown and taps toggle selection instead of opening the doc.
     */
    private boolean isSetting = false;
    /**
     * Maps a day key to every doc of that day; it gives the count that marks a day fully selected
     * and the list copied when a whole day is selected; it stays empty until setLengthItem is
     * called.
     */
    Map<String,List<AlbumDoc>> lengthItemSizeMap = new HashMap<>();

    //支持同时多选
    public Map<String,List<AlbumDoc>> newMap = new HashMap<>();
    /**
     * Used as a set: each selected doc is both key and value; its size is what setListener
     * receives and its keys are what getChoiceAlbumDoc returns.
     */
    public Map<AlbumDoc, AlbumDoc> systemMap = new HashMap<>();
    /**
     * Days whose docs are all selected; the doc path removes and adds freshly built AlbumGroup
     * objects holding only the time, so they match header groups only as far as AlbumGroup's
     * equals and hashCode allow.
     */
    public Map<AlbumGroup, AlbumGroup> groupMap = new HashMap<>();

    public SystemAlbumDayListAdapter(BaseActivity act, List<Object> data) {
        super(act, data);
    }

    /**
     * Shared by every load: memory and disk caching, view reset before loading, EXIF orientation
     * applied, and RGB_565 bitmaps at 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).considerExifParams(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it are seen here.
     */
    public void setLengthItem(Map<String, List<AlbumDoc>> map) {
        lengthItemSizeMap = map;
    }

    /**
     * Redraws all rows so the circles appear or disappear at once.
     */
    public void setSetting(boolean b) {
        isSetting = b;
        notifyDataSetChanged();
    }

    @Override
    protected View getGroup(View convertView, int groupPosition) {
        // Reuses the holder stored on a recycled view under adapter_holder; the description line
        // is always hidden and the circle reflects groupMap.
        GroupViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(act).inflate(R.layout.album_life_day_list_item_head, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (GroupViewHolder) convertView
                    .getTag(R.id.adapter_holder);
        }

        holder.date.setVisibility(View.VISIBLE);
        holder.desc.setVisibility(View.GONE);
        final AlbumGroup group = (AlbumGroup) getItem(groupPosition);
        holder.date.setText(group.getFinalTime(act, currYear));

        dealImgBack(holder.stateIv,null,group);
        final GroupViewHolder holder1 = holder;
        // The listener is set on every bind and cleared outside setting mode, so a recycled header
        // never keeps a stale group's handler.
        if (isSetting) {

            holder.stateIv.setVisibility(View.VISIBLE);
            holder.stateLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Maps are updated before dealImgBack reads them, and the full redraw also
                    // refreshes that day's picture circles.
                    newDealWithChoice(null, group);
                    dealImgBack(holder1.stateIv, null, group);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.stateIv.setVisibility(View.GONE);
            holder.stateLl.setOnClickListener(null);
        }


        convertView.setTag(R.id.adapter_data, group);
        return convertView;
    }


    /**
     * Empties the selection without calling setListener or redrawing; the caller has to refresh.
     */
    public void clearChoice() {

        newMap.clear();
        systemMap.clear();
        groupMap.clear();

    }

    /**
     * Returns a new list in HashMap iteration order, which need not match display order.
     */
    public List<AlbumDoc> getChoiceAlbumDoc(){
        List<AlbumDoc> list = new ArrayList<>();
        for(AlbumDoc albumDoc :systemMap.keySet()){
            list.add(albumDoc);
        }
        return list;
    }

    /**
     * Expects exactly one argument non-null. Trace for a day with three docs: the first tap
     * creates that day's list with one doc, and 1 is not 3, so no group is added; after the third
     * tap the list size equals 3 and the day goes into groupMap, so its header shows selected.
     * Tapping a selected doc removes it from systemMap and the day list and unmarks the day.
     */
    private void newDealWithChoice(AlbumDoc systemAlbumDoc, AlbumGroup systemAlbumGroup) {

        if (systemAlbumDoc != null) {
            //doc
            AlbumGroup group = new AlbumGroup();
            group.time = systemAlbumDoc.dayTime;

            if (newMap.containsKey(systemAlbumDoc.dayTime)) {

                if (systemMap.containsKey(systemAlbumDoc)) {

                    systemMap.remove(systemAlbumDoc);
                    newMap.get(systemAlbumDoc.dayTime).remove(systemAlbumDoc);
                    groupMap.remove(group);

                } else {

                    newMap.get(systemAlbumDoc.dayTime).add(systemAlbumDoc);
                    systemMap.put(systemAlbumDoc, systemAlbumDoc);

                    // Requires the doc's day to be present in lengthItemSizeMap.
                    if (newMap.get(systemAlbumDoc.dayTime).size() == lengthItemSizeMap.get(systemAlbumDoc.dayTime).size()) {

                        groupMap.put(group, group);
                    }
                }
            } else {

                ArrayList<AlbumDoc> list = new ArrayList<>();
                list.add(systemAlbumDoc);
                newMap.put(systemAlbumDoc.dayTime, list);
                systemMap.put(systemAlbumDoc, systemAlbumDoc);

                if (newMap.get(systemAlbumDoc.dayTime).size() == lengthItemSizeMap.get(systemAlbumDoc.dayTime).size()) {

                    groupMap.put(group, group);
                }
            }
        } else {
            //group
            if (groupMap.containsKey(systemAlbumGroup)) {
                groupMap.remove(systemAlbumGroup);
                for (AlbumDoc s : newMap.get(systemAlbumGroup.time)) {
                    systemMap.remove(s);
                }
                newMap.remove(systemAlbumGroup.time);
            } else {
                groupMap.put(systemAlbumGroup, systemAlbumGroup);
                List<AlbumDoc> albumList = lengthItemSizeMap.get(systemAlbumGroup.time);
                List<AlbumDoc> currentAlbum = new ArrayList<>();
                for (int i = 0; i < albumList.size(); i++) {
                    AlbumDoc sy = albumList.get(i);
                    systemMap.put(sy, sy);
                    currentAlbum.add(sy);
                }
                newMap.put(systemAlbumGroup.time, currentAlbum);
            }
        }

        // Runs after every toggle, of either a doc or a group.
        setListener(systemMap.size());
    }

    /**
     * Empty here; subclasses can override it to react to the selected count.
     */
    protected void setListener(int size) {
    }

    /**
     * With a doc, the icon follows systemMap; with only a group, it follows groupMap, and
     * unselected headers use a different drawable from unselected pictures.
     */
    private void dealImgBack(ImageView v, AlbumDoc systemAlbumDoc, AlbumGroup systemAlbumGroup) {
        //control the view change
        if (systemAlbumDoc != null) {

            //doc
            if (systemMap.containsKey(systemAlbumDoc)) {
                v.setImageResource(R.drawable.ic_select_circle);
            } else {
                v.setImageResource(R.drawable.ic_unselect_circle);
            }
        } else {
            //group
            if (groupMap.containsKey(systemAlbumGroup)) {
                v.setImageResource(R.drawable.ic_select_circle);
            } else {
                v.setImageResource(R.drawable.ic_unselect_circle_2);
            }
        }
    }

    @Override
    protected View getDoublePicture(View convertView, int position) {
        final ChildViewHolderDouble doubleHolder;
        if (null == convertView) {
            convertView = View.inflate(act, R.layout.album_day_list_item_1, null);
            doubleHolder = new ChildViewHolderDouble(convertView);
            convertView.setTag(R.id.adapter_holder, doubleHolder);
        } else {
            doubleHolder = (ChildViewHolderDouble) convertView.getTag(R.id.adapter_holder);
        }
        final AlbumDoc[] docRow = (AlbumDoc[]) getItem(position);
        Point[] picturesSize = getDoublePictureSize(docRow);
        for (int i = 0; i < docRow.length; i++) {
            final AlbumDoc doc = docRow[i];

            int type = doc.type;

            FrameLayout picParent = (FrameLayout) doubleHolder.pictures[i].getParent();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picParent.getLayoutParams();

            params.width = picturesSize[i].x;
            params.height = picturesSize[i].y;
            if (isLastChild(position)) {
                params.bottomMargin = leftPadding;
            } else {
                params.bottomMargin = pictureSpan * 2;
            }
            // Type 1 hides the type badge; every other type shows it.
            if (1 == type) {
                doubleHolder.type[i].setVisibility(View.GONE);
            } else {
                doubleHolder.type[i].setVisibility(View.VISIBLE);
            }
            handleTop(doc, doubleHolder.top[i]);
            int color = AppInfoMgr.get().getPicLoadingColor((docRow.length * position) + i);
            doubleHolder.pictures[i].setBackgroundColor(color);
            displayImage(doubleHolder.pictures[i], doc, "double", picturesSize[i]);

            if (isSetting) {
                doubleHolder.state[i].setVisibility(View.VISIBLE);
                dealImgBack(doubleHolder.state[i], doc, null);
            } else {
                doubleHolder.state[i].setVisibility(View.GONE);
            }
            // The cell carries its own circle as a tag, so the click handler can reach the tapped
            // cell's icon.
            doubleHolder.fl[i].setTag(doubleHolder.state[i]);

            doubleHolder.fl[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Here the icon is set before the maps change, so the circle reaches its new
                    // state when notifyDataSetChanged rebinds the row.
                    if (isSetting) {
                        dealImgBack((ImageView) v.getTag(), doc,null);
                        newDealWithChoice(doc, null);

                        notifyDataSetChanged();
                    } else {

                        onClickAlbumDayDoc(doc.docId);
                    }
                }
            });
        }
        convertView.setTag(R.id.adapter_data, docRow);
        return convertView;
    }

    @Override
    protected View getSinglePicture(View convertView, int position) {
        final ChildViewHolderSingle singleHolder;
        if (null == convertView) {
            convertView = View.inflate(act, R.layout.album_day_list_item_2, null);
            singleHolder = new ChildViewHolderSingle(convertView);
            convertView.setTag(R.id.adapter_holder, singleHolder);
        } else {
            singleHolder = (ChildViewHolderSingle) convertView.getTag(R.id.adapter_holder);
        }
        final AlbumDoc[] docRow = (AlbumDoc[]) getItem(position);
        AlbumDoc systemAlbumDoc = null;
        int color = 0;
        for (int i = 0; i < docRow.length; i++) {
            final AlbumDoc doc = docRow[i];
            if (null == doc) {
                continue;
            }
            if (0 == i) {
                systemAlbumDoc = doc;
                color = AppInfoMgr.get().getPicLoadingColor((2 * position) + 1);
            } else {
                systemAlbumDoc = doc;
                color = AppInfoMgr.get().getPicLoadingColor(0);

            }
            break;
        }
        if (null != systemAlbumDoc) {
            final AlbumDoc albumDoc = systemAlbumDoc;
            // Casting before dividing keeps the fraction; 4000 by 3000 gives 1.333 rather than 1.
            float ratio = (float) systemAlbumDoc.width / systemAlbumDoc.height;
            Point size = getSinglePictureWidth(ratio);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) singleHolder.picture.getLayoutParams();
            params.width = size.x;
            params.height = size.y;
            if (isLastChild(position)) {
                params.bottomMargin = leftPadding;
            } else {
                params.bottomMargin = 0;
            }
            handleTop(albumDoc, singleHolder.top);
            if (1 == albumDoc.type) {
                singleHolder.type.setVisibility(View.GONE);
            } else {
                singleHolder.type.setVisibility(View.VISIBLE);
            }
            String docId = albumDoc.docId;
            singleHolder.picture.setBackgroundColor(color);
            displayImage(singleHolder.picture, albumDoc, "single", size);

            // Hidden first so a recycled view does not keep a visible circle outside setting mode.
            singleHolder.state.setVisibility(View.GONE);
            if (isSetting) {
                singleHolder.state.setVisibility(View.VISIBLE);
                dealImgBack(singleHolder.state, albumDoc,null);
            }
            singleHolder.rl.setTag(singleHolder.state);
            final String finalDocId = docId;
            singleHolder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isSetting) {
                        newDealWithChoice(albumDoc,null);
                        dealImgBack((ImageView) v.getTag(), albumDoc,null);
                        notifyDataSetChanged();

                    } else {

                        onClickAlbumDayDoc(finalDocId);

                    }
                }
            });
        }
        convertView.setTag(R.id.adapter_data, docRow);
        return convertView;
    }

    @Override
    protected void handleTop(AlbumDoc doc, ImageView top) {
        top.setVisibility(View.GONE);
    }

    @Override
    protected void displayImage(final ImageView v, AlbumDoc doc, String size, Point realSize) {
        String path = doc.topPic.url;
        final String fileId = doc.topPic.fileId;
        v.setTag(fileId);

        ImageLoader.getInstance().loadImage(path, new ImageSize(realSize.x, realSize.y), builder.build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                v.setImageDrawable(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (v.getTag().equals(fileId)) {
                    v.setBackgroundResource(R.drawable.bg_blank);
                    v.setImageBitmap(loadedImage);
                }
            }
        }, fileId);
    }

    /**
     * Caches the header views; stateLl is the tap target and stateIv the circle it updates.
     */
    private class GroupViewHolder {
        TextView date;
        TextView desc;

        ImageView stateIv;
        LinearLayout stateLl;

        GroupViewHolder(View convertView) {
            date = (TextView) convertView.findViewById(R.id.item_date);
            desc = (TextView) convertView.findViewById(R.id.item_desc);
            stateIv = (ImageView) convertView.findViewById(R.id.item_pic_state);
            stateLl = (LinearLayout) convertView.findViewById(R.id.item_ll);
        }
    }
}
