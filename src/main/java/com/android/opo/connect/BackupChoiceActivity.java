/*
 * Lets the user choose between backing up the private album, backing up the system album,
 * restoring the private album and restoring the system album. The first three choices check the
 * global connect status. When it equals 2 they act at once. Otherwise they launch a connect guide
 * with their own request code (178, 181 or 179) passed as the "type" extra. The guide returns that
 * code, and it is reused as the request code of the QR-code connect screen. That screen's OK
 * result then reaches the matching branch of onActivityResult, which resumes the action the user
 * first picked.
 */
package com.android.opo.connect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;

public class BackupChoiceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backUpPrivacyRl;

    private RelativeLayout backUpSystemRl;

    private RelativeLayout regainPrivacyRl;

    private RelativeLayout regainSystemRl;

    /**
     * Created in onCreate as an anonymous subclass. It checks whether a private album exists and
     * runs the backup against the current connect IP.
     */
    private PrivAlbumBackup privAlbumBackup;

    /**
     * Built once in initView with its title and both messages. Buttons are attached separately
     * each time it is shown.
     */
    private OPOConfirmDialog connectConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_album_back_up_choice);
        setTitle(R.string.backup_or_restore);
        new TitleBar1Controler(this);
        initView();
        // Each time the helper calls finishActvity, this screen closes with its exit animation and
        // the restore stat is recorded once.
        privAlbumBackup = new PrivAlbumBackup(this) {
            @Override
            protected void finishActvity() {
                BackupChoiceActivity.this.finish();
                BackupChoiceActivity.this.exitAnim();
                ActionStat.privacyAlbumActionStat(BackupChoiceActivity.this, 10047, "stat_restore_priv_count", 1);
            }
        };
    }

    private void initView() {
        backUpPrivacyRl = (RelativeLayout) findViewById(R.id.privacy_pic_rl);
        backUpSystemRl = (RelativeLayout) findViewById(R.id.system_pic_rl);
        regainPrivacyRl = (RelativeLayout) findViewById(R.id.regain_pic_rl);
        regainSystemRl = (RelativeLayout) findViewById(R.id.regain_system_pic_rl);

        backUpSystemRl.setOnClickListener(this);
        backUpPrivacyRl.setOnClickListener(this);
        regainPrivacyRl.setOnClickListener(this);
        regainSystemRl.setOnClickListener(this);

        connectConfirmDialog = new OPOConfirmDialog(this);
        connectConfirmDialog.setTitle(R.string.confirm_connect_title);
        connectConfirmDialog.setMessage(R.string.confirm_connect_msg_1);
        connectConfirmDialog.setMessage2(R.string.confirm_connect_msg_2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled child screen leaves this one as it is.
        // Codes 178, 179 and 181 arrive from the QR connect screen after a successful connect.
        // Code 180 comes from the password screen, and code 183 comes from the system backup
        // screen.
        if (requestCode == 178 &&
                resultCode == RESULT_OK) {// 备份隐私相册
            privAlbumBackup.todo(getConnectIP());
        } else if (requestCode == 180 &&
                resultCode == RESULT_OK) {// 恢复隐私相册
            finish();
            exitAnim();
        } else if (requestCode == 181 &&
                resultCode == RESULT_OK) {// 备份系统相册
            toBackUpSystemAlbumDoc();
        } else if (requestCode == 179 &&
                resultCode == RESULT_OK) {// 恢复隐私相册
            toInputPasswordActivity();
        } else if (requestCode == 183 &&
                resultCode == RESULT_OK) {
            // When the system backup screen finishes with OK, this screen is left as well.
            onClickBack();
        } else if (requestCode == 184 &&
                resultCode == RESULT_OK) {
            toConnectPCActivity(data.getIntExtra("type", 0));
        } else if (requestCode == 185 &&
                resultCode == RESULT_OK) {
            toConnectPCActivity(data.getIntExtra("type", 0));
        }
    }

    private String getConnectIP() {
        return GlobalXUtil.get().getConnectIP(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The argument is used as the request code rather than sent as data, so the QR screen's result
     * is routed back to the action that asked for the connection. The QR screen itself always
     * receives type 2, and the broadcast is sent before it opens.
     */
    private void toConnectPCActivity(int requestCode) {
        Intent broadCastIntent = new Intent("act.home.connect.pc");
        sendBroadcast(broadCastIntent);
        Intent intent = new Intent(BackupChoiceActivity.this, ConnectQRCodeActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, requestCode);
        enterAnim();
    }

    private void showConnectConfirmDialog(final int requestCode) {
        connectConfirmDialog
                .setButton(R.string.cancel, R.string.confirm_connect_right_btn, new OPOConfirmDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                    }

                    @Override
                    public void onRightBtnClick() {
                        Intent broadCastIntent = new Intent("act.home.connect.pc");
                        sendBroadcast(broadCastIntent);
                        toConnectPCActivity(requestCode);
                    }
                });
        connectConfirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_pic_rl:// 备份系统相册
                // Only status 2 skips the guide. Any other value sends the user through connecting
                // with code 181 so the backup starts afterwards.
                if (GlobalXUtil.get().getConnectStatus() == 2) {
                    toBackUpSystemAlbumDoc();
                } else {
                    toConnectGuide(181);
                }
                break;
            case R.id.privacy_pic_rl:// 备份私密相册
                // The existence check comes first. Without a private album only a warning toast
                // appears, and no connection flow is started.
                if (privAlbumBackup.existPrivAlbum()) {
                    if (GlobalXUtil.get().getConnectStatus() == 2) {
                        privAlbumBackup.todo(getConnectIP());
                    } else {
                        toConnectGuide(178);
                    }
                } else {
                    OPOToast.show(R.drawable.ic_warning, R.string.no_priv_album);
                }
                break;
            case R.id.regain_pic_rl:// 还原私密相册
                if (GlobalXUtil.get().getConnectStatus() == 2) {
                    toInputPasswordActivity();
                } else {
                    toConnectGuide(179);
                }
                break;
            // Restoring the system album needs no connect check and expects no result.
            case R.id.regain_system_pic_rl://恢复系统相册
                Intent intent=new Intent(this,RestoreSystemGuideActivity.class);
                startActivity(intent);
                enterAnim();
                break;
        }
    }

    /**
     * The "is_need_connect_guide" flag, false when unset, picks which guide is shown. Both guides
     * get the same "type" and use result codes 184 and 185, which onActivityResult treats
     * identically.
     */
    private void toConnectGuide(int requestCode){
        SharedPreferences sp= OPOTools.getSharePreferences(BackupChoiceActivity.this,"device_data");
        boolean isNeedConnectGuide = sp.getBoolean("is_need_connect_guide", false);
        if (isNeedConnectGuide) {
            Intent intent2 = new Intent(BackupChoiceActivity.this, BackupOrRestoreConnectGuideActivity.class);
            intent2.putExtra("type", requestCode);
            startActivityForResult(intent2,185);
        } else {
            Intent intent1 = new Intent(BackupChoiceActivity.this, ConnectGuideActivity.class);
            intent1.putExtra("type", requestCode);
            startActivityForResult(intent1, 184);
        }
    }


    /**
     * An OK result (180) from the password screen closes this screen.
     */
    private void toInputPasswordActivity() {
        Intent i = new Intent(BackupChoiceActivity.this, RestoreAlbumPWDActivity.class);
        startActivityForResult(i, 180);
        enterAnim();
    }

    /**
     * The stat is recorded on every launch, before the backup screen opens. Its OK result (183)
     * closes this screen too.
     */
    private void toBackUpSystemAlbumDoc() {
        ActionStat.privacyAlbumActionStat(this, 10041, "stat_sys_backup_count", 1);
        Intent i = new Intent(BackupChoiceActivity.this, SystemAlbumBackupActivity.class);
        startActivityForResult(i, 183);
        enterAnim();
    }
}
