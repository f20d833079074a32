/*
 * A guide screen shown before connecting to a PC. It shows the current Wi-Fi SSID when the device
 * is on Wi-Fi. Its button finishes with RESULT_OK and echoes back the "type" it was started with,
 * so the caller can tell which action to resume. The back icon leaves through onClickBack and sets
 * no result here.
 */
package com.android.opo.connect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.util.OPOTools;

public class BackupOrRestoreConnectGuideActivity extends BaseActivity {

    private String wifiId;

    private TextView wifiNames, connectTv;

    private ImageView backIv;

    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(R.color.title_bar_login_color);
        setContentView(R.layout.backup_or_restore_guide);
        // Defaults to -1 when the caller passes no "type". The value is returned unchanged in the
        // result.
        requestCode = getIntent().getIntExtra("type", -1);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.back_Iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        connectTv = (TextView) findViewById(R.id.connect_guide_btn);
        connectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning the same code lets BackupChoiceActivity start its connect screen with
                // the request code of the original action.
                setResult(RESULT_OK, new Intent().putExtra("type", requestCode));
                finish();
            }
        });
        wifiNames = (TextView) findViewById(R.id.wifi_name);
        if (OPOTools.isWifi(this)) {
            WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            // A null connection info or an empty SSID leaves the label with its layout text.
            // Otherwise the SSID is shown exactly as getSSID returns it.
            wifiId = info != null ? info.getSSID() : null;
            if (!TextUtils.isEmpty(wifiId)) {
                wifiNames.setText(wifiId);
            }
        }
    }
}
