/*
 * Lists templates for the current slide and inserts the chosen one into it at the index passed in
 * as "position". onCreate reads the slide from its disk config, and reads the template covers from
 * a cache keyed by that slide's id. Pull-to-refresh replaces the covers from the network and
 * rewrites that cache. Tapping a cover loads the template config from its cache file or the
 * network, adds it to slide.lstTpl, then downloads resources in "edit" mode; success returns
 * RESULT_OK, and failure removes the inserted entry again.
 */
package com.android.opo.slides;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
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
import java.util.List;

/**
 * 添加模板页面
 */
public class SelectTplActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
    /**
     * Replaced in onCreate by the cached list; from then on the same object is shared with the
     * adapter, so refreshes clear and refill it in place.
     */
    private List<TemplateCover> lstCover = new ArrayList<TemplateCover>();
    /**
     * Loaded once in onCreate; templates are inserted into this in-memory copy and removed again
     * when their download fails.
     */
    private Slide slide;
    private OPOProgressDialog progressDialog;
    
    private PullToRefreshListView pullToRefreshListView;
    private TemplateListAdapter adapter;
    private int insertIdx; //模板插入位置
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_slide_tpl);
        setContentView(R.layout.slide_select_tpl);
        new TitleBar1Controler(this);
        // Defaults to 0, which inserts at the front; List.add throws IndexOutOfBoundsException if
        // this exceeds the current template count.
        insertIdx = getIntent().getIntExtra("position", 0);
        progressDialog = new OPOProgressDialog(this);
        // slide.id is needed right away for the cover cache path and later for the cover request.
        slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
        lstCover = OPOTools.readOPONodeListFromDiskCache(
                FileMgr.getSlideTempListConfPath(this, slide.id), TemplateCover.class);
        adapter = new TemplateListAdapter(this, lstCover) {

            @Override
            public void OnItemClick(TemplateCover cover) {
                getTemplateConf(cover.id);
            }
        };
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(
                R.color.comment_loading_text_color);
        pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        pullToRefreshListView.getRefreshableView().setSelector(
                getResources().getDrawable(R.drawable.bg_blank));
        pullToRefreshListView.setOnRefreshListener(this);
        // An empty cache triggers an immediate refresh, which reaches onRefresh and loads the
        // covers.
        if (adapter.getCount() < 1) {
            pullToRefreshListView.setRefreshing();
        }

    }
    
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getTemplateCoverList();
    }
    
    private void getTemplateCoverList() {
        final TemplateCoverRH rh = new TemplateCoverRH(this, slide.id);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pullToRefreshListView.onRefreshComplete();
                // The whole list is replaced by the response; no paging cursor is kept here.
                lstCover.clear();
                lstCover.addAll(rh.lstCover);
                adapter.notifyDataSetChanged();
                OPOTools.writeOPONodeList2DiskCache(lstCover, FileMgr.getSlideTempListConfPath(
                        getApplicationContext(), slide.id));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * 获得模板配置，插入到幻灯片中
     */
    private void getTemplateConf(final String itemId) {
        final String cachePath = FileMgr.getTplConfFile(this, itemId);
        progressDialog.setMessage(R.string.template_loading).show();
        // A cached config skips the network and is inserted at once.
        if (new File(cachePath).exists()) {
            TemplateConf conf = OPOTools.readOPONodeFromDiskCache(cachePath, TemplateConf.class);
            slide.lstTpl.add(insertIdx, conf);
            downSlideRes();
        } else {
            final TemplateConfRH rh = new TemplateConfRH(this, itemId);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

                @Override
                public void onResponse(RequestHandler response) {
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        progressDialog.dismiss();
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // Inserted before caching and downloading so that the downloader sees the
                        // new template as part of the slide.
                        slide.lstTpl.add(insertIdx, rh.tplConf);
                        OPOTools.writeOPONodeToDiskCache(cachePath, rh.tplConf);
                        downSlideRes();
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
        // Usage is recorded as soon as loading starts, before it is known whether the config or
        // the download succeeds.
        ActionStat.statTplUse(this, new String[]{itemId});
    }
    
    /**
     * 幻灯片编辑，下载资源
     */
    private void downSlideRes() {
        // Downloads into the current slide directory, the same one SelectSlideActivity fills.
        String cachePath = FileMgr.getCurrSlideDir(this);
        SlideResDownloader downloader = new SlideResDownloader(this, slide, cachePath, "edit") {

            @Override
            protected void onPostExecute(boolean result) {
                progressDialog.dismiss();
                if (result) {
                    OPOToast.show(R.drawable.ic_succeed, R.string.loading_success);
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                } else {
                    // Rolls back the insertion: with three templates and insertIdx 1, the add made
                    // the new one second and shifted the others up; removing index 1 restores the
                    // original order.
                    slide.lstTpl.remove(insertIdx);
                    OPOToast.show(R.drawable.ic_warning, R.string.loading_fail);
                }
            }

        };
        downloader.start();
    }
}
