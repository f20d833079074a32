/*
 * Shows a swipeable pager of album documents. Each page inflates its own layout, sends clicks to
 * the abstract hooks that subclasses supply, and loads the document's detail picture
 * asynchronously through the shared ImageLoader. While the picture loads, a progress bar shows
 * over a thumbnail taken from the picture cache, if a cached file exists. When loading completes,
 * the bitmap goes either to the zoomable photo view or, for very tall images, to the subsampling
 * view. getItemPosition returns POSITION_NONE, so every data-set change rebuilds all pages.
 */
package com.android.opo.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.util.FileMgr;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

abstract public class ViewPageAdapter extends PagerAdapter {

	/**
	 * Tag string; this class logs with a literal "debug" tag instead.
	 */
	private final String TAG = ViewPageAdapter.class.getSimpleName();
	protected Context context;
	private List<AlbumDoc> lstDoc;
	/**
	 * Shared, unbuilt options builder; displayImage attaches a new pre-processor to it for each
	 * page.
	 */
	protected DisplayImageOptions.Builder builder;
	/**
	 * Built once and used for every detail load: memory and disk caching, view reset before
	 * loading, ARGB_8888 decoding and EXIF orientation applied.
	 */
	protected DisplayImageOptions options;
	protected GenerateNewBitmap generateNewBitmap;
	protected Album album;

	public ViewPageAdapter(Context c, List<AlbumDoc> arr, Album album) {
		this.context = c;
		this.lstDoc = arr;
		this.album = album;
		builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true);
		options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                .build();
		generateNewBitmap = new GenerateNewBitmap(context);
	}

	public GenerateNewBitmap getGenerateNewBitmap() {
		return generateNewBitmap;
	}

	/**
	 * Logs the list size on every call; the list is held by reference, so outside changes show up
	 * here.
	 */
	public int getCount() {
		Log.d("debug", "getCount:  lstDoc" + lstDoc.size());
		return lstDoc.size();
	}

	public View instantiateItem(ViewGroup container, int position) {
		View layout = LayoutInflater.from(context).inflate(R.layout.hor_gallery_page, null);
		final ImageView thumbnailImage = (ImageView) layout.findViewById(R.id.thumbnail_image);
		final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.item_progress);
		final ImageView slideFlag = (ImageView) layout.findViewById(R.id.photo_type);
		final com.android.opo.ui.widget.photo.PhotoView photoView = (com.android.opo.ui.widget.photo.PhotoView) layout.findViewById(R.id.photo_view);
		final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) layout.findViewById(R.id.long_Img);

		// Resolves the same view id as slideFlag, so both names refer to one view.
		final ImageView playIv = (ImageView) layout.findViewById(R.id.photo_type);;



		// The page's view id is its adapter position.
		layout.setId(position);
		final AlbumDoc child = lstDoc.get(position);

		// Types 2 and 3 show the play flag; every other type gets a zoomable photo view and a
		// hidden flag.
		if (child.type == 2 || child.type == 3) {
			playIv.setVisibility(View.VISIBLE);
		}else {
			photoView.setZoomable(true);
			playIv.setVisibility(View.GONE);
		}

		slideFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 never starts a slide, even though the flag can still be clicked.
				if (child.type != 1) {
					playSlide(child);
				}
			}
		});

		photoView.setOnDoubleListene();

		photoView.setOnSingleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		// getPhotoDetail runs before the image load starts.
		getPhotoDetail(child);
		displayImage(child, photoView, imageView, thumbnailImage, pb, slideFlag);


		// The inflated layout is both the page view and the key object that isViewFromObject later
		// compares by identity.
		container.addView(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return layout;
	}

	/**
	 * Reads the image back from the cached file rather than from bm, starting at scale 0 with
	 * origin (0,0). Center-crop as the minimum scale means the image can never shrink below
	 * filling the view.
	 */
	public void displayLongPic(File file, final Bitmap bm, final SubsamplingScaleImageView longImg) {
		longImg.setQuickScaleEnabled(true);
		longImg.setZoomEnabled(true);
		longImg.setPanEnabled(true);
		longImg.setDoubleTapZoomDuration(100);
		longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
		longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
		if (file != null) {
			longImg.setImage(ImageSource.uri(file.getAbsolutePath()), new ImageViewState(0, new PointF(0, 0), 0));
		}
	}

	protected void displayImage(final AlbumDoc child, final PhotoView photoView, final SubsamplingScaleImageView imageView,
								final ImageView thumbnailImage, final ProgressBar pb, final ImageView slideFlag) {
		// For example, fileId "abc" gives "abc_detailPic". The loader receives this key, and its
		// hashCode names the cache file that the long-image path reads back.
		final String fileId = String.format("%s_%s", child.detailPic.fileId, "detailPic");

		displayThumb(child, thumbnailImage);

		// Because the builder is shared, each call replaces the processor set for the previous
		// page. The processor passes the bitmap, with the document's address, time and
		// description, to generateNewBitmap.
		builder.preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				Bitmap retBM = generateNewBitmap.generate(bitmap, child.address, child.picTime, ((AlbumDoc) child).desc);
				return retBM;
			}
		});

		ImageLoader.getInstance().loadImage(child.detailPic.url, null, options,  new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				pb.setVisibility(View.VISIBLE);
				// The flag is hidden for every type during loading; on completion it comes back
				// only for types other than 1.
				slideFlag.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				String imagePath = FileMgr.getPictureCachePath(context)
						+ File.separator + fileId.hashCode();
				File file = new File(imagePath);

				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();

				thumbnailImage.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);

				if (child.type != 1) {
					slideFlag.setVisibility(View.VISIBLE);
				}

				// A picture counts as long only when it is more than three times taller than wide.
				// For example, 1000x3500 goes to the subsampling view, while 1000x3000 stays in
				// the photo view.
				if (height > (width * 3)) {
					photoView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					displayLongPic(file, loadedImage, imageView);
				} else {
					photoView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					photoView.setImageBitmap(loadedImage);
				}
			}
		}, fileId);

	}

	/**
	 * Removes exactly the view that instantiateItem returned for this position.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Tries the "double" cache key with topPic.url first, then the "single" key with
	 * topPic.topUrl. If neither cached file exists, nothing is loaded and the thumbnail view keeps
	 * its current content.
	 */
	private void displayThumb(AlbumDoc child, ImageView thumbView) {
		String fileId = String.format("%s_%s", child.topPic.fileId, "double");
		String topFileId = String.format("%s_%s", child.topPic.fileId, "single");

		String path = FileMgr.getPictureCachePath(context) + File.separator;
		if (new File(path + fileId.hashCode()).exists()) {
			ImageLoader.getInstance().displayImage(child.topPic.url, thumbView, fileId);
		}else if (new File(path + topFileId.hashCode()).exists()) {
			ImageLoader.getInstance().displayImage(child.topPic.topUrl, thumbView, topFileId);
		}
	}

	abstract public void getPhotoDetail(AlbumDoc child);

	abstract public void playSlide(AlbumDoc child);

	abstract public void toggleMenu();

	/**
	 * The context must be a BaseActivity, or the cast throws. The slide-up transition is set right
	 * after finish so that it applies to this exit.
	 */
	protected void onGestureDown() {
		BaseActivity a = (BaseActivity) context;
		a.finish();
		a.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
	}

	/**
	 * Pages are never kept across notifyDataSetChanged; each one is destroyed and instantiated
	 * again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
