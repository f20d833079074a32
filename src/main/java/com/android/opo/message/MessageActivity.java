/*
 * Shows a two-tab message screen. Tab 0 is the unread-notice list run by UnreadCommentCtrl and tab
 * 1 is the message list run by MessageCtrl; both are held in comMsgCtrl and indexed by currPos.
 * The starting tab and the unread counts come from the launching Intent, and the counts only
 * decide which tab red dots show. refresh() reloads the chosen controller, restyles both titles
 * and installs a GetCountListener, through which the controller reports whether its list is empty;
 * that report drives the clear button and the empty-list tip. A successful clear resets a
 * first-request flag and calls refresh() again, and destroying the screen sends a read-state
 * update.
 */
package com.android.opo.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MessageActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Tag passed with both clear requests; the read-state update sent from change() goes out
     * without a tag.
     */
    public static final String REQUEST_MESSAGE_TAG = "request_message_tag";
    
    /**
     * Unread counts copied from the Intent extras of the same names, defaulting to 0; see
     * dealWithMessageTips for which dot each one drives.
     */
    int sysMsgs;
    int albumMsgs;
    // 系统信息中的相册信息的数目
    int albumNoticeMsgs;
    
    // 当前显示的是那一栏：0--未读信息
    private int currPos = 0;
    
    private ImageView backIv;
    private ImageView noticeTips;
    private ImageView msgTips;
    
    private TextView noticeTitle;
    private TextView msgTitle;
    
    private TextView clearMsgBtn;
    
    private View noticeFlag;
    private View msgFlag;
    
    OPOProgressDialog progressDialog;
    
    /**
     * Exactly two controllers, 0 for unread notices and 1 for messages; refresh() relies on there
     * being two when it hides index length - 1 - currPos.
     */
    private BaseComMsgCtrl[] comMsgCtrl;
    
    private View emptyListTips;
    
    /**
     * Each flag is handed to its tab's controller refresh(), turned false after that first call,
     * and set back to true only after a successful clear of that list.
     */
    private boolean isFristUnreadRequest = true;//是否是第一次向服务器请求未读的消息
    private boolean isFristMessageRequest = true;//是否第一次向服务器请求消息
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_message);
        sysMsgs = this.getIntent().getIntExtra("sysMsgs", 0);
        albumMsgs = this.getIntent().getIntExtra("albumMsgs", 0);
        albumNoticeMsgs = this.getIntent().getIntExtra("albumNoticeMsgs", 0);
        
        // The "message" extra is used directly as an index into comMsgCtrl, so only 0 or 1 is
        // valid; it defaults to 0.
        currPos = this.getIntent().getIntExtra("message", 0);
        
        initView();
    }
    
    private void initView()
    {
        // One dialog is shared by both clear actions; it is shown before a clear request and
        // dismissed in both its success and error callbacks.
        progressDialog = new OPOProgressDialog(this);
        progressDialog.setMessage(R.string.clearing);;
        
        noticeTips = (ImageView)findViewById(R.id.msg_title_tips_1);
        msgTips = (ImageView)findViewById(R.id.msg_title_tips_2);
        
        noticeTitle = (TextView)findViewById(R.id.msg_title_text_1);
        msgTitle = (TextView)findViewById(R.id.msg_title_text_2);
        
        noticeFlag = findViewById(R.id.msg_title_flag_1);
        msgFlag = findViewById(R.id.msg_title_flag_2);
        
        noticeTips.setVisibility(View.GONE);
        msgTips.setVisibility(View.GONE);
        
        clearMsgBtn = (TextView)this.findViewById(R.id.clear_msg_btn);
        
        backIv = (ImageView)this.findViewById(R.id.title_return_btn);
        backIv.setOnClickListener(new View.OnClickListener(){
            public void onClick(View paramView)
            {
                MessageActivity.this.finish();
                exitAnim();
            }
        });
        
        // 创建 比较通用的 未读消息列表 和 已处理消息列表 的控制器。
        comMsgCtrl = new BaseComMsgCtrl[] { new UnreadCommentCtrl(this, this.findViewById(R.id.notice_parent)),
                new MessageCtrl(this, this.findViewById(R.id.message_parent)) };
        
        emptyListTips = findViewById(R.id.empty_lst_tip);
        
        SharedPreferences sharedPreferences = OPOTools.getSharePreferences(this, "user_account");
        
        // If the count stored under "albumMsgs" in the user_account preferences equals the
        // incoming count, 0 is passed so the notice dot stays hidden. Example: albumMsgs = 3 with
        // 3 stored gives dealWithMessageTips(0, sysMsgs, ...) and no dot; 3 with 2 stored shows
        // it.
        if (albumMsgs > 0 && sharedPreferences.getInt("albumMsgs", 0) == albumMsgs)// 相册消息
        {
            // 当进入相册消息列表的时候，其未读消息变为已读，因此这里 传入了 albumMsgs 为零的参数
            dealWithMessageTips(0, sysMsgs, albumNoticeMsgs);
        }
        else {
            dealWithMessageTips(albumMsgs, sysMsgs, albumNoticeMsgs);
        }
        
        refresh();
    }
    
    /**
     * Runs at startup, on each tab switch and after a successful clear. The selected title turns
     * white and loses its click handler, so tapping it does nothing. The other title turns
     * translucent and gets a handler that sets currPos and calls refresh() again.
     */
    public void refresh()
    {
        // 消息的状态改变之后列表显示的内容就会更改，则对应的清空按钮的状态也要做一次更改
        emptyListTips.setVisibility(View.GONE);
        
        // 显示状态进行刷新
        if (currPos == 0)
        {
            comMsgCtrl[currPos].refresh(isFristUnreadRequest);//发起请求
            if(isFristUnreadRequest){//第一次请求之后改变标示
                isFristUnreadRequest = false;
            }
            
            noticeFlag.setVisibility(View.VISIBLE);
            noticeTitle.setTextColor(0xffffffff);
            noticeTitle.setOnClickListener(null);
            msgFlag.setVisibility(View.GONE);
            msgTitle.setTextColor(getResources().getColor(R.color.translucent_white));
            msgTitle.setOnClickListener(new View.OnClickListener(){
                public void onClick(View arg0)
                {
                    currPos = 1;
                    refresh();
                }
            });
        }
        else
        {
            comMsgCtrl[currPos].refresh(isFristMessageRequest);//发起请求
            if(isFristMessageRequest){//第一次请求后改变标示
                isFristMessageRequest = false;
            }
            
            msgFlag.setVisibility(View.VISIBLE);
            msgTitle.setTextColor(0xffffffff);
            msgTitle.setOnClickListener(null);
            noticeFlag.setVisibility(View.GONE);
            noticeTitle.setTextColor(getResources().getColor(R.color.translucent_white));
            noticeTitle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0)
                {
                    currPos = 0;
                    refresh();
                }
            });
        }
        comMsgCtrl[currPos].show();
        comMsgCtrl[currPos].isShowEmptyListTips();
        // length - 1 - currPos maps 0 to 1 and 1 to 0, hiding the list that is not selected.
        comMsgCtrl[comMsgCtrl.length - 1 - currPos].hide();
        
        // Replaced on every refresh so GetCount updates follow the tab now shown. Each call hides
        // the reporting tab's dot and, when the list is empty, greys out and disables the clear
        // button and shows the empty tip.
        comMsgCtrl[currPos].setGetCountListener(new BaseComMsgCtrl.GetCountListener(){
            
            @Override
            public void GetCount(boolean isEmpty, boolean isMessage, boolean isHavingTrend)
            {
                // 去掉所在分类中的红点
                if (isMessage)
                {
                    msgTips.setVisibility(View.GONE);
                }
                else
                {
                    noticeTips.setVisibility(View.GONE);// 未读通知
                }
                
                // 更新清空按钮状态
                if (isEmpty)
                {
                    // 去掉清空按钮的点击实现
                    clearMsgBtn.setTextColor(getResources().getColor(R.color.text_five));
                    clearMsgBtn.setOnClickListener(null);
                    emptyListTips.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearMsgBtn.setTextColor(getResources().getColor(R.color.white));
                    clearMsgBtn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View arg0)
                        {
                            // currPos is read at tap time, not when the listener was set, so the
                            // clear targets whichever tab is showing then.
                            if (currPos == 0)
                            {
                                deleteUnread();
                            }
                            else
                            {
                                deleteMessage();
                            }
                        }
                    });
                    emptyListTips.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * 删除通知消息
     */
    private void deleteUnread()
    {
        // Sends DeleteUnreadRh with argument 2 under REQUEST_MESSAGE_TAG; on success the notice
        // list is reloaded as if requested for the first time.
        progressDialog.show();
        DeleteUnreadRh rh = new DeleteUnreadRh(this,2);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){

            @Override
            public void onResponse(RequestHandler response)
            {
                progressDialog.dismiss();
                // The handler's failReason, not the Volley response, decides success; a non-empty
                // reason is shown as a warning toast and the list is left unchanged.
                if(!TextUtils.isEmpty(rh.failReason)){
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                }else{
                    isFristUnreadRequest = true;
                    refresh();
                }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network failure only shows the generic net_error toast; the first-request flag
                // stays false.
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request,REQUEST_MESSAGE_TAG);
    }
    
    /**
     * Same flow as deleteUnread for the message list, using DeleteMessageRh and resetting
     * isFristMessageRequest on success.
     */
    private void deleteMessage(){
        progressDialog.show();
        DeleteMessageRh rh = new DeleteMessageRh(this);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){

            @Override
            public void onResponse(RequestHandler response)
            {
                progressDialog.dismiss();
                if(!TextUtils.isEmpty(rh.failReason)){
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                }else{
                    isFristMessageRequest = true;
                    refresh();
                }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request,REQUEST_MESSAGE_TAG);
        
    }
    
    @Override
    public void onClick(View arg0)
    {
    }
    
    /**
     * Sends UpdateUnreadRH with argument 2 only when the controller of the tab now shown reports
     * havaData; the request goes out untagged.
     */
    public void change()
    {
        if (comMsgCtrl[currPos].havaData)
        {
            UpdateUnreadRH rh = new UpdateUnreadRH(this, 2);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
                
                @Override
                public void onResponse(RequestHandler response)
                {
                    if (!TextUtils.isEmpty(rh.failReason))
                    {
                    }
                }
            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }
            });
            GlobalXUtil.get().sendRequest(request);
        }
    }
    
    /**
     * albumMsgs controls the notice-tab dot and sysMsgs the message-tab dot; any value above 0
     * shows the dot, and 0 or a negative value hides it.
     */
    public void dealWithMessageTips(int albumMsgs, int sysMsgs, int albumNoticeMsgs)
    {
        if (albumMsgs > 0)
        {
            noticeTips.setVisibility(View.VISIBLE);
        }
        else
        {
            noticeTips.setVisibility(View.GONE);
        }
        
        if (sysMsgs > 0)
        {
            msgTips.setVisibility(View.VISIBLE);
        }
        else
        {
            msgTips.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Sends the read-state update whenever the screen is torn down, based on the tab last
        // shown.
        change();
        finish();
        exitAnim();
    }
}
