/*
 * Hosts a two-tab message screen in which tab 0 shows unread comments and notices through
 * UnreadCommentCtrl and tab 1 shows messages through MessageCtrl. refresh redraws the header for
 * currPos, refreshes and shows the active controller, hides the other one and installs a count
 * listener. That listener hides the tab's unread dot and enables or greys the clear button.
 * Tapping the inactive title sets currPos and calls refresh again. Clearing a tab resets its
 * first-request flag so the next refresh passes true, and dealWithMessageTips shows the dots from
 * counts supplied by the caller.
 */
package com.android.opo.message;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.ViewCtrl;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UnreadComMsgViewCtrl extends ViewCtrl {
    /**
     * Tag under which message requests are sent, so destory can cancel them together.
     */
    public static final String REQUEST_MESSAGE_TAG = "request_message_tag";

    private LinearLayout titleParent;
    private ImageView noticeTips;//notice eye
    private ImageView msgTips;//message eye
    private TextView noticeTitle;//notice title
    private TextView msgTitle;//message title
    private View noticeFlag;//notice line
    private View msgFlag;//message line
    private TextView clearMsgBtn;
    OPOProgressDialog progressDialog;

    private View parent;
    private View emptyListTips;
    /**
     * Index 0 is the comment and notice controller and index 1 the message controller; currPos
     * selects the active one.
     */
    private BaseComMsgCtrl[] comMsgCtrl;
    private int currPos = 0;

    private int albumMsgs;
    private int sysMsgs;
    private boolean isHavingData;
    /**
     * Both flags start true and are set back to true after a clear; refresh passes each flag to
     * its controller once and then sets it to false.
     */
    private boolean isFristUnreadRequest = true;//是否第一次请求未读消息
    private boolean isFristMessageRequest = true;//是否第一次请求消息

    public UnreadComMsgViewCtrl(BaseActivity pAct, LinearLayout pTitleParent) {
        super(pAct);
        titleParent = pTitleParent;
        noticeTips = (ImageView)titleParent.findViewById(R.id.msg_title_tips_1);
        msgTips = (ImageView)titleParent.findViewById(R.id.msg_title_tips_2);
        noticeTitle = (TextView)titleParent.findViewById(R.id.msg_title_text_1);
        msgTitle = (TextView)titleParent.findViewById(R.id.msg_title_text_2);
        noticeFlag = (View)titleParent.findViewById(R.id.msg_title_flag_1);
        msgFlag = (View)titleParent.findViewById(R.id.msg_title_flag_2);

        // The unread dots stay hidden until dealWithMessageTips reports counts above zero.
        noticeTips.setVisibility(View.GONE);
        msgTips.setVisibility(View.GONE);
        clearMsgBtn = (TextView)titleParent.findViewById(R.id.clear_msg_btn);

        parent = View.inflate(act, R.layout.message, null);
        emptyListTips = (View) parent.findViewById(R.id.empty_lst_tip);


        comMsgCtrl = new BaseComMsgCtrl[]{
                new UnreadCommentCtrl(act, (View)parent.findViewById(R.id.notice_parent)),
                new MessageCtrl(act, (View) parent.findViewById(R.id.message_parent))
        };
        progressDialog = new OPOProgressDialog(pAct);
        progressDialog.setMessage(R.string.clearing);
    }

    @Override
    public void refresh() {
        emptyListTips.setVisibility(View.GONE);
        // The active title loses its click listener and the other title gets one that switches
        // tabs, so tapping the current tab does nothing.
        if(currPos == 0){//通知
            comMsgCtrl[currPos].refresh(isFristUnreadRequest);
            if(isFristUnreadRequest)isFristUnreadRequest = false;
            noticeFlag.setVisibility(View.VISIBLE);
            noticeTitle.setTextColor(Color.WHITE);
            noticeTitle.setOnClickListener(null);
            msgFlag.setVisibility(View.GONE);
            msgTitle.setTextColor(act.getResources().getColor(R.color.translucent_white));
            msgTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currPos = 1;
                    refresh();
                }
            });
        }else{//消息
            comMsgCtrl[currPos].refresh(isFristMessageRequest);
            if(isFristMessageRequest) isFristMessageRequest = false;
            msgFlag.setVisibility(View.VISIBLE);
            msgTitle.setTextColor(Color.WHITE);
            msgTitle.setOnClickListener(null);
            noticeFlag.setVisibility(View.GONE);
            noticeTitle.setTextColor(act.getResources().getColor(R.color.translucent_white));
            noticeTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currPos = 0;
                    refresh();
                }
            });
        }
        comMsgCtrl[currPos].show();
        comMsgCtrl[currPos].isShowEmptyListTips();
        // Hides the other controller: with two entries, currPos 0 gives index 1 and currPos 1
        // gives index 0.
        comMsgCtrl[comMsgCtrl.length - 1 -currPos].hide();
        // Runs whenever the active controller reports its count; isMessage picks which tab's dot
        // to hide.
        comMsgCtrl[currPos].setGetCountListener(new BaseComMsgCtrl.GetCountListener() {
            @Override
            public void GetCount(boolean isEmpty, boolean isMessage, boolean isHavingTrend) {
                if(isMessage){//消息
                    msgTips.setVisibility(View.GONE);
                }else{//赞评通知
                    noticeTips.setVisibility(View.GONE);
                }
                // An empty list greys the clear button and removes its handler. Otherwise the
                // button turns white and clears whichever tab is active when it is clicked.
                if(isEmpty){
                    clearMsgBtn.setTextColor(act.getResources().getColor(R.color.text_five));
                    clearMsgBtn.setOnClickListener(null);
                    emptyListTips.setVisibility(View.VISIBLE);
                }else{
                    clearMsgBtn.setTextColor(act.getResources().getColor(R.color.white));
                    clearMsgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(currPos == 0){//赞评
                                deleteUnread();
                            }else{//消息
                                deleteMessage();
                            }
                        }
                    });
                    emptyListTips.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void change() {
        // An UpdateUnreadRH is sent only when the active controller has data; it goes out without
        // the message tag, so destory does not cancel it.
        if(comMsgCtrl[currPos].havaData){
            final UpdateUnreadRH rh = new UpdateUnreadRH(act, 2);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
                @Override
                public void onResponse(RequestHandler response) {
                    if (!TextUtils.isEmpty(rh.failReason)) {
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            GlobalXUtil.get().sendRequest(request);
        }
    }

    @Override
    public View getView() {
        return parent;
    }

    @Override
    public void destory() {
        // Cancels every pending request sent under the message tag before each controller runs its
        // own teardown.
        GlobalXUtil.get().cancelRequest(REQUEST_MESSAGE_TAG);
        for(int i=0; i<comMsgCtrl.length; i++){
            comMsgCtrl[i].destory();
        }
    }

    /**
     * Clears the comment and notice tab on the server; on success its first-request flag is set so
     * refresh passes true to that controller.
     */
    private void deleteUnread(){
        progressDialog.show();
        final DeleteUnreadRh rh = new DeleteUnreadRh(act, 2);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    // show error message.
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    isFristUnreadRequest = true;
                    refresh();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, REQUEST_MESSAGE_TAG);
    }
    /**
     * Same flow for the message tab, where a true flag makes MessageCtrl start a fresh reload that
     * replaces the list.
     */
    private void deleteMessage(){
        progressDialog.show();
        final DeleteMessageRh rh = new DeleteMessageRh(act);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    // show error message.
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    isFristMessageRequest = true;
                    refresh();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, REQUEST_MESSAGE_TAG);
    }


    /**
     * Shows the notice dot when albumMsgs is above zero and the message dot when sysMsgs is above
     * zero; a count of zero or less hides the dot.
     */
    public void dealWithMessageTips(final int albumMsgs, final int sysMsgs, final int albumNoticeMsgs){
        if(albumMsgs > 0){
            this.noticeTips.setVisibility(View.VISIBLE);
        }else{
            this.noticeTips.setVisibility(View.GONE);
        }
        if(sysMsgs > 0){
            this.msgTips.setVisibility(View.VISIBLE);
        }else{
            this.msgTips.setVisibility(View.GONE);
        }
    }
}
