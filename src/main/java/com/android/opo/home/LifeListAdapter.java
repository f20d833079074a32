/*
 * Binds a list of LifeEvent objects to rows that show a colored name tag, a date, a photo count
 * and a cover image loaded through Universal Image Loader. Subclasses decide what a tap does
 * through the two abstract callbacks, which receive the row position: one for the photo area and
 * one for the title area. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged. The current year is read once at construction to decide whether dates
 * include the year.
 */
package com.android.opo.home;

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

import com.android.opo.CommonImageLoadListener;
import com.android.opo.R;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * @ClassName: LifeListAdapter
 * @Description: Home Life ListView Adapter
 */
public abstract class LifeListAdapter extends BaseAdapter {

	private final static String TAG = LifeListAdapter.class.getSimpleName();

	private Context context;

	private LayoutInflater inflater; // view生成器

	private List<LifeEvent> lstLifeEvent;

	private Point size; // 显示图片的大小

	private int currYear;

	public LifeListAdapter(Context pContext,
			List<LifeEvent> pLstLifeEvent) {

		context = pContext;
		inflater = LayoutInflater.from(context);
		lstLifeEvent = pLstLifeEvent;
		size = getPictureSize();
		// The year is read only here, so an adapter kept alive past the turn of a year compares
		// against the old year until a new adapter is built.
		currYear = OPOTools.getCurrYear();
	}

	@Override
	public int getCount() {
		return lstLifeEvent.size();
	}

	@Override
	public LifeEvent getItem(int position) {
		return lstLifeEvent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder stored in the view's
        // tag lets a reused row skip the findViewById lookups.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_life_list_item, null);
            holder.titleParent = (LinearLayout) convertView.findViewById(R.id.life_item_title_parent);
            holder.time = (TextView) convertView.findViewById(R.id.life_item_time);
            holder.tag = (TextView) convertView.findViewById(R.id.life_item_tag);
            holder.address = (TextView) convertView.findViewById(R.id.life_item_addr);
            holder.num = (TextView) convertView.findViewById(R.id.life_item_num);
            holder.parent = (RelativeLayout) convertView.findViewById(R.id.life_item_photo_parent);
            holder.img = (RoundedImageView) convertView.findViewById(R.id.rounded_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LifeEvent event = getItem(pos);

        // 设置Tag
        switch (event.color) {
            case 1:
                holder.tag.setBackgroundResource(R.drawable.bg_life_tag_1);
                break;
            case 2:
                holder.tag.setBackgroundResource(R.drawable.bg_life_tag_2);
                break;
            case 3:
                holder.tag.setBackgroundResource(R.drawable.bg_life_tag_3);
                break;
            case 4:
                holder.tag.setBackgroundResource(R.drawable.bg_life_tag_4);
                break;
            default:
            	holder.tag.setBackgroundResource(R.drawable.bg_life_tag_2);
        }

        // Padding is set again after the background because setting a drawable background that has
        // its own padding replaces the view's padding. Here it is 8dp left and right, converted to
        // pixels.
        int tagPadding = AppInfoMgr.get().convertDip2Px(8);
        holder.tag.setPadding(tagPadding, 0, tagPadding, 0);

        // Index 0 is compared with the current year, and index 1 is shifted up by one for display,
        // so a month value of 0 prints as 1. The year is added only when index 0 differs from
        // currYear.
        int[] curDate = OPOTools.getDate(event.time);
        String time = context.getString(R.string.format_m_d, (curDate[1] + 1), curDate[2]);
        if (curDate[0] != currYear) {
            time = context.getString(R.string.format_y_m_d, curDate[0], curDate[1] + 1, curDate[2]);
        }
        holder.time.setText(time);
        // The name is shortened through useEllipComplete with a limit of 8.
        holder.tag.setText(OPOTools.useEllipComplete(event.name, 8));
        holder.num.setText(String.valueOf(event.photoNum));

        holder.img.setTag(event.picURL);

        final ImageView imageView = holder.img;
        // Loading restarts on every bind, so a recycled row gets the image for its current event.
        // The listener shows the default cover when loading starts and crops the loaded bitmap
        // when it finishes.
        ImageLoader.getInstance().displayImage(event.picURL, new ImageViewAware(imageView),
                null, new CommonImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageView.setImageResource(R.drawable.ic_pic_default_one_life);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        // The base listener's handling runs first, and then the bitmap is cut to
                        // fit the view.
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The 4:3 size is recomputed from the dimension resource and used as the
                        // crop target.
                        Point viewSize = getPictureSize();
                        OPOTools.cutPhotoToFitView((ImageView) view, loadedImage, viewSize.x, viewSize.y);
                    }
                },
                null, event.picFileId);

        // The listeners are replaced on every bind, so a recycled row reports its current position
        // and not the position it was first created for.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(pos);
            }
        });

        holder.titleParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickTitle(pos);
            }
        });

        return convertView;
    }

    /**
     * Fetch the size to display image by.
     * 
     * @return the size to display image by
     */
    public Point getPictureSize() {
        int height = context.getResources().getDimensionPixelSize(R.dimen.home_life_item_pic_height);
        // Width is four thirds of the height using integer division, e.g. a height of 300 gives
        // 400 and a height of 100 gives 133.
        int width = height * 4 / 3;
        return new Point(width, height);
    }

    public abstract void onClickItem(int pos);

    public abstract void onClickTitle(int pos);
    
    /**
     * Holds a row's child views so that getView fills a recycled row without searching the layout
     * again.
     */
    class ViewHolder {
        LinearLayout titleParent;
        RelativeLayout parent;
        RoundedImageView img;
        TextView time;
        TextView tag;
        TextView address;
        TextView num;
    }

}
