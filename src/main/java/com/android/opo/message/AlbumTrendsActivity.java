package com.android.opo.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumTrendsActivity extends BaseActivity implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener {

    private TitleBar1Controler mTitleBar1Controler;
    PullToRefreshListView pullToRefreshListView;
    ListView listView;
    private ArrayList<AlbumNotice> lstNotice = new ArrayList<AlbumNotice>();
    private int time = 0;
    private boolean isPullMore;
    private boolean isHistory;
    private int historyPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_trends);
        setTitle(R.string.album_trends);
        initView();

    }

    private void initView() {

        mTitleBar1Controler = new TitleBar1Controler(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setBackgroundColor(getResources().getColor(
                R.color.main_bg));
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setRefreshing();

    }

    private void getData() {

        final int reqTime = time;
        final AlbumTrendsRH rh = new AlbumTrendsRH(this, time, 20);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                if (reqTime != 0 && reqTime != time) {
                    isPullMore = false;
                    return;
                }
                pullToRefreshListView.onRefreshComplete();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    if (reqTime != 0)
                        isPullMore = false;
                } else {

                    if (reqTime == 0)
                        lstNotice.clear();
                    else
                        isPullMore = false;

                    time = rh.time;
                    lstNotice.addAll(rh.lstNotice);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                if (time != -1)
                    isPullMore = false;
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    private void updateRead() {
        final UpdateAlbumTrendsRH rh = new UpdateAlbumTrendsRH(this);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    SharedPreferences.Editor edit = OPOTools.getEditor(
                            AlbumTrendsActivity.this, "user_account");
                    edit.putBoolean("clickMessage", false);
                    edit.putInt("albumNoticeMsgs", 0);
                    edit.commit();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return lstNotice.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {

                convertView = LayoutInflater.from(AlbumTrendsActivity.this)
                        .inflate(R.layout.unread_comment_list_header, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AlbumNotice notice = lstNotice.get(position);

            if (notice.msgType == 0) {
                holder.txtNews.setVisibility(View.GONE);
            } else if (isHistory) {
                if (position == historyPosition) {
                    holder.txtNews.setVisibility(View.VISIBLE);
                } else {
                    holder.txtNews.setVisibility(View.GONE);
                }
            } else {
                holder.txtNews.setVisibility(View.VISIBLE);
                historyPosition = position;
                isHistory = true;
            }

            ImageLoader.getInstance().displayImage(notice.picUrl, holder.header,
                    notice.picFileId);
            holder.txtMsg.setText(notice.msg);
            holder.txtTime.setText(OPOTools.convertTimeStamp2TimeStr(notice.time,
                    "yyyy-MM-dd"));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toAlbumActivity(notice.aid, notice.name);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView txtMsg;
            TextView txtTime;
            RoundedImageView header;
            TextView txtNews;

            public ViewHolder(View v) {
                txtMsg = (TextView) v.findViewById(R.id.item_content);
                txtTime = (TextView) v.findViewById(R.id.item_time);
                header = (RoundedImageView) v.findViewById(R.id.item_header);
                txtNews = (TextView) v.findViewById(R.id.history_news);
            }

        }
    };

    private void toAlbumActivity(String aid, String name) {
    }

    @Override
    public void onClickBack() {
        updateRead();
        exitAnim();
        finish();
    }

    @Override
    public void onLastItemVisible() {

        if (time != -1 && !isPullMore) {
            isPullMore = true;
            getData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        time = 0;
        isHistory = false;
        historyPosition = 0;
        getData();
    }

}
