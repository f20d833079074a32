/*
 * Sends the tapped picture through a crop screen before the selector closes. A tap passes the
 * picture's detail URL to CutPhotoActivity under "filePath", using request code 119. When that
 * screen reports RESULT_OK, the selector ends with RESULT_OK and no data. Checkbox taps do
 * nothing, and every item's state badge stays hidden.
 */
package com.android.opo.selector;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.upload.CutPhotoActivity;

import java.util.List;

public class CHHeader2SelectPicture implements ISelectPicture {

    private PictureSelectorActivity act;

    public CHHeader2SelectPicture(PictureSelectorActivity pAct) {
        act = pAct;
    }

    @Override
    public void onClickCheckBox(AlbumDoc image) {
    }

    @Override
    public void onClickPicture(View v, List<AlbumDoc> imageList, int currentPos) {
        AlbumDoc childImage = imageList.get(currentPos);
        Intent i = new Intent(act, CutPhotoActivity.class);
        i.putExtra("filePath", childImage.detailPic.url);
        // The crop screen's result comes back through the activity, which must forward it to
        // onActivityResult below.
        act.startActivityForResult(i, 119);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or a cancelled crop, leaves the selector open so another
        // picture can be chosen.
        if (requestCode == 119 && resultCode == Activity.RESULT_OK) {
            act.setResult(Activity.RESULT_OK);
            act.finish();
        }
    }

    @Override
    public void handleAdapterView(PictureSelectorItemViewHolder holder, AlbumDoc child, int viewPos) {
        holder.photoState[viewPos].setVisibility(View.GONE);
    }

}
