/*
 * Drop-down dialog that lists picture folders. Each row shows a cover thumbnail rotated to its
 * stored orientation, the folder name, its picture count and a mark on the selected row. The
 * constructor uses the listView built in createContentView right after super(context), so the base
 * dialog must build its content view while it is being constructed. Tapping a different row
 * updates selectPos and tells the listener. Tapping any row, or the area below the list, dismisses
 * the dialog. Owners call updateList before showing it again so the mark follows selectPos.
 */
package com.android.opo.selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public abstract class FolderListDialog extends OPODialog {

    private ListView listView;
    private ListAdapter mAdapter;
    /**
     * Lists with more folders than this get a fixed height of this many rows and scroll. Shorter
     * lists wrap their content.
     */
    private static final int LIST_MAX_COUNT = 6;
    protected OnItemClickListener mListener;
    private String TAG = FolderListDialog.class.getSimpleName();

    private List<GroupImage> lstImage;

    private LinearLayout parent;

    /**
     * A single builder is shared by every row. getView replaces its pre-processor just before each
     * build(), so each row's options carry that row's rotation step.
     */
    private DisplayImageOptions.Builder builder;
    private static final int DIVIDER_HEIGHT = 1;

    public interface OnItemClickListener {
        void onItemClick(int pPos);
    }

    /**
     * Index of the highlighted row. It starts at the first row and changes through row taps or
     * through the owner writing it directly.
     */
    protected int selectPos = 0;

    public FolderListDialog(Context context, List<GroupImage> pLstImage, OnItemClickListener pListener) {
        super(context);
        setCanceledOnTouchOutside(true);

        lstImage = pLstImage;

        mListener = pListener;
        mAdapter = new ListAdapter();
        // listView is non-null here only because createContentView already ran inside the base
        // constructor.
        listView.setAdapter(mAdapter);

        builder = new DisplayImageOptions.Builder().cacheInMemory(true)
            .resetViewBeforeLoading(false)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565);

        // limit the visible list height to LIST_MAX_COUNT items
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // For example, with 10 folders, a 60px picture and a 10px margin, each item is 80px, so
        // the list is capped at 480px. The 1px dividers are not counted.
        if (lstImage.size() > LIST_MAX_COUNT) {
            params.height = getItemHeight() * LIST_MAX_COUNT;
        }
    }

    private int getItemHeight() {
        // Row height is the square picture plus equal top and bottom margins.
        return getPictureWidth() + context.getResources().getDimensionPixelSize(R.dimen.ps_fl_pic_top_margin) * 2;
    }

    private int getPictureWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.ps_fl_pic_size);
    }

    @Override
    protected View createContentView(Context pContext) {
        parent = new LinearLayout(pContext);
        parent.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(pContext);
        listView.setSelector(pContext.getResources().getDrawable(R.drawable.bg_blank));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(pContext.getResources().getColor(R.color.upload_fold_lst_divider)));
        listView.setDividerHeight(DIVIDER_HEIGHT);
        listView.setFooterDividersEnabled(true);
        // The empty footer, together with footer dividers being enabled, draws a divider under the
        // last real row.
        listView.addFooterView(new View(pContext));

        // The list is exactly as wide as the screen, whatever the dialog's own width is.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppInfoMgr.get().screenWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(listView, params);

        // This view fills the space below the list. It has no click listener of its own, so taps
        // on it reach parent and dismiss the dialog.
        View shadowView = new View(context);
        shadowView.setBackgroundColor(context.getResources().getColor(R.color.gallery_bar_color));
        parent.addView(shadowView, -1, -1);
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return parent;
    }

    @Override
    public void show() {
        super.show();
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lstImage.size();
        }

        @Override
        public GroupImage getItem(int pPos) {
            return lstImage.get(pPos);
        }

        @Override
        public long getItemId(int pPos) {
            // Every row reports id 0, so the list has no stable ids.
            return 0;
        }

        @Override
        public View getView(final int pPos, View pConvertView, ViewGroup pParent) {
            ViewHolder holder;
            if (pConvertView == null) {
                // Inflating with a null root discards the layout params declared on the item
                // layout's root.
                pConvertView = LayoutInflater.from(FolderListDialog.this.getContext())
                    .inflate(R.layout.photo_selector_fold_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) pConvertView.findViewById(R.id.list_item_pic);
                holder.title = (TextView) pConvertView.findViewById(R.id.list_item_fold_name);
                holder.count = (TextView) pConvertView.findViewById(R.id.list_item_pic_count);
                holder.flag = (ImageView) pConvertView.findViewById(R.id.list_item_selted_flag);
                pConvertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) pConvertView.getTag();
            }

            final GroupImage imgObj = getItem(pPos);
            String fileId = String.format("%s_%s", imgObj.picture.url, "foldList");
            final String path = imgObj.topImageDetailPath;

            // Only the row at selectPos shows the mark. Recycled views are reset here, so a stale
            // mark never carries over.
            if (pPos != selectPos) {
                holder.flag.setVisibility(View.GONE);
            }
            else {
                holder.flag.setVisibility(View.VISIBLE);
            }

            holder.title.setText(imgObj.folderName);
            // For example, a count of 12 is shown as "(12)".
            holder.count.setText(String.format("(%d)", imgObj.imageCounts));

            ImageView imageView = holder.icon;

            builder.preProcessor(new BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    String path = ImageDownloader.Scheme.FILE.crop(imgObj.topImageDetailPath);
                    // A degree of -1 means the orientation has not been read yet. It is read from
                    // the file once and cached on the GroupImage for later binds.
                    if (imgObj.degree == -1) {
                        imgObj.degree = OPOTools.readPictureDegree(path);
                    }
                    // Only a positive degree triggers rotation. Zero, or any other negative value,
                    // leaves the bitmap as loaded.
                    return imgObj.degree > 0 ? OPOTools.rotateBitmap(bitmap, imgObj.degree) : bitmap;
                }
            });
            // A per-position colour shows while the thumbnail is still loading.
            imageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(pPos));
            ImageLoader.getInstance().displayImage(path, imageView, builder.build());
            pConvertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-tapping the selected row only dismisses the dialog. selectPos is updated
                    // before the callback, so the listener already sees the new value.
                    if (mListener != null && selectPos != pPos) {
                        selectPos = pPos;
                        mListener.onItemClick(pPos);
                    }

                    dismiss();
                }
            });
            return pConvertView;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView count;
            public ImageView flag;
        }

    }

    protected void updateList() {
        // Rebinding the rows redraws each mark from the current selectPos.
        mAdapter.notifyDataSetChanged();
    }
}
