/*
 * Posts a new comment on a document. getURL names the document's comments path, pack supplies the
 * JSON body holding the comment text, and the login token goes in a header. No reply data is kept.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DoCommentRH extends RequestHandler {
	private String id,content;
	private int type;
	public DoCommentRH(BaseActivity act,String id,int type,String content) {
		super(act);
		this.id = id;
		this.type = type;
		this.content = content;
		
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected String getURL() {
		return String.format("https://api.example/opoAPI/docs/%d/%s/comments?cid=1", type,id);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		//nothing to do
	}
	
	@Override
	protected String pack() {
		// If building the JSON fails, the stack trace is printed and the empty string is sent as
		// the body.
		String pack = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("comment", content);

			pack = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pack;
	}

}
