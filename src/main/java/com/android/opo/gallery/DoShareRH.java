/*
 * Share variant of the collect handler. It keeps the parent's fields and token header, but targets
 * the share endpoint and sends the target id as albumId.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.list.EventChildBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoShareRH extends DoCollectRH {

	public DoShareRH(BaseActivity act, int type, List<EventChildBase> selectImageList,
			String eventId, String desc, int time) {
		super(act, type, selectImageList, eventId, desc, time);
	}

	@Override
	protected String getURL() {
		String docIds = "";
		for (int i = 0; i < selectImageList.size(); i++) {
			docIds += selectImageList.get(i).docId;
			if (i != selectImageList.size() - 1) {
				docIds += ",";
			}
		}
		// Unlike the parent, type 3 is not remapped: for example, type 3 with ids 7 and 9 yields a
		// path of docs/3/7,9/share.
		String url = String.format("https://api.example/opoAPI/docs/%d/%s/share?cid=1", type, docIds);
		return url;
	}

	@Override
	protected String pack() {
		String pack = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("albumId", eventId);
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
