/*
 * Entry screen for signing in: one button runs WeChat authorization through UmengUtil, and the
 * other two open the phone-login and registration screens for a result. A successful authorization
 * yields an openId, access token and avatar URL. getTokenWithWeChatInfo trades these for session
 * tokens via WechatLoginRH. getUserInfo then fetches the profile with UInfoRH, stores it through
 * UserMgr.login and routes new users to BaseUInfoEditActivity and returning users to HomeActivity.
 * A single pgDialog is shared by every step; it is re-labelled with setMessage before each request
 * and dismissed on each outcome, and child screens report back through onActivityResult under
 * request codes 166, 167 and 116.
 */
package com.android.opo.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.HomeActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

public class LoginV2Activity extends BaseActivity implements View.OnClickListener {

    private LinearLayout btnLogin;
    /**
     * Shared progress dialog reused by the authorization, token and profile steps; its message is
     * swapped before each show, so one instance serves the whole chain.
     */
    private OPOProgressDialog pgDialog;
    private TextView phoneLogin;
    private TextView registerTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusColor(R.color.white);
        setContentView(R.layout.login_v2);

        initView();
    }

    private void initView() {
        btnLogin = (LinearLayout) findViewById(R.id.login_btn);
        phoneLogin = (TextView) findViewById(R.id.login_phone);
        registerTv = (TextView) findViewById(R.id.login_register);

        btnLogin.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        registerTv.setOnClickListener(this);

        pgDialog = new OPOProgressDialog(this);
    }
    
    @Override
    public void onClick(View v) {
        // Only a fallback; each branch that starts an activity replaces it, and the WeChat branch
        // never uses it.
        Intent it = new Intent();
        switch (v.getId()) {
        case R.id.login_btn:
            // 微信授权
            pgDialog.setMessage(R.string.launch_wechat_client);
            // The message is set before authorize, so the dialog shown in onStart already carries
            // the right text.
            UmengUtil.authorize(LoginV2Activity.this, new PlatformActionUIHandler() {
                @Override
                protected void onStart() {
                    pgDialog.show();
                }

                @Override
                protected void onSuccess(Object obj) {
                    pgDialog.dismiss();
                    // 0：openId 1：token 2：headURL
                    String [] data = (String [])obj;
                    // The cast assumes the success payload is a String array of at least three
                    // entries; a shorter array would throw ArrayIndexOutOfBoundsException here.
                    String openId = data[0];
                    String accessToken = data[1];
                    String headURL = data[2];
                    getTokenWithWeChatInfo(accessToken, openId, headURL);
                }

                @Override
                protected void onError(Object obj) {
                    // Unlike onCancel, this first delegates to the base handler, then hides the
                    // dialog.
                    super.onError(obj);
                    pgDialog.dismiss();
                }

                @Override
                protected void onCancel(Object obj) {
                    pgDialog.dismiss();
                }
            });
            break;

        case R.id.login_phone:
            // 手机登录
            it = new Intent(this, LoginActivity.class);
            // Request code 167 is matched in onActivityResult; RESULT_OK from phone login leads
            // straight to HomeActivity.
            startActivityForResult(it, 167);
            enterAnim();
            break;

        case R.id.login_register:
            // 注册
            it = new Intent(this, RegisterActivity.class);
            // Request code 116: a successful registration continues to the profile-collection
            // screen rather than home.
            startActivityForResult(it, 116);
            enterAnim();
            break;

        default:
            break;
        }
    }

    private void getTokenWithWeChatInfo(String accessToken,
            String openId, final String headURL) {
        // setMessage is chained into show(), so the same dialog stays visible, only re-labelled,
        // from authorization into the login call.
        pgDialog.setMessage(R.string.login_loading).show();

        Log.d(TAG, "openId:" + openId);
        Log.d(TAG, "headURL:" + headURL);
        // The handler carries the WeChat access token, openId and the current push token; after
        // the response it exposes failReason, newUser, token, refreshToken, key, tid and the
        // upload key and token read below.
        final WechatLoginRH rh = new WechatLoginRH(this, 
                accessToken, openId, AppInfoMgr.get().pushToken);
        OPORequest r = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // A non-empty failReason means the server answered but refused; the dialog is
                // closed, the reason is shown, and no profile request follows.
                if (!TextUtils.isEmpty(rh.failReason)){
                    pgDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                }else{
                    // Only a new account with an avatar URL takes the upload path, and every
                    // branch of it still ends in getUserInfo. Example: newUser true with a URL
                    // leads to load, upload, then getUserInfo(..., true); newUser false calls
                    // getUserInfo(..., false) at once.
                    if (rh.newUser && !TextUtils.isEmpty(headURL)) {
                        ImageLoader.getInstance().loadImage(
                                headURL, null, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);

                                        // The fetched avatar is compressed at quality 80, then
                                        // uploaded under the key and token that the login response
                                        // handed out.
                                        byte [] data = OPOTools.Bitmap2Bytes(loadedImage, 80);
                                        UploadManager uploadMgr = GlobalXUtil.get().getUploadMgr();
                                        // The completion handler does not inspect info, so
                                        // getUserInfo runs whether the upload succeeded or failed.
                                        uploadMgr.put(data, rh.uploadKey, rh.uploadToken,
                                                new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info,
                                                    JSONObject response) {
                                                Log.d(TAG, "uploadCompletion, key:" + key);
                                                // Mobile and password are empty strings for WeChat
                                                // accounts; true marks the account as new, so the
                                                // profile-collection screen follows.
                                                getUserInfo("", "", rh.token, rh.refreshToken,
                                                             rh.key, rh.tid, true);
                                            }
                                        }, null);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                            View view, FailReason failReason) {
                                        // A failed avatar load skips the upload but still finishes
                                        // login as a new user.
                                        getUserInfo("", "", rh.token, rh.refreshToken,
                                                     rh.key, rh.tid, true);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        // A cancelled load is handled the same way as a failure.
                                        getUserInfo("", "", rh.token, rh.refreshToken,
                                                     rh.key, rh.tid, true);
                                    }
                                }, headURL);
                    } else {
                        getUserInfo("", "", rh.token, rh.refreshToken,
                                     rh.key, rh.tid, false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure the dialog is closed and nothing is retried.
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                pgDialog.dismiss();
            }
        });
        // Tagging with TAG lets GlobalXUtil cancel this request by tag.
        GlobalXUtil.get().sendRequest(r, TAG);
    }

    /**
     * Fetches the profile with the new token and fills in the credentials the profile reply lacks.
     * It then signs in through UserMgr and routes onward, with isNewUser choosing between profile
     * collection and home.
     */
    private void getUserInfo(final String mobile, final String password,
            final String token, final String refreshToken, final String key,
            final int tid, final boolean isNewUser) {
        pgDialog.setMessage(R.string.get_uinfo_loading).show();

        final UInfoRH rh = new UInfoRH(this, token);
        OPORequest r = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pgDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)){
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // These values come from the earlier login step, not from UInfo.set, so they
                    // are written after parsing and before UserMgr.login receives the record.
                    rh.info.password = password;
                    rh.info.token = token;
                    rh.info.refreshToken = refreshToken;
                    // Stored in whole seconds since the epoch; for example, 12,345 ms becomes 12.
                    rh.info.refreshTime = (int)(System.currentTimeMillis() / 1000);
                    rh.info.tid = tid;
                    rh.info.key = key;

                    // A null name becomes an empty string, so the stored profile never carries
                    // null here.
                    if (TextUtils.isEmpty(rh.info.name)) {
                        rh.info.name = "";
                    }
                    UserMgr.get().login(rh.info);

                    if (isNewUser) {
                        // 新用户去信息采集界面
                        toBaseUInfoEditActivity();
                    } else {
                        // 老用户直接去主界面
                        toHomeActivity();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pgDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(r, TAG);
    }

    private void toHomeActivity() {
        SharedPreferences sp = OPOTools.getSharePreferences(this,
                "device_data");
        // XG push registration runs only while the stored pushSeting flag is false or absent.
        boolean pushSeting = sp.getBoolean("pushSeting", false);
        if (!pushSeting) {
            GlobalXUtil.registerXGPush(this);
        }
        Intent it = new Intent(this, HomeActivity.class);
        it.putExtra("isFromLogin", true);
        startActivity(it);
        // finish() removes this screen from the back stack, so Back from home does not return to
        // login.
        finish();
        enterAnim();
    }

    private void toBaseUInfoEditActivity() {
        Intent it = new Intent(this, BaseUInfoEditActivity.class);
        // Request code 166: finishing the profile screen with RESULT_OK leads home.
        startActivityForResult(it, 166);
        enterAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 166 (profile collection) and 167 (phone login) both end at home on success, while 116
        // (registration) must first pass through profile collection. Any other code, or a result
        // other than RESULT_OK, leaves the user on this screen.
        if ((requestCode == 166
                || requestCode == 167) && resultCode == RESULT_OK) {
            toHomeActivity();
        } else if (requestCode == 116 && resultCode == RESULT_OK) {
            toBaseUInfoEditActivity();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes any progress dialog still showing when the user comes back to this screen from
        // another activity.
        pgDialog.dismiss();
    }
}
