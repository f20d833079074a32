/*
 * Point of interest parsed from JSON. The key "addr" fills address and "poiType" fills type.
 */
package com.android.opo.home;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class Poi extends OPONode {
    public String name;
    public String type;
    public String address;

    @Override
    public void set(JSONObject json) throws JSONException {
        this.address = getString(json, "addr");
        this.name = getString(json, "name");
        this.type = getString(json, "poiType");
    }
}
