/*
 * Shows one theme's preview images and a single action button whose label follows the theme's
 * isDownLoad and isUsed flags through download, downloading, use and in-use states. onCreate reads
 * the Theme and Album extras, then initView wires the button and either asks the server for
 * preview thumbnails or shows two bundled images for the default theme. A download fetches the
 * theme zip in a background task, unpacks it into the common theme folder, deletes the archive and
 * sends a follow-up request. Applying a theme either sets the flag locally, opens an album picker,
 * or posts the choice for an album. dealDownload must run after every flag change to relabel the
 * button, and a broadcast receiver marks the theme downloaded when another screen announces the
 * same version name.
 */
package com.android.opo.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeDetailsActivity extends BaseActivity {

    /**
     * Theme from the "theme" extra; its isDownLoad and isUsed flags are changed on this screen and
     * handed back by onClickBack for non-default themes.
     */
    private Theme theme;

    private TextView sizeTv;

    private TextView speedTv;

    private TextView downLoadTv;

    private ProgressBar progressBar;

    private RelativeLayout rl;

    private LinearLayout list;

    /**
     * Album from the "album" extra; its type and id decide which of the three ways of applying the
     * theme the button takes.
     */
    private Album album;

    DisplayImageOptions mOptions;

    private TitleBar1Controler titleBar1Controler;

    /**
     * Preview width sent to the server: screen width minus 20dp, divided by 1.5. For example, on a
     * 1080px screen where 20dp converts to 60px, this is (1080 - 60) / 1.5 = 680.
     */
    private int width = (int) ((AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(20)) / 1.5);

    /**
     * Preview height sent to the server: screen height minus 170dp. For example, with a 1920px
     * screen and 170dp at 510px, this gives 1410.
     */
    private int height = AppInfoMgr.get().screenHeight - AppInfoMgr.get().convertDip2Px(170);

    private OPOProgressDialog progressDialog;

    /**
     * Set from onPreExecute until onPostExecute of the downloader; while it is true, the button
     * click does nothing, so a second download cannot start over the first.
     */
    private boolean isDownLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_details);
        theme = (Theme) getIntent().getSerializableExtra("theme");
        album = (Album) getIntent().getSerializableExtra("album");
        // Both extras must be present, because album.id is read at once; albumId starts as that id
        // and may later be replaced by a picker result in onActivityResult.
        albumId = album.id;
        setTitle(theme.name);
        // Shared by every preview thumbnail: memory and disk caching, RGB_565 bitmaps at two bytes
        // per pixel instead of four, and EXIF orientation honoured.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        initView();
    }

    private void initView() {
        titleBar1Controler = new TitleBar1Controler(this);
        sizeTv = (TextView) findViewById(R.id.theme_size);
        speedTv = (TextView) findViewById(R.id.theme_speed);
        downLoadTv = (TextView) findViewById(R.id.theme_download);
        progressBar = (ProgressBar) findViewById(R.id.theme_progress);
        rl = (RelativeLayout) findViewById(R.id.theme_download_rl);
        list = (LinearLayout) findViewById(R.id.list_view);
        progressDialog = new OPOProgressDialog(this);
        progressDialog.setMessage(R.string.loading_dialog_msg);

        // Labels the button from the flags passed in before any network work starts.
        dealDownload();

        // Only non-default themes have server previews; the default theme shows two bundled
        // drawables instead.
        if (!theme.isDefault) {
            getDetails();
        } else {
            setPhoto(2);
        }

        downLoadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while a download runs or once the theme is in use; otherwise
                // a theme not yet downloaded is fetched, and a downloaded one is applied.
                if (!isDownLoading) {
                    if (!theme.isDownLoad) {
                        downLoad();
                    } else {
                        if (!theme.isUsed) {
                            ActionStat.privacyAlbumActionStat(ThemeDetailsActivity.this, 10005, "theme_use", 1);
                            // Album type 4 applies the theme locally with no request; the new flag
                            // reaches the caller only through the theme extra in onClickBack.
                            if (album.type == 4) {
                                theme.isUsed = true;
                                dealDownload();
                            } else {
                                // Without an album id the user picks albums on the picker screen,
                                // which sends the use request itself; with an id the theme is
                                // posted for this album.
                                if (album.id == null) {
                                    toUploadAlbum();
                                } else {
                                    postUseTheme(theme.versionName, album.type);
                                }
                            }
                        }
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter("opo.theme.broadcast.action");
        // Paired with the unregister call in onDestroy.
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Opens the multi-album picker, passing only a title and the theme version name.
     */
    private void toUploadAlbum() {
        Intent intent = new Intent(ThemeDetailsActivity.this, ThemeMoreSimpleAlbumListActivity.class);
        intent.putExtra("title", getResources().getString(R.string.select_album));
        intent.putExtra("versionName", theme.versionName);
        startActivity(intent);
        enterAnim();
    }

    /**
     * Maps the flags to the button: not downloaded shows Download, downloaded but unused shows
     * Use, used shows the greyed In use style. It also hides the progress row, so calling it ends
     * any progress display.
     */
    private void dealDownload() {
        rl.setVisibility(View.INVISIBLE);
        if (theme.isDownLoad) {
            if (!theme.isUsed) {
                downLoadTv.setText(R.string.theme_use);
                downLoadTv.setTextColor(getResources().getColor(R.color.white));
                downLoadTv.setBackgroundResource(R.drawable.btn_code);
            } else {
                downLoadTv.setText(R.string.theme_used);
                downLoadTv.setBackgroundResource(R.drawable.btn_theme_no);
                downLoadTv.setTextColor(getResources().getColor(R.color.text_three));
            }
        } else {
            downLoadTv.setTextColor(getResources().getColor(R.color.white));
            downLoadTv.setText(R.string.download);
            downLoadTv.setBackgroundResource(R.drawable.btn_code);
        }
    }

    /**
     * Shows a dialog, sends the use request for albumId with the given album type, and on success
     * relabels the button and shows a success toast.
     */
    private void postUseTheme(String versionName, final int type) {
        progressDialog.setMessage(R.string.setting_loading).show();
        // A null albumId is sent as an empty string; onActivityResult likewise treats an empty id
        // as album type 1.
        if (albumId == null) {
            albumId = "";
        }
        final PostUseThemeRH rh = new PostUseThemeRH(this, albumId, versionName, type);
        OPORequest or = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Only an album that has an id gets the theme marked used; for an album
                    // without one, the albumId picked in onActivityResult is reset to null and the
                    // flag stays unchanged.
                    if(album.id != null){
                        theme.isUsed = true;
                    }else{
                        albumId = null;
                    }
                    dealDownload();
                    OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(or);
    }

    @Override
    public void onClickBack() {
        // The result is always RESULT_CANCELED; for the default theme the intent carries no theme
        // extra.
        Intent intent = new Intent();
        if (!this.theme.isDefault) {
            intent.putExtra("theme", theme);
        }
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        exitAnim();
    }

    /**
     * Requests preview thumbnails sized width by height for this version. A non-empty failReason
     * on the handler means the server refused, even though the network call itself succeeded.
     */
    private void getDetails() {
        progressDialog.show();
        String token = UserMgr.get().uInfo.token;
        final ThemeDetailsRH rh = new ThemeDetailsRH(this, token, theme.versionName, width, height);
        OPORequest or = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    dealWithImg(rh.thumbs);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(or);
    }

    /**
     * Replaces the preview strip with one ImageView per thumbnail. Each view is the usable width
     * divided by 1.5, with a 20dp right gap and a placeholder colour chosen by its index. An empty
     * list leaves the strip empty.
     */
    private void dealWithImg(List<Picture> thumbs) {
        list.removeAllViews();
        for (int i = 0; i < thumbs.size(); i++) {
            Picture thumb = thumbs.get(i);
            final ImageView roundedImageView = new ImageView(this);
            roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) ((AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(20)) / 1.5), LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, AppInfoMgr.get().convertDip2Px(20), 0);
            roundedImageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(i));
            ImageLoader.getInstance().displayImage(thumb.url, roundedImageView, mOptions, thumb.fileId);
            list.addView(roundedImageView, lp);
        }
    }

    /**
     * Adds size bundled previews with a 15dp right gap. Only indexes 0 and 1 have drawables, so
     * any size above 2 adds views with no image.
     */
    private void setPhoto(int size) {
        for (int i = 0; i < size; i++) {
            ImageView roundedImageView = new ImageView(this);
            roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) ((AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(20)) / 1.5), LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, AppInfoMgr.get().convertDip2Px(15), 0);
            switch (i) {
                case 0:
                    roundedImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_theme_one));
                    break;
                case 1:
                    roundedImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_theme_two));
                    break;
            }
            list.addView(roundedImageView, lp);
        }
    }

    /**
     * Archive path shared by the download hooks, so onPostExecute can delete the file after it has
     * been unpacked.
     */
    String filename;

    /**
     * Downloads theme.url to the common theme folder as versionName plus ".zip". The UI updates
     * run in onPreExecute, onProgressUpdate and onPostExecute, while the zip is unpacked on the
     * background thread right after the base download.
     */
    private void downLoad() {
        filename = FileMgr.getCommonThemePath(this) + "/" + theme.versionName + ".zip";
        OPODownloader mDownloader = new OPODownloader(theme.url, filename) {
            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // progress[0] is used as a percentage, matching the 100 set on success.
                progressBar.setProgress(progress[0]);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isDownLoading = true;
                rl.setVisibility(View.VISIBLE);
                // The size text starts at 0M out of the theme size and is updated again only on
                // success, to size out of size.
                sizeTv.setText("0M/" + theme.size + "M");
                progressBar.setProgress(0);
                downLoadTv.setText(R.string.theme_downloading);
                downLoadTv.setBackgroundResource(R.drawable.btn_theme_download);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The base download result gates unpacking, so a failed download returns false
                // without touching the folder.
                boolean isOk = super.doInBackground(params);
                // 解压文件
                if (isOk) {
                    try {
                        String themeDir = FileMgr.getCommonThemePath(ThemeDetailsActivity.this);
                        // Unpacks only if every entry resolves inside the theme folder. An
                        // entry outside it or an IOException makes the download fail.
                        if (entriesStayInside(filename, themeDir)) {
                            FileMgr.unZipFolder(filename, themeDir, true);
                        } else {
                            isOk = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        isOk = false;
                    }
                }
                return isOk;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                isDownLoading = false;
                // On success the zip is deleted because its contents are already unpacked, the
                // download is logged and postTheme runs. On failure the flag is reset so the
                // button offers Download again.
                if (aBoolean) {
                    progressBar.setProgress(100);
                    sizeTv.setText(theme.size + "M" + "/" + theme.size + "M");
                    theme.isDownLoad = true;
                    File file = new File(filename);
                    if(file.exists()) {
                        file.delete();
                    }
                    ActionStat.privacyAlbumActionStat(ThemeDetailsActivity.this, 10004, "theme_download", 1);
                    postTheme();
                } else {
                    // 下载出错时 提示信息
                    OPOToast.show(R.drawable.ic_warning, R.string.download_error);
                    theme.isDownLoad = false;
                }
                // Runs in both branches to hide the progress row and relabel the button.
                dealDownload();
            }
        };
        mDownloader.execute();
    }

    /**
     * Resolves each entry name under the canonical theme folder and canonicalises it, so a name
     * such as "../x" lands in the parent folder and fails the prefix test. The separator is added
     * to the prefix so that a sibling folder like "themes2" does not count as inside "themes". The
     * folder itself is accepted. The zip is closed in finally, even on an early return.
     */
    private static boolean entriesStayInside(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath).getCanonicalFile();
        String dirPrefix = dir.getPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                File target = new File(dir, entries.nextElement().getName()).getCanonicalFile();
                if (!target.equals(dir) && !target.getPath().startsWith(dirPrefix)) {
                    return false;
                }
            }
        } finally {
            zip.close();
        }
        return true;
    }

    /**
     * Sends a DeleteThemeRH request for this version with false as its third argument. Only a
     * non-empty failReason is shown; network errors are silently dropped.
     */
    private void postTheme() {
        final DeleteThemeRH rh = new DeleteThemeRH(this, theme.versionName, false);
        OPORequest or = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        GlobalXUtil.get().sendRequest(or);
    }

    private String albumId;
    /**
     * Marks the theme downloaded and relabels the button when a broadcast carries this theme's
     * version name. The "versionName" extra must be present, because equals is called on it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String versionName = intent.getStringExtra("versionName");
            if (versionName.equals(theme.versionName)) {
                theme.isDownLoad = true;
                dealDownload();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
            albumId = data.getStringExtra("albumId");
            if (albumId.equals("")) {
                postUseTheme(theme.versionName, 1);
            } else {
                postUseTheme(theme.versionName, 2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initView.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
