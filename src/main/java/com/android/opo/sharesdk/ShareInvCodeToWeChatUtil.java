/*
 * Shares a group album's invite link to WeChat. The constructor requests the link from
 * GenInvitedCodeRH at once. On success it stores the link and shows a platform picker, whose first
 * two entries share to a WeChat friend or to Moments through UmengUtil. One progress dialog serves
 * both the request and the share, with its message swapped for each.
 */
package com.android.opo.sharesdk;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GenInvitedCodeRH;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.gallery.SelSharePlatDialog;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareInvCodeToWeChatUtil {
    private BaseActivity context;
    private SelSharePlatDialog selSharePlatDialog;
    private OPOProgressDialog progressDialog;
    public GroupAlbum album;
    /**
     * Null until generateCode succeeds; the picker is shown only after it is set.
     */
    public String link;

    public ShareInvCodeToWeChatUtil(BaseActivity context, GroupAlbum album) {
        this.context = context;
        this.album = album;
        progressDialog = new OPOProgressDialog(context);
        // generateCode runs before init creates selSharePlatDialog, so its success callback relies
        // on arriving after the constructor has returned.
        generateCode(0);
        init();
    }

    private void init() {
        selSharePlatDialog = new SelSharePlatDialog(context, true) {

            @Override
            public void onClickItem(int pos) {
                switch (pos) {
                case 0: // 微信
                    prepareShareToPlat(SHARE_MEDIA.WEIXIN);
                    break;

                case 1: // 朋友圈
                    prepareShareToPlat(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;

                // Any other position shares nothing; the picker is dismissed in every case.
                default:
                    break;
                }
                dismiss();
            }
        };
    }

    private void prepareShareToPlat(SHARE_MEDIA media) {
        String title;
        // An album with an empty or null name falls back to the default share title.
        if (TextUtils.isEmpty(album.name)) {
            title = context.getString(R.string.share_title_default);
        } else {
            title = album.name;
        }
        String desc = context.getString(R.string.wechat_desc);
        // Only the message is set here; the dialog appears when the share reports onStart.
        progressDialog.setMessage(R.string.launch_wechat_client);
        // Moments keep the bare title; for a friend, an album named Trip gives Trip, two spaces,
        // then the description.
        if (media.equals(SHARE_MEDIA.WEIXIN)) {
            // 微信分享时，title和desc合起来
            title = title + "  " + desc;
        }
        // The launcher icon is decoded as the thumbnail on each share. Every outcome dismisses the
        // dialog, and only success adds a toast.
        UmengUtil.shareUrl(context, media, title, desc, link, "", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher),
                new PlatformActionUIHandler() {

                    @Override
                    protected void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    protected void onCancel(Object data) {
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void onError(Object data) {
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        progressDialog.dismiss();
                        OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
                    }

                });
    }

    private void generateCode(int reset) {
        progressDialog.setMessage(R.string.loading_dialog_msg).show();
        final GenInvitedCodeRH rh = new GenInvitedCodeRH(context, album.id, reset);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason means there is no link: its text is shown and the picker
                // stays closed.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    link = rh.link;
                    selSharePlatDialog.show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                progressDialog.dismiss();
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }
}
