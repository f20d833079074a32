/*
 * Holds one filter entry read from JSON; set copies the required keys id, name, path and acv,
 * throwing JSONException if any is missing or mistyped.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterType extends OPONode {

    public int id;
    public String name;
    public String path;
    public String acv;

    @Override
    public void set(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.path = json.getString("path");
        this.acv = json.getString("acv");
    }

}
