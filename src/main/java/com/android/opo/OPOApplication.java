package com.android.opo;

import android.app.Application;

import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;

//应用入口：进程启动时初始化全局单例，各页面和单独重启的OPOService都用它们
public class OPOApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppInfoMgr.init(this);
		UserMgr.init(this);
		GlobalXUtil.init(this);
		OPOToast.init(this);
	}
}
