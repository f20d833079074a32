/*
 * Sets up the app-wide managers once per process. On first launch it also copies each file under
 * assets/theme/20002 into that theme's directory, so the default theme exists on disk.
 */
package com.android.opo;

import android.app.Application;

import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//应用入口：进程启动时初始化全局单例，各页面和单独重启的OPOService都用它们
public class OPOApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppInfoMgr.init(this);
		UserMgr.init(this);
		GlobalXUtil.init(this);
		OPOToast.init(this);
		// 默认主题20002随安装包放在assets/theme/20002，第一次启动时拷到主题目录
		if (!FileMgr.isThemeExist(this, "20002")) {
			try {
				for (String name : getAssets().list("theme/20002")) {
					InputStream in = getAssets().open("theme/20002/" + name);
					try {
						// Each asset is read fully into memory and written under its own name. An
						// IOException ends the whole loop and only prints the stack trace.
						FileMgr.writeFile(FileMgr.getThemePath(this, "20002") + File.separator + name, FileMgr.readAll(in));
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
