/*
 * Builds a POST request describing this phone and, when a user is logged in, that user. It sends
 * the request to the URL given at construction and parses the peer's reply into public fields.
 * unpack also replaces the shared system-album backup id list when the reply carries one.
 */
package com.android.opo.connect;

import android.app.Activity;

import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectPCRH extends RequestHandler {
	public String clientName;
	public String clientMac;
	public int clientType;
	public int pcVersion;
	public int mobileVersion;
	String tid = "";
	String URL = "";
	public String ip = "";


	public ConnectPCRH(Activity act, String url, String tid) {
		super(act);
		this.tid = tid;
		this.URL = url;
	}

	@Override
	protected int getHttpMothod() {
		return Request.Method.POST;
	}

	@Override
	public String getURL() {
		return URL;
	}

	@Override
	protected String pack() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("tid", tid);
			// User fields are sent only when logged in; otherwise the body holds the tid and
			// device fields alone.
			if (UserMgr.get().isLogin()) {
				obj.put("userId", UserMgr.get().uInfo.userId);
				obj.put("headFileId", UserMgr.get().uInfo.header.fileId);
				obj.put("userName", UserMgr.get().uInfo.name);
				obj.put("incrId", UserMgr.get().uInfo.incrId);
			}
			obj.put("freeMemory", AppInfoMgr.get().getMemoryInfo()[1]);
			obj.put("mobileName", AppInfoMgr.get().getPhoneName());
			obj.put("cid", AppInfoMgr.get().cid);
			obj.put("httpVersion", 202);
			obj.put("ip", String.format(AppInfoMgr.get().getIP() + ":62907"));
			obj.put("mobileAlbumPower", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void unpack(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// These four keys are required; a missing one throws, leaving earlier fields set and the
		// backup list unchanged.
		ip = obj.getString("ip");
		clientMac = obj.getString("clientMac");
		clientName = obj.getString("clientName");
		clientType = obj.getInt("clientType");
		pcVersion = getInt(obj, "pcVersion");
		mobileVersion = getInt(obj, "mobileVersion");
		// A present, non-null array replaces the whole list; an absent or null one leaves the
		// previous backup ids untouched.
		if(!obj.isNull("sysBackupFileIds")){
			SystemAlbumGlobalData.get().clearBackupData();
			JSONArray array = obj.getJSONArray("sysBackupFileIds");
			for (int i = 0; i < array.length(); i++) {
				String item = array.getString(i);
				SystemAlbumGlobalData.get().insertBackupData(item);
			}			
		}
	}
}
