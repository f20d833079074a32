/*
 * Drives the message tab by loading pages of system and invitation messages into a
 * swipe-to-delete, pull-to-refresh list, removing single messages and answering invitations, each
 * through an OPORequest sent under the shared message tag. A pull-down calls onRefresh, which
 * reloads from timeS and replaces the list. Reaching the last row calls onLastItemVisible, which
 * asks for the page before timeE and appends it. The inherited isPullupRefresh flag keeps at most
 * one older-page load in flight, and timeE holds the cursor from the last accepted response. After
 * each list change the empty state is reported to the parent through isShowEmptyListTips.
 */
package com.android.opo.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.WebActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshSwipeMenuListView;
import com.android.opo.ui.widget.lst.sm.SwipeMenu;
import com.android.opo.ui.widget.lst.sm.SwipeMenuCreator;
import com.android.opo.ui.widget.lst.sm.SwipeMenuItem;
import com.android.opo.ui.widget.lst.sm.SwipeMenuListView;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class MessageCtrl extends BaseComMsgCtrl{
    /**
     * Backing list shared with the adapter; every change here is followed by notifyDataSetChanged
     * so the rows match.
     */
    private List<Message> lstMessage;
    private SwipeMenuListView listView;
    private MessageAdapter adapter;

    private OPOProgressDialog progressDialog;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private int timeS = 0;//start refer to the newest comment
    /**
     * Stays -1 until the first page succeeds, and while it is -1 onLastItemVisible requests
     * nothing older.
     */
    private int timeE = -1;//the end time of this response

    MessageCtrl(BaseActivity pAct, View parent) {
        super(pAct, parent);
    }

    @Override
    protected void init() {
        lstMessage = new ArrayList<Message>();
        progressDialog = new OPOProgressDialog(act).setMessage(R.string.loading_dialog_msg);
        pullToRefreshListView = (PullToRefreshSwipeMenuListView)parent.findViewById(R.id.msg_list_view);
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(act.getResources().getDrawable(R.drawable.bg_blank));//设置点击时没有背景
        listView.setDivider(new ColorDrawable(act.getResources().getColor(R.color.text_one)));
        listView.setDividerHeight(1);

        // The adapter's agree and system-message callbacks are routed to the invitation request
        // and the web page helper below.
        adapter = new MessageAdapter(act, lstMessage) {
            @Override
            protected void agreeInvitation(InviteMsg msg) {
                acceptOrRefuseInvitation(msg, true);
            }

            @Override
            protected void onClickSysMsg(String url) {
                toWebActivity(url);
            }
        };
        listView.setAdapter(adapter);


        // create context menu
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            // Each row gets one red remove item whose width is the button width plus the margin,
            // both read as pixel sizes.
            @Override
            public void create(SwipeMenu menu) {
                //dp -> px
                int width = act.getResources().getDimensionPixelSize(R.dimen.message_btn_width)
                        + act.getResources().getDimensionPixelSize(R.dimen.message_margin);
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(act);
                openItem.setBackground(new ColorDrawable(act.getResources().getColor(R.color.delete_red)));
                // set item width
                openItem.setWidth(width);
                // set item title
                openItem.setTitle(R.string.remove_btn);
                // set item title fontsize
                openItem.setTitleSize(act.getResources().getDimensionPixelSize(R.dimen.message_txt_size_1));
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The menu holds a single item, so index 0 is the remove action.
                if(index == 0){
                    removeMessage(position);
                }
                return false;
            }
        });

        // This controller is both the refresh listener and the last-item listener, handled by
        // onRefresh and onLastItemVisible below.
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
        if(lstMessage.size() != 0){
        }
    }

    @Override
    public void refresh(boolean isFirstRequest) {
        // The first request always starts the refresh state; later calls start it only when the
        // list is empty, so pages already loaded are kept.
        if(isFirstRequest){
            pullToRefreshListView.setRefreshing();
        }else{
            if(lstMessage.size() ==0){
                pullToRefreshListView.setRefreshing();
            }
        }
    }

    @Override
    public void destory() {

    }

    @Override
    public void isShowEmptyListTips() {
        if(super.mGetCountListener != null){
            // Reports with isMessage true, so the parent hides the message dot and greys or
            // enables its clear button.
            if(lstMessage.size() == 0){
                mGetCountListener.GetCount(true, true, false);
            }else{
                mGetCountListener.GetCount(false, true, false);
            }
        }
    }

    /**
     * Deletes the row at pos on the server and removes it locally only after success; pos is the
     * index captured when the menu item was clicked.
     */
    private void removeMessage(final int pos){
        progressDialog.show();
        final Message msg = lstMessage.get(pos);
        final RemoveMessageRH rh = new RemoveMessageRH(act, msg.id);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason means the server refused the call even though the network
                // request itself succeeded.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    // show error message.
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    lstMessage.remove(pos);
                    adapter.notifyDataSetChanged();
                    isShowEmptyListTips();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, UnreadComMsgViewCtrl.REQUEST_MESSAGE_TAG);
    }

    /*接受或拒绝邀请*/
    private void acceptOrRefuseInvitation(final InviteMsg msg, final boolean isAccept){
        progressDialog.show();
        final AcceptInvitateRH rh = new AcceptInvitateRH(act, msg.id, isAccept);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    // show error message.
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    if(isAccept){
                        msg.invitation = 1;
                    }else{
                        msg.invitation = 2;
                    }
                    msg.isRead = true;
                    adapter.notifyDataSetChanged();
                    act.sendBroadcast(new Intent("act.home.album.refresh"));
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, UnreadComMsgViewCtrl.REQUEST_MESSAGE_TAG);
    }

    /**
     * @param time 开始时间
     * @param order 空：从最新的消息重新加载；desc：从time往前翻
     */
    private void getNewMessageList(final int time, final String order){
        final MessageRH rh = new MessageRH(act, time, 20);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
            @Override
            public void onResponse(RequestHandler response) {
                // A desc page whose start time no longer equals timeE is stale. For example, the
                // first page sets timeE to 500 and a pull-up asks for 500, but a pull-down then
                // sets timeE to 900; the pull-up reply with time 500 is dropped and only the busy
                // flag is cleared.
                if(!TextUtils.isEmpty(order) && time != timeE){
                    isPullupRefresh = false;
                    return;
                }
                pullToRefreshListView.onRefreshComplete();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    // show error message.
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    if(!TextUtils.isEmpty(order)){
                        isPullupRefresh = false;
                    }
                } else {

                    // An empty order means a full reload, so the list is replaced and the stored
                    // sysMsgs count in user_account is reset to 0.
                    if(TextUtils.isEmpty(order) ){
                        lstMessage.clear();
                        SharedPreferences.Editor editor = OPOTools.getEditor(act, "user_account");
                        editor.putInt("sysMsgs", 0);
                        editor.commit();
                    }else{
                        isPullupRefresh = false;
                    }
                    // Desc pages are appended after the older rows, and timeE moves to this page's
                    // end so the next pull-up continues from there.
                    lstMessage.addAll(rh.lstMsg);
                    timeE = rh.timeE;
                    adapter.notifyDataSetChanged();
                    isShowEmptyListTips();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                // order is never null here because the only callers pass "" or "desc".
                if(order.equals("desc")){//pull-up load failed, allow loading again
                    isPullupRefresh = false;
                }else{
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        GlobalXUtil.get().sendRequest(request, UnreadComMsgViewCtrl.REQUEST_MESSAGE_TAG);
    }

    @Override
    public void onLastItemVisible() {
        // Starts at most one older-page request; the flag stays true until a response or an error
        // clears it.
        if(!isPullupRefresh){
            if(timeE != -1){
                isPullupRefresh = true;
                getNewMessageList(timeE, "desc");
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // timeS stays 0, so a pull-down always asks for the newest page.
        getNewMessageList(timeS, "");
    }

    /**
     * Opens a system message link in WebActivity with the app name as title, then plays the
     * activity's enter animation.
     */
    private void toWebActivity(String url){
        Intent i = new Intent(act, WebActivity.class);
        i.putExtra("title", act.getString(R.string.cn_app_name));
        i.putExtra("url", url);
        act.startActivity(i);
        act.enterAnim();
    }
}
