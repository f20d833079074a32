/*
 * Shows a pull-to-refresh list of albums fetched page by page from the server, and leaves what a
 * tap does to subclasses. onCreate reads the intent extras and builds the views. Pulling down
 * calls onRefresh, which resets the paging cursor time to 0 and calls getData; reaching the last
 * row calls getData again with the cursor from the previous response. Each successful response
 * replaces the list (first page) or extends it (later pages), then the hooks addSystemAlbum and
 * setCurrentChoice adjust rows and selection before the adapter redraws. isPullupRefresh keeps a
 * second next-page load from starting while one is pending.
 */
package com.android.opo.upload;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册列表页面
 *
 */
public abstract class SimpleAlbumListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {

    protected TitleBar3Controler titleBar3Controler;
    /**
     * Paging cursor sent to the server: 0 asks for the first page, each successful response
     * replaces it with the server's timeE, and -1 stops further next-page loads in
     * onLastItemVisible.
     */
    protected int time = 0;
    protected ArrayList<SimpleAlbum> uploadAlba = new ArrayList<SimpleAlbum>();// 列表
    private PullToRefreshListView pullToRefreshListView;
    public ListView listView;
    /**
     * True while a next-page request is pending; every response path clears it for a request sent
     * with a nonzero time.
     */
    private boolean isPullupRefresh = false;
    /**
     * Album id from the intent; the request handler drops the album with this id from the results.
     */
    private String albumId;
    /**
     * Index into uploadAlba of the selected album, as returned by setCurrentChoice; -1 hides the
     * state icon.
     */
    private int currentChoiceIndex;

    protected DisplayImageOptions options;
    /**
     * Kept unbuilt for disImg; unlike options it skips the disk cache, clears the view before
     * loading and sets no placeholders.
     */
    private DisplayImageOptions.Builder builder;

    private String title;


    /**
     * 选中相册
     *
     * @param uploadAlbum
     */
    protected abstract void onClickItem(SimpleAlbum uploadAlbum);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One placeholder drawable covers loading, failure and a null URL; RGB_565 uses 2 bytes
        // per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnLoading(R.drawable.bg_home_album_default_2)
                .showImageOnFail(R.drawable.bg_home_album_default_2)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_2).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

        builder = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
                .considerExifParams(true).cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565);

        albumId = getIntent().getStringExtra("albumId");
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // The layout must be set before initView, which looks up views by id.
        setContentView(R.layout.upload_album);
        initView();
    }

    private void initView() {
        titleBar3Controler = new TitleBar3Controler(this, true);
        titleBar3Controler.arrowImg.setVisibility(View.GONE);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        // The header is added before setAdapter, since older Android versions reject addHeaderView
        // after an adapter is set.
        addHeadView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        pullToRefreshListView.setRefreshing();
    }

    /**
     * 添加列表头部
     */
    protected void addHeadView() {
        listView.addHeaderView(View.inflate(this, R.layout.upload_album_header, null));
    }


    /**
     * ListView 数据获取
     */
    public void getData() {
        // Snapshot of the cursor, so the callbacks still know whether this was a first-page
        // request after onRefresh or a response has changed time.
        final int requestTime = time;
        SimpleAlbumListRH rh = new SimpleAlbumListRH(this, time, albumId, 0);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pullToRefreshListView.onRefreshComplete();
                // A non-empty failReason marks a server-side failure; the list is left as it was.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    if (requestTime != 0) {
                        isPullupRefresh = false;
                    }
                } else {
                    // A first-page response clears the list so a refresh replaces rows instead of
                    // duplicating them; later pages append.
                    if (requestTime != 0) {
                        isPullupRefresh = false;
                    } else {
                        uploadAlba.clear();
                    }
                    uploadAlba.addAll(rh.uploadAlbums);
                    // The next onLastItemVisible sends this value; if the server returns -1,
                    // paging stops.
                    time = rh.time;
                    // The hooks run after the page is merged, so setCurrentChoice sees the full
                    // list including any system album row.
                    addSystemAlbum();
                    currentChoiceIndex = setCurrentChoice();
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                if (requestTime != 0) {
                    isPullupRefresh = false;
                }
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }


    /**
     * Hook for subclasses to add rows to uploadAlba; does nothing by default.
     */
    protected void addSystemAlbum() {}

    /**
     * Default -1 means no row shows a selection icon.
     */
    protected int setCurrentChoice() {
        return -1;
    }

    /**
     * Loads picture.url unless both url and fileId are null, passing an id made of fileId followed
     * by _foldList, e.g. abc_foldList.
     */
    protected void disImg(ImageView img, Picture picture) {
        if (picture.url != null || picture.fileId != null) {
            String smallId = String.format("%s_%s", picture.fileId, "foldList");
            ImageLoader.getInstance().displayImage(picture.url, img, builder.build(),smallId);
        }
    }

    protected BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return uploadAlba.size();
        }

        // Rows are read straight from uploadAlba, so getItem and getItemId are not used for
        // lookup.
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        // Cached in the row's tag so a recycled row skips findViewById.
        class ViewHolder {
            ImageView imageView;
            TextView nameTv;
            ImageView stateIv;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.upload_album_iv);
                nameTv = (TextView) view.findViewById(R.id.upload_album_name);
                stateIv = (ImageView) view.findViewById(R.id.item_pic_state);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(SimpleAlbumListActivity.this).inflate(R.layout.upload_album_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final SimpleAlbum uploadAlbum = uploadAlba.get(i);
            // A row named like the system_album string takes its cover from UserMgr's system album
            // picture instead of its own.
            if (!uploadAlbum.albumName.equals(getString(R.string.system_album))) {
                if (uploadAlbum.picture != null) {
                    String smallId = String.format("%s_%s", uploadAlbum.picture.fileId, "smallCover");
                    ImageLoader.getInstance().displayImage(uploadAlbum.picture.url, holder.imageView, options,smallId);
                } else {
                    // A null URL shows the showImageForEmptyUri placeholder, which also replaces
                    // an image left on a recycled row.
                    ImageLoader.getInstance().displayImage(null, holder.imageView, options);
                }
            }else {
                disImg(holder.imageView, UserMgr.get().getSystemAlbumPic());
            }
            // Compared with the adapter index i, so setCurrentChoice must return an index into
            // uploadAlba.
            if (currentChoiceIndex == -1) {
                holder.stateIv.setVisibility(View.GONE);
            } else {
                if (i == currentChoiceIndex) {
                    holder.stateIv.setImageResource(R.drawable.ic_select_circle);
                } else {
                    holder.stateIv.setImageResource(R.drawable.ic_unselect_circle_2);
                }
            }
            holder.nameTv.setText(uploadAlbum.albumName);
            // The listener is set on every bind so a recycled row reports the album now shown in
            // it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickItem(uploadAlbum);
                }
            });
            return view;
        }
    };

    @Override
    public void onLastItemVisible() {
        // -1 means the server has no more pages; the flag stops repeated last-item events from
        // sending duplicate requests.
        if (time != -1 && !isPullupRefresh) {
            isPullupRefresh = true;
            getData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A zero cursor makes the response clear the list before adding rows.
        time = 0;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent with this TAG so their callbacks do not touch views after
        // destruction.
        GlobalXUtil.get().cancelRequest(TAG);
    }
}
