/*
 * Holds one comment or reply on a document, filled from a JSON object by set. setCurTime must be
 * called before set, because set turns the comment's time into display text relative to curTime.
 */
package com.android.opo.gallery;

import com.android.opo.OPONode;
import com.android.opo.util.OPOTools;

import org.json.JSONException;
import org.json.JSONObject;

//用于封装相应的数据
public class Comment extends OPONode {
	/**
	 * Values of cmtType; set reads the reply target only when cmtType is 1, the REPLY value.
	 */
	public static final int COMMENT = 0;
	public static final int REPLY = 1 ;

	public long curTime;
	public int time;
	public int cmtType;
	public String id ;
	public String timeStr;
	public String uid ;
	public String uname;
	public String headerURL;
	public String content;
	public String headerFileId;
	public String toUid;
	public String toUname;
	
	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}
	
	@Override
	public void set(JSONObject json) throws JSONException {
		id = json.getString("cmtId");
		time = json.getInt("time");
		timeStr = OPOTools.getLongDate(curTime, time,false);
		uid = json.getString("userId");
		uname = json.getString("name");
		content = json.getString("comment");
		JSONObject headJSON = json.getJSONObject("head");
		headerURL = headJSON.getString("url");
		headerFileId = headJSON.getString("fileId");
		
		// For a plain comment the to fields are left untouched, so on a new object they stay null.
		cmtType = getInt(json, "cmtType");
		//cmtType reply
		if(cmtType == 1){
			JSONObject toUInfo = json.getJSONObject("to");
			toUid = toUInfo.getString("uid");
			toUname = toUInfo.getString("name");
		}
	}

}
