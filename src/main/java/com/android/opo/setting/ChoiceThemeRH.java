/*
 * Requests one page of themes and turns the JSON response into the flat list the theme screen
 * displays. The constructor stores the paging cursor and the album's current theme version and
 * puts the theme version code and token into the request headers. unpack reads the next cursor and
 * builds the recommended and regular groups, flagging each theme as downloaded when its files
 * exist locally and as used when its versionName matches. dealData then joins both groups, each
 * behind a header row, into totalThemes.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceThemeRH extends RequestHandler {
    /**
     * Result read by the caller; built only by dealData, after a successful unpack.
     */
    public ArrayList<Theme> totalThemes;
    private ArrayList<Theme> themes;
    private ArrayList<Theme> recommands;
    /**
     * Holds the cursor sent with the request until unpack replaces it with the one from the
     * response.
     */
    public String nextId;
    public String versionName;
    
    
    public BaseActivity act;
    public ChoiceThemeRH(BaseActivity act, String token, String nextId,String versionNam) {
        super(act);
        this.nextId = nextId;
        this.act=act;
        mapHeader.put("versionCode", String.valueOf(AppInfoMgr.get().getGlobalThemeVerCode()));
        mapHeader.put("token", token);
        this.versionName = versionNam;
    }

    @Override
    protected String getURL() {
        // The cursor is inserted unchanged, so an empty cursor yields an empty nextId parameter,
        // which asks for the first page.
        return String.format("http://api.example/opoAPI/v2/themes?nextId=%s", nextId);
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // getString throws JSONException when "nextId" is missing, so no theme is parsed from such
        // a response.
        nextId = json.getString("nextId");
        themes = new ArrayList<Theme>();
        recommands = new ArrayList<Theme>();
        // isNull is true for a missing key as well as a JSON null, so either group may be absent
        // without an error.
        if (!json.isNull("recommands")) {
        	
            JSONArray array = json.getJSONArray("recommands");
            for (int i = 0; i < array.length(); i++) {
                Theme theme = new Theme();
                theme.set(array.getJSONObject(i));
                theme.isDownLoad=FileMgr.isThemeExist(act, theme.versionName);
                if(theme.versionName.equals(versionName)){
                    theme.isUsed=true;
                }
                recommands.add(theme);
            }
        }
        if (!json.isNull("list")) {
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                Theme theme = new Theme();
                theme.set(array.getJSONObject(i));
                theme.isDownLoad=FileMgr.isThemeExist(act, theme.versionName);
                if(theme.versionName.equals(versionName)){
                    theme.isUsed=true;
                }
                themes.add(theme);
            }
        }
        dealData();
    }

    /**
     * Each non-empty group gets a header row before it, and an empty group gets none. Example: 2
     * recommended and 3 regular themes give 7 rows: header, 2 recommended, header, 3 regular; two
     * empty groups give an empty list.
     */
    private void dealData() {
        totalThemes = new ArrayList<Theme>();
        if (recommands.size() > 0) {
            Theme theme = new Theme();
            theme.type = 1;
            theme.isRecommand = true;
            totalThemes.add(theme);
            totalThemes.addAll(recommands);
        }
        if (themes.size() > 0) {
            Theme theme = new Theme();
            theme.type = 1;
            totalThemes.add(theme);
            totalThemes.addAll(themes);
        }
    }

}
