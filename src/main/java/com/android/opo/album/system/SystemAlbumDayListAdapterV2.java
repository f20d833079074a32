/*
 * Backs a list whose entries are either a date/place header (SystemAlbumGroup) or a row of up to
 * four AlbumDoc thumbnails; each header owns the rows that follow it until the next header.
 * Selection is kept in the map held by SystemAlbumGlobalData, and both a header's select-all
 * switch and each cell's flag write to it, then call refreshOtherView. Headers that have
 * coordinates but no district or street start a BatchLocation lookup; a successful lookup is saved
 * to a disk cache and triggers a redraw. Subclasses decide the upload state, cell clicks, the
 * refresh after selection changes and the backup badge.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDoc;
import com.android.opo.home.Address;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.BatchLocation;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SystemAlbumDayListAdapterV2 extends BaseAdapter {
    private final String TAG = AlbumDayListAdapter.class.getSimpleName();
    private Context context;
    //由SystemAlbumGroup和AlbumDoc[]两部分组成
    private List<Object> data;
    /**
     * This is the map object held by SystemAlbumGlobalData, not a copy, so selections made here
     * are visible to anything else that reads the global map.
     */
    private Map<String, AlbumDoc> mapLocalPicSelect;
    /**
     * getItemViewType returns only these two values, and BaseAdapter requires them to lie in 0 to
     * getViewTypeCount()-1.
     */
    private final int GROUP = 0;
    private final int CHILD = 1;
    /**
     * Set in the constructor to the number of cell ids, which is 4. The ChildViewHolder arrays and
     * the cell width are both sized from this value.
     */
    private int column = 0;
    private int currYear;
    private int pictureHeight;
    private DisplayImageOptions option;
    private boolean isSelectOnePic;
    /**
     * Keys have the form "lat,lng". A key is added before its lookup starts and removed if the
     * lookup fails, so a present key means the lookup is either done or still running.
     */
    private Map<String, Address> mapLatLngAddr;
    /**
     * The file that getCacheAddress rewrites with the full list of resolved addresses.
     */
    private String addressCachePath;

    /**
     * The adapter keeps the caller's list object, and resetData later changes that same object in
     * place.
     */
    public SystemAlbumDayListAdapterV2(Context context, List<Object> data) {
        this.addressCachePath = FileMgr.getSystemAlbumAddressConfig(context);
        this.context = context;
        this.data = data;
        // column must be set before getPictureHeight runs on the next line. With the field's
        // initial value of 0, the division there would throw.
        this.column = PARENT_LAYOUT_IDS.length;
        this.currYear = OPOTools.getCurrYear();
        this.pictureHeight = getPictureHeight();
        this.isSelectOnePic = SystemAlbumGlobalData.get().isSelectOnePic;
        this.mapLocalPicSelect = SystemAlbumGlobalData.get().mapLocalPicSelect;
        // Thumbnails are kept in the memory cache only and are decoded as RGB_565, which uses half
        // the memory of ARGB_8888 and has no alpha channel.
        this.option = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(false)
                .considerExifParams(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mapLatLngAddr = SystemAlbumGlobalData.get().mapLatLngAddr;
    }

    //得到缩略图像素
    protected final int getPictureHeight() {
        int screenWidth = AppInfoMgr.get().screenWidth;
        int space = context.getResources().getDimensionPixelSize(R.dimen.upload_grid_space) * 2;
        int paddingLR = context.getResources().getDimensionPixelSize(R.dimen.item_1_lr_padding);
        int availableWidth = screenWidth - paddingLR * 2;
        int co = (availableWidth - (column - 1) * space) / column;
        return co;
    }

    /**
     * Replaces the contents of the list in place and does not notify the list view, so the caller
     * must call notifyDataSetChanged.
     */
    public void resetData(List<Object> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    //根据docId得到所在位置
    public int getSelectionFromDocId(String docId) {
        int sel = 0;
        for (int i = 0; i < data.size(); i++) {
            Object object = data.get(i);
            if (object instanceof AlbumDoc[]) {
                object = (AlbumDoc[]) object;
                AlbumDoc[] childDoc = (AlbumDoc[]) object;
                for (int j = 0; j < childDoc.length; j++) {
                    if (childDoc[j] != null) {
                        if (childDoc[j].docId.equals(docId)) {
                            sel = i;
                            break;
                        }
                    }
                }
            }
        }
        return sel;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only SystemAlbumGroup entries are headers; every other entry is treated as an AlbumDoc[]
        // row.
        return (getItem(position) instanceof SystemAlbumGroup ? GROUP : CHILD);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always returns 0. ListView does not rely on this because hasStableIds is not overridden
        // and stays false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;
        int type = getItemViewType(position);

        // getItemViewType only yields GROUP or CHILD, so the default branch just repeats the
        // header path as a fallback.
        switch (type) {
            case GROUP:
                contentView = getGroupView(convertView, position);
                break;
            case CHILD:
                contentView = getChildView(convertView, position);
                break;
            default:
                contentView = getGroupView(convertView, position);
                break;
        }
        return contentView;
    }

    /**
     * ListView recycles views separately for each view type, so a convertView passed here was
     * inflated as a header and carries a GroupViewHolder tag.
     */
    private View getGroupView(View convertView, final int pos) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final SystemAlbumGroup group = (SystemAlbumGroup) getItem(pos);
        Address addr = group.address;
        String strTime = group.getFinalTime(context, currYear);
        // A location counts as known only when both lat and lng are nonzero; a zero in either
        // coordinate hides the city line.
        if (addr.lat != 0 && addr.lng != 0) {
            holder.cityAndDistr.setVisibility(View.VISIBLE);
            // The place has not been resolved yet, so only the time is shown and a lookup is
            // started for this coordinate pair.
            if (TextUtils.isEmpty(addr.district) && TextUtils.isEmpty(addr.street)) {
                holder.timeAndStreet.setText(strTime);
                holder.cityAndDistr.setText("");
                String key = group.address.lat + "," + group.address.lng;
                // Because requestAddress adds the key before its lookup begins, rebinding the same
                // header while a lookup is running does not start a second request.
                if (!mapLatLngAddr.containsKey(key)) {
                    requestAddress(key, addr);
                }
            } else {
                if (TextUtils.isEmpty(addr.district)) {
                    holder.cityAndDistr.setText(addr.city);
                } else {
                    // For example, city "A" and district "B" give "A-B".
                    holder.cityAndDistr.setText(String.format("%s-%s", addr.city, addr.district));
                }
                holder.timeAndStreet.setText(String.format("%s  %s", strTime, addr.street));
            }
        } else {
            holder.cityAndDistr.setVisibility(View.GONE);
            holder.timeAndStreet.setText(strTime);
        }
        // The listener is cleared as well as hidden, because a recycled header view could still
        // hold a click listener from a group bound earlier.
        if (isSelectOnePic) {
            holder.switchTV.setVisibility(View.INVISIBLE);
            holder.switchTV.setOnClickListener(null);
        } else {
            if (!SystemAlbumGlobalData.get().isSelecting) {
                holder.switchTV.setVisibility(View.INVISIBLE);
            } else {
                holder.switchTV.setVisibility(View.VISIBLE);
                //此组的所有选中个数
                final int count = getSelectCount(pos);
                // When every doc in the group is selected, the switch offers to cancel the
                // selection; otherwise it offers to select all.
                if (count == group.count) {
                    holder.switchTV.setText(R.string.choice_cancel);
                } else {
                    holder.switchTV.setText(R.string.system_album_choice);
                }
                holder.switchTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (count == group.count) {
                            //全部选中后,点击切换成未选中状态
                            selectOrUnSelectGroup(pos, false);
                        } else {
                            selectOrUnSelectGroup(pos, true);
                        }
                        refreshOtherView();
                    }
                });
            }
        }
        return convertView;
    }

    //一键全选或者取消
    private void selectOrUnSelectGroup(int pos, boolean isSelect) {
        List<AlbumDoc> toSelectList = new ArrayList<AlbumDoc>();
        for (int i = pos + 1; i < getCount(); i++) {
            Object object = getItem(i);
            if (object instanceof SystemAlbumGroup) {
                break;
            }
            // Every entry that is not a header is assumed to be an AlbumDoc[] row; any other type
            // would throw ClassCastException here.
            object = (AlbumDoc[]) object;
            AlbumDoc[] rowDoc = (AlbumDoc[]) object;
            for (int j = 0; j < rowDoc.length; j++) {
                AlbumDoc doc = rowDoc[j];
                if (doc == null) {
                    break;
                }
                if (isSelect) {
                    //正在上传--->先缓存(有个数限制)
                    if (isUploading()) {
                        //视频不上传
                        if (doc.type != 3 && !mapLocalPicSelect.containsKey(doc.docId)) {
                            toSelectList.add(doc);
                        }
                    } else {
                        mapLocalPicSelect.put(doc.docId, doc);
                    }
                } else {
                    mapLocalPicSelect.remove(doc.docId);
                }
            }
        }
        if (toSelectList.size() > 0) {
            if (mapLocalPicSelect.size() + toSelectList.size() > GlobalXUtil.get().config.uploadLimit) {
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.upload_pic_max_desc, GlobalXUtil.get().config.uploadLimit));
            } else {
                for (AlbumDoc albumDoc : toSelectList) {
                    mapLocalPicSelect.put(albumDoc.docId, albumDoc);
                }
            }
        }
    }

    //得到此GROUP的所有选中个数
    private int getSelectCount(int pos) {
        int count = 0;
        for (int i = pos + 1; i < getCount(); i++) {
            Object object = getItem(i);
            if (object instanceof SystemAlbumGroup) {
                break;
            }
            object = (AlbumDoc[]) object;
            AlbumDoc[] rowDoc = (AlbumDoc[]) object;
            for (int j = 0; j < rowDoc.length; j++) {
                AlbumDoc doc = rowDoc[j];
                if (doc == null) {
                    break;
                }
                if (mapLocalPicSelect.containsKey(doc.docId)) {
                    count++;
                }
            }
        }
        return count;
    }

    private class GroupViewHolder {
        TextView cityAndDistr;
        TextView timeAndStreet;
        TextView switchTV;

        GroupViewHolder(View view) {
            cityAndDistr = (TextView) view.findViewById(R.id.city_and_distr);
            timeAndStreet = (TextView) view.findViewById(R.id.time_and_street);
            switchTV = (TextView) view.findViewById(R.id.selector_switch);
        }
    }

    /**
     * Throws ClassCastException if the adapter was created with any other Context.
     */
    protected BaseActivity getActivity() {
        return ((SystemAlbumTimeSortActivity) context);
    }

    /**
     * The key is recorded before the lookup starts so that other binds skip this coordinate pair.
     * On success, the original coordinates are written back to the located address, the address is
     * saved to disk, and the whole list is redrawn so the header can show its district and street.
     * On failure, the key is removed so a later bind can retry.
     */
    private void requestAddress(final String key, final Address address) {
        AlbumDoc doc = new AlbumDoc();
        doc.address = address;
        final double lng = address.lng;
        final double lat = address.lat;
        mapLatLngAddr.put(key, address);
        BatchLocation batchLocation = new BatchLocation(doc) {
            @Override
            protected void end() {
                if (result) {
                    doc.address.lat = lat;
                    doc.address.lng = lng;
                    getCacheAddress(doc.address);
                    notifyDataSetChanged();
                } else {
                    mapLatLngAddr.remove(key);
                }
            }
        };
        batchLocation.start();
    }


    /**
     * Only addresses that have a city are saved. The existing cache is read in full, the new
     * address is appended, and the whole list is written back to addressCachePath.
     */
    private void getCacheAddress(Address address) {
        if (!TextUtils.isEmpty(address.city)) {
            List<Address> addresses = new ArrayList<Address>();
            SystemAlbumGlobalData.get().readAddressAlbumDisk(addresses);
            addresses.add(address);
            OPOTools.writeOPONodeList2DiskCache(addresses, addressCachePath);
        }
    }

    /**
     * One slot per column. The constructor makes every cell a square pictureHeight pixels wide and
     * high by changing its existing LinearLayout params.
     */
    private class ChildViewHolder {
        RelativeLayout parents[] = new RelativeLayout[column];
        ImageView[] pictures = new ImageView[column];
        ImageView[] flags = new ImageView[column]; //选择标志
        ImageView[] backupFlags = new ImageView[column]; //备份标志
        RelativeLayout[] player = new RelativeLayout[column]; //视频时间
        TextView[] playerTxt = new TextView[column];

        ChildViewHolder(View view) {
            for (int i = 0; i < column; i++) {
                parents[i] = (RelativeLayout) view.findViewById(PARENT_LAYOUT_IDS[i]);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parents[i].getLayoutParams();
                lp.width = pictureHeight;
                lp.height = pictureHeight;
                pictures[i] = (ImageView) view.findViewById(PICTURE_IV_IDS[i]);
                flags[i] = (ImageView) view.findViewById(FLAG_IV_IDS[i]);
                backupFlags[i] = (ImageView) view.findViewById(BACKUP_FLAG_IDS[i]);
                player[i] = (RelativeLayout) view.findViewById(PLAYER[i]);
                playerTxt[i] = (TextView) view.findViewById(PLAYER_TEXT[i]);
            }
        }
    }

    /**
     * Each of these id arrays holds four entries and is indexed by column position. All of them
     * must be the same length as PARENT_LAYOUT_IDS, because that length sets column.
     */
    private static final int PARENT_LAYOUT_IDS[] = new int[]{
            R.id.item_parent_1, R.id.item_parent_2, R.id.item_parent_3, R.id.item_parent_4};
    private static final int PICTURE_IV_IDS[] = new int[]{
            R.id.item_pic_1, R.id.item_pic_2, R.id.item_pic_3, R.id.item_pic_4};
    private static final int FLAG_IV_IDS[] = new int[]{
            R.id.item_pic_state_1, R.id.item_pic_state_2, R.id.item_pic_state_3, R.id.item_pic_state_4};
    private static final int BACKUP_FLAG_IDS[] = new int[]{
            R.id.item_pic_backup_flag_1, R.id.item_pic_backup_flag_2, R.id.item_pic_backup_flag_3, R.id.item_pic_backup_flag_4};
    private static final int PLAYER[] = new int[]{
            R.id.item_player_1, R.id.item_player_2, R.id.item_player_3, R.id.item_player_4};
    private static final int PLAYER_TEXT[] = new int[]{
            R.id.item_player_text_1, R.id.item_player_text_2, R.id.item_player_text_3, R.id.item_player_text_4};


    /**
     * A null cell in the row is hidden with GONE, so a short last row leaves its trailing slots
     * empty.
     */
    private View getChildView(View convertView, int pos) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(pos);
        for (int i = 0; i < rowDoc.length; i++) {
            //不同列,此列为null
            if (rowDoc[i] == null) {
                holder.parents[i].setVisibility(View.GONE);
            } else {
                final AlbumDoc doc = rowDoc[i];
                // A running cell index across rows; for example, column 4, pos 5 and i 2 give 22.
                // It is passed to getPicLoadingColor to choose the placeholder background.
                final int idx = column * pos + i;
                holder.parents[i].setVisibility(View.VISIBLE);
                //默认不显示
                holder.flags[i].setVisibility(View.GONE);
                // For example, fileId "abc" becomes "abc_thumb". This value tags the ImageView and
                // is passed to the loader, so late callbacks can tell whether the view still shows
                // this doc.
                final String fileId = String.format("%s_%s", doc.detailPic.fileId, "thumb");
                final String path = ImageDownloader.Scheme.FILE.wrap(doc.detailPic.url);
                final ImageView iv = holder.pictures[i];
                iv.setTag(fileId);
                iv.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(idx)); //底色
                if (doc.type == 3) {
                    holder.player[i].setVisibility(View.VISIBLE);
                    holder.playerTxt[i].setText(doc.playTime);
                    //还没有缩略图,先截取
                    if (!new File(doc.detailPic.url).exists()) {
                        MakeVideoThubnailTask makeVideoThubnailTask = new MakeVideoThubnailTask(context, doc.topPic.topUrl, doc.detailPic.url) {
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                if (aBoolean && fileId.equals(iv.getTag())) {
                                    setImg(path, iv, fileId);
                                }
                            }
                        };
                        makeVideoThubnailTask.execute();
                    } else {
                        setImg(path, iv, fileId);
                    }
                } else {
                    holder.player[i].setVisibility(View.GONE);
                    setImg(path, iv, fileId);
                }

                // A new listener is set on every bind, so it always refers to the doc and position
                // currently shown in this cell.
                holder.pictures[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDoc(doc, pos);
                    }
                });

                if (isSelectOnePic) {
                    holder.flags[i].setVisibility(View.INVISIBLE);
                } else {
                    //选择状态下,显示选择标志
                    if (SystemAlbumGlobalData.get().isSelecting) {
                        holder.flags[i].setVisibility(View.VISIBLE);
                        if (mapLocalPicSelect.containsKey(doc.docId)) {
                            holder.flags[i].setImageResource(R.drawable.ic_select_circle);
                        } else {
                            holder.flags[i].setImageResource(R.drawable.ic_unselect_circle);
                        }

                        //备份标记
                        if (isShowBackupFlag(doc)) {
                            holder.backupFlags[i].setVisibility(View.VISIBLE);
                        } else {
                            holder.backupFlags[i].setVisibility(View.INVISIBLE);
                        }

                        // Removes a selected doc or adds an unselected one. The upload limit
                        // applies only while an upload is running; for example, with a limit of
                        // 100 and 100 already selected, 101 exceeds the limit, so the doc is
                        // refused and a toast is shown.
                        holder.flags[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mapLocalPicSelect.containsKey(doc.docId)) {
                                    mapLocalPicSelect.remove(doc.docId);
                                } else {
                                    //正在上传
                                    boolean canAdd = true;
                                    if (isUploading()) {
                                        if (mapLocalPicSelect.size() + 1 > GlobalXUtil.get().config.uploadLimit) {
                                            canAdd = false;
                                        }
                                    }
                                    if (canAdd) {
                                        mapLocalPicSelect.put(doc.docId, doc);
                                    } else {
                                        OPOToast.show(R.drawable.ic_warning, context.getString(R.string.upload_pic_max_desc, GlobalXUtil.get().config.uploadLimit));
                                    }
                                }
                                refreshOtherView();
                            }
                        });

                        //正在上传-->隐藏选择标志
                        if (isUploading()) {
                            //视频不能上传
                            if (doc.type == 3) {
                                holder.flags[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        holder.flags[i].setVisibility(View.INVISIBLE);
                        holder.backupFlags[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Uses loadImage with a square target size, not displayImage, so the listener sets the bitmap
     * itself. The start callback resets the tag and clears the old picture. The complete callback
     * sets the bitmap and replaces the placeholder colour only if the view's tag still equals
     * fileId.
     */
    private void setImg(String path, final ImageView iv, final String fileId) {
        ImageLoader.getInstance().loadImage(path, new ImageSize(pictureHeight, pictureHeight), option,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        iv.setTag(fileId);
                        iv.setImageDrawable(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (iv.getTag().equals(fileId)) {
                            iv.setImageBitmap(loadedImage);
                            iv.setBackgroundResource(R.drawable.bg_blank);
                        }
                    }
                }, fileId);
    }


    /**
     * While this returns true, selection is capped at the configured upload limit and videos
     * cannot be selected.
     */
    protected abstract boolean isUploading();

    protected abstract void onClickDoc(AlbumDoc doc, int pos);

    /**
     * Called after every selection change made from a header switch or a cell flag.
     */
    protected abstract void refreshOtherView();

    /**
     * Consulted only in selecting mode to decide whether a cell shows its backup badge.
     */
    protected abstract boolean isShowBackupFlag(AlbumDoc doc);
}
