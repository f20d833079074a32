/*
 * Fetches the list of slide template types for a given mode, sending the user's token as a header,
 * and collects the parsed entries into lstSlideType.
 */
package com.android.opo.slides;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideTypeListRH extends RequestHandler {
	/**
	 * Created empty in the constructor, so it is never null; it fills only when a response is
	 * unpacked.
	 */
	public List<SlideType> lstSlideType;
	private int mode;
	public SlideTypeListRH(BaseActivity act, int mode) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.mode = mode;
		lstSlideType = new ArrayList<SlideType>();
	}

	@Override
	protected String getURL() {
		return String.format("http://api.example/opoAPI/slides/%d/templateTypes", mode);
	}

	@Override
	protected int getHttpMothod() {
		// Method code 0, the same value the other handlers in this package return.
		return 0;
	}

	@Override
	protected void unpack(String rspStr) throws JSONException {
		// Each array element must be an object with id, type and num, or the JSONException aborts
		// the parse partway through.
		JSONArray childJSON = new JSONArray(rspStr);
		for (int i = 0; i < childJSON.length(); i++) {
			SlideType child = new SlideType();
			JSONObject json = childJSON.getJSONObject(i);
			child.set(json);
			lstSlideType.add(child);
		}
	}

}
