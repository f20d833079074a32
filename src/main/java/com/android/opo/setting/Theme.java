/*
 * Serializable data node for one theme entry, read from and written to JSON through the OPONode
 * set/toJSON pair. The flags such as isDownLoad and isUsed and the type field are not part of
 * either method, so they hold local state only.
 */
package com.android.opo.setting;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Theme extends OPONode implements Serializable {
    /*
     * 名称
     */
    public String name;
    public int download;
    public double size;

    public int type;

    public Picture thumbs = new Picture();

    public String url; // 下载地址
    public String versionName;
    public int versionCode;
    public int useless;
    public boolean isDownLoad; // 是否已下载
    public boolean isUsed; // 是否正在使用
    public boolean isDefault; // 是否默认
    public boolean isRecommand; // 是否推荐
    public boolean isDownLoading; // 是否正在下载

    /**
     * Reads each field through the OPONode helpers; "thumb" is parsed only when present and
     * non-null, otherwise thumbs keeps its current value, a new Picture at first.
     */
    @Override
    public void set(JSONObject json) throws JSONException {
        name = getString(json, "name");
        download = getInt(json, "download");
        size = getDouble(json, "size");
        url = getString(json, "url");
        useless = getInt(json, "useless");
        versionName = getString(json, "versionName");
        versionCode = getInt(json, "versionCode");
        if (!json.isNull("thumb")) {
            thumbs.set(json.getJSONObject("thumb"));
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("download", download);
        json.put("size", size);
        json.put("url", url);
        json.put("useless", useless);
        json.put("versionName", versionName);
        json.put("versionCode", versionCode);
        // Always writes "thumb", even when set skipped it, using whatever thumbs holds.
        json.put("thumb", thumbs.toJSON());
        return json;
    }

}
