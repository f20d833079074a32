/*
 * Holds the app configuration: an upload limit, 16 until set, plus the home theme and share
 * background pictures. set reads "uploadLimit", "appTpl" and "shareTpl", and toJSON writes the
 * same keys, so its output can be fed back into set.
 */
package com.android.opo.splash;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;

import org.json.JSONException;
import org.json.JSONObject;

public class OPOConfig extends OPONode {
    public int uploadLimit = 16;
    public Picture homeTheme = new Picture();// 首页主题
    public Picture shareBg = new Picture();// 分享页背景

    @Override
    public void set(JSONObject json) throws JSONException {
        uploadLimit = getInt(json, "uploadLimit");

        // A missing template key throws after uploadLimit has already been overwritten.
        JSONObject themeJSON = json.getJSONObject("appTpl");
        homeTheme.set(themeJSON);

        JSONObject shareJSON = json.getJSONObject("shareTpl");
        shareBg.set(shareJSON);

    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uploadLimit", uploadLimit);
        json.put("appTpl", homeTheme.toJSON());
        json.put("shareTpl", shareBg.toJSON());
        return json;
    }

}
