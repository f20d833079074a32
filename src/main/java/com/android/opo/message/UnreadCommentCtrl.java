/*
 * Drives a pull-to-refresh list of album notices. A pull-down calls getNoticeList(0) to reload
 * from the newest, and reaching the last item calls it with timeE to append older notices, 20 per
 * request. Each successful reply replaces or extends lstNotice, stores the reply's end time in
 * timeE and updates havaData through isShowEmptyListTips. isPullupRefresh keeps only one load-more
 * request running at a time.
 */
package com.android.opo.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的“通知”栏：相册里的赞、评论、上传等通知，下拉刷新，到底加载更早的。
 * init()里赋值的字段不能带初始值（基类构造里调init()）。
 */
public class UnreadCommentCtrl extends BaseComMsgCtrl {
    private List<AlbumNotice> lstNotice;
    private PullToRefreshListView pullToRefreshListView;
    private BaseAdapter adapter;
    /**
     * It starts at -1, so no load-more happens before the first reload returns.
     */
    private int timeE = -1;//the end time of this response, -1: no more

    UnreadCommentCtrl(BaseActivity pAct, View parent) {
        super(pAct, parent);
    }

    @Override
    protected void init() {
        lstNotice = new ArrayList<AlbumNotice>();
        pullToRefreshListView = (PullToRefreshListView) parent.findViewById(R.id.notice_list_view);
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(act.getResources().getDrawable(R.drawable.bg_blank));
        listView.setDividerHeight(0);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return lstNotice.size();
            }

            @Override
            public Object getItem(int position) {
                return lstNotice.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A recycled row is reused as is; each call rebinds the image, text and date
                    // for its position.
                    convertView = View.inflate(act, R.layout.unread_comment_list_header, null);
                }
                AlbumNotice notice = lstNotice.get(position);
                ImageLoader.getInstance().displayImage(notice.picUrl,
                        (ImageView) convertView.findViewById(R.id.item_header), notice.picFileId);
                ((TextView) convertView.findViewById(R.id.item_content)).setText(notice.msg);
                ((TextView) convertView.findViewById(R.id.item_time)).setText(
                        OPOTools.convertTimeStamp2TimeStr(notice.time, "yyyy-MM-dd"));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void hide() {
        parent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        parent.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh(boolean isFirstRequest) {
        // After the first call, refreshing starts only while the list is empty; otherwise the
        // loaded notices are kept.
        if (isFirstRequest || lstNotice.size() == 0) {
            pullToRefreshListView.setRefreshing();
        }
    }

    @Override
    public void destory() {
    }

    @Override
    public void isShowEmptyListTips() {
        // The listener gets true as its first argument when the list is empty.
        havaData = lstNotice.size() != 0;
        if (mGetCountListener != null) {
            mGetCountListener.GetCount(!havaData, false, false);
        }
    }

    /**
     * @param time 0：从最新的重新加载；否则取比time更早的
     */
    private void getNoticeList(final int time) {
        final AlbumTrendsRH rh = new AlbumTrendsRH(act, time, 20);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // Drops a stale load-more reply. Example: a load-more with timeE 500 is running,
                // then a pull-down reload returns and sets timeE to 800. When the 500 reply
                // arrives, 500 differs from 800, so it is ignored without touching the list or the
                // refresh view.
                if (time != 0 && time != timeE) {
                    isPullupRefresh = false;
                    return;
                }
                pullToRefreshListView.onRefreshComplete();
                isPullupRefresh = false;
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    if (time == 0) {
                        // Only a reload from the newest clears the list; load-more replies append.
                        lstNotice.clear();
                    }
                    lstNotice.addAll(rh.lstNotice);
                    // Example: a first page whose reply time is 500 makes the next load-more ask
                    // for time 500.
                    timeE = rh.time;
                    adapter.notifyDataSetChanged();
                    isShowEmptyListTips();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                isPullupRefresh = false;
                // On a network error the list and timeE stay as they were, so the same load can be
                // tried again.
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, UnreadComMsgViewCtrl.REQUEST_MESSAGE_TAG);
    }

    @Override
    public void onLastItemVisible() {
        // Ignored while a load-more is running, or once timeE is -1.
        if (!isPullupRefresh && timeE != -1) {
            isPullupRefresh = true;
            getNoticeList(timeE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull-down is not blocked by isPullupRefresh; the time check in the reply filters out
        // an overlapping load-more.
        getNoticeList(0);
    }
}
