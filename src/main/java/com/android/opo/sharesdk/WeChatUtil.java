/*
 * Shares a web page to a ShareSDK platform chosen by name. The two public overloads differ only in
 * whether the thumbnail is a Bitmap or a file path. Both delegate to the private overload, which
 * fills in the title, text and URL, sets the webpage share type and reports the outcome to the
 * given handler.
 */
package com.android.opo.sharesdk;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.opo.umengshare.PlatformActionUIHandler;

import java.util.HashMap;

public class WeChatUtil {

	public static void shareURL(String platName, String title, String desc, String url, Bitmap image, PlatformActionUIHandler handler) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setImageData(image);
		shareURL(platName, title, desc, url, sp, handler);
	}

	public static void shareURL(String platName, String title, String desc, String url, String imagePath, PlatformActionUIHandler handler) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setImagePath(imagePath);
		shareURL(platName, title, desc, url, sp, handler);
	}

	// 以网页形式分享到微信好友/朋友圈，结果经handler回到主线程
	private static void shareURL(String platName, String title, String desc, String url, Platform.ShareParams sp, final PlatformActionUIHandler handler) {
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(desc);
		sp.setUrl(url);
		Platform plat = ShareSDK.getPlatform(platName);
		// Results are posted as messages rather than handled here, so the handler's callbacks run
		// on its own thread. Success carries the result map, error carries the Throwable, and
		// cancel carries nothing.
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendMessage(handler.obtainMessage(PlatformActionUIHandler.MSG_SUCCESS, res));
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendMessage(handler.obtainMessage(PlatformActionUIHandler.MSG_ERROR, t));
			}

			@Override
			public void onCancel(Platform platform, int action) {
				handler.sendEmptyMessage(PlatformActionUIHandler.MSG_CANCEL);
			}
		});
		plat.share(sp);
	}
}
