/*
 * Fetches the PC's list of index changes with GET and applies each one to the shared system album
 * data.
 */
package com.android.opo.connect;

import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机更新备份索引
 */
public class SystemAlbumUpdateRH extends RequestHandler{
	
	private String url;
	
	public SystemAlbumUpdateRH(String url) {
		this.url = url;
	}

	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected void unpack(String jsonResult) throws JSONException {
		// The reply must be a JSON array of objects, each with fileId and flag; a malformed entry
		// throws JSONException after earlier entries are already applied.
		JSONArray array = new JSONArray(jsonResult);
		for(int i = 0 ; i < array.length() ; i++){
			JSONObject json = array.getJSONObject(i);
			String fileId = json.getString("fileId");
			int flag = json.getInt("flag");
			// Flag 0 inserts the fileId into the backup data, flag 1 deletes it, and any other
			// flag is ignored.
			switch (flag) {
			case 0:
				SystemAlbumGlobalData.get().insertBackupData(fileId);
				break;
			case 1:
				SystemAlbumGlobalData.get().deleteBackupData(fileId);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected int getHttpMothod() {
		return Request.Method.GET;
	}
}
