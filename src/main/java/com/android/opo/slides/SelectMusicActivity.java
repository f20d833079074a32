/*
 * Lets the user pick a background track for a slide show and saves the choice. onCreate reads the
 * slide config from disk and seeds one local "全部" category with id 0. It hands a pager adapter to
 * the tab strip; each page is a pull-to-refresh list filled in pages of 15 by requests keyed by
 * category id. Maps keyed by that id hold each category's rows, paging cursor and in-flight
 * request. Tapping a row toggles the selection and plays a cached file or downloads it first. The
 * "use" button writes the selection into the config file and finishes.
 */
package com.android.opo.slides;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description 选择音乐
 */
public class SelectMusicActivity extends BaseActivity {
    /**
     * Page size passed as the limit of every music list request.
     */
    private static final int LOADDING_LIMIT = 15;

    private OPOProgressDialog progressDialog;

    /**
     * Per category id, the cursor (timeE) from the last successful load. -1 means no more data,
     * and a missing entry means nothing has loaded yet, so scrolling to the end does nothing.
     */
    private Map<Integer, Integer> mapTypeTime = new HashMap<Integer, Integer>();
    /**
     * Per category id, the list that page's adapter wraps. Entries are created lazily and kept
     * when a page is destroyed, so a recreated page reuses rows already loaded.
     */
    private Map<Integer, List<SlideMusic>> mapTypeMusicLst = new HashMap<Integer, List<SlideMusic>>();
    
    /**
     * Tab categories in pager order. Starts with the single local entry; getTypeList replaces it
     * with the server's list.
     */
    private List<SlideType> lstTplType = new ArrayList<SlideType>();
    /**
     * Per category id, the list request still in flight. It blocks duplicate load-more requests
     * and lets destroyItem cancel it.
     */
    private Map<Integer, OPORequest> mapTypeRequest = new HashMap<Integer, OPORequest>();
    
    /** 下载器列表 */
    protected Map<String, OPODownloader> mapDownloader = new HashMap<String, OPODownloader>();
    /**
     * Built in code and left hidden unless getTypeList receives a non-empty category list.
     */
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    private Slide slide;
    /**
     * Null means no background music; useMusic writes exactly this value back.
     */
    protected SlideMusic currMusic;
    /**
     * One player reused for every preview; reset before each track and released in onDestroy.
     */
    private MediaPlayer mp;

    /**
     * Builds the title bar, player, selection and tabs; the pager starts with one page for the
     * local category.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.background_music);
        setContentView(R.layout.slide_select_music);

        TitleBar1Controler titleBarCtrl = new TitleBar1Controler(this);
        titleBarCtrl.rightTxt.setText(R.string.use);
        titleBarCtrl.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useMusic();
            }
        });

        mp = new MediaPlayer();
        // Starting the selection from the saved music keeps it unchanged if "use" is pressed
        // without any tap.
        slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
        currMusic = slide.music;

        pagerSlidingTabStrip = new PagerSlidingTabStrip(this);
        pagerSlidingTabStrip.setVisibility(View.GONE);

        progressDialog = new OPOProgressDialog(this);
        SlideType slideType = new SlideType();
        slideType.id = 0;
        slideType.type = "全部";
        lstTplType.add(slideType);
        
        // Labels are built in lstTplType order so tab index i matches pager position i.
        String[] content = new String[lstTplType.size()];
        for (int i = 0; i < lstTplType.size(); i++){
            content[i]= lstTplType.get(i).type;
        }
        pagerSlidingTabStrip.setIndicateContent(content);
        pagerSlidingTabStrip.setPagerAdapter(pagerAdapter, 0);
    }

    /**
     * Fetches the categories behind a progress dialog. A response with a non-empty failReason is a
     * server-side failure and only shows a toast. Only a non-empty list shows the strip and
     * rebinds the adapter at position 0.
     */
    private void getTypeList() {
        progressDialog.setMessage(R.string.loading_dialog_msg).show();

        final SlideMusicTypeListRH rh = new SlideMusicTypeListRH(this);
        final OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    lstTplType = rh.lstTypes;
                    if (lstTplType.size() > 0){
                        pagerSlidingTabStrip.setVisibility(View.VISIBLE);
                        String[] content = new String[lstTplType.size()];
                        for (int i = 0; i < lstTplType.size(); i++){
                            content[i]= lstTplType.get(i).type;
                        }
                        pagerSlidingTabStrip.setIndicateContent(content);
                        pagerSlidingTabStrip.setPagerAdapter(pagerAdapter, 0);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * Each page is one category; its id picks the shared row list, cursor and request.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return lstTplType.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            final PullToRefreshListView pullToRefreshListView = new PullToRefreshListView(container.getContext());
            final int type = lstTplType.get(position).id;

            // Creating the list only once keeps the adapter and getMusicList working on the same
            // List instance.
            if (!mapTypeMusicLst.containsKey(type))
                mapTypeMusicLst.put(type, new ArrayList<SlideMusic>());

            final SlideMusicListAdapter adapter = new SlideMusicListAdapter(SelectMusicActivity.this,
                    mapTypeMusicLst.get(type)) {

                @Override
                protected void onItemClick(SlideMusic music) {
                    // Tapping the row whose id matches the selection clears it and stops playback.
                    // Any other row becomes the selection, with its path set to the local cache
                    // file for its id. It plays if that file is ready, otherwise it is downloaded.
                    if (currMusic != null && currMusic.id.equals(music.id)) {
                        currMusic = null;
                        mp.stop();
                    } else {
                        currMusic = music;
                        currMusic.path = FileMgr.getSlideMusicFile(getApplicationContext(), currMusic.id);
                        if (isMusicExist(currMusic))
                            playMusic(music.path);
                        else
                            downMusic(music);
                    }

                    // Redraws every page attached to the container so the selection change shows
                    // in neighbouring tabs too. The casts require each child to be a
                    // PullToRefreshListView whose adapter is wrapped in a HeaderViewListAdapter.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        ListView list = ((PullToRefreshListView)container.getChildAt(i)).getRefreshableView();
                        HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
                        SlideMusicListAdapter adapter = (SlideMusicListAdapter)ha.getWrappedAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);

            pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
            pullToRefreshListView.getRefreshableView().setDividerHeight(0);
            pullToRefreshListView.getRefreshableView().setSelector(
                    getResources().getDrawable(R.drawable.bg_blank));

            pullToRefreshListView.getRefreshableView().setAdapter(adapter);

            SimpleRefreshListener listener = new SimpleRefreshListener(pullToRefreshListView, adapter, type);
            pullToRefreshListView.setOnRefreshListener(listener);
            pullToRefreshListView.setOnLastItemVisibleListener(listener);

            // Only a page with no cached rows is put into the refreshing state; a recreated page
            // with rows shows them without reloading.
            if (adapter.getCount() < 1)
                pullToRefreshListView.setRefreshing();

            container.addView(pullToRefreshListView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            return pullToRefreshListView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels the category's pending request using its id as the tag, the same tag given
            // to sendRequest. Removing the map entry keeps a later load-more from being blocked.
            container.removeView((View)object);
            int type = lstTplType.get(position).id;
            if (mapTypeRequest.containsKey(type)) {
                GlobalXUtil.get().cancelRequest(type);
                mapTypeRequest.remove(type);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object view) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, e.g. after
            // the category list is replaced.
            return PagerAdapter.POSITION_NONE;
        }
    };

    /**
     * One listener per page, bound to that page's list view, adapter and category id.
     */
    private class SimpleRefreshListener implements PullToRefreshBase.OnRefreshListener,
            PullToRefreshBase.OnLastItemVisibleListener {
        private PullToRefreshListView refreshView;
        private int type;
        private SlideMusicListAdapter adapter;

        public SimpleRefreshListener(PullToRefreshListView refreshView, SlideMusicListAdapter adapter, int type) {
            this.refreshView = refreshView;
            this.type = type;
            this.adapter = adapter;
        }

        @Override
        public void onLastItemVisible() {
            // Loading more needs a known cursor, not -1, and no request already pending for this
            // category.
            Integer timeE = mapTypeTime.get(type);
            // -1 为没有更多的数据
            if (timeE != null && timeE != -1 && !mapTypeRequest.containsKey(type))
                getMusicList(timeE);
        }

        @Override
        public void onRefresh(PullToRefreshBase prf) {
            // A pull refresh always restarts from cursor 0.
            getMusicList(0);
        }

        private void getMusicList(final int time) {
            final SlideMusicListRH rh = new SlideMusicListRH(SelectMusicActivity.this, type, time, LOADDING_LIMIT);

            final OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

                @Override
                public void onResponse(RequestHandler response) {
                    // Time 0 marks a refresh, so only then is the pull indicator closed.
                    if (time == 0)
                        refreshView.onRefreshComplete();

                    if (!TextUtils.isEmpty(rh.failReason)) {
                        mapTypeRequest.remove(type);
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // A refresh replaces the rows while a load-more appends. For example, a
                        // first load adds 15 rows and stores cursor X; reaching the end then calls
                        // getMusicList(X) and appends the next rows.
                        if (time == 0)
                            mapTypeMusicLst.get(type).clear();
                        mapTypeRequest.remove(type);
                        mapTypeMusicLst.get(type).addAll(rh.lstMusic);
                        // Saves the returned cursor for the next onLastItemVisible.
                        mapTypeTime.put(type, rh.timeE);

                        adapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (time == 0)
                        refreshView.onRefreshComplete();
                    mapTypeRequest.remove(type);
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });
            // Tagged with the category id so destroyItem can cancel it; the map entry marks the
            // category as busy.
            GlobalXUtil.get().sendRequest(request, type);
            mapTypeRequest.put(type, request);
        }
    }

    /**
     * Stores the selection in the slide config (null clears the music), reports RESULT_OK and
     * closes with a slide animation.
     */
    private void useMusic() {
        if (currMusic == null)
            slide.music = null;
        else
            slide.music = currMusic;

        OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(this), slide);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    protected void playMusic(String filePath){
        try{
            // reset lets the same player switch from whatever track it held; any failure is only
            // logged and nothing plays.
            mp.reset();
            mp.setDataSource(filePath);
            mp.prepare();
            mp.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断音乐是否已下载完成
     * 
     * @param music
     */
    protected boolean isMusicExist(SlideMusic music) {
        // A pending download for the id means the file may be partial, so it counts as ready only
        // with no downloader and an existing file.
        return !mapDownloader.containsKey(music.id) && new File(music.path).exists();
    }

    /**
     * 下载音乐
     * 
     * @param music
     */
    protected void downMusic(final SlideMusic music) {
        // 首先判断下载列表中，是否已经包含该音乐
        if (!mapDownloader.containsKey(music.id)) {
            // Spaces in the URL are encoded as %20 before downloading.
            String url = music.url.replace(" ", "%20");
            OPODownloader downloader = new OPODownloader(url, music.path) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.setMessage(R.string.download_loading).show();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    progressDialog.dismiss();
                    // Removing the entry lets isMusicExist succeed next time and lets a failed
                    // download be retried.
                    mapDownloader.remove(music.id);
                    if (result) {
                        OPOToast.show(R.drawable.ic_succeed, music.name + getString(R.string.download_success));
                        // Plays only if this object is still the selection, so switching tracks
                        // during the download is respected.
                        if (music.equals(currMusic))
                            playMusic(music.path);
                    } else
                        OPOToast.show(R.drawable.ic_warning, R.string.download_error);
                }
            };
            downloader.execute();
            // Recording the downloader makes repeated taps on the same track start no second
            // download.
            mapDownloader.put(music.id, downloader);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the shared player once the activity is gone.
        mp.stop();
        mp.release();
    }
}
