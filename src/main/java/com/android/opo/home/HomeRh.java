/*
 * Requests the home album feed and parses it. The constructor puts the user token in the header,
 * and getURL builds the query from the time, size, mode and a fixed limit. unpack reads the
 * server's timeE, an optional life album, the album count and a list of group albums. While it
 * does so, it keeps the stored "user_account" upload-album entries in step with the fresh data;
 * saveLastUploadAlbum writes those keys.
 */
package com.android.opo.home;

import android.content.SharedPreferences;

import com.android.opo.BaseActivity;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRh extends RequestHandler {

	public long time;
	
	public long timeE;
	
	public LifeAlbum lifeAlbum;
	
	public List<GroupAlbum> lstCloudAlbum ;
	
	/**
	 * Left unchanged when the response has no albumNum.
	 */
	public int albumNum;
	
	/** Maximum number of albums requested from the server. */
	private static final int COUNT = 21;
	
	private int width;
	private int height;
	private int mode;
	
	private BaseActivity act;
	
	public HomeRh(BaseActivity act, long time, int width, int height, int mode) {
		super(act);
		
		// Read once here, so UserMgr must already hold user info when this handler is built.
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.time = time;
		this.width = width;
		this.height = height;
		this.mode = mode;
		this.act = act;
	}

	@Override
	protected String getURL() {
		// Example: time 0, width 720, height 1280, mode 1 yields
		// ...?time=0&width=720&height=1280&mode=1&limit=21.
		return String.format("http://albums-api.example/opoAPI/v2/albums/new?time=%d&width=%d&height=%d&mode=%d&limit=%d", time, width, height, mode, COUNT);
	}
	
	@Override
	protected int getHttpMothod() {
		return 0;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// Stored upload-album id, or null when the key is absent and the sentinel default comes
		// back.
		String id = null;
		SharedPreferences sp = OPOTools.getSharePreferences(act, "user_account");
		if (!sp.getString("first_upload_album_id", "defalut").equals("defalut")) {
			id = sp.getString("first_upload_album_id", "defalut");
		}
		
		JSONObject jo = new JSONObject(result);
		// getLong throws if timeE is missing, so unpack fails before any album is parsed.
		timeE = jo.getLong("timeE");
		
		// Replaced on every unpack, and left empty when there is no albumDoc.
		lstCloudAlbum = new ArrayList<>();
		
		if (!jo.isNull("lifeDoc")) {
			lifeAlbum = new LifeAlbum();
			lifeAlbum.setHomeJSONNew(jo.getJSONObject("lifeDoc"));
			lifeAlbum.type = 1;
			// On first use the life album becomes the stored upload album. The save clears
			// first_use_upload_album only when the name is non-null.
			if (sp.getBoolean("first_use_upload_album", true)) {
				if (lifeAlbum.homeCover.size() > 0) {
					saveLastUploadAlbum(lifeAlbum.name, lifeAlbum.id, lifeAlbum.homeCover.get(0).url,lifeAlbum.homeCover.get(0).fileId);
				}else {
					saveLastUploadAlbum(lifeAlbum.name, lifeAlbum.id,null,null);
				}
				
			}
		    
			// If the stored album is the life album, its name and cover are refreshed from this
			// response.
			if (id != null) {
				if (id.equals(lifeAlbum.id)) {
					if (lifeAlbum.homeCover.size() > 0) {
						saveLastUploadAlbum(lifeAlbum.name, lifeAlbum.id, lifeAlbum.homeCover.get(0).url,lifeAlbum.homeCover.get(0).fileId);
					}else {
						saveLastUploadAlbum(lifeAlbum.name, lifeAlbum.id,null,null);
					}
				}
			}
		}
		
		if (!jo.isNull("albumNum")) {
			albumNum = jo.getInt("albumNum");
		}
		if (!jo.isNull("albumDoc")) {
			JSONArray ja = jo.getJSONArray("albumDoc");
			for (int i = 0; i < ja.length(); ++i) {
				GroupAlbum album = new GroupAlbum();
				album.setHomeJSON(ja.getJSONObject(i));
				// Same refresh for a matching group album; a null cover saves only name and id,
				// and the earlier cover keys stay.
				if (id != null) {
					if (id.equals(album.id)) {
						if (album.cover != null) {
							saveLastUploadAlbum(album.name, album.id, album.cover.url, album.cover.fileId);
						}else {
							saveLastUploadAlbum(album.name, album.id, null, null);
						}
					}
				}
				
				
				lstCloudAlbum.add(album);
			}
		}
	}
	
	private void saveLastUploadAlbum(String name, String aId, String url, String fileId) {
		SharedPreferences.Editor editor = OPOTools.getEditor(act, "user_account");
		// A null name skips the id and flag keys, and a null url keeps the previously saved cover
		// keys.
		if (name != null) {
			editor.putString("first_upload_album_name", name);
			editor.putString("first_upload_album_id", aId);
			editor.putBoolean("first_save_upload_album", true);
			editor.putBoolean("first_use_upload_album", false);
		}
		if (url != null) {
			editor.putString("first_upload_album_fileId", fileId);
			editor.putString("first_upload_album_url", url);
		}
		editor.commit();
	}
}
