/*
 * Action bar for one-life photos shared by someone else. Collect and download act directly through
 * the gallery activity, while the report button opens a "more" menu with a single entry that calls
 * doReport. No remove or modify actions are offered for these photos.
 */
package com.android.opo.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.opo.R;

//别人分享的一生菜单
public class OtherOneLifeMenu extends BaseMenu {
    private LinearLayout collectParent, downLoadParent, reportParent;
    private MoreMenuDialog menuDialog;

    public OtherOneLifeMenu(GalleryActivity pAct) {
        super(pAct);
        collectParent = (LinearLayout)parent.findViewById(R.id.photo_collect_parent);
        downLoadParent = (LinearLayout)parent.findViewById(R.id.photo_download_parent);
        reportParent = (LinearLayout)parent.findViewById(R.id.photo_report_parent);

        // All three buttons share this menu's onClick, which dispatches on the view id.
        collectParent.setOnClickListener(this);
        downLoadParent.setOnClickListener(this);
        reportParent.setOnClickListener(this);

        //初始化“更多”对话框。
        menuDialog = new MoreMenuDialog(act,new MoreMenuDialog.OnClickMenuListener() {
            @Override
            public void onClick(int pos) {
                // The menu has only one entry, so only position 0 is handled.
                switch (pos) {
                    case 0:
                        act.doReport();
                        break;
                }
            }
        }) {
            @Override
            protected int[] getStrIds() {
                return new int[]{R.string.report};
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the tapped button's action runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.photo_collect_parent:
                act.doCollect();
                break;
            case R.id.photo_download_parent:
                act.doDownLoad();
                break;
            case R.id.photo_report_parent:
                // Report is not sent at once; the user must pick it again from the one-item menu.
                menuDialog.show();
                break;
        }
    }

    @Override
    protected View createView() {
        // Inflated without a root; the base menu uses the returned view as its layout.
        View view =  LayoutInflater.from(act).inflate(R.layout.hor_gallay_other_one_life_menu, null);
        return view;
    }
}
