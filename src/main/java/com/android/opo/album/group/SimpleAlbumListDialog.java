/*
 * Shows the user's albums in a dialog so one can be picked, loading them page by page from
 * SimpleAlbumListRH as the user scrolls. Loaded albums pile up in albumList, and
 * refreshDisplayList copies them into displayAlbumList without one excluded album id. The inner
 * adapter renders that copy. getAlbumList starts at cursor 0, stores each reply's time as the next
 * cursor and stops once it is -1, while isLoading blocks overlapping requests. Picking a row
 * reports it to the OnItemClickListener and dismisses the dialog.
 */
package com.android.opo.album.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.upload.SimpleAlbumListRH;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 相册列表选择dialog
 */
public class SimpleAlbumListDialog extends OPODialog {

    private static final String TAG = SimpleAlbumListDialog.class.getName();

    /**
     * Above this count the list stops growing and gets a fixed height; see the size check in
     * getAlbumList.
     */
    private static final int LIST_MAX_COUNT = 6;

    private LinearLayout parent;
    private ListView listView;
    private List<SimpleAlbum> albumList = new ArrayList<>();
    private List<SimpleAlbum> displayAlbumList = new ArrayList<>();
    private String excludeAlbumId;
    /**
     * Paging cursor sent with each request: 0 for the first page, then the time from the last
     * reply. A value of -1 means nothing more to load.
     */
    private int timeE = 0;
    /**
     * Set before a request and cleared in both callbacks, so scroll events during a load do not
     * start a second one.
     */
    private boolean isLoading = false;
    private DisplayImageOptions options;
    protected OnItemClickListener mListener;

    private static final int DIVIDER_HEIGHT = 1;

    private ListAdapter adapter;

    public SimpleAlbumListDialog(Context pContext, OnItemClickListener pListener) {
        super(pContext);
        setCanceledOnTouchOutside(true);
        mListener = pListener;
        adapter = new ListAdapter();
        // listView is created in createContentView, which therefore has to have run by the time
        // this line executes.
        listView.setAdapter(adapter);
        options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .resetViewBeforeLoading(false)
            .showImageOnLoading(R.drawable.bg_home_album_default_3)
            .showImageOnFail(R.drawable.bg_home_album_default_3)
            .showImageForEmptyUri(R.drawable.bg_home_album_default_3)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        // The first page is requested as soon as the dialog is built.
        getAlbumList();
    }

    private int getItemHeight() {
        // A row is the picture plus its top margin on both sides; for example, a 60px picture with
        // 8px margins gives 76px. Dividers are not counted.
        return getPictureWidth() + context.getResources().getDimensionPixelSize(R.dimen.ps_fl_pic_top_margin) * 2;
    }

    // 图片宽度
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
        // An empty footer with footer dividers enabled draws a divider under the last album. It
        // also adds one to getCount, which isLastItemVisible allows for.
        listView.addFooterView(new View(pContext));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling stops with the last album fully
                // in view.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    if (isLastItemVisible()) {
                        getAlbumList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The list spans the screen width and wraps its content height until the cap in
        // getAlbumList applies.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppInfoMgr.get().screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(listView, params);
        View shadowView = new View(context);
        shadowView.setBackgroundColor(context.getResources().getColor(R.color.gallery_bar_color));
        // The shaded view fills the rest of the dialog and has no click listener, so taps on it
        // reach parent and dismiss the dialog.
        parent.addView(shadowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return parent;
    }


    private void getAlbumList() {
        if (isLoading || timeE == -1) return;
        isLoading = true;
        final SimpleAlbumListRH rh = new SimpleAlbumListRH((BaseActivity) context, timeE, null,1);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler requestHandler) {
                isLoading = false;
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Pages are appended, and the display list is rebuilt with the stored
                    // exclusion so new albums are filtered the same way.
                    albumList.addAll(rh.uploadAlbums);
                    timeE = rh.time;
                    refreshDisplayList(excludeAlbumId);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    // With 8 albums, 7 > 6, so the height is fixed to six rows. With 7 or fewer
                    // albums the list keeps its current height, which starts as wrap content.
                    if (albumList.size()-1 > LIST_MAX_COUNT) {
                        params.height = getItemHeight() * LIST_MAX_COUNT;
                    }
                    listView.setLayoutParams(params);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing isLoading on error lets the next idle scroll at the bottom retry the
                // same cursor.
                isLoading = false;
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    protected void refreshDisplayList(String pAlbumId){
        // The id is kept so later pages reuse it. A null id matches no album, since equals(null)
        // is false, so every album is shown.
        excludeAlbumId = pAlbumId;
        displayAlbumList.clear();
        for (int i = 0;i < albumList.size();i++){
            SimpleAlbum sa = albumList.get(i);
            if (sa.albumId.equals(pAlbumId) == false){
                displayAlbumList.add(sa);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams pParams) {

    }

    private boolean isLastItemVisible() {
        // An empty adapter returns false, so scrolling never triggers a load before the first page
        // arrives.
        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {

            int lastItemPosition = listView.getCount() - 1;
            final int lastVisiblePosition = listView.getLastVisiblePosition();
            // The footer view shifts the positions by one, so compare against the item before it
            if (lastVisiblePosition >= lastItemPosition - 1) {
                // getChildAt counts from the first visible row, so the adapter position is turned
                // into a child index. The item counts as visible only when its bottom is not below
                // the list's bottom edge.
                final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
                final View lastVisibleChild = listView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= listView.getBottom();
                }
            }
        }

        return false;
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayAlbumList.size();
        }

        @Override
        public SimpleAlbum getItem(int pPos) {
            return displayAlbumList.get(pPos);
        }

        @Override
        public long getItemId(int pPos) {
            return 0;
        }

        @Override
        public View getView(int pPos, View pConvertView, ViewGroup pParent) {
            ViewHolder holder = null;
            if (pConvertView == null) {
                pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_selector_fold_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) pConvertView.findViewById(R.id.list_item_pic);
                holder.title = (TextView) pConvertView.findViewById(R.id.list_item_fold_name);
                holder.count = (TextView) pConvertView.findViewById(R.id.list_item_pic_count);
                holder.flag = (ImageView) pConvertView.findViewById(R.id.list_item_selted_flag);
                pConvertView.setTag(holder);
            } else {
                holder = (ViewHolder) pConvertView.getTag();
            }
            final SimpleAlbum sa = getItem(pPos);
            String fileId = String.format("%s_%s", sa.picture.fileId, "foldList");
            holder.title.setText(sa.albumName);
            // The shared row layout's count and selection flag stay hidden, and a background color
            // chosen per position shows until the picture loads.
            holder.flag.setVisibility(View.INVISIBLE);
            holder.count.setVisibility(View.INVISIBLE);
            holder.icon.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(pPos));
            ImageLoader.getInstance().displayImage(sa.picture.url, holder.icon, options, fileId);
            pConvertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is called before the dialog dismisses itself, and it is used
                    // without a null check.
                    mListener.onItemClick(sa);
                    dismiss();
                }
            });
            return pConvertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView title;
            TextView count;
            ImageView flag;
        }

    }

    /**
     * Receives the chosen album; callers supply it through the constructor.
     */
    public static interface OnItemClickListener {
        void onItemClick(SimpleAlbum pAlbum);
    }
}
