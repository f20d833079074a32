/*
 * Lets the user pick one picture and return it directly. Each grid item's state badge is hidden,
 * and checkbox taps and child results are ignored. Tapping a picture puts that AlbumDoc in the
 * result intent under "pic", closes the selector with RESULT_OK and plays a slide-left transition.
 */
package com.android.opo.selector;

import android.content.Intent;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;

import java.util.List;

public class CHCover2SelectPicture implements ISelectPicture {

    private PictureSelectorActivity act;

    public CHCover2SelectPicture(PictureSelectorActivity pAct) {
        act = pAct;
    }

    @Override
    public void handleAdapterView(PictureSelectorItemViewHolder holder, AlbumDoc child, int viewPos) {
        holder.photoState[viewPos].setVisibility(View.GONE);
    }

    @Override
    public void onClickCheckBox(AlbumDoc image) {
    }

    @Override
    public void onClickPicture(View v, List<AlbumDoc> imageList, int currentPos) {
        AlbumDoc childImage = imageList.get(currentPos);
        Intent i = new Intent();
        i.putExtra("pic", childImage);
        act.setResult(PictureSelectorActivity.RESULT_OK, i);
        act.finish();
        // This runs after finish() so the slide animation applies to this selector as it closes.
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
