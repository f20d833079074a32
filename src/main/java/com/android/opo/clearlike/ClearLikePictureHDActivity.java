/*
 * Full-screen pager over the shared clearLikeAlbumDocs list, opened at the "position" extra, with
 * a button that toggles selection of the picture on screen. Selection lives in
 * ClearLikePicData.selectClearLikeAlbums, a three-level map keyed by aboutTime, then identifyType,
 * then docId. selectClearLikeDay marks each similarity group whose members are all selected,
 * judged against mapClearedPicIdentify. Each toggle broadcasts "act.clear.like.pic.refresh" and
 * redraws the icon, and refreshIcon also runs on every page change and once for the starting page.
 */
package com.android.opo.clearlike;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.widget.photo.HackyViewPager;
import com.android.opo.ui.widget.photo.SimpleOnPageChangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ClearLikePictureHDActivity extends BaseActivity {

	private HackyViewPager viewPage;
	private RelativeLayout bottomBar;
	private TextView selectNumTxt;
	private TextView canSelPicNum;
	private ImageView selPicBtn;
	private ImageView returnBtn;
	private SinglePagerAdapter pageAdapter;
	private DisplayImageOptions options;
	private List<AlbumDoc> lstAlbumDoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pages are cached in memory only. RGB_565 uses 2 bytes per pixel instead of 4, which
		// halves bitmap memory, and EXIF orientation is applied so rotated photos show upright.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Page positions index straight into this list held by ClearLikePicData.
		lstAlbumDoc = ClearLikePicData.get().clearLikeAlbumDocs;
		// Defaults to the first page when the extra is missing.
		int currPos = getIntent().getIntExtra("position", 0);
		setContentView(R.layout.picture_hd);
		viewPage = (HackyViewPager) findViewById(R.id.view_page);
		viewPage.addOnPageChangeListener(new SimpleOnPageChangeListener(viewPage));
		viewPage.setPageMargin(getResources().getDimensionPixelSize(R.dimen.gallery_page_padding));
		
		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		
		selPicBtn = (ImageView) findViewById(R.id.pic_is_select);
		selPicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlbumDoc albumDoc = lstAlbumDoc.get(viewPage.getCurrentItem());
				// Toggle that builds any missing level of the map. With the doc at aboutTime T,
				// type 2 and id "a" and nothing stored yet, a click builds {T:{2:{"a":doc}}}. A
				// second click removes "a" and leaves {T:{2:{}}}, so empty inner maps remain.
				if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime)){
					if(ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType)){
						if(ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)){
							ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).remove(albumDoc.docId);
						}else{
							ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).put(albumDoc.docId,albumDoc);
						}
					}else{
						Map<String, AlbumDoc> albumDocMap = new HashMap<String, AlbumDoc>();
						albumDocMap.put(albumDoc.docId, albumDoc);
						ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).put(albumDoc.identifyType,albumDocMap);
					}
				}else{
					Map<Integer, Map<String, AlbumDoc>> map = new HashMap<Integer, Map<String,AlbumDoc>>();
					Map<String, AlbumDoc> albumDocMap = new HashMap<String, AlbumDoc>();
					albumDocMap.put(albumDoc.docId, albumDoc);
					map.put(albumDoc.identifyType, albumDocMap);
					ClearLikePicData.get().selectClearLikeAlbums.put(albumDoc.aboutTime, map);
				}

				// Recompute the day-level mark for this group. It is set when the selected count
				// equals the group's size in mapClearedPicIdentify: with 3 pictures in the group,
				// selecting the third adds the type and deselecting any one removes it. The type
				// is stored as both key and value.
				if(ClearLikePicData.get().selectClearLikeDay.containsKey(albumDoc.aboutTime)){
					if(ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(albumDoc.aboutTime).get(albumDoc.identifyType).size()){
						ClearLikePicData.get().selectClearLikeDay.get(albumDoc.aboutTime).put(albumDoc.identifyType,albumDoc.identifyType);
					}else{
						ClearLikePicData.get().selectClearLikeDay.get(albumDoc.aboutTime).remove(albumDoc.identifyType);
					}
				}else{
					if(ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(albumDoc.aboutTime).get(albumDoc.identifyType).size()){
						Map<Integer, Integer> map = new HashMap<Integer, Integer>();
						map.put(albumDoc.identifyType, albumDoc.identifyType);
						ClearLikePicData.get().selectClearLikeDay.put(albumDoc.aboutTime, map);
					}
				}

				// Tells other screens to re-read the shared selection.
				Intent intent = new Intent("act.clear.like.pic.refresh");
				sendBroadcast(intent);
				refreshIcon(albumDoc);
			}
		});

		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		selectNumTxt = (TextView) findViewById(R.id.sel_picture_count);
		canSelPicNum = (TextView) findViewById(R.id.can_sel_pic_count);
		selectNumTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		pageAdapter = new SinglePagerAdapter();
		viewPage.setAdapter(pageAdapter);
		// Set before the overriding listener below is installed, so its onPageSelected does not
		// run for the starting page; refreshIcon is called for that page explicitly at the end.
		viewPage.setCurrentItem(currPos);
		viewPage.setOnPageChangeListener(new SimpleOnPageChangeListener(viewPage) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				AlbumDoc doc = lstAlbumDoc.get(position);
				refreshIcon(doc);
			}
		});

		AlbumDoc doc = lstAlbumDoc.get(currPos);
		refreshIcon(doc);
	}

	private void refreshIcon(AlbumDoc albumDoc) {
		// A doc counts as selected only when its docId is present at all three levels; the &&
		// chain stops before get is called on a missing level.
		if(ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime)&&
				ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType)&&
					ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)){
			selPicBtn.setImageResource(R.drawable.ic_select_circle);
		}else{
			selPicBtn.setImageResource(R.drawable.ic_unselect_circle);
		}
	}

	/**
	 * Builds a fresh page for each position. POSITION_NONE from getItemPosition makes every page
	 * be rebuilt whenever the adapter is notified of a change.
	 */
	private class SinglePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lstAlbumDoc.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent, then added with MATCH_PARENT in both directions.
			View layout = LayoutInflater.from(ClearLikePictureHDActivity.this).inflate(R.layout.picture_hd_page, null);
			PhotoView photoView = (PhotoView) layout.findViewById(R.id.photo_view);
			AlbumDoc doc = lstAlbumDoc.get(position);
			final ImageView thumbnailImage = (ImageView) layout.findViewById(R.id.thumbnail_image);
			final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.item_progress);
			// detailPic.url is wrapped into a file URI for the image loader. For a file id of 42,
			// fileId becomes "42_detailPic".
			String path = ImageDownloader.Scheme.FILE.wrap(doc.detailPic.url);
			String fileId = String.format("%s_%s", doc.detailPic.fileId,"detailPic");
			ImageLoader.getInstance().displayImage(path, photoView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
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
			},null,fileId);
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as the key, so an identity comparison
			// matches a page to its key.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}
}
