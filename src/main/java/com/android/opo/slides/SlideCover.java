/*
 * Holds one slide template cover parsed from JSON and writes it back in the same shape, so set
 * applied to the output of toJSON restores the same field values.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideCover extends OPONode {
  public int id;
  public int num;
  public String name;
  public int typeId;
  public String picURL;
  public String picId;
  
  /**
   * Reads the cover fields from the top level and the picture URL and file id from the nested file
   * object. A missing key throws JSONException and leaves the fields assigned before it already
   * changed.
   */
  public void set(JSONObject json) throws JSONException {
    id = json.getInt("gid");
    num = json.getInt("num");
    name = json.getString("name");
    typeId = json.getInt("typeId");
    JSONObject picJson = json.getJSONObject("file");
    picURL = picJson.getString("url");
    picId = picJson.getString("fileId");
  }
  
  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject jsonObj = new JSONObject();
    jsonObj.put("gid", id);
    jsonObj.put("num", num);
    jsonObj.put("name", name);
    jsonObj.put("typeId", typeId);
    
    JSONObject picJSON = new JSONObject();
    picJSON.put("url", picURL);
    picJSON.put("fileId", picId);
    jsonObj.put("file", picJSON);
    
    return jsonObj;
  }
}
