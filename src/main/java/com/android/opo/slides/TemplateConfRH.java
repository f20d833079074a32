/*
 * Fetches one template's full configuration by item id, sending the user's token as a header.
 * unpack logs the raw response and parses it into a new TemplateConf in tplConf.
 */
package com.android.opo.slides;

import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateConfRH extends RequestHandler {
    private static final String TAG = TemplateConfRH.class.getSimpleName();
    private String itemId;
	/**
	 * Null until a response is unpacked; a parse failure partway through can leave it holding a
	 * partly filled object.
	 */
	public TemplateConf tplConf;
	public TemplateConfRH(BaseActivity act, String itemId) {
		super(act);
        this.itemId = itemId;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}
	@Override
	protected String getURL() {
		// itemId is placed into the path as given, with no encoding.
		return String.format("http://api.example/opoAPI/slides/templates/items/%s", itemId);
	}
	@Override
	protected int getHttpMothod() {
		return 0;
	}
	@Override
	protected void unpack(String rspStr) throws JSONException {
        Log.d(TAG, "tpl_conf:" + rspStr);
        // A fresh object per response avoids the list duplication that calling set twice on one
        // TemplateConf would cause.
        tplConf = new TemplateConf();
		JSONObject json = new JSONObject(rspStr);
		tplConf.set(json);
	}
	
}
