/*
 * Shows an album's cover full size and lets the user replace it. Setup picks the cover aspect size
 * and placeholder images by album type, shows the cached cover at once when it is available, then
 * fetches a screen-wide cover detail from the server. The menu offers camera capture or picking
 * one photo; either path hands an AlbumDoc to GroupAlbumCutPhotoActivity, whose result updates
 * album.cover and the shown image. Back always returns the album, changed or not, as an OK result.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDetailCoverRH;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.gallery.MoreMenuDialog;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class GroupAlbumCoverSettingActivity extends BaseActivity {
    private TitleBar4Controler titleBar1Controler;
    private String converPath;
    private Album album;
    PhotoView photoView;
    MoreMenuDialog moreMenuDialog;
    private DisplayImageOptions options;
    /**
     * Stays null until onCreate sets it from the album type; toCutPhotoActivity reads its x and y
     * as the crop aspect ratio.
     */
    private Point coverSize = null;
    private OPOProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder stays open until the album type is known, because the placeholder images
        // depend on it.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true);

        progressDialog = new OPOProgressDialog(this)
                .setMessage(R.string.loading_dialog_msg);

        album = (Album) getIntent().getSerializableExtra("album");
        // Type 1 takes the life-album cover size and the first default image; any other type takes
        // the group-album cover size and the second default image.
        if (album.type == 1) {
            setTitle(R.string.life_cover);
            coverSize = AppInfoMgr.get().getLifeAlbumCoverSize();
            builder.showImageForEmptyUri(R.drawable.bg_home_album_default_1)
                    .showImageOnFail(R.drawable.bg_home_album_default_1)
                    .showImageForEmptyUri(R.drawable.bg_home_album_default_1)
                    .showImageOnLoading(R.drawable.bg_home_album_default_1);
        } else {
            setTitle(R.string.photo_cover);
            coverSize = AppInfoMgr.get().getGroupAlbumCoverSize();
            builder.showImageForEmptyUri(R.drawable.bg_home_album_default_2)
                    .showImageOnFail(R.drawable.bg_home_album_default_2)
                    .showImageForEmptyUri(R.drawable.bg_home_album_default_2)
                    .showImageOnLoading(R.drawable.bg_home_album_default_2);
        }

        options = builder.build();

        setContentView(R.layout.cover_setting);

        // initView must run before the request so that photoView exists when the response arrives.
        initView();

        coverDetailRequest();

    }

    private void coverDetailRequest() {
        progressDialog.show();
        // Asks for the cover detail sized to the screen width.
        final AlbumDetailCoverRH rh = new AlbumDetailCoverRH(this, album.id,
                AppInfoMgr.get().screenWidth, 0);
        OPORequest req = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler _rh) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Cache key is the file id plus "_coverDetail", so file id "abc" gives
                    // "abc_coverDetail". This keeps the full-size image apart from the "_cover"
                    // thumbnail key, and it is one of the two keys
                    // GroupAlbumCutPhotoActivity.doCache rewrites after an upload.
                    String mUri = String.format("%s_%s", rh.coverDetail.fileId, "coverDetail");
                    ImageLoader.getInstance().displayImage(
                            rh.coverDetail.url, photoView, options,
                            mUri);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(req, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalXUtil.get().cancelRequest(TAG);
    }

    private void initView() {

        // The title bar's right icon opens the photo source menu.
        titleBar1Controler = new TitleBar4Controler(this) {

            @Override
            public void onClickRightIc1() {
                moreMenuDialog.show();
            }
        };
        moreMenuDialog = new MoreMenuDialog(this,
                new MoreMenuDialog.OnClickMenuListener() {

                    @Override
                    public void onClick(int pos) {
                        // Positions follow getStrIds below. 0 captures with the camera into
                        // converPath, and 1 opens single-photo selection with request code 145,
                        // which onActivityResult matches.
                        switch (pos) {
                            case 0:
                                OPOTools.pickFromCapture(
                                        GroupAlbumCoverSettingActivity.this,
                                        converPath);
                                break;
                            case 1:
                                SystemAlbumGlobalData.get().onlySelectOnePhoto(
                                        GroupAlbumCoverSettingActivity.this,
                                        145);
                        }

                    }
                }) {

            @Override
            protected int[] getStrIds() {
                return new int[]{R.string.from_camera,
                        R.string.from_gallery};
            }
        };

        // Path that camera capture writes to; the camera branch of onActivityResult checks that
        // this file exists before cropping.
        converPath = FileMgr
                .getCaputurePicFile(GroupAlbumCoverSettingActivity.this);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        titleBar1Controler.rightImage
                .setImageResource(R.drawable.ic_cover_setting);
        // Thumbnail cache key, file id plus "_cover", is the other key that doCache rewrites after
        // an upload.
        String mUri = String.format("%s_%s", album.cover.fileId, "cover");
        String filePath = album.cover.url;
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        DiskCache discache = ImageLoader.getInstance().getDiskCache();

        // show the current cover right away only when it is cached in memory and on disk
        File file = discache.get(mUri);
        // An empty or missing disk file counts as not cached, so a cover is shown here only when
        // memory and disk both have a non-empty copy.
        boolean isCache = file != null && file.exists() && file.length() > 0;
        if (cache.get(mUri) != null && isCache) {
            ImageLoader.getInstance().displayImage(
                    filePath, photoView, options,
                    mUri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 119 is the result of the crop screen started in toCutPhotoActivity. Its fileId and
        // url become the album's new cover, shown under the "_coverDetail" key.
        if (requestCode == 119
                && resultCode == RESULT_OK) {
            album.cover.fileId = data.getStringExtra("fileId");
            album.cover.url = data.getStringExtra("url");
            String mUri = String.format("%s_%s", album.cover.fileId, "coverDetail");
            ImageLoader.getInstance().displayImage(
                    album.cover.url, photoView, options,
                    mUri);


        } else if (requestCode == 145
                && resultCode == RESULT_OK) {
            // The photo picked with request 145 comes back as an AlbumDoc and goes straight to
            // cropping.
            AlbumDoc albumDoc = (AlbumDoc) data.getSerializableExtra("albumDoc");
            toCutPhotoActivity(albumDoc);
        } else if (requestCode == 120
                && resultCode == RESULT_OK && new File(converPath).exists()) {
            // Runs only when the captured file exists at converPath. The path is wrapped in a
            // fresh AlbumDoc so cropping gets the same input type as a gallery pick.
            ActionStat.privacyAlbumActionStat(this,
                    10009, "take_picture", 1);
            AlbumDoc albumDoc = new AlbumDoc();
            albumDoc.detailPic.url = converPath;
            toCutPhotoActivity(albumDoc);
        }
    }

    /**
     * Passes the album id and type, the aspect ratio from coverSize and the picture path. It
     * starts the crop with request 119, so the result lands in the first branch of
     * onActivityResult.
     */
    private void toCutPhotoActivity(AlbumDoc albumDoc) {
        Intent i = new Intent(this, GroupAlbumCutPhotoActivity.class);
        i.putExtra("id", album.id);
        i.putExtra("pic", albumDoc);
        i.putExtra("type", album.type);
        i.putExtra("aspect_ratio_x", coverSize.x);
        i.putExtra("aspect_ratio_y", coverSize.y);
        i.putExtra("filePath", albumDoc.detailPic.url);
        startActivityForResult(i, 119);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Returns the album, with any new cover, as an OK result on every back press.
     */
    @Override
    public void onClickBack() {
        Intent intent = new Intent();
        intent.putExtra("album", album);
        setResult(RESULT_OK, intent);
        finish();
        exitAnim();
    }
}
