/*
 * Holds one slide music track read from JSON and serializes it back in the same shape. Two tracks
 * count as equal when their file ids match.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideMusic extends OPONode {
  public String id;
  public String name;
  public String url;
  /**
   * Neither set nor toJSON touches path, so it stays null after parsing until other code assigns
   * it.
   */
  public String path;
  public int type;

  public void set(JSONObject json) throws JSONException {
    name = json.getString("name");
    type = json.getInt("typeId");
    JSONObject fileJson = json.getJSONObject("file");
    url = fileJson.getString("url");
    id = fileJson.getString("fileId");
  }

  /**
   * Compares only the file id. The other track's id must be non-null, or the call throws
   * NullPointerException.
   */
  public boolean equals(Object o) {
    boolean equals = false;
    if (o instanceof SlideMusic) {
      SlideMusic other = (SlideMusic) o;
      equals = other.id.equals(id);
    }
    return equals;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject jsonObj = new JSONObject();
    jsonObj.put("name", name);
    jsonObj.put("typeId", type);

    JSONObject fileJSON = new JSONObject();
    fileJSON.put("url", url);
    fileJSON.put("fileId", id);
    jsonObj.put("file", fileJSON);

    return jsonObj;
  }

}
