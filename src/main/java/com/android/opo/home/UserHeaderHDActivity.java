/*
 * Shows the user's header image full screen. The image location comes in the "filePath" extra,
 * which MyDetailsActivity fills with the header URL. A non-empty value is loaded with Universal
 * Image Loader. If that fails, or the value is empty, the default header drawable is shown
 * instead. The return button and a single tap on the photo both close the activity.
 */
package com.android.opo.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.CommonImageLoadListener;
import com.android.opo.R;
import com.android.opo.ui.widget.photo.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class UserHeaderHDActivity extends BaseActivity {
	private ImageView returnBtn;
	private PhotoView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_header_hd);

		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});

		photoView = (PhotoView) findViewById(R.id.photo_view);
		// 显示大图
		String filePath = getIntent().getStringExtra("filePath");
		if (!TextUtils.isEmpty(filePath)) {
			ImageLoader.getInstance()
					.displayImage(filePath, photoView, new CommonImageLoadListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// The view is made visible before the fallback drawable is shown.
							photoView.setVisibility(View.VISIBLE);
							photoView.setImageResource(R.drawable.ic_user_header_default);
						}
					});
		} else {
			photoView.setImageResource(R.drawable.ic_user_header_default);
		}

		photoView.setOnSingleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});

	}

	@Override
	public void onClickBack() {
		// Finishes without a result or transition animation.
		finish();
	}
}
