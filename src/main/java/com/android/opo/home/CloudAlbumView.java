/*
 * Fills a horizontal LinearLayout with one card per cloud album, sized from the screen width, and
 * adds a final "more" card when there are six or more albums. setData is the only entry point. It
 * clears the parent, decides the card count, inflates and sizes each card, and loads covers
 * through Universal Image Loader. It then attaches clicks that route to toGroupAlbum or
 * toGroupListActivity, both of which are empty in this class.
 */
package com.android.opo.home;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CloudAlbumView {

	private static final int TEN_MARGIN = AppInfoMgr.get().convertDip2Px(10);

	/**
	 * Height-to-width ratio of a cover: a 300px-wide image gets a 330px-tall box.
	 */
	private static final float MULTIPLE = 1.1f;
	
	private BaseActivity context;
	private LinearLayout parent;
	
	private List<Album> lstCloudAlbum;

	/**
	 * All three placeholder cases use the same drawable; RGB_565 uses 2 bytes per pixel instead of
	 * ARGB_8888's 4.
	 */
	private DisplayImageOptions doubleOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageOnLoading(R.drawable.bg_home_album_default_3)
			.showImageOnFail(R.drawable.bg_home_album_default_3)
			.showImageForEmptyUri(R.drawable.bg_home_album_default_3).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
			.build();
	
	public CloudAlbumView(LinearLayout parent, BaseActivity context){
		this.context = context;
		this.parent = parent;
	}

	/**
	 * Card count from the latest setData call; click listeners read this field at tap time, not a
	 * copy.
	 */
	int length=0;
	
	public void setData(final List<Album> lstCloudAlbums) {
		lstCloudAlbum = lstCloudAlbums;
		parent.removeAllViews();
		// Screen width minus 40dp, divided by 2.8, so about 2.8 cards fit across. Example: a
		// 1080px screen at density 3 gives (1080 - 120) / 2.8 = 342px.
		final int width = (int) ((AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(40)) / 2.8);
		// from 6 albums on, an extra "more" item is appended (at most 12 albums shown)
		if(lstCloudAlbum.size()>=6) {
			// Examples: 5 albums give 5 cards with no "more" card; 6 give 7, the last being
			// "more"; 20 give 13.
			if (lstCloudAlbums.size()>12) {
				length = 13;	
			}else {
				length = lstCloudAlbums.size()+1;
			}
			
		}else {
			length = lstCloudAlbum.size();
		}
		for (int i = 0; i < length; ++i) {
			View view = LayoutInflater.from(context).inflate(R.layout.home_group_item, null);
			FrameLayout parentItem = (FrameLayout) view.findViewById(R.id.group_album_item_item);
			ImageView roundedImageView = (ImageView) view.findViewById(R.id.group_album_item_pic);
			TextView nameTv = (TextView) view.findViewById(R.id.group_album_item_name);
			TextView moreTv = (TextView) view.findViewById(R.id.group_album_item_more);
			
			// Any length above 6 comes only from the six-or-more branch, so this test picks out
			// the appended "more" card. Fewer than six albums never reach it.
			if (i == length-1 && length>6) {
				parentItem.setBackgroundResource(R.drawable.bg_cloud_album_add);
				roundedImageView.setVisibility(View.INVISIBLE);
				nameTv.setVisibility(View.INVISIBLE);
				moreTv.setVisibility(View.VISIBLE);
			}else{
				parentItem.setBackgroundResource(R.drawable.bg_album_item);
				roundedImageView.setVisibility(View.VISIBLE);
				nameTv.setVisibility(View.VISIBLE);
				moreTv.setVisibility(View.GONE);
				// A per-index colour shows behind the cover while it loads.
				roundedImageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(i));
				Album album = lstCloudAlbum.get(i);
				nameTv.setText(album.name);
				// A key built from the cover's file id plus "_cover" is passed along with the
				// load.
				String fileId = String.format("%s_%s", album.cover.fileId, "cover");
				ImageLoader.getInstance().displayImage(album.cover.url, roundedImageView, doubleOptions, fileId);
				if(!TextUtils.isEmpty(album.cover.url)) {
				}
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int)(width*MULTIPLE));
			roundedImageView.setLayoutParams(params);
			
			
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.setMargins(0, TEN_MARGIN/2, 0, 0);
			nameTv.setLayoutParams(nameParams);
			
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(TEN_MARGIN, 0, 0, 0);
			parentItem.setPadding(TEN_MARGIN, TEN_MARGIN, TEN_MARGIN, TEN_MARGIN/2);
			parentItem.setLayoutParams(itemParams);
			
			// The position tag lets the click listener tell which card was tapped.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Repeats the build-time test, so a tap on the "more" card opens the list and
					// every other card maps by tag to its album.
					if ((Integer)v.getTag() == length-1 && length>6) {
						toGroupListActivity();
					}else{
						toGroupAlbum(lstCloudAlbums.get((Integer)v.getTag()));
					}
				}
			});
			parent.addView(view);
		}
	}
	
	protected void toGroupAlbum(Album album) {}

	protected void toGroupListActivity() {}


	
}
