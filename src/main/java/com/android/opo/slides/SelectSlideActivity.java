/*
 * Shows slide covers in a paged list, lets the user pick one, and prepares that slide's
 * configuration and resources before leaving. The pager adapter builds one pull-to-refresh list
 * per entry of lstSlideType. Each list is seeded from a disk cache and gets a
 * SimpleRefreshListener that fetches pages by type and time cursor. The adapter and the listeners
 * share mapTypeCoverLst, mapTypeTime and mapTypeRequest, all keyed by the type id. Tapping a cover
 * runs getSlideConf, which uses a cached or fetched Slide and hands it to downloadSlideRes; that
 * result decides whether to open AppActivity or return RESULT_OK.
 */
package com.android.opo.slides;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar4Controler;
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

import org.cocos2dx.javascript.AppActivity;

public class SelectSlideActivity extends BaseActivity {
    /**
     * Page size passed to every cover request as its limit argument.
     */
    private static final int LOADDING_LIMIT = 15;

    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private TitleBar4Controler titleBarCtrler;
    private OPOProgressDialog progressDialog;

    /**
     * Paging cursor per type, filled only from a response's timeE; a missing entry or -1 stops
     * onLastItemVisible from asking for another page.
     */
    private Map<Integer, Integer> mapTypeTime = new HashMap<Integer, Integer>(); // map<type, 当前时间戳>
    /**
     * Cover list per type; the same list object is handed to that type's SlideListAdapter, so
     * responses mutate it in place and then notify the adapter rather than replacing it.
     */
    private Map<Integer, List<SlideCover>> mapTypeCoverLst = new HashMap<Integer, List<SlideCover>>();

    /**
     * Tab entries; the adapter's count and each page's type id are read from this list by
     * position, and onCreate puts a single entry with id 0 in it.
     */
    private List<SlideType> lstSlideType = new ArrayList<SlideType>();
    // map<type, http请求>
    private Map<Integer, OPORequest> mapTypeRequest = new HashMap<Integer, OPORequest>();
    
    /**
     * getItemPosition returns POSITION_NONE, so after a data set change the pager drops and
     * re-instantiates every page instead of reusing existing views.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return lstSlideType.size();
        }
        
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh list view; its adapter and listener are bound to the type id at
            // this position.
            PullToRefreshListView pullToRefreshListView = new PullToRefreshListView(
                    container.getContext());
            final int type = lstSlideType.get(position).id;
            // The disk cache is read only the first time a type is shown; later instantiations
            // reuse the in-memory list, which already holds any pages fetched since.
            if (!mapTypeCoverLst.containsKey(type)) {
                String filePath = FileMgr.getSlideCoverListConfPath(getApplicationContext(), type);
                List<SlideCover> lstCovers = OPOTools.readOPONodeListFromDiskCache(filePath,
                        SlideCover.class);
                mapTypeCoverLst.put(type, lstCovers);
            }
            
            SlideListAdapter adapter = new SlideListAdapter(SelectSlideActivity.this, 
                    mapTypeCoverLst.get(type)) {
                
                @Override
                public void OnItemClick(SlideCover cover) {
                    // The cover's id is the group id used to find or fetch the slide
                    // configuration.
                    getSlideConf(cover.id);
                }
            };
            pullToRefreshListView.getRefreshableView().setAdapter(adapter);

            // One listener serves both pull-to-refresh and reaching the last item, so both share
            // the type's cursor and in-flight request entry.
            SimpleRefreshListener listener = new SimpleRefreshListener(pullToRefreshListView,
                    adapter, type);

            pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(
                    R.color.comment_loading_text_color);
            pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
            pullToRefreshListView.getRefreshableView().setDividerHeight(0);
            pullToRefreshListView.getRefreshableView().setSelector(
                    getResources().getDrawable(R.drawable.bg_blank));

            pullToRefreshListView.setOnRefreshListener(listener);
            pullToRefreshListView.setOnLastItemVisibleListener(listener);
            // With nothing cached the page refreshes at once, which reaches onRefresh and fetches
            // the first page with time 0.
            if (adapter.getCount() < 1) {
                pullToRefreshListView.setRefreshing();
            }

            container.addView(pullToRefreshListView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return pullToRefreshListView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Leaving a page cancels its pending cover request by its type tag and drops the map
            // entry, so the in-flight check does not block paging when the page is recreated.
            container.removeView((View) object);
            int type = lstSlideType.get(position).id;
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
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };
    
    
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_select_slide);
        // Clears the working slide directory on entry; the chosen slide's resources are later
        // downloaded into this same directory.
        FileMgr.deleteDirctory(FileMgr.getCurrSlideDir(this));
        
        titleBarCtrler = new TitleBar4Controler(this);
        titleBarCtrler.rightText.setVisibility(View.INVISIBLE);
        
        pagerSlidingTabStrip = new PagerSlidingTabStrip(this);
        pagerSlidingTabStrip.setVisibility(View.GONE);
        
        progressDialog = new OPOProgressDialog(this);
        
        // A single fixed tab is set up here, and its id 0 is the type used for the cover requests
        // and cache paths.
        SlideType slideType = new SlideType();
        slideType.id = 0;
        slideType.type = "全部";
        lstSlideType.add(slideType);
        String[] content = new String[lstSlideType.size()];
        for (int i = 0; i < lstSlideType.size(); i++) {
            content[i] = lstSlideType.get(i).type;
        }
        pagerSlidingTabStrip.setIndicateContent(content);
        pagerSlidingTabStrip.setPagerAdapter(pagerAdapter, 0);
    }
    
    /**
     * On success this replaces lstSlideType and reattaches the adapter only if the new list is
     * non-empty, so an empty reply keeps the current tabs.
     */
    private void getTypeList() {
        progressDialog.setMessage(R.string.loading_dialog_msg).show();
        final SlideTypeListRH rh = new SlideTypeListRH(this, 1);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason marks a failure reported in the reply even though the
                // HTTP call itself succeeded.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    lstSlideType = rh.lstSlideType;
                    if (lstSlideType.size() > 0) {
                        String[] content = new String[lstSlideType.size()];
                        for (int i = 0; i < lstSlideType.size(); i++) {
                            content[i] = lstSlideType.get(i).type;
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
     * The progress dialog stays up through both the fetch and the resource download and is
     * dismissed only on a failure here or in the downloader callback. The config file per group id
     * works as a cache: once it is written, this class reuses it and never refetches it.
     */
    private void getSlideConf(final int gId) {
        progressDialog.setMessage(R.string.slide_loadding).show();
        final String slideConfPath = FileMgr.getSlideConfCacheFile(this, gId);
        if (!new File(slideConfPath).exists()) {
            final ShopSlideConfRH rh = new ShopSlideConfRH(this, gId);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                
                @Override
                public void onResponse(RequestHandler response) {
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        progressDialog.dismiss();
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // The config is written before downloading, so a later tap on the same
                        // cover takes the cached branch even if the download fails.
                        OPOTools.writeOPONodeToDiskCache(slideConfPath, rh.slide);
                        downloadSlideRes(rh.slide, FileMgr
                                .getCurrSlideDir(getApplicationContext()));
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
        } else {
            Slide slide = OPOTools.readOPONodeFromDiskCache(slideConfPath, Slide.class);
            downloadSlideRes(slide, FileMgr.getCurrSlideDir(getApplicationContext()));
        }
    }
    
    /**
     * Downloads in "preview" mode; the dialog shown by getSlideConf is closed only in the callback
     * below.
     */
    private void downloadSlideRes(final Slide slide, String path) {
        SlideResDownloader downloader = new SlideResDownloader(this, slide, path, "preview") {
            
            @Override
            protected void onPostExecute(boolean result) {
                progressDialog.dismiss();
                if (result) {
                    OPOToast.show(R.drawable.ic_succeed, R.string.loading_success);
                    // is_first defaults to true, so a launch without the extra opens AppActivity;
                    // otherwise the caller receives RESULT_OK.
                    boolean isFst = getIntent().getBooleanExtra("is_first", true);
                    if (isFst) {
                        Intent i = new Intent(SelectSlideActivity.this, AppActivity.class);
                        startActivity(i);
                    } else {
                        setResult(RESULT_OK);
                    }
                    // overridePendingTransition follows finish so that the slide animation applies
                    // to this exit.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    ActionStat.stat(SelectSlideActivity.this, 2);
                } else {
                    // On failure the activity stays open so the user can pick again.
                    OPOToast.show(R.drawable.ic_warning, R.string.loading_fail);
                }
            }
        };
        downloader.start();
    }
    
    /**
     * Created once per page; type keys the shared maps, while refreshView and adapter belong to
     * that page alone.
     */
    private class SimpleRefreshListener implements PullToRefreshBase.OnRefreshListener,
            PullToRefreshBase.OnLastItemVisibleListener {
        private PullToRefreshListView refreshView;
        private int type;
        private SlideListAdapter adapter;
        
        
        public SimpleRefreshListener(PullToRefreshListView refreshView, SlideListAdapter adapter,
                int type) {
            super();
            this.refreshView = refreshView;
            this.type = type;
            this.adapter = adapter;
        }
        
        @Override
        public void onLastItemVisible() {
            // no time cursor yet when the list only came from the disk cache
            Integer timeE = mapTypeTime.get(type);
            // A pending request for this type blocks paging, so repeated last-item events do not
            // start duplicate page loads.
            if (timeE != null && timeE != -1 && !mapTypeRequest.containsKey(type)) {
                getTemplateCoverList(timeE);
            }
        }
        
        
        @Override
        public void onRefresh(PullToRefreshBase prf) {
            // Time 0 means a full reload: the response clears the list before adding to it.
            getTemplateCoverList(0);
        }
        
        /**
         * Example: a refresh sends time 0, the list is cleared and filled with the returned
         * covers, and mapTypeTime gets rh.timeE, say T. Scrolling to the end then sends T, the
         * next page is appended, and the whole merged list is rewritten to the cache file.
         */
        private void getTemplateCoverList(final int time) {
            final SlideCoverRH rh = new SlideCoverRH(SelectSlideActivity.this, 1, type, time,
                    LOADDING_LIMIT);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                
                @Override
                public void onResponse(RequestHandler response) {
                    // Only a time-0 call came from pull-to-refresh, so only that call ends the
                    // refresh animation.
                    if (time == 0) {
                        refreshView.onRefreshComplete();
                    }
                    // The entry is removed first on success and on error alike, which lets paging
                    // start again.
                    mapTypeRequest.remove(type);
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        if (time == 0) {
                            mapTypeCoverLst.get(type).clear();
                        }
                        mapTypeCoverLst.get(type).addAll(rh.lstTplCover);
                        // The new cursor is stored after a refresh too, so paging continues right
                        // after the freshly loaded first page.
                        mapTypeTime.put(type, rh.timeE);
                        adapter.notifyDataSetChanged();
                        
                        String filePath = FileMgr.getSlideCoverListConfPath(
                                getApplicationContext(), type);
                        // Saves the full merged list, not just this page, so reopening the page
                        // restores everything loaded so far.
                        OPOTools.writeOPONodeList2DiskCache(mapTypeCoverLst.get(type), filePath);
                    }
                }
            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (time == 0) {
                        refreshView.onRefreshComplete();
                    }
                    mapTypeRequest.remove(type);
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });
            // The type doubles as the request tag that destroyItem cancels by.
            GlobalXUtil.get().sendRequest(request, type);
            // Recorded after sending; this entry blocks further paging until the response or error
            // handler removes it.
            mapTypeRequest.put(type, request);
        }

    }
    

    @Override
    public void onClickBack() {
        // Marks the result as cancelled before the base class handles the back action.
        setResult(RESULT_CANCELED);
        super.onClickBack();
    }
}
