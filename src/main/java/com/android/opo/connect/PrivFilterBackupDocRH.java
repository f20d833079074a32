/*
 * Sends the PC a JSON array with one fileId/password object per document. It reads back into
 * mapFileIds the fileIds the PC already holds; each id maps to itself, so callers can test
 * membership.
 */
package com.android.opo.connect;

import com.android.opo.album.AlbumDoc;
import com.android.opo.net.RequestHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把隐私相册的图片列表发给PC端,取回其中已经备份过的图片
 */
public class PrivFilterBackupDocRH extends RequestHandler {
	private String url;
	private List<AlbumDoc> lstDoc;
	public Map<String, String> mapFileIds = new HashMap<String, String>();
	
	public PrivFilterBackupDocRH(String url, List<AlbumDoc> lstDoc) {
		this.url = url;
		this.lstDoc = lstDoc;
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
			for (AlbumDoc doc : lstDoc) {
				JSONObject docJSON = new JSONObject();
				docJSON.put("fileId", doc.detailPic.url);
				// fileId comes from detailPic.url and the password value from each document's desc
				// field.
				docJSON.put("password", doc.desc);
				jsonArray.put(docJSON);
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
		JSONArray jsonArray = resultJSON.getJSONArray("fileIds");
		for (int i = 0; i < jsonArray.length(); i++) {
			String fileId = jsonArray.getString(i);
			// Duplicate ids end up as one key, and a reply without a fileIds array throws
			// JSONException.
			mapFileIds.put(fileId, fileId);
		}
	}
}
