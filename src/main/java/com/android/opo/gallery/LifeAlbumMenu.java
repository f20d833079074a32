/*
 * Binds the photo bar of the user's own life album to actions on the owning GalleryActivity. Like,
 * download and beautify call the activity at once. Remove first asks for confirmation in a dialog.
 * The "more" entry opens a bottom sheet whose three rows map by position to comment, modify info
 * and set as cover.
 */
package com.android.opo.gallery;

import android.view.View;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPOConfirmDialog;

/**
 * 生活相册用到的菜单
 */
public class LifeAlbumMenu extends BaseMenu {
	private MoreMenuDialog menuDialog;
	private OPOConfirmDialog removeDialog;
	
	public LifeAlbumMenu(GalleryActivity activity){
		super(activity);
		secondIcon.setImageResource(R.drawable.ic_download_2);
		thridIcon.setImageResource(R.drawable.ic_beautify);
		fourthIcon.setImageResource(R.drawable.ic_remove_2);
		
		// The pos passed here is the row's index in the array returned by getStrIds below, so
		// reordering that array means changing these cases too.
		menuDialog = new MoreMenuDialog(act,new MoreMenuDialog.OnClickMenuListener() {
			@Override
			public void onClick(int pos) {
				switch(pos){
				case 0:
					act.toAlreadyCommentActivity();
					break;
				case 1:
					act.toModifyInfoActivity();
					break;
				case 2:                  
					act.setCover();
					break;
				}
			}
		}){
			@Override
			protected int[] getStrIds() {
				return new int[]{
						R.string.comment,R.string.modify_info,
						R.string.set_as_cover
				};
			}
		};
		
		removeDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_remove_photo);
		// Only the right-hand button runs the removal; the left-hand one does nothing here.
		removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				act.doRemove();
			}
			
			@Override
			public void onLeftBtnClick(){}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.first_icon_parent:
			act.doLike();
			break;
		case R.id.second_icon_parent:
			act.doDownLoad();
			break;
		case R.id.thrid_icon_parent:
			act.editPicture();
			break;
		case R.id.fourth_icon_parent:
			removeDialog.show();
			break;
		case R.id.photo_etc_parent:
			menuDialog.show();
			break;
		}
	}

}
