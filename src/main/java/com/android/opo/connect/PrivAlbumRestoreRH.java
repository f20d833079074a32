/*
 * Request handler for a privacy-album restore: pack sends only the password, and unpack turns a
 * successful reply into a list of AlbumDoc plus the PrivacyAlbum they belong to. On failure only
 * failReason is set from msg, and lstDoc and album stay null.
 */
package com.android.opo.connect;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivAlbumRestoreRH extends RequestHandler {
	private String url, password;
	public boolean isSuccess = false;
	public List<AlbumDoc> lstDoc;
	public PrivacyAlbum album;
	
	public PrivAlbumRestoreRH(String url, String password) {
		this.url = url;
		this.password = password;
	}
	
	@Override
	protected String pack() {
		String strData = "";
		try {
			JSONObject json = new JSONObject();
			json.put("password", password);
			strData = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strData;
	}

	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject resultJSON = new JSONObject(result);
		isSuccess = resultJSON.getBoolean("success");
		if (isSuccess) {
			// doc 信息
			lstDoc = new ArrayList<AlbumDoc>();
			JSONArray docJSONArray = resultJSON.getJSONArray("docList");
			for (int i = 0; i < docJSONArray.length(); i++) {
				JSONObject docJSON = docJSONArray.getJSONObject(i);
				AlbumDoc doc = new AlbumDoc();
				doc.width = docJSON.getInt("width");
				doc.height = docJSON.getInt("height");
				doc.picTime = docJSON.getInt("picTime");
				doc.time = docJSON.getInt("time");
				doc.degree = docJSON.getInt("degree");
				doc.address.lat = docJSON.getDouble("lat");
				doc.address.lng = docJSON.getDouble("lng");
				doc.detailPic.url = docJSON.getString("url"); // 最为重要，因为最终从服务器恢复的是这张图
				doc.detailPic.fileId = docJSON.getString("fileId");
				// docId takes the peer's file id, which PrivAlbumPhotoRestore also uses as the
				// local file name.
				doc.docId = doc.detailPic.fileId;

				int fileType = getInt(docJSON, "fileType");
				// fileType 0 maps to type 1 and fileType 1 to type 3, the values
				// PrivAlbumBackupService dispatches on; any other value leaves type untouched.
				if (fileType == 0) {
					doc.type = 1;
				} else if (fileType == 1) {
					doc.type = 3;
				}
				doc.duration = getInt(docJSON, "duration");
				lstDoc.add(doc);
			}

			// 相册信息
			JSONObject albumJSON = resultJSON.getJSONObject("album");
			// The album fields use strict getters, so a missing key throws JSONException out of
			// unpack.
			album = new PrivacyAlbum();
			album.email = albumJSON.getString("email");
			album.time = albumJSON.getInt("time");
			album.name = albumJSON.getString("name");
			album.docNum = albumJSON.getInt("docNum");
			album.password = albumJSON.getString("password");
		} else {
			failReason = resultJSON.getString("msg");
		}
	}
}
