/*
 * Fetches the list of slide music types using the user's token, turning each element of the
 * response array into a SlideType in lstTypes.
 */
package com.android.opo.slides;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideMusicTypeListRH extends RequestHandler {

  public List<SlideType> lstTypes;
  
  public SlideMusicTypeListRH(BaseActivity act) {
    super(act);
    // Built in the constructor so it is empty rather than null before a response, and each unpack
    // appends to it.
    lstTypes = new ArrayList<SlideType>();
    String token = UserMgr.get().uInfo.token;
    mapHeader.put("token", token);
  }
  
  @Override
  protected String getURL() {
    return "http://service.example/opoAPI/slides/musicTypes";
  }
  
  @Override
  protected int getHttpMothod() {
    return 0;
  }
  
  @Override
  protected void unpack(String result) throws JSONException {
    // The response body is parsed as a bare JSON array, unlike the object responses read by the
    // other handlers here.
    JSONArray array = new JSONArray(result);
    for(int i=0;i<array.length();i++){
      JSONObject json = array.getJSONObject(i);
      SlideType type = new SlideType();
      type.set(json);
      lstTypes.add(type);
    }
  }

}
