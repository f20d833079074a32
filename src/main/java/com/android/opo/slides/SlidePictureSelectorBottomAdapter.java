package com.android.opo.slides;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.CommonImageLoadListener;
import com.android.opo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SlidePictureSelectorBottomAdapter extends RecyclerView.Adapter<SlidePictureSelectorBottomAdapter.ViewHolder> {

	private Slide slide;
	private SlidePictureSelectorActivity act;
	private DisplayImageOptions options;

	private int pictureWidth;

	public SlidePictureSelectorBottomAdapter(SlidePictureSelectorActivity activity, Slide slide) {
		this.act = activity;
		this.slide = slide;
		// Used only for local file thumbnails. RGB_565 uses two bytes per pixel instead of four
		// for ARGB_8888, and loading waits 100 ms.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();
		// Local thumbnails are decoded at half this size in each dimension.
		pictureWidth = activity.getResources().getDimensionPixelSize(R.dimen.sspb_pic_h);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = View.inflate(viewGroup.getContext(), R.layout.slide_select_picture_bottom_item, null);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int pos) {

		holder.number.setText(String.valueOf(pos + 1));
		TemplateConf conf = slide.lstTpl.get(pos);
		ImageLoader.getInstance().displayImage(conf.thumbURL, new ImageViewAware(holder.thumb), null, null, null, conf.thumbId);

		// The loop runs over the five slot views. Slots past conf.lstImage.size() are hidden, so a
		// template with 3 images shows slots 0 to 2, and any images beyond the fifth are not
		// shown.
		for (int i = 0; i < holder.parentArray.length; i++) {
			if (i < conf.lstImage.size()) {
				final TemplateConf.Image image = conf.lstImage.get(i);

				final int index = i;
				final ImageView imageView = holder.imageArray[i];
				holder.parentArray[i].setVisibility(View.VISIBLE);
				// Only the selected slot shows a border, and its window position at bind time is
				// handed back to the activity.
				if (pos == act.currSection && i == act.currPos) {
					holder.borderArray[i].setVisibility(View.VISIBLE);
					int[] location = new int[2];
					holder.borderArray[i].getLocationInWindow(location);
					act.currX = location[0];
					act.currY = location[1];
				} else {
					holder.borderArray[i].setVisibility(View.GONE);
				}
				holder.textArray[i].setText(image.desc);

				if (!TextUtils.isEmpty(image.thumbURL)) {
					// The tag records which URL this view should show. The load callback compares
					// against it so that a view recycled to another slot is not overwritten by a
					// late bitmap.
					imageView.setTag(image.thumbURL);
					if (image.thumbURL.indexOf("file://") != -1) {

						ImageLoader.getInstance().loadImage(image.thumbURL, new ImageSize(pictureWidth / 2, pictureWidth / 2),
								options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										imageView.setImageDrawable(null);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										if (imageView.getTag().equals(imageUri)) {
											// Local pictures are rotated by the slot's degree
											// through a matrix into a new bitmap before being
											// shown.
											if (image.degree != 0) {
												Matrix matrix = new Matrix();
												matrix.postRotate(image.degree);
												loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(),
														loadedImage.getHeight(), matrix, true);
											}
											imageView.setImageBitmap(loadedImage);
										}
									}
								});

					} else {
						ImageLoader.getInstance().displayImage(image.thumbURL, new ImageViewAware(imageView), null,
								new CommonImageLoadListener(), null, image.thumbId);
					}
				} else {
					// Clearing the empty slot keeps a recycled view from showing another slot's
					// picture.
					holder.imageArray[i].setImageDrawable(null);
				}
				holder.parentArray[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the already selected slot does nothing. When the template
						// changes, the old card is refreshed to drop its border before currSection
						// moves. For example, going from (0,2) to (3,1) refreshes card 0, sets
						// (3,1), then refreshes card 3.
						if (act.currSection == pos && act.currPos == index)
							return;
						if (act.currSection != pos) {
							notifyItemChanged(act.currSection);
							act.currSection = pos;
						}
						act.currPos = index;
						notifyItemChanged(act.currSection);
						onClickItem();
					}
				});
			} else {
				holder.parentArray[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hook run after a tap changes the selection; empty here and overridden by the activity.
	 */
	public void onClickItem() {
	}

	@Override
	public int getItemCount() {
		return slide.lstTpl.size();
	}

	/**
	 * The four id tables are indexed together by slot number, so they must keep the same length
	 * and order.
	 */
	private static final int[] PARENT_IDS = { R.id.item_parent_1, R.id.item_parent_2, R.id.item_parent_3, R.id.item_parent_4,
			R.id.item_parent_5 };
	private static final int[] TEXT_IDS = { R.id.item_txt_1, R.id.item_txt_2, R.id.item_txt_3, R.id.item_txt_4, R.id.item_txt_5 };
	private static final int[] IMAGE_IDS = { R.id.item_pic_1, R.id.item_pic_2, R.id.item_pic_3, R.id.item_pic_4, R.id.item_pic_5 };
	private static final int[] BORDER_IDS = { R.id.item_bord_1, R.id.item_bord_2, R.id.item_bord_3, R.id.item_bord_4,
			R.id.item_bord_5 };

	protected static class ViewHolder extends RecyclerView.ViewHolder {

		protected ImageView thumb;
		protected TextView number;

		protected RelativeLayout[] parentArray = new RelativeLayout[PARENT_IDS.length];
		protected ImageView[] imageArray = new ImageView[IMAGE_IDS.length];
		protected TextView[] textArray = new TextView[TEXT_IDS.length];
		protected View[] borderArray = new View[BORDER_IDS.length];

		public ViewHolder(View itemView) {
			super(itemView);
			for (int i = 0; i < PARENT_IDS.length; i++) {
				parentArray[i] = (RelativeLayout) itemView.findViewById(PARENT_IDS[i]);
				imageArray[i] = (ImageView) itemView.findViewById(IMAGE_IDS[i]);
				textArray[i] = (TextView) itemView.findViewById(TEXT_IDS[i]);
				borderArray[i] = itemView.findViewById(BORDER_IDS[i]);
			}
			thumb = (ImageView) itemView.findViewById(R.id.thumb);
			number = (TextView) itemView.findViewById(R.id.num);
		}
	}
}
