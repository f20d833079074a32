/*
 * Parses a home theme from JSON into six text fields and a list of menu entries, each with two
 * icons and two colours. org.json getters throw on missing keys, so every key is required. set
 * appends to lstMenu without clearing it, so a second call adds the menu entries again.
 */
package com.android.opo.home;

import com.android.opo.OPONode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTheme extends OPONode{

	public String title;
	
	public String more0;
	
	public String more1;
	
	public String life;
	
	public String priv;
	
	public String menu;
	
	public List<Menu> lstMenu = new ArrayList<Menu>();
	
	public class Menu{
		String icon0, icon1, color0, color1;
	}
	
	@Override
	public void set(JSONObject jo) throws JSONException {
		title = jo.getString("title");
		more0 = jo.getString("more_0");
		more1 = jo.getString("more_1");
		life = jo.getString("life");
		priv = jo.getString("priv");
		// The "menu_bg" key feeds the menu field.
		menu = jo.getString("menu_bg");
		JSONArray ja = jo.getJSONArray("menu");
		for (int i = 0; i < ja.length(); ++i) {
			Menu m = new Menu();
			JSONObject jsonObjectMenu = ja.getJSONObject(i);
			m.icon0 = jsonObjectMenu.getString("icon_0");
			m.icon1 = jsonObjectMenu.getString("icon_1");
			m.color0 = jsonObjectMenu.getString("color_0");
			m.color1 = jsonObjectMenu.getString("color_1");
			lstMenu.add(m);
		}
	}
	
}
