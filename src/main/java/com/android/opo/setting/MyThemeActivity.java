/*
 * Shows the user's themes in a pull-to-refresh list and lets them download, apply or delete each
 * one. Themes come from the server one page at a time, keyed by a cursor in nextId. On the first
 * page they are merged with the themes the caller passed in the "theme" extra. The album from the
 * "album" extra decides how a theme is applied: locally, through an album picker, or by a server
 * request. checkThemeId follows whichever theme is applied. An edit toggle switches every row's
 * button between use/download and delete. A "opo.theme.broadcast.action" broadcast reloads the
 * list, and going back returns the theme marked used.
 */
package com.android.opo.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as both refresh listeners of the list: a pull-down resets paging in onRefresh, and reaching
 * the last row asks for the next page in onLastItemVisible.
 */
public class MyThemeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener {
    private PullToRefreshListView pullToRefreshListView;
    private TitleBar1Controler titleBar1Controler;
    MyThemeAdapter adapter;
    private ArrayList<Theme> themes = new ArrayList<Theme>();
    /**
     * True while edit mode is on; the adapter reads it on each bind to choose delete buttons over
     * use/download buttons.
     */
    private boolean isDelete;
    private OPOProgressDialog progressDialog;
    private DisplayImageOptions options;
    private static final String TAG = "MY_THEME_ACTIVITY";
    /**
     * Set when a next-page request starts and cleared when a paged response or error arrives, so
     * scrolling to the bottom again cannot send a second page request meanwhile.
     */
    private boolean isPullupRefresh = false;
    /**
     * Paging cursor sent with each list request: empty means the first page (set by onRefresh),
     * and the value the server returns is kept for the next call.
     */
    private String nextId;
    /**
     * Theme waiting for an album to be picked; it is posted once request 130 returns in
     * onActivityResult.
     */
    Theme uploadTheme;
    private Album album;
    private String albumId;
    /**
     * versionName of the theme applied to the album; it is sent with every list request and
     * updated whenever a theme is applied.
     */
    private String checkThemeId;
    /**
     * Themes handed in by the caller; getData appends those the server does not return to the
     * first page.
     */
    private ArrayList<Theme> downTheme = new ArrayList<Theme>();

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_theme);
        downTheme = (ArrayList<Theme>) getIntent().getSerializableExtra("theme");
        // With no album extra, a fresh Album with an empty themeId is used and albumId is null,
        // which postUseTheme turns into an empty string.
        if (getIntent().getSerializableExtra("album") != null) {
            album = (Album) getIntent().getSerializableExtra("album");
            albumId = album.id;
        } else {
            album = new Album();
            album.themeId = "";
            albumId = null;
        }
        checkThemeId = album.themeId;
        // Thumbnails are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888), and rotated according to their EXIF data.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        setContentView(R.layout.my_theme);
        initView();
    }

    private void initView() {
        titleBar1Controler = new TitleBar1Controler(this);
        titleBar1Controler.rightTxt.setText(R.string.edit_btn);
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealWithTheme();
            }
        });
        adapter = new MyThemeAdapter(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_theme_list);
        pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.main_bg));
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(
                R.color.comment_loading_text_color);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        progressDialog = new OPOProgressDialog(this);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        // The broadcast receiver below makes this same call to reload the list.
        pullToRefreshListView.setRefreshing();
        // Registered here and unregistered in onDestroy; the pair must stay matched or
        // unregisterReceiver throws.
        IntentFilter intentFilter = new IntentFilter("opo.theme.broadcast.action");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Flips edit mode, relabels the title-bar button, and redraws every row so its button switches
     * between use/download and delete.
     */
    private void dealWithTheme() {
        isDelete = !isDelete;
        if (isDelete) {
            titleBar1Controler.rightTxt.setText(R.string.finish_btn);
        } else {
            titleBar1Controler.rightTxt.setText(R.string.edit_btn);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests one page with the user's token, the cursor, checkThemeId and the caller's themes. A
     * non-empty cursor appends the page. An empty one replaces the list with the server's themes
     * followed by caller themes missing from them. The returned cursor is then stored.
     */
    private void getData() {
        if (TextUtils.isEmpty(nextId)) {
        }
        String token = UserMgr.get().uInfo.token;
        final MyDetailsRH rh = new MyDetailsRH(this, token, nextId, checkThemeId, downTheme);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pullToRefreshListView.onRefreshComplete();
                progressDialog.dismiss();
                // Only a paged request clears the flag; a first-page load never set it.
                if (!TextUtils.isEmpty(nextId)) {
                    isPullupRefresh = false;
                }
                // If failReason is set, the list and cursor stay as they were and no message is
                // shown, though the refresh indicator and dialog are still closed.
                if (TextUtils.isEmpty(rh.failReason)) {
                    if (!TextUtils.isEmpty(nextId)) {
                        isPullupRefresh = false;
                        themes.addAll(rh.themes);
                    } else {
                        themes.clear();
                        themes.addAll(rh.themes);
                        // Append downloaded themes the server did not return
                        Map<String, Theme> map = new HashMap<String, Theme>();
                        for (Theme theme : downTheme) {
                            map.put(theme.versionName, theme);
                        }
                        for (Theme theme : rh.themes) {
                            if (map.get(theme.versionName) != null) {
                                map.remove(theme.versionName);
                            }
                        }
                        Iterator<Map.Entry<String, Theme>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Theme> entry = it.next();
                            themes.add(entry.getValue());
                        }
                    }
                    // An empty cursor from the server stops onLastItemVisible from loading more.
                    nextId = rh.nextId;
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pullToRefreshListView.onRefreshComplete();
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                if (!TextUtils.isEmpty(nextId)) {
                    isPullupRefresh = false;
                }
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    @Override
    public void onLastItemVisible() {
        // Loads another page only when a cursor exists and no page request is already running.
        if (!TextUtils.isEmpty(nextId) && !isPullupRefresh) {
            isPullupRefresh = true;
            getData();
        }
    }

    /**
     * Returns RESULT_OK with the theme marked used under "name". If several are marked, the last
     * one wins; if none is, the intent carries no extra.
     */
    @Override
    public void onClickBack() {
        Intent intent = new Intent();
        for (Theme theme : themes) {
            if (theme.isUsed) {
                intent.putExtra("name", theme);
            }
        }
        setResult(RESULT_OK, intent);
        finish();
        exitAnim();
    }

    /**
     * Applies a theme to the album on the server. The type comes from album.type for a row tap, or
     * is 1 or 2 from onActivityResult. Earlier requests under TAG are cancelled first, so only the
     * latest apply can report back.
     */
    private void postUseTheme(final Theme theme, int type) {
        GlobalXUtil.get().cancelRequest(TAG);
        if (albumId == null) {
            albumId = "";
        }
        final PostUseThemeRH rh = new PostUseThemeRH(this, albumId, theme.versionName, type);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // When the album has no id, albumId goes back to null and the used flags are
                    // left alone; only the success toast shows.
                    if (album.id == null) {
                        albumId = null;
                    } else {
                        // Clears every flag before setting the chosen one, so exactly one theme is
                        // marked used.
                        for (Theme item : themes) {
                            item.isUsed = false;
                        }
                        theme.isUsed = true;
                        checkThemeId = theme.versionName;
                    }
                    adapter.notifyDataSetChanged();
                    OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // An empty cursor makes getData replace the list with the first page instead of appending.
        nextId = "";
        getData();
    }

    /**
     * Asks the server to delete the theme under the loading dialog. On success it removes the
     * theme's folder, named by versionName under the common theme path, and drops it from the
     * list. A failReason only closes the dialog.
     */
    private void deleteTheme(final Theme theme) {
        progressDialog.setMessage(R.string.remove_loading).show();
        final DeleteThemeRH rh = new DeleteThemeRH(this, theme.versionName, true);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (TextUtils.isEmpty(rh.failReason)) {
                    FileMgr.deleteDirctory(FileMgr.getCommonThemePath(MyThemeActivity.this) + "/"
                            + theme.versionName);
                    OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
                    themes.remove(theme);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * Opens the album picker, passing the theme's versionName and a "select album" title.
     */
    private void toUploadAlbum(String themeVerName) {
        Intent intent = new Intent(this, ThemeMoreSimpleAlbumListActivity.class);
        intent.putExtra("title", getResources().getString(R.string.select_album));
        intent.putExtra("versionName", themeVerName);
        startActivity(intent);
        enterAnim();
    }

    /**
     * Request 0 comes from ThemeDetailsActivity, opened by a row tap. If the returned theme is
     * used, the list entry with the same name takes its download and used state, every other entry
     * is cleared, and album.themeId and checkThemeId follow it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data.getSerializableExtra("theme") != null) {
                    Theme theme = (Theme) data.getSerializableExtra("theme");
                    if (theme.isUsed) {
                        for (Theme item : themes) {
                            item.isUsed = false;
                            if (theme.name.equals(item.name)) {
                                item.isDownLoad = theme.isDownLoad;
                                item.isUsed = theme.isUsed;
                            }
                        }
                        album.themeId = theme.versionName;
                        checkThemeId = album.themeId;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            // The returned album id selects the apply type for uploadTheme: an empty id posts type
            // 1, any other posts type 2.
            case 130:
                albumId = data.getStringExtra("albumId");
                if (albumId.equals("")) {
                    postUseTheme(uploadTheme, 1);
                } else {
                    postUseTheme(uploadTheme, 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reloads the list whenever the theme broadcast arrives while this screen is alive.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullToRefreshListView.setRefreshing();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Reads the outer themes list and isDelete directly, so any change to either needs
     * notifyDataSetChanged. Each row shows a name, a thumbnail and one action button.
     */
    private class MyThemeAdapter extends BaseAdapter {
        Context context;

        public MyThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View theme, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; otherwise it reuses the views
            // cached in the tag.
            if (theme == null) {
                holder = new ViewHolder();
                theme = LayoutInflater.from(context).inflate(R.layout.my_theme_item, null);
                holder.btnTv = (TextView) theme.findViewById(R.id.theme_check_box);
                holder.roundedImageView = (RoundedImageView) theme
                        .findViewById(R.id.rounded_imageview);
                holder.nameTv = (TextView) theme.findViewById(R.id.theme_name);
                theme.setTag(holder);
            } else {
                holder = (ViewHolder) theme.getTag();
            }
            // Captured by the listeners below; they are set again on every bind, so a recycled row
            // always acts on its current theme.
            final Theme theme1 = themes.get(i);
            holder.nameTv.setText(theme1.name);
            // The default theme shows a bundled image; the others show a placeholder colour for
            // their position until the thumbnail loads.
            if (theme1.isDefault) {
                holder.roundedImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.bg_default_theme));
            } else {
                holder.roundedImageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(i));
                ImageLoader.getInstance().displayImage(theme1.thumbs.url,
                        holder.roundedImageView, options, theme1.thumbs.fileId);
            }

            // In edit mode, used and default rows show a plain label ("default" overrides "used")
            // and tapping it does nothing. Every other row shows a clear button.
            if (isDelete) {
                if (theme1.isUsed || theme1.isDefault) {
                    holder.btnTv.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.btnTv.setTextColor(getResources().getColor(R.color.text_three));
                    holder.btnTv.setText(R.string.theme_used);
                    if (theme1.isDefault) {
                        holder.btnTv.setText(R.string.theme_default);
                    }
                } else {
                    holder.btnTv.setBackgroundResource(R.drawable.btn_theme_no);
                    holder.btnTv.setTextColor(getResources().getColor(R.color.text_three));
                    holder.btnTv.setText(R.string.theme_clear);
                }
            } else {
                // Outside edit mode: a useless theme (useless == 1) shows clear, one not yet
                // downloaded shows download, and a downloaded one shows use or used through
                // setCheckBtn.
                if (theme1.useless == 1) {
                    holder.btnTv.setBackgroundResource(R.drawable.btn_theme_no);
                    holder.btnTv.setTextColor(getResources().getColor(R.color.text_three));
                    holder.btnTv.setText(R.string.theme_clear);
                } else {
                    if (!theme1.isDownLoad) {
                        holder.btnTv.setBackgroundResource(R.drawable.btn_code);
                        holder.btnTv.setTextColor(getResources().getColor(R.color.white));
                        holder.btnTv.setText(R.string.download);
                    } else {
                        setCheckBtn(theme1, holder);
                    }
                }
            }

            theme.setBackgroundResource(R.drawable.item_click_background);
            theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only usable, downloaded themes open the details screen, whose result comes
                    // back as request 0.
                    if (theme1.useless == 1) {
                        OPOToast.show(R.drawable.ic_warning, R.string.theme_un_use);
                    } else {
                        if (!theme1.isDownLoad) {
                            OPOToast.show(R.drawable.ic_warning, R.string.theme_need_update);
                        } else {
                            Intent intent = new Intent(MyThemeActivity.this,
                                    ThemeDetailsActivity.class);
                            intent.putExtra("theme", theme1);
                            intent.putExtra("album", album);
                            startActivityForResult(intent, 0);
                            enterAnim();
                        }
                    }
                }
            });
            // Set after the background calls above, so this 5dp top and bottom padding is the one
            // the button keeps.
            holder.btnTv.setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0,
                    AppInfoMgr.get().convertDip2Px(5));
            // The holder is kept on the button so the download callback can relabel this row's
            // button.
            holder.btnTv.setTag(holder);
            holder.btnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDelete) {
                        if (theme1.useless == 1) {
                            deleteTheme(theme1);
                        } else {
                            // A download starts only if the theme is not downloaded and not
                            // already downloading. isDownLoading is set in onPreExecute, so
                            // repeated taps are ignored until onSuccess or onError clears it.
                            if (!theme1.isDownLoad && !theme1.isDownLoading) {
                                final ViewHolder itemHolder = (ViewHolder) view.getTag();
                                DownLoadTheme downLoadTheme = new DownLoadTheme(
                                        MyThemeActivity.this) {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        itemHolder.btnTv.setText(R.string.theme_downloading_one);
                                        theme1.isDownLoading = true;
                                    }

                                    @Override
                                    protected void onSuccess() {
                                        ActionStat.privacyAlbumActionStat(MyThemeActivity.this,
                                                10004, "theme_download", 1);
                                        theme1.isDownLoad = true;
                                        theme1.isDownLoading = false;
                                        MyThemeAdapter.this.notifyDataSetChanged();
                                        super.onSuccess();
                                    }

                                    @Override
                                    protected void onError() {
                                        theme1.isDownLoading = false;
                                        super.onError();
                                    }
                                };
                                downLoadTheme.download(theme1.versionName, theme1.url);
                            } else if (!theme1.isUsed) {
                                ActionStat.privacyAlbumActionStat(MyThemeActivity.this, 10005,
                                        "theme_use", 1);
                                if (album.id == null) {
                                    if (album.type == 4) {
                                        for (Theme item : themes) {
                                            item.isUsed = false;
                                        }
                                        theme1.isUsed = true;
                                        checkThemeId = theme1.versionName;
                                        OPOToast.show(R.drawable.ic_succeed,
                                                R.string.setting_success);
                                        MyThemeAdapter.this.notifyDataSetChanged();
                                    } else {
                                        uploadTheme = theme1;
                                        toUploadAlbum(theme1.versionName);
                                    }
                                } else {
                                    postUseTheme(theme1, album.type);
                                }
                            }
                        }
                    } else {
                        // In edit mode, a theme that is in use or is the default is never deleted.
                        if (!theme1.isUsed && !theme1.isDefault) {
                            deleteTheme(theme1);
                        }
                    }
                }
            });
            return theme;
        }

        /**
         * Sets the check button's text and style from the theme's used state
         * 
         * @param theme1 theme shown in the row
         * @param holder cached views of the row
         */
        private void setCheckBtn(Theme theme1, ViewHolder holder) {
            if (!theme1.isUsed) {
                holder.btnTv.setText(R.string.theme_use);
                holder.btnTv.setBackgroundResource(R.drawable.btn_code);
                holder.btnTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.btnTv.setText(R.string.theme_used);
                holder.btnTv.setTextColor(getResources().getColor(R.color.text_three));
                holder.btnTv.setBackgroundResource(R.drawable.btn_theme_no);
            }
        }

        class ViewHolder {
            TextView btnTv;
            RoundedImageView roundedImageView;
            TextView nameTv;
        }
    }
}
