/*
 * Collects a four-digit privacy password twice through a keypad grid, then either creates a
 * privacy album or returns the new password to the caller. The adapter reports each digit count
 * through getCreatePassWordLength, asks for the confirm stage through noticeChoice and asks for a
 * restart through resetPassWord. Those callbacks post message 1 or 2 after a short delay, so the
 * four check boxes and the status text change on the UI thread. The intent extras changePwd,
 * isCreate and albumDoc choose the title, the prompt texts and which finishing path runs. The
 * PrivacyAlbumDataHandler opened in initView is closed in onDestroy.
 */
package com.android.opo.album.privacy;

import android.content.Intent;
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
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;

import java.io.Serializable;
import java.util.List;

public class CreatePassWordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pictures handed over in the albumDoc extra; null when none were passed, which decides the
     * branch taken in createPrivacyAlbum.
     */
    private List<AlbumDoc> docs;


    TitleBar1Controler titleBar4Controler;
    private GridView mGridView;
    private PrivacyPassWordAdapter mWordAdapter;
    TextView statusTv, cancelTv;
    /**
     * Digits currently entered, as last reported by the adapter; it decides the cancel text and
     * whether cancel deletes a digit or leaves the screen.
     */
    private int passwordLength;
    boolean isChangePwd, isCreate;

    /**
     * One check box per digit, filled from Ids in initView; box i is checked when at least i+1
     * digits are entered.
     */
    private CheckBox[] mImageViews = new CheckBox[4];
    private int Ids[] = new int[]{R.id.private_password_one, R.id.private_password_two,
            R.id.private_password_three, R.id.private_password_four};

    // record shared current length
    private int shareCurrentLength = 0;
    SharedPreferences preferences;
    PrivacyAlbumDataHandler handler;
    private OPOProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // changePwd makes the screen return the new password instead of creating an album;
        // isCreate only changes the title and the prompt texts.
        isChangePwd = getIntent().getBooleanExtra("changePwd", false);
        isCreate = getIntent().getBooleanExtra("isCreate", false);
        // If the extra is absent, docs stays null.
        docs = (List<AlbumDoc>) getIntent().getSerializableExtra("albumDoc");
        if (isCreate)
            setTitle(R.string.create);
        else
            setTitle(R.string.privacy_setting_change_pwd);
        setContentView(R.layout.create_private_password);
        initView();
    }

    private void initView() {
        progressDialog = new OPOProgressDialog(this);
        titleBar4Controler = new TitleBar1Controler(this);
        preferences = OPOTools.getSharePreferences(this, "user_account");
        handler = new PrivacyAlbumDataHandler(this, UserMgr.get().uInfo.userId);
        statusTv = (TextView) findViewById(R.id.private_password_status);
        cancelTv = (TextView) findViewById(R.id.private_password_cancel);
        cancelTv.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.private_password_gridView);
        mWordAdapter = new PrivacyPassWordAdapter(this, true) {

            @Override
            protected void getCreatePassWordLength(final int length, final boolean isConfirm) {
                passwordLength = length;
                for (int i = 0; i < mImageViews.length; i++) {
                    // With length 2, boxes 0 and 1 are checked and boxes 2 and 3 are cleared.
                    if (i <= length - 1) {
                        mImageViews[i].setChecked(true);
                    } else {
                        mImageViews[i].setChecked(false);
                    }
                }
                // tow input password correct
                if (isConfirm && length == 4 && !handler.exists(mWordAdapter.getPassword())) {
                    if (!isChangePwd)
                        createPrivacyAlbum();
                    else {
                        OPOToast.show(R.drawable.ic_succeed, R.string.privacy_setting_change_success);
                        Intent intent = new Intent();
                        // In change mode the confirmed password goes back to the caller under
                        // changePwd; nothing is stored here.
                        intent.putExtra("changePwd", mWordAdapter.getConfirmPasswords());
                        setResult(RESULT_OK, intent);
                        finish();
                        exitAnim();
                    }
                }


                setCancelTv();
            }

            @Override
            protected void resetPassWord() {
                // Message 2 clears the digits and the boxes after the delay.
                delayed(2);
            }

            @Override
            protected void noticeChoice() {
                // A password that handler.exists already knows is refused with a warning and the
                // entry is reset; otherwise message 1 moves the screen to the confirm stage.
                if (handler.exists(mWordAdapter.getPassword())) {
                    OPOToast.show(R.drawable.ic_warning, R.string.privacy_setting_change_pwd_error);
                    delayed(2);
                } else {
                    delayed(1);
                }
            }
        };
        mGridView.setAdapter(mWordAdapter);
        // Boxes are bound before any key can be pressed, so the adapter callback never meets empty
        // array slots.
        for (int i = 0; i < Ids.length; i++) {
            mImageViews[i] = (CheckBox) findViewById(Ids[i]);
        }

        setStatusText(false);
        setCancelTv();
    }

    private void setStatusText(boolean isConfirm) {
        if (!isConfirm) {
            if (isCreate)
                statusTv.setText(getResources().getText(R.string.privacy_change_password));
            else
                statusTv.setText(getResources().getText(R.string.privacy_change_password_notify));
        } else {
            if (isCreate)
                statusTv.setText(getResources().getText(R.string.privacy_confirm_password));
            else
                statusTv.setText(getResources().getText(R.string.privacy_confirm_password_notify));
        }
    }

    /**
     * create private album
     */
    private void createPrivacyAlbum() {
        ActionStat.privacyAlbumActionStat(this, 10031, "sid_create_privacy_album", 1);
        handler.create();
        // With pictures: note whether this is the first album, create it, then open
        // PrivacyAlbumActivity with the password and the pictures.
        if (null != docs) {
            // Read before createPrivacyAlbumList inserts a row, so this is true only when no album
            // existed yet.
            boolean first = handler.getAlbumCount() == 0;
            createPrivacyAlbumList();
            //初次进入
            if (first) {
                SharedPreferences.Editor mEditor = OPOTools.getEditor(CreatePassWordActivity.this, "user_account");
                // Per-user flag whose key is the userId followed by create_password.
                mEditor.putBoolean(
                        UserMgr.get().uInfo.userId + "create_password",
                        true);
                mEditor.commit();
            }
            ActionStat.privacyAlbumActionStat(this, 10000, "privacy_album_enter", 1);
            Intent intent = new Intent(CreatePassWordActivity.this, PrivacyAlbumActivity.class);
            intent.putExtra("pw", mWordAdapter.getConfirmPasswords());
            intent.putExtra("pic_list",(Serializable) docs);
            startActivity(intent);
            finish();
            enterAnim();
        } else if (handler.getAlbumCount() != 0) {
            createPrivacyAlbumList();
            Intent intent = new Intent();
            intent.putExtra("pw", mWordAdapter.getConfirmPasswords());
            setResult(RESULT_OK, intent);
            finish();
            enterAnim();
        } else {
            SharedPreferences.Editor mEditor = OPOTools.getEditor(CreatePassWordActivity.this, "user_account");
            mEditor.putBoolean(
                    UserMgr.get().uInfo.userId + "create_password",
                    true);
            mEditor.commit();
            Intent intent = new Intent(CreatePassWordActivity.this, PrivacyAlbumActivity.class);
            intent.putExtra("pw", mWordAdapter.getConfirmPasswords());
            startActivity(intent);
            ActionStat.privacyAlbumActionStat(this, 10000, "privacy_album_enter", 1);
            finish();
            enterAnim();
        }
    }

    private void createPrivacyAlbumList() {
        handler.create(mWordAdapter.getConfirmPasswords());
        PrivacyAlbum privacyAlbum = new PrivacyAlbum();
        // Counted before the insert, so with two existing albums the new name ends in -3.
        int albumNum = handler.getAlbumCount() + 1;
        privacyAlbum.name = String.format("%s-%d", getString(R.string.privacy_album), albumNum);
        // Seconds since the epoch, narrowed to int.
        privacyAlbum.time = (int) (System.currentTimeMillis() / 1000);
        privacyAlbum.email = "";
        privacyAlbum.password = mWordAdapter.getConfirmPasswords();
        if (docs != null) {
            privacyAlbum.docNum = docs.size();
        } else {
            privacyAlbum.docNum = 0;
        }
        handler.insert(privacyAlbum);
    }

    private void setCancelTv() {
        if (passwordLength > 0) {
            cancelTv.setText(R.string.remove_btn);
        } else {
            cancelTv.setText("");
        }
    }

    /**
     * Built on the main thread, so messages sent from delayed are handled there. what 1 starts the
     * confirm stage and what 2 resets the entry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    for (int i = 0; i < mImageViews.length; i++) {
                        mImageViews[i].setChecked(false);
                    }
                    // The boxes are cleared and the adapter switched to confirm mode before the
                    // prompt changes.
                    mWordAdapter.setConfirm(true);
                    setStatusText(true);
                    break;
                case 2:
                    resetImg();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns to the first stage by clearing the adapter digits, the prompt, the stored length,
     * the cancel text and the boxes.
     */
    private void resetImg() {
        mWordAdapter.clearPassWord();
        setStatusText(false);
        passwordLength = 0;
        setCancelTv();
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setChecked(false);
        }
    }

    /**
     * delayed operation
     */
    private void delayed(final int what) {
        // A worker thread sleeps 100 ms and then posts the message, so the last checked box stays
        // visible briefly before the screen changes; if the sleep is interrupted, no message is
        // sent.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    Message message = new Message();
                    message.what = what;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_password_cancel:
                // When digits are entered, cancel asks the adapter to remove one and the screen
                // stays open; with none entered it closes the screen.
                if (passwordLength > 0) {
                    mWordAdapter.removePassword();
                    break;
                }
                finish();
                exitAnim();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data handler opened in initView.
        handler.close();
    }

}
