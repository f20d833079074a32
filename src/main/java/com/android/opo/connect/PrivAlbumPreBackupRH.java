/*
 * Request handler that sends the metadata of every privacy album to the peer before upload and
 * reads back whether the peer accepted it. pack writes lstAlbum as a JSON array of objects with
 * email, time, name, docNum and password. unpack sets success from the reply.
 */
package com.android.opo.connect;

import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.net.RequestHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivAlbumPreBackupRH extends RequestHandler {
	private String url;
	private List<PrivacyAlbum> lstAlbum;
	public boolean success = false;
	
	public PrivAlbumPreBackupRH(String url, List<PrivacyAlbum> lstAlbum) {
		this.url = url;
		this.lstAlbum = lstAlbum;
	}
	
	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected String pack() {
		String strData = "";
		try {
			JSONArray jsonArray = new JSONArray();
			for (PrivacyAlbum album : lstAlbum) {
				JSONObject albumJSON = new JSONObject();
				albumJSON.put("email", album.email);
				albumJSON.put("time", album.time);
				albumJSON.put("name", album.name);
				albumJSON.put("docNum", album.docNum);
				albumJSON.put("password", album.password);
				jsonArray.put(albumJSON);
			}
			strData = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strData;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject resultJSON = new JSONObject(result);
		// getBoolean throws when the key is missing, which leaves success false.
		success = resultJSON.getBoolean("success");
	}
}
