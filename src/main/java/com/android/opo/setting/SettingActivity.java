/*
 * Shows the settings page: a privacy settings entry, a local push notification switch, and a cache
 * size readout with a clear button. The push switch state is stored inverted in the device_data
 * preference "pushSeting". It is applied only when the user leaves through the back action, which
 * registers or unregisters push through GlobalXUtil. The cache size is the sum of five directories
 * from FileMgr. Clearing deletes those directories and the image loader caches on a background
 * thread, then measures again.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity {

    private TitleBar1Controler titleBarCtrler;
    private ItemView1Controler mItemView1Controler;
    private TextView txtCacheSize;
    private RelativeLayout pushSettingRl;

    private static final int[]IDS=new int[]{};
    private OPOProgressDialog progressDialog;
    private RelativeLayout cacheRl;
    private OPOConfirmDialog confirmDialog;

    CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.setting);
        setContentView(R.layout.setting);
        titleBarCtrler = new TitleBar1Controler(this);
        txtCacheSize = (TextView) findViewById(R.id.cache_size);
        pushSettingRl = (RelativeLayout) findViewById(R.id.push_setting);
        mItemView1Controler=new ItemView1Controler(findViewById(R.id.setting_privacy),R.string.setting_privacy_setting);
        mItemView1Controler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(SettingActivity.this,SettingPrivacyActivity.class);
                startActivity(i);
                enterAnim();
            }
        });
        // This box is the one switch that getPushSetting reads. Its id is the same one
        // PushSettingActivity uses for its first box.
        mCheckBox=(CheckBox)findViewById(R.id.push_setting_like);
        cacheRl = (RelativeLayout) findViewById(R.id.clear_cache);
        cacheRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.show();
            }
        });
        progressDialog = new OPOProgressDialog(this);
        // The click listener on cacheRl is set earlier, but it can only fire after onCreate
        // returns, so confirmDialog is set by then.
        confirmDialog = new OPOConfirmDialog(this).setMessage(R.string.is_clear_cache);
        confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {

            }

            @Override
            public void onRightBtnClick() {
                clearCache();
            }
        });

        // The stored flag is true when push is off, so the box shows ticked when the flag is false
        // or absent.
        mCheckBox.setChecked(!OPOTools.getSharePreferences(this, "device_data").getBoolean("pushSeting", false));

        String size = getCacheSizeStr();
        txtCacheSize.setText(size);
    }

    private void getPushSetting() {
        boolean isOpen = OPOTools.getSharePreferences(this, "device_data").getBoolean("pushSeting", false);
        // The stored value differs from the unticked state only when the user changed the box. For
        // example, stored false with the box now unticked gives false != true, so true is written
        // and push is unregistered.
        if (isOpen != !mCheckBox.isChecked()) {
            SharedPreferences.Editor editor = OPOTools.getEditor(this, "device_data");
            editor.putBoolean("pushSeting", mCheckBox.isChecked() ? false : true);
            editor.commit();
            if (!mCheckBox.isChecked()) {
                GlobalXUtil.unregisterXGPush(this);
            } else {
                GlobalXUtil.registerXGPush(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClickBack() {
        // The push change is applied here, before finish.
        getPushSetting();
        finish();
        exitAnim();
    }

    private String getCacheSizeStr() {
        double cacheTotalSize = 0;
        String[] allCachePath = getCachePaths();
        for (int i = 0; i < allCachePath.length; i++) {
            File f = new File(allCachePath[i]);
            cacheTotalSize += FileMgr.getDirSize(f);
        }
        // The pattern keeps at least one integer digit and exactly two decimals. For example, 3.4
        // becomes "3.40M" and 0 becomes "0.00M".
        return new DecimalFormat("######0.00").format(cacheTotalSize) + "M";

    }

    private String[] getCachePaths() {
        // The size readout and clearCache both use this list, so a path added here is both counted
        // and deleted. The third entry depends on the current user's userId.
        String[] allCachePath = new String[5];
        allCachePath[0] = FileMgr.getCommonSlidePath(this);
        allCachePath[1] = FileMgr.getPictureCachePath(this);
        allCachePath[2] = FileMgr.getAllUserSlideDir(this, UserMgr.get().uInfo.userId);
        allCachePath[3] = FileMgr.getEventChildrentPathParent(this);
        allCachePath[4] = FileMgr.getTempDir(this);
        return allCachePath;
    }

    //清除文件缓存
    private void clearCache() {
        AsyncTask<Void, Intent, Boolean> task = new AsyncTask<Void, Intent, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the deletions start.
                progressDialog.setMessage(R.string.clear_loading).show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                String[] allCachePath = getCachePaths();
                for (int i = 0; i < allCachePath.length; i++) {
                    FileMgr.deleteDirctory(allCachePath[i]);
                }
                // Besides the five directories, the image loader's memory and disk caches are
                // emptied. doInBackground always returns true, so onPostExecute always shows the
                // success toast.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_succeed, R.string.clear_success);
                // Measures the directories again instead of showing zero, so anything left or
                // recreated is still counted.
                txtCacheSize.setText(getCacheSizeStr());
            }
        };
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toAccountMgrActivity() {
        Intent i = new Intent(this, AccountMangeActivity.class);
        startActivity(i);
        // These helpers set the transition directly with overridePendingTransition rather than
        // through enterAnim.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toPermissionSetting() {
        Intent i = new Intent(this, PermissionSettingActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toAboutUsActivity() {

        Intent i = new Intent(this, AboutUsActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
