/*
 * Server request for editing a document. The constructor stores the doc type, id and target size,
 * and adds the user's token as a header. getURL formats these values into the request path and
 * query. unpack parses the JSON reply into the public result fields: upload token, key, top and
 * detail pictures, and download URL.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.home.Picture;
import com.android.opo.home.TopPicture;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureEditRH extends RequestHandler
{
	public String uploadToken;
	public String key;
	public Picture detailPic;
	public TopPicture topPic;
	public String downURL;

	private int type;
	private String docId;
	private int width;
	private int height;

	public PictureEditRH(final BaseActivity act, final int type, final String docId, final int width, final int height)
	{
		super(act);

		final String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);

		this.type = type;
		this.docId = docId;
		this.width = width;
		this.height = height;
		detailPic = new Picture();
		topPic = new TopPicture();
	}

	/**
	 * For example, type 1, doc "d9" and a size of 640x480 end in /docs/1/d9?width=640&height=480.
	 */
	@Override protected String getURL()
	{
		final String url = String.format("https://api.example/opoAPI/docs/%d/%s?width=%d&height=%d", type, docId, width,
			height);
		return url;
	}

	/**
	 * getString and getJSONObject throw JSONException when a key is absent. Fields already parsed
	 * before the missing key keep their new values.
	 */
	@Override protected void unpack(final String result) throws JSONException
	{
		final JSONObject json = new JSONObject(result);

		uploadToken = json.getString("uploadToken");
		key = json.getString("key");

		topPic.set(json.getJSONObject("pic"));
		detailPic.set(json.getJSONObject("detailPic"));
		this.downURL= json.getString("downloadUrl");
	}
}
