/*
 * Builds a GET request for one page of themes, sending the token and the global theme version code
 * as headers and nextId as the page key. unpack puts a built-in default theme first and then each
 * listed theme. A listed theme is marked downloaded when its files exist locally, and used when
 * its versionName equals themeId. The default is marked used only when no theme in downThemes is
 * flagged used and no listed theme matches. nextId is replaced from the reply so the caller can
 * request the next page.
 */
package com.android.opo.setting;

import android.content.Context;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.volley.Request.Method;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailsRH extends RequestHandler {

	public String nextId;
	private BaseActivity act;
	private String themeId;
	public ArrayList<Theme> themes;
	ArrayList<Theme> downThemes;
	private boolean isDefault;
	private Context mContext;

	public MyDetailsRH(BaseActivity act, String token, String nextId,
			String themeId, ArrayList<Theme> downThemes) {
		super(act);
		mContext = act;
		mapHeader.put("versionCode", String.valueOf(AppInfoMgr.get()
				.getGlobalThemeVerCode()));
		mapHeader.put("token", token);
		this.nextId = nextId;
		this.act = act;
		this.themeId = themeId;
		this.downThemes = downThemes;
		this.themes = new ArrayList<Theme>();
	}

	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected String getURL() {
		return String.format("https://api.example/opoAPI/v2/themes/local?nextId=%s",
				nextId);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		// getString throws JSONException when "nextId" is absent, so such a reply yields no themes
		// at all.
		nextId = object.getString("nextId");
		Theme defaultTheme = new Theme();
		defaultTheme.versionName = "20002";
		defaultTheme.isDownLoad = true;
		defaultTheme.versionCode = AppInfoMgr.get().versionCode;
		defaultTheme.name = mContext.getResources().getString(R.string.default_theme);
		defaultTheme.isDefault = true;
		themes.add(defaultTheme);
		// Any downloaded theme already in use keeps the default from being marked used.
		for (Theme item : downThemes) {
			if (item.isUsed) {
				isDefault = true;
				break;
			}
		}
		// A missing or null "list" leaves the default theme as the only entry.
		if (!object.isNull("list")) {
			JSONArray array = object.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				Theme theme = new Theme();
				theme.set(array.getJSONObject(i));
				theme.isDownLoad = FileMgr.isThemeExist(act, theme.versionName);
				// themeId must not be null, since equals is called on it for every listed theme.
				if (themeId.equals(theme.versionName)) {
					theme.isUsed = true;
					isDefault = true;
				}
				themes.add(theme);
			}
		}

		if (!isDefault) {
			defaultTheme.isUsed = true;
		}
	}

}
