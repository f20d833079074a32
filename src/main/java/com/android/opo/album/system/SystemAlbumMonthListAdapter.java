/*
 * Month-view adapter for the system album that renders AlbumMonthGroup headers and AlbumMonthDoc
 * rows from the flat list handed to AlbumMonthListAdapter. getGroup and getPicture reuse inflated
 * views through a holder stored under R.id.adapter_holder and store the bound item under
 * R.id.adapter_data. displayImage loads each thumbnail through the shared ImageLoader and tags the
 * ImageView with the document's fileId so a late result is dropped once the view shows another
 * document. isSetting switches rows into a selection mode that shows state icons and ignores
 * picture clicks.
 */
package com.android.opo.album.system;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthGroup;
import com.android.opo.album.AlbumMonthListAdapter;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class SystemAlbumMonthListAdapter extends AlbumMonthListAdapter {
	/**
	 * setLengthMap replaces this map and redraws the whole list at once.
	 */
	Map<String,Integer> lengthMonthItemSizeMap;
	public boolean isSetting = false;
	/**
	 * Options are rebuilt from this one builder on each displayImage call; images are cached in
	 * memory and on disk and decoded as RGB_565, two bytes per pixel instead of four.
	 */
	private DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.resetViewBeforeLoading(true)
	.considerExifParams(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565);
	public SystemAlbumMonthListAdapter(BaseActivity act,
			List<Object> allDatas) {
		super(act, allDatas);
	}
	public void setLengthMap(Map<String,Integer> map){
		lengthMonthItemSizeMap = map;
		notifyDataSetChanged();
	}

	@Override
	protected void displayImage(final ImageView v,final AlbumMonthDoc doc) {
		String path = doc.picture.url;
		final String fileId = doc.picture.fileId;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Passing pictureSize lets the loader decode large photos down to the cell size.
		imageLoader.loadImage(path,new ImageSize(pictureSize.x, pictureSize.y),builder.build(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					// The tag is set when loading starts and the drawable cleared, so a recycled
					// view does not keep showing its previous picture meanwhile.
					v.setTag(fileId);
					v.setImageDrawable(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// skip if the view has been recycled for another picture
					if (v.getTag().equals(fileId)){
						v.setBackgroundResource(R.drawable.bg_blank);
						v.setImageBitmap(loadedImage);
					}
				}
			}, fileId);
	}



	@Override
	protected View getGroup(View convertView, int position) {
		GroupViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = View.inflate(act, R.layout.album_month_list_item_head,
					null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(R.id.adapter_holder, holder);
		} else
			holder = (GroupViewHolder) convertView
			.getTag(R.id.adapter_holder);

		AlbumMonthGroup group = (AlbumMonthGroup) getItem(position);
		// Visibility is set in both branches because convertView may come from a row bound in the
		// other mode.
		if (isSetting) {
			holder.stateIv.setVisibility(View.VISIBLE);
			holder.stateLl.setTag(holder.stateIv);
			holder.stateLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder.stateIv.setVisibility(View.GONE);
		}
		holder.date.setText(group.getFinalTime(act, currYear));	
		convertView.setTag(R.id.adapter_data, group);
		return convertView;
	}

	@Override
	protected View getPicture(View convertView, int position) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.album_month_list_item,
					null);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(R.id.adapter_holder, holder);
		} else
			holder = (ChildViewHolder) convertView
			.getTag(R.id.adapter_holder);
		AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) getItem(position);
		for (int i = 0; i < docRow.length; i++) {
			final AlbumMonthDoc doc = docRow[i];
			// The color index counts cells across the whole list: with ITEM_IDS.length 4, position
			// 2 column 1 uses index 9.
			int color = AppInfoMgr.get().getPicLoadingColor(ITEM_IDS.length * position + i);
			if (doc != null) {
				holder.parents[i].setVisibility(View.VISIBLE);
				holder.texts[i].setText(String.valueOf(doc.count));
				holder.pictures[i].setBackgroundColor(color);
				displayImage(holder.pictures[i], doc);
				holder.pictures[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!isSetting)
							onClickAlbumMonthDoc(doc);
					}

				});

				if (isSetting) {

					holder.stateIv[i].setVisibility(View.VISIBLE);

				} else {

					holder.stateIv[i].setVisibility(View.GONE);

				}


			} else {
				// INVISIBLE rather than GONE keeps the empty cell's width, so filled cells in a
				// short last row stay aligned with the rows above.
				holder.parents[i].setVisibility(View.INVISIBLE);
				convertView.setOnClickListener(null);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.parents[i]
					.getLayoutParams();
			// The last row of a group takes leftPadding as its bottom margin; other rows use twice
			// pictureSpan as spacing.
			if (isLastChild(position)) {
				params.bottomMargin = leftPadding;
			} else {
				params.bottomMargin = pictureSpan * 2;
			}
		}
		convertView.setTag(R.id.adapter_data, docRow);
		return convertView;
	}


}
