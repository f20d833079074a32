/*
 * Lays out the selected photos as rows of four square cells in a list, where each adapter item is
 * one whole row rather than one photo. getCount turns the photo count, plus one "add" cell while
 * adding is allowed and the upload limit is not reached, into a row count. getView slices a row
 * out of the list with getItem and gives each cell a thumbnail, the add button or nothing. Clicks
 * go to the abstract onClickAdd and onClickPicture hooks that a subclass supplies. The cell width
 * is computed once in the constructor, and the single options builder is changed for each cell
 * before it is built.
 */
package com.android.opo.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public abstract class UploadGridAdapter extends BaseAdapter {

	/**
	 * Each inner array holds the parent, picture and add view IDs for one column, so the number of
	 * rows here sets the column count.
	 */
	private static final int[][] IDS = new int[][] {
		{ R.id.item_parent_1, R.id.item_pic_1, R.id.item_add_1 },
		{ R.id.item_parent_2, R.id.item_pic_2, R.id.item_add_2 },
		{ R.id.item_parent_3, R.id.item_pic_3, R.id.item_add_3 },
		{ R.id.item_parent_4, R.id.item_pic_4, R.id.item_add_4 }
	};

	private Context context;
	private List<AlbumDoc> selectImageList;
	private int column;
	private boolean isCanAddPic;
	private int pictureWidth;
	private DisplayImageOptions.Builder builder;

	public UploadGridAdapter(Context pContext, List<AlbumDoc> lstImageSelect, boolean pIsCanAddPic) {
		context = pContext;
		selectImageList = lstImageSelect;
		column = IDS.length;
		isCanAddPic = pIsCanAddPic;
		// This must run after context and column are assigned, because getPictureWidth reads both
		// of them.
		pictureWidth = getPictureWidth();
		// Shared by every cell: getView sets the cache flags for each image and then calls
		// build(), so those flags always come from the most recent cell.
		builder = new DisplayImageOptions
			.Builder()
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.bitmapConfig(Bitmap.Config.RGB_565);
	}

	public abstract void onClickAdd();
	public abstract void onClickPicture(int pos);

	@Override
	public int getCount() {
		int size = selectImageList.size();
		// The extra add cell counts only while adding is allowed and the list is below the
		// configured limit.
		if (isCanAddPic && size < GlobalXUtil.get().config.uploadLimit) {
			size = size + 1;
		}
		// This is a ceiling division. For example, 5 photos plus the add cell make 6 cells, and 6
		// % 4 = 2, so there are 6 / 4 + 1 = 2 rows.
		int row = 0;
		if (size % column == 0) {
			row = size / column;
		} else {
			row = size / column + 1;
		}
		return row;
	}

	@Override
	public AlbumDoc[] getItem(int position) {
		// Returns the four docs for a row, with null for slots past the end of the list. For
		// example, row 1 of a 6-photo list gives [doc4, doc5, null, null].
		AlbumDoc[] imageArray = new AlbumDoc[column];
		for (int i=0; i<imageArray.length; i++) {
			int listIndex = column * position + i;
			AlbumDoc child = null;
			if (listIndex < selectImageList.size()) {
				child = selectImageList.get(listIndex);
			}
			imageArray[i] = child;
		}
		return imageArray;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.upload_grid_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 顶部
		if (position == 0) {
			// The first row gets the outer margin as its top padding. Later rows get twice the
			// grid space, which equals the horizontal gap getPictureWidth leaves between columns.
			convertView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.upload_margin_left), 0, 0);
		} else {
			convertView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.upload_grid_space)*2, 0, 0);
		}

		AlbumDoc[] imageArray = getItem(position);
		for (int i=0; i<imageArray.length; i++) {
			final int idx =  (IDS.length*position + i);
			final AlbumDoc child = imageArray[i];
			// The index of this cell in selectImageList. It is the same number as idx, because
			// column equals IDS.length.
			final int idxInList = column * position + i;

			ImageView imageView = holder.picture[i];
			// A color chosen by index fills the cell as a placeholder until the bitmap arrives.
			imageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(idxInList));
			imageView.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(idx));

			RelativeLayout layout = holder.parent[i];
			// 每个Item具体显示的三种情况: 1: 显示图片; 2: 显示添加照片底图; 3: 仅仅作层添加
			if (child != null) {
				holder.parent[i].setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				holder.add[i].setVisibility(View.INVISIBLE);

				final String path = ImageDownloader.Scheme.FILE.wrap(child.detailPic.url);
				// Serves as the image key and as the view tag, so that async results can be
				// matched to recycled views.
				final String fileId = String.format("%s_%s", child.detailPic.fileId, "thumb");

				ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);
				// Local files skip the disk cache and use the memory cache only while the grid can
				// still be edited.
				if (scheme == ImageDownloader.Scheme.FILE) {
					builder.cacheOnDisk(false);
					if (isCanAddPic) {
						builder.cacheInMemory(true);
					} else {
						builder.cacheInMemory(false);
					}
					// loadImage does not bind to the view, so the listener applies the bitmap by
					// hand.
					ImageLoader.getInstance().loadImage(path, new ImageSize(pictureWidth, pictureWidth), builder.build(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// Tagging at the start lets onLoadingComplete drop a bitmap that
							// arrives after this view has been recycled for another doc.
							imageView.setTag(fileId);
							imageView.setImageDrawable(null);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);

							if (imageView.getTag().equals(fileId)) {
								// Clears the placeholder color once the real image is shown.
								imageView.setBackgroundDrawable(null);
								imageView.setImageBitmap(loadedImage);
							}
						}
					}, fileId);
				} else {
					// Non-file URIs are cached in both memory and disk and bound straight to the
					// view.
					builder.cacheInMemory(true).cacheOnDisk(true);
					ImageLoader.getInstance().displayImage(path, imageView, builder.build(), fileId);
				}
			} else {
				//Item 如果是最后一项,显示添加按钮, 否则不显示,显示背景色
				if (isCanAddPic && (idxInList == selectImageList.size() && idxInList != GlobalXUtil.get().config.uploadLimit)) {
					// Only the first empty cell, at index == list size, shows the add button, and
					// only below the limit. For example, with 3 photos, cell 3 of row 0 becomes
					// the add cell.
					holder.parent[i].setVisibility(View.VISIBLE);
					holder.parent[i].setBackgroundResource(R.drawable.bg_blank);
					imageView.setVisibility(View.INVISIBLE);
					holder.add[i].setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the cell's width, so the columns stay
					// aligned.
					holder.parent[i].setVisibility(View.INVISIBLE);
				}
			}

			// A photo click reports its list index. An empty cell reacts only when it is the add
			// cell.
			if (isCanAddPic) {
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (child != null) {
							onClickPicture(idxInList);
						} else {
							if (idxInList == selectImageList.size()) {
								onClickAdd();
							}
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Divides what remains after the two outer margins and the three column gaps by four. For
	 * example, a 1080 px screen with a 30 px margin and 8 px space gives (1080 − 60 − 3 × 16) / 4
	 * = 243.
	 */
	private int getPictureWidth() {
		int screenWidth = AppInfoMgr.get().screenWidth;
		int columnSpace = context.getResources().getDimensionPixelSize(R.dimen.upload_grid_space) * 2;
		int margin = context.getResources().getDimensionPixelSize(R.dimen.upload_margin_left) * 2;
		return (screenWidth - margin - (column - 1) * columnSpace) / column;
	}

	/**
	 * Caches the three views of each column so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView picture[];
		ImageView add[];
		RelativeLayout parent[];

		ViewHolder(View itemView) {
			picture = new ImageView[IDS.length];
			add = new ImageView[IDS.length];
			parent = new RelativeLayout[IDS.length];

			for (int i=0; i<IDS.length; i++) {
				parent[i] = (RelativeLayout) itemView.findViewById(IDS[i][0]);
				picture[i] = (ImageView) itemView.findViewById(IDS[i][1]);
				add[i] = (ImageView) itemView.findViewById(IDS[i][2]);

				// The cast requires each cell parent to sit in a LinearLayout. Width and height
				// are both set to pictureWidth to make the cell square.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent[i].getLayoutParams();
				params.width = pictureWidth; 	// 宽度
				params.height = pictureWidth;   // 高度
			}
		}
	}

}
