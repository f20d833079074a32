/*
 * Keeps the signed-in user's state as a process-wide singleton. The constructor reads the stored
 * userId from the "user_account" preferences, loads that user's UInfo from a disk cache, and
 * counts the user as logged in only when the cached token is non-empty. login() replaces the info,
 * copies several fields into the preferences and rewrites the cache. logout() deletes the user's
 * cache directory, blanks the stored userId and broadcasts "act.home_offline". Per-user settings
 * share the same preferences file under keys built from the userId; the album picture, web URL and
 * connection flag live only in memory.
 */
package com.android.opo.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.opo.R;
import com.android.opo.home.Picture;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserMgr
 *
 * 负责用户信息维护
 */

public class UserMgr {
    /**
     * Created once by init; get returns null until init has run.
     */
    private static UserMgr _instance;
    private static final String TAG = UserMgr.class.getSimpleName();
    public UInfo uInfo;
    private Context context;
    private boolean isLogin;
    public Picture systemAlbumPic;
    private String webUrl;
    private boolean isConnect;

    private UserMgr(Context _c) {
        context = _c;
        SharedPreferences prefs = OPOTools.getSharePreferences(_c, "user_account");
        String UID = prefs.getString("userId", "");
        String path = FileMgr.getUInfoCachePath(_c, UID);
        uInfo = OPOTools.readOPONodeFromDiskCache(path, UInfo.class);
        // Cached user info without a token still starts logged out.
        if (!TextUtils.isEmpty(uInfo.token))
            isLogin = true;
        else
            isLogin = false;
    }

    /**
     * Only the first call builds the instance, so later contexts are ignored and the first one
     * stays held.
     */
    public static void init(Context _c) {
        if (_instance == null)
            _instance = new UserMgr(_c);
    }

    public static UserMgr get() {
        return _instance;
    }

    public void setHeader(ImageView img) {
        // The same placeholder drawable is used while loading, on failure and for an empty URI,
        // and results are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_header_loading)
                .showImageOnFail(R.drawable.ic_header_loading)
                .showImageForEmptyUri(R.drawable.ic_header_loading)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(uInfo.header.url, img, options, uInfo.header.fileId);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void login(UInfo uinfo) {
        // The flag and info change before anything is persisted, so callers see the new user even
        // if the writes below fail.
        isLogin = true;
        uInfo = uinfo;
        String strJson = "";

        try {
            JSONObject json = uInfo.header.toJSON();
            strJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
        // commit() writes synchronously, so the new userId is on disk before the cache file below
        // is written.
        editor.putString("userId", uInfo.userId)
                .putString("mobile", uInfo.mobile)
                .putString("head", strJson)
                .putString("key", uInfo.key)
                .putInt("tid", uInfo.tid)
                .putInt("refresh_connect_time", uInfo.refreshTimeKey).commit();

        // The cache path is keyed by the same userId saved above, which is how the constructor
        // finds this file on the next start.
        String path = FileMgr.getUInfoCachePath(context, uInfo.userId);
        OPOTools.writeOPONodeToDiskCache(path, uInfo);

    }

    public void logout() {
        isLogin = false;
        // Must run before any change to uInfo, since the directory path is derived from its
        // userId.
        String path = FileMgr.getTopCachPath(context, uInfo.userId);
        FileMgr.deleteDirctory(path);
        SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
        // Only userId is blanked; mobile, head, key and the per-user settings keep their stored
        // values, and uInfo stays in memory.
        editor.putString("userId", "").commit();
        Intent intent = new Intent("act.home_offline");
        context.sendBroadcast(intent);
    }


    public boolean isShowPrivacy() {
        // Per-user key, e.g. userId "42" gives "42_privacy"; defaults to true, so the privacy
        // screen shows until it is set otherwise.
        String key = uInfo.userId + "_privacy";
        boolean isPrivacy = OPOTools.getSharePreferences(context, "user_account").getBoolean(key, true);
        return isPrivacy;
    }

    public boolean isSetPrivacyAlbum() {
        // Unlike the privacy key there is no underscore, e.g. "42create_password"; defaults to
        // false.
        String key = uInfo.userId + "create_password";
        boolean isCreate = OPOTools.getSharePreferences(context, "user_account").getBoolean(key, false);
        return isCreate;
    }

    public String getAppPwd() {
        String key = uInfo.userId + "app_password";
        // Returns "" while logged out without reading the preferences.
        if (!isLogin)
            return "";
        String appPwd = OPOTools.getSharePreferences(context, "user_account").getString(key, "");
        return appPwd;
    }

    public int getUploadPicQuality(){
        String key=uInfo.userId+"upload_pic_quality";
        // Returns 0 when the user has never saved a quality value.
        int quality=OPOTools.getSharePreferences(context, "user_account").getInt(key,0);
        return quality;
    }

    public void setUploadPicQuality(int quality){
        String key=uInfo.userId+"upload_pic_quality";
        SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
        editor.putInt(key,quality).commit();
    }

    public void setSystemAlbumPic(Picture pic) {
        this.systemAlbumPic = pic;
    }

    public Picture getSystemAlbumPic() {
        return this.systemAlbumPic;
    }

    public void setWebUrl(String url) {
        this.webUrl = url;
    }

    public String getWebUrl() {
        // Falls back to a fixed default address until setWebUrl has been called with a non-null
        // value.
        if (webUrl == null)
            return "http://web.example";
        return this.webUrl;
    }

    /**
     * Held in memory only and not persisted across restarts.
     */
    public void setIsConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean getIsConnect() {
        return isConnect;
    }

    public boolean isIdentify() {
        // This key is not scoped by userId, so the flag is shared by every account on the device.
        boolean flag = OPOTools.getSharePreferences(context, "user_account").getBoolean("identify", false);
        return flag;
    }

    public void setIdentify(boolean value) {
        OPOTools.getEditor(context, "user_account").putBoolean("identify", value).commit();
    }

}
