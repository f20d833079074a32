/*
 * Shows the album notice list through UnreadCommentCtrl and starts a refresh on creation. When the
 * screen is destroyed, it sends UpdateUnreadRH for the intent's type if the list held any item,
 * and it ignores the reply.
 */
package com.android.opo.message;

import android.os.Bundle;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 未读赞评通知页，列表同消息中心的通知栏；extra "type"：1 生活，2 相册。离开时标为已读。
 */
public class UnreadCommentActivity extends BaseActivity {
    private UnreadCommentCtrl ctrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unread_comment);
        setTitle(R.string.unread_comment);
        new TitleBar1Controler(this);
        ctrl = new UnreadCommentCtrl(this, findViewById(R.id.notice_parent));
        ctrl.refresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // havaData reflects the list size after the controller's last successful load.
        if (ctrl.havaData) {
            // The type is 2 when the extra is missing.
            UpdateUnreadRH rh = new UpdateUnreadRH(this, getIntent().getIntExtra("type", 2));
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Both listeners are empty, so the reply needs nothing from the destroyed activity.
            GlobalXUtil.get().sendRequest(request);
        }
    }
}
