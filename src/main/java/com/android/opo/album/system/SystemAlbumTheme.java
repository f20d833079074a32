/*
 * Album theme that, besides the fields parsed by AlbumTheme, reads the "system_menus" JSON array
 * into a list of MenuItem objects, one for each entry, in array order.
 */
package com.android.opo.album.system;

import com.android.opo.album.AlbumTheme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemAlbumTheme extends AlbumTheme {
	public List<MenuItem> systemMenu;

	public SystemAlbumTheme() {
		systemMenu = new ArrayList<MenuItem>();
	}

	@Override
	public void set(JSONObject json) throws JSONException {
		super.set(json);
		// getJSONArray throws JSONException when the key is missing or is not an array, so parsing
		// fails instead of leaving the menu empty.
		JSONArray menuArray = json.getJSONArray("system_menus");
		for (int i = 0; i < menuArray.length(); i++) {
			JSONObject menuObj = menuArray.getJSONObject(i);
			MenuItem menu = new MenuItem();
			menu.set(menuObj);
			systemMenu.add(menu);
		}
	}

}
