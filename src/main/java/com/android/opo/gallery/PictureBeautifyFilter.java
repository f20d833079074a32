/*
 * Drives the filter page. It loads a filter list from a JSON asset and previews the chosen filter
 * on the shared bitmap through a GPUImageView. A background thread renders one thumbnail per
 * filter into the edit directory, then hands off to a Handler that fills the list. Filters with an
 * acv asset become tone-curve filters, and filters without one become pixelation filters. currPos
 * picks the entry, and getResult applies the last previewed filter to the activity's bitmap.
 */
package com.android.opo.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureBeautifyFilter {

    /**
     * Message code sent once every thumbnail has been written.
     */
    private static final int SUCCESS = 1;


    private PictureBeautifyActivity act;
    private View parent;
    private GPUImageView gpuImageView;
    private GPUImage gpuImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutMgr;
    /**
     * Set only by switchFilterTo. getResult reuses this instance, because getFilterForType builds
     * a new filter on each call.
     */
    private GPUImageFilter mFilter;
    private List<FilterType> lstPictureFilter = new ArrayList<>();
    /**
     * Index into lstPictureFilter. The activity skips applying the filter when this is 0.
     */
    private int currPos = 0;
    private OPOProgressDialog progressDialog;

    public PictureBeautifyFilter(PictureBeautifyActivity pAct) {
        act = pAct;
        parent = LayoutInflater.from(act).inflate(R.layout.picture_beautify_filter, null);
        progressDialog = new OPOProgressDialog(act).setMessage(R.string.loading_dialog_msg);

        gpuImageView = (GPUImageView) parent.findViewById(R.id.gpuimage);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage = new GPUImage(act);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        layoutMgr = new LinearLayoutManager(act);
        layoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutMgr);

        getFilterTypeList();
    }

    protected int getCurrPos() {
        return currPos;
    }

    public void refresh() {
        // For example, a 1080x1440 bitmap gives a ratio of 0.75. It needs a non-empty filter list,
        // because get(currPos) runs right away.
        float ratio = (float) act.bitmap.getWidth() / act.bitmap.getHeight();
        gpuImageView.setRatio(ratio);
        gpuImageView.setImage(act.bitmap);
        switchFilterTo(lstPictureFilter.get(currPos));

        Thread task = new Thread() {
            @Override
            public void run() {
                Bitmap nBitmap = null;
                GPUImage thumbImage = new GPUImage(act);
                // The thumbnail height keeps the aspect ratio. A width of 200 on a 1080x1440
                // bitmap gives 1.333 × 200 = 266 after the int cast.
                int nWidht = act.getResources().getDimensionPixelSize(R.dimen.sspb_pic_h);
                float fRatio = (float) act.bitmap.getHeight() / act.bitmap.getWidth();
                int nHeight = (int) (fRatio * nWidht);
                for (int i = 0; i < lstPictureFilter.size(); i++) {
                    // A fresh scaled copy is made on every pass, because
                    // getBitmapWithFilterApplied returns a new filtered bitmap.
                    nBitmap = Bitmap.createScaledBitmap(act.bitmap, nWidht, nHeight, true);
                    FilterType f = lstPictureFilter.get(i);
                    thumbImage.setImage(nBitmap);
                    GPUImageFilter gpuImageFilter = getFilterForType(f.id);
                    if (gpuImageFilter != null) {
                        thumbImage.setFilter(gpuImageFilter);
                    }
                    nBitmap = thumbImage.getBitmapWithFilterApplied();
                    byte[] data = OPOTools.Bitmap2Bytes(nBitmap, 80);
                    // Named by filter id inside the edit directory, which the activity deletes in
                    // onDestroy.
                    String filename = getThumbSavePath() + File.separator + f.id;
                    FileMgr.writeFile(filename, data);
                    f.path = "file://" + filename;
                    // drop the stale disk cache entry of this thumbnail
                    ImageLoader.getInstance().getDiskCache().get(f.path).delete();
                }
                // Recycles the bitmap from the final pass.
                if (nBitmap != null) {
                    nBitmap.recycle();
                }
                // The adapter is set through the handler so the RecyclerView is touched on the
                // handler's thread, not on this worker.
                handler.sendEmptyMessage(SUCCESS);
            }
        };
        task.start();
    }

    public String getThumbSavePath() {
        String path = FileMgr.getGalleryPicEditPath(act);
        return path;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. That is
     * the thread running the activity's onCreate.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    recyclerView.setAdapter(new ThumbAdapter());
                    recyclerView.scrollToPosition(currPos);
                    break;
            }
        }
    };

    /**
     * Each array element becomes a FilterType through set. A JSONException stops the loop and
     * keeps the entries added so far.
     */
    private void getFilterTypeList() {
        String result = FileMgr.readStringFromAssets(act, "cuvers/pic_filter_list.json");
        try {
            JSONArray jsonArr = new JSONArray(result);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                FilterType filter = new FilterType();
                filter.set(jsonObj);
                lstPictureFilter.add(filter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void switchFilterTo(final FilterType f) {
        mFilter = getFilterForType(f.id);
        gpuImageView.setFilter(mFilter);
    }

    /**
     * A linear search takes the acv of the first entry with the id. With no match or an empty acv,
     * a pixelation filter is returned. If opening the asset throws, the tone-curve filter created
     * just before is still returned.
     */
    private GPUImageFilter getFilterForType(int id) {
        String acv = "";
        GPUImageFilter filter = null;
        for (int i = 0; i < lstPictureFilter.size(); i++) {
            FilterType f = lstPictureFilter.get(i);
            if (f.id == id) {
                acv = f.acv;
                break;
            }
        }
        try {
            if (!TextUtils.isEmpty(acv)) {
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).
                        setFromCurveFileInputStream(act.getResources().getAssets().open(acv));
            } else {
                filter = new GPUImagePixelationFilter();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView name;
        View isSelect;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.item_txt);
            picture = (ImageView) v.findViewById(R.id.item_pic);
            isSelect = v.findViewById(R.id.item_is_select);
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.picture_beautify_filter_item, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The click handler captures f and position as they were at bind time, and both are
            // re-bound on each notifyItemChanged.
            final FilterType f = lstPictureFilter.get(position);
            holder.name.setText(f.name);
            ImageLoader.getInstance().displayImage(f.path, holder.picture);
            if (currPos == position) {
                holder.isSelect.setVisibility(View.VISIBLE);
                holder.name.setTextColor(act.getResources().getColor(R.color.common_title_bar));
            } else {
                holder.isSelect.setVisibility(View.GONE);
                holder.name.setTextColor(Color.WHITE);
            }
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-binds the old and new rows so the marker and text color move. It then
                    // rebuilds the preview filter, which also replaces mFilter.
                    if (position != currPos) {
                        int oldPos = currPos;
                        currPos = position;
                        notifyItemChanged(currPos);
                        notifyItemChanged(oldPos);
                        recyclerView.scrollToPosition(currPos);
                        switchFilterTo(f);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return lstPictureFilter.size();
        }

    }

    public View getView() {
        return parent;
    }

    public void getResult() {
        // Uses the separate offscreen gpuImage rather than the preview view. mFilter is null only
        // if refresh never ran.
        if (mFilter != null) {
            gpuImage.setFilter(mFilter);
            act.bitmap = gpuImage.getBitmapWithFilterApplied(act.bitmap);
        }
    }
}
