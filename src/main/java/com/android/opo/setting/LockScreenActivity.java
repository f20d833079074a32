/*
 * Lock screen that takes a four-digit code through a PrivacyPassWordAdapter grid and mirrors the
 * number of digits entered as four checked boxes. When the fourth digit arrives, the code is
 * compared with UserMgr's app password. A match clears the global paused flag and closes the
 * screen. A mismatch schedules a reset through mHandler about 100 ms later. The cancel label
 * switches between cancel and remove: with no digits it returns to HomeActivity, otherwise it
 * forwards the press to the adapter.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.privacy.PrivacyPassWordAdapter;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;

/**
 * 
 * 锁屏
 * 
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One box per digit; index i is checked while at least i + 1 digits have been entered.
     */
    private CheckBox[] mImageViews = new CheckBox[4];

    /**
     * Ordered to match mImageViews indices, so Ids[0] becomes the first dot.
     */
    private int[]          Ids             = {
            R.id.private_password_one, R.id.private_password_two, R.id.private_password_three,
            R.id.private_password_four  };

    private TextView        cancelTv,
    findPwdTv,
    createTv,
    statusTv;

    private PrivacyPassWordAdapter mWordAdapter;

    /**
     * Local copy of the adapter's current length, used by the cancel button to choose between
     * leaving and removing.
     */
    private int            passwordLength  = 0;

    private GridView        mGridView;

    private final int      RESET_PASSWORD  = 1;

    PrivacyAlbumDataHandler handler;

    
    
    /**
     * The field initialiser runs while the activity is being constructed on the main thread, so
     * handleMessage runs there too. That matters because resetPwd updates views.
     */
    private Handler        mHandler        = new Handler() {
                                             @Override
                                             public void handleMessage(android.os.Message msg) {
                                                 switch (msg.what) {
                                                 case RESET_PASSWORD:
                                                     resetPwd();
                                                     break;
                                                 }
                                             };
                                         };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(R.color.main_bg);
        setContentView(R.layout.private_password);
        initView();

    }

    /***
     * 初始化Views
     */
    private void initView() {

        // Opened for the current user here and released in onDestroy.
        handler = new PrivacyAlbumDataHandler(this,UserMgr.get().uInfo.userId);
        
        cancelTv = (TextView)findViewById(R.id.private_password_cancel);

        findPwdTv = (TextView) findViewById(R.id.private_password_findPwd);
     
        createTv = (TextView)findViewById(R.id.private_password_create);

        statusTv = (TextView)findViewById(R.id.private_password_status);
     
        statusTv.setText(R.string.setting_init_password);
      
        cancelTv.setOnClickListener(this);

        cancelTv.setText(R.string.cancel);

        mGridView = (GridView)findViewById(R.id.private_password_gridView);

        mWordAdapter = new PrivacyPassWordAdapter(this, false) {
            @Override
            protected void getPassWordLength(int length) {

                passwordLength = length;

                for (int i = 0; i < mImageViews.length; i++) {

                    // For a length of 2, boxes 0 and 1 are checked and boxes 2 and 3 are cleared.
                    if (i <= length - 1) {
                        mImageViews[i].setChecked(true);
                    } else {
                        mImageViews[i].setChecked(false);
                    }

                }

                if (passwordLength == 4) {
                  
                    // Compared only once all four digits are in, against the app password held by
                    // UserMgr.
                    if (UserMgr.get().getAppPwd().equals(mWordAdapter.getPassword())) {
                        
                        GlobalXUtil.get().setWasPaused(false);
                        
                        finish();
                        
                        exitAnim();
                        
                    } else {
                        // The reset is deferred instead of run immediately, so the fourth dot
                        // stays visible briefly before everything is cleared.
                        delayed();
                    }
                }

                if (passwordLength > 0) {
                    cancelTv.setText(R.string.remove_btn);
                } else{
                    cancelTv.setText(R.string.cancel);
                }
            }
        };

        mGridView.setAdapter(mWordAdapter);

        // getPassWordLength indexes mImageViews, so the array is filled with the checkbox views
        // here.
        for (int i = 0; i < Ids.length; i++) {
            mImageViews[i] = (CheckBox)findViewById(Ids[i]);
        }

    }

    private void resetPwd() {
        OPOToast.show(R.drawable.ic_warning, R.string.error_password);
        // The counter, the dots and the adapter's stored digits are all reset together so they
        // stay in step.
        passwordLength = 0;
        for (int j = 0; j < mImageViews.length; j++) {
            mImageViews[j].setChecked(false);
        }
        mWordAdapter.clearPassWord();
    }

    private void delayed() {
        new Thread() {
            public void run() {
                try {
                    // The wait happens on a worker thread; the reset itself is handed back to
                    // mHandler on the main thread.
                    Thread.sleep(100);
                    Message message = new Message();
                    message.what = RESET_PASSWORD;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Empty override, so the base class's onClickBack behaviour is replaced with nothing on this
     * screen.
     */
    @Override
    public void onClickBack() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.private_password_cancel:

            // With no digits entered, the screen closes, opens HomeActivity and broadcasts
            // "act.home.screen_finish". Otherwise the press goes to the adapter's
            // removePriacyPassWord.
            if (passwordLength == 0) {

                Intent intent = new Intent(this, HomeActivity.class);
                finish();
                startActivity(intent);
                Intent i = new Intent("act.home.screen_finish");
                this.sendBroadcast(i);

            } else {
                mWordAdapter.removePriacyPassWord();
            }
            break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the data handler opened in initView.
        handler.close();
    }
}
