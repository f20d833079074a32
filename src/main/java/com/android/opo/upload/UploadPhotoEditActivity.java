/*
 * Shows the selected photos full screen in a pager, starting at the "position" extra, and lets the
 * user delete the current one after confirming. The "pic_list" extra is loaded into a list that
 * deletions change in place. After each change every page is rebuilt. onClickBack returns the
 * shortened list as the result only when its size differs from the starting count, and it also
 * runs on its own once the last photo is deleted.
 */
package com.android.opo.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.widget.photo.HackyViewPager;
import com.android.opo.ui.widget.photo.SimpleOnPageChangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class UploadPhotoEditActivity extends BaseActivity {

	private HackyViewPager viewPage;
	private SinglePagerAdapter pageAdapter;
	private List<AlbumDoc> lstImageSelect;
	private ImageView imageDelBtn;
	private ImageView returnBtn;
	private OPOConfirmDialog confirmDialog;
	private DisplayImageOptions.Builder builder;
	/**
	 * The starting photo count. Only deletions change the list, so a different size means there
	 * are edits to return.
	 */
	private int picSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		builder = new DisplayImageOptions
			.Builder()
			.cacheInMemory(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565);

		lstImageSelect = (List<AlbumDoc>) getIntent().getSerializableExtra("pic_list");
		picSize = lstImageSelect.size();
		int currPos = getIntent().getIntExtra("position", 0);
		setContentView(R.layout.upload_edit);

		viewPage = (HackyViewPager) findViewById(R.id.view_page);
		// Sets a gap between neighboring pages.
		viewPage.setPageMargin(getResources().getDimensionPixelSize(R.dimen.gallery_page_padding));
		viewPage.addOnPageChangeListener(new SimpleOnPageChangeListener(viewPage));

		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});

		confirmDialog = new OPOConfirmDialog(this).setMessage(R.string.is_confirm_do_remove);
		confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
			}

			@Override
			public void onRightBtnClick() {
				// Removes the doc at the pager's current index. The list then drives the rebuilt
				// pages.
				AlbumDoc doc = lstImageSelect.remove(viewPage.getCurrentItem());
				pageAdapter.notifyDataSetChanged();
				// With nothing left to show, the screen closes and returns the empty list.
				if (lstImageSelect.size() == 0) {
					onClickBack();
				}
			}
		});

		imageDelBtn = (ImageView) findViewById(R.id.image_delete_btn);
		imageDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.show();
			}
		});

		pageAdapter = new SinglePagerAdapter();
		viewPage.setAdapter(pageAdapter);
		viewPage.setCurrentItem(currPos);
	}

	private class SinglePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return lstImageSelect.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh, because getItemPosition makes the pager recreate pages
			// on every change.
			View layout = LayoutInflater.from(UploadPhotoEditActivity.this).inflate(R.layout.picture_hd_page, null);

			PhotoView photoView = (PhotoView) layout.findViewById(R.id.photo_view);
			final AlbumDoc child = lstImageSelect.get(position);

			final ImageView thumbnailImage = (ImageView) layout.findViewById(R.id.thumbnail_image);

			final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.item_progress);

			final String path = ImageDownloader.Scheme.FILE.wrap(child.detailPic.url);
			// The "detailPic" suffix keeps this key distinct from the "_thumb" key used for grid
			// thumbnails.
			final String fileId = String.format("%s_%s", child.detailPic.fileId, "detailPic");

			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);

			// Local files skip the disk cache. The shared builder takes this flag and is built
			// again for each page.
			if (scheme == ImageDownloader.Scheme.FILE) {
				builder.cacheOnDisk(false);
			} else {
				builder.cacheOnDisk(true);
			}

			ImageLoader.getInstance().displayImage(path, photoView, builder.build(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						// The spinner shows while the image loads, and the thumbnail view stays
						// hidden.
						pb.setVisibility(View.VISIBLE);
						thumbnailImage.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						pb.setVisibility(View.GONE);
					}
				}, null, fileId);
			// The page must be added to the container before it is returned, and isViewFromObject
			// then matches pages by identity.
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes pages after a deleted one reload their new doc instead of
		 * keeping a stale one.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 数据变化后强制重建页面
			return POSITION_NONE;
		}
	}

	@Override
	public void onClickBack() {
		// When the count is unchanged, no result is set and the activity simply finishes.
		if (picSize != lstImageSelect.size()) {
			Intent i = new Intent();
			i.putExtra("pic_list", (ArrayList<AlbumDoc>) lstImageSelect);
			setResult(RESULT_OK, i);
		}
		finish();
		exitAnim();
	}

}
