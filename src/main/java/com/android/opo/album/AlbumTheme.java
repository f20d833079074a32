/*
 * Holds an album theme parsed from JSON: image file names, title and bottom bar colours, a
 * description, and a list of menu items parsed the same way. Image names are stored without
 * ".png". exist() checks whether the theme's cover image is on disk under the folder for the
 * theme's id.
 */
package com.android.opo.album;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.android.opo.OPONode;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumTheme extends OPONode implements Serializable {
	public String id;
	public String name;
	public String bg;
	public String coverBg;
	public String topIcon;
	public String backIcon;
	public String settingIcon;
	public int titleBarColor;
	public int bottomBarColor;
	public List<MenuItem> lstMenuItem = new ArrayList<MenuItem>();
	public String desc;

	@Override
	public void set(JSONObject json) throws JSONException {
		// Every ".png" in a name is removed, so "bg.png" becomes "bg". The json.getString keys
		// below throw JSONException if missing, and Color.parseColor throws
		// IllegalArgumentException on an unparsable colour string.
		bg = getString(json, "bg").replace(".png", "");
		id = getString(json, "versionName");
		name = getString(json, "name");
		coverBg = json.getString("cover_bg").replace(".png", "");
		topIcon = json.getString("top_ic").replace(".png", "");
		backIcon = json.getString("back_ic").replace(".png", "");
		settingIcon = json.getString("setting_ic").replace(".png", "");
		titleBarColor = Color.parseColor(json.getString("title_bar_color"));
		bottomBarColor = Color.parseColor(json.getString("bottom_bar_color"));
		desc = json.getString("desc");
		JSONArray menuArray = json.getJSONArray("menus");
		// Menu items are appended to the existing list, so a second call to set keeps the first
		// call's items too.
		for (int i = 0; i < menuArray.length(); i++) {
			JSONObject menuObj = menuArray.getJSONObject(i);
			MenuItem menu = new MenuItem();
			menu.set(menuObj);
			lstMenuItem.add(menu);
		}
	}

	public boolean exist(Context context) {
		File coverFile = new File(FileMgr.getThemePath(context, id) + File.separator + coverBg);
		// An empty coverBg counts as absent, because the path would then name the theme folder
		// itself.
		return !TextUtils.isEmpty(coverBg) && coverFile.exists();

	}

	public class MenuItem extends OPONode implements Serializable {
		public String ic;
		public String text;
		public int textColor;

		@Override
		public void set(JSONObject json) throws JSONException {
			ic = json.getString("ic").replace(".png", "");
			text = json.getString("text");
			textColor = Color.parseColor(json.getString("text_color"));
		}
	}
}
