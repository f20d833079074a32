/*
 * Fills the gallery's bottom menu for the local album with icons for import to a cloud album,
 * import to a privacy album, beautify and remove, and hides the extra entry. Clicks go to the
 * activity's shareToAlbum, shareToPrivacy, editPicture, or a confirm dialog whose right button
 * calls doRemove.
 */
package com.android.opo.gallery;

import android.view.View;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPOConfirmDialog;

/**
 * 预览栏菜单
 * @see com.android.opo.gallery.BaseMenu
 */
public class SystemAlbumMenu extends BaseMenu {
    private OPOConfirmDialog removeDialog;

    public SystemAlbumMenu(GalleryActivity pAct) {
        super(pAct);
        firstIcon.setImageResource(R.drawable.ic_import_to_cloud_album);
        secondIcon.setImageResource(R.drawable.ic_import_to_priv_album);
        thridIcon.setImageResource(R.drawable.ic_beautify);
        fourthIcon.setImageResource(R.drawable.ic_remove_2);
        ectParent.setVisibility(View.INVISIBLE);
        removeDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_remove_photo);
        removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                act.doRemove();
            }

            @Override
            public void onLeftBtnClick() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_icon_parent:
                act.shareToAlbum();
                break;
            case R.id.second_icon_parent:
                ((SystemAlbumGalleryActivity) act).shareToPrivacy();
                break;
            case R.id.thrid_icon_parent:
                act.editPicture();
                break;
            case R.id.fourth_icon_parent:
                removeDialog.show();
                break;
        }

    }

}
