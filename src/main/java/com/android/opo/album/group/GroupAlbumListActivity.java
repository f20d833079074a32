/*
 * Lists the albums that come back for a group album, with a header that leads to searching
 * registered users or to the invitation-code screen. Pages come from SimpleAlbumListRH through a
 * time cursor, timeE: 0 asks for the first page, each reply's time becomes the next cursor, and -1
 * stops further loads. Pull gestures are turned off, so later pages load only when the last row
 * becomes visible, and the isPullupRefresh flag keeps those loads one at a time. The GroupAlbum is
 * passed to each child screen, replaced by any album they return with RESULT_OK, and handed back
 * to the caller on leaving.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.upload.SimpleAlbumListRH;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭相册列表
 * 
 * 
 */

public class GroupAlbumListActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * The paging cursor. It starts at 0, is overwritten by each successful page's time, and -1
     * means no more pages.
     */
    private int timeE;

    private DisplayImageOptions options;
    private PullToRefreshListView pullToRefreshListView;
    private OPOProgressDialog progressDialog;
    private ListView listView;
    private Button editKeyword;
    /**
     * Stops a second page load from starting while one is in flight. It is cleared after any
     * page load finishes or fails.
     */
    private boolean isPullupRefresh = false;
    private GroupAlbum album;
    private View headerView;
    private List<SimpleAlbum> lstAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.invite_friend);
        setContentView(R.layout.album_group_list);
        timeE = 0;
        // Rows show the default album background while loading, on failure and for an empty URL.
        // Images are cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_home_album_default_2)
                .showImageOnFail(R.drawable.bg_home_album_default_2)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_2).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        album = (GroupAlbum) getIntent().getSerializableExtra("album");
        new TitleBar1Controler(this);
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        lstAlbum = new ArrayList<SimpleAlbum>();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // With pull modes disabled, the only way more data arrives is onLastItemVisible.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.main_bg)));
        listView.setDividerHeight(1);
        headerView = View.inflate(this, R.layout.album_group_list_header, null);
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        listView.addHeaderView(headerView);

        editKeyword = (Button) headerView.findViewById(R.id.id_or_mobile_edit);
        editKeyword.setOnClickListener(this);

        RelativeLayout invWChatParent = (RelativeLayout) headerView.findViewById(R.id.inv_wchat_parent);
        invWChatParent.setOnClickListener(this);
        listView.setAdapter(adapter);
        // The first page loads with the progress dialog shown. Later pages load without it.
        getAlbumList(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK replaces the held album with its "album" extra.
        // Later launches and the result from onClickBack then carry that updated album.
        if (resultCode == RESULT_OK) {
            album = (GroupAlbum) data.getSerializableExtra("album");
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        // Search starts with request code 154. The invitation-code screen keeps the default 0.
        int requestCode = 0;
        switch (v.getId()) {
        case R.id.id_or_mobile_edit:
            //邀请ID搜索已注册用户
            i = new Intent(this, SearchUserInWorldActivity.class);
            requestCode = 154;
            break;
        case R.id.inv_wchat_parent:
            // 邀请微信好友
            i = new Intent(this, GroupAlbumInvCodeActivity.class);
            break;

        default:
            break;
        }
        if (i != null) {
            i.putExtra("album", album);
            startActivityForResult(i, requestCode);
            enterAnim();
        }
    }

    private void getAlbumList(boolean isShowProgress) {
        if (isShowProgress) {
            progressDialog.show();
        }
        // The request carries the current cursor and this group album's id, plus the fixed value
        // 1.
        final SimpleAlbumListRH rh = new SimpleAlbumListRH(this, this.timeE,
                this.album.id, 1);
        OPORequest<RequestHandler> request = new OPORequest<RequestHandler>(
                rh, new Response.Listener<RequestHandler>() {

                    @Override
                    public void onResponse(RequestHandler response) {
                        // The refresh indicator and the progress dialog are cleared on success, on
                        // failure and on network error alike.
                        pullToRefreshListView.onRefreshComplete();
                        progressDialog.dismiss();
                        if (!TextUtils.isEmpty(rh.failReason)) {
                            GroupAlbumListActivity.this.isPullupRefresh = false;
                            OPOToast.show(R.drawable.ic_warning, rh.failReason);
                        } else {
                            // The first page (timeE 0) replaces the list. Later pages append to it.
                            // Both release the paging guard.
                            if (GroupAlbumListActivity.this.timeE != 0) {
                                GroupAlbumListActivity.this.isPullupRefresh = false;
                            } else {
                                GroupAlbumListActivity.this.isPullupRefresh = false;
                                lstAlbum.clear();
                            }
                            // For example, a first reply (timeE 0) with 10 albums and time 1700
                            // clears the list, adds the 10 albums and sets timeE to 1700. The next
                            // page then appends to those 10 rows.
                            lstAlbum.addAll(rh.uploadAlbums);
                            // A reply time of -1 stops onLastItemVisible from requesting more.
                            GroupAlbumListActivity.this.timeE = rh.time;
                            adapter.notifyDataSetChanged();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshListView.onRefreshComplete();
                        progressDialog.dismiss();
                        OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                        GroupAlbumListActivity.this.isPullupRefresh = false;
                    }
                });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return lstAlbum.size();
        }

        @Override
        public SimpleAlbum getItem(int position) {
            return lstAlbum.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(GroupAlbumListActivity.this,
                        R.layout.album_group_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SimpleAlbum simpleAlbum = getItem(position);
            // Built from the picture's file id plus a suffix, so file id "f1" gives
            // "f1_smallCover". It is passed to the loader together with the cover URL.
            String smallCoverFileId = String.format("%s_%s",
                    simpleAlbum.picture.fileId, "smallCover");
            holder.title.setText(simpleAlbum.albumName);

            ImageLoader.getInstance().displayImage(simpleAlbum.picture.url,
                    holder.cover, options, smallCoverFileId);
            // The listener is set again on every bind, so a recycled row opens the album it now
            // shows and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示当前选中相册的成员
                    Intent i = new Intent(GroupAlbumListActivity.this,
                            GroupAlbumMemberListActivity.class);
                    // The member list receives both the group album and the tapped row's album id,
                    // and it starts with request code 148 so its RESULT_OK album also flows back
                    // through onActivityResult.
                    i.putExtra("album", album);
                    i.putExtra("albumId", simpleAlbum.albumId);
                    GroupAlbumListActivity.this.startActivityForResult(i,
                            148);
                    GroupAlbumListActivity.this.enterAnim();
                }
            });
            return convertView;
        }

        // Keeps the row's title and cover views in the row's tag so they are found only once for
        // each row view.
        class ViewHolder {
            TextView title;
            ImageView cover;

            ViewHolder(View v) {
                title = (TextView) v.findViewById(R.id.title);
                cover = (ImageView) v.findViewById(R.id.cover);
            }
        }
    };

    @Override
    public void onLastItemVisible() {
        // timeE 为 -1 表示没有更多数据
        if (this.timeE != -1 && !isPullupRefresh) {
            isPullupRefresh = true;
            getAlbumList(false);
        }
    }

    @Override
    public void onClickBack() {
        Intent i = new Intent();
        i.putExtra("album", album);
        setResult(RESULT_OK, i);
        super.onClickBack();
    }

}
