/*
 * Activity that only sets the camera layout as its content on top of BaseActivity.
 */
package com.android.opo.camera;

import android.os.Bundle;

import com.android.opo.BaseActivity;
import com.android.opo.R;

public class CaptureActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
    }
}
