/*
 * Request handler that sends a document's edited description, time and location to the details
 * endpoint for its type and docId, with the current user's token as a header. The body is built
 * from the AlbumDoc it is given, so callers update that object first, and the response body is not
 * parsed.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhotoRH extends RequestHandler {
	private AlbumDoc doc;
	private int type;
	public ModifyPhotoRH(BaseActivity act,int type, AlbumDoc doc) {
		super(act);
		mapHeader.put("token", UserMgr.get().uInfo.token);
		this.type = type;
		this.doc = (AlbumDoc)doc;
	}
	@Override
	protected String getURL() {
		return String.format("http://opo.example/opoAPI/docs/%d/%s/details", type,doc.docId);
	}
	@Override
	protected String pack() {
		String pack = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("desc", doc.desc);
			jsonObj.put("time", doc.time);
			jsonObj.put("loc",doc.address.toJSON());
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
