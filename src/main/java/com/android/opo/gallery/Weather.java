/*
 * Holds a weather entry that is filled from JSON and is serializable, so it can travel as an
 * Intent extra. set reads code, name and icon through getString, then derives maxIcon by appending
 * "_max": icon "x" gives "x_max".
 */
package com.android.opo.gallery;

import com.android.opo.OPONode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather extends OPONode implements Serializable {
    public String code;
    public String name;
    public String icon;
    public String maxIcon;

    @Override
    public void set(JSONObject obj) throws JSONException {
        code = getString(obj, "code");
        name = getString(obj, "name");
        icon = getString(obj, "icon");
        maxIcon = String.format("%s_max", icon);
    }

}
