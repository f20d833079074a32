/*
 * Backs a list whose items in allData are of three kinds: an Album header, AlbumGroup headings, or
 * AlbumDoc[] rows with two slots. getItemViewType picks one of four layouts from the item's class
 * and from how many slots are filled, and getView sends each kind to its own builder. Row sizes
 * come from the screen width and two dimension resources. Images go through Universal Image Loader
 * with a per-file, per-layout cache key. Subclasses supply the group view and the top-flag
 * handling, and may override the click hook.
 */
package com.android.opo.album;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public abstract class AlbumDayListAdapter extends BaseAdapter {
    private final String TAG = AlbumDayListAdapter.class.getSimpleName();

    /**
     * These four type values must stay within 0..3 because getViewTypeCount reports 4 types.
     */
    private final int HEADER = 0;
    private final int GROUP = 1;
    private final int DOUBLE_PIC = 2;
    private final int SINGLE_PIC = 3;

    // 每行左右两项的控件ID
    protected final int IDS[][] = {
            {R.id.item_pic_1, R.id.item_top_flag_1, R.id.item_type_1,
                    R.id.item_state_1, R.id.item_fl_1, R.id.item_player_1,
                    R.id.item_player_text_1, R.id.item_player_parent_1},
            {R.id.item_pic_2, R.id.item_top_flag_2, R.id.item_type_2,
                    R.id.item_state_2, R.id.item_fl_2, R.id.item_player_2,
                    R.id.item_player_text_2, R.id.item_player_parent_2}};
    protected BaseActivity act;
    public List<Object> allData;
    protected int leftPadding;
    protected int pictureSpan;
    private DisplayImageOptions options;
    protected int currYear;
    private int column;

    public AlbumDayListAdapter(BaseActivity act, List<Object> allData) {
        this.act = act;
        this.allData = allData;
        leftPadding = act.getResources().getDimensionPixelSize(
                R.dimen.al_head_lr_margin);
        pictureSpan = act.getResources().getDimensionPixelSize(
                R.dimen.al_item_lr_padding);
        currYear = OPOTools.getCurrYear();
        // column is 2, the number of slot rows in IDS; the double-row holder arrays are sized the
        // same way.
        column = IDS.length;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .build();
    }

    public int getColumn() {
        return column;
    }

    // 获取单列照片的宽和高
    public Point getSinglePictureWidth(float ratio) {
        // Full width minus both side margins. A portrait or square picture (ratio <= 1) is shown
        // square, and a landscape one is shortened. For example, with a 1080 screen and 30
        // padding, width is 1020; ratio 2 gives height 510, and ratio 0.5 gives 1020x1020.
        int width = AppInfoMgr.get().screenWidth - leftPadding * 2;
        int height = width;
        if (ratio > 1.0f) {
            height = (int) (width / ratio);
        }
        return new Point(width, height);
    }

    // 获取左右2边视频/照片的宽度和高度
    public Point[] getDoublePictureSize(AlbumDoc[] rowDoc) {
        float screenW = AppInfoMgr.get().screenWidth;
        // The space left for both pictures after one span and one side padding on each side.
        float totalLength = screenW - (pictureSpan + leftPadding) * 2;

        int noData = 0;
        // This reads both slots, so it expects a full two-slot row, which DOUBLE_PIC guarantees.
        // Any zero dimension falls back to two equal squares, which also avoids dividing by zero
        // below.
        for (int i = 0; i < rowDoc.length; i++) {
            noData |= rowDoc[i].width == 0 ? 1 : 0;
            noData |= rowDoc[i].height == 0 ? 1 : 0;
        }
        if (noData != 0) {
            int w = (int) (totalLength / 2f);
            Point result[] = {new Point(w, w), new Point(w, w)};
            return result;
        }

        // Both pictures are scaled to a common height so that their widths add up to totalLength.
        // For example, take left 400x300 and right 300x600 with totalLength 1000: the offset is
        // 0.5, rRToL is (400/0.5)/300 = 2.667, rightWidth is 272.7, leftWidth is 727.3, and both
        // heights are 545.5.
        float leftRatioAndRightRatio = rowDoc[0].width / (float) rowDoc[0].height;
        float leftHeightOffset = rowDoc[0].height / (float) rowDoc[1].height;
        float rightRatio = rowDoc[1].width;
        // When the left picture is taller, the right width is scaled up instead. For example, left
        // 400x600 and right 300x300 give rightRatio 600 and rRToL 0.667, so the widths are 400 and
        // 600 and both heights are 600.
        if (leftHeightOffset > 1f) {
            rightRatio *= leftHeightOffset;
            leftHeightOffset = 1f;
        }

        // 左边相对于右边的宽度比例：rRToL
        float rRToL = (rowDoc[0].width / leftHeightOffset) / (float) rightRatio;
        float rightWidth = totalLength / (1f + rRToL);
        float leftWidth = rightWidth * rRToL;
        float leftHeight = leftWidth / leftRatioAndRightRatio;
        // Only the height is capped, at the screen width. The widths keep their computed values,
        // and the right height simply copies the left one.
        if (leftHeight > AppInfoMgr.get().screenWidth)
            leftHeight = AppInfoMgr.get().screenWidth;
        float rightHeight = leftHeight;
        Point result[] = new Point[]{new Point((int) leftWidth, (int) leftHeight), new Point((int) rightWidth, (int) rightHeight),};
        return result;
    }

    @Override
    public int getCount() {
        return allData.size();
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        // Past the end this returns null, and isLastChild relies on that to detect the final row.
        if (position < getCount())
            result = allData.get(position);
        return result;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof Album) {
            return HEADER;
        }
        if (o instanceof AlbumGroup) {
            return GROUP;
        }
        // Any item that is neither Album nor AlbumGroup is cast to AlbumDoc[] and must have at
        // least two slots. A row with either slot null is drawn as a single picture.
        AlbumDoc[] adArr = (AlbumDoc[]) o;
        if (adArr[0] != null && adArr[1] != null) {
            return DOUBLE_PIC;
        } else {
            return SINGLE_PIC;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        int type = getItemViewType(position);
        switch (type) {
            case HEADER:
                result = getHeader(convertView);
                break;
            case GROUP:
                result = getGroup(convertView, position);
                break;
            case DOUBLE_PIC:
                result = getDoublePicture(convertView, position);
                break;
            case SINGLE_PIC:
                result = getSinglePicture(convertView, position);
                break;
            default:
                result = getHeader(convertView);
                break;
        }
        return result;
    }

    private View getHeader(View convertView) {
        // The header view is built only inside an AlbumActivity; otherwise convertView is returned
        // unchanged, which may be null.
        if (act instanceof AlbumActivity) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                AlbumListHeaderView v = new AlbumListHeaderView(
                        (AlbumActivity) act);
                holder = new HeaderViewHolder(v);
                v.setTag(holder);
                convertView = v;
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            AlbumListHeaderView v = (AlbumListHeaderView) holder.v;
            // The header refreshes on every bind, not only when it is first created.
            v.refresh();
        }
        return convertView;
    }

    protected abstract View getGroup(View convertView, int position);

    protected abstract void handleTop(AlbumDoc ad, ImageView iv);

    private class HeaderViewHolder {
        View v;

        public HeaderViewHolder(View v) {
            this.v = v;
        }
    }

    /**
     * A row counts as last in its group when the next item is a group heading or the list ends.
     * Callers use this to give that row the outer padding as its bottom margin.
     */
    public boolean isLastChild(int position) {
        boolean result = false;
        Object o = getItem(position + 1);
        if (o == null || o instanceof AlbumGroup) {
            result = true;
        }
        return result;
    }

    public class ChildViewHolderDouble {
        public ImageView[] pictures = new ImageView[IDS.length];
        public ImageView[] top = new ImageView[IDS.length];
        public ImageView[] type = new ImageView[IDS.length];
        public ImageView[] state = new ImageView[IDS.length];
        public FrameLayout[] fl = new FrameLayout[IDS.length];
        public RelativeLayout[] playerRl = new RelativeLayout[IDS.length];
        public TextView[] playerTxt = new TextView[IDS.length];
        private FrameLayout[] playerParent = new FrameLayout[IDS.length];

        public ChildViewHolderDouble(View v) {
            for (int i = 0; i < pictures.length; i++) {
                pictures[i] = (ImageView) v.findViewById(IDS[i][0]);
                top[i] = (ImageView) v.findViewById(IDS[i][1]);
                type[i] = (ImageView) v.findViewById(IDS[i][2]);
                state[i] = (ImageView) v.findViewById(IDS[i][3]);
                fl[i] = (FrameLayout) v.findViewById(IDS[i][4]);
                playerRl[i] = (RelativeLayout) v.findViewById(IDS[i][5]);
                playerTxt[i] = (TextView) v.findViewById(IDS[i][6]);
                playerParent[i] = (FrameLayout) v.findViewById(IDS[i][7]);
            }
        }

    }

    public class ChildViewHolderSingle {
        public ImageView picture;
        public ImageView top;
        public ImageView type;
        public ImageView state;
        public RelativeLayout rl;
        public RelativeLayout playerRl;
        public TextView playerTxt;
        public FrameLayout playerParent;
        private int defaultBottomMargin;

        public ChildViewHolderSingle(View v) {
            picture = (ImageView) v.findViewById(R.id.item_pic_1);
            top = (ImageView) v.findViewById(R.id.item_top_flag_1);
            type = (ImageView) v.findViewById(R.id.item_type_1);
            state = (ImageView) v.findViewById(R.id.item_state_1);
            rl = (RelativeLayout) v.findViewById(R.id.album_day_list_item_2_rl);
            playerRl = (RelativeLayout) v.findViewById(R.id.item_player_1);
            playerTxt = (TextView) v.findViewById(R.id.item_player_text_1);
            playerParent = (FrameLayout) v.findViewById(R.id.item_player_parent_1);
            // The margin from the inflated layout is captured before any bind changes it, so a
            // recycled view that last served as a group's final row can get its normal spacing
            // back.
            defaultBottomMargin = ((RelativeLayout.LayoutParams) playerParent.getLayoutParams()).bottomMargin;
        }

    }

    protected View getDoublePicture(View convertView, int position) {
        final ChildViewHolderDouble holder;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.album_day_list_item_1,
                    null);
            holder = new ChildViewHolderDouble(convertView);
            // The holder is stored under a keyed tag, so the row data can sit beside it under
            // adapter_data.
            convertView.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (ChildViewHolderDouble) convertView
                    .getTag(R.id.adapter_holder);
        }

        final AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(position);
        Point[] picturesSize = getDoublePictureSize(rowDoc);

        for (int i = 0; i < rowDoc.length; i++) {
            final AlbumDoc doc = rowDoc[i];
            int type = doc.type;

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.fl[i].getLayoutParams();
            param.width = picturesSize[i].x;
            param.height = picturesSize[i].y;
            // The margin is set on every bind because recycled views keep whatever value they were
            // last given.
            if (isLastChild(position))
                param.bottomMargin = leftPadding;
            else
                param.bottomMargin = pictureSpan * 2;

            // Type 3 shows the player overlay with the doc's playTime; every other type hides it.
            if (type == 3) {
                holder.playerRl[i].setVisibility(View.VISIBLE);
                holder.playerTxt[i].setText(doc.playTime);
            } else {
                holder.playerRl[i].setVisibility(View.GONE);
            }

            handleTop(doc, holder.top[i]);

            // The index position*2+i gives each slot of each row its own loading-colour index.
            int loadingC = AppInfoMgr.get().getPicLoadingColor(position * rowDoc.length + i);
            holder.pictures[i].setBackgroundColor(loadingC);

            displayImage(holder.pictures[i], doc, "double", picturesSize[i]);

            holder.pictures[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAlbumDayDoc(doc.docId);
                }
            });
        }
        convertView.setTag(R.id.adapter_data, rowDoc);
        return convertView;
    }

    protected void displayImage(ImageView iv, AlbumDoc doc, String key, Point size) {
        // Double rows load topPic.url and single rows load topPic.topUrl. The cache key joins
        // fileId with the layout name, for example "<fileId>_double", so the two variants are
        // cached apart.
        String url = "double".equals(key) ? doc.topPic.url : doc.topPic.topUrl;
        String cacheKey = String.format("%s_%s", doc.topPic.fileId, key);

        ImageLoader.getInstance().displayImage(url, iv, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap(loadedImage);
                        // After loading, the placeholder colour set by the caller is replaced by
                        // the blank background.
                        iv.setBackgroundResource(R.drawable.bg_blank);
                    }
                }, null, cacheKey);
    }

    /**
     * An empty hook for subclasses, called with the tapped doc's id.
     */
    protected void onClickAlbumDayDoc(String docId) {
    }

    protected View getSinglePicture(View convertView, int position) {
        final ChildViewHolderSingle holder;
        if (convertView == null) {
            convertView = View
                    .inflate(act, R.layout.album_day_list_item_2, null);
            holder = new ChildViewHolderSingle(convertView);
            convertView.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (ChildViewHolderSingle) convertView
                    .getTag(R.id.adapter_holder);
        }

        AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(position);
        AlbumDoc doc = null;
        int loadingC = 0;
        // Takes the first non-null slot. A left slot uses colour index 2*position+1 and a right
        // slot uses index 0.
        for (int i = 0; i < rowDoc.length; i++) {
            doc = rowDoc[i];
            if (doc != null) {
                if (i == 0)
                    loadingC = AppInfoMgr.get().getPicLoadingColor(2 * position + 1);
                else
                    loadingC = AppInfoMgr.get().getPicLoadingColor(0);
                break;
            }
        }
        // When both slots are null the view is returned without being bound.
        if (doc == null) {
            convertView.setTag(R.id.adapter_data, rowDoc);
            return convertView;
        }
        // A zero height gives an infinite ratio (picture height 0) when width is non-zero, or NaN
        // (square) when both are zero.
        float ratio = doc.width / (float) doc.height;
        final String docId = doc.docId;

        // 设置 图片的大小
        Point size = getSinglePictureWidth(ratio);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.playerParent.getLayoutParams();
        param.width = size.x;
        param.height = size.y;
        if (isLastChild(position)) {
            param.bottomMargin = leftPadding;
        } else {
            param.bottomMargin = holder.defaultBottomMargin;
        }

        handleTop(doc, holder.top);
        if (doc.type == 3) {
            holder.playerRl.setVisibility(View.VISIBLE);
            holder.playerTxt.setText(doc.playTime);
        } else {
            holder.playerRl.setVisibility(View.GONE);
        }

        holder.picture.setBackgroundColor(loadingC);

        displayImage(holder.picture, doc, "single", size);

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAlbumDayDoc(docId);
            }
        });
        convertView.setTag(R.id.adapter_data, rowDoc);
        return convertView;
    }
}
