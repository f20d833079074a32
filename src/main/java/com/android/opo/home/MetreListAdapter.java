/*
 * Binds a list of MetreEvent records to rows, showing each item's name, document count, user
 * count, description and a picture loaded asynchronously through the Universal Image Loader. Row
 * views are recycled through a ViewHolder stored as the view's tag. Taps on a row's edit icon and
 * on the row itself are passed, with the row position, to two abstract callbacks that a subclass
 * implements. The constructor keeps the caller's list without copying it, so an owner that changes
 * the list must call notifyDataSetChanged afterwards.
 */
package com.android.opo.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.CommonImageLoadListener;
import com.android.opo.R;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public abstract class MetreListAdapter extends BaseAdapter
{
	/**
	 * This is the caller's own list object, so any clear or add the owner makes shows up on the
	 * next notifyDataSetChanged.
	 */
	private List<MetreEvent> lstMetreEvent;
	private LayoutInflater inflater;
	private Context context;
	private Point size;
	
	public MetreListAdapter(Context pContext, List<MetreEvent> pLstMetreEvent)
	{
		context = pContext;
		inflater = LayoutInflater.from(pContext);
		lstMetreEvent = pLstMetreEvent;
		
		// 得到图片尺寸
		size = getPictureSize();
	}
	
	/**
	 * Reads the picture width and height in pixels from dimension resources. The value is used to
	 * crop loaded bitmaps and is also passed by the owner when it requests events for this view.
	 */
	public Point getPictureSize()
	{
		int width = context.getResources().getDimensionPixelSize(
				R.dimen.home_metre_item_pic_widht);
		
		int height = context.getResources().getDimensionPixelSize(
				R.dimen.home_metre_item_pic_height);
		
		return new Point(width, height);
	}
	
	@Override
	public int getCount()
	{
		return lstMetreEvent.size();
	}

	@Override
	public MetreEvent getItem(int position)
	{
		return lstMetreEvent.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		
		// A null convertView means there is no recycled row to reuse. A new row is inflated and
		// its child views are looked up once and cached in a ViewHolder tag; otherwise the cached
		// holder is reused.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.home_metre_list_item, null);
			
			holder = new ViewHolder();
			
			holder.tag = (TextView)convertView.findViewById(R.id.metre_item_tag);
			holder.imgCount = (TextView)convertView.findViewById(R.id.metre_item_gallery);
			holder.memberCount = (TextView)convertView.findViewById(R.id.metre_item_member);
			holder.desc = (TextView)convertView.findViewById(R.id.metre_item_desc);
			holder.img = (RoundedImageView)convertView.findViewById(R.id.metre_item_photo);
			holder.parent = (RelativeLayout)convertView.findViewById(R.id.metre_item_photo_parent);
			holder.albumEdit = (ImageView)convertView.findViewById(R.id.metre_item_edit);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		MetreEvent event = getItem(pos);
		
		holder.tag.setText(event.name);
		holder.imgCount.setText(String.valueOf(event.docNum));
		holder.memberCount.setText(String.valueOf(event.userNum));
		holder.desc.setText(event.desc);
		
		// Listeners are set on every bind, not only at inflation, because a recycled row would
		// otherwise still report the position of the item it showed before.
		holder.albumEdit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toEditAlbum(pos);
			}
		});
		
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickItem(pos);
			}
		});
		
		final ImageView imageView = holder.img;
		
		// Each bind starts a new load for this row's picture, and event.picFileId is passed along
		// with the URL. The start callback first sets the default drawable, so a recycled row does
		// not keep showing the previous item's picture while loading.
		ImageLoader.getInstance().displayImage(event.picURL, 
			new ImageViewAware(imageView), null, new CommonImageLoadListener()
		{
			@Override
			public void onLoadingStarted (String imageUri, View view)
			{
				imageView.setImageResource(R.drawable.ic_pic_default_one_metre);
			}
			
			public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage)
			{
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				Point size = getPictureSize();
				
				// After loading, the bitmap is cropped to the fixed picture width and height read
				// from the dimension resources.
				OPOTools.cutPhotoToFitView((ImageView)view, loadedImage, size.x, size.y);
			}
		}, null, event.picFileId);
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one row, so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder
	{
		
		TextView tag;
		
		TextView imgCount;
		
		TextView memberCount;
		
		TextView desc;
		
		RoundedImageView img;
		
		RelativeLayout parent;
		
		ImageView albumEdit;
	}
	
	/**
	 * Called with the row's adapter position when the row's edit icon is tapped.
	 */
	public abstract void toEditAlbum(int pos);
	
	public abstract void onClickItem(int pos);
}
