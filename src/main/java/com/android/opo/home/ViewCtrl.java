/*
 * Base for controllers that each supply one View to a BaseActivity, with optional empty callbacks
 * for refresh, teardown, change, activity results and theme updates. The theme getters cast the
 * activity to HomeActivity, so they work only when the controller belongs to one; otherwise the
 * cast throws ClassCastException.
 */
package com.android.opo.home;

import android.content.Intent;
import android.view.View;

import com.android.opo.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/********************************************************************
 * @Desc: 小窗口的控制
 ********************************************************************/
public abstract class ViewCtrl {

    protected BaseActivity act;

    public ViewCtrl(BaseActivity pAct) {
        this.act = pAct;
    }

    public abstract View getView();

    public void refresh() {
    }

    public void destory() {

    }

    public void change() {

    }

    /**
     * 收到Activity OnActivityResult
     *
     * @param data
     * @param resultCode
     */
    public void onActivityForResult(Intent data, int resultCode) {
    }

    public void refreshTheme() {

    }

    public HomeTheme getTheme() {
        return ((HomeActivity) act).getHomeTheme();
    }

    public DisplayImageOptions getThemeImageOptions() {
        return ((HomeActivity) act).getThemeImageOptions();
    }
}
