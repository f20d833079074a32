/*
 * Holds the state shared by each member-detail tab: the album and member, the saved scroll
 * position, the loading flags, and a TAG taken from the subclass's simple name that groups and
 * cancels the tab's network requests.
 */
package com.android.opo.album.group;

import android.widget.BaseAdapter;

import com.android.opo.GlobalXUtil;
import com.android.opo.album.Album;
import com.android.opo.ui.widget.lst.PullToRefreshBase;

public abstract class AlbumMemberDetailBase implements PullToRefreshBase.OnLastItemVisibleListener {
    protected Album album;
    protected GroupAlbumMember member;
    protected int selection;
    protected int selectionY;
    
    protected boolean isPullUpRefresh = false;
    protected boolean isInit = false;
    protected AlbumMemberDetailActivity act;
    protected final String TAG;
    
    public AlbumMemberDetailBase(AlbumMemberDetailActivity act, Album album, GroupAlbumMember member){
        this.act = act;
        this.album = album;
        this.member = member;

        TAG = getClass().getSimpleName();
    }
    
    public abstract void refresh();
    public abstract BaseAdapter getAdapter();
    
    /**
     * Clears the loading flag so a later page load is not blocked.
     */
    public void cancel(){
        isPullUpRefresh = false;
        GlobalXUtil.get().cancelRequest(TAG);
    }
    
    public void destory(){ }
}
