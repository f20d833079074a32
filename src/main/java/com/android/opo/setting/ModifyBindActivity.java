/*
 * Shows the user's currently bound mobile number or email, chosen by the "is_mobile" intent extra.
 * The title, text, explanation, icon and button label all come from the matching resources. The
 * values are read from UserMgr's current user info when the screen is created.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.TitleBar1Controler;

/**
 * 
 * 修改绑定能手机号码，邮箱页面
 * 
 */
public class ModifyBindActivity extends BaseActivity {

    private TitleBar1Controler titleBarCtrl;

    private TextView bindTargetContent, // 绑定目标：如邮箱、手机
            bindExplain // 说明
            ;

    private ImageView bindTargetIcon;

    private Button bindBtn; // 换绑目标：如换绑邮箱、换绑手机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to false, so the email variant is shown.
        boolean isMobile = getIntent().getBooleanExtra("is_mobile", false);

        if (isMobile) {
            setTitle(R.string.bind_mobile);
        } else {
            setTitle(R.string.bind_email);
        }

        setContentView(R.layout.modify_binding);

        titleBarCtrl = new TitleBar1Controler(this);

        bindTargetContent  = (TextView) findViewById(R.id.bind_target_content);
        bindExplain = (TextView) findViewById(R.id.bind_target_explain);
        bindTargetIcon = (ImageView) findViewById(R.id.bind_target_icon);
        bindBtn = (Button) findViewById(R.id.bind_target_change_btn);

        // The value is read once here, so a later change to the binding is not reflected until the
        // screen is recreated.
        final UInfo info = UserMgr.get().uInfo;

        if (isMobile) {
            // The current mobile number is inserted into a formatted resource string; the email
            // branch below does the same with info.email.
            bindTargetContent.setText(getString(R.string.what_your_phone_num, 
                    info.mobile));
            bindExplain.setText(R.string.bind_succ_login_by_mobile);
            bindTargetIcon.setImageResource(R.drawable.ic_mobile);
            bindBtn.setText(R.string.change_phone_num);
            bindBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        } else {
            bindTargetContent.setText(getString(R.string.what_your_email, 
                    info.email));
            bindExplain.setText(R.string.can_use_email_login);
            bindTargetIcon.setImageResource(R.drawable.ic_email);
            bindBtn.setText(R.string.change_email);
            bindBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }


    }

}
