/*
 * Image reference with a URL and a file id, read from and written to JSON under the same two keys.
 * It is Serializable so it can travel as an intent extra, as the "pic" extra does between the
 * invite screens.
 */
package com.android.opo.home;

import com.android.opo.OPONode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture extends OPONode implements Serializable {
    public String url;
    public String fileId;

    @Override
    public void set(JSONObject json) throws JSONException {
        // The fields are filled through OPONode's getString helper rather than json.getString.
        url=getString(json,"url");
        fileId=getString(json,"fileId");
    }

    @Override
    public JSONObject toJSON() throws JSONException {
      JSONObject json=new JSONObject();
        json.put("url",url);
        json.put("fileId",fileId);
        return json;
    }
}
