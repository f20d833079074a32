/*
 * Builds a share card from intent extras (picture, description, time, address, weather, header
 * flag) plus the logged-in user's name and avatar. It saves the card as a PNG and hands the PNG to
 * Umeng for WeChat, Moments, QQ or QZone. A global layout listener adjusts the picture height and,
 * on its first pass, loads a configured background scaled to the card. Share clicks and close
 * first check whether the PNG at filePath exists. If it does not, getShareImg captures and saves
 * it on a worker thread and posts the type to handler, which shares, finishes or warns. The
 * bitmaps kept in fields are recycled in onDestroy.
 */
package com.android.opo.gallery;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;
import com.android.opo.splash.OPOConfig;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.opo.util.ScreenShotUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePictureResultActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar4Controler titleBarCtrl;
    private LinearLayout contentParent;//分享图片的父布局
    private ImageView pictureIV;//上方图片
    private TextView descTV;//描述文字
    private LinearLayout userParent;//用户信息的父布局

    private RoundedImageView headerIV;//头像
    private TextView usernameTV;//用户昵称
    private TextView timeTV;//时间
    private LinearLayout wechatParent;
    private ImageView weatherIV;//天气
    private TextView weatherTV;//天气描述
    private TextView addressTV;//地址

    private LinearLayout momentParent;//朋友圈父布局
    private LinearLayout qqParent;//qq父布局
    private LinearLayout qqZoneParent;//QQ空间父布局
    /**
     * Picture height after scaling to the card width, before it is capped at getPictureHeight.
     */
    private int imageHeight;

    private LinearLayout bottomLl;

    private FrameLayout contentParentFl;
    private LinearLayout otherMessageLl;//其他消息，包含时间，用户等
    private View lastView;
    private View blankView;

    private boolean isShowHeader;//是否显示头像信息
    private Picture picture;//分享的图片
    private Bitmap pictureBmp;
    private Bitmap bgBitmap;
    private Bitmap resultBitmap;
    private String desc;//描述
    private String time;//时间
    private String address;//地址
    private Weather weather;//天气
    /**
     * Falls back to 2 when the intent carries no albumType extra.
     */
    private int albumType;//相册里面type

    /**
     * Message codes carried through getShareImg and handler: the first four pick a share target in
     * dealShare, and SAVE and SAVE_FAIL are handled in handler itself.
     */
    private static final int WECHAT = 1;
    private static final int MONMENT = 2;
    private static final int QQ = 3;
    private static final int QQ_ZONE = 4;
    private static final int SAVE = 5;
    private static final int SAVE_FAIL = 6;
    /**
     * Also passed to ScreenShotUtils with the capture; filePath is fixed per screen instance, so
     * once written the PNG is reused for every later share.
     */
    private String fileName;
    private String filePath;

    /**
     * Stays null until the first layout pass, so the background is requested only once even though
     * the layout listener fires on every pass.
     */
    private ImageSize bgSize;
    private OPOProgressDialog progressDialog;

    /**
     * Filled on the UI thread in getShareImg before the capture thread starts; that thread then
     * reads it.
     */
    int[] location = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seconds are formatted to minute precision, and the milliseconds within the minute are
        // appended so each screen gets its own path; saveImg never overwrites an existing file.
        long now = System.currentTimeMillis();
        long millis = now / 1000;
        // Example: now = 1,700,000,123,456 ms gives 1,700,000,123 seconds for the timestamp and a
        // suffix of 23456, the milliseconds past the last whole minute.
        fileName = OPOTools.convertTimeStamp2TimeStr((int) millis, "yyyyMMddHHmm") + "_" + (now % 60000);
        String sdCardPath = FileMgr.getPictureDownPath();// 获取存放下载照片的路径
        filePath = sdCardPath + File.separator + fileName + ".png";
        setTitle(R.string.share_img);
        setContentView(R.layout.share_result);
        progressDialog = new OPOProgressDialog(this);
        // setPicture dereferences picture.url, so callers must supply the "pic" extra.
        picture = (Picture) getIntent().getSerializableExtra("pic");
        desc = getIntent().getStringExtra("desc");
        time = getIntent().getStringExtra("time");
        address = getIntent().getStringExtra("address");
        isShowHeader = getIntent().getBooleanExtra("is_show_header", false);
        albumType = getIntent().getIntExtra("albumType", 2);
        weather = (Weather) getIntent().getSerializableExtra("weather");
        titleBarCtrl = new TitleBar4Controler(this);
        titleBarCtrl.rightImage.setImageResource(R.drawable.ic_close);
        titleBarCtrl.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        contentParent = (LinearLayout) findViewById(R.id.content_parent);
        pictureIV = (ImageView) findViewById(R.id.picture);
        descTV = (TextView) findViewById(R.id.desc);
        userParent = (LinearLayout) findViewById(R.id.user_info_parent);
        headerIV = (RoundedImageView) findViewById(R.id.header);
        usernameTV = (TextView) findViewById(R.id.username);
        timeTV = (TextView) findViewById(R.id.time);
        weatherIV = (ImageView) findViewById(R.id.weather_icon);
        weatherTV = (TextView) findViewById(R.id.weather_desc);
        addressTV = (TextView) findViewById(R.id.address);
        wechatParent = (LinearLayout) findViewById(R.id.wechat_parent);
        wechatParent.setOnClickListener(this);
        momentParent = (LinearLayout) findViewById(R.id.moment_parent);
        momentParent.setOnClickListener(this);
        qqParent = (LinearLayout) findViewById(R.id.qq_parent);
        qqParent.setOnClickListener(this);
        qqZoneParent = (LinearLayout) findViewById(R.id.qqzone_parent);
        qqZoneParent.setOnClickListener(this);
        bottomLl = (LinearLayout) findViewById(R.id.bottom_bar);
        contentParentFl = (FrameLayout) findViewById(R.id.content_parent_fl);
        otherMessageLl = (LinearLayout) findViewById(R.id.item_other_message);
        lastView = findViewById(R.id.view);
        blankView = findViewById(R.id.view_blank);
        setPicture();
        // INVISIBLE rather than GONE keeps the user row's space, so the card height is the same
        // with or without the header.
        if (!isShowHeader) {
            userParent.setVisibility(View.INVISIBLE);
        } else {
            userParent.setVisibility(View.VISIBLE);
        }
        if (weather != null) {
            weatherIV.setVisibility(View.VISIBLE);
            weatherIV.setImageResource(OPOTools.getResourceId(this, weather.icon));
            weatherTV.setText(String.format("%s\u4e28", weather.name));
        } else {
            weatherIV.setVisibility(View.INVISIBLE);
        }
        // When there is no description, blankView takes its slot so the area below the picture is
        // not left collapsed.
        if (!TextUtils.isEmpty(desc)) {
            descTV.setText(desc);
            blankView.setVisibility(View.GONE);
        } else {
            descTV.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
        }
        addressTV.setText(address);
        usernameTV.setText(UserMgr.get().uInfo.name);
        timeTV.setText(time);
        // Assumes a logged-in user whose uInfo and header are non-null.
        Picture header = UserMgr.get().uInfo.header;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnLoading(R.drawable.ic_header_loading)
                .showImageForEmptyUri(R.drawable.ic_header_loading).showImageOnFail(R.drawable.ic_header_loading)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        ImageLoader.getInstance().displayImage(header.url, headerIV, options, header.fileId);
        // The listener is never removed, so the height check below runs after every layout pass;
        // only the background load is guarded by bgSize.
        otherMessageLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] l = new int[2];
                lastView.getLocationOnScreen(l);
                Rect screenRect = new Rect(0, 0, AppInfoMgr.get().screenWidth,
                        AppInfoMgr.get().screenHeight - bottomLl.getHeight());
                int[] loc = new int[2];
                contentParent.getLocationInWindow(loc);
                // 其他消息区域过矮时，让图片填满剩余高度
                if (otherMessageLl.getHeight() < AppInfoMgr.get().convertDip2Px(45)) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureIV.getLayoutParams();
                    // Example: content frame 1600 px, description 100 px, 110 dp at density 3 =
                    // 330 px, giving a picture height of 1600 - 100 - 330 = 1170 px.
                    params.height = contentParentFl.getHeight() - descTV.getHeight() - AppInfoMgr.get().convertDip2Px(110);
                    pictureIV.setLayoutParams(params);
                    contentParentFl.invalidate();
                }
                if (bgSize == null) {
                    int width = contentParent.getWidth();
                    int height = contentParent.getHeight();
                    // The card's measured size at this point becomes the target size for decoding
                    // the background.
                    bgSize = new ImageSize(width, height);
                    setBackground(bgSize);
                }
            }
        });
    }

    /**
     * Does nothing unless a config is loaded and its shareBg has a fileId. shareBg itself must
     * therefore be non-null whenever a config exists. The image is loaded without memory caching
     * and scaled to the card width, keeping its aspect ratio. Then only its top part, matching the
     * card height, is kept.
     */
    private void setBackground(final ImageSize size) {
        OPOConfig config = GlobalXUtil.get().config;
        if (config != null){
            Picture shareBg = config.shareBg;
            if (!TextUtils.isEmpty(shareBg.fileId)){
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(false)
                        .considerExifParams(true).resetViewBeforeLoading(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
                ImageLoader.getInstance().loadImage(shareBg.url, size, builder.build(), new SimpleImageLoadingListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        int w = loadedImage.getWidth();
                        int h = loadedImage.getHeight();
                        int width = contentParent.getWidth();
                        int height = contentParent.getHeight();
                        // Example: a 720x1280 image on a 1080x1500 card scales by 1.5 to
                        // 1080x1920, which is then cropped to 1080x1500; a shorter result is used
                        // uncropped.
                        float scaledWidth = width / (float) w;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaledWidth, scaledWidth);
                        bgBitmap = Bitmap.createBitmap(loadedImage, 0, 0, w, h, matrix, true);
                        if (bgBitmap.getHeight() > height) {
                            bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, width, height);
                        }
                        contentParent.setBackground(new BitmapDrawable(getResources(), bgBitmap));
                    }
                }, String.valueOf(shareBg.fileId.hashCode()));
            }
        }
    }

    private void setPicture(){
        String imagePath;
        if (ImageDownloader.Scheme.ofUri(picture.url) == ImageDownloader.Scheme.FILE) {
            imagePath = ImageDownloader.Scheme.FILE.crop(picture.url);
        } else {
            String fileId = String.format("%s_%s", picture.fileId, "detailPic");
            imagePath = FileMgr.getPictureCachePath(getApplicationContext()) + File.separator + fileId.hashCode();
        }
        if (new File(imagePath).exists()){
            // Decoded with sampling sized to the screen width, then rotated when the stored
            // orientation degree is positive.
            pictureBmp = OPOTools.decodeSampledBitmapFromResource(imagePath, AppInfoMgr.get().screenWidth, 0);
            int degree = OPOTools.readPictureDegree(imagePath);
            if (degree > 0){
                pictureBmp = OPOTools.rotateBitmap(pictureBmp, degree);
            }
            float width = pictureBmp.getWidth();
            float heigth = pictureBmp.getHeight();
            // Example: screen 1080 px with 25 dp margins at density 3 (75 px each) gives a width
            // of 930; a 1080x1920 bitmap has ratio 1.161, so imageHeight is 1653, which exceeds
            // the 1240 cap, so the view is laid out as 930x1240.
            float ratio = width / getPictureWidth();
            imageHeight = (int) (heigth / ratio);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPictureWidth(), imageHeight);
            if (imageHeight > getPictureHeight()){
                params = new LinearLayout.LayoutParams(getPictureWidth(), getPictureHeight());
            }
            pictureIV.setLayoutParams(params);
            pictureIV.setImageBitmap(pictureBmp);
        }
    }

    /**
     * Recycles the bitmaps built here once the screen is destroyed; any of them may still be null
     * if their load or capture never happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        if (pictureBmp != null){
            pictureBmp.recycle();
        }
        if (bgBitmap != null){
            bgBitmap.recycle();
        }
    }

    /**
     * Height for a 3:4 portrait frame on the width from getPictureWidth, e.g. 930 px wide gives
     * 1240 px.
     */
    private int getPictureHeight() {
        int margin = AppInfoMgr.get().convertDip2Px(25);
        int height = (int) (((float) AppInfoMgr.get().screenWidth - margin * 2) / 3 * 4);
        return height;
    }

    private int getPictureWidth() {
        int margin = AppInfoMgr.get().convertDip2Px(25);
        int width = AppInfoMgr.get().screenWidth - margin * 2;
        return width;
    }

    /**
     * Leaving always goes through a saved image. If the PNG is missing, it is captured first, and
     * the SAVE message finishes the screen; if it cannot be written, the screen stays. No progress
     * dialog is shown on this path.
     */
    private void close() {
        if (new File(filePath).exists()) {
            setResult(1000);
            finish();
            enterAnim();
        } else {
            getShareImg(SAVE,false);
        }
    }

    /**
     * Created on the UI thread, so results posted by the capture thread run on the UI thread. SAVE
     * finishes the screen; SAVE_FAIL hides the progress dialog and shows a warning; any other type
     * is passed to dealShare.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SAVE) {
                setResult(1000);
                finish();
                enterAnim();
            } else if (msg.what == SAVE_FAIL) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.save_fail);
            } else {
                dealShare(msg.what);
            }
        }
    };

    /**
     * Hides a progress dialog left showing while a share client was in front, once the user comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        File file = new File(filePath);
        int currentType = WECHAT;
        // Recorded on every click of a share button, before the target is known.
        ActionStat.privacyAlbumActionStat(this, 10034, "sid_share_pic", 1);
        switch (v.getId()) {
            case R.id.wechat_parent://微信好友
                currentType = WECHAT;
                progressDialog.setMessage(R.string.launch_wechat_client);
                break;
            case R.id.moment_parent://朋友圈
                currentType = MONMENT;
                progressDialog.setMessage(R.string.launch_wechat_client);
                break;
            case R.id.qq_parent://qq好友
                currentType = QQ;
                progressDialog.setMessage(R.string.share_qq);
                break;
            case R.id.qqzone_parent://qq空间
                currentType = QQ_ZONE;
                progressDialog.setMessage(R.string.share_qq);
                break;
        }
        // The first share captures and saves the card before sharing, and later shares send the
        // already saved file.
        if (!file.exists()){
            getShareImg(currentType, true);
        } else {
            dealShare(currentType);
        }
    }

    /**
     * Returns null for a null bitmap or when the PNG cannot be written, and then deletes any partly
     * written file. Otherwise it returns the File and requests a media scan.
     */
    private File saveImg(Bitmap bitmap) {
        FileOutputStream out = null;
        File file = null;
        if (bitmap == null) {
            return null;
        } else {
            file = new File(filePath);
            try {
                // An existing file is kept as is; the media scan still runs and the same File is
                // returned.
                if (!file.exists()) {
                    out = new FileOutputStream(file);
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        // A failed compress is turned into an exception so the catch below deletes
                        // the partial file and returns null.
                        throw new IOException();
                    }
                    out.flush();
                    out.close();
                }
                notifyFile();
            } catch (Exception e) {
                file.delete();
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {}
                }
            }
        }
        return file;
    }

    /**
     * Asks the media scanner to index the saved PNG; when the scan completes, an empty Intent is
     * broadcast.
     */
    private void notifyFile() {
        MediaScannerConnection.scanFile(this,
                new String[] {
                    filePath
                }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        sendBroadcast(new Intent());
                    }
                });
    }

    /**
     * isShare only controls whether the progress dialog is shown. The close path passes false, so
     * saving before finishing happens without a dialog. The capture result is kept in resultBitmap
     * so onDestroy can recycle it.
     */
    private void getShareImg(final int type, boolean isShare) {
        if (isShare){
            progressDialog.show();
        }
        // Read on the UI thread before the worker starts, so the capture uses the card's current
        // position in the window.
        contentParent.getLocationInWindow(location);
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultBitmap = ScreenShotUtils.getScreenShot(SharePictureResultActivity.this, fileName, location, contentParent.getWidth(),contentParent.getHeight());
                // Sent only after saveImg returns, so the file write is attempted before sharing
                // or finishing; a failed write sends SAVE_FAIL instead.
                handler.sendEmptyMessage(saveImg(resultBitmap) == null ? SAVE_FAIL : type);
            }
        }).start();
    }

    /**
     * Maps a share code to its Umeng platform; SAVE and SAVE_FAIL match no case and do nothing.
     * Assumes the PNG at filePath was already written.
     */
    private void dealShare(int type) {
        File file = new File(filePath);
        switch (type) {
            case WECHAT:
                weChatShare(SHARE_MEDIA.WEIXIN, file);
                break;
            case MONMENT:
                weChatShare(SHARE_MEDIA.WEIXIN_CIRCLE, file);
                break;
            case QQ:
                weChatShare(SHARE_MEDIA.QQ, file);
                break;
            case QQ_ZONE:
                weChatShare(SHARE_MEDIA.QZONE, file);
                break;
        }
    }

    /**
     * Used for all four targets. It sets the dialog message again because this can be reached from
     * handler after a capture, not only from onClick. Umeng's callbacks then show the dialog on
     * start and dismiss it on cancel, error or success.
     */
    protected void weChatShare(SHARE_MEDIA platformName, File imagePath) {

        String title = getString(R.string.share_title_default);
        // Title and description both use the same default string; the empty arguments leave the
        // link fields blank.
        String desc = getString(R.string.share_title_default);
        if (platformName.equals(SHARE_MEDIA.WEIXIN) || platformName.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            progressDialog.setMessage(R.string.launch_wechat_client);
        } else {
            progressDialog.setMessage(R.string.share_qq);
        }
        UmengUtil.shareUrl(this, platformName, title, desc, "", "", imagePath, new PlatformActionUIHandler() {
            @Override
            protected void onStart() {
                progressDialog.show();
            }

            @Override
            protected void onCancel(Object r) {
                progressDialog.dismiss();
            }

            @Override
            protected void onError(Object r) {
                progressDialog.dismiss();
            }

            @Override
            protected void onSuccess(Object r) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_succeed,R.string.share_success);
            }
        });
    }
    /**
     * Forwarded to UMShareAPI so the share SDK receives results returned by the platform clients
     * it launched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
