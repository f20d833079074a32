/*
 * Bottom menu shown for a privacy album in the gallery. It sets icons on three of BaseMenu's
 * slots, hides the fourth slot, and routes clicks to GalleryActivity actions. Removing goes
 * through a confirm dialog, and only its right button calls doRemove.
 */
package com.android.opo.gallery;

import android.view.View;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPOConfirmDialog;

public class PrivacyAlbumMenu extends BaseMenu
{
	private OPOConfirmDialog removeDialog;

	public PrivacyAlbumMenu(final GalleryActivity pAct)
	{
		super(pAct);

		firstIcon.setImageResource(R.drawable.ic_import_privary_pic);
		secondIcon.setImageResource(R.drawable.ic_beautify);
		thridIcon.setImageResource(R.drawable.ic_remove_2);
		fourthParent.setVisibility(View.GONE);
		// INVISIBLE keeps this slot's space in the layout, unlike GONE on fourthParent.
		ectParent.setVisibility(View.INVISIBLE);

		removeDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_remove_photo);
		removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
			@Override public void onLeftBtnClick(){}

			@Override public void onRightBtnClick()
			{
				act.doRemove();
			}
		});
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.first_icon_parent:
			act.doDownLoad();
			break;

		case R.id.second_icon_parent:
			act.editPicture();
			break;

		case R.id.thrid_icon_parent:
			removeDialog.show();
			break;

		default:
			break;
		}
	}
}
