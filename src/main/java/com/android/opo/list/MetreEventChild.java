/*
 * Event child that also carries an album doc id, a favourite flag, and the uploader's id, name and
 * avatar. set and toJSON use the same keys, with the avatar nested under "head" as url and fileId,
 * so JSON written by toJSON can be read back by set.
 */
package com.android.opo.list;

import org.json.JSONException;
import org.json.JSONObject;

public class MetreEventChild extends EventChildBase
{
    private static final long serialVersionUID = 1L;
    
    public boolean fav;
    public String headURL, headFileId;
    public String userId, username = "";
    
    @Override
    public void set(JSONObject json) throws JSONException
    {
        super.set(json);
        // getString and getBoolean throw when a key is missing, so every key read here is
        // required, and the empty default of username is always replaced.
        docId   = json.getString("albumDocId");
        fav     = json.getBoolean("fav");
        userId  = json.getString("userId");
        username= json.getString("userName");
        
        JSONObject headJson = json.getJSONObject("head");
        headURL     = headJson.getString("url");
        headFileId  = headJson.getString("fileId");
    }
    
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObj = super.toJSON();
        jsonObj.put("albumDocId", docId);
        jsonObj.put("fav", fav);
        jsonObj.put("userId", userId);
        jsonObj.put("userName", username);
        
        JSONObject headJson = new JSONObject();
        headJson.put("url", headURL);
        headJson.put("fileId", headFileId);
        jsonObj.put("head", headJson);
        
        return jsonObj;
    }
}
