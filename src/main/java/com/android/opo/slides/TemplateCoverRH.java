/*
 * Fetches the template covers for one template type id, sending the user's token as a header.
 * unpack turns the JSON array into TemplateCover objects in lstCover.
 */
package com.android.opo.slides;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCoverRH extends RequestHandler {
	/**
	 * Stays null until unpack runs, unlike SlideTypeListRH, which creates its list in the
	 * constructor; callers must check for null before a response arrives.
	 */
	public List<TemplateCover> lstCover;
	private int id;
	public TemplateCoverRH(BaseActivity act, int id) {
		super(act);
		this.id = id;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}
	@Override
	protected String getURL() {
		return String.format("http://api.example/opoAPI/slides/templates/%d/items", id);
	}

	@Override
	protected int getHttpMothod() {
		return 0;
	}

	@Override
	protected void unpack(String rspStr) throws JSONException {
		// A new list per response, so unpacking again replaces the covers instead of appending to
		// them.
		lstCover = new ArrayList<TemplateCover>();
		JSONArray childJSON = new JSONArray(rspStr);
		for (int i = 0; i < childJSON.length(); i++) {
			TemplateCover child = new TemplateCover();
			JSONObject json = childJSON.getJSONObject(i);
			child.set(json);
			lstCover.add(child);
		}
	}
	
}
