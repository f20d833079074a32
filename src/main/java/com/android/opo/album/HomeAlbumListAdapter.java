/*
 * Shows albums as list rows for a home screen or an album list. With isHome set, the first album
 * gets its own header row, built as a LifeAlbum, and the remaining albums are packed two per row.
 * Without it, every row holds a pair of albums. getCount, getItem and getItemViewType share the
 * same row arithmetic, and getView picks the header or pair layout from the type that getItem
 * returns. Recycled row views keep their widgets in tag holders, and covers load through Universal
 * Image Loader with one option set per layout. Subclasses decide what a tap does by implementing
 * onClickAlbum.
 */
package com.android.opo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

/**
 * Row layout depends on IDS.length, which is the number of album slots per pair row, so adding a
 * column to IDS changes getCount, getItem and the holders together.
 */
public abstract class HomeAlbumListAdapter extends BaseAdapter {
    private final String TAG = HomeAlbumListAdapter.class.getSimpleName();

    /**
     * These view type values must stay within 0 to getViewTypeCount() - 1 because ListView uses
     * them to pick recycled views.
     */
    private final int SINGLE = 0;
    private final int DOUBLE = 1;
    /**
     * Each inner array lists the widget ids for one slot in a fixed order: parent, photo, name,
     * photo count, tips, member count, member icon, photo icon. DoubleViewHolder reads them by
     * that position.
     */
    private final int[][] IDS = new int[][]{
            {R.id.item_parent_1, R.id.image_photo, R.id.text_name, R.id.text_photo_count,
                    R.id.text_photo_tips, R.id.text_member_count, R.id.ic_member_1, R.id.ic_photo},
            {R.id.item_parent_2, R.id.image_photo_2, R.id.text_name_2, R.id.text_photo_count_2,
                    R.id.text_photo_tips_2, R.id.text_member_count_2, R.id.ic_member_2, R.id.ic_photo_2}
    };

    private Context context;
    private List<Album> lstAlbum;
    private boolean isHome;

    /**
     * The pair-row cover size. headerPhotoSize is used both to size the header image and to crop
     * its bitmap.
     */
    private Point itemPhotoSize;
    private Point headerPhotoSize;

    private DisplayImageOptions singleOptions;
    private DisplayImageOptions doubleOptions;

    public HomeAlbumListAdapter(Context context, List<Album> lstAlbum, boolean fromHome) {
        this.context = context;
        this.lstAlbum = lstAlbum;
        this.isHome = fromHome;

        itemPhotoSize = AppInfoMgr.get().getGroupAlbumCoverSize();
        headerPhotoSize = AppInfoMgr.get().getLifeAlbumCoverSize();
        // Header covers are kept in ARGB_8888 and cropped to the header size before display.
        // Pair-row covers below use RGB_565 with no preprocessing.
        singleOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_home_album_default_1)
                .showImageOnFail(R.drawable.bg_home_album_default_1)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_1)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // The crop uses headerPhotoSize, which the constructor assigned just
                        // above, so the field is set before any image is processed.
                        return OPOTools.cutPhotoToFitView(bmp, headerPhotoSize.x, headerPhotoSize.y);
                    }
                })
                .build();
        doubleOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_home_album_default_2)
                .showImageOnFail(R.drawable.bg_home_album_default_2)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_2)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /**
     * Only images bound after this call use the new options. Because it replaces the whole option
     * set, the header crop is lost unless the caller adds it again.
     */
    public final void setSingleOptions(DisplayImageOptions opts) {
        singleOptions = opts;
    }

    /**
     * Returns the pair-row cover size, not the header size.
     */
    public Point getPictureSize() {
        return itemPhotoSize;
    }

    @Override
    public int getCount() {
        // Example: with isHome and 5 albums there is 1 header plus ceil(4/2) = 2 pair rows, 3 in
        // all. Without isHome, 5 albums give ceil(5/2) = 3 rows. An empty list gives 0 either way.
        int n = lstAlbum.size();
        if (n > 0) {
            if(isHome) {
                n = (int) Math.ceil((double) (n - 1) / IDS.length) + 1;
            } else {
                n = (int) Math.ceil((double) n / IDS.length);
            }
        }

        return n;
    }

    @Override
    public Object getItem(int i) {

        // s skips the album already used by the header, and i is rebased so that pair rows count
        // from 0.
        int s = 0;
        if(isHome) {
            if (i == 0) {
                return lstAlbum.get(0);
            } else {
                s = 1;
                i = i - 1;
            }
        }

        // Slots past the end of the list stay null, so an odd album count leaves the last row with
        // an empty second slot.
        Album[] albumRow = new Album[IDS.length];
        for (int j = 0; j < albumRow.length; j++) {
            // Example: with isHome, position 2 becomes i = 1 and s = 1, which gives indices 3 and
            // 4.
            int index = IDS.length * i + j + s;
            Album album = null;
            if (index < lstAlbum.size()) {
                album = lstAlbum.get(index);
            }
            albumRow[j] = album;
        }
        return albumRow;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Only the home header position returns a single Album, and every other position returns
        // an Album[] row. getItem builds a new array on each call, and it runs again inside
        // getView.
        if (getItem(position) instanceof Album) {
            type = SINGLE;
        } else {
            type = DOUBLE;
        }
        return type;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View retView;
        // ListView only passes back a convertView of the same view type, so each branch can cast
        // its holder from the tag.
        if (getItemViewType(i) == DOUBLE) {
            retView = getDoubleView(view, i);
        } else {
            retView = getSingleView(view, i);
        }

        return retView;
    }

    private View getDoubleView(View view, final int i) {
        DoubleViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_album_list_item, null);
            holder = new DoubleViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DoubleViewHolder) view.getTag();
        }

        Album[] rowAlbum = (Album[]) getItem(i);
        for (int j = 0; j < rowAlbum.length; j++) {
            final Album album = rowAlbum[j];
            if (album != null) {
                // Visibility is reset on every bind because a recycled row may have had this slot
                // hidden as empty.
                holder.parents[j].setVisibility(View.VISIBLE);
                holder.photoCounts[j].setVisibility(View.VISIBLE);
                holder.photoIcs[j].setVisibility(View.VISIBLE);
                holder.photoCounts[j].setText(String.valueOf(album.docNum));
                holder.names[j].setText(album.name);

                if (album instanceof GroupAlbum) {
                    final GroupAlbum groupAlbum = (GroupAlbum) album;
                    holder.memberCounts[j].setText(String.valueOf(groupAlbum.userNum));
                    holder.memberCounts[j].setVisibility(View.VISIBLE);
                    holder.memberIcs[j].setVisibility(View.VISIBLE);
                    holder.tipss[j].setVisibility(View.VISIBLE);
                    // The tips badge shows the count of new photos only when it is nonzero.
                    if (groupAlbum.newPic != 0) {
                        holder.tipss[j].setVisibility(View.VISIBLE);
                        holder.tipss[j].setText(String.valueOf(groupAlbum.newPic));
                    } else {
                        holder.tipss[j].setVisibility(View.GONE);
                    }
                } else if(album instanceof PrivacyAlbum) {
                    // Privacy albums hide the real photo count and always show one member.
                    holder.photoCounts[j].setText("***");
                    holder.memberCounts[j].setText("1");
                    holder.memberCounts[j].setVisibility(View.VISIBLE);
                    holder.memberIcs[j].setVisibility(View.VISIBLE);
                    holder.tipss[j].setVisibility(View.GONE);
                } else {
                    holder.memberCounts[j].setVisibility(View.INVISIBLE);
                    holder.memberIcs[j].setVisibility(View.INVISIBLE);
                    holder.tipss[j].setVisibility(View.GONE);
                }

                // pos combines the adapter position and the slot to choose a placeholder colour.
                // For example, row 1, slot 0 gives 3. Type 3 albums skip cover loading and show
                // the privacy background.
                if (album.type != 3) {
                    int pos = IDS.length * i + j + 1;
                    holder.photos[j].setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(pos));
                    if (album.cover != null) {
                        // The key joins the cover's file id with "cover", so file id 42 gives
                        // "42_cover".
                        String imgKey = String.format("%s_%s", album.cover.fileId, "cover");
                        ImageLoader.getInstance().displayImage(album.cover.url,
                                holder.photos[j], doubleOptions, imgKey);
                    } else {
                        holder.photos[j].setImageResource(R.drawable.bg_home_album_default_2);
                    }
                } else {
                    holder.photos[j].setImageResource(R.drawable.bg_privacy_album);
                }

                // A new listener is set on each bind so that it captures this slot's current
                // album. For type 2, the new-photo count is cleared before the callback, so the
                // badge disappears the next time the row is bound.
                holder.parents[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (album.type == 2) {
                            ((GroupAlbum) album).newPic = 0;
                        }

                        onClickAlbum(album);
                    }
                });
            } else {
                // INVISIBLE keeps the empty slot's space so the first slot's width doesn't change.
                // The listener is removed so a recycled row can't forward taps to an album it
                // showed earlier.
                holder.parents[j].setVisibility(View.INVISIBLE);
                holder.parents[j].setOnClickListener(null);
            }
        }
        return view;
    }

    private View getSingleView(View view, final int i) {
        SingleViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_album_header, null);
            holder = new SingleViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SingleViewHolder) view.getTag();
        }

        // The header row is cast to LifeAlbum, which is why the list's first album must be one in
        // home mode.
        final LifeAlbum album = (LifeAlbum) getItem(i);
        holder.headerAlbumName.setText(album.name);
        holder.headerPhotoCount.setText(String.valueOf(album.docNum));
        if (album.cover != null) {
            String imgKey = String.format("%s_%s", album.cover.fileId, "cover");
            ImageLoader.getInstance().displayImage(album.cover.url, holder.headerImage, singleOptions, imgKey);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAlbum(album);
            }
        });
        return view;
    }

    /**
     * Called from both the header and the pair rows with the tapped album.
     */
    protected abstract void onClickAlbum(Album album);

    /**
     * Sets the header image size once, when the view is inflated, so recycled headers keep it. The
     * cast requires the image's parent in home_album_header to be a LinearLayout.
     */
    private class SingleViewHolder {
        ImageView headerImage;
        TextView headerAlbumName;
        TextView headerPhotoCount;

        SingleViewHolder(View v) {
            headerImage = (ImageView) v.findViewById(R.id.image_photo);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
            lp.width = headerPhotoSize.x;
            lp.height = headerPhotoSize.y;

            headerAlbumName = (TextView) v.findViewById(R.id.text_name);
            headerPhotoCount = (TextView) v.findViewById(R.id.text_photo_count);
        }
    }

    /**
     * Each array is indexed by slot number and filled in IDS column order.
     */
    private class DoubleViewHolder {
        LinearLayout[] parents = new LinearLayout[IDS.length];
        ImageView[] photos = new ImageView[IDS.length];
        TextView[] names = new TextView[IDS.length];
        TextView[] photoCounts = new TextView[IDS.length];
        TextView[] memberCounts = new TextView[IDS.length];
        TextView[] tipss = new TextView[IDS.length];
        ImageView[] memberIcs = new ImageView[IDS.length];
        ImageView[] photoIcs = new ImageView[IDS.length];

        public DoubleViewHolder(View v) {
            for (int i = 0; i < IDS.length; i++) {
                parents[i] = (LinearLayout) v.findViewById(IDS[i][0]);

                photos[i] = (ImageView) v.findViewById(IDS[i][1]);
                // This cast requires each cover ImageView in home_album_list_item to sit inside a
                // RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photos[i].getLayoutParams();
                lp.width = itemPhotoSize.x;
                lp.height = itemPhotoSize.y;

                names[i] = (TextView) v.findViewById(IDS[i][2]);
                photoCounts[i] = (TextView) v.findViewById(IDS[i][3]);
                tipss[i] = (TextView) v.findViewById(IDS[i][4]);
                memberCounts[i] = (TextView) v.findViewById(IDS[i][5]);
                memberIcs[i] = (ImageView) v.findViewById(IDS[i][6]);
                photoIcs[i] = (ImageView) v.findViewById(IDS[i][7]);
            }
        }
    }
}
