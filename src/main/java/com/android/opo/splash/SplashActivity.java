/*
 * Shows the splash screen and decides where the app goes next: the guide until "is_guided" is set,
 * then the login screen if no user is signed in, otherwise home. Each onStart reads flags from the
 * "device_data" preferences and may fetch and download a start-up advert. It may also refresh the
 * user's token and connection key, and it queues a delayed navigation through toNextActivity. When
 * the delay ends, a downloaded advert is shown with a countdown driven by a Timer and the shared
 * handler before the next activity starts. Tapping the advert opens SplashShareActivity, whose OK
 * result also continues the navigation.
 */
package com.android.opo.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.pc.TransmissionRefreshRh;
import com.android.opo.guide.GuideActivity;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.login.RefreshTokenRH;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面 逻辑：app第一次运行，进入引导页；app非第一次运行，检查是否登录过，登录过进入主页，没登录过进入登录页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Minimum splash time in ms; refreshToken subtracts the time its request took from it.
     */
    private static final int SPLASH_DELAY_TIME = 3000; // 启动页面时长
    private static final String TAG_START_UP = "start_up";

    enum Action {
        LOGIN, HOME, GUIDE;
    }

    /**
     * Advert display time in ms from the server; -1 means no advert, so navigation skips the
     * advert screen.
     */
    private int startUpDelayTime = -1;
    private ImageView splashIV;
    private Button shareBtn;
    private Timer timer;
    private Bitmap startUpBmp;
    /**
     * Remaining countdown in ms, lowered by 1000 on the timer thread each second.
     */
    private int currentTime;
    private String startUpPicPath;
    private String startUpLink;
    private String startUpUrl;
    /**
     * Set when the advert is shown; the skip button, the end of the countdown and onActivityResult
     * start it.
     */
    private Intent currentIntent = null;
    /**
     * True from onStart until the queued navigation runs, so a repeated onStart queues no second
     * one.
     */
    private boolean isNavPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        splashIV = (ImageView) findViewById(R.id.splash_iv);
        shareBtn = (Button) findViewById(R.id.splash_share_btn);

    }

    private void startService(){
        Intent mIntent = new Intent();
        mIntent.setAction("com.android.opo.SERVICE");
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }
    /**
     * This is onStart, not onCreate, so the flow runs again each time the activity becomes
     * visible; navigation is queued again only when none is still pending.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences preferences = OPOTools.getSharePreferences(this, "device_data");
        boolean isFstRun = preferences.getBoolean("is_fst_run", true);
        boolean isNeedPic = preferences.getBoolean("is_need_advert", false); // 默认不需要广告

        // 启动页广告网络请求
        if (isNeedPic) {
            getStartUpPic();
        } else { // 第一次启动时，无广告，第二次启动时有
            // The flag is committed at once, so any later onStart fetches the advert.
            SharedPreferences.Editor editor = OPOTools.getEditor(this, "device_data");
            editor.putBoolean("is_need_advert", true);
            editor.commit();
        }

        boolean isGuided = preferences.getBoolean("is_guided", false);
        // 已登录，进入主页，否则进入登录页.
        if (isNavPending) {
            // A navigation is already queued.
        } else if (isGuided) {
            if (!UserMgr.get().isLogin()) {
                toNextActivity(Action.LOGIN, SPLASH_DELAY_TIME);
            } else {
                UInfo info = UserMgr.get().uInfo;
                // Times are in whole seconds: with refreshTime 1000, a refresh is due from 87400,
                // which is 86400 s, or one day, later. A refreshTime of 0 never triggers one.
                int currTime = (int) (System.currentTimeMillis() / 1000);
                // 重新获取token
                if (info.refreshTime>0 && currTime - info.refreshTime >= 24 * 60 * 60 && !TextUtils.isEmpty(info.refreshToken)) {
                    // In this branch the refresh callbacks queue the home navigation instead.
                    refreshToken(info.token, info.refreshToken);
                } else {
                    toNextActivity(Action.HOME, SPLASH_DELAY_TIME);
                }
                // 重新获取连接秘钥
                if (info.refreshTimeKey > 0 && currTime - info.refreshTimeKey >= 24 * 60 * 60 && !TextUtils.isEmpty(info.key)) {
                	Log.i(TAG, "onCreate:    续约连接key");
                    // The key refresh runs beside the navigation and never delays or blocks it.
                    refreshConnectKey(info.key);
                }
            }
        } else { // 进入引导页
            toNextActivity(Action.GUIDE, SPLASH_DELAY_TIME);
        }
        // Set after every branch, including when a navigation was already pending.
        isNavPending = true;

        // The install stat fires while "is_fst_run" is still true; ActionStat.stat type 1 clears it.
        if (isFstRun) {
            ActionStat.privacyAlbumActionStat(this, 10025, "sid_install", 1);
            ActionStat.stat(this, 1);
        }
        ActionStat.privacyAlbumActionStat(this, 10027, "sid_active", 1);
        // The service start is requested on every onStart.
        startService();
    }

    /**
     * 从网络获取启动页广告
     */
    private void getStartUpPic() {

        StartUpRH rh = new StartUpRH(this, AppInfoMgr.get().screenWidth, AppInfoMgr.get().screenHeight);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                // Failure leaves startUpDelayTime at -1, so no advert is shown.
                if (TextUtils.isEmpty(rh.failReason)) {
                    startUpDelayTime = rh.delayTime;
                    startUpUrl = rh.picture.url;
                    // The decimal hashCode of fileId names the file, so the same picture always
                    // maps to the same path.
                    String fileName = String.valueOf(rh.picture.fileId.hashCode());
                    startUpPicPath = FileMgr.getStartUpPicPath(getApplicationContext(), fileName);

                    startUpLink = rh.link;
                    OPODownloader downloader = new OPODownloader(rh.picture.url, startUpPicPath);
                    // The download runs in the background; the advert is shown only if the file
                    // exists when the navigation fires.
                    downloader.execute();
                }

            }
        }, new Response.ErrorListener() {

            // Network errors are ignored, which likewise means no advert.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalXUtil.get().sendRequest(request, TAG_START_UP);
    }

    /**
     * 重新获取token
     */
    private void refreshToken(String token, String refreshToken) {
        final int startTime = (int) (System.currentTimeMillis() / 1000); // 记录开始时间（秒），保证启动页最短显示时长，超过3s就不用等待了
        RefreshTokenRH rh = new RefreshTokenRH(this, token, refreshToken);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                int endTime = (int) (System.currentTimeMillis() / 1000);
                // Whole seconds: a reply after 1 s leaves 2000 ms, and after 4 s the result is
                // -1000, which toNextActivity treats as 0. Truncation can make the elapsed time up
                // to a second off.
                int delayTime = SPLASH_DELAY_TIME - (endTime - startTime) * 1000;
                // A failed refresh keeps the old token but still goes home.
                if (TextUtils.isEmpty(rh.failReason)) {
                    UInfo uInfo = UserMgr.get().uInfo;
                    uInfo.refreshTime = endTime;
                    uInfo.refreshToken = rh.refreshToken;
                    uInfo.token = rh.token;
                    UserMgr.get().login(uInfo);
                }
                toNextActivity(Action.HOME, delayTime);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                int endTime = (int) (System.currentTimeMillis() / 1000);
                int delayTime = SPLASH_DELAY_TIME - (endTime - startTime) * 1000;
                // A network error also goes home, with the same remaining delay.
                toNextActivity(Action.HOME, delayTime);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * 重新获取连接秘钥
     */
    private void refreshConnectKey(String key) {
        TransmissionRefreshRh rh = new TransmissionRefreshRh(this, key);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                int endTime = (int) (System.currentTimeMillis() / 1000);
                // Only a success records the new key, tid and time. On failure refreshTimeKey is
                // unchanged, so the next start tries again.
                if (TextUtils.isEmpty(rh.failReason)) {
                    UInfo uInfo = UserMgr.get().uInfo;
                    uInfo.key=rh.key;
                    uInfo.tid=rh.tid;
                    uInfo.refreshTimeKey = endTime;
                    UserMgr.get().login(uInfo);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                int endTime = (int) (System.currentTimeMillis() / 1000);

            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * 按action跳转到下一页（登录页、主页或引导页）
     * 
     * @param action
     * @param delayTime
     *            小于等于0时立即跳转页面
     */
    private void toNextActivity(Action action, int delayTime) {
        // A finishing activity queues nothing.
        if (isFinishing()) {
            return;
        }
        Class<?> c = null;
        switch (action) {
        case LOGIN:
            c = LoginV2Activity.class;
            break;
        case HOME:
            c = HomeActivity.class;
            // Push registration runs only while "pushSeting" is false; that flag is not set here.
            if (!OPOTools.getSharePreferences(this, "device_data")
                    .getBoolean("pushSeting", false)) { // 注册推送
                GlobalXUtil.registerXGPush(this);
            }
            String token = UserMgr.get().uInfo.token;

            // 添加登录用户行为统计
            ActionStat.statUserAct(this, 1, token);
            break;
        case GUIDE:
            c = GuideActivity.class;
            break;
        default:
            break;
        }

        final Intent i = new Intent(this, c);

        // Clearing isNavPending lets a later onStart queue again. startUpDelayTime and
        // startUpPicPath are set together, so the path is non-null whenever the time is not -1.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isNavPending = false;
                if (startUpDelayTime != -1 && new File(startUpPicPath).exists()) {
                    showStartUpScence(i);
                } else {
                    startNextActivity(i);
                }

            }
        }, (delayTime > 0) ? delayTime : 0);
    }

    private void startNextActivity(Intent i) {
        startActivity(i);
        finish();
    }

    private void startShareActivity() {
        // Stopping the countdown keeps it from navigating away while the share screen is open; the
        // request code 165 is matched in onActivityResult.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ActionStat.privacyAlbumActionStat(this, 10023, "open_advert", 1);

        Intent intent = new Intent(SplashActivity.this, SplashShareActivity.class);
        intent.putExtra("start_Up_Link", startUpLink);
        intent.putExtra("start_pic_path", startUpPicPath);
        intent.putExtra("startUpUrl", startUpUrl);
        startActivityForResult(intent, 165);
    }

    /**
     * 显示启动页广告
     * 
     * @param i
     *            下一个页面的Intent
     */
    private void showStartUpScence(Intent i) {
        // Integer division: 5000 ms shows 5S, and 3500 would show 3S.
        shareBtn.setText(getString(R.string.pass) + " " + startUpDelayTime / 1000 + "S");
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards the skip button in case no next intent has been recorded.
                if (currentIntent != null) {
                    startNextActivity(currentIntent);
                }
            }
        });
        startUpBmp = OPOTools.decodeSampledBitmapFromResource(startUpPicPath, AppInfoMgr.get().screenWidth, 0);
        splashIV.setImageBitmap(startUpBmp);
        splashIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startShareActivity();
            }
        });

        currentIntent = i;
        // A running countdown is reused, so a second call only swaps currentIntent. The first tick
        // comes after 1 s, then one arrives each second.
        if (timer == null) {
            currentTime = startUpDelayTime;
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread; the handler carries the count to the main thread.
                    // msg.what holds the remaining ms: 5000 becomes 4000, 3000, and so on.
                    // Navigation happens once it reaches 0 or less.
                    currentTime -= 1000;
                    handler.sendEmptyMessage(currentTime);

                }
            }, 1000, 1000);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what <= 0) {
                // Clearing timer here makes the navigation happen once, even if more countdown
                // messages are already queued.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    startNextActivity(currentIntent);
                }
            } else
                shareBtn.setText(getString(R.string.pass) + " " + msg.what / 1000 + "S");
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (startUpBmp != null) {
            startUpBmp.recycle();
        }
        // Pending navigation and countdown messages are removed so that nothing starts another
        // activity after destruction.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Left empty, so BaseActivity's onClickBack behaviour does not run on the splash screen.
     */
    @Override
    public void onClickBack() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the share screen continues. With no recorded intent, it picks
        // home or login from the login state, doing the same push registration and user stat as
        // toNextActivity.
        if (requestCode == 165 && resultCode == RESULT_OK) {
            if (currentIntent == null) {
                if (UserMgr.get().isLogin()) {
                    currentIntent = new Intent(this, HomeActivity.class);
                    if (!OPOTools.getSharePreferences(this, "device_data").getBoolean("pushSeting", false)) { // 注册推送
                        GlobalXUtil.registerXGPush(this);
                    }
                    String token = UserMgr.get().uInfo.token;

                    // 添加登录用户行为统计
                    ActionStat.statUserAct(this, 1, token);

                } else
                    currentIntent = new Intent(this, LoginV2Activity.class);
            }
            startNextActivity(currentIntent);
        }
    }
}
