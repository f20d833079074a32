/*
 * Builds the request for sharing documents into a group album. The URL holds the type and the
 * comma-joined document ids, the body is JSON with albumId, desc and a time of 0, and the token
 * header comes from the logged-in user.
 */
package com.android.opo.upload;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToGroupRH extends RequestHandler{
	private List<AlbumDoc> selectImageList;
	private int type;
	private String desc;
	private String albumId;//相册id

	public ShareToGroupRH(BaseActivity act, int type, List<AlbumDoc> selectImageList,String albumId, String desc) {
		super(act);
		// The token is read at construction, so a logged-in user with non-null uInfo is required.
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.type = type;
		this.selectImageList = selectImageList;
		this.desc = desc;
		this.albumId=albumId;
	}
	
	@Override
	protected String getURL() {
		String docIds = "";
		// Ids are joined with commas and no trailing comma: "a", "b", "c" gives "a,b,c".
		for(int i=0; i<selectImageList.size();i++){
			docIds += selectImageList.get(i).docId;
			if(i != selectImageList.size()-1){
				docIds += ",";
			}
		}
		String url = String.format("https://photos.example/opoAPI/docs/%d/%s/share?cid=1", type,docIds);
		return url;
	}
	
	@Override
	protected String pack() {
		final String TIME="time";
		String pack = "";
		// If JSON building throws, the body sent is an empty string.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("albumId", albumId);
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
