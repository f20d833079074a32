/*
 * Privacy settings screen with an app-password switch and a link to recovering the privacy-album
 * password. The switch state isSettingPassword is reloaded in onResume from the stored app
 * password, so on return from SettingAppPassWordActivity the icon shows the result. Tapping the
 * switch when on opens that activity in check mode to clear the password; when off, a confirm
 * dialog opens it in create mode. onClickBack saves the privacy flag and broadcasts
 * "act.home.privacy_album" only when isShow differs from initialShow.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.privacy.FindPrivacyWordActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.ItemView3Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.util.OPOTools;

public class SettingPrivacyActivity extends BaseActivity {
    /**
     * 隐私相册的开关
     */
    private boolean isShow;
    private boolean initialShow;

    /**
     * 设置应用密码的item
     */
    private boolean isSettingPassword;
    private RelativeLayout passwordRl;
    ImageView passwordIv;

    ItemView1Controler mItemView1Controler;
    ItemView3Controler mItemView3Controler;

    private OPOConfirmDialog passWordDialog;

    private TitleBar1Controler titleBarCtrler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_privacy_setting);
        setContentView(R.layout.setting_privacy);
        initView();
    }

    private void initView() {
        titleBarCtrler = new TitleBar1Controler(this);

        passwordRl = (RelativeLayout) findViewById(R.id.password_setting);
        passwordIv = (ImageView) findViewById(R.id.password_setting_ck);
        // The switch is not flipped here; the result comes from the stored password when onResume
        // runs after the password screen closes.
        passwordRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isSettingPassword) {
                    // 此时为取消应用密码 跳转设置密码的界面，并提示输入密码
                    String password = UserMgr.get().getAppPwd();
                    // An empty stored value means no password to clear, so the flag is turned off
                    // without opening the check screen.
                    if (password.equals("")) {
                        isSettingPassword = false;

                    } else {
                        Intent intent = new Intent(SettingPrivacyActivity.this,
                                SettingAppPassWordActivity.class);
                        // This extra makes the password screen check the entered digits and empty
                        // the stored password on a match.
                        intent.putExtra("isFromSetting", true);
                        startActivity(intent);
                        enterAnim();
                    }
                } else {
                    // passWordDialog is built later in initView, but before any click can reach
                    // this line.
                    passWordDialog.show();
                }
                setPasswordIv();
            }
        });
        passWordDialog = new OPOConfirmDialog(this)
                .setMessage(R.string.password_notice);
        passWordDialog.setButton(R.string.cancel, R.string.ensure,
                new OPOConfirmDialog.OnBtnClickListener() {

                    @Override
                    public void onRightBtnClick() {
                        // Started without the extra, so the password screen runs in create mode.
                        Intent intent = new Intent(SettingPrivacyActivity.this,
                                SettingAppPassWordActivity.class);
                        startActivity(intent);
                        enterAnim();
                    }

                    @Override
                    public void onLeftBtnClick() {

                    }
                });
        mItemView1Controler = new ItemView1Controler(findViewById(R.id.setting_findpwd),R.string.privacy_forget_pwd);
        mItemView1Controler.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toForgetPwd();
            }
        });
    }
    /**
     *  忘记隐私相册密码
     */
    private void toForgetPwd(){
        Intent intent = new Intent(SettingPrivacyActivity.this,FindPrivacyWordActivity.class);
        startActivity(intent);
        enterAnim();
    }

    private void setPasswordIv() {
        if (isSettingPassword) {
            passwordIv.setBackgroundResource(R.drawable.ic_push_open);
        } else {
            passwordIv.setBackgroundResource(R.drawable.ic_push_close);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return from the password or recovery screens, keeping
        // the icon in step with storage.
        String appPassWord = UserMgr.get().getAppPwd();
        if (appPassWord.equals("")) {
            isSettingPassword = false;
        } else {
            isSettingPassword = true;
        }
        setPasswordIv();
    }

    @Override
    public void onClickBack() {
        SharedPreferences.Editor editor = OPOTools.getEditor(this,
                "user_account");
        // Writes only on change, under the user id plus "_privacy".
        if (initialShow != isShow) {
            editor.putBoolean(
                    UserMgr.get().uInfo.userId + "_privacy",
                    isShow);
            editor.commit();
        }
        if (initialShow != isShow) {
            // Sent under the same condition as the write, so listeners refresh only when the flag
            // changed.
            Intent intent = new Intent("act.home.privacy_album");
            sendBroadcast(intent);
        }
        finish();
        exitAnim();
    }
}
