/*
 * Shows four push notification switches, loads their server state and saves changes back.
 * getSetting fetches the values into pushSetting and ticks the boxes. After that, each checkbox
 * change runs checkChange, which compares the boxes with pushSetting and enables or greys out the
 * Save text in the title bar. Saving copies the box state into pushSetting through setPush and
 * posts it. If the request fails, the previous array is restored, so pushSetting keeps the last
 * state the server accepted.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PushSettingActivity extends BaseActivity {

    private TitleBar1Controler ctrl;
    /**
     * The arrays below share one index order: 0 like, 1 cmt, 2 pic, 3 member. This matches the
     * keys like, comment, pic and album that PushSettingRH reads and PushSettingSetRH writes.
     */
    private CheckBox[] ch;
    private OPOProgressDialog progressDialog;
    private int[] IDS = new int[]{R.id.push_setting_like, R.id.push_setting_cmt,R.id.push_setting_pic,R.id.push_setting_member};
    private int[] pushSetting = new int[4];
    /**
     * Stays false until the first successful load, so a failed load leaves Save disabled for good.
     */
    boolean isRequest;
    boolean isChange;
    boolean[] isChanges = new boolean[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.push_setting);
        setContentView(R.layout.push_setting);
        ctrl = new TitleBar1Controler(this);
        ctrl.rightTxt.setText(R.string.save);
        ctrl.rightTxt.setTextColor(getResources().getColor(R.color.text_five));
        // Save starts greyed out with no click listener and is only wired once a change is
        // detected.
        ctrl.rightTxt.setOnClickListener(null);
        initView();
    }

    private void initView() {
        ch = new CheckBox[4];
        for (int i = 0; i < ch.length; i++) {
            ch[i] = (CheckBox) findViewById(IDS[i]);
            ch[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isRequest) {
                        // Each toggle re-checks all four boxes, so moving a box back to its loaded
                        // value greys Save out again.
                        if (checkChange()) {
                            ctrl.rightTxt.setTextColor(getResources().getColor(R.color.white));
                            ctrl.rightTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    settingPush();

                                }
                            });
                        } else {
                            ctrl.rightTxt.setTextColor(getResources().getColor(R.color.text_five));
                            ctrl.rightTxt.setOnClickListener(null);
                        }
                    }
                }
            });
        }
        progressDialog = new OPOProgressDialog(this);
        progressDialog.setMessage(R.string.loading_dialog_msg);
        getSetting();

    }

    private void getSetting() {
        progressDialog.show();
        String token = UserMgr.get().uInfo.token;
        final PushSettingRH ph = new PushSettingRH(this, token);
        OPORequest request = new OPORequest(ph, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler rh) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(ph.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, ph.failReason);
                } else {
                    // The order matches IDS, so ph.member drives the last checkbox.
                    pushSetting = new int[]{ph.like, ph.cmt, ph.pic, ph.member};
                    dealCheckBox();
                    // Set only after dealCheckBox, so its programmatic setChecked calls pass
                    // through the listener without counting as user changes.
                    isRequest = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    private void dealCheckBox() {
        for (int i = 0; i < pushSetting.length; i++) {
            // Zero unticks a box and any non-zero value ticks it.
            if (pushSetting[i] == 0) {
                ch[i].setChecked(false);
            } else {
                ch[i].setChecked(true);
            }
        }
    }

    private void settingPush() {
        progressDialog.show();
        // The copy is taken before setPush overwrites pushSetting in place, so a failed save can
        // put the confirmed values back.
        final int[] oldSetting = pushSetting.clone();
        setPush();
        //请求后台接口，保存设置
        String token = UserMgr.get().uInfo.token;
        // PushSettingSetRH receives this same array, which now holds the new 0/1 values.
        // Reassigning pushSetting on failure does not alter the array it holds.
        final PushSettingSetRH ph = new PushSettingSetRH(this, token, pushSetting);
        OPORequest request = new OPORequest(ph, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler rh) {
                progressDialog.dismiss();
                if (TextUtils.isEmpty(ph.failReason)) {
                    // On success Save is disabled again, because the boxes now match pushSetting.
                    ctrl.rightTxt.setTextColor(getResources().getColor(R.color.text_five));
                    ctrl.rightTxt.setOnClickListener(null);
                    OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                } else {
                    // After a rejected save the Save listener stays in place, and the next toggle
                    // compares against the restored values.
                    pushSetting = oldSetting;
                    OPOToast.show(R.drawable.ic_warning, ph.failReason);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                pushSetting = oldSetting;
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }


    /**
     * Returns true when any box differs from pushSetting, where only 1 counts as on. For example,
     * loaded {1,0,0,1} with box 1 newly ticked gives isChanges {false,true,false,false} and
     * returns true.
     */
    private boolean checkChange() {
        for (int i = 0; i < pushSetting.length; i++) {
            isChanges[i] = false;
            if (ch[i].isChecked() == true && pushSetting[i] == 0) {
                isChanges[i] = true;
            }
            if (ch[i].isChecked() != true && pushSetting[i] == 1) {
                isChanges[i] = true;
            }
        }

        for (int i = 0; i < isChanges.length; i++) {
            if (isChanges[i] == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks per-index differences in isChanges as checkChange does, then writes 1 for each ticked
     * box and 0 otherwise, so pushSetting ends up as the box state to send.
     */
    private void setPush() {
        for (int i = 0; i < pushSetting.length; i++) {
            isChanges[i] = false;
            if (ch[i].isChecked() == true && pushSetting[i] == 0) {
                isChanges[i] = true;
            }
            if (ch[i].isChecked() != true && pushSetting[i] == 1) {
                isChanges[i] = true;
            }
            if (ch[i].isChecked() == true) {
                pushSetting[i] = 1;
            } else {
                pushSetting[i] = 0;
            }
        }
    }
}
