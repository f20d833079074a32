/*
 * Holds one album entry with photo and member counts and a public flag, read from and written to
 * JSON with the same keys. The constructor sets type 2, which remains when the JSON has no type.
 */
package com.android.opo.home;

import org.json.JSONException;
import org.json.JSONObject;

public class MetreEvent extends Event {
    public int docNum;
    public int userNum;
    public boolean isPublic;

    public MetreEvent() {
        type = 2;
    }

    /**
     * 从JSONObject中初始化 { "albumId": "98dg7b8aaafjmemjm8345m98o6gga",
     * "albumName": "spring room",//相册标题 "docNum": 8,//相册照片数量 "userNum":
     * 2,//参与人数 "desc": "A photo graph of Nature.",//相册说明 "isPublic": true,
     * "time": 1423756213,//排序时间(起始照片时间) "type": 1,//相册内容类型(1:一生大事 2：米) "pic":
     * {"url": "http://SERVER_NAME/opoAPI/pictures/98dg7b8aaafjmemjm8345m98o6gga"
     * ,//首页照片 "fileId": "98dg7b8aaafjmemjm8345m98o6gga_300*300"//照片文件ID } }
     */
    @Override
    public void set(JSONObject json) throws JSONException {
        // albumId, albumName, desc, docNum, userNum and pic with url and fileId are required; any
        // missing one throws JSONException, with the fields before it already set.
        id = json.getString("albumId");
        name = json.getString("albumName");

        desc = json.getString("desc");
        docNum = json.getInt("docNum");
        userNum = json.getInt("userNum");
        // Optional keys: type keeps 2, isPublic keeps false, and a missing or null time becomes
        // the current time in seconds.
        if (!json.isNull("type")) {
            type = json.getInt("type");
        }

        if (!json.isNull("time")) {
            time = json.getInt("time");
        } else {
            time = (int) (System.currentTimeMillis() / 1000);
        }

        if (!json.isNull("isPublic")) {
            isPublic = json.getBoolean("isPublic");
        }

        JSONObject picJson = json.getJSONObject("pic");
        picURL = picJson.getString("url");
        picFileId = picJson.getString("fileId");
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        // Writes the keys set reads, so set can parse the output again; picFileId is written as
        // held, including any size suffix a caller added.
        jsonObj.put("albumId", id);
        jsonObj.put("albumName", name);

        jsonObj.put("desc", desc);
        jsonObj.put("docNum", docNum);
        jsonObj.put("userNum", userNum);
        jsonObj.put("time", time);
        jsonObj.put("type", type);
        jsonObj.put("isPublic", isPublic);

        JSONObject picJson = new JSONObject();
        picJson.put("url", picURL);
        picJson.put("fileId", picFileId);
        jsonObj.put("pic", picJson);
        return jsonObj;
    }

    @Override
    public String toString() {
        return "MetreEvent [isPublic=" + isPublic + ", docNum=" + docNum
                + ", userNum=" + userNum + ", id=" + id + ", name=" + name
                + ", type=" + type + ", time=" + time + ", picURL=" + picURL
                + ", picFileId=" + picFileId + ", desc=" + desc + "]";
    }

}
