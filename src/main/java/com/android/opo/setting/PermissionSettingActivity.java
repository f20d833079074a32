/*
 * Lets the user choose whether their profile is public or private, shown as two rows with check
 * icons. The choice starts from the cached user info's lifePublic, lives in isPublic, and toggle
 * redraws the rows after each tap. Nothing is sent until the user goes back. Then commit saves
 * only a changed value through a profile edit request that resends the name, birthday and sex, and
 * an unchanged value leaves at once.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.BaseUInfoEditRH;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PermissionSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout publicLi;
    private LinearLayout privateLi;

    private ImageView publicCB;
    private ImageView privateCB;

    private TitleBar1Controler titleBarCtrler;
    private OPOProgressDialog progressDialog;
    private boolean isPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.permission_setting);

        setContentView(R.layout.permission_setting);
        isPublic = UserMgr.get().uInfo.lifePublic;
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.save_loading);
        titleBarCtrler = new TitleBar1Controler(this);
        publicCB = (ImageView) findViewById(R.id.is_public);
        privateCB = (ImageView) findViewById(R.id.is_private);

        publicLi = (LinearLayout) findViewById(R.id.is_public_parent);
        privateLi = (LinearLayout) findViewById(R.id.is_private_parent);

        publicLi.setOnClickListener(this);
        privateLi.setOnClickListener(this);

        toggle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.is_public_parent:
                isPublic = true;
                break;
            case R.id.is_private_parent:
                isPublic = false;
                break;

            default:
                break;
        }

        toggle();
    }

    /**
     * The selected row is disabled so tapping it again does nothing, while the other row stays
     * enabled and can switch the choice.
     */
    private void toggle() {
        if (isPublic) {
            publicLi.setEnabled(false);
            publicCB.setImageResource(R.drawable.ic_checked);

            privateLi.setEnabled(true);
            privateCB.setImageResource(R.drawable.ic_uncheck);

        } else {
            privateLi.setEnabled(false);
            publicLi.setEnabled(true);

            publicCB.setImageResource(R.drawable.ic_uncheck);
            privateCB.setImageResource(R.drawable.ic_checked);

        }
    }

    /**
     * Saves only when the choice differs from the stored value. On success it updates the
     * in-memory user info, rewrites that user's cache file and closes the screen. A failReason or
     * network error keeps the screen open after a toast, so going back again retries.
     */
    private void commit() {
        final UInfo info = UserMgr.get().uInfo;
        if (info.lifePublic != isPublic) {
            progressDialog.show();

            final BaseUInfoEditRH rh = new BaseUInfoEditRH(this, info.token, info.name, info.bDay,
                    info.sex, isPublic);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
                        // Changed only after the server accepts, so the memory and disk copies
                        // keep the old value if the save fails.
                        info.lifePublic = isPublic;
                        String filePath = FileMgr.getUInfoCachePath(getApplicationContext(),
                                info.userId);
                        OPOTools.writeOPONodeToDiskCache(filePath, info);
                        finish();
                        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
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

        } else {
            super.onClickBack();
        }

    }

    /**
     * Going back is the save action: it runs commit, which leaves directly when nothing changed.
     */
    @Override
    public void onClickBack() {
        commit();
    }
}
