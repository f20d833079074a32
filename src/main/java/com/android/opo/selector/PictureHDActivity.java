/*
 * Full-screen pager over the album docs cached under "pic_selor_album_list", with a button that
 * adds or removes the current picture from a selection map keyed by docId, plus a count text that
 * calls ensure. By default the selection is the shared map in SystemAlbumGlobalData, so a toggle
 * here changes what other screens see. When a "pic_list" extra is given, a private map is built
 * from it instead, and after every toggle the updated list is set as this activity's result. The
 * selection icon is redrawn for the start page, on every page change and after every toggle. Docs
 * of type 3 get a play button that opens their file with an external viewer.
 */
package com.android.opo.selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.photo.HackyViewPager;
import com.android.opo.ui.widget.photo.SimpleOnPageChangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图查看
 */

public class PictureHDActivity extends BaseActivity {

	private HackyViewPager viewPage;
	private TextView selectNumTxt;
	private TextView canSelPicNum;
	private ImageView selPicBtn;
	private ImageView returnBtn;
	private RelativeLayout bottomBar;
	private SinglePagerAdapter pageAdapter;

	private DisplayImageOptions options;
	private List<AlbumDoc> lstAlbumDoc;
	/**
	 * In the "pic_list" case this is a LinkedHashMap, so the list handed back keeps the order of
	 * selection.
	 */
	protected Map<String, AlbumDoc> mapImageSelect;

	private boolean isUploading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Memory cache only, with EXIF orientation applied; RGB_565 uses 2 bytes per pixel instead
		// of 4.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The docs come from the global cache, not the intent, so the caller must store them under
		// this key first; the "position" extra must index into this list, or the get for the start
		// page fails.
		lstAlbumDoc = GlobalXUtil.get().getAlbumDocCache(
				"pic_selor_album_list");
		mapImageSelect = SystemAlbumGlobalData.get().mapLocalPicSelect;
		// The upload picker (Upload2SelectPicture) passes its own selection and reads it back.
		if (getIntent().hasExtra("pic_list")) {
			mapImageSelect = new LinkedHashMap<String, AlbumDoc>();
			for (AlbumDoc d : (List<AlbumDoc>) getIntent().getSerializableExtra("pic_list")) {
				mapImageSelect.put(d.docId, d);
			}
		}
		int currPos = getIntent().getIntExtra("position", 0);
		// Only when this flag is set does the selection count limit apply.
		isUploading = getIntent().getBooleanExtra("upload", false);
		setContentView(R.layout.picture_hd);

		viewPage = (HackyViewPager) findViewById(R.id.view_page);
		viewPage.addOnPageChangeListener(new SimpleOnPageChangeListener(
				viewPage));
		viewPage.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.gallery_page_padding));
		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickBack();
			}
		});

		selPicBtn = (ImageView) findViewById(R.id.pic_is_select);
		selPicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumDoc doc = lstAlbumDoc.get(viewPage.getCurrentItem());
				if (mapImageSelect.containsKey(doc.docId)) {
					mapImageSelect.remove(doc.docId);
				} else {
					boolean canAdd = true;
					// The limit is checked only when adding; removing is always allowed.
					if (isSelectPictureLimit()) {
						canAdd = false;
					}
					if (canAdd) {
						mapImageSelect.put(doc.docId, doc);
					} else {
						OPOToast.show(
								R.drawable.ic_warning,
								getString(R.string.upload_pic_max_desc,
										getLimitCount()));
					}
				}
				refreshIcon(doc);
				// Set on every toggle, so leaving by any route returns the latest selection; the
				// caller reads "pic_list" even though the code is RESULT_CANCELED.
				if (getIntent().hasExtra("pic_list")) {
					setResult(RESULT_CANCELED, new Intent().putExtra("pic_list", new ArrayList<AlbumDoc>(mapImageSelect.values())));
				}
			}
		});
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		selectNumTxt = (TextView) findViewById(R.id.sel_picture_count);
		canSelPicNum = (TextView) findViewById(R.id.can_sel_pic_count);
		selectNumTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensure();
			}
		});
		pageAdapter = new SinglePagerAdapter();
		viewPage.setAdapter(pageAdapter);
		viewPage.setCurrentItem(currPos);
		// This second listener keeps the icon in step with the page that is now shown.
		viewPage.setOnPageChangeListener(new SimpleOnPageChangeListener(
				viewPage) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				AlbumDoc doc = lstAlbumDoc.get(position);
				refreshIcon(doc);
			}
		});
		// setCurrentItem ran before the listener above was set, so the start page's icon is drawn
		// here by hand.
		refreshIcon(lstAlbumDoc.get(currPos));
	}

	/**
	 * Asked before a picture is added to the selection; true refuses the add.
	 */
	protected boolean isSelectPictureLimit() {
		// With a limit of 9 and 9 pictures already chosen, 10 > 9 refuses the add; with 8 chosen,
		// 9 is not above 9, so the add goes through; when not uploading, nothing is refused.
		return isUploading && (mapImageSelect.size() + 1) > getLimitCount();
	}

	protected int getLimitCount() {
		return GlobalXUtil.get().config.uploadLimit;
	}

	/**
	 * The bottom bar's done button; a subclass that takes the selection from here acts on it.
	 */
	protected void ensure() {
	}

	private void refreshIcon(AlbumDoc doc) {
		if (mapImageSelect.containsKey(doc.docId)) {
			selPicBtn.setImageResource(R.drawable.ic_select_circle);
		} else {
			selPicBtn.setImageResource(R.drawable.ic_unselect_circle);
		}
	}

	/**
	 * Inflates a fresh page on every instantiateItem; returning POSITION_NONE makes
	 * notifyDataSetChanged rebuild every page.
	 */
	private class SinglePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return lstAlbumDoc.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View layout = LayoutInflater.from(PictureHDActivity.this).inflate(
					R.layout.picture_hd_page, null);
			PhotoView photoView = (PhotoView) layout
					.findViewById(R.id.photo_view);
			final AlbumDoc doc = lstAlbumDoc.get(position);
			final ImageView thumbnailImage = (ImageView) layout
					.findViewById(R.id.thumbnail_image);
			final ProgressBar pb = (ProgressBar) layout
					.findViewById(R.id.item_progress);

			ImageView playIv = (ImageView) layout.findViewById(R.id.photo_type);
			View view = (View) layout.findViewById(R.id.view);
			// Zooming is turned off and a play button is shown for these docs; other docs have the
			// button hidden and its listener cleared, because pages are built per doc.
			if (doc.type == 3) {
				photoView.setZoomable(false);
				playIv.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				playIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPlay(doc);
					}
				});
			} else {
				view.setVisibility(View.GONE);
				photoView.setZoomable(true);
				playIv.setVisibility(View.GONE);
				playIv.setOnClickListener(null);
			}
			String path = ImageDownloader.Scheme.FILE.wrap(doc.detailPic.url);
			// The "_detailPic" suffix keeps this cache key apart from the grid's "_thumb" key for
			// the same doc.
			String fileId = String.format("%s_%s", doc.detailPic.fileId,
					"detailPic");
			ImageLoader.getInstance().displayImage(path, photoView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// The thumbnail view is hidden as soon as loading starts; the progress
							// bar stays up until the load either completes or fails.
							pb.setVisibility(View.VISIBLE);
							thumbnailImage.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							pb.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							pb.setVisibility(View.GONE);
						}
					}, null, fileId);
			// The inflated layout itself is the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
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

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		private void toPlay(AlbumDoc doc) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// topPic.topUrl is treated as a file path; when the file does not exist, nothing
			// happens.
			File file = new File(doc.topPic.topUrl);
			if (file.exists()) {
				Uri videoUri = Uri.fromFile(file);
				intent.setDataAndType(videoUri, doc.mimeType);
				startActivity(intent);
			}
		}
	}
}
