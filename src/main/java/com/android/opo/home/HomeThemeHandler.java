package com.android.opo.home;

import android.content.Context;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.splash.OPOConfigRH;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;

public abstract class HomeThemeHandler {

	private Context context;

	public HomeThemeHandler(Context context) {
		this.context = context;
	}

	public void todo() {
		int width = AppInfoMgr.get().screenWidth;
		int height = AppInfoMgr.get().screenHeight;
		final OPOConfigRH rh = new OPOConfigRH(width, height);
		OPORequest r = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				// An empty failReason counts as success; request errors are ignored by the empty
				// error listener.
				if (TextUtils.isEmpty(rh.failReason)) {
					GlobalXUtil.get().config = rh.config;
					OPOTools.writeOPONodeToDiskCache(FileMgr.getSystemConfigFile(context),
							rh.config);
					String fileId = rh.config.homeTheme.fileId;
					if (!TextUtils.isEmpty(fileId)) {
						// The folder is named by the hash of the fileId, so an already unpacked
						// theme skips the download and a new fileId gets a new folder.
						String unZipPath = FileMgr.getHomeThemePath(context) + File.separator + fileId.hashCode();
						File f = new File(unZipPath);
						if (!f.isDirectory()) {
							String zipPath = FileMgr.getDownloadPath() + File.separator + "HOME_THEME.zip";
							download(zipPath, rh.config.homeTheme.url, unZipPath);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		GlobalXUtil.get().sendRequest(r);

	}

	private void download(final String zipPath, String url, final String unzipPath) {
		OPODownloader downloader = new OPODownloader(url, zipPath) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						// mkdir creates only the last path level, so the theme root must already
						// exist.
						new File(unzipPath).mkdir();
						FileMgr.unZipFolder(zipPath, unzipPath, true);
					} catch (IOException e) {
						e.printStackTrace();
						FileMgr.deleteDirctory(unzipPath);
						new File(zipPath).delete();
						return;
					}
					new File(zipPath).delete();
					finishCallback();
				}
			}

		};
		downloader.execute();
	}
	
	protected abstract void finishCallback();
}
