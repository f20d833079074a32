/*
 * Keeps the user's picture selection on the picture selector screen and sends it on. The selection
 * is a list plus a map from docId to list index; every add, remove or preview result keeps the two
 * in step, and the grid's tick icons read from the map. A count button on a bottom bar calls
 * ensure(), which saves the list and the screen's scroll state into the activity's data bundle and
 * either opens UploadActivity or returns the bundle as a result. A full-screen preview is started
 * with request code 133 and its answer comes back through onActivityResult.
 */
package com.android.opo.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Upload2SelectPicture implements ISelectPicture {

    protected PictureSelectorActivity act;
    protected List<AlbumDoc> lstSelectImage;
    /**
     * Maps each selected docId to its position in lstSelectImage; it must be rebuilt whenever
     * positions shift. If two docs shared a docId, only the last index would be kept.
     */
    private Map<String, Integer> mapSelectImage = new HashMap<>();

    private RelativeLayout bottomBar;
    private TextView selectNumTxt;
    private TextView canSelPicNum;

    public Upload2SelectPicture(PictureSelectorActivity pAct) {
        act = pAct;

        // The selection carried in the activity's bundle is restored, so reopening the screen
        // keeps earlier ticks; with nothing saved it starts empty.
        lstSelectImage = (List<AlbumDoc>) act.data.getSerializable("pic_list");
        if (lstSelectImage == null) {
            lstSelectImage = new ArrayList<>();
        }
        for (int i=0; i<lstSelectImage.size(); i++) {
            String id = lstSelectImage.get(i).docId;
            mapSelectImage.put(id, i);
        }

        bottomBar = (RelativeLayout) pAct.findViewById(R.id.bottom_bar);
        selectNumTxt = (TextView) pAct.findViewById(R.id.sel_picture_count);
        canSelPicNum = (TextView) pAct.findViewById(R.id.can_sel_pic_count);
        selectNumTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensure();
            }
        });
        // Sets the bar's visibility and both counters to match the restored selection before any
        // click.
        bottomBarToggle();
    }

    @Override
    public void onClickCheckBox(AlbumDoc childImage) {
        String id = childImage.docId;
        if (mapSelectImage.containsKey(id)) {
            int selectPos = mapSelectImage.get(id);
            mapSelectImage.remove(id);
            // remove(int) drops by position, so every later item moves down one place; for
            // example, removing b from [a, b, c] moves c from 2 to 1, which is why the map is
            // rewritten for all remaining items.
            lstSelectImage.remove(selectPos);

            for (int i=0; i<lstSelectImage.size(); i++) {
                mapSelectImage.put(lstSelectImage.get(i).docId, i);
            }
        } else {
            // A new pick is refused with a toast once the list has reached the limit; removals are
            // never limited.
            if (lstSelectImage.size() >= getLimitCount()) {
                OPOToast.show(R.drawable.ic_warning,
                        act.getString(R.string.upload_pic_more_than, getLimitCount()));
                return;
            }

            lstSelectImage.add(childImage);
            mapSelectImage.put(id, lstSelectImage.size()-1);
        }

        act.refreshGridView();
        bottomBarToggle();
    }

    @Override
    public void onClickPicture(View v, List<AlbumDoc> lstImage, int currIdx) {
        // The whole album list shown in the grid goes through a global cache rather than the
        // intent; only the current selection, index and limit travel as extras.
        GlobalXUtil.get().putAlbumDocCache("pic_selor_album_list", lstImage);

        Intent i = new Intent(act, PictureHDActivity.class);
        i.putExtra("pic_list", (Serializable) lstSelectImage);
        i.putExtra("position", currIdx);
        i.putExtra("limit", getLimitCount());
        // Request code 133 is the one onActivityResult checks for this preview's answer.
        act.startActivityForResult(i, 133);
        act.enterAnim();
    }

    protected int getLimitCount() {
        return GlobalXUtil.get().config.uploadLimit;
    }

    @Override
    public void handleAdapterView(final PictureSelectorItemViewHolder holder, AlbumDoc child, int idx) {

        String id = child.docId;
        // The tick icon depends only on map membership, so the map must match the list before the
        // grid is refreshed.
        if (!mapSelectImage.containsKey(id)) {
            holder.photoState[idx].setImageResource(R.drawable.ic_unselect_circle);
        } else {
            holder.photoState[idx].setImageResource(R.drawable.ic_select_circle);
        }
    }

    private void bottomBarToggle() {
        int size = lstSelectImage.size();
        int visibility = bottomBar.getVisibility();
        // Visibility changes only on a transition: shown when the first picture is picked, hidden
        // again when the count falls back to zero.
        if (size > 0 && visibility == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
        } else if (size <= 0 && visibility == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        }
        selectNumTxt.setText(String.format("%s(%d)", act.getString(R.string.ensure), size));

        // Integer.MAX_VALUE means no cap, so the counter is hidden rather than showing a
        // meaningless total.
        if (getLimitCount() == Integer.MAX_VALUE) {
            canSelPicNum.setVisibility(View.INVISIBLE);
        } else {
            canSelPicNum.setVisibility(View.VISIBLE);
            canSelPicNum.setText(String.format("%d/%d", size, getLimitCount()));
        }
    }

    protected void ensure() {
        Bundle data = act.data;
        data.putSerializable("pic_list", (Serializable) lstSelectImage);
        data.putInt("pic_selor_lst_pos", act.getCurrScrollPosition());
        data.putInt("pic_selor_top_idx", act.getFoldListIdx());
        data.putInt("pic_selor_list_y", act.getCurrScrollY());

        // Request code 101 means the screen was opened to start an upload, so the upload screen is
        // opened with the bundle; for any other code the bundle goes back to the caller as
        // RESULT_OK.
        if (act.requestCode == 101) {
            Intent i = new Intent(act, UploadActivity.class);
            i.putExtras(data);
            act.startActivity(i);
        } else {
            Intent i = new Intent();
            i.putExtras(data);
            act.setResult(Activity.RESULT_OK, i);
        }
        act.finish();
        act.enterAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PictureHDActivity hands back the selection as ticked there (RESULT_CANCELED) once a tick
        // changed it; back without one gives no data and the selection stays as it was.
        if (requestCode == 133 && data != null) {
            // A preview that returns its own possibly edited selection replaces the current
            // list before either branch runs. On OK it is sent on at once. On cancel the index map
            // is rebuilt from it.
            lstSelectImage = (List<AlbumDoc>) data.getSerializableExtra("pic_list");
            if (resultCode == Activity.RESULT_OK) {
                ensure();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mapSelectImage.clear();
                for (int i=0; i<lstSelectImage.size(); i++) {
                    String id = lstSelectImage.get(i).docId;
                    mapSelectImage.put(id, i);
                }
                act.refreshGridView();
            }
            // Runs after either branch so the bar and counters reflect the replaced list.
            bottomBarToggle();
        }
    }
}
