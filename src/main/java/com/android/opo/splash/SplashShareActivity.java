/*
 * Shows a splash promotion either as a web page or as a local picture, and lets the user share it.
 * onCreate reads the link, the picture path and a further URL from the intent extras into fields.
 * initView then picks a view based on whether the link is an http(s) URL, and wires the title
 * bar's share button to a platform picker. The picker's choice calls shareQQ, which passes the
 * stored link and URL to UmengUtil.shareUrl and shows a progress dialog while the share runs.
 * onActivityResult forwards results to UMShareAPI so the share SDK sees what the platform activity
 * returned.
 */
package com.android.opo.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.gallery.SelSharePlatDialog;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SplashShareActivity extends BaseActivity {

    TitleBar1Controler titleBar4Controler;
    WebView webView;
    ImageView splashIv;
    /**
     * Filled from the "start_Up_Link" extra. When it is an http or https URL it is loaded in the
     * web view; otherwise the picture is shown. It is also the link handed to the share call.
     */
    private String startUpLink;
    private String startUpPicPath;
    /**
     * Filled from the "startUpUrl" extra and passed unchanged to UmengUtil.shareUrl; nothing else
     * in this class reads it.
     */
    private String startUpUrl;

    private SelSharePlatDialog selSharePlatDialog;
    protected OPOProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the share SDK before the layout is set, so it is ready before any share can
        // start from this screen.
        GlobalXUtil.initShareSDK(this);
        setContentView(R.layout.splash_share_activity);
        startUpLink = getIntent().getStringExtra("start_Up_Link");
        startUpPicPath = getIntent().getStringExtra("start_pic_path");
        startUpUrl = getIntent().getStringExtra("startUpUrl");
        setTitle("");
        initView();
    }

    private void initView() {

        progressDialog = new OPOProgressDialog(this);
        titleBar4Controler =new TitleBar1Controler(this);
        titleBar4Controler.rightTxt.setText(R.string.share_btn);
        // The listener reads selSharePlatDialog when the button is clicked, not when the listener
        // is created. So it works even though the dialog is assigned further down in this method.
        titleBar4Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selSharePlatDialog.show();
            }
        });

        splashIv = (ImageView) findViewById(R.id.splash_iv);
        webView = (WebView) findViewById(R.id.splash_web);
        // A link that is empty or not web (for example a file or custom scheme) falls back to the
        // picture. If the picture path is empty too, the image view is shown with no bitmap.
        if (TextUtils.isEmpty(startUpLink) || !isWebUrl(startUpLink)) {
            webView.setVisibility(View.GONE);
            splashIv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(startUpPicPath)) {
                splashIv.setImageBitmap(OPOTools.decodeSampledBitmapFromResource(startUpPicPath, AppInfoMgr.get().screenWidth, 0));
            }
        } else {
            webView.setVisibility(View.VISIBLE);
            splashIv.setVisibility(View.GONE);
            webView.loadUrl(startUpLink);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        selSharePlatDialog = new SelSharePlatDialog(this, false) {
            @Override
            public void onClickItem(int pos) {
                // Positions 0, 1 and 2 map to WEIXIN, WEIXIN_CIRCLE and QQ. Any other position
                // starts no share, but still records the stat and closes the dialog.
                switch (pos) {
                    case 0:
                        shareQQ(SHARE_MEDIA.WEIXIN);
                        break;
                    case 1:
                        shareQQ(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 2:
                        shareQQ(SHARE_MEDIA.QQ);
                        break;
                }
                // Records event 10024 with count 1 under cache key "share_advert", whichever item
                // was picked.
                ActionStat.privacyAlbumActionStat(SplashShareActivity.this, 10024
                        , "share_advert", 1);
                dismiss();
            }
        };
        // Hands the QQ label string and the QQ result icon to the dialog through setBINID3.
        selSharePlatDialog.setBINID3(getString(R.string.share_inv_code_qq), getResources().getDrawable(R.drawable.ic_share_result_qq));
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view's history. Only when no history is left does it call
        // onClickBack, and the key event then still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                onClickBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the default share title for both title and summary. It passes an empty link when
     * startUpLink is empty, and the picture decoded to the screen width.
     */
    private void prepareShareToPlat(String platName) {
        String shareTitle= getString(R.string.share_title_default);
        String shareSummary = getString(R.string.share_title_default);
        if (!TextUtils.isEmpty(startUpLink)) {
            finalShare(platName, shareTitle, shareSummary, startUpLink
                    , OPOTools.decodeSampledBitmapFromResource(startUpPicPath,AppInfoMgr.get().screenWidth,0));
        } else {
            finalShare(platName, shareTitle, shareSummary, ""
                    , OPOTools.decodeSampledBitmapFromResource(startUpPicPath,AppInfoMgr.get().screenWidth,0));
        }
    }

    protected void finalShare(String platName, String shareTitle, String shareSummary, String link, Bitmap imageBitMap) {

    }

    /**
     * Shares to whichever of the three media is given, not only QQ. It always uses the default
     * title as both title and summary.
     */
    private void shareQQ(SHARE_MEDIA shareMeida) {
        String shareTitle= getString(R.string.share_title_default);
        String shareSummary = getString(R.string.share_title_default);

        // Both WEIXIN targets show the client-launch message and every other medium shows the QQ
        // message. The message is only set here; the dialog appears when onStart fires.
        if (shareMeida.equals(SHARE_MEDIA.WEIXIN_CIRCLE) || shareMeida.equals(SHARE_MEDIA.WEIXIN)) {
            progressDialog.setMessage(R.string.launch_wechat_client);
        } else {
            progressDialog.setMessage(R.string.share_qq);
        }
        UmengUtil.shareUrl(this, shareMeida, shareTitle, shareSummary
                , startUpLink
                , getResources().getString(R.string.share_qq_url)
                , startUpUrl
                , new PlatformActionUIHandler() {
            // The progress dialog is shown on onStart and dismissed on each of cancel, error and
            // success, so it does not outlive the share. Only success shows a toast.
            @Override
            protected void onStart() {
                progressDialog.show();
            }

            @Override
            protected void onCancel(Object obj) {
                progressDialog.dismiss();
            }

            @Override
            protected void onError(Object obj) {
                progressDialog.dismiss();
            }

            @Override
            protected void onSuccess(Object obj) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
            }
        });
    }

   @Override
    public void onClickBack() {
        // Returns RESULT_OK to the caller whether or not anything was shared, then runs the exit
        // animation after finish.
        setResult(RESULT_OK);
        finish();
        exitAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI, so the share SDK sees the results of activities it
        // started for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
