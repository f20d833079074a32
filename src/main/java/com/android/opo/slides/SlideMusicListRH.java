/*
 * Fetches one page of slide music for a type. The constructor stores the token header and the
 * type, time and limit query values, and getURL builds the query from them. unpack parses each
 * musicList entry into a SlideMusic, appends it to lstMusic and keeps the server's timeE.
 */
package com.android.opo.slides;

import android.annotation.SuppressLint;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SlideMusicListRH extends RequestHandler {

  private int type;
  private int time;
  private int limit;
  public int timeE;

  public List<SlideMusic> lstMusic;

  public SlideMusicListRH(BaseActivity act, int type, int time, int limit) {
    super(act);
    // Created once in the constructor and only ever appended to, so a second unpack on the same
    // handler adds to the earlier tracks. The list is empty, not null, before any response.
    lstMusic = new ArrayList<SlideMusic>();
    String token = UserMgr.get().uInfo.token;
    mapHeader.put("token", token);
    this.type = type;
    this.time = time;
    this.limit = limit;
  }

  @Override
  protected int getHttpMothod() {
    return 0;
  }

  @Override
  protected String getURL() {
    return String.format("http://service.example/opoAPI/slides/musics?typeId=%d&time=%d&limit=%d", type,
        time, limit);
  }

  @Override
  protected void unpack(String result) throws JSONException {
    JSONObject json = new JSONObject(result);
    // A response without timeE or musicList throws before any track is added. A malformed entry
    // throws partway and leaves the earlier entries in the list.
    timeE = json.getInt("timeE");
    JSONArray array = json.getJSONArray("musicList");
    for (int i = 0; i < array.length(); i++) {
      SlideMusic music = new SlideMusic();
      JSONObject item = array.getJSONObject(i);
      music.set(item);
      lstMusic.add(music);
    }
  }

}
