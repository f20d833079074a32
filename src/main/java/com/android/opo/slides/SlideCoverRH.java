/*
 * Fetches one page of slide template covers. The constructor stores the token header and the mode,
 * type, time and limit values. getURL puts mode in the path and the rest in the query string.
 * unpack turns each tplList entry into a SlideCover in lstTplCover and keeps the server's timeE
 * value.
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

public class SlideCoverRH extends RequestHandler {

  private int mode;
  private int type;
  private int time;
  private int limit;
  public int timeE;
  
  public List<SlideCover> lstTplCover;
  
  public SlideCoverRH(BaseActivity act,int mode,int type,int time,int limit) {
    super(act);
    String token = UserMgr.get().uInfo.token;
    mapHeader.put("token", token);
    this.mode = mode;
    this.type = type;
    this.time = time;
    this.limit = limit;
  }
  
  @Override
  protected String getURL() {
    return String.format("http://service.example/opoAPI/slides/%d/templates?typeId=%d&time=%d&limit=%d",mode,type,time,limit);
  }
  
  @Override
  protected int getHttpMothod() {
    // Returns method code 0 to RequestHandler, which defines what that code means; SlideCommitRH
    // does not override this method.
    return 0;
  }
  
  @Override
  protected void unpack(String result) throws JSONException {
    JSONObject json = new JSONObject(result);
    timeE = json.getInt("timeE");
    // The list is created anew on each unpack, so it stays null until a response has been parsed.
    // A response without tplList throws after timeE has already been set.
    lstTplCover = new ArrayList<SlideCover>();
    JSONArray array = json.getJSONArray("tplList");
    for(int i=0;i < array.length();i++){
      SlideCover cover = new SlideCover();
      JSONObject item = array.getJSONObject(i);
      cover.set(item);
      lstTplCover.add(cover);
    }
  }

}
