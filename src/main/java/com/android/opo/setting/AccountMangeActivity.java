/*
 * Shows the signed-in user's account bindings and sends the user to the screens that change them.
 * After each change it re-reads UserMgr's uInfo through refresh(). refresh() picks row text,
 * visibility and click targets from loginType, authId, mobile and pwInit. The bind and password
 * screens are started with request codes 131 and 132, and onActivityResult redraws on RESULT_OK.
 * Tapping the unbound row in the loginType 1 layout starts third-party authorization. Its result
 * passes through getTokenWithWeChatInfo and then getUserInfo, which logs the returned profile into
 * UserMgr and redraws. Logout is confirmed through a dialog and ends on the login screen in a
 * cleared task.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UInfoRH;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Implements OnClickListener only so refresh() can attach the activity itself to the mobile row;
 * every other row gets an anonymous listener.
 */
public class AccountMangeActivity extends BaseActivity implements  View.OnClickListener{

    private TitleBar1Controler titleBarCtrler;
    private ImageView bindWechatIv, phoneIv;
    private TextView txtMobile;
    private RelativeLayout resetPassword;
    private OPOProgressDialog progressDialog;
    private TextView txtTrdNick;
    private TextView txtTrdNickTitle;
    private RelativeLayout trdNickParent;
    private RelativeLayout mobileParent, exitParent;
    private TextView txtResetOrSetPw;
    private TextView txtMobileTitle; 
    private OPOConfirmDialog confirmDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_manager);
        setContentView(R.layout.account_manage);
        titleBarCtrler = new TitleBar1Controler(this);
        txtMobile = (TextView) findViewById(R.id.mobile);
        exitParent = (RelativeLayout) findViewById(R.id.exit_parent);
        resetPassword = (RelativeLayout) findViewById(R.id.resetPassword);
        // confirmDialog is assigned further down in onCreate; this works because the field is read
        // only when the row is tapped, after onCreate has finished.
        exitParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.show();
            }
        });
        
        mobileParent = (RelativeLayout) findViewById(R.id.mobile_parent);
        txtTrdNick = (TextView) findViewById(R.id.social_account);
        txtTrdNickTitle = (TextView) findViewById(R.id.social_account_title);
        trdNickParent = (RelativeLayout) findViewById(R.id.social_account_parent);
        txtResetOrSetPw = (TextView) findViewById(R.id.txtResetOrSetPw);
        txtMobileTitle = (TextView) findViewById(R.id.mobile_title);
        phoneIv = (ImageView) findViewById(R.id.iv2);
        bindWechatIv = (ImageView) findViewById(R.id.iv1);
        // Shared by logout, authorization and binding; the bind path replaces this message with
        // its own before showing the dialog.
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.logout_loading);
        // Only the right (ensure) button acts; the left handler is empty.
        confirmDialog = new OPOConfirmDialog(this)
        .setMessage(R.string.is_logout_curr_account)
        .setButton(R.string.cancel, R.string.ensure,
                new OPOConfirmDialog.OnBtnClickListener() {
                    @Override
                    public void onRightBtnClick() {
                       logout();
                    }

                    @Override
                    public void onLeftBtnClick() {
                    }
                });
        // Must run after every view lookup above, since refresh() writes to all of these fields.
        refresh();
    }

    /**
     * Queues the logout request without acting on its outcome (both listeners are empty), then
     * clears local state and opens the login screen at once, so signing out does not depend on the
     * server answering.
     */
    private void logout(){
        progressDialog.show();
        LogoutRH rh = new LogoutRH(this);
        OPORequest request = new OPORequest(rh,
                new Response.Listener<RequestHandler>() {
                    @Override
                    public void onResponse(RequestHandler response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        GlobalXUtil.get().sendRequest(request, TAG);
        GlobalXUtil.unregisterXGPush(this);
        UserMgr.get().logout();
        
        Intent i = new Intent(this, LoginV2Activity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so going back from
        // the login screen cannot return to this signed-out account screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        progressDialog.dismiss();
        finish();
        exitAnim();
    }
    /**
     * Branches on loginType. With 1, the mobile row shows the third-party account and the second
     * row shows the phone number. With any other value, the second row shows the third-party
     * nickname and the mobile row shows the phone number or red unbind text. It is called again
     * after each successful change, and each branch sets the listeners it needs.
     */
    private void refresh() {
        UInfo info = UserMgr.get().uInfo;
        if(info.loginType == 1){
            txtMobileTitle.setText(R.string.wechat_account);
            trdNickParent.setVisibility(View.VISIBLE);
            
            // A non-empty authId counts as bound: the row shows the nickname in grey and its
            // listener is removed, so tapping it cannot start authorization again.
            if(!TextUtils.isEmpty(UserMgr.get().uInfo.authId)){
                txtMobile.setText(UserMgr.get().uInfo.trdNickName);
                mobileParent.setOnClickListener(null);
                phoneIv.setVisibility(View.INVISIBLE);
                txtMobile.setTextColor(getResources().getColor(R.color.text_three));
            }else{
                mobileParent.setOnClickListener(this);
                phoneIv.setVisibility(View.VISIBLE);
                txtMobile.setText(R.string.unbind);
                txtMobile.setTextColor(getResources().getColor(R.color.red));
            }
            txtTrdNickTitle.setText(getString(R.string.mobile));           
            txtTrdNick.setText(info.mobile);           
            // In this branch the password row is shown whether or not a phone is bound.
            resetPassword.setVisibility(View.VISIBLE);
            resetPassword.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    toSettingPassword();
                }
            });
        }else{
            trdNickParent.setVisibility(View.VISIBLE);
            txtTrdNick.setText(info.trdNickName);
            // No phone bound: the password row is hidden, and tapping the mobile row opens
            // ChangePhoneActivity with is_mobile=false.
            if (TextUtils.isEmpty(info.mobile)) {
                txtMobile.setTextColor(getResources().getColor(R.color.red));
                txtMobile.setText(R.string.unbind);
                resetPassword.setVisibility(View.GONE);
                mobileParent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        toModifyBindActivity(false);
                    }
                });
            } else {
                txtMobile.setTextColor(getResources().getColor(R.color.text_three));
                txtMobile.setText(info.mobile);
                resetPassword.setVisibility(View.VISIBLE);
                
                // pwInit chooses between the reset and set labels; the same flag decides in
                // onActivityResult whether a fresh phone bind goes straight to the password
                // screen.
                if (info.pwInit) {
                    txtResetOrSetPw.setText(R.string.reset_password);
                } else {
                    txtResetOrSetPw.setText(R.string.set_password);
                }
                resetPassword.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        toSettingPassword();
                    }
                });
                // Phone already bound: tapping opens ChangePhoneActivity with is_mobile=true,
                // which only changes that screen's button label.
                mobileParent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        toModifyBindActivity(true);
                    }
                });
            }
            
            // Only loginType 2 retitles the second row; other values leave its title unchanged.
            switch (info.loginType) {
                case 2:
                    txtTrdNickTitle.setText(R.string.wechat_account);
                    break;
                default:
            }
        }
    }

    /**
     * Code 131 returns from ChangePhoneActivity and 132 from SettingPasswordActivity; any other
     * result code leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 131 && resultCode == RESULT_OK) {
            refresh();
            // refresh() runs first, so the new number is already shown. Then a loginType 2 user
            // with pwInit false is sent to the password screen. For example, loginType 2 with
            // mobile now set and pwInit false opens SettingPasswordActivity with code 132, and its
            // RESULT_OK causes another refresh.
            if(UserMgr.get().uInfo.loginType == 2 && !TextUtils.isEmpty(UserMgr.get().uInfo.mobile) && !UserMgr.get().uInfo.pwInit){
                toSettingPassword();
            }
        } else if (requestCode == 132 && resultCode == RESULT_OK) {
            refresh();
        }
    }

    public void toSettingPassword() {
        Intent i = new Intent(this, SettingPasswordActivity.class);
        startActivityForResult(i, 132);
        enterAnim();
    }

    /**
     * Reports RESULT_OK to the caller whenever onClickBack runs, whether or not anything changed
     * here.
     */
    @Override
    public void onClickBack() {
        setResult(RESULT_OK);
        finish();
        exitAnim();
    }

    /**
     * isMobile goes into the is_mobile extra: false when no phone is bound yet, true when one
     * already is.
     */
    public void toModifyBindActivity(boolean isMobile) {
        Intent intent = new Intent(this, ChangePhoneActivity.class);
        intent.putExtra("is_mobile", isMobile);
        startActivityForResult(intent, 131);
        enterAnim();
    }

    /**
     * Handles only the mobile row; refresh() attaches this listener to it only in the loginType 1
     * branch when authId is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_parent: {
                progressDialog.setMessage(R.string.launch_wechat_client);
                // The progress dialog is shown from onStart and dismissed on success, error and
                // cancel, so it does not outlive the authorization attempt.
                UmengUtil.authorize(this, new PlatformActionUIHandler() {
                    protected void onStart() {
                        progressDialog.show();
                    };

                    @Override
                    protected void onSuccess(Object data) {
                        progressDialog.dismiss();
                        // The success payload must be a String array with at least three entries,
                        // read by position: open id, access token, head image URL.
                        String[] info = (String[]) data;
                        String openId = info[0];
                        String accessToken = info[1];
                        String headURL = info[2];
                        
                        getTokenWithWeChatInfo(accessToken, openId, headURL);
                    }

                    @Override
                    protected void onError(Object data) {
                        super.onError(data);
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void onCancel(Object data) {
                        progressDialog.dismiss();
                    }
                });
            }
                break;

            default:
                break;
        }
    }
    
    /**
     * Sends the open id and access token, with the device push token from AppInfoMgr, as a bind
     * request. The progress dialog stays up across this request and the following getUserInfo
     * call. It is dismissed here only on refusal or network error.
     */
    private void getTokenWithWeChatInfo(String accessToken, String openID, String headUrl) {
        progressDialog.setMessage(R.string.get_uinfo_loading).show();
        final WeChatBindRh rh = new WeChatBindRh(this, accessToken,
                openID, AppInfoMgr.get().pushToken);

        OPORequest request = new OPORequest(rh,
                new Response.Listener<RequestHandler>() {
                    @Override
                    public void onResponse(RequestHandler response) {
                        // A non-empty failReason means the server answered but refused the bind;
                        // the reason is shown as-is.
                        if (!TextUtils.isEmpty(rh.failReason)) {
                            progressDialog.dismiss();
                            OPOToast.show(R.drawable.ic_warning, rh.failReason);
                        } else {
                            // On success the session values are read back from UserMgr's uInfo.
                            // Empty strings are passed for mobile and password, so the stored
                            // password becomes "".
                            getUserInfo("", "", UserMgr.get().uInfo.token, UserMgr.get().uInfo.refreshToken,
                                    UserMgr.get().uInfo.key, UserMgr.get().uInfo.tid, false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                        progressDialog.dismiss();
                    }
                });
        GlobalXUtil.get().sendRequest(request, TAG);
    }
    
    /**
     * Fetches the profile with the given token, then copies token, refreshToken, key, tid and
     * password onto it before UserMgr.login and refresh(), so the stored session keeps these
     * values.
     */
    private void getUserInfo(final String mobile, final String password, final String token, final String refreshToken, final String key,
            final int tid, final boolean isNewUser){
        final UInfoRH rh = new UInfoRH(this, token);

        OPORequest request = new OPORequest(rh,
                new Response.Listener<RequestHandler>() {
                    @Override
                    public void onResponse(RequestHandler response) {
                        progressDialog.dismiss();
                        if (!TextUtils.isEmpty(rh.failReason)) {
                            OPOToast.show(R.drawable.ic_warning, rh.failReason);
                        } else {
                            OPOToast.show(R.drawable.ic_succeed, R.string.bind_wechat_success);
                            rh.info.password = password;
                            rh.info.token = token;
                            rh.info.refreshToken = refreshToken;
                            // Whole seconds since the epoch, cast to int; for example,
                            // 1,500,000,123,456 ms becomes 1,500,000,123.
                            rh.info.refreshTime = (int) (System.currentTimeMillis() / 1000);
                            rh.info.tid = tid;
                            rh.info.key = key;                          
                            // A null or empty name becomes "", so later readers such as
                            // ChangeNameActivity, which calls name.length(), get a non-null
                            // string.
                            if(TextUtils.isEmpty(rh.info.name)){
                                rh.info.name = "";
                            }
                            UserMgr.get().login(rh.info);
                            refresh();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                    }
                });
        GlobalXUtil.get().sendRequest(request, TAG);
    }
}
