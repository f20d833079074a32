/*
 * Base handler for a paged month-by-month photo request. It sends a GET with the user's token
 * header and parses the reply into AlbumMonthDoc entries plus the time and id bounds of the page.
 * The size, day format, limit and order are only stored here, for subclasses to use.
 */
package com.android.opo.album;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlbumMonthRH extends RequestHandler {
	public List<AlbumMonthDoc> lstAlbumMonthDocs;
	public int timeS;
	public int timeE;
	public String idS="";
	public String idE = "";

	protected Point size;
	protected int dayFormat;
	protected int limit;
	protected String order;

	/**
	 * @param size 图片 缩略图大小
	 */
	public AlbumMonthRH(BaseActivity act, Point size, int dayFormat, int limit, String order) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.size = size;
		this.dayFormat = dayFormat;
		this.limit = limit;
		this.order = order;
		lstAlbumMonthDocs = new ArrayList<AlbumMonthDoc>();
	}

	@Override
	protected int getHttpMothod() {
		// GET
		return 0;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject retJSON = new JSONObject(result);
		// timeS and timeE are required and throw JSONException if absent. idS and idE keep their
		// previous value (empty at first) when missing or null.
		timeS = retJSON.getInt("timeS");
		timeE = retJSON.getInt("timeE");
		if(!retJSON.isNull("idS")){
			idS = retJSON.getString("idS");
		}
		if(!retJSON.isNull("idE")){
			idE = retJSON.getString("idE");
		}

		JSONArray array = retJSON.getJSONArray("docList");
		// Docs are appended, so reusing one handler accumulates entries across replies.
		for (int i = 0; i < array.length(); i++) {
			JSONObject docJSON = array.getJSONObject(i);
			AlbumMonthDoc doc = new AlbumMonthDoc();
			doc.set(docJSON);
			lstAlbumMonthDocs.add(doc);
		}
	}
}
