/*
 * Message of type 1 that adds a text content field, read from the JSON after the base fields.
 */
package com.android.opo.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsg extends Message {
    public String content;

    public SystemMsg() {
        type = 1;
    }

    @Override
    public void set(JSONObject json) throws JSONException {
        super.set(json);
        content = json.getString("content");
    }
}
