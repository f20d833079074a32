/*
 * Runs the sign-in screen and its two login paths, both of which end in getUserInfo. Mobile login
 * goes through getSecret, which checks the input and fetches a per-login secret, then doLogin,
 * which posts the hashed password, then getUserInfo. WeChat login goes through UmengUtil.authorize
 * and getTokenWithWeChatInfo, plus an avatar upload for new users, before getUserInfo. getUserInfo
 * stores the fetched profile through UserMgr and finishes with RESULT_OK. Register and
 * forgot-password are started for results 116 and 117, registration continues through an edit
 * screen at 118, and all requests share TAG so the dialog's cancel and onDestroy can drop them.
 */
package com.android.opo.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Picture;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneNumEdit;

    private EditText pwEdit;

    private TextView forgetPwTxt;

    private Button loginBtn;

    private LinearLayout loginWX;

    private TextView registerTxt;

    private OPOProgressDialog pgDialog;

    private RoundedImageView mHeadImage;

    private boolean isNeedUploadHeader = false;

    /**
     * Shared display options for the saved avatar: the logo is shown while loading, for an empty
     * URI and on failure, and images are cached in memory and on disk as RGB_565.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusColor(R.color.title_bar_login_color);
        setContentView(R.layout.login);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_about_us_logo)
                .showImageForEmptyUri(R.drawable.ic_about_us_logo)
                .showImageOnFail(R.drawable.ic_about_us_logo)
                .showImageForEmptyUri(R.drawable.ic_about_us_logo)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        initWidget();
    }

    private void initWidget() {
        GlobalXUtil.initShareSDK(this);

        // Both the saved avatar and the last mobile number come from the "user_account"
        // preferences, which onActivityResult also reads for key and tid.
        SharedPreferences preferences = OPOTools.getSharePreferences(this, "user_account");
        phoneNumEdit = (EditText) findViewById(R.id.mobile_edit);
        pwEdit = (EditText) findViewById(R.id.password_edit);

        mHeadImage = (RoundedImageView) findViewById(R.id.login_logo);
        String headerInfo = preferences.getString("head", "");
        // The avatar is stored as a JSON string parsed into a Picture. It is displayed only when
        // both url and fileId are present, with fileId passed as an extra argument, and a
        // malformed string is only logged, leaving the view unchanged.
        if (!TextUtils.isEmpty(headerInfo)) {
            try {
                JSONObject json = new JSONObject(headerInfo);
                Picture header = new Picture();
                header.set(json);
                if (!TextUtils.isEmpty(header.url) && !TextUtils.isEmpty(header.fileId)) {
                    ImageLoader.getInstance().displayImage(header.url, mHeadImage, options, header.fileId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        loginBtn = (Button) findViewById(R.id.login_btn);
        loginWX = (LinearLayout) findViewById(R.id.wx_login_btn);
        forgetPwTxt = (TextView) findViewById(R.id.forget_pw_btn);
        registerTxt = (TextView) findViewById(R.id.reg_btn);

        loginBtn.setOnClickListener(this);
        loginWX.setOnClickListener(this);
        forgetPwTxt.setOnClickListener(this);
        registerTxt.setOnClickListener(this);

        // One dialog is reused for every step, with its message swapped per stage; cancelling it
        // drops every request tagged TAG.
        pgDialog = new OPOProgressDialog(this).setMessage(R.string.login_loading);
        pgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });

        // Formats the mobile number as "xxx xxxx xxxx" while typing
        phoneNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Walks the text keeping every non-space character plus whatever sits at index 3
                // or 8. When the rebuilt text reaches length 4 or 9 ending in a non-space, it
                // slides a space in before that last character; for example, typing the fourth
                // digit of "1381" rebuilds it as "138 1".
                if (s == null || s.length() == 0)
                    return;

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }

                // The equality check stops recursion: setText below fires this listener again, and
                // the second pass finds the text already formatted and leaves it alone.
                if (!sb.toString().equals(s.toString())) {
                    // Cursor placement: with "1381" typed at start 3 and before 0, index begins at
                    // 4, and sb has a space at 3, so it becomes 5, the end of "138 1". A
                    // single-character deletion (before 1) landing on a non-space puts the cursor
                    // back at start.
                    int index = start + 1;
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }

                    phoneNumEdit.setText(sb.toString());
                    // Math.min keeps the selection inside the new text when the index runs past
                    // its end.
                    phoneNumEdit.setSelection(Math.min(index, sb.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The saved number is set after the watcher is attached, so it appears already spaced.
        phoneNumEdit.setText(preferences.getString("mobile", ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After registration returns a UInfo, the user is sent to BaseUInfoEditActivity with
        // request code 118 before any login happens.
        if (requestCode == 116 && resultCode == RESULT_OK) {
            if (data != null) {
                UInfo info = (UInfo) data.getSerializableExtra("uinfo");
                Intent i = new Intent(this, BaseUInfoEditActivity.class);
                i.putExtra("uinfo", info);
                startActivityForResult(i, 118);
            }
        } else if (requestCode == 117 && resultCode == RESULT_OK) {
            // Credentials come from FindPWActivity's result extras; tid defaults to 0 if absent.
            String mobile = data.getStringExtra("mobile");
            String password = data.getStringExtra("pw");
            String userId = data.getStringExtra("userId");
            String token = data.getStringExtra("token");
            String refleshToken = data.getStringExtra("refleshToken");
            String key = data.getStringExtra("key");
            int tid = data.getIntExtra("tid", 0);
            getUserInfo(mobile, password, token, refleshToken, key, tid);
        } else if (requestCode == 118 && resultCode == RESULT_OK) {
            if (data != null) {
                UInfo info = (UInfo) data.getSerializableExtra("uinfo");
                SharedPreferences preferences = OPOTools.getSharePreferences(this, "user_account");
                // key and tid are read from the "user_account" preferences, defaulting to empty
                // and 0, while the other fields come from the returned UInfo.
                String key = preferences.getString("key", "");
                int tid = preferences.getInt("tid", 0);
                getUserInfo(info.mobile, info.password, info.token, info.refreshToken, key, tid);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed whenever the activity stops, including when another screen is
        // opened on top of it.
        if (pgDialog != null)
            pgDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pw_btn:
                toForgetPWAct();
                break;
            case R.id.login_btn:
                getSecret();
                break;
            case R.id.reg_btn:
                toRegisterAct();
                break;
            case R.id.wx_login_btn:
                // The message is set before authorize so that onStart shows the WeChat-launch
                // text; getTokenWithWeChatInfo later switches it back to the login text.
                pgDialog.setMessage(R.string.launch_wechat_client);
                UmengUtil.authorize(this, new PlatformActionUIHandler() {

                    @Override
                    protected void onStart() {
                        pgDialog.show();
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        pgDialog.dismiss();
                        // The authorize result is read as a String array holding openId, access
                        // token and avatar URL at indices 0, 1 and 2.
                        String[] data = (String[]) obj;
                        String openId = data[0];
                        String accessToken = data[1];
                        String headURL = data[2];
                        getTokenWithWeChatInfo(accessToken, openId, headURL);
                    }

                    @Override
                    protected void onError(Object data) {
                        super.onError(data);
                        pgDialog.dismiss();
                    }

                    @Override
                    protected void onCancel(Object data) {
                        pgDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void getTokenWithWeChatInfo(final String accessToken, final String openId, final String headURL) {
        // On success the dialog stays up across this request and the following getUserInfo; only
        // the failure paths dismiss it here.
        pgDialog.setMessage(R.string.login_loading).show();

        Log.d(TAG, "openId:" + openId);
        Log.d(TAG, "headURL:" + headURL);

        // The device push token from AppInfoMgr is sent along with the WeChat credentials.
        final WechatLoginRH rh = new WechatLoginRH(this, accessToken, openId, AppInfoMgr.get().pushToken);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    pgDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Only a new account with an avatar URL gets its WeChat picture copied: it is
                    // downloaded, turned into bytes by OPOTools.Bitmap2Bytes with 80, and uploaded
                    // with the upload key and token from the login response. Every outcome of the
                    // download or upload, whether it succeeds or not, continues to getUserInfo
                    // with an empty mobile and password.
                    if (rh.newUser && !TextUtils.isEmpty(headURL)) {
                        ImageLoader.getInstance().loadImage(headURL, null, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                getUserInfo("", "", rh.token, rh.refreshToken, rh.key, rh.tid);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                getUserInfo("", "", rh.token, rh.refreshToken, rh.key, rh.tid);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                byte[] data = OPOTools.Bitmap2Bytes(loadedImage, 80);
                                UploadManager uploadMgr = GlobalXUtil.get().getUploadMgr();
                                uploadMgr.put(data, rh.uploadKey, rh.uploadToken, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        Log.d(TAG, "uploadCompletion, key:" + key);
                                        getUserInfo("", "", rh.token, rh.refreshToken, rh.key, rh.tid);
                                    }
                                }, null);
                            }
                        }, headURL);
                    } else {
                        getUserInfo("", "", rh.token, rh.refreshToken, rh.key, rh.tid);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                pgDialog.dismiss();
            }
        });

        GlobalXUtil.get().sendRequest(request, TAG);
    }

    private void getUserInfo(final String mobile, final String password, final String token,
                             final String refleshToken, final String key, final int tid) {
        // Every login path ends here, reusing the caller's progress dialog with a new message.
        pgDialog.setMessage(R.string.get_uinfo_loading).show();

        final UInfoRH rh = new UInfoRH(this, token);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pgDialog.dismiss();

                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Password, tokens, tid and key are copied from the arguments onto the fetched
                    // UInfo; WeChat callers pass an empty mobile and password here.
                    rh.info.password = password;
                    rh.info.token = token;
                    rh.info.refreshToken = refleshToken;
                    // refreshTime is stored as whole seconds since the epoch, e.g.
                    // 1,700,000,000,123 ms becomes 1,700,000,000.
                    rh.info.refreshTime = (int) (System.currentTimeMillis() / 1000);
                    rh.info.tid = tid;
                    rh.info.key = key;

                    // A missing or null name is set to an empty string, so UserMgr never receives
                    // null for it.
                    if(TextUtils.isEmpty(rh.info.name)) {
                        rh.info.name = "";
                    }
                    UserMgr.get().login(rh.info);
                    toHomeActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pgDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });

        GlobalXUtil.get().sendRequest(request, TAG);
    }

    private void toHomeActivity() {
        // RESULT_OK tells whichever screen started this one that login succeeded; exitAnim runs
        // after finish.
        setResult(RESULT_OK);
        finish();
        exitAnim();
    }

    private void toRegisterAct() {
        Intent i = new Intent(this, RegisterActivity.class);
        startActivityForResult(i, 116);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toForgetPWAct() {
        Intent i = new Intent(this, FindPWActivity.class);
        startActivityForResult(i, 117);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void getSecret() {
        // Spaces inserted by the formatter are stripped, so "138 1234 5678" is validated and sent
        // as eleven digits.
        final String mobile = phoneNumEdit.getText().toString().replace(" ", "");
        final String password = pwEdit.getText().toString();

        if (!OPOTools.isPhoneNum(mobile)) {
            OPOToast.show(R.drawable.ic_warning, R.string.error_mobile);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_password);
            return;
        }

        pgDialog.setMessage(R.string.login_loading).show();

        // Step one of mobile login fetches the secret that LoginRH mixes into the password digest;
        // on success the dialog stays open and doLogin continues.
        final SecretRH rh = new SecretRH(this, mobile);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    pgDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    doLogin(mobile, password, rh.secret);
                }
            }
        }, new Response.ErrorListener() {
            // A network error here only closes the dialog, with no toast, unlike in getUserInfo.
            @Override
            public void onErrorResponse(VolleyError error) {
                pgDialog.dismiss();
            }
        });

        GlobalXUtil.get().sendRequest(request, TAG);
    }

    private void doLogin(final String mobile, final String password, final String secret) {
        // Sends the hashed login with the push token. Success shows a toast and moves to
        // getUserInfo with the returned credentials, while a non-empty failReason is shown
        // instead.
        final LoginRH rh = new LoginRH(this, mobile, password, secret, AppInfoMgr.get().pushToken);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pgDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    OPOToast.show(R.drawable.ic_succeed, R.string.login_success);
                    getUserInfo(mobile, password, rh.token, rh.refreshToken, rh.key, rh.tid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pgDialog.dismiss();
            }
        });

        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    public void onClickBack() {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests tagged TAG when the screen is destroyed.
        GlobalXUtil.get().cancelRequest(TAG);
    }
}
