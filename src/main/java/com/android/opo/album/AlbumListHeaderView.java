/*
 * The header row of the album list: it inflates the header layout, keeps references to its views
 * and routes clicks on the description, the state button and the member area to AlbumActivity.
 * refresh must be called to fill the views from the activity's album, theme, cover size and list
 * state. AlbumDocListView resizes coverParent directly and finds this view as the list's child 0.
 * The get...Y methods report window positions for other code to compare.
 */
package com.android.opo.album;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumListHeaderView extends LinearLayout 
			implements View.OnClickListener {
	
	private ImageView changeStateBtn;
	
	protected RelativeLayout descParent;
	
	protected LinearLayout memberParent;
	
	protected TextView memberCountText;
	
	protected LinearLayout photoParent;
	
	/**
	 * Package-visible so the list view can change its layout height during pull-to-stretch.
	 */
	protected RelativeLayout coverParent;
	
	protected RelativeLayout albumStateBar;
	
	protected LinearLayout authParent;
	
	protected TextView authText;
	
	protected TextView planText;
	
	protected TextView descTex;
	
	protected TextView photoCountText;
	
	private ImageView planFlagImg;
	
	private ImageView nonePhotoExclusive;
	
	private View headerView;
	
	private ImageView coverImg;
	
	private ImageView authIcon;

	public AlbumListHeaderView(AlbumActivity pAct) {
		super(pAct);
		init();
	}
	
	private AlbumActivity getActivity() {
		return (AlbumActivity) getContext();
	}

	/**
	 * Clicks on the cover and the state bar are registered too, but no case in onClick matches
	 * them.
	 */
	private void init() {
		headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.album_list_header, null);
		coverParent = (RelativeLayout) 
				headerView.findViewById(R.id.cover_parent);
		coverParent.setBackgroundColor(
				AppInfoMgr.get().getPicLoadingColor(0));
		coverParent.setOnClickListener(this);
		
		authParent = (LinearLayout) 
				headerView.findViewById(R.id.album_auth_parent);
		authIcon = (ImageView) headerView.findViewById(R.id.album_auth_icon);
		authText = (TextView) headerView.findViewById(R.id.album_auth_text);
		coverImg = (ImageView) headerView.findViewById(R.id.image_cover);
		
		descTex = (TextView) 
				headerView
				.findViewById(R.id.text_desc);
		photoCountText = (TextView) 
				headerView
				.findViewById(R.id.text_photo_count);
		memberCountText = (TextView) 
				headerView
				.findViewById(R.id.text_member_count);
		memberParent = (LinearLayout) 
				headerView
				.findViewById(R.id.album_member_parent);
		memberParent.setOnClickListener(this);
		photoParent = (LinearLayout) 
				headerView
				.findViewById(R.id.album_photo_parent);
		changeStateBtn = 
				(ImageView) headerView
				.findViewById(R.id.change_state_btn);
		changeStateBtn.setOnClickListener(this);
		albumStateBar = 
				(RelativeLayout) headerView
				.findViewById(R.id.album_display_state_parent);
		albumStateBar.setOnClickListener(this);
		descParent = (RelativeLayout) 
				headerView.findViewById(R.id.desc_parent);
		descParent.setOnClickListener(this);
		nonePhotoExclusive = (ImageView) 
				headerView.findViewById(R.id.none_photo_exclusive);
		nonePhotoExclusive.setOnClickListener(this);
		
		final LinearLayout planParent = 
				(LinearLayout) headerView.findViewById(R.id.plan_parent);
		planFlagImg = (ImageView) headerView.findViewById(R.id.plan_flag);
		planText = (TextView) headerView.findViewById(R.id.plan_text);
		ImageView planCloseBtn = 
				(ImageView) headerView.findViewById(R.id.plan_close);
		// Hides the plan bar only in the view; nothing else is recorded.
		planCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				planParent.setVisibility(View.GONE);
			}
		});
		setTag("head");
		// The inflated layout was created without a parent, so it is added here with full width
		// and wrapped height.
		addView(headerView, LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Overwrites the existing cover layout params with the activity's cover size before showing
	 * the theme's cover image.
	 */
	public void refresh() {
		LinearLayout.LayoutParams coverParams = 
			(LinearLayout.LayoutParams) coverParent.getLayoutParams();
		coverParams.width = getActivity().coverSize.x;
		coverParams.height = getActivity().coverSize.y;
		
		String path = getActivity().getThemeResFile(
				getActivity().objTheme.coverBg);
		ImageLoader.getInstance().displayImage(
				path, coverImg, 
		getActivity().options, path);
		
		// Type 1 hides the member count and pins the photo count to the right; any other type is
		// cast to GroupAlbum, which throws if the album is not one.
		if (getActivity().album.type == 1) {
			memberParent.setVisibility(View.GONE);
			RelativeLayout.LayoutParams photoParentParams = 
					(RelativeLayout.LayoutParams) photoParent.getLayoutParams();
			photoParentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			GroupAlbum ga = (GroupAlbum) getActivity().album;
			memberCountText.setText(String.valueOf(ga.userNum));
		}
		
		if (getActivity().currState == AlbumActivity.ListState.DAY_STATE) {
			changeStateBtn
					.setImageResource(R.drawable.ic_album_day_state);
		} else { 
			changeStateBtn
					.setImageResource(R.drawable.ic_album_month_state);
		}
		
		descTex.setText(getActivity().album.desc);
		if (TextUtils.isEmpty(getActivity().album.desc)) {
			descParent.setVisibility(View.GONE);
		} else {
			descParent.setVisibility(View.VISIBLE);
		}
		int docNum = getActivity().album.docNum;
		photoCountText.setText(String.valueOf(docNum));
		int tagFlag = getActivity().album.tagFlag;
		// The empty-album picture shows only when docNum is 0 and tagFlag is 1 to 4. Each flag
		// picks its own drawable, and any other value hides it.
		if (docNum > 0) {
			nonePhotoExclusive.setVisibility(View.GONE);
		} else {
			if (tagFlag != 0) {
				nonePhotoExclusive.setVisibility(View.VISIBLE);
				
				switch (tagFlag) {
				case 4 :
					nonePhotoExclusive.setImageResource(
							R.drawable.bg_none_photo_myself);
					break;
				case 1 :
					nonePhotoExclusive.setImageResource(
							R.drawable.bg_none_photo_family);
					break;
				case 2 :
					nonePhotoExclusive.setImageResource(
							R.drawable.bg_none_photo_friend);
					break;
				case 3 :
					nonePhotoExclusive.setImageResource(
							R.drawable.bg_none_photo_travel);
					break;
				default :
					nonePhotoExclusive.setVisibility(View.GONE);
						break;
				}
				
				// Replaces the listener set in init, so a tap on the empty-album picture opens the
				// upload flow.
				nonePhotoExclusive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().toUploadPicture();
					}
				});
				
			} else nonePhotoExclusive.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.desc_parent :
			getActivity().descSetting();
			break;
		case R.id.change_state_btn :
			getActivity().onClickChangeStateBtn();
			break;
		case R.id.album_member_parent :
			getActivity().toGroupMemberListActivity();
			break;
		}
	}

	
	/**
	 * Returns the y of the state bar's top-left corner in window coordinates, filled in by
	 * getLocationInWindow.
	 */
	public int getAlbumStateBarY() {
		int[] location = new int[2];
		albumStateBar.getLocationInWindow(location);
		return location[1];
	}
	
	public int getCoverParentHeight() {
		return coverParent.getHeight();
	}
	
	public int getCoverParentY() {
		int[] location = new int[2];
		coverParent.getLocationInWindow(location);
		return location[1];
	}
	
}
