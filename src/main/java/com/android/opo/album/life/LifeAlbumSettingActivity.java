/*
 * Hub screen for one life album's settings. It shows rows for cover, name, description, theme,
 * push, photo count and visibility, each filled from the album in the "album" extra. onCreate asks
 * for the album details through LifeAlbumDetaiRH and redraws the rows on success. Tapping a row
 * opens the matching editor with request code 149 and the current album. A RESULT_OK from any
 * editor replaces album with the returned copy, reloads its theme from disk and redraws. Going
 * back returns both album and theme to the caller.
 */
package com.android.opo.album.life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbumCoverSettingActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.setting.ChoiceThemeActivity;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.ItemView2Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LifeAlbumSettingActivity extends BaseActivity implements View.OnClickListener {

    private LifeAlbum album;
    private LifeAlbumTheme theme;
    private OPOProgressDialog progressDialog;
    /**
     * Shared by every cover load. The same default picture stands in while loading, on failure and
     * for an empty address.
     */
    private DisplayImageOptions options;

    // control
    private ItemView2Controler coverCtrl;
    private ItemView1Controler nameCtrl;
    private ItemView1Controler descCtrl;
    private ItemView1Controler themeCtrl;
    private ItemView1Controler pushCtrl;
    private ItemView1Controler photoCountCtrl;
    private ItemView1Controler authCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.album_setting);
        setContentView(R.layout.album_life_setting);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_1)
                .showImageOnFail(R.drawable.bg_home_album_default_1)
                .showImageOnLoading(R.drawable.bg_home_album_default_1)
                .considerExifParams(true)
                .build();
        album = (LifeAlbum) getIntent().getSerializableExtra("album");
        // Fallback theme, whose name is shown when the album carries no named theme of its own.
        theme = (LifeAlbumTheme) getIntent().getSerializableExtra("theme");
        // The title bar controller is built but not stored; nothing here touches it again.
        new TitleBar1Controler(this);

        coverCtrl = new ItemView2Controler(findViewById(R.id.cover_parent), R.string.cover);
        // Shows the default cover until the detail fetch succeeds and notifyUpdateUI loads the
        // real one.
        coverCtrl.picture.setImageResource(R.drawable.bg_home_album_default_1);
        coverCtrl.setOnClickListener(this);

        nameCtrl = new ItemView1Controler(findViewById(R.id.name_parent), R.string.name);
        nameCtrl.setOnClickListener(this);

        descCtrl = new ItemView1Controler(findViewById(R.id.desc_parent), R.string.desc);
        descCtrl.setOnClickListener(this);

        themeCtrl = new ItemView1Controler(findViewById(R.id.theme_parent), R.string.theme);
        themeCtrl.setOnClickListener(this);

        pushCtrl = new ItemView1Controler(findViewById(R.id.push_parent), R.string.push_message);
        pushCtrl.setOnClickListener(this);

        photoCountCtrl = new ItemView1Controler(findViewById(R.id.photo_count_parent), R.string.photo_count);
        // Photo count is display only: it gets no click listener and its icon is hidden.
        photoCountCtrl.setIconVisibility(View.GONE);

        authCtrl = new ItemView1Controler(findViewById(R.id.auth_parent), R.string.auth);
        authCtrl.setOnClickListener(this);

        progressDialog = new OPOProgressDialog(this).setMessage(R.string.save_loading);

        getEventDetails();
    }

    /**
     * Redraws every row from album and reads album.cover, so album must hold its cover before this
     * runs.
     */
    private void notifyUpdateUI() {
        coverCtrl.picture.setBackgroundColor(
                AppInfoMgr.get().getPicLoadingColor(0));
        // Disk cache key for the small cover. For example, fileId "a1" gives "a1_smallCover".
        String fileId = String.format("%s_%s", album.cover.fileId,
                "smallCover");
        ImageLoader.getInstance().displayImage(album.cover.url, coverCtrl.picture,
                options, fileId);
        nameCtrl.setContent(album.name);
        descCtrl.setContent(album.desc);
        photoCountCtrl.setContent(String.valueOf(album.docNum));

        // The album's own theme name wins when it is non-empty. Otherwise the row shows the name
        // of theme, taken from the intent or from the last disk reload.
        if (album.theme != null && !TextUtils.isEmpty(album.theme.name)) {
            themeCtrl.setContent(album.theme.name);
        } else {
            themeCtrl.setContent(theme.name);
        }
        // Any positive isPublic reads as open to all; zero or below reads as private.
        if (album.isPublic > 0) {
            authCtrl.setContent(R.string.open_all);
        } else {
            authCtrl.setContent(R.string.privary);
        }
    }

    /**
     * The album object is handed to the detail handler, and the rows are redrawn from album on
     * success. On failure the rows keep their defaults.
     */
    private void getEventDetails() {
        progressDialog.show();
        final LifeAlbumDetaiRH rh = new LifeAlbumDetaiRH(this, album,
                AppInfoMgr.get().getGlobalThemeVerCode());
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    notifyUpdateUI();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every editor is started with 149, so this one branch handles all of their results. Each
        // editor must put an "album" extra in its RESULT_OK data, as the name screen does.
        if (requestCode == 149 &&
                resultCode == RESULT_OK) {
            album = (LifeAlbum) data.getSerializableExtra("album");
            // The theme is rebuilt from the config file cached on disk for album.themeId.
            String filePath = FileMgr.getThemeConfFile(this, album.themeId);
            LifeAlbumTheme newTheme = OPOTools.readOPONodeFromDiskCache(
                    filePath, LifeAlbumTheme.class);
            // The earlier theme is kept when the reloaded one fails its exist check, so the
            // fallback name is not replaced by it.
            if (newTheme.exist(this)) {
                theme = newTheme;
            }
            notifyUpdateUI();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        // Clicks from rows with no case here leave i null and open nothing.
        switch (v.getId()) {
            case R.id.cover_parent:
                i = new Intent(this, GroupAlbumCoverSettingActivity.class);
                break;
            case R.id.name_parent:
                i = new Intent(this, LifeAlbumNameSettingActivity.class);
                break;
            case R.id.theme_parent:
                i = new Intent(this, ChoiceThemeActivity.class);
                break;
            case R.id.desc_parent:
                i = new Intent(this, LifeAlbumDescActivity.class);
                break;
            case R.id.auth_parent:
                i = new Intent(this, LifeAlbumAuthSettingActivity.class);
                break;
            case R.id.push_parent:
                i = new Intent(this, LifeAlbumPushSettingActivity.class);
                break;
        }
        if (i != null) {
            i.putExtra("album", album);
            startActivityForResult(i, 149);
            enterAnim();
        }
    }

    @Override
    public void onClickBack() {
        // Returns RESULT_OK with album and theme even when nothing was edited, so the caller
        // always gets the latest copies.
        Intent i = new Intent();
        i.putExtra("album", album);
        i.putExtra("theme", theme);
        this.setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under TAG, such as the detail fetch.
        GlobalXUtil.get().cancelRequest(TAG);
    }
}
