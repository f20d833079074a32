/*
 * Wraps the Umeng social SDK for two flows, sharing a link or image and fetching WeChat login
 * data, and reports each result to a PlatformActionUIHandler. The SDK listeners run the flow and
 * post MSG_SUCCESS, MSG_CANCEL or MSG_ERROR to the handler, so its hooks run on the handler's
 * thread. Both methods first set the SDK's global Config to turn off its own progress dialog.
 * Every handler use is null-guarded, so callers may pass null when they do not need results.
 */
package com.android.opo.umengshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.android.opo.util.OPOTools;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.Map;

public class UmengUtil {

	public static void shareUrl(final Activity act, SHARE_MEDIA share_media, String title, String desc, String url, String icoUrl, Object imgObj, final PlatformActionUIHandler handler) {
		ShareAction shareAction = new ShareAction(act);
		// Config fields are static and global, so this setting also affects any other SDK call
		// made later.
		Config.dialogSwitch = false;
		Config.dialog = null;
		shareAction.setPlatform(share_media);
		// Text, target link and title are attached only when a link is given; with an empty url
		// only the image, if any, is shared.
		if (!TextUtils.isEmpty(url)) {
			shareAction.withText(desc);
			shareAction.withTargetUrl(url);
			if (!TextUtils.isEmpty(title)) {
				shareAction.withTitle(title);
			}
		}
		shareAction.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				if(handler != null) handler.sendEmptyMessage(PlatformActionUIHandler.MSG_SUCCESS);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				if(handler != null) handler.sendEmptyMessage(PlatformActionUIHandler.MSG_ERROR);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				if(handler != null) handler.sendEmptyMessage(PlatformActionUIHandler.MSG_CANCEL);
			}
		});
		// Only String, File and Bitmap images are attached; a null or any other type shares
		// without an image.
		if(imgObj instanceof String) {
			UMImage image = new UMImage(act, (String)imgObj);
			shareAction.withMedia(image);
		} else if(imgObj instanceof File) {
			UMImage image = new UMImage(act, (File)imgObj);
			shareAction.withMedia(image);
		} else if(imgObj instanceof Bitmap) {
			UMImage image = new UMImage(act, (Bitmap)imgObj);
			shareAction.withMedia(image);
		}
		shareAction.share();
		// Here onStart runs after share() has been started, while authorize calls it before the
		// request.
		if(handler != null) handler.onStart();
	}
	
	public static void authorize(final Activity act, final PlatformActionUIHandler handler) {
		if(handler != null) handler.onStart();
		Config.dialogSwitch = false;
		Config.dialog = null;
		// The platform is fixed to WeChat, whatever platform the caller may want.
		UMShareAPI.get(act).getPlatformInfo(act, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				if(handler != null) {
					try {
						Message msg = new Message();
						String openId = data.get("openid");
						String accessToken = data.get("access_token");
						String logoUrl = data.get("profile_image_url");
						// openid and access_token both pass through OPOTools.digestXOR with the
						// same key, while the avatar url is sent unchanged; the handler receives a
						// three-element String array in that order.
						openId = OPOTools.digestXOR(openId, 1125);
						accessToken = OPOTools.digestXOR(accessToken, 1125);
						msg.obj = new String[]{openId, accessToken, logoUrl};
						msg.what = PlatformActionUIHandler.MSG_SUCCESS;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The stored authorization is deleted right after the data is read, so the
					// next call asks the user again; this runs only when a handler was passed, and
					// its result is ignored.
					UMShareAPI.get(act).deleteOauth(act, SHARE_MEDIA.WEIXIN, new UMAuthListener(){
						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable err) {
						}

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
						
					});
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable err) {
				if(handler != null) handler.sendEmptyMessage(PlatformActionUIHandler.MSG_ERROR);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				if(handler != null) handler.sendEmptyMessage(PlatformActionUIHandler.MSG_CANCEL);
			}
		});
	}

	
}
