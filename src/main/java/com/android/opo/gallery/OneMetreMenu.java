/*
 * Action bar for one-metre photos, with collect, share and "more" buttons that call into the
 * gallery activity. The "more" button chooses between two menus by comparing the logged-in user's
 * id with the current photo's userId. The owner menu offers download, modify info, remove and
 * report, and the other menu offers the same entries without remove. Remove goes through a
 * confirmation dialog before doRemove is called.
 */
package com.android.opo.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.opo.R;
import com.android.opo.list.MetreEventChild;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOConfirmDialog;

public class OneMetreMenu extends BaseMenu {
	protected LinearLayout collectIcon, shareIcon, etcIcon;
	private OPOConfirmDialog confirmDialog;
	private MoreMenuDialog ownerMenuDialog, otherMenuDialog;

	public OneMetreMenu(GalleryActivity pAct) {
		super(pAct);
		collectIcon = (LinearLayout) parent.findViewById(R.id.photo_collect_parent);
		shareIcon = (LinearLayout) parent.findViewById(R.id.photo_share_parent);
		etcIcon = (LinearLayout) parent.findViewById(R.id.photo_etc_parent);
		collectIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		etcIcon.setOnClickListener(this);

		confirmDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_do_remove);
		confirmDialog.setButton(R.string.cancel, R.string.remove_btn,
				new OPOConfirmDialog.OnBtnClickListener() {
					@Override
					public void onRightBtnClick() {
						act.doRemove();
					}

					@Override
					public void onLeftBtnClick() {
					}
				});

		// Positions follow the order of getStrIds: 0 download, 1 modify info, 2 remove (after
		// confirmation), 3 report.
		ownerMenuDialog = new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
			@Override
			public void onClick(int pos) {
				switch (pos) {
				case 0:
					act.doDownLoad();
					break;
				case 1:
					act.toModifyInfoActivity();
					break;
				case 2:
					confirmDialog.show();
					break;
				case 3:
					act.doReport();
					break;
				}
			}
		}) {
			@Override
			protected int[] getStrIds() {
				return new int[] { R.string.download, R.string.modify_info, R.string.remove_btn,
						R.string.report };
			}
		};
		// With remove absent, report moves to position 2, so the switch cases differ from the
		// owner menu's.
		otherMenuDialog = new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
			@Override
			public void onClick(int pos) {
				switch (pos) {
				case 0:
					act.doDownLoad();
					break;
				case 1:
					act.toModifyInfoActivity();
					break;
				case 2:
					act.doReport();
					break;
				}
			}
		}) {
			@Override
			protected int[] getStrIds() {
				return new int[] { R.string.download, R.string.modify_info, R.string.report };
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
		case R.id.photo_share_parent:
			// 分享
			act.showShareDialog();
			break;
		case R.id.photo_etc_parent:
			// The cast requires the gallery's current item to be a MetreEventChild; any other type
			// throws ClassCastException here.
			MetreEventChild currChild = (MetreEventChild) act.getCurrChild();
			// 显示一个对话框
			if (UserMgr.get().uInfo.userId.equals(currChild.userId))
				ownerMenuDialog.show();
			else
				otherMenuDialog.show();
			break;
		}
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(act).inflate(R.layout.hor_gallay_one_metre_menu, null);
		return view;
	}

}
