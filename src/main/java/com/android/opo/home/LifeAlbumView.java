/*
 * Binds a LifeAlbum to views inside a home-screen FrameLayout: name, year, description, photo
 * count, a cover image and a blurred background made from the same cover. refreshTheme loads the
 * current theme icon into the background view. It runs once the blurred image has loaded, or at
 * once when the album has no cover. A tap on the privacy icon opens either the password page or
 * the create-password page. refreshTheme casts the context to HomeActivity, so this class must be
 * hosted by a HomeActivity.
 */
package com.android.opo.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.privacy.PrivacyPassWordActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FastBlur;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class LifeAlbumView{
	private BaseActivity context;

	private FrameLayout parent;

	private TextView nameTv;
	private TextView timeTv;
	private TextView descTv;
	private TextView countTv;
	private ImageView lifeImg;
	private ImageView privacyIv;
	/**
	 * Holds the file id of the cover currently shown. Starting from "" guarantees that the first
	 * cover always loads, and later calls skip reloading when the first cover is unchanged.
	 */
	private String currCoverFileId = "";
	private ImageView bg_pic;
	private float img_height;

	private LifeAlbum lifeAlbum;
	private DisplayImageOptions doubleOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.bg_home_album_default_3)
			.showImageOnFail(R.drawable.bg_home_album_default_3)
			.showImageForEmptyUri(R.drawable.bg_home_album_default_3)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();
	/**
	 * This builder is shared across calls, and each new cover replaces its preProcessor before
	 * build().
	 */
	private DisplayImageOptions.Builder builder =  new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.resetViewBeforeLoading(true)
			.considerExifParams(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565);

    public LifeAlbumView(FrameLayout parent, BaseActivity context) {
		this.context = context;
		this.parent = parent;
		nameTv = (TextView) parent.findViewById(R.id.life_album_name);
		timeTv = (TextView) parent.findViewById(R.id.life_album_time);
		descTv = (TextView) parent.findViewById(R.id.life_album_desc);
		countTv = (TextView) parent.findViewById(R.id.life_album_count);
		lifeImg = (ImageView) parent.findViewById(R.id.life_album_pic);
		privacyIv= (ImageView) parent.findViewById(R.id.pic_privacy);
		privacyIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPrivacyActivity();
			}
		});

		bg_pic=(ImageView)parent.findViewById(R.id.life_album_bg_pic);
		// The background view's height is fixed from a dimension resource here, independent of the
		// bitmap that is later loaded into it.
		img_height=context.getResources().getDimension(R.dimen.home_system_pic_height);
		FrameLayout.LayoutParams layoutParmas=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)img_height);
		bg_pic.setLayoutParams(layoutParmas);
	}

	protected void toLifeAlbum() {
	}

	/**
	 * 隐私相册已存在时进入密码页，否则进入创建密码页。
	 */
	private void toPrivacyActivity() {
		Intent i;
		PrivacyAlbumDataHandler dataHandler=new PrivacyAlbumDataHandler(context, UserMgr.get().uInfo.userId);
		// The handler is opened here only to count albums, and it is closed before the next
		// activity starts.
		dataHandler.create();

		if (dataHandler.getAlbumCount() != 0) {
			i = new Intent(context, PrivacyPassWordActivity.class);
		} else {
			i = new Intent(context, CreatePassWordActivity.class);
			i.putExtra("isCreate", true);
		}
		dataHandler.close();
		context.startActivity(i);
		context.enterAnim();
	}
	public void refreshTheme(){
		// The cast to HomeActivity throws a ClassCastException for any other host activity.
		HomeTheme theme = ((HomeActivity)context).getHomeTheme();
		if (theme != null) {
			String iconPath = GlobalXUtil.get().getHomeThemeIconPath(context, theme.life);
			DisplayImageOptions _options = ((HomeActivity)context).getThemeImageOptions();
			// The theme's life value, as a string, is passed alongside the icon path.
			ImageLoader.getInstance().displayImage(iconPath, bg_pic, _options, String.valueOf(theme.life));
		}
	}
	public void setLifeAlbum(LifeAlbum _lifeAlbum) {
		lifeAlbum = _lifeAlbum;

		nameTv.setText(lifeAlbum.name);
		countTv.setText(context.getString(R.string.how_many_photo2, lifeAlbum.docNum));
		descTv.setText(lifeAlbum.desc);
		// A time of 0 means no time is set and shows nothing. Any other value is shown as its
		// four-digit year only.
		if (lifeAlbum.time == 0) {
			timeTv.setText("");
		} else {
			timeTv.setText(OPOTools.convertTimeStamp2TimeStr(lifeAlbum.time, "yyyy"));
		}

		if (lifeAlbum.homeCover.size() > 0) {
			bg_pic.setVisibility(View.VISIBLE);
			lifeImg.setVisibility(View.VISIBLE);
			if (!currCoverFileId.equals(lifeAlbum.homeCover.get(0).fileId)) {
				currCoverFileId = lifeAlbum.homeCover.get(0).fileId;
				String tagFileId = String.format("%s_%s", lifeAlbum.homeCover.get(0).fileId,"cover");
				String blurId = String.format("%s_%s",lifeAlbum.homeCover.get(0).fileId,"blur");
				ImageLoader.getInstance().displayImage(lifeAlbum.homeCover.get(0).url, lifeImg, doubleOptions,tagFileId);
				// 背景图：按屏宽缩放，居中裁到封面高度后模糊
				builder.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						float _scale;
						int width = bitmap.getWidth();
						int widthSize = AppInfoMgr.get().screenWidth;
						_scale = widthSize / (float) width;
						if (_scale != 1.0f) {
							Matrix m = new Matrix();
							m.postScale(_scale, _scale);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
						}
						int height = lifeImg.getHeight();
						if (height > 0 && height < bitmap.getHeight()) {
							int start = (bitmap.getHeight() - height) / 2;
							bitmap = Bitmap.createBitmap(bitmap, 0, start, bitmap.getWidth(), height);
						}
						// FastBlur.doBlur is called with a radius of 20. The bitmap that goes in,
						// whether it is the decoded original or the scaled and cropped copy, is
						// then recycled, and only the blurred copy is returned.
						Bitmap newBit = FastBlur.doBlur(bitmap, 20, false);
						bitmap.recycle();
						return newBit;
					}
				});
				// Once the blurred cover finishes loading, refreshTheme loads the theme icon into
				// the same bg_pic.
				ImageLoader.getInstance().displayImage(lifeAlbum.homeCover.get(0).url, bg_pic, builder.build(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						refreshTheme();
					}
				}, null, blurId);
			}
		} else {
			// With no cover, both views get fixed drawables and the theme is applied straight
			// away. currCoverFileId is not reset, so a cover with the same file id that appears
			// later will not be reloaded.
			bg_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_life_albunm_default_2));
			lifeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_life_album_default));
			refreshTheme();
		}
	}
}
