/*
 * Shows and shares the invitation code of a group album passed in the "album" extra. onCreate
 * builds the views and requests the code with reset flag 0, and the reset button requests it again
 * with flag 1. Each successful reply stores the code and share link that shareCode later sends to
 * the chosen platform, and it shows the remaining validity in days or hours. When the "key_album"
 * extra is true, the return button is hidden and a title-bar button opens a prompt offering to
 * upload pictures. onResume and onDestroy tidy up the progress dialog and pending requests left by
 * these flows.
 */
package com.android.opo.album.group;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;

/**
 * 生成、编辑家庭相册邀请码，并处理分享
 * 
 * 
 */
public class GroupAlbumInvCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtInvitedCode;
    private TextView expireTimeTV;
    private TextView wechatShareBtn;
    private TextView momentShareBtn;
    private TextView qqShareBtn;
    private Button resetCodeBtn;
    private OPOProgressDialog progressDialog;

    /**
     * The link and the code are set only by a successful generateCode reply, and shareCode reads
     * them.
     */
    private String link;//分享链接
    private String code;//邀请码
    //相册管理员首次创建家庭相册弹出的详细信息
    private TitleBar4Controler titleBarCtrler;
    private OPOConfirmDialog dialog;
    /**
     * Comes from the "key_album" boolean extra and defaults to false. When true, the title bar
     * swaps its return button for the upload prompt button.
     */
    private boolean isNeedReturn;
    private GroupAlbum album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalXUtil.initShareSDK(this);// 初始化dialog分享
        setTitle(R.string.invitation_code);
        setContentView(R.layout.generate_invite_code);
        isNeedReturn = getIntent().getBooleanExtra("key_album", false);
        titleBarCtrler = new TitleBar4Controler(this);
        this.dialog = new OPOConfirmDialog(this);
        dialog.setMessage(getString(R.string.need_upload_pic));
        // Both buttons close the screen, but the right one first opens the local picture selector.
        dialog.setButton(getString(R.string.cancel), getString(R.string.ensure),
                new OPOConfirmDialog.OnBtnClickListener() {

                    @Override
                    public void onLeftBtnClick() {
                        onClickBack();
                    }

                    @Override
                    public void onRightBtnClick() {
                        toUploadPicture();
                        onClickBack();
                    }
                });
        if (isNeedReturn) {
            titleBarCtrler.returnBtn.setVisibility(View.GONE);
            titleBarCtrler.rightImage.setVisibility(View.VISIBLE);
            titleBarCtrler.rightImage.setImageResource(R.drawable.ic_invite_code);
            titleBarCtrler.rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        } else {
            titleBarCtrler.rightImage.setVisibility(View.GONE);
        }
        txtInvitedCode = (TextView) findViewById(R.id.invitation_code_txt);
        expireTimeTV = (TextView) findViewById(R.id.expire_time_txt);
        wechatShareBtn = (TextView) findViewById(R.id.wechat_share_btn);
        wechatShareBtn.setOnClickListener(this);
        momentShareBtn = (TextView) findViewById(R.id.moment_share_btn);
        momentShareBtn.setOnClickListener(this);
        qqShareBtn = (TextView) findViewById(R.id.qq_share_btn);
        qqShareBtn.setOnClickListener(this);
        resetCodeBtn = (Button) findViewById(R.id.reset_inv_code_btn);
        resetCodeBtn.setOnClickListener(this);
        progressDialog = new OPOProgressDialog(this);
        album = (GroupAlbum) getIntent().getSerializableExtra("album");
        // The first fetch asks for the existing code (reset 0). The reset button asks for a new
        // one (reset 1).
        generateCode(0);
    }
    
    private void toUploadPicture() {
        // The bundle stays null when no album was passed, so the selector then opens without a
        // destination album id or name. The request code 101 is passed to the selector.
        Bundle b = null;
        if (album != null) {
            b = new Bundle();
            b.putString("destAlbumId", album.id);
            b.putString("albumName", album.name);
        }
        LocalPictureSelectorActivity.start(this,
                101, b);
        enterAnim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.reset_inv_code_btn:
            generateCode(1);
            break;
        case R.id.wechat_share_btn:
            shareCode(SHARE_MEDIA.WEIXIN);
            break;
        case R.id.moment_share_btn:
            shareCode(SHARE_MEDIA.WEIXIN_CIRCLE);
            break;
        case R.id.qq_share_btn:
            shareCode(SHARE_MEDIA.QQ);
            break;

        default:
            break;
        }
    }

    // 生成邀请码
    private void generateCode(int reset) {
        // Any earlier request sent under this TAG is cancelled first, so repeated reset taps do
        // not leave several requests pending.
        GlobalXUtil.get().cancelRequest(TAG);
        progressDialog.setMessage(R.string.loading_dialog_msg).show();
        final GenInvitedCodeRH rh = new GenInvitedCodeRH(this, album.id,reset);
        OPORequest<RequestHandler> request = new OPORequest<RequestHandler>(
                rh, new Response.Listener<RequestHandler>() {
                    @Override
                    public void onResponse(RequestHandler response) {
                        progressDialog.dismiss();
                        if (!TextUtils.isEmpty(rh.failReason)) {
                            OPOToast.show(R.drawable.ic_warning, rh.failReason);
                        } else {
                            code = rh.code;
                            link = rh.link;
                            Log.d(TAG,"link:" + link + ",code:" + code);
                            // expire is counted in seconds. For example, 129600 s gives day = 1.5,
                            // which is shown rounded up as 2 days.
                            float day = (float) rh.expire / 86400f;
                            if (day >= 1) {
                                expireTimeTV
                                        .setText(getString(
                                                R.string.inv_code_expire_time,
                                    (int) Math.ceil(day)));
                            } else { // 不足1天就显示小时
                                // Hours are truncated. For example, 7200 s gives day ≈ 0.083 and
                                // hour = 2. Anything under one hour, such as 1800 s, is shown as 1
                                // hour instead of 0.
                                float hour = (int) (day * 24);
                                int hourInt = 1;
                                if (hour >= 1) {
                                    hourInt = (int) hour;
                                }
                                expireTimeTV
                                        .setText(getString(
                                                R.string.inv_code_expire_hours,
                                                hourInt));
                            }
                            txtInvitedCode.setText(code);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                        progressDialog.dismiss();
                    }
                });
        // The TAG lets onDestroy and the next generateCode cancel this request.
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending code request so its callbacks do not run after the activity is gone.
        GlobalXUtil.get().cancelRequest(TAG);
    }

    // 分享邀请码
    private void shareCode(SHARE_MEDIA target) {
        String title = getString(R.string.share_invite_code_title);
        // The share text embeds the current code, and the share carries the link from the last
        // successful reply.
        String text = getString(R.string.share_invite_code_desc, code);
        
            // The message is set here, but the dialog appears only when the share handler's
            // onStart runs. onResume checks this message to tell a share in progress apart from a
            // code load.
            if (target.equals(SHARE_MEDIA.QQ)) {
                progressDialog.setMessage(R.string.share_qq);
            } else {
                progressDialog.setMessage(R.string.launch_wechat_client);
            }
            // Shares the link with the title, the code text and the app launcher icon decoded as
            // the image. Every outcome of the share dismisses the dialog, and only a success shows
            // a toast.
            UmengUtil.shareUrl(this, target, title,
                    text, link, "", BitmapFactory.decodeResource(
                            DeviceConfig.context.getResources(),
                                    R.drawable.ic_launcher),
                    new PlatformActionUIHandler() {

                        @Override
                        protected void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        protected void onCancel(Object obj) {
                            progressDialog.dismiss();
                        }

                        @Override
                        protected void onError(Object obj) {
                            progressDialog.dismiss();
                        }

                        @Override
                        protected void onSuccess(Object obj) {
                            progressDialog.dismiss();
                            OPOToast.show(R.drawable.ic_succeed,
                                    R.string.share_success);
                        }
                    });
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the external client may bring no cancel or error callback, so a dialog
        // still showing either share message is dismissed here. The loading message from
        // generateCode is left alone.
        String msg = progressDialog.getMessage();
        if (msg.equals(getString(R.string.launch_wechat_client))
                || msg.equals(getString(R.string.share_qq))) {
            progressDialog.dismiss();
        }
    }
}
