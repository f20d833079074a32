/*
 * Shows a flat list that mixes SystemAlbumGroup header rows with rows of AlbumDoc arrays, and
 * keeps which docs are selected in a map the caller supplies, keyed by docId. getView picks a
 * group or child layout by item type. The header's toggle selects or clears every doc in the rows
 * below it, up to the next header. Child cells load square thumbnails through Universal Image
 * Loader and use each ImageView's tag to drop results for views that were since recycled for
 * another doc. Subclasses supply isSelecting, refreshView and onClickDoc, and each selection
 * change ends with a call to refreshView.
 */
package com.android.opo.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.MakeVideoThubnailTask;
import com.android.opo.album.system.SystemAlbumGroup;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class SystemAlbumBackupListAdapter extends BaseAdapter {

    private final String TAG = AlbumDayListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Each element is either a SystemAlbumGroup header or an AlbumDoc[] row belonging to the
     * nearest header above it; a null slot in a row marks an empty cell.
     */
    private List<Object> data;

    private final int GROUP = 0;
    private final int CHILD = GROUP + 1;
    private int column;

    private int currYear;
    private int pictureHeight;
    private DisplayImageOptions option;
    /**
     * Shared with the caller and changed in place by the group toggles and the cell flags, so the
     * caller reads the current selection from it.
     */
    private Map<String, AlbumDoc> mapLocalPicSelect;

    public SystemAlbumBackupListAdapter(Context context, List<Object> data, Map<String, AlbumDoc> mapLocalPicSelect) {
        this.context = context;
        this.data = data;
        // PARENT_LAYOUT_IDS has four entries, so rows have four columns, and every other id array
        // must be at least that long.
        this.column = PARENT_LAYOUT_IDS.length;
        currYear = OPOTools.getCurrYear();
        // Must run after context and column are set, because getPictureHeight reads resources and
        // divides by column.
        this.pictureHeight = getPictureHeight();
        this.mapLocalPicSelect = mapLocalPicSelect;
        // 异步加载图片设置
        option = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .considerExifParams(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public int getColumn() {
        return column;
    }

    /**
     * Splits the screen width left after both side paddings and the column gaps evenly across the
     * columns. For example, width 1080, padding 12 and a gap dimen of 4 (doubled to 8) give (1080
     * - 24 - 3 * 8) / 4 = 258 px per square cell.
     */
    protected final int getPictureHeight() {
        int screenWidth = AppInfoMgr.get().screenWidth;
        int columnSpace = context.getResources().getDimensionPixelSize(R.dimen.upload_grid_space) * 2; // 图片当前设置为gridView左右间距
        int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.item_1_lr_padding); // 图片当前设置为gridView左右边距
        return (screenWidth - leftPadding * 2 - (column - 1) * columnSpace) / column;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        // GROUP (0) and CHILD (1) both lie in the range 0 to 1 that the list view needs for
        // recycling rows by type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a SystemAlbumGroup is treated as a child row, and getChildView
        // casts it to AlbumDoc[].
        int type = GROUP;
        if (getItem(position) instanceof SystemAlbumGroup) {
            type = GROUP;
        } else {
            type = CHILD;
        }
        return type;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case GROUP:
                view = getGroupView(convertView, position);
                break;
            case CHILD:
                view = getChildView(convertView, position);
                break;
            default:
                view = getGroupView(convertView, position);
                break;
        }
        return view;
    }

    /**
     * Reuses the holder stored in the view's tag when the list hands back a recycled row.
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
        String strTime = group.getFinalTime(context, currYear);
        // The city line is always hidden; only the group's formatted time is shown.
        holder.cityAndDistr.setVisibility(View.GONE);
        holder.timeAndStreet.setText(strTime);

        if (!isSelecting()) {
            holder.switchTV.setVisibility(View.INVISIBLE);
        } else {
            holder.switchTV.setVisibility(View.VISIBLE);
            // The selected count is taken at bind time and captured by the listener. With
            // group.count 5 and all 5 selected, the label reads cancel and a tap clears the group;
            // with 3 selected, a tap selects all 5.
            final int count = getSelectCount(pos);
            // 判断是否选中分组
            if (count == group.count) {
                holder.switchTV.setText(R.string.choice_cancel);
            } else {
                holder.switchTV.setText(R.string.system_album_choice);
            }
            holder.switchTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count == group.count) {
                        selectOrUnSelectGroup(pos, false);
                    } else {
                        selectOrUnSelectGroup(pos, true);
                    }
                    // Rebinds the list so the header label and the cell flags reflect the new map
                    // contents.
                    refreshView();
                }
            });
        }// end_if
        return convertView;
    }

    /**
     * Walks the rows after the header at pos until the next header or the end of the list, then
     * adds or removes each doc by docId. Putting a doc that is already selected just replaces its
     * entry.
     */
    private void selectOrUnSelectGroup(int pos, boolean isSelect) {
        for (int i = pos + 1; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof SystemAlbumGroup) { // 排除到最后
                break;
            }
            AlbumDoc[] rowDoc = (AlbumDoc[]) item;
            for (int j = 0; j < rowDoc.length; j++) {
                AlbumDoc doc = rowDoc[j];
                // Stops at the first empty slot, so cells after a null in the same row are not
                // touched.
                if (null == doc) {
                    break;
                }
                if (isSelect) {
                    mapLocalPicSelect.put(doc.docId, doc);
                } else {
                    mapLocalPicSelect.remove(doc.docId);
                }
            }
        }
    }

    /**
     * Uses the same walk as selectOrUnSelectGroup and counts docs whose docId is in the map, so it
     * can be compared with group.count.
     */
    private int getSelectCount(int pos) {
        int count = 0;
        for (int i = pos + 1; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof SystemAlbumGroup) { // 排除到最后
                break;
            }
            AlbumDoc[] rowDoc = (AlbumDoc[]) item;
            for (int j = 0; j < rowDoc.length; j++) {
                AlbumDoc doc = rowDoc[j];
                if (null == doc) {
                    break;
                }
                if (mapLocalPicSelect.containsKey(doc.docId)) {
                    count++;
                }
            }
        }
        return count;
    }

    private View getChildView(View convertView, final int pos) {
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
            final AlbumDoc doc = rowDoc[i];
            if (null != doc) {
                // Gives each cell a running index for its placeholder colour; for example, row 2,
                // cell 1 with four columns gives 4 * 2 + 1 = 9.
                final int idx = column * pos + i;
                holder.parents[i].setVisibility(View.VISIBLE);
                holder.flags[i].setVisibility(View.GONE);
                // Key of the form "<fileId>_thumb". It is stored as the view tag and passed as the
                // loader's last argument, so async callbacks can check that the view still shows
                // this doc.
                final String fileId = String.format(
                        "%s_%s",
                        doc.detailPic.fileId,
                        "thumb");
                // Wraps the local path as a file URI so the loader reads the image from disk.
                final String path = ImageDownloader.Scheme.FILE
                        .wrap(doc.detailPic.url);
                final ImageView iv = holder.pictures[i];
                // Set before any async work starts, so a thumbnail task or load that finishes
                // after the view was rebound sees a different tag.
                iv.setTag(fileId);
                iv.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(idx));

                // ---> 视频特殊处理
                if (doc.type == 3) {
                    holder.player[i].setVisibility(View.VISIBLE);
                    holder.playerTxt[i].setText(doc.playTime);
                    final File file = new File(doc.detailPic.url);
                    // When the thumbnail file is missing, MakeVideoThubnailTask is given
                    // topPic.topUrl and detailPic.url. The image is loaded only if the task
                    // reports true and the view still carries this doc's tag.
                    if (!file.exists()) {
                        MakeVideoThubnailTask task = new MakeVideoThubnailTask(
                                context, doc.topPic.topUrl, doc.detailPic.url) {
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                if (false != aBoolean && fileId.equals(iv.getTag())) {
                                    setImg(path, iv, doc, fileId);
                                }
                            }
                        };
                        task.execute();
                    } else {
                        setImg(path, iv, doc, fileId);
                    }

                } else {
                    holder.player[i].setVisibility(View.GONE);
                    setImg(path, iv, doc, fileId);
                }

                // 点击
                holder.pictures[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDoc(doc, pos);
                    }
                });

                // Flags appear only in selection mode. Otherwise they are made INVISIBLE, so they
                // keep their space in the cell.
                if (isSelecting()) {
                    holder.flags[i].setVisibility(View.VISIBLE);
                    // 更新选中状态
                    if (mapLocalPicSelect.containsKey(doc.docId)) {
                        holder.flags[i].setImageResource(R.drawable.ic_select_circle);
                    } else {
                        holder.flags[i].setImageResource(R.drawable.ic_unselect_circle);
                    }
                    // 选中
                    holder.flags[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mapLocalPicSelect.containsKey(doc.docId)) {
                                mapLocalPicSelect.remove(doc.docId);
                            } else {
                                mapLocalPicSelect.put(doc.docId, doc);
                            }
                            refreshView();
                        }
                    });
                } else {
                    holder.flags[i].setVisibility(View.INVISIBLE);
                }
            } else {
                // Empty slots collapse with GONE, so a short last row shows only its filled cells.
                holder.parents[i].setVisibility(View.GONE);
            } // end_if
        } // end_for
        return convertView;
    }

    /**
     * Requests a bitmap at the cell's square size using the memory-only cache options. On start
     * the view's tag is set again and its old image is cleared. On completion the bitmap is
     * applied only if the tag still matches; its size is then written to doc.width and doc.height,
     * and the loading colour is replaced by bg_blank.
     */
    private void setImg(final String path, final ImageView iv, final AlbumDoc doc, final String fileId) {
        ImageLoader.getInstance().loadImage(
                path,
                new ImageSize(pictureHeight, pictureHeight),
                option,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        iv.setTag(fileId);
                        iv.setImageDrawable(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (iv.getTag().equals(fileId)) {
                            doc.width = loadedImage.getWidth();
                            doc.height = loadedImage.getHeight();
                            iv.setImageBitmap(loadedImage);
                            iv.setBackgroundResource(R.drawable.bg_blank);
                        }
                    }
                },
                fileId);
    }

    /**
     * Controls whether the group toggles and the per-cell flags are shown.
     */
    protected abstract boolean isSelecting();

    /**
     * Called after each selection change; the subclass is expected to make the list rebind.
     */
    protected abstract void refreshView();

    /**
     * Receives the tapped doc together with the position of the row that contains it.
     */
    protected abstract void onClickDoc(AlbumDoc doc, int pos);


    private class GroupViewHolder {

        TextView cityAndDistr;
        TextView timeAndStreet;
        TextView switchTV;


        GroupViewHolder(View v) {
            cityAndDistr = (TextView) v.findViewById(R.id.city_and_distr);
            timeAndStreet = (TextView) v.findViewById(R.id.time_and_street);
            switchTV = (TextView) v.findViewById(R.id.selector_switch);
        }
    }

    /**
     * Holds one view per column, looked up through the id arrays. Each cell's parent is sized to a
     * pictureHeight square through LinearLayout.LayoutParams, so that parent must sit inside a
     * LinearLayout.
     */
    private class ChildViewHolder {
        RelativeLayout[] parents;
        ImageView[] pictures;
        ImageView[] flags;
        RelativeLayout[] player;
        TextView[] playerTxt;

        ChildViewHolder(View v) {
            parents = new RelativeLayout[column];
            pictures = new ImageView[column];
            flags = new ImageView[column];
            player = new RelativeLayout[column];
            playerTxt = new TextView[column];
            for (int i = 0; i < column; i++) {
                parents[i] = (RelativeLayout) v.findViewById(PARENT_LAYOUT_IDS[i]);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parents[i].getLayoutParams();
                params.width = pictureHeight;
                params.height = pictureHeight;
                pictures[i] = (ImageView) v.findViewById(PICTURE_IV_IDS[i]);
                flags[i] = (ImageView) v.findViewById(FLAG_IV_IDS[i]);
                player[i] = (RelativeLayout) v.findViewById(PALYER_RL_IDS[i]);
                playerTxt[i] = (TextView) v.findViewById(PLAYER_TEXT_IDS[i]);
            }
        }
    }

    /**
     * Index i in each id array names the view for column i of system_album_day_list_child.
     */
    private static final int[] PARENT_LAYOUT_IDS = {
            R.id.item_parent_1, R.id.item_parent_2, R.id.item_parent_3,
            R.id.item_parent_4
    };

    private static final int[] PICTURE_IV_IDS = {
            R.id.item_pic_1, R.id.item_pic_2, R.id.item_pic_3, R.id.item_pic_4
    };

    private static final int[] FLAG_IV_IDS = {
            R.id.item_pic_state_1, R.id.item_pic_state_2,
            R.id.item_pic_state_3, R.id.item_pic_state_4
    };
    private static final int[] PALYER_RL_IDS = {
            R.id.item_player_1, R.id.item_player_2,
            R.id.item_player_3, R.id.item_player_4
    };
    private static final int[] PLAYER_TEXT_IDS = {
            R.id.item_player_text_1, R.id.item_player_text_2,
            R.id.item_player_text_3, R.id.item_player_text_4
    };
}
