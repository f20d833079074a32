/*
 * Shows the user's cloud albums as a two-column pull-to-refresh list and opens the chosen album.
 * The starting list and paging cursor timeE come in through the launching Intent, and the adapter
 * reads lstAlbum directly on each redraw. Pulling down, reaching the last row or receiving an
 * "act.album.refresh" broadcast all call getLifeAndCloudData. That method either replaces the list
 * (timeE 0) or appends the next page and moves timeE on. The isPullupRefresh flag is shared by all
 * three triggers so only one load runs at a time. Creating an album chains three screens through
 * onActivityResult: creator, success page, then picture selector.
 */
package com.android.opo.album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.creator.AlbumCreateSucActivity;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.home.HomeRh;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 云相册列表页面
 */
public class CloudListAlbumActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    TitleBar4Controler titleBar4Controler;
    PullToRefreshListView pullToRefreshListView;
    ListView listView;
    List<Album> lstAlbum;
    //相册封面宽度
    int width = (AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(30)) / 2 - AppInfoMgr.get().convertDip2Px(20);
    /**
     * Paging cursor sent with each request. A value of 0 means load from the start and replace the
     * list; -1 stops onLastItemVisible from asking for more. Each successful load replaces it with
     * the server's value.
     */
    private long timeE;
    /**
     * True while a request is in flight. Despite its name, it guards pull-down, last-item and
     * broadcast loads alike, and every response path resets it.
     */
    private boolean isPullupRefresh = false;
    private DisplayImageOptions doubleOptions;

    /**
     * 生命周期：activity被新建时是调用
     *
     * @param savedInstanceState 状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_album);
        setContentView(R.layout.cloud_list_album);
        // lstAlbum must be non-null before initView sets the adapter, since getCount calls size()
        // on it. The adapter later casts each entry to GroupAlbum.
        lstAlbum = (List<Album>) getIntent().getSerializableExtra("album");
        // A missing extra gives 0, so the first load after this clears and replaces the list.
        timeE = getIntent().getLongExtra("timeE", 0);
        doubleOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_home_album_default_3)
                .showImageOnFail(R.drawable.bg_home_album_default_3)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_3)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("act.album.refresh");
        registerReceiver(receiver, filter);
        initView();
    }

    //存放图片的IV及其他控件的id
    private final int[][] IDS = {
            {R.id.group_album_item_pic_1, R.id.group_album_item_name_1, R.id.group_album_item_pic_count_1, R.id.group_album_item_person_count_1,
                    R.id.group_album_item_desc_1, R.id.group_album_item_fl_1, R.id.cloud_item_1, R.id.group_album_item_notice_1},
            {R.id.group_album_item_pic_2, R.id.group_album_item_name_2, R.id.group_album_item_pic_count_2, R.id.group_album_item_person_count_2,
                    R.id.group_album_item_desc_2, R.id.group_album_item_fl_2, R.id.cloud_item_2, R.id.group_album_item_notice_2}
    };

    /**
     * 初始化view，设置控件属性
     */
    private void initView() {
        //标题栏控件
        titleBar4Controler = new TitleBar4Controler(this) {
            @Override
            public void onClickRightIc1() {
                Intent i = new Intent(CloudListAlbumActivity.this, AlbumCreatorActivity.class);
                // Request code 106 is matched in onActivityResult to go on to the success page.
                CloudListAlbumActivity.this.startActivityForResult(i, 106);
                CloudListAlbumActivity.this.enterAnim();
            }
        };

        titleBar4Controler.rightImage.setImageResource(R.drawable.ic_cloud_album_add);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.cloud_list_album_gridView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        //设置相册列表的内容
        listView.setAdapter(adapter);

    }

    /**
     * 设置相册控件属性
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The list is empty exactly when size is 0, and ceil of 0 would also be 0, so the
            // branch only matters for a non-empty list.
            int size = lstAlbum.size();

            if (size > 0) {
                //除以每行相册数向上取整，获取列表的行数
                size = (int) Math.ceil((double) size / IDS.length);
            }

            return size;
        }

        /**
         * 获取每个item项子组中的相册详细信息
         * @param position 项索引
         * @return 返回相册数组
         */
        @Override
        public Object getItem(int position) {
            int startIdx = 0;

            GroupAlbum[] albumRow = new GroupAlbum[IDS.length];

            for (int i = 0; i < albumRow.length; ++i) {
                // Maps a row and column to a list index; startIdx is 0, so for row 2 the two slots
                // are indexes 4 and 5. Past the end of the list, as index 5 is with 5 albums, the
                // slot stays null.
                int p = IDS.length * position + i + startIdx;
                GroupAlbum album = null;
                if (p < lstAlbum.size()) {
                    album = (GroupAlbum) lstAlbum.get(p);
                }
                albumRow[i] = album;
            }
            return albumRow;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CloudListAlbumActivity.this).inflate(R.layout.cloud_list_album_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //将item项中子组抽象为数组显示
            GroupAlbum[] groupAlba = (GroupAlbum[]) getItem(position);
            for (int i = 0; i < groupAlba.length; i++) {
                GroupAlbum groupAlbum = groupAlba[i];
                //没有项时隐藏，每行项数由IDS决定
                if (groupAlbum == null) {
                    holder.itemLl[i].setVisibility(View.GONE);
                } else {
                    // The badge shows the count of new pictures and is hidden at zero, so recycled
                    // views drop an old badge.
                    if (groupAlbum.newPic > 0) {
                        holder.noticeTv[i].setText(String.valueOf(groupAlbum.newPic));
                        holder.noticeTv[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.noticeTv[i].setVisibility(View.GONE);
                    }
                    holder.itemLl[i].setVisibility(View.VISIBLE);
                    //设置相册说明为可见
                    holder.descRl[i].setVisibility(View.VISIBLE);
                    //设置相册封面的显示控件大小
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width * 1.1));
                    holder.roundedImageView[i].setLayoutParams(params);
                    //设置加载相册图片过程中的背景颜色
                    holder.roundedImageView[i].setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(position));
                    LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.nameTv[i].setLayoutParams(nameParam);
                    holder.nameTv[i].setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0, 0);
                    //设置相册项上的相册名称
                    holder.nameTv[i].setText(groupAlbum.name);
                    if (groupAlbum.cover != null) {
                        //设置相册封面的缓存id
                        String fileId = String.format("%s_%s", groupAlbum.cover.fileId, "cover");
                        //显示图片，相册地址，相册显示控件，相册封面id
                        ImageLoader.getInstance().displayImage(groupAlbum.cover.url, holder.roundedImageView[i], doubleOptions, fileId);
                    } else {
                        // With no cover, the default drawable is set directly instead of going
                        // through the loader.
                        holder.roundedImageView[i].setImageResource(R.drawable.bg_home_album_default_3);
                    }

                    //设置相册成员人数
                    holder.personCountTv[i].setText(String.valueOf(groupAlbum.userNum));
                    //设置相册照片张数
                    holder.picCountTv[i].setText(String.valueOf(groupAlbum.docNum));

                    // Stores the column index on the view so the listener can find its own badge
                    // in the holder arrays.
                    holder.itemLl[i].setTag(i);
                    //设置相册的点击事件
                    holder.itemLl[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.noticeTv[(Integer) v.getTag()].setVisibility(View.GONE);
                            // The home list is only told to refresh when there was a badge to
                            // clear, and newPic is zeroed first so a redraw keeps the badge
                            // hidden.
                            if (groupAlbum.newPic != 0) {
                                groupAlbum.newPic = 0;
                                Intent intent = new Intent("act.home.album.refresh");
                                sendBroadcast(intent);
                            }
                            //进入相册的具体界面
                            toGroupActivity(groupAlbum);
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * 类：控件的具体信息
         */
        class ViewHolder {
            ImageView[] roundedImageView = new ImageView[IDS.length];
            TextView[] nameTv = new TextView[IDS.length];
            //相册照片张数
            TextView[] picCountTv = new TextView[IDS.length];
            //相册照片详细
            RelativeLayout[] descRl = new RelativeLayout[IDS.length];
            //相册成员人数
            TextView[] personCountTv = new TextView[IDS.length];
            FrameLayout[] itemFl = new FrameLayout[IDS.length];
            LinearLayout[] itemLl = new LinearLayout[IDS.length];
            TextView[] noticeTv = new TextView[IDS.length];

            /**
             * 构造函数
             * @param view 传入的view
             */
            public ViewHolder(View view) {
                // Looks each view up once per inflated row; getView then reuses the holder through
                // the convertView tag.
                for (int i = 0; i < IDS.length; i++) {
                    roundedImageView[i] = (ImageView) view.findViewById(IDS[i][0]);
                    nameTv[i] = (TextView) view.findViewById(IDS[i][1]);
                    picCountTv[i] = (TextView) view.findViewById(IDS[i][2]);
                    personCountTv[i] = (TextView) view.findViewById(IDS[i][3]);
                    descRl[i] = (RelativeLayout) view.findViewById(IDS[i][4]);
                    itemFl[i] = (FrameLayout) view.findViewById(IDS[i][5]);
                    itemLl[i] = (LinearLayout) view.findViewById(IDS[i][6]);
                    noticeTv[i] = (TextView) view.findViewById(IDS[i][7]);
                }
            }
        }

    };

    /**
     * 获取相册列表网络请求
     */
    private void getLifeAndCloudData() {
        // The request carries the current timeE cursor and the screen size; the handler fills
        // failReason, timeE and lstCloudAlbum for the listener below.
        final HomeRh rh = new HomeRh(CloudListAlbumActivity.this, timeE, AppInfoMgr.get().screenWidth, AppInfoMgr.get().screenHeight, 2);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // The refresh indicator is stopped first on every success or failure path, so it
                // never stays spinning.
                pullToRefreshListView.onRefreshComplete();

                // A non-empty failReason is treated as a failed load: the list and timeE stay as
                // they were and only the toast and flag change.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    isPullupRefresh = false;
                } else {
                    // Cursor 0 marks a fresh load from the top, so old entries are dropped before
                    // the new page is added. Otherwise the page is appended after the existing
                    // albums.
                    if (timeE == 0) {
                        lstAlbum.clear();
                    }
                    isPullupRefresh = false;

                    timeE = rh.timeE;

                    //添加一个相册列表
                    lstAlbum.addAll(rh.lstCloudAlbum);

                    //使有关数据发生改变的通知，
                    adapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves timeE unchanged, so the next scroll to the end retries
                // the same page.
                pullToRefreshListView.onRefreshComplete();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                isPullupRefresh = false;
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * 上拉式刷新
     */
    @Override
    public void onLastItemVisible() {
        // Loads the next page only when no request is running and the server has not returned -1
        // for the cursor.
        if (!isPullupRefresh && timeE != -1) {
            isPullupRefresh = true;
            getLifeAndCloudData();
        }
    }

    /**
     * 下拉式刷新
     * @param refreshView 刷新的控件
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (!isPullupRefresh) {
            // Resets the cursor so the response clears the list rather than appending to it. It is
            // skipped while any load is running.
            timeE = 0;
            isPullupRefresh = true;
            getLifeAndCloudData();
        }
    }

    /**
     * 跳转到相册界面
     * @param groupAlbum 相册详细信息
     */
    private void toGroupActivity(GroupAlbum groupAlbum) {
        Intent intent = new Intent(CloudListAlbumActivity.this, GroupAlbumActivity.class);
        // CLEAR_TOP reuses an existing album screen in the task instead of stacking another on top
        // of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("album", groupAlbum);
        startActivity(intent);
        enterAnim();
    }

    /**
     * 新建相册响应事件，跳转到创建成功界面
     * @param album 相册信息
     */
    private void toCreateSucActivity(GroupAlbum album) {
        Intent i = new Intent(this, AlbumCreateSucActivity.class);
        i.putExtra("album", album);
        // Request code 144 is matched in onActivityResult to open the picture selector.
        startActivityForResult(i, 144);
        enterAnim();
    }

    /**
     * 跳转到选择照片界面
     * @param albumId 相册id
     * @param albumName 相册名称
     */
    private void toUploadPicture(String albumId, String albumName) {
        // With a null albumId the selector is started with a null Bundle, so no target album is
        // passed.
        Bundle data = null;
        if (albumId != null) {
            data = new Bundle();
            data.putString("destAlbumId", albumId);
            data.putString("albumName", albumName);
        }
        LocalPictureSelectorActivity.start(CloudListAlbumActivity.this, 101, data);
        enterAnim();
    }

    /**
     * 主要应用于返回响应
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 携带的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Steps from creator (106) to success page (144), then to the selector. Only RESULT_OK
        // moves the chain on, and data is read without a null check, so those results must carry
        // an Intent.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            GroupAlbum album = (GroupAlbum) data.getSerializableExtra("album");
            toCreateSucActivity(album);
            // Puts the list into its refreshing state while the success page is opened.
            pullToRefreshListView.setRefreshing();
        } else if (requestCode == 144 && resultCode == Activity.RESULT_OK) {
            String albumId = data.getStringExtra("albumId");
            String albumName = data.getStringExtra("albumName");
            toUploadPicture(albumId, albumName);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For each list entry whose id matches the broadcast's albumIdnow, opens that album,
            // then reloads the list from the start unless a load is already running. The id extra
            // must be present, because equals is called on it.
            if (intent.getAction().equals("act.album.refresh")) {
                String id = intent.getStringExtra("albumIdnow");
                for (Album album : lstAlbum) {
                    if (id.equals(album.id)) {
                        toGroupActivity((GroupAlbum) album);
                    }
                }
                if (!isPullupRefresh) {
                    timeE = 0;
                    isPullupRefresh = true;
                    getLifeAndCloudData();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate, so the receiver stops getting broadcasts
        // once the activity is destroyed.
        unregisterReceiver(receiver);
    }
}
