/*
 * Shows the guide layout for restoring the system album, setting the title before it creates
 * TitleBar1Controler for this screen.
 */
package com.android.opo.connect;

import android.os.Bundle;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar1Controler;

/**
 * 恢复系统相册的引导:恢复由PC端发起
 */
public class RestoreSystemGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_system_guide);
        setTitle(R.string.restore_system_guide_title);
        new TitleBar1Controler(this);
    }
}
