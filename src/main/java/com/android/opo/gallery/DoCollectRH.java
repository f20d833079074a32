/*
 * Adds the selected documents to an event. The type and the comma-joined doc ids go into the URL
 * path, and the event id, description and time go into a JSON body, with the token in a header.
 * The reply body is not read.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.list.EventChildBase;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoCollectRH extends RequestHandler {
	protected List<EventChildBase> selectImageList;
	protected String eventId;
	protected String desc;
	protected int time;
	protected int type;

	public DoCollectRH(BaseActivity act, int type, List<EventChildBase> selectImageList,
			String eventId, String desc, int time) {
		super(act);
		this.type = type;
		this.selectImageList = selectImageList;
		this.eventId = eventId;
		this.desc = desc;
		this.time = time;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}

	@Override
	protected String getURL() {
		String docIds = "";
		// Ids are joined with commas and no trailing comma: for example, ids 7, 9 and 12 give
		// "7,9,12". An empty list leaves the id segment empty.
		for (int i = 0; i < selectImageList.size(); i++) {
			docIds += selectImageList.get(i).docId;
			if (i != selectImageList.size() - 1) {
				docIds += ",";
			}
		}
		// type 3 is sent to the server as type 1
		if(type==3){
			// The field itself is overwritten, so any later getURL call on this handler also sees
			// 1.
			type = 1;
		}
		// For example, type 3 with ids 7 and 9 yields a path of docs/1/7,9/fav.
		String url = String.format("https://api.example/opoAPI/docs/%d/%s/fav?cid=1", type, docIds);
		return url;
	}

	@Override
	protected String pack() {
		String pack = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("eventId", eventId);
			jsonObj.put("desc", desc);
			jsonObj.put("time", time);
			pack = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}
}
