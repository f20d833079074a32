/*
 * Feeds a list whose rows each show two life events, stacked vertically, the first from the base
 * layout and the second from the even layout. getCount halves the event count and rounds up.
 * getView builds or reuses a row whose tag holds two view holders, then holdView binds events 2p
 * and 2p+1 for row p. Each event's pictures come from mapIdPics by event id, are loaded through
 * ImageLoader, and are cropped to a centred square when not square. Taps on a picture go to
 * onClickImage, which subclasses supply.
 */
package com.android.opo.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.home.LifeEvent;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public abstract class EventListAdapter extends BaseAdapter {

    /**
     * Five picture ids, paired by index with IMG_PARENT_IDS so that slot i's image sits inside
     * frame i; holdView therefore shows at most five pictures per event.
     */
    private static final int[] IMG_IDS = {R.id.item_pic_1, R.id.item_pic_2, R.id.item_pic_3, R.id.item_pic_4,
            R.id.item_pic_5};

    private static final int[] IMG_PARENT_IDS = {R.id.item_pic_parent_1, R.id.item_pic_parent_2,
            R.id.item_pic_parent_3, R.id.item_pic_parent_4, R.id.item_pic_parent_5};

    private Context context;

    private List<LifeEvent> lstEvent;

    /**
     * Maps an event id to that event's pictures; each String[] holds the image URL at index 0 and
     * a file id at index 1.
     */
    private Map<String, List<String[]>> mapIdPics;

    public EventListAdapter(Context context, List<LifeEvent> lstEvent, Map<String, List<String[]>> mapIdPics) {
        this.context = context;
        this.lstEvent = lstEvent;
        this.mapIdPics = mapIdPics;
    }

    @Override
    public int getCount() {
        // Counts two events per row, rounded up: 5 events give 2 + 1 = 3 rows, 4 give 2, and 0
        // give 0.
        int size = lstEvent.size();

        if (size % 2 == 0) {
            size = size / 2;
        } else {
            size = size / 2 + 1;
        }
        return size;
    }

    @Override
    public LifeEvent getItem(int i) {
        return lstEvent.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder[] holders;
        // A new row is built only when none is recycled; the holder pair travels in the view's
        // tag, so a reused row skips inflation and view lookups.
        if (view == null) {
            holders = new ViewHolder[2];
            LinearLayout parent = new LinearLayout(context);
            parent.setOrientation(LinearLayout.VERTICAL);
            View viewLeft = View.inflate(context, R.layout.event_list_item_base, null);
            View viewRight = View.inflate(context, R.layout.event_list_item_even, null);
            parent.addView(viewLeft, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.addView(viewRight, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The left and right items get opposite tilts, 7 and -7 degrees, applied to their
            // first and fifth picture frames.
            holders[0] = new ViewHolder(viewLeft, 7);
            holders[1] = new ViewHolder(viewRight, -7);

            view = parent;
            view.setTag(holders);
        } else {
            holders = (ViewHolder[]) view.getTag();
        }

        // Row 2 binds events 4 and 5; in the last row of an odd-length list the second index is
        // out of range, and holdView hides that item.
        holdView(position * 2, holders[0], true);
        holdView(position * 2 + 1, holders[1], false);
        return view;
    }

    private void holdView(int position, ViewHolder holder, boolean hasRightLine) {
        // Every branch sets visibility explicitly because a recycled holder keeps whatever state
        // its previous event left.
        if (position < lstEvent.size()) {
            holder.parent.setVisibility(View.VISIBLE);

            final LifeEvent event = lstEvent.get(position);
            // Colors 1 to 4 pick the matching tag background; any other value falls back to the
            // color 2 background.
            switch (event.color) {
                case 1:
                    holder.name.setBackgroundResource(R.drawable.bg_life_tag_1);
                    break;
                case 2:
                    holder.name.setBackgroundResource(R.drawable.bg_life_tag_2);
                    break;
                case 3:
                    holder.name.setBackgroundResource(R.drawable.bg_life_tag_3);
                    break;
                case 4:
                    holder.name.setBackgroundResource(R.drawable.bg_life_tag_4);
                    break;

                default:
                    holder.name.setBackgroundResource(R.drawable.bg_life_tag_2);
                    break;
            }

            int namePadding = AppInfoMgr.get().convertDip2Px(8);
            holder.name.setPadding(namePadding, 0, namePadding, 0);
            holder.name.setText(OPOTools.useEllipComplete(event.name, 8));

            // The date pattern places the localized month string between the month and day digits,
            // as MM, then that string, then dd HH:mm.
            holder.time.setText(OPOTools.convertTimeStamp2TimeStr(event.createTime,
                    String.format("MM%sdd HH:mm", context.getString(R.string.month))));
            holder.desc.setText(event.desc);

            // Events without pictures set the picture area INVISIBLE rather than GONE, so it still
            // takes layout space.
            if (mapIdPics.containsKey(event.id)) {
                holder.imageParent.setVisibility(View.VISIBLE);
                List<String[]> picInfo = mapIdPics.get(event.id);
                // Slots beyond the event's picture count are set GONE; any pictures beyond the
                // fifth are not shown.
                for (int i = 0; i < holder.imageArray.length; i++) {
                    if (i < picInfo.size()) {
                        holder.imageParentArray[i].setVisibility(View.VISIBLE);
                        // The listener is set again on every bind so that a reused frame reports
                        // the event it now shows.
                        holder.imageParentArray[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickImage(event);
                            }
                        });
                        String url = picInfo.get(i)[0];
                        final String fileId = picInfo.get(i)[1];

                        final ImageView imageView = holder.imageArray[i];
                        // fileId is passed as the last argument; the listener replaces the bitmap
                        // only for non-square images, so square ones stay as the loader set them.
                        ImageLoader.getInstance().displayImage(url, new ImageViewAware(holder.imageArray[i]), null,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        int w = loadedImage.getWidth();
                                        int h = loadedImage.getHeight();

                                        // crop non-square images to a centered square
                                        if (w != h) {
                                            int centerX = w / 2;
                                            int centerY = h / 2;

                                            // For a 400x300 bitmap, wh is 300, x = 200 - 150 = 50
                                            // and y = 150 - 150 = 0, so the middle 300x300 square
                                            // is kept.
                                            int wh = w > h ? h : w;

                                            int x = centerX - wh / 2;
                                            int y = centerY - wh / 2;
                                            Bitmap bitmap = Bitmap.createBitmap(loadedImage, x, y, wh, wh);
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                }, null, fileId);
                    } else {
                        holder.imageParentArray[i].setVisibility(View.GONE);
                    }
                }

            } else {
                holder.imageParent.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.parent.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {

        public TextView name;
        public TextView time;
        public TextView desc;
        public RelativeLayout parent;
        public View line;
        public View obLine;
        public View obLine2;
        public ImageView circle;
        public RelativeLayout imageParent;
        public ImageView[] imageArray = new ImageView[IMG_IDS.length];
        public View[] imageParentArray = new LinearLayout[IMG_PARENT_IDS.length];

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public ViewHolder(View v, float rotateValue) {
            parent = (RelativeLayout) v.findViewById(R.id.parent);
            line = v.findViewById(R.id.line);
            obLine = v.findViewById(R.id.ob_line);
            obLine2 = v.findViewById(R.id.ob_line2);
            circle = (ImageView) v.findViewById(R.id.circle);
            imageParent = (RelativeLayout) v.findViewById(R.id.image_parent);
            name = (TextView) v.findViewById(R.id.event_name);
            time = (TextView) v.findViewById(R.id.event_create_time);
            desc = (TextView) v.findViewById(R.id.event_desc);

            for (int i = 0; i < imageArray.length; i++) {
                imageArray[i] = (ImageView) v.findViewById(IMG_IDS[i]);
            }

            for (int i = 0; i < imageParentArray.length; i++) {
                imageParentArray[i] = (View) v.findViewById(IMG_PARENT_IDS[i]);
            }

            // Only the first and fifth frames are tilted, by the angle given for this side of the
            // row.
            ViewHelper.setRotation(imageParentArray[0], rotateValue);
            ViewHelper.setRotation(imageParentArray[4], rotateValue);
        }

    }

    /**
     * Receives the event whose picture frame was tapped; every frame of one event reports the same
     * event.
     */
    public abstract void onClickImage(LifeEvent ev);
}
