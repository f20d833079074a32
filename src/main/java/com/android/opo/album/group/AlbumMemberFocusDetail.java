/*
 * Lists the member's albums, loaded 20 at a time by FindRH with timeE as the paging cursor, and
 * shows them through a HomeAlbumListAdapter backed by lstAlbum. refresh resets the cursor and
 * shows the shared progress dialog. onLastItemVisible fetches the next page, and isPullUpRefresh
 * keeps page loads from overlapping. Tapping an album opens it with request code 114, which the
 * activity's onActivityResult feeds back into replaceAlbum.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.HomeAlbumListAdapter;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.life.LifeAlbumActivity;
import com.android.opo.find.FindRH;
import com.android.opo.find.PublicGroupAlbumActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumMemberFocusDetail extends AlbumMemberDetailBase{

    /**
     * Paging cursor: 0 means the first page, and each success stores rh.time here; once it is -1,
     * no further pages are requested.
     */
    private int timeE = 0;
    private List<Album> lstAlbum;
    private HomeAlbumListAdapter adapter;
    
    public AlbumMemberFocusDetail(final AlbumMemberDetailActivity act, Album album, GroupAlbumMember member){
        super(act, album, member);
        
        lstAlbum = new ArrayList<Album>();
        adapter = new HomeAlbumListAdapter(act, lstAlbum, false) {
            
            @Override
            protected void onClickAlbum(Album album) {
                Intent intent;
                if (album instanceof GroupAlbum) {
                    intent = new Intent(act, PublicGroupAlbumActivity.class);
                } else {
                    intent = new Intent(act, LifeAlbumActivity.class);
                }

                intent.putExtra("album", album);
                act.startActivityForResult(intent, 114);
                act.enterAnim();
            }
        };

        adapter.setSingleOptions(new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build());
    }
    
    /**
     * Replaces the first entry with the same id at the same index; with no match the list is
     * unchanged, but the adapter is still notified.
     */
    public void replaceAlbum(Album album){
        for(int i=0;i<lstAlbum.size();i++){
            if(lstAlbum.get(i).id.equals(album.id)){
                lstAlbum.remove(i);
                lstAlbum.add(i, album);
                break;
            }
        }
        
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void refresh() {
        timeE = 0;
        albumListRequest(true);
    }
    
    private void albumListRequest(boolean isShowProgress){
        if(isShowProgress){
            act.showProgressDialog();
        }
        
        // The page size is 20, the order is "desc", and the picture size comes from the adapter.
        final FindRH rh = new FindRH(act, 20, member.userId, "desc", timeE, adapter.getPictureSize());
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                act.hideProgressDialog();
                
                if(!TextUtils.isEmpty(rh.failReason)){
                    isPullUpRefresh = false;
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    isInit = true;
                    // A cursor still at 0 means this response answers refresh, so old items are
                    // cleared only now and stay visible until new data arrives.
                    if(timeE == 0){
                        isPullUpRefresh = false;
                        lstAlbum.clear();
                    } else {
                        isPullUpRefresh = false;
                    }
                    
                    timeE = rh.time;
                    lstAlbum.addAll(rh.lstAlbum);
                    adapter.notifyDataSetChanged();

                    // Runs after the adapter is notified, because both the header margin and the
                    // empty tips read the new count.
                    act.refreshHeaderMargin();
                    if(lstAlbum.size() == 0){
                    	act.setNonePhotoVisibility(View.VISIBLE);
                    }else {
                    	act.setNonePhotoVisibility(View.GONE);
                        // Only the first album is checked: if it is a LifeAlbum with no member and
                        // the member is not the viewer, this member is attached to it.
                        Album album = lstAlbum.get(0);
                        if(album instanceof LifeAlbum){
                        	LifeAlbum lifeAlbum = (LifeAlbum)album;
                            if(!member.userId.equals(UserMgr.get().uInfo.userId) && lifeAlbum.member == null){
                            	lifeAlbum.member = member;
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            // isInit stays false on any failure, so selecting this tab again triggers a fresh
            // refresh from refreshList.
            @Override
            public void onErrorResponse(VolleyError error) {
                act.hideProgressDialog();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                
                isPullUpRefresh = false;
            }
        });
        
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    public void onLastItemVisible() {
        if (timeE != -1 && !isPullUpRefresh) {
            isPullUpRefresh = true;
            albumListRequest(false);
        }
    }
}
