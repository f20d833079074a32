/*
 * Full-screen viewer for a picture passed in the serializable pic extra. onCreate builds display
 * options with memory and disk caching and a loading placeholder. It wires both the back button
 * and a single tap on the PhotoView to go back. setImage then hands the picture's url and fileId
 * to ImageLoader.
 */
package com.android.opo.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.home.Picture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.opo.ui.widget.photo.PhotoView;

public class UserHeaderHDActivity extends BaseActivity {

	protected PhotoView photoView;
	DisplayImageOptions options;
	private ImageView returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory, and
		// considerExifParams lets the loader honour EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_header_loading)
				.showImageForEmptyUri(R.drawable.ic_header_loading)
				.showImageOnFail(R.drawable.ic_header_loading)
				.showImageForEmptyUri(R.drawable.ic_header_loading)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		setContentView(R.layout.user_header_hd);
		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		photoView = (PhotoView) findViewById(R.id.photo_view);
		photoView.setOnDoubleListene();
		photoView.setOnSingleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		setImage();
	}

	protected void setImage() {
		// The caller must supply pic; without it, picture is null and the next line throws
		// NullPointerException.
		Picture picture = (Picture) getIntent().getSerializableExtra("pic");
		ImageLoader.getInstance().displayImage(picture.url, photoView, options,
				picture.fileId);
	}
}
