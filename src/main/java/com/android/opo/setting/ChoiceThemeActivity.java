/*
 * Shows a paged, pull-to-refresh list of themes for one album, downloads and unpacks a theme
 * archive on request, and applies a downloaded theme to the album. onCreate takes the album from
 * the intent or builds an empty one, and initView wires the list. Each page comes from getData,
 * which sends a ChoiceThemeRH and merges its flattened list, header rows included, into themes,
 * which backs the adapter; onRefresh starts from the first page and onLastItemVisible appends
 * while nextId is non-empty. A finished download is reported through postTheme and announced by a
 * broadcast. The album object is shared state: postUseTheme and onActivityResult update it, and
 * onClickBack hands it back to the caller.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar4Controler;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChoiceThemeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    ListView listView;
    PullToRefreshListView pullToRefreshListView;
    
    /**
     * Row view types for the adapter; a Theme whose type is 1 is a group header and maps to
     * TYPE_TITLE, every other Theme maps to TYPE_CONTEXT.
     */
    private static final int TYPE_CONTEXT = 0;
    private static final int TYPE_TITLE = 1;
    /**
     * Action of the broadcast sent after each successful download; it carries the theme's
     * versionName as the "versionName" extra.
     */
    public static final String action = "opo.theme.broadcast.action";
    /**
     * Backing list of the adapter, holding header rows and theme rows in display order; a
     * first-page response replaces it and a later page appends to it.
     */
    private ArrayList<Theme> themes = new ArrayList<Theme>();
    /**
     * Paging cursor sent with each request; empty means the first page, and a null or empty value
     * makes onLastItemVisible load nothing more.
     */
    private String nextId;
    /**
     * Guard that lets only one load-more request run at a time; onLastItemVisible sets it and
     * getData's callbacks clear it for paged requests.
     */
    private boolean isPullupRefresh = false;
    private TitleBar4Controler titleBar1Controler;
    
    /**
     * Sent to child screens, updated when a theme is applied, and returned by onClickBack; a null
     * id sends the "use" button to the album picker instead of postUseTheme.
     */
    private Album album;
    private DisplayImageOptions options;
    private boolean isFromSystemAlbum=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.selfview_theme);
        // Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
        // four, which halves bitmap memory for the thumbnails.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        setContentView(R.layout.setting_theme);
        // Without an album extra, a placeholder Album with an empty themeId and a null id is used,
        // so no theme row is marked as used and applying a theme goes through toUploadAlbum.
        if(getIntent().getSerializableExtra("album")!=null){
             album = (Album) getIntent().getSerializableExtra("album");
        }else{
            album=new Album();
            album.themeId="";
            album.id = null;
        }

        isFromSystemAlbum=getIntent().getBooleanExtra("isFromSystemAlbum", false);
        initView();
    }
    
    private void initView(){
        // The right icon opens MyThemeActivity with only the themes currently flagged as
        // downloaded; its result arrives in onActivityResult under request code 1.
        titleBar1Controler = new TitleBar4Controler(this) {
            @Override
            public void onClickRightIc1() {
                Intent intent =new Intent(ChoiceThemeActivity.this, MyThemeActivity.class);
                ArrayList<Theme> downTheme =new ArrayList<Theme>();
                for(Theme theme:themes){
                    if(theme.isDownLoad){
                        downTheme.add(theme);
                    }
                }
                intent.putExtra("theme", downTheme);
                intent.putExtra("album", album);
                startActivityForResult(intent,1);
                enterAnim();
            }
        };
        titleBar1Controler.rightImage.setImageResource(R.drawable.ic_my_theme_person);
       
        
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.main_bg));
        
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDividerHeight(0);
        // The adapter is created when the field is initialized, so it already exists when initView
        // attaches it here.
        listView.setAdapter(adapter);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        // The first page can only be loaded through onRefresh, because onLastItemVisible does
        // nothing while nextId is still null.
        pullToRefreshListView.setRefreshing();
    }
    
    /**
     * Sends one request for the page named by nextId; album.themeId is passed so the response can
     * flag the theme the album currently uses.
     */
    private void getData() {
        String token = UserMgr.get().uInfo.token;
        final ChoiceThemeRH rh = new ChoiceThemeRH(this,token, nextId,album.themeId);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // The refresh indicator is closed on success and on failure alike, before the
                // result is checked.
                pullToRefreshListView.onRefreshComplete();
                // A non-empty failReason means the server rejected the request, so the list is
                // left as it was and the load-more guard is released.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    isPullupRefresh = false;
                } else {
                    // A non-empty nextId means this response is a further page, so rows are
                    // appended and the guard is released; an empty one means a pull refresh, so
                    // the old rows are cleared first. Example: a refresh returns cursor "a", and
                    // reaching the end then requests "a" and appends that page.
                    if (!TextUtils.isEmpty(nextId)) {
                        isPullupRefresh = false;
                    } else {
                        themes.clear();
                    }
                    themes.addAll(rh.totalThemes);
                    adapter.notifyDataSetChanged();
                    // The cursor advances only after a successful response, so a failed page is
                    // requested again with the same cursor.
                    nextId = rh.nextId;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                // Only a paged request has set the guard, so it is released only when a cursor was
                // in use.
                if (!TextUtils.isEmpty(nextId)) {
                    isPullupRefresh = false;
                }
            }
        });

        GlobalXUtil.get().sendRequest(request);
    }

    private BaseAdapter adapter = new BaseAdapter() {

        // One holder class serves both row types: header rows fill only titleTv, and theme is the
        // Theme the row currently shows, which download callbacks compare against to detect that
        // the view was reused.
        class ViewHolder {
            TextView titleTv;
            RoundedImageView roundedImageView;
            TextView nameTv;
            TextView describeTv;
            TextView btnTv;
            TextView sizeTv;
            TextView speedTv;
            RelativeLayout rl;
            ProgressBar progressBar;
            Theme theme;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from passing a header view as convertView for a theme
            // row, or the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return themes.get(position).type == 1 ? TYPE_TITLE : TYPE_CONTEXT;
        }

        @Override
        public int getCount() {
            return themes == null ? 0 : themes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            if (getItemViewType(position) == TYPE_CONTEXT) {
                ViewHolder holder;
                // A null convertView means a new row view has to be inflated and its children
                // looked up once; otherwise the holder stored in the tag is reused.
                if (v == null) {
                    v = LayoutInflater.from(ChoiceThemeActivity.this).inflate(R.layout.setting_theme_item_two, null);
                    holder = new ViewHolder();
                    holder.roundedImageView = (RoundedImageView) v.findViewById(R.id.rounded_imageview);
                    holder.nameTv = (TextView) v.findViewById(R.id.theme_name);
                    holder.describeTv = (TextView) v.findViewById(R.id.theme_describe);
                    holder.btnTv = (TextView) v.findViewById(R.id.theme_btn);
                    holder.rl = (RelativeLayout) v.findViewById(R.id.theme_download_rl);
                    holder.sizeTv = (TextView) v.findViewById(R.id.theme_size);
                    holder.speedTv = (TextView) v.findViewById(R.id.theme_speed);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.theme_progress);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                final Theme theme = themes.get(position);
                // Rebinding on every call lets a running download see that this view now shows
                // another theme.
                holder.theme = theme;
                
                holder.nameTv.setText(theme.name);
                // Shows the download count followed by the size in megabytes.
                holder.describeTv.setText(theme.download + "次下载" + "    " + theme.size + "M");
                // A placeholder color chosen by position fills the image until the thumbnail
                // loads.
                holder.roundedImageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(position));
                ImageLoader.getInstance().displayImage(theme.thumbs.url, holder.roundedImageView, options, theme.thumbs.fileId);
                // Every bind resets the row to its idle look, because a recycled view may still
                // show another item's progress bar.
                holder.describeTv.setVisibility(View.VISIBLE);
                holder.rl.setVisibility(View.GONE);
                // A downloaded theme gets the "use" button; with no album id it opens the album
                // picker, otherwise it posts the choice for the current album.
                if (theme.isDownLoad) {
                    holder.btnTv.setText(R.string.theme_use);
                    holder.btnTv.setBackgroundResource(R.drawable.bg_them_use);
                    holder.btnTv.setTextColor(getResources().getColor(R.color.main_color_one));
                    holder.btnTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //修改主题
                                if(album.id==null){
                                    toUploadAlbum(theme.versionName);
                                    return;
                                }
                                postUseTheme(theme);
                            }
                        });
                }else{
                    holder.btnTv.setText(R.string.download);
                    holder.speedTv.setText("");
                    holder.sizeTv.setText("0MB/" + theme.size + "M");
                    holder.btnTv.setTextColor(getResources().getColor(R.color.white));
                    holder.btnTv.setBackgroundResource(R.drawable.btn_code);
                    // The holder is stored on the button so the click reads the holder that owns
                    // the button when it is tapped, not the one from an earlier bind.
                    holder.btnTv.setTag(holder);
                    holder.btnTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //下载
                                if (!theme.isDownLoading) {
                                    // The in-progress flag lives on the Theme rather than the
                                    // view, so repeated taps or a recycled row cannot start a
                                    // second download of the same theme.
                                    theme.isDownLoading = true;
                                    ViewHolder holder1 = (ViewHolder) view.getTag();
                                    downLoad(theme, holder1);
                                }
                            }

                            // Path of the zip file for this download only
                            private String filename;

                            // Runs one download: filename is set before execute, and the
                            // background unzip and the completion handler both read it.
                            private void downLoad(final Theme theme, final ViewHolder holder) {
                                holder.btnTv.setText(R.string.theme_downloading_one);
                                // The archive is saved as the theme's versionName plus ".zip"
                                // inside the common theme directory.
                                filename = FileMgr.getCommonThemePath(ChoiceThemeActivity.this) + "/" + theme.versionName + ".zip";
                                OPODownloader downloader = new OPODownloader(theme.url, filename) {

                                    @Override
                                    protected void onProgressUpdate(Integer... values) {
                                        super.onProgressUpdate(values);
                                        // Progress is shown only while the holder still displays
                                        // this theme; if the row was reused, the download keeps
                                        // running and only the display is skipped.
                                        if (holder.theme != theme) {
                                            return;
                                        }
                                        holder.progressBar.setProgress(values[0]);
                                        holder.describeTv.setVisibility(View.GONE);
                                        holder.rl.setVisibility(View.VISIBLE);
                                        holder.btnTv.setText(R.string.theme_downloading_one);
                                    }

                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        // Unzipping runs on the background thread right after a
                                        // successful download; an IOException turns the result
                                        // into a failure, so the user sees the error toast.
                                        boolean result = super.doInBackground(params);
                                        if (result) {
                                            // 解压
                                            try {
                                                FileMgr.unZipFolder(filename, FileMgr.getCommonThemePath(ChoiceThemeActivity.this), true);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                result = false;
                                            }
                                        }
                                        return result;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean aBoolean) {
                                        super.onPostExecute(aBoolean);
                                        // The in-progress flag is cleared before the result is
                                        // handled, so a failed download can be started again.
                                        theme.isDownLoading = false;
                                        // On success the theme counts one more download, is
                                        // flagged as downloaded so the refresh rebinds it with the
                                        // "use" button, and is reported to the server and
                                        // broadcast.
                                        if (aBoolean) {
                                            theme.download += 1;
                                            holder.describeTv.setVisibility(View.VISIBLE);
                                            holder.rl.setVisibility(View.GONE);
                                            OPOToast.show(R.drawable.ic_succeed, R.string.download_success);
                                            theme.isDownLoad = true;
                                            notifyDataSetChanged();
                                            holder.progressBar.setSecondaryProgress(0);
                                            holder.progressBar.setProgress(100);
                                            holder.sizeTv.setText(theme.download + "MB/" + theme.download + "MB");
                                            // Only the zip archive is removed here; the unpacked
                                            // files stay in the theme directory.
                                            File file = new File(filename);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            postTheme(theme);
                                            Intent intent = new Intent(action);
                                            intent.putExtra("versionName", theme.versionName);
                                            sendBroadcast(intent);
											ActionStat.privacyAlbumActionStat(ChoiceThemeActivity.this, 10004, "theme_download", 1);
                                        } else {
                                            // On failure the theme stays flagged as not
                                            // downloaded, so its row keeps the download button.
                                            theme.isDownLoad = false;
                                            notifyDataSetChanged();
                                            OPOToast.show(R.drawable.ic_warning, R.string.download_error);
                                        }
                                    }
                                };
                                downloader.execute();
                            }
                        });
                }

                // Padding of 5dp above and below is converted to pixels and set on every bind, in
                // both button states.
                holder.btnTv.setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0, AppInfoMgr.get().convertDip2Px(5));
                v.setBackgroundResource(R.drawable.item_click_background);
				// Tapping the row opens the theme details screen; its result comes back in
				// onActivityResult under request code 0.
				v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	Intent intent = new Intent(ChoiceThemeActivity.this, ThemeDetailsActivity.class);
                        intent.putExtra("theme", theme);
                        intent.putExtra("album", album);
                        startActivityForResult(intent,0);
                        enterAnim();
                    }
                });

            } else {
                ViewHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(ChoiceThemeActivity.this).inflate(R.layout.setting_theme_item_one, null);
                    holder = new ViewHolder();
                    holder.titleTv = (TextView) v.findViewById(R.id.item_name);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                Theme theme = themes.get(position);
                // ChoiceThemeRH marks only the header of the recommended group with isRecommand,
                // so the other header shows the new-theme title.
                if (theme.isRecommand) {
                    holder.titleTv.setText(R.string.recommend_theme);
                } else {
                    holder.titleTv.setText(R.string.new_theme);
                }
            }
            return v;
        }
    };

    /**
     * Used when there is no album id: the chosen theme's versionName goes to the album list
     * screen, which is started without waiting for a result.
     */
    private void toUploadAlbum(String themeVerName) {
    	Intent intent=new Intent(ChoiceThemeActivity.this, ThemeMoreSimpleAlbumListActivity.class);
    	intent.putExtra("title", getResources().getString(R.string.select_album));
    	intent.putExtra("versionName", themeVerName);
    	startActivity(intent);
        enterAnim();
	}

	@Override
    public void onLastItemVisible() {
        if (!TextUtils.isEmpty(nextId)) {
            if (!isPullupRefresh) {
                isPullupRefresh = true;
                getData();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        nextId = "";
        getData();
    }
    
    /**
     * Reports a finished download to the server with a DeleteThemeRH whose isDelete flag is false;
     * a network error is ignored, and only a server failReason is shown.
     */
    private void postTheme(Theme theme){
        final DeleteThemeRH rh = new DeleteThemeRH(this, theme.versionName,false);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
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
        GlobalXUtil.get().sendRequest(request);
    }
    
    /**
     * Cancels any request still pending under this activity's TAG, so only the latest choice is
     * sent. The type code comes from album.id: null gives 0 with an empty albumId, an empty id
     * gives 1, and any other id gives 2. Example: id "42" sends albumId "42" with type 2.
     */
    private void postUseTheme(final Theme theme){
        GlobalXUtil.get().cancelRequest(TAG);
        int type=0;
        String albumId="";
        if(album.id==null){
            type=0;
        }else{
            albumId=album.id;
            if(TextUtils.isEmpty(album.id))
                 type=1;
            else
                 type=2;
        }
        final PostUseThemeRH rh = new PostUseThemeRH(this,albumId, theme.versionName,type);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                }else{
                	
                    // On success the local album records the new theme, and onClickBack returns it
                    // to the caller and closes this screen.
                    album.themeId=theme.versionName;
                    if(album.theme!=null){
                        album.theme.name=theme.name;
                    }
                    OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                    onClickBack();
                }
                
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request,TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Result from the details screen: if the returned theme was applied, the album takes its
        // versionName and only rows with that versionName stay flagged as used.
        case 0:
            if(data.getSerializableExtra("theme")!=null){
                Theme theme=(Theme) data.getSerializableExtra("theme");
                if(theme.isUsed){
                    album.themeId=theme.versionName;
                    if(album.theme!=null){
                        album.theme.name=theme.name;
                    }
                    for(Theme th : themes){
                        if(theme.versionName.equals(th.versionName)){
                            th.isUsed=true;
                        }else{
                            th.isUsed=false;
                        }
                    }
                }
            }
            break;
        // Result from MyThemeActivity: the "name" extra carries a Theme, whose versionName becomes
        // the used row and the album's themeId; when the extra is absent, themeId is set to the
        // fixed value shown.
        case 1:
            if(data.getSerializableExtra("name")!=null){
                Theme theme=(Theme) data.getSerializableExtra("name");
                for(Theme th : themes){
                    if(theme.versionName.equals(th.versionName)){
                        th.isUsed=true;
                    }else{
                        th.isUsed=false;
                    }
                }
                adapter.notifyDataSetChanged();
                album.themeId=theme.versionName;
                if(album.theme!=null){
                    album.theme.name=theme.name;
                }
            }else{
                album.themeId="20002";
            }
            break;
        default:
            break;
        }

        // Whatever the request code, downloaded flags are read again from local storage so the
        // rows match the files on disk once the other screen closes.
        for (Theme th : themes) {
            th.isDownLoad = FileMgr.isThemeExist(this, th.versionName);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClickBack() {
            Intent intent = new Intent();
            intent.putExtra("album", album);
            setResult(-1, intent);
            finish();
            exitAnim();
    }
}
