/*
 * Requests a sharing link for a slide. The constructor adds the token from UserMgr's user info as
 * a header and stores the id and type. getURL places both in the request path, and unpack copies
 * the response's link value into the public link field for callers to read.
 */
package com.android.opo.slides;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideCommitRH extends RequestHandler {

  private String id;
  private int type;
  public String link;
  
  public SlideCommitRH(BaseActivity act,String id,int type) {
    super(act);
    String token = UserMgr.get().uInfo.token;
    mapHeader.put("token", token);
    this.id = id;
    this.type = type;
    // Type 3 is sent as 1, so these two values produce the same request path.
    if(this.type == 3) this.type = 1;
  }
  
  @Override
  protected String getURL() {
    return String.format("http://service.example/opoAPI/slides/sharing/%d/%s",type,id);
  }

  @Override
  protected void unpack(String result) throws JSONException {
    JSONObject json = new JSONObject(result);
    link = json.getString("link");
  }

}
