/*
 * Action bar for the user's own one-life photos. It has buttons to modify info, share, and open a
 * "more" menu, and each one calls into the gallery activity. The "more" menu offers download and
 * remove, and remove asks for confirmation before calling doRemove.
 */
package com.android.opo.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPOConfirmDialog;

public class MyOneLifeMenu extends BaseMenu {
	private LinearLayout shareParent, ectParent, modifyInfoParent;
	private MoreMenuDialog menuDialog;
	private OPOConfirmDialog confirmDialog;

	public MyOneLifeMenu(GalleryActivity pAct) {
		super(pAct);
		// The three buttons are found inside parent, and this menu's onClick handles their taps.
		shareParent = (LinearLayout) parent.findViewById(R.id.photo_share_parent);
		ectParent = (LinearLayout) parent.findViewById(R.id.photo_etc_parent);
		modifyInfoParent = (LinearLayout) parent.findViewById(R.id.photo_modify_parent);
		shareParent.setOnClickListener(this);
		ectParent.setOnClickListener(this);
		modifyInfoParent.setOnClickListener(this);

		// 初始化“更多”对话框。
		menuDialog = new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
			@Override
			public void onClick(int pos) {
				// Positions follow the order of getStrIds: 0 is download and 1 is remove.
				switch (pos) {
				case 0:
					act.doDownLoad();
					break;
				case 1:
					confirmDialog.show();
					break;
				}
			}
		}) {
			@Override
			protected int[] getStrIds() {
				return new int[] { R.string.download, R.string.remove_btn };
			}
		};
		// confirmDialog is assigned after the menu is created. That is enough, because the menu
		// listener only reads it when the user taps an entry.
		confirmDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_remove_photo);
		confirmDialog.setButton(R.string.cancel, R.string.remove_btn,
				new OPOConfirmDialog.OnBtnClickListener() {
					@Override
					public void onRightBtnClick() {
						act.doRemove();
					}

					// Cancel only closes the dialog and removes nothing.
					@Override
					public void onLeftBtnClick() {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the tapped button's action runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.photo_modify_parent:
			act.toModifyInfoActivity();
			break;
		case R.id.photo_share_parent:
			act.showShareDialog();
			break;
		case R.id.photo_etc_parent:
			menuDialog.show();
			break;
		}
	}

	@Override
	protected View createView() {
		// Inflated without a root; the base menu uses the returned view as its layout.
		View view = LayoutInflater.from(act).inflate(R.layout.hor_gallay_my_one_life_menu, null);
		return view;
	}

}
