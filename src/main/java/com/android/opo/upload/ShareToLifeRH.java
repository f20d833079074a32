/*
 * Builds the request that shares documents to the life feed through the fav path, with the type
 * and comma-joined ids in the URL. The body is JSON with an empty eventId, desc and a time of 0,
 * and the token header is taken from the logged-in user.
 */
package com.android.opo.upload;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToLifeRH extends RequestHandler  {
	private List<AlbumDoc> selectImageList;
	private int type;
	private String desc;
	
	public ShareToLifeRH(BaseActivity act, int type, List<AlbumDoc> selectImageList, String desc) {
		super(act);
		this.type = type;
		this.selectImageList = selectImageList;
		this.desc = desc;
		// Needs a logged-in user with non-null uInfo when constructed.
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}
	
	@Override
	protected String getURL() {
		String docIds = "";
		// Same joining as the group request: ids "a" and "b" give "a,b".
		for(int i=0; i<selectImageList.size();i++){
			docIds += selectImageList.get(i).docId;
			if(i != selectImageList.size()-1){
				docIds += ",";
			}
		}
		String url = String.format("https://photos.example/opoAPI/docs/%d/%s/fav?cid=1", type,docIds);
		return url;
	}
	
	@Override
	protected String pack() {
		final String eveId = "eventId";
		final String TIME="time";
		String pack = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(eveId, "");
			jsonObj.put("desc", desc);
			jsonObj.put(TIME, 0);
			pack = jsonObj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return pack;
	}
	
	@Override
	protected void unpack(String result) throws JSONException {
	}
}
