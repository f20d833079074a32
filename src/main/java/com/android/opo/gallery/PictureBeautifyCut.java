/*
 * Drives the crop page: a crop view plus a horizontal row of buttons built from two parallel
 * arrays. Button 0 rotates the image and the other buttons choose an aspect-ratio crop mode.
 * curPos marks the chosen ratio and keeps that button disabled. getResult writes the crop back
 * into the activity's shared bitmap.
 */
package com.android.opo.gallery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.opo.R;
import com.android.opo.ui.widget.CropImageView;

public class PictureBeautifyCut {
    /**
     * Index-aligned with CROP_MODE_ARRAY. Index 0 is the rotate button, and the rest are ratio
     * buttons.
     */
    private static final int[] BTN_DRAWABLES = {
            R.drawable.pic_rotate_btn_selector,

            R.drawable.cut_ratio_free_btn_selector,
            R.drawable.cut_ratio_9_16_btn_selector,
            R.drawable.cut_ratio_3_4_btn_selector,
            R.drawable.cut_ratio_1_1_btn_selector,
            R.drawable.cut_ratio_4_3_btn_selector,
            R.drawable.cut_ratio_16_9_btn_selector,
    };
    /**
     * Entry 0 is reached only if curPos is 0, which the menu never sets, because a tap at position
     * 0 rotates instead.
     */
    private static final CropImageView.CropMode[] CROP_MODE_ARRAY = {
            CropImageView.CropMode.RATIO_CUSTOM,

            CropImageView.CropMode.RATIO_FREE,
            CropImageView.CropMode.RATIO_9_16,
            CropImageView.CropMode.RATIO_3_4,
            CropImageView.CropMode.RATIO_1_1,
            CropImageView.CropMode.RATIO_4_3,
            CropImageView.CropMode.RATIO_16_9,
    };

    private PictureBeautifyActivity act;
    private View parent;
    private CropImageView cropImageView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutMgr;

    /**
     * Starts at 1, so the free ratio is chosen on entry.
     */
    private int curPos = 1;

    public PictureBeautifyCut(PictureBeautifyActivity pAct) {
        act = pAct;
        parent = LayoutInflater.from(act).inflate(R.layout.picture_beautify_cut, null);
        cropImageView = (CropImageView) parent.findViewById(R.id.crop_image_view);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        layoutMgr = new LinearLayoutManager(act);
        layoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.setAdapter(new MenuAdapter());
    }

    /**
     * Requires act.bitmap to be set. It reapplies the current ratio mode after loading the image
     * with a frame scale of 0.95.
     */
    public void refresh() {
        cropImageView.setImageBitmap(act.bitmap);
        cropImageView.setInitialFrameScale(0.95f);
        cropImageView.setCropMode(CROP_MODE_ARRAY[curPos]);
    }

    public void getResult() {
        // Replaces the shared bitmap, so the filter step that follows works on the cropped image.
        act.bitmap = cropImageView.getCroppedBitmap();
    }

    public void setRedraw(boolean redraw) {
        cropImageView.setRedraw(redraw);
    }

    public View getView() {
        return parent;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        Button btn;

        public ViewHolder(View v) {
            super(v);
            btn = (Button) v.findViewById(R.id.item_btn);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.picture_beautify_cut_item, null);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.btn.setBackgroundResource(BTN_DRAWABLES[position]);
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap rotates by -90 degrees and leaves curPos alone. For a new ratio,
                    // both the old and new rows are re-bound so the disabled state moves.
                    if (position == 0) {
                        cropImageView.rotateImage(-90);
                    } else if (position != curPos) {
                        int oldPos = curPos;
                        curPos = position;
                        notifyItemChanged(curPos);
                        notifyItemChanged(oldPos);
                        recyclerView.scrollToPosition(curPos);
                        cropImageView.setCropMode(CROP_MODE_ARRAY[curPos]);
                    }
                }
            });
            // The chosen ratio button is disabled so it can't be picked twice. The rotate button
            // is never disabled.
            if (curPos == position) {
                holder.btn.setEnabled(false);
            } else {
                holder.btn.setEnabled(true);
            }
        }

        @Override
        public int getItemCount() {
            return BTN_DRAWABLES.length;
        }

    }
}
