/*
 * Menu for a life album that is not the user's own. Only like, download and the "more" entry stay
 * visible, and the "more" sheet offers a single report row at index 0.
 */
package com.android.opo.gallery;

import android.view.View;

import com.android.opo.R;

public class OtherLifeAlbumMenu extends BaseMenu {
	protected MoreMenuDialog menuDialog;
	public OtherLifeAlbumMenu(GalleryActivity activity) {
		super(activity);
		secondIcon.setImageResource(R.drawable.ic_download_2);
		thridParent.setVisibility(View.GONE);
		fourthParent.setVisibility(View.GONE);
		menuDialog = new MoreMenuDialog(act,new MoreMenuDialog.OnClickMenuListener() {
			@Override
			public void onClick(int pos) {
				switch(pos){
				case 0:
					act.doReport();
					break;
				}
			}
		}){
			@Override
			protected int[] getStrIds() {
				return new int[]{
						R.string.report
				};
			}
		};
	}
	@Override
	public void onClick(View v) {
		// The third and fourth icons have no cases because their parents are hidden in the
		// constructor.
		switch (v.getId()){
		case R.id.first_icon_parent:
			act.doLike();
			break;
		case R.id.second_icon_parent:
			act.doDownLoad();
			break;
		case R.id.photo_etc_parent:
			menuDialog.show();
			break;
		}
	}
}
