/*
 * Holds app-wide shared objects in one lazily created instance: a Volley request queue, a Qiniu
 * upload manager, the disk-cached OPOConfig, album tags and weather entries parsed from assets, an
 * in-memory album document cache, and a few UI state flags. init must run before get returns a
 * non-null instance, and the constructor also configures the global Universal Image Loader.
 * Home-theme helpers find theme files under a folder named by the hash of the configured theme
 * file id. Push registration ties the Tencent push account to the logged-in user, then reports the
 * app's push token to the server through the same request queue.
 */
package com.android.opo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbumTag;
import com.android.opo.gallery.Weather;
import com.android.opo.home.HomeTheme;
import com.android.opo.login.ClientPushRH;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.splash.OPOConfig;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//全局工具集
public class GlobalXUtil {
	private static GlobalXUtil xUtil;
	private RequestQueue queue;
	public OPOConfig config;
	private List<GroupAlbumTag> listAlbumTags;
	private boolean isFromCapture;
	private boolean wasPaused;
	private UploadManager uploadMgr;
	
	/**
	 * Album document lists keyed by object id. Only putAlbumDocCache fills this map, and the
	 * entries stay in memory as long as the singleton does.
	 */
	private Map<String, List<AlbumDoc>> mapLargeAlbumDoc;
	private Map<String, Weather> weatherConfig;

	private static final int THREAD_POOL_SIZE = 5;
	// 内存缓存空间大小
	private static final int MEMORY_CACHE_SIZE = 5 * 1024 * 1024;
	// 磁盘缓存空间大小
	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

	/**
	 * Public and mutable, and zh-CN until some caller changes it.
	 */
	public String httpLanguage = "zh-CN";
	/**
	 * Stays 0 until setConnectStatus is called.
	 */
	private int connectStatus;

	private GlobalXUtil(Context act) {
		// Qiniu's upload host follows the net layer's server setting
		String upHost = Zone.zone0.up.address.toString();
		String server = RequestHandler.getServerURL(upHost);
		// When the resolved server differs from the default zone address, both addresses of a
		// custom zone point at it. The put threshold of Integer.MAX_VALUE keeps Qiniu from
		// switching to chunked upload for any file smaller than that.
		uploadMgr = server.equals(upHost) ? new UploadManager() : new UploadManager(new Configuration.Builder()
				.zone(new Zone(new ServiceAddress(server), new ServiceAddress(server)))
				.putThreshhold(Integer.MAX_VALUE).build());
		
		queue = Volley.newRequestQueue(act);
		
		config = OPOTools.readOPONodeFromDiskCache(
				FileMgr.getSystemConfigFile(act), OPOConfig.class);
		// The collections must exist before getAlbumTagList and getWeatherConfig run below,
		// because both add into them.
		mapLargeAlbumDoc = new HashMap<String, List<AlbumDoc>>();
		listAlbumTags = new ArrayList<GroupAlbumTag>();
		weatherConfig = new HashMap<String, Weather>();
		getAlbumTagList(act);
		getWeatherConfig(act);

		// 注册ImageLoaderConfiguration
		ImageLoaderConfiguration confImg = new ImageLoaderConfiguration.Builder(
				act)
				.threadPoolSize(THREAD_POOL_SIZE)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(MEMORY_CACHE_SIZE)
				.diskCacheSize(DISK_CACHE_SIZE)
				.diskCache(
						new UnlimitedDiskCache(new File(FileMgr
								.getPictureCachePath(act))))
				.memoryCache(new LRULimitedMemoryCache(MEMORY_CACHE_SIZE))
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Runs once per process, because init only builds the instance when none exists.
		ImageLoader.getInstance().init(confImg);
	}

    public String getConnectIP(Context context){
        // Returns an empty string when no IP has been saved yet.
        SharedPreferences sp = OPOTools.getSharePreferences(context, "device_data");
        return sp.getString("ip", "");
    }
    public void setConnectIP(Context context, String ip){
        SharedPreferences.Editor editor = OPOTools.getEditor(context, "device_data");
        // commit writes synchronously, so a getConnectIP call right after this sees the new value.
        editor.putString("ip", ip).commit();
    }

	
	public HomeTheme getHomeTheme(Context act) {
		HomeTheme e = null;
		// Expects config.homeTheme to be non-null whenever config is. The result is null when
		// there is no config, no file id, no readable config.json or bad JSON.
		if (config != null && !TextUtils.isEmpty(config.homeTheme.fileId)) {
			// The folder name is the decimal hashCode of the file id. For example, fileId "abc"
			// gives 96354, so the file read is <themePath>/96354/config.json. getHomeThemeIconPath
			// builds the same folder name.
			String cacheKey = String.valueOf(config.homeTheme.fileId.hashCode());
			String fileName = FileMgr.getHomeThemePath(act) + File.separator
					+ cacheKey + File.separator + "config.json";
			// 读取config.json
			byte[] buffer = FileMgr.readFile(fileName);
			if (buffer != null) {
				String str = new String(buffer);
				try {
					JSONObject jsonObj = new JSONObject(str);
					e = new HomeTheme();
					e.set(jsonObj);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// A partly set HomeTheme is discarded, so callers never get half-parsed data.
					e = null;
				}
			}
		}
		return e;
	}

	public String getHomeThemeIconPath(Context act, String fileName) {
		String path = "";
		if (config != null) {
			String cacheKey = String.valueOf(config.homeTheme.fileId.hashCode());
			path = ImageDownloader.Scheme.FILE.wrap(FileMgr.getHomeThemePath(act) + File.separator + cacheKey + File.separator + fileName);
		}
		return path;
	}
	
	private void getAlbumTagList(Context act){
		String str = FileMgr.readStringFromAssets(act, "album_tag_list.json");
		// A JSONException ends the loop, but tags parsed before the bad entry are kept.
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				GroupAlbumTag e = new GroupAlbumTag();
				e.set(jsonObj);
				listAlbumTags.add(e);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getWeatherConfig(Context act){
		String str = FileMgr.readStringFromAssets(act, "weather.json");
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Weather e = new Weather();
				e.set(jsonObj);
				// Keyed by code for getWeatherFromCode, so a repeated code overwrites the earlier
				// entry.
				weatherConfig.put(e.code, e);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public GroupAlbumTag getAlbumTagFromName(String name){
		GroupAlbumTag tag = null;
		// A linear scan that returns the first tag whose name exactly equals the argument, or
		// null. Stored tag names must not be null.
		for(int i=0;i<listAlbumTags.size();i++){
			if(listAlbumTags.get(i).name.equals(name)){
				tag = listAlbumTags.get(i);
				break;
			}
		}
		return tag;
	}
	
	public int getAlbumTagIndexFromName(String name){
		// Uses the same match as getAlbumTagFromName but returns the position, or -1 when there is
		// no match.
		int index = -1;
		for(int i=0;i<listAlbumTags.size();i++){
			if(listAlbumTags.get(i).name.equals(name)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	public Weather getWeatherFromCode(String code){
		// Returns null for codes absent from weather.json.
		return weatherConfig.get(code);
	}
	
	public List<GroupAlbumTag> getAlbumTagList(){
		// Returns the stored list itself, so a change made by one caller is seen by every other
		// user.
		return listAlbumTags;
	}

	public static void init(Context act) {
		// Only the first call builds the instance. Later calls keep the first one, even when given
		// another context.
		if (xUtil == null) {
			xUtil = new GlobalXUtil(act);
		}
	}

	public static GlobalXUtil get() {
		// Returns null until init has run.
		return xUtil;
	}

	// /////////////////////////////////////////////////////////////////
	// request相关
	// /////////////////////////////////////////////////////////////////
	public void sendRequest(OPORequest r) {
		queue.add(r);
	}

	public void sendRequest(OPORequest r, Object tag) {
		// The tag groups requests so that cancelRequest(tag) can cancel them together.
		r.setTag(tag);
		queue.add(r);
	}
	
	public void removeAlbumDocCache(String objectId){
		mapLargeAlbumDoc.remove(objectId);
	}
	
	public List<AlbumDoc> getAlbumDocCache(String objectId){
		// When no entry exists, a fresh empty list is returned without being stored, so adding to
		// it does not fill the cache.
		List<AlbumDoc> lstAlbumDoc = new ArrayList<AlbumDoc>();
		if(mapLargeAlbumDoc.containsKey(objectId)){
			lstAlbumDoc =  mapLargeAlbumDoc.get(objectId);
		}
		return lstAlbumDoc;
	}
	
	public void putAlbumDocCache(String objectId, List<AlbumDoc> docs){
		mapLargeAlbumDoc.put(objectId, docs);
	}
	
	public void cancelRequest(Object tag){
		queue.cancelAll(tag);
	}
	
	public UploadManager getUploadMgr(){
		return uploadMgr;
	}
	
	public static void unregisterXGPush(BaseActivity act){
		XGPushManager.unregisterPush(act);
	}
	
	public static void registerXGPush(final BaseActivity act){
		// Registration happens only when a push token is already known; otherwise the method does
		// nothing.
		final String token = AppInfoMgr.get().pushToken;
		XGPushConfig.enableDebug(act, true);
		if(!TextUtils.isEmpty(token)){
			final String userId = UserMgr.get().uInfo.userId;
			final String userToken = UserMgr.get().uInfo.token;
			// The Tencent push account is the user id. Only after that registration succeeds is
			// the token sent to the server.
			XGPushManager.registerPush(act, userId, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					final ClientPushRH rh = new ClientPushRH(act, token);
					OPORequest r = new OPORequest(rh, new Response.Listener<RequestHandler>(){
						@Override
						public void onResponse(RequestHandler response) {
							// A non-empty failReason from the handler is shown as a warning toast.
							if(!TextUtils.isEmpty(rh.failReason)){
								OPOToast.show(R.drawable.ic_warning, rh.failReason);
							}else{
								Log.d(GlobalXUtil.class.getSimpleName(), act.getClass().getSimpleName() + "GXPush REG SUCCESS");
							}
						}
					}, new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					GlobalXUtil.get().sendRequest(r);
				}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.d(GlobalXUtil.class.getSimpleName(), act.getClass().getSimpleName() + "GXPush REG FAIL");
				}
			});
		}
	}
	
	public static void initShareSDK(Context act){
		UMShareAPI.get(act);
	}

	/**
	 * @param isFromCapture the isFromCapture to set
	 */
	public void setFromCapture(boolean isFromCapture) {
		this.isFromCapture = isFromCapture;
	}

	/**
	 * @return the isFromCapture
	 */
	public boolean isFromCapture() {
		return isFromCapture;
	}

	/**
	 * @param wasPaused the wasPaused to set
	 */
	public void setWasPaused(boolean wasPaused) {
		this.wasPaused = wasPaused;
	}

	/**
	 * @return the wasPaused
	 */
	public boolean isWasPaused() {
		return wasPaused;
	}

	public void setConnectStatus(int connectStatus){
		this.connectStatus = connectStatus;
	}
	
	public int getConnectStatus(){
		return this.connectStatus;
	}
}
