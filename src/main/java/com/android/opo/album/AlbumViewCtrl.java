/*
 * Drives the home screen's album list, a pull-to-refresh ListView. Albums are first loaded from a
 * per-user disk cache, then refreshed and paged from the server with a timeE cursor. A pull-down
 * resets the cursor to 0 and replaces the list; reaching the last item asks for the next page
 * unless the cursor is -1. After each successful reply, the list is written to the disk cache and
 * the cursor to shared preferences, and the privacy album follows the user setting. Tapping an
 * album opens the activity for its type with request code 114, and albums returned from it replace
 * their entries in the list.
 */
package com.android.opo.album;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.life.LifeAlbumActivity;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyPassWordActivity;
import com.android.opo.home.ViewCtrl;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumViewCtrl extends ViewCtrl implements PullToRefreshBase.OnRefreshListener,
		PullToRefreshBase.OnLastItemVisibleListener {
	private final String TAG = AlbumViewCtrl.class.getSimpleName();
	/**
	 * Paging cursor: 0 requests the first page, -1 blocks further load-more requests, and any
	 * other value is sent to fetch the next page.
	 */
	private int timeE = 0;
	private List<Album> lstAlbum;
	/**
	 * True while a load-more request is in flight, so onLastItemVisible sends only one at a time.
	 */
	private boolean isPullupRefresh = false;
	private String cachePath;
	// id, annoucement mapIdNotice
	private Map<String, String> mapIdNotice;

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private HomeAlbumListAdapter adapter;

	public AlbumViewCtrl(BaseActivity pAct) {
		super(pAct);
		cachePath = FileMgr.getHomeAlbumLstCachePath(pAct, UserMgr.get().uInfo.userId);
		lstAlbum = readOPONodeListFromDiskCache(cachePath);

		// Restores the cursor saved with the cached list, so load-more resumes after the cached
		// pages.
		timeE = OPOTools.getSharePreferences(act, TAG).getInt("timeE", 0);
		mapIdNotice = new HashMap<String, String>();
		pullToRefreshListView = new PullToRefreshListView(pAct);

		pullToRefreshListView.setLoadingStytle(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		pullToRefreshListView.setBackgroundColor(pAct.getResources().getColor(R.color.main_bg));

		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);

		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(pAct.getResources().getDrawable(R.drawable.bg_blank));
		listView.setDividerHeight(0);

		adapter = new HomeAlbumListAdapter(act, lstAlbum, true) {

			@Override
			protected void onClickAlbum(Album album) {
				toAlbumActivity(album);
			}
		};
		listView.setAdapter(adapter);
	}

	private void toAlbumActivity(Album album) {
		Intent i = null;
		int type = album.type;
		// Type 3 opens the password screen if a privacy password is set, otherwise the
		// create-password screen. Any other unlisted type opens nothing.
		switch (type) {
		case 1:
			i = new Intent(act, LifeAlbumActivity.class);
			i.putExtra("album", album);
			break;
		case 2:
			// The notice comes from the last result returned for this album, or is null if there
			// is none yet.
			String notice = mapIdNotice.get(album.id);
			i = new Intent(act, GroupAlbumActivity.class);
			i.putExtra("annoucement", notice);
			i.putExtra("album", album);
			break;
		case 3:
			if (UserMgr.get().isSetPrivacyAlbum())
				i = new Intent(act, PrivacyPassWordActivity.class);
			else {
				i = new Intent(act, CreatePassWordActivity.class);
				i.putExtra("isCreate", true);
			}
			break;
		}
		if (i != null) {
			act.startActivityForResult(i, 114);
			act.enterAnim();
		}
	}

	private List<Album> readOPONodeListFromDiskCache(String filePath) {
		byte[] cache = FileMgr.readFile(filePath);
		String data = "";
		if (cache != null) {
			data = new String(cache);
		}
		// A missing or empty file yields an empty list; a parse error keeps the albums read before
		// it.
		List<Album> lst = new ArrayList<Album>();
		try {

			if (!TextUtils.isEmpty(data)) {
				Album album;
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					int type = item.getInt("albumType");
					// albumType 1 is read as a life album and 3 as a privacy album; every other
					// value is read as a group album.
					if (type == 1)
						album = new LifeAlbum();
					else if (type == 3)
						album = new PrivacyAlbum();
					else
						album = new GroupAlbum();

					album.set(item);
					lst.add(album);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lst;
	}

	@Override
	public View getView() {
		return pullToRefreshListView;
	}

	@Override
	public void refresh() {
		pullToRefreshListView.setRefreshing();
	}

	@Override
	public void onLastItemVisible() {
		if (timeE != -1 && !isPullupRefresh) {
			isPullupRefresh = true;
			albumListRequest();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Cancels pending requests sent under TAG, including a load-more, before starting a reload
		// from cursor 0.
		GlobalXUtil.get().cancelRequest(TAG);
		isPullupRefresh = false;
		timeE = 0;
		albumListRequest();
	}

	public void albumListRequest() {
		Point itemPhotoSize = adapter.getPictureSize();
		final HomeAlbumRH rh = new HomeAlbumRH(act, timeE, itemPhotoSize.x, itemPhotoSize.y, 2);
		// The cursor is captured at send time because timeE may change before the reply arrives.
		final int reqTimeE = timeE;
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				pullToRefreshListView.onRefreshComplete();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
					// A failed load-more clears the flag so scrolling to the end can retry; a
					// failed reload leaves it as it is.
					if (reqTimeE != 0)
						isPullupRefresh = false;
				} else {
					// The cursor sent with this request decides the mode, so 0 here means a full reload.
					if (reqTimeE == 0) {
						lstAlbum.clear();
					} else
						isPullupRefresh = false;
					// The cursor moves only on success; for example, a reply with timeE -1 ends
					// paging.
					timeE = rh.timeE;
					lstAlbum.addAll(rh.lstAlbum);
					// Runs after the fetched albums are added, so the privacy album's insertion
					// index counts them.
					addOrRemove();
					adapter.notifyDataSetChanged();
					// Cache and cursor are saved together, so the next start restores a list and
					// cursor that match.
					OPOTools.writeOPONodeList2DiskCache(lstAlbum, cachePath);
					SharedPreferences.Editor editor = OPOTools.getEditor(act, TAG);
					editor.putInt("timeE", timeE);
					editor.apply();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				pullToRefreshListView.onRefreshComplete();
				if (reqTimeE != 0)
					isPullupRefresh = false;
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	@Override
	public void onActivityForResult(Intent data, int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Album album = (Album) data.getSerializableExtra("album");
				// A type 2 result carries a notice that is remembered for the next time this group
				// album opens.
				if (album.type == 2) {
					GroupAlbum ga = ((GroupAlbum) album);
					mapIdNotice.put(ga.id, ga.notice);
				}
				int position = -1;
				for (int i = 0; i < lstAlbum.size(); i++) {
					if (lstAlbum.get(i).id.equals(album.id)) {
						position = i;
						break;
					}
				}
				// The returned copy replaces the entry at the same index. An album not in the list
				// is ignored, with no refresh or save.
				if (position != -1) {
					lstAlbum.remove(position);
					lstAlbum.add(position, album);
				} else
					return;
				adapter.notifyDataSetChanged();
				OPOTools.writeOPONodeList2DiskCache(lstAlbum, cachePath);
                break;
        }
	}

	public void removeAlbum(String albumId) {
		// Only the first album with this id is removed; the cache is rewritten even when none
		// matched.
		for (int i = 0; i < lstAlbum.size(); i++) {
			if (lstAlbum.get(i).id.equals(albumId)) {
				lstAlbum.remove(i);
                mapIdNotice.remove(albumId);
				break;
			}
		}
		adapter.notifyDataSetChanged();
		OPOTools.writeOPONodeList2DiskCache(lstAlbum, cachePath);
	}

	public void setTheme(String albumId, String themeId) {
		for (int i = 0; i < lstAlbum.size(); i++) {
			Album album = lstAlbum.get(i);
			// The new theme is set on the in-memory album only, then the album is opened.
			if (album.id.equals(albumId)) {
				album.themeId = themeId;
				toAlbumActivity(album);
				break;
			}
		}
	}

	/**
	 * Keeps the privacy album present only while the user setting shows it. When added, it goes
	 * second in the list, or first when the list is empty.
	 */
	private void addOrRemove(){
		boolean isShow = UserMgr.get().isShowPrivacy();
		int position = -1;
		for (int i = 0; i < lstAlbum.size(); i++) {
			Album album = lstAlbum.get(i);
			if (album.type == 3){
				position = i;
				break;
			}
		}
		if(isShow && position == -1){
			PrivacyAlbum album = new PrivacyAlbum().init(act, "");
			lstAlbum.add(Math.min(1, lstAlbum.size()), album);
		}else if(position != -1 && !isShow){
			lstAlbum.remove(position);
		}
	}

	public void refreshPrivacyAlbumState(){
		// Re-applies the privacy setting locally; the disk cache is not rewritten here.
		addOrRemove();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void destory() {
		// Cancels any request still pending under TAG.
		GlobalXUtil.get().cancelRequest(TAG);
	}
}
