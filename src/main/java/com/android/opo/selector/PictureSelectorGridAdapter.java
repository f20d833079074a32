/*
 * Turns a flat list of AlbumDoc into ListView rows of three square cells. getCount counts rows,
 * and getItem returns one row's three docs, padded with null. getView fills a reused row holder,
 * loads each thumbnail, and sends taps on the picture or the check mark to the activity's
 * iSelectPic. The list is shared by reference with its owner, which must call notifyDataSetChanged
 * after changing it.
 */
package com.android.opo.selector;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PictureSelectorGridAdapter extends BaseAdapter {

	private final int COLUMN = 3;
	private List<AlbumDoc> currImageList;
	private PictureSelectorActivity act;
	private DisplayImageOptions.Builder builder;
	private int pictureWidth;

	public PictureSelectorGridAdapter(PictureSelectorActivity act,
			List<AlbumDoc> currImageList) {
		super();
		this.act = act;
		this.currImageList = currImageList;
		pictureWidth = getPictureWidth();
		builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).resetViewBeforeLoading(true)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);
	}

	protected final int getPictureWidth() {
		int screenWidth = AppInfoMgr.get().screenWidth;
		int space = act.getResources().getDimensionPixelSize(
				R.dimen.upload_grid_space);
		// Four spaces are taken off the screen width before dividing among the columns, e.g. (1080
		// - 4*10) / 3 = 346 with integer division.
		return (screenWidth - space * 2 * 2) / COLUMN;
	}

	@Override
	public int getCount() {
		int size = currImageList.size();
		// Rows are rounded up: 7 docs give ceil(7/3) = 3 rows, and 0 docs give 0.
		int row = (int) Math.ceil((double) size / (double) COLUMN);
		return row;
	}

	@Override
	public AlbumDoc[] getItem(int position) {
		AlbumDoc[] imageArray = new AlbumDoc[COLUMN];
		for (int i = 0; i < imageArray.length; i++) {
			// With 7 docs, row 2 covers p = 6, 7 and 8, giving [doc6, null, null].
			int p = position * COLUMN + i;
			AlbumDoc child = null;
			if (p < currImageList.size()) {
				child = currImageList.get(p);
			}
			imageArray[i] = child;
		}
		return imageArray;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureSelectorItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(
					R.layout.photo_selector_list_item, null);
			holder = new PictureSelectorItemViewHolder(convertView, pictureWidth);
			convertView.setTag(holder);
		} else {
			holder = (PictureSelectorItemViewHolder) convertView.getTag();
		}

		AlbumDoc[] imageArray = getItem(position);
		for (int i = 0; i < imageArray.length; i++) {
			final AlbumDoc child = imageArray[i];
			if (child != null) {
				final int idx = position * COLUMN + i;
				holder.parentArray[i].setVisibility(View.VISIBLE);
				// The handler sets this cell's per-picture state before the image loads.
				act.iSelectPic.handleAdapterView(holder, child, i);
				String path = child.topPic.url;
				final ImageView imageView = holder.photoArray[i];
				// A per-index colour fills the cell until a bitmap arrives.
				imageView.setBackgroundColor(AppInfoMgr.get()
						.getPicLoadingColor(idx));
				final String fileId = String.format("%s_%s",
						child.topPic.fileId, "thumb");
				// Local files are decoded at cell size through a callback rather than bound to the
				// view; the fileId tag on the view is checked on completion, so a recycled row now
				// showing another doc does not get a stale bitmap.
				if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) {// 本地图片
					ImageLoader.getInstance().loadImage(
							child.detailPic.url,
							new ImageSize(getPictureWidth(),
									getPictureWidth()), builder.build(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									super.onLoadingStarted(imageUri, view);
									imageView.setTag(fileId);
									imageView.setImageDrawable(null);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									if (imageView.getTag().equals(fileId)) {
										imageView
												.setBackgroundResource(R.drawable.bg_blank);
										imageView
												.setImageBitmap(loadedImage);
									}
								}
							}, fileId);
				} else {
					// Only network thumbnails go to disk: the builder is shared, so the flag is
					// switched back off right after use to keep local decodes out of the disk
					// cache.
					builder.cacheOnDisk(true);
					ImageLoader.getInstance().displayImage(path, imageView,
							builder.build(), fileId);
					builder.cacheOnDisk(false);
				}

				final int idxInList = position * COLUMN + i;
				holder.photoArray[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler gets the whole list plus the flat index, not just the doc.
						act.iSelectPic.onClickPicture(v, currImageList, idxInList);
					}
				});
				holder.photoState[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						act.iSelectPic.onClickCheckBox(child);
					}
				});
			} else {
				// Cells past the end of the list are hidden with INVISIBLE, not GONE, so a short
				// last row keeps its three-column spacing.
				holder.parentArray[i].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

}
