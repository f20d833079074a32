/*
 * Deletes one comment from a document by sending a DELETE request to that comment's own path, with
 * the login token as a header. unpack is empty, so nothing from the reply is kept.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;

public class DeleteCommitRH extends RequestHandler {
	private String cmtId;
	private int type;
	private String docId;
	public DeleteCommitRH(BaseActivity act,int type, String docId, String cmtId) {
		super(act);
		mapHeader.put("token", UserMgr.get().uInfo.token);
		
		this.cmtId = cmtId;
		this.type = type;
		this.docId = docId;
	}

	@Override
	protected int getHttpMothod() {
		return Method.DELETE;
	}

	@Override
	protected String getURL() {
		String url = String.format("https://api.example/opoAPI/docs/%d/%s/comments/%s",type,docId,cmtId);
		return url;
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}

}
