/*
 * Fetches one album's details with a GET request carrying the token header, and parses the JSON
 * reply into public fields: name, description, document count, visibility and the member list.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailRH extends RequestHandler {

	public String name;// 相册名称
	
	public String desc;// 相册描述
	
	public int docNum;// 相册文档数目
	
	public boolean isPublic;// 相册是否公开可见
	
	public List<UInfo> memberList;// 成员信息列表
	
	private String id;// 相册id
	
	public AlbumDetailRH(BaseActivity act, String token, String id) {
		super(act);
		mapHeader.put("token", token);
		this.id = id;
	}

	@Override
	protected String getURL() {
		// Builds the request path from the album id given to the constructor.
		String url = String.format("http://api.example/opoAPI/albums/%s/info", id);
		return url;
	}

	@Override
	protected int getHttpMothod() {
		return Method.GET;// 获取相册详细信息
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		// memberList is replaced on each unpack; any missing key or wrong type makes a get call
		// throw JSONException, leaving the fields after it unset.
		memberList = new ArrayList<UInfo>();
		
		name = jsonObject.getString("name");
		desc = jsonObject.getString("desc");
		docNum = jsonObject.getInt("docNum");
		isPublic = jsonObject.getBoolean("public");

		JSONArray array = jsonObject.getJSONArray("users");
		for (int i = 0; i < array.length(); i++) {
			JSONObject uInfoJson = array.getJSONObject(i);
			UInfo uInfo = new UInfo();
			uInfo.userId = uInfoJson.getString("userId");
			uInfo.name = uInfoJson.getString("name");
			
			// Each user must carry a head object with url and fileId, which are copied into the
			// UInfo's header.
			JSONObject headJson = uInfoJson.getJSONObject("head");
			uInfo.header.url = headJson.getString("url");
			uInfo.header.fileId = headJson.getString("fileId");
			
			memberList.add(uInfo);
		}
	}

}
