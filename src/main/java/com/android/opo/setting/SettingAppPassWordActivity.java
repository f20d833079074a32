/*
 * Lets the user create a four-digit app password, entered once and then confirmed, or, when
 * started with the "isFromSetting" extra, check the stored one and clear it. The anonymous
 * PrivacyPassWordAdapter subclass reports each change in digit count through callbacks, which the
 * activity mirrors onto four check boxes, the title text and the cancel/delete button. Adapter
 * callbacks for a mismatch or for the confirm step, and a failed check, go through delayed(),
 * which posts a code to mHandler from a background thread after 100 ms. A password confirmed in
 * create mode is saved to the "user_account" preferences under the user id plus "app_password".
 */
package com.android.opo.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.privacy.PrivacyPassWordAdapter;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;

public class SettingAppPassWordActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 隐私相册的密码输入框
     */
    private CheckBox[] mImageViews = new CheckBox[4];
    /**
     * Matched by index with mImageViews: initView looks up mImageViews[i] from Ids[i], so both
     * arrays must keep the same length of four.
     */
    private int[] Ids = { R.id.private_password_one,
            R.id.private_password_two, R.id.private_password_three,
            R.id.private_password_four };
    /**
     * 输入密码
     */
    public PrivacyPassWordAdapter mWordAdapter;
    private GridView mGridView;
    /**
     * 标题文字
     */
    public TextView statusTv;
    /**
     * 取消文字
     */
    public TextView cancelTv;
    /**
     * 应用密码输入的长度
     */
    private int passwordLength;
    /**
     * 是否从设置界面跳转
     */
    private boolean isFromSetting;

    /**
     * 处理密码显示情况的回调接口
     */
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the handler, the UI thread here, so the view resets
        // below are safe to do from delayed(). Code 1 comes from noticeChoice, 2 from
        // resetPassWord and 645379200 from a failed check in getPassWord.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                // 刷新第一次创建密码的选择情况
                for (int i = 0; i < mImageViews.length; i++) {
                    mImageViews[i].setChecked(false);
                }
                // Flags the adapter as confirming before the title switches to the confirm text,
                // so the next four digits are treated as the repeat entry.
                mWordAdapter.setConfirm(true);
                setStatusText(true);
                break;

            case 2:
                // 刷新第一次密码重复情况
                resetImg();
                break;

            case 645379200:
                resetPwd();
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
        setStatusColor(R.color.main_bg);
        setContentView(R.layout.private_password);
        initView();
    }

    protected void initView() {
        statusTv = (TextView) findViewById(R.id.private_password_status);
        cancelTv = (TextView) findViewById(R.id.private_password_cancel);
        cancelTv.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.private_password_gridView);
        // Callbacks from this adapter drive the rest of the screen: getCreatePassWordLength fires
        // with isCreate set, getPassWordLength in check mode, and the two others schedule handler
        // codes.
        mWordAdapter = new PrivacyPassWordAdapter(this, true) {

            @Override
            protected void getCreatePassWordLength(int length, boolean isCreate) {
                // Kept in step with the adapter so setCancelTv and onClick know whether there is a
                // digit to delete.
                passwordLength = length;
                for (int i = 0; i < mImageViews.length; i++) {
                    // Checks the first length boxes and clears the rest; for length 2, boxes 0 and
                    // 1 are checked and 2 and 3 cleared.
                    if (i <= length - 1) {
                        mImageViews[i].setChecked(true);
                    } else {
                        mImageViews[i].setChecked(false);
                    }
                }
                setStatusText(isCreate);
                // Saves only when the adapter is in its create step and all four digits are in.
                // With userId "42" the key is "42app_password", the same key closeAppPassword
                // empties.
                if (isCreate && length == 4) {
                    // 创建密码成功
                    SharedPreferences.Editor editor = OPOTools.getEditor(
                            SettingAppPassWordActivity.this,
                            "user_account");
                    editor.putString(UserMgr.get().uInfo.userId
                            + "app_password",
                            mWordAdapter.getConfirmPasswords());
                    editor.commit();
                    exitAnim();
                    OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                    finish();
                }
                setCancelTv();
            }

            @Override
            protected void getPassWordLength(int mPassword) {

                passwordLength = mPassword;
                for (int i = 0; i < mImageViews.length; i++) {
                    if (i <= mPassword - 1) {
                        mImageViews[i].setChecked(true);
                    } else {
                        mImageViews[i].setChecked(false);
                    }
                }
                setCancelTv();
                // The fourth digit triggers the check against the stored password; fewer digits
                // only update the boxes.
                if (mPassword == 4) {
                    getPassWord();
                }
            };

            @Override
            protected void resetPassWord() {

                // Delayed so the fourth box is shown checked briefly before everything is cleared.
                delayed(2);
            }

            @Override
            protected void noticeChoice() {

                delayed(1);
            }
        };
        // Opened from settings, the adapter is put out of create mode, so entries are checked
        // rather than stored.
        if (isFromSetting) {
            // 不是创建密码
            mWordAdapter.setIsCreate(false);
        }

        mGridView.setAdapter(mWordAdapter);
        // The boxes must be filled before any digit arrives, since every adapter callback writes
        // to mImageViews.
        for (int i = 0; i < Ids.length; i++) {
            mImageViews[i] = (CheckBox) findViewById(Ids[i]);
        }
        setStatusText(false);
    };

    /**
     * 获取密码
     */
    public void getPassWord() {
        // Does nothing in create mode; only the check mode compares against the stored password.
        if (isFromSetting) {
            String password = UserMgr.get().getAppPwd();
            // A match empties the stored password and closes the screen; a mismatch schedules
            // resetPwd through the handler.
            if (password.equals(mWordAdapter.getPassword())) {
                closeAppPassword();
                finish();
                exitAnim();
            } else {
                delayed(645379200);
            }
        }
    }

    /**
     * 重置密码显示
     */
    private void resetImg() {

        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setChecked(false);
        }
        setStatusText(false);
        // Back to zero so setCancelTv shows cancel rather than delete.
        passwordLength = 0;
        setCancelTv();

    }

    /**
     * Sleeps 100 ms on a new thread, then sends HandlerState to mHandler so the matching branch
     * runs on the UI thread; if the sleep is interrupted, no message is sent.
     */
    private void delayed(final int HandlerState) {

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);

                    Message message = new Message();
                    message.what = HandlerState;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 设置当前标题
     */
    protected void setStatusText(boolean isNext) {

        // false picks the first-step text, which differs between check and create mode; true
        // always shows the confirm text.
        if (!isNext) {
            if (isFromSetting) {
                statusTv.setText(R.string.setting_init_password);
            } else {
                statusTv
                        .setText(getResources().getText(
                                R.string.setting_create_password));
            }
        } else {
            statusTv.setText(getResources().getText(
                    R.string.setting_confirm_password));
        }
    }

    /**
     * 设置取消和删除的状态
     */
    private void setCancelTv() {
        // With any digit entered the button deletes the last digit; with none it closes the
        // screen, matching onClick.
        if (passwordLength > 0) {
            cancelTv.setText(R.string.remove_btn);
        } else {
            cancelTv.setText(R.string.cancel);
        }
    }

    /**
     * 关闭应用密码
     */
    private void closeAppPassword() {
        SharedPreferences.Editor editor = OPOTools.getEditor(this,
                "user_account");
        // Writes an empty string rather than removing the key; SettingPrivacyActivity reads an
        // empty value as no password set.
        editor.putString(UserMgr.get().uInfo.userId
                + "app_password", "");
        editor.commit();
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        // Clears both the boxes and the adapter's digits, so the user starts the four-digit entry
        // again.
        OPOToast.show(R.drawable.ic_warning, R.string.error_password);
        passwordLength = 0;
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setChecked(false);
        }
        mWordAdapter.clearPassWord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.private_password_cancel:
            // The same button deletes one digit while any are entered and leaves the screen only
            // when none remain.
            if (passwordLength > 0) {
                // 此刻点击的是删除
                mWordAdapter.removePassword();
            } else {
                finish();
                exitAnim();
            }
            break;
        default:
            break;
        }
    }
}
