/*
 * Extends the base album theme parsing with a notice icon name, kept with any ".png" text
 * stripped.
 */
package com.android.opo.album.group;

import com.android.opo.album.AlbumTheme;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumTheme extends AlbumTheme {
    public String noticeIcon;

    public void set(JSONObject jsonObject) throws JSONException {
        super.set(jsonObject);
        noticeIcon = jsonObject.getString("notice_ic").replace(".png", "");
    }

}
