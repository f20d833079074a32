/*
 * Holds one album's fields, filled from server JSON and written back by toJSON. Separate setters
 * read different key sets. set runs setHomeJSON first and then adds the idS/idE and timeS/timeE
 * values; setListJSON reads only cover, docNum and name, under the key "name". Each setter that
 * touches the cover replaces it with a fresh Picture, so cover is non-null after any of them runs.
 */
package com.android.opo.album;

import android.text.TextUtils;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;
import com.android.opo.setting.Theme;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends OPONode implements Serializable {
    public String id;
    public String themeId;
    public String desc;
    public Picture cover;
    public String idS, idE;
    public String name;
    public String setCoverAction, editPicAction, setTopAction, removeAction;
    public int timeS, timeE;
    public int isPublic;
    public int docNum;
    public int time = 0;
    public int tagFlag = 0;
    public int type;
    public long picCount;  //相册图片个数

    public Theme theme;

    @Override
    public void set(JSONObject jobj) throws JSONException {
        setHomeJSON(jobj);

        idS = getString(jobj, "idS");
        idE = getString(jobj, "idE");

        cover = new Picture();
        if (!jobj.isNull("cover")) {
            cover.set(jobj.getJSONObject("cover"));
        }

        // An empty versionName leaves the previous themeId in place instead of clearing it.
        String tmp = getString(jobj, "versionName");
        if (!TextUtils.isEmpty(tmp))
            themeId = tmp;

        timeS = getInt(jobj, "timeS");
        timeE = getInt(jobj, "timeE");
    }

    public void setHomeJSON(JSONObject jobj) throws JSONException {
        id = getString(jobj, "albumId");
        name = getString(jobj, "albumName");
        desc = getString(jobj, "desc");
        docNum = getInt(jobj, "docNum");
        tagFlag = getInt(jobj, "tagFlag");
        String tmp = getString(jobj, "versionName");
        if (!TextUtils.isEmpty(tmp))
            themeId = tmp;

        // A new Picture is made even when "cover" is null, so an album without a cover ends up
        // with a blank Picture rather than keeping an older one.
        cover = new Picture();
        if (!jobj.isNull("cover")) {
            cover.set(jobj.getJSONObject("cover"));
        }
    }

    public void setHomeJSONNew(JSONObject jobj) throws JSONException {

    }

    public void setListJSON(JSONObject jobj) throws JSONException {
        cover = new Picture();
        if (!jobj.isNull("cover")) {
            cover.set(jobj.getJSONObject("cover"));
        }

        docNum = getInt(jobj, "docNum");
        name = getString(jobj, "name");
    }

    public void setSettingJSON(JSONObject jobj) throws JSONException {

    }

    public void setFindJSON(JSONObject jobj) throws JSONException {

    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jobj = new JSONObject();

        jobj.put("albumId", id);
        jobj.put("albumName", name);
        jobj.put("desc", desc);
        jobj.put("docNum", docNum);
        jobj.put("idS", idS);
        jobj.put("idE", idE);
        jobj.put("tagFlag", tagFlag);

        // cover can only be null here if no setter has run since construction.
        if (cover != null)
            jobj.put("cover", cover.toJSON());
        jobj.put("versionName", themeId);
        jobj.put("timeS", timeS);
        jobj.put("timeE", timeE);
        // type is written under "albumType", but none of the setters shown here reads it back.
        jobj.put("albumType", type);
        return jobj;
    }
}
