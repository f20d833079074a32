/*
 * Base class for the app's screens: it tracks how many of them are started so that a return from
 * the background can pass through the lock screen, and it gives subclasses back handling,
 * transition animations, the status bar height and a tinted status bar. onStart and onStop keep a
 * static count shared by every screen. When the count falls to zero, the wasPaused flag in
 * GlobalXUtil is set. The next onResume of any screen other than the lock screen then either
 * clears that flag (after a capture, or when no app password is set) or brings the lock screen to
 * the front.
 */
package com.android.opo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.opo.login.UserMgr;
import com.readystatesoftware.systembartint.SystemBarTintManager;

//Activity基类：返回处理、切换动画、状态栏、应用锁
public class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
	// 状态栏高度，onCreate中取得
	public int statusBarHeight;
	// 本应用已start未stop的Activity数，为0时应用在后台
	private static int startedCount;
	// 锁屏页按类名打开，基类不依赖具体页面
	private static final String LOCK_SCREEN = "com.android.opo.setting.LockScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarHeight = getStatusBarHeight();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startedCount++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When one screen opens another, the new one starts before the old one stops, so the count
		// only reaches 0 when no screen of the app is started.
		startedCount--;
		if (startedCount == 0) {
			GlobalXUtil.get().setWasPaused(true);
		}
	}

	// 从后台回来且设了应用密码时先进锁屏（拍照回来除外）
	@Override
	protected void onResume() {
		super.onResume();
		GlobalXUtil xUtil = GlobalXUtil.get();
		if (xUtil.isWasPaused() && !getClass().getName().equals(LOCK_SCREEN)) {
			if (xUtil.isFromCapture() || TextUtils.isEmpty(UserMgr.get().getAppPwd())) {
				xUtil.setWasPaused(false);
				xUtil.setFromCapture(false);
			} else {
				Intent intent = new Intent().setClassName(this, LOCK_SCREEN);
				// REORDER_TO_FRONT brings an existing lock screen instance forward instead of
				// stacking a new one each time a screen resumes.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		onClickBack();
	}

	// 返回：默认关闭页面
	public void onClickBack() {
		finish();
		exitAnim();
	}

	public void enterAnim() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void exitAnim() {
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	// 进入系统相册
	public void systemEnterAnim() {
		overridePendingTransition(R.anim.push_system_in_in, R.anim.push_system_in_out);
	}

	// 离开系统相册
	public void systemExitAnim() {
		overridePendingTransition(R.anim.push_system_down_in, R.anim.push_system_down_out);
	}

	public int getStatusBarHeight() {
		int height = 0;
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// An id of 0 means the platform has no such dimen, so the height stays 0.
		if (resId > 0) {
			height = getResources().getDimensionPixelSize(resId);
		}
		return height;
	}

	// 沉浸式状态栏，颜色为color资源
	protected void setStatusColor(int color) {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so on older devices the status bar is
		// left unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(color);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
