/*
 * Shows another user's life page. It reads the serialized UInfo passed in the "uinfo" extra, uses
 * that user's name as the title, inflates the layout on the main background and gives the root
 * view and the info to LifePageControler.
 */
package com.android.opo.home;

import android.os.Bundle;
import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.ui.TitleBar1Controler;

public class OtherOneLifeActivity extends BaseActivity {
    private TitleBar1Controler titleBarCtrler;
    private LifePageControler lifePageControler;
    private UInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "uinfo" extra would leave info null, and the next line reads info.name from
        // it.
        info = (UInfo)getIntent().getSerializableExtra("uinfo");

        setTitle(info.name);

        View contentView = View.inflate(this, R.layout.other_one_life, null);
        contentView.setBackgroundResource(R.color.main_bg);
        setContentView(contentView);

        titleBarCtrler = new TitleBar1Controler(this);

        lifePageControler = new LifePageControler(contentView, info);
    }
}
