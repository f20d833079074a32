/*
 * Extends Picture with a second URL and file id for a larger top image, read from and written to
 * JSON alongside the base fields; an empty or missing topFileId falls back to the base fileId.
 */
package com.android.opo.home;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TopPicture extends Picture {

    //滑动界面消失的中间大图URL
    public String topUrl;
    //滑动界面消失的中间大图FileId
    public String topFileId;

    @Override
    public void set(JSONObject obj) throws JSONException {
        super.set(obj);
        topUrl = getString(obj, "topUrl");
        topFileId = getString(obj, "topFileId");
        if (TextUtils.isEmpty(topFileId)) {
            topFileId = fileId;
        }

    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = super.toJSON();
        obj.put("topUrl", topUrl);
        obj.put("topFileId", topFileId);
        return obj;
    }

}
