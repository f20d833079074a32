/*
 * Strategy the picture selector delegates to: how grid items are decorated, and what checkbox
 * taps, picture taps and returning child results do.
 */
package com.android.opo.selector;

import android.content.Intent;
import android.view.View;

import com.android.opo.album.AlbumDoc;

import java.util.List;

public interface ISelectPicture {

    public void handleAdapterView(PictureSelectorItemViewHolder holder, AlbumDoc child, int viewPos);

    public void onClickCheckBox(AlbumDoc image);

    public void onClickPicture(View v, List<AlbumDoc> lstImage, int currIdx);

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
