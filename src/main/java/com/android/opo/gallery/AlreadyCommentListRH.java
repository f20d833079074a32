/*
 * Fetches the comment list of one document with a GET request and turns the reply into Comment
 * objects plus a PhotoDetails built from the reply's "pic" object. The constructor stores the path
 * and query values and adds the login token header. The base RequestHandler then uses getURL, and
 * on a reply calls unpack, which fills lstComments, timeE and photo for the caller to read.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyCommentListRH extends RequestHandler {
	private String id;
	private int type,time,limit;
	protected int timeE;
	protected List<Comment> lstComments;
	protected PhotoDetails photo;
	private long curTime;
 
	
	public AlreadyCommentListRH(BaseActivity act,String id,int type,int time,int limit) {
		super(act);
		this.id = id;
		this.type = type;
		this.time = time;
		this.limit = limit;
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected String getURL() {
		return String.format("https://api.example/opoAPI/docs/%d/%s/comments?time=%d&limit=%d",type,id,time,limit);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// A fresh list is made on each unpack, so comments from an earlier reply are never mixed
		// in.
		lstComments = new ArrayList<Comment>();
		JSONObject jsonObj = new JSONObject(result);
		timeE = jsonObj.getInt("timeE");
		JSONArray array = jsonObj.getJSONArray("comments");
		// curTime is read before the loop because each Comment formats its time text against it
		// inside set, so setCurTime must come before set.
		curTime = jsonObj.getLong("curTime");
		for(int i=0;i<array.length();i++) {
			Comment comment = new Comment();
			comment.setCurTime(curTime);
			comment.set(array.getJSONObject(i));
			lstComments.add(comment);
		}
		photo = new PhotoDetails();
		photo.set(jsonObj.getJSONObject("pic"));
	}

}
