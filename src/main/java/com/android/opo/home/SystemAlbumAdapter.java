/*
 * Binds the home screen's strip of system album pages, where each item is a list of AlbumDoc
 * holding up to two photos shown side by side under a date label. A list of exactly three entries
 * is treated as a marker page: its photos stay hidden, a "more" background and text appear, and
 * tapping the page calls toSystemAlbumActivity with null. Photo taps call the same hook with the
 * tapped AlbumDoc; the hook is empty here and SystemAlbumView overrides it. Cell sizes come from
 * the parentWidth passed at construction.
 */
package com.android.opo.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SystemAlbumAdapter extends RecyclerView.Adapter<SystemAlbumAdapter.SimpleViewHolder> {

    private Context mContext;
    private int mCurrentItemId = 0;
    private final RecyclerView mRecyclerView;
    private List<Integer> mItems;
    /**
     * Starts with one empty page, so getItemCount is 1 before data arrives and a blank page with
     * no date or photos is shown.
     */
    private List<List<AlbumDoc>> albumDocs = new ArrayList<List<AlbumDoc>>();
    /**
     * Computed once when the class loads, from whatever AppInfoMgr reports at that moment.
     */
    private static final int MARGIN = AppInfoMgr.get().convertDip2Px(10);
    private int parentWidth;
    private static final float MULTIPLE = 1.1f;

    public SystemAlbumAdapter(Context context, RecyclerView view, int parentWidth) {
        mContext = context;
        mRecyclerView = view;
        this.parentWidth = parentWidth;
        List<AlbumDoc> album = new ArrayList<AlbumDoc>();
        albumDocs.add(album);
    }

    /**
     * An empty incoming list gets one empty page added so the strip still shows a blank item; the
     * caller's list object itself is changed and then kept by reference.
     */
    public void setData(List<List<AlbumDoc>> albumDocs) {
        if (albumDocs.size() == 0) {
            List<AlbumDoc> album = new ArrayList<AlbumDoc>();
            albumDocs.add(album);
        }
        this.albumDocs = albumDocs;
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder holder = new SimpleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.home_system_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Pages must hold at most two photos, or exactly three for the marker page, because the
        // holder has only two image views.
        final List<AlbumDoc> albumDoc = albumDocs.get(position);
        if (albumDoc.size() != 3) {
            holder.time.setVisibility(View.VISIBLE);
            holder.moreTv.setVisibility(View.GONE);
            String curTime = OPOTools
                    .convertTimeStamp2TimeStr((int) (System.currentTimeMillis() / 1000),
                            "yyyy");
            holder.time.setText("");
            // The label uses only the first two photos, so a one-photo page keeps the empty text
            // set above; two photos on different days give two dates joined by a hyphen, and two
            // on one day give a single date, without the year when it is the current year.
            if (albumDoc.size() >= 2) {
                String time1;
                if (OPOTools.convertTimeStamp2TimeStr(albumDoc.get(0).time, "yyyy")
                        .equals(curTime)) {
                    time1 = OPOTools.convertTimeStamp2TimeStr(albumDoc.get(0).time, "MM月dd日");
                } else {
                    time1 = OPOTools.convertTimeStamp2TimeStr(albumDoc.get(0).time, "yy年MM月dd日");
                }
                String time2;
                if (OPOTools.convertTimeStamp2TimeStr(albumDoc.get(1).time, "yyyy")
                        .equals(curTime)) {
                    time2 = OPOTools.convertTimeStamp2TimeStr(albumDoc.get(1).time, "MM月dd日");
                } else {
                    time2 = OPOTools.convertTimeStamp2TimeStr(albumDoc.get(1).time, "yy年MM月dd日");
                }
                if (time1.equals(time2)) {
                    holder.time.setText(time1);
                } else {
                    holder.time.setText(String.format(time1 + "-" + time2));
                }
            }

            // Unused cells are made INVISIBLE rather than GONE so they keep their space and a
            // one-photo page keeps its layout; their listeners are cleared because holders are
            // recycled between pages.
            for (int i = albumDoc.size(); i < holder.iv.length; i++) {
                holder.iv[i].setVisibility(View.INVISIBLE);
                holder.iv[i].setOnClickListener(null);
            }
            // Each cell is (parentWidth - 3*MARGIN)/2 - 2dp wide and 1.1 times that tall; e.g. at
            // density 3 with parentWidth 750, (750 - 90)/2 - 6 = 324 wide and (int)(324 * 1.1) =
            // 356 tall. The 2dp inner margins on each cell make a 4dp gap.
            for (int i = albumDoc.size() - 1; i >= 0; i--) {
                holder.iv[i].setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((parentWidth - MARGIN * 3) / 2 - AppInfoMgr.get().convertDip2Px(2), (int) (((parentWidth - MARGIN * 3) / 2 - AppInfoMgr.get().convertDip2Px(2)) * MULTIPLE));
                switch (i) {
                    case 0:
                        parms.setMargins(0, 0, AppInfoMgr.get().convertDip2Px(2), 0);
                        break;
                    case 1:
                        parms.setMargins(AppInfoMgr.get().convertDip2Px(2), 0, 0, 0);
                        break;
                }
                holder.iv[i].setLayoutParams(parms);
                ImageLoader.getInstance().displayImage(albumDoc.get(i).topPic.url, holder.iv[i]);
                // The index is read back from the tag on click to choose which photo of this page
                // goes to the hook.
                holder.iv[i].setTag(i);
                holder.iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toSystemAlbumActivity(albumDoc.get((Integer) v.getTag()));
                    }
                });
            }
            holder.llParent.setBackgroundResource(R.drawable.ic_system_album_item_back);
            // Removes a page-wide listener a recycled holder may still carry from the marker page.
            holder.llParent.setOnClickListener(null);
        } else {
            holder.time.setVisibility(View.INVISIBLE);
            holder.moreTv.setVisibility(View.VISIBLE);
            // For the three-entry marker page this starts at index 1, so both cells get normal
            // size and margins but stay invisible; the marker's entries are never displayed.
            for (int i = albumDoc.size() - 2; i >= 0; i--) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((parentWidth - MARGIN * 3) / 2 - AppInfoMgr.get().convertDip2Px(2), (int) (((parentWidth - MARGIN * 3) / 2 - AppInfoMgr.get().convertDip2Px(2)) * MULTIPLE));
                switch (i) {
                    case 0:
                        parms.setMargins(0, 0, AppInfoMgr.get().convertDip2Px(2), 0);
                        break;
                    case 1:
                        parms.setMargins(AppInfoMgr.get().convertDip2Px(2), 0, 0, 0);
                        break;
                }
                holder.iv[i].setLayoutParams(parms);
                holder.iv[i].setVisibility(View.INVISIBLE);
            }
            holder.llParent.setBackgroundResource(R.drawable.bg_system_album_more);
            holder.llParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSystemAlbumActivity(null);
                }
            });
        }
        // Runs after either branch: every page is parentWidth - MARGIN wide with MARGIN padding on
        // all sides.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(parentWidth - MARGIN, FrameLayout.LayoutParams.WRAP_CONTENT);
        holder.llParent.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        holder.llParent.setLayoutParams(parms);
    }

    protected void toSystemAlbumActivity(AlbumDoc albumDoc) {
    }

    ;

    @Override
    public int getItemCount() {
        return albumDocs.size();
    }

    /**
     * Looks up the page's views once per inflated layout; iv holds exactly two cells, which caps
     * photos per page.
     */
    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imgParent, llParent;
        public ImageView[] iv;
        public TextView time, moreTv;

        public SimpleViewHolder(View view) {
            super(view);
            this.llParent = (LinearLayout) view.findViewById(R.id.system_album_item_parent);
            this.time = (TextView) view.findViewById(R.id.system_album_item_time);
            this.imgParent = (LinearLayout) view.findViewById(R.id.system_album_item_pic_parent);
            this.moreTv = (TextView) view.findViewById(R.id.system_album_item_more);
            iv = new ImageView[2];
            this.iv[0] = (ImageView) view.findViewById(R.id.system_album_item_pic_1);
            this.iv[1] = (ImageView) view.findViewById(R.id.system_album_item_pic_2);
        }
    }
}
