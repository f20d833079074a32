/*
 * Builds a paged request for public group albums, sending the user token as a header and the
 * cursor, page size, order, user id and thumbnail size in the query. unpack turns the JSON reply
 * into Album objects in lstAlbum and overwrites time with the reply's timeE, which callers pass
 * back as the cursor for the next page.
 */
package com.android.opo.find;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.album.Album;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindRH extends RequestHandler {
	
	private String order;
	private int limit;
	private String userId;
	public int time;
	private Point size;
	public List<Album> lstAlbum = new ArrayList<Album>();

	public FindRH(BaseActivity act, int limit, String userId, String order, int time, Point size) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.limit = limit;
		this.userId = userId;
		this.order = order;
		this.time = time;
		this.size = size;
	}
	
	@Override
	protected String getURL() {
		return String.format("https://api.photoapp.example/opoAPI/v2/albums/group/public?limit=%d&order=%s&time=%d&userId=%s&width=%d&height=%d&mode=0", limit,order,time,userId,size.x,size.y);
	}

	@Override
	protected int getHttpMothod() {
		return 0;
	}
	
	@Override
	protected void unpack(String result) throws JSONException {
		 JSONObject info = new JSONObject(result);
		 // Read before the list check, so the cursor advances even when list is null; a missing
		 // timeE throws JSONException before any album is added.
		 time = info.getInt("timeE");
		 if(!info.isNull("list")){
			 JSONArray array = info.getJSONArray("list");
			 for(int i = 0; i < array.length(); i++){
				 JSONObject o = array.getJSONObject(i);
				 // life albums are put at the front of the list
				 if(o.getInt("albumType") == 1){
					 LifeAlbum a = new LifeAlbum();
					 a.setFindJSON(o);
					 // Inserting at index 0 reverses life albums among themselves: life albums A
					 // then B in the reply end up as B, A ahead of all group albums.
					 lstAlbum.add(0,a);
				 }else{
					 GroupAlbum a = new GroupAlbum();
					 a.setFindJSON(o);
					 lstAlbum.add(a);
				 }
			 }
		 }
	}

}
