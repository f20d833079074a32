/*
 * Scans a QR code whose text should be a PC address in host:port form and uses it to connect this
 * device to that PC over HTTP. On creation it reads the stored key and tid, requests a fresh key
 * from port 62907 on the device's own IP, and updates the logged-in user with the reply. Each
 * decoded scan goes to postDataToPC, which checks that the PC is on the same subnet, posts to its
 * /connect path, and checks version numbers. On success it marks the user connected, broadcasts,
 * and returns the type and ip to the caller. Every back route broadcasts a cancel and returns
 * RESULT_CANCELED.
 */
package com.android.opo.connect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.pc.TransmissionRh;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upgrade.UpgradeEngine;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.IpV4Util;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.zxing.CaptureActivity;
import com.google.zxing.Result;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Scanning comes from CaptureActivity, which calls handleDecode for each decoded code;
 * restartPreviewAfterDelay(0) resumes scanning after a failed attempt.
 */
public class ConnectQRCodeActivity extends CaptureActivity implements View.OnClickListener {
    OPOProgressDialog opoProgressDialog;
    public TextView titleTv;
    public RelativeLayout titleRl;
    public ImageView return_btn;
    /**
     * Both key and tid are filled in initView from the "user_account" preferences; tid is also
     * sent to the PC as a string.
     */
    String key;
    int tid;
    /**
     * Read from the launching intent's "type" extra (default 0) and passed back unchanged in the
     * success result.
     */
    private int connectType;
    private OPOConfirmDialog mobileUpgradeDialog;
    private OPOConfirmDialog pcUpgradeDialog;
    private UpgradeEngine upgradeEngine;

    /**
     * initView runs before dealTitle, so the key request is already sent while the title bar is
     * still being set up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(R.color.main_color_one);
        connectType = getIntent().getIntExtra("type", 0);
        initView();
        dealTitle();
        opoProgressDialog = new OPOProgressDialog(this);
        opoProgressDialog.setMessage(getResources().getString(R.string.connect_qr_notice));
        // dealTitle hides this base-class back icon later, so the title bar's return button is the
        // back control users see.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        upgradeEngine = new UpgradeEngine(this);
        pcUpgradeDialog = new OPOConfirmDialog(this);
        pcUpgradeDialog.setTitle(R.string.connect_fail);
        pcUpgradeDialog.setMessage(R.string.pc_upgrade_tips);
        // Both buttons restart the preview, so closing the dialog either way lets the user scan
        // again.
        pcUpgradeDialog.setButton(null, getString(R.string.to_upgrade), new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                restartPreviewAfterDelay(0);
            }

            @Override
            public void onRightBtnClick() {
                restartPreviewAfterDelay(0);
            }
        });
        mobileUpgradeDialog = new OPOConfirmDialog(this);
        mobileUpgradeDialog.setTitle(R.string.connect_fail);
        mobileUpgradeDialog.setMessage(R.string.mobile_upgrade_tips);
        mobileUpgradeDialog.setButton(R.string.cancel, R.string.upgrade_now, new OPOConfirmDialog.OnBtnClickListener() {

            @Override
            public void onLeftBtnClick() {
                restartPreviewAfterDelay(0);
            }

            @Override
            public void onRightBtnClick() {
                // The preview restarts first, so scanning resumes behind the upgrade flow.
                restartPreviewAfterDelay(0);
                upgradeEngine.start(false, false);
            }
        });
    }

    /**
     * Swaps the scanner's own back icon for the app's title bar, whose return button goes to
     * onClick.
     */
    public void dealTitle() {
        titleTv = (TextView) findViewById(R.id.title_center_txt);
        return_btn = (ImageView) findViewById(R.id.title_return_btn);
        titleRl = (RelativeLayout) findViewById(R.id.title_bar_parent);
        titleRl.setBackgroundColor(getResources().getColor(R.color.main_color_one));
        return_btn.setOnClickListener(this);
        titleTv.setText(getString(R.string.create_new_connect_qr_code));
        return_btn.setImageResource(R.drawable.ic_return);
        backIv.setVisibility(View.GONE);
        titleRl.setVisibility(View.VISIBLE);
    }

    /**
     * Only applies on API 19 and later; older versions keep the default status bar.
     */
    protected void setStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(this, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);
        }
    }

    @TargetApi(19)
    protected void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // When on is true the flag bit is ORed in; when false it is masked out, and other window
        // flags stay as they were.
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * When nothing is stored, key defaults to an empty string and tid to 0, and these values are
     * still used for the request.
     */
    protected void initView() {
        SharedPreferences preferences = OPOTools.getSharePreferences(this,
                "user_account");
        key = preferences.getString("key", "");
        tid = preferences.getInt("tid", 0);
        getKey();
    }

    /**
     * The target is the device's own IP with port 62907 appended.
     */
    private void getKey() {
        final TransmissionRh rh = new TransmissionRh(this, String.format(AppInfoMgr.get().getIP()
                + ":62907"), tid, key);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // A non-empty failReason only shows a toast and leaves the stored user unchanged.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    UInfo uInfo = UserMgr.get().uInfo;
                    uInfo.key = rh.key;
                    uInfo.tid = rh.tid;
                    // Milliseconds are converted to whole seconds, e.g. 5,250 ms becomes 5.
                    int endTime = (int) (System.currentTimeMillis() / 1000);
                    uInfo.refreshTimeKey = endTime;
                    UserMgr.get().login(uInfo);
                    UserMgr.get().setWebUrl(rh.webUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    protected void postDataToPC(String URL) {
        final long statrTime = System.currentTimeMillis();
        opoProgressDialog.show();
        final String url = URL;
        // Each early exit dismisses the progress dialog and restarts the preview so the scanner is
        // usable again.
        try {
            if (!IpV4Util.checkSameSegmentByDefault(AppInfoMgr.get().getIP(),
                    url.substring(0, url.indexOf(":")))) {
                opoProgressDialog.dismiss();
                restartPreviewAfterDelay(0);
                OPOToast.show(R.drawable.ic_warning, R.string.connect_qr_default);
                return;
            }
        } catch (Exception e) {
            opoProgressDialog.dismiss();
            restartPreviewAfterDelay(0);
            OPOToast.show(R.drawable.ic_warning, R.string.connect_qr_default);
            return;
        }

        URL = "http://" + URL + "/connect";

        final ConnectPCRH rh = new ConnectPCRH(this, URL, String.valueOf(tid));
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                SharedPreferences.Editor editor = OPOTools.getEditor(ConnectQRCodeActivity.this,
                        "device_data");
                // 连接后需要弹出连接指引
                editor.putBoolean("is_need_connect_guide", true);
                editor.commit();
                Log.d(TAG, "onResponse:   耗时：  " + (System.currentTimeMillis() - statrTime));
                // The dialog closes before any branch, so none of the outcomes below leave it
                // showing.
                opoProgressDialog.dismiss();

                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    restartPreviewAfterDelay(0);
                } else {
                    // A PC version below 202 shows the PC dialog and returns without restarting
                    // the preview; that dialog's buttons restart it.
                    if (rh.pcVersion < 202) {
                        pcUpgradeDialog.show();
                        return;
                    }
                    // Prompts for an upgrade when the PC reports a mobile version newer than the
                    // installed versionCode.
                    if (rh.mobileVersion > AppInfoMgr.get().versionCode) {
                        mobileUpgradeDialog.show();
                    } else {
                        String strIp = rh.ip;
                        if (strIp.equals(url)) {
                            UserMgr.get().setIsConnect(true);
                            // Saves the connected address, then tells listeners of
                            // "act.home.connect" before returning the type and ip to the caller.
                            GlobalXUtil.get().setConnectIP(ConnectQRCodeActivity.this, rh.ip);
                            Intent intent = new Intent("act.home.connect");
                            sendBroadcast(intent);
                            Intent data = new Intent();
                            data.putExtra("type", connectType);
                            data.putExtra("ip", url);
                            setResult(RESULT_OK, data);
                            finish();
                            // Called right after finish so the closing transition uses the
                            // push-right animations.
                            exitAnim();
                        } else {
                            restartPreviewAfterDelay(0);
                            OPOToast.show(R.drawable.ic_warning, R.string.connect_qr_default);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes and scanning resumes, with no message
                // shown.
                opoProgressDialog.dismiss();
                restartPreviewAfterDelay(0);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    private void saveData(String mIP) {

    }

    public void exitAnim() {
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    /**
     * Shared by the title return button, the base back icon, onKeyBack and onBackPressed, so every
     * back route sends the same cancel broadcast and result.
     */
    protected void onClickBack() {
        Intent intent = new Intent("act.home.cancel.connect.pc");
        sendBroadcast(intent);
        setResult(RESULT_CANCELED);
        finish();
        exitAnim();
    }

    @Override
    protected void onKeyBack() {
        onClickBack();
    }

    /**
     * The base class handles the decode first, then the raw text is treated as the PC address.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        super.handleDecode(rawResult, barcode, scaleFactor);
        String rawMsg = rawResult.getText();
        postDataToPC(rawMsg);
    }

    @Override
    public void onBackPressed() {
        onClickBack();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar return button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.title_return_btn:
                onClickBack();
                break;

            default:
                break;
        }
    }

}
