/*
 * An activity that only runs BaseActivity's onCreate and sets no layout.
 */
package com.android.opo.setting;

import android.os.Bundle;

import com.android.opo.BaseActivity;

public class UploadListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
