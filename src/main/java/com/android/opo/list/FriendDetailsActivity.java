/*
 * Shows one user's profile, chosen by the "userId" extra, and can invite that user to the album in
 * the "eventId" extra or remove them from it. onCreate binds the views, works out the thumbnail
 * size, sets up the bottom button from the "state" extra and then starts the profile request. When
 * that request succeeds, the parsed profile is kept in info and notifyUpdateUI fills the text
 * fields and a row of recent photos. Invite and removal each send one request behind the same
 * progress dialog and finish the activity with a result on success. A server fail reason or a
 * network error shows a toast and keeps the screen open.
 */
package com.android.opo.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.OtherOneLifeActivity;
import com.android.opo.home.UserHeaderHDActivity;
import com.android.opo.login.UInfo;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashSet;
import java.util.Set;

public class FriendDetailsActivity extends BaseActivity {

	/**
	 * Number of thumbnail slots built in the recent-photos row, whatever the server returns;
	 * getLifeRecentItemWidth assumes this same count of four items with three gaps.
	 */
	private static final int RECENT_PHOTO_SIZE = 4;

	private TitleBar1Controler titleBarCtrler;

	private String userId;
	private String albumId;

	private RoundedImageView header;

	private LinearLayout lifeRecentParent;

	/**
	 * View ids indexed by NAME, ID, BIRTHDAY and ALIAS; allText is filled in this order, so the
	 * constants must keep matching these positions.
	 */
	private static final int[] TXT_IDS = {R.id.nick, R.id.ID, R.id.birthday, R.id.alias};

	private static final int NAME = 0;
	private static final int ID = 1;
	private static final int BIRTHDAY = 2;
	private static final int ALIAS = 3;

	private TextView[] allText;
	
	private OPOProgressDialog progressDialog;

	/**
	 * Profile from the last successful request; it stays null until then, so any handler reading
	 * it must cope with null, as the removal dialog does.
	 */
	private UInfo info;

	/**
	 * itemSpan is the gap between thumbnails and itemWidth the side of each square thumbnail, both
	 * in pixels.
	 */
	private int itemSpan;
	private int itemWidth;
	
	private Button bottomBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.details);
		setContentView(R.layout.friend_details);
		titleBarCtrler = new TitleBar1Controler(this);

		userId = getIntent().getStringExtra("userId");
		albumId = getIntent().getStringExtra("eventId");
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);

		lifeRecentParent = (LinearLayout) findViewById(R.id.life_recent_parent);

		header = (RoundedImageView) findViewById(R.id.header);
		bottomBtn = (Button) findViewById(R.id.bottom_btn);

		allText = new TextView[TXT_IDS.length];
		for(int i = 0; i < allText.length; i++) {
			allText[i] = (TextView) findViewById(TXT_IDS[i]);
		}
		
		// itemSpan must be set before getLifeRecentItemWidth runs, because that method subtracts
		// three spans from the row width.
		itemSpan = AppInfoMgr.get().convertDip2Px(8);
		itemWidth = getLifeRecentItemWidth();

		setBottomBtn();

		getUserInfo();
	}

	private void setBottomBtn() {
		// 0: no action, 1: may be invited to the album, 2: may be expelled from the album
		final int state = getIntent().getIntExtra("state", 0);

		switch (state) {
		case 0:
			bottomBtn.setVisibility(View.GONE);
			break;
		case 1:
			bottomBtn.setText(R.string.invite_to_join_album);
			break;
		case 2:
			bottomBtn.setText(R.string.expel_album);
			break;
		default:
			break;
		}
		
		// The listener captures state, so a click does nothing for any value but 1 or 2; removal
		// asks for confirmation first, invitation does not.
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(state == 1) {
					inviteUserJoinAlbum();
				}else if(state == 2){
					// The message names the user from info, or uses an empty string if the profile
					// has not loaded yet.
					OPOConfirmDialog confirmDialog = new OPOConfirmDialog(FriendDetailsActivity.this)
					.setMessage(getString(R.string.is_expel_from_album_tips, info != null ? info.name : ""))
					.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
						@Override
						public void onRightBtnClick() {
							expelUserFromAlbum();
						}
						@Override
						public void onLeftBtnClick() {
						}
					});
					confirmDialog.show();
				}
			}
		});
	}

	/**
	 * Invites this single user to albumId; on success it returns RESULT_OK with the invited
	 * userId, so the caller can tell who was invited.
	 */
	private void inviteUserJoinAlbum() {
		progressDialog.show();

		Set<String> setUserIds = new HashSet<>();
		setUserIds.add(userId);
		SendInvitationRH rh = new SendInvitationRH(this,
				albumId, setUserIds);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				// The listener also fires when the server reports a failure, so success is judged
				// by an empty failReason.
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					Intent i = new Intent();
					i.putExtra("userId", userId);
					setResult(RESULT_OK, i);
					finish();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}

	/**
	 * Removes this user from albumId; success is reported with the custom result code 1000 and no
	 * data.
	 */
	private void expelUserFromAlbum() {
		progressDialog.show();

		RemoveMemberRH rh = new RemoveMemberRH(this,
				albumId, userId);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					setResult(1000);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}

	/**
	 * Example: on a 1080 px screen where 10dp is 30 px and the margin is 60 px, the row is 1080 -
	 * 60 - 60 = 960 px; with 24 px gaps, (960 - 72) / 4 = 222 px per item.
	 */
	private int getLifeRecentItemWidth() {
		AppInfoMgr gAppinfoMgr = AppInfoMgr.get();

		int padding = gAppinfoMgr.convertDip2Px(10);
		int marginLeft = getResources().getDimensionPixelSize(R.dimen.user_base_info_enter_margin_left);
		int parentWidth = gAppinfoMgr.screenWidth - padding * 2 - marginLeft;

		// Four items share the row after three gaps are removed, and the division rounds down, so
		// a few pixels may be left unused.
		int itemWidth = (parentWidth - itemSpan * 3) / 4;

		return itemWidth;
	}

	/**
	 * Loads the profile for userId; on failure the fields keep their layout defaults and info
	 * stays as it was.
	 */
	private void getUserInfo() {
		progressDialog.show();

		FriendDetailsRH rh = new FriendDetailsRH(this, userId);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if(!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				}else {
					info = rh.uInfo;
					notifyUpdateUI();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}

	/**
	 * Does nothing while info is null; tapping the header opens the avatar URL in the full-size
	 * viewer.
	 */
	private void notifyUpdateUI() {
		if (info != null) {
			ImageLoader.getInstance().displayImage(info.header.url, header);
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(FriendDetailsActivity.this, UserHeaderHDActivity.class);
					i.putExtra("filePath", info.header.url);
					startActivity(i);
				}
			});
			allText[NAME].setText(info.name);
			allText[ID].setText(info.incrId);
			// A bDay of 0 means no birthday and shows blank; any other value is formatted by
			// OPOTools as a timestamp with the pattern yyyy.MM.dd.
			if(info.bDay != 0) {
				allText[BIRTHDAY].setText(OPOTools.convertTimeStamp2TimeStr(info.bDay, "yyyy.MM.dd"));
			}else {
				allText[BIRTHDAY].setText("");
			}
			allText[ALIAS].setText(info.alias);

			// Clearing first stops a repeated call from stacking more than four thumbnails.
			lifeRecentParent.removeAllViews();
			// Visibility is toggled on the row's parent, which is cast to RelativeLayout; this
			// cast fails if the layout nests the row differently.
			RelativeLayout parent = (RelativeLayout) lifeRecentParent.getParent();
			
			if(info.lifePublic) {
				parent.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < RECENT_PHOTO_SIZE; i++) {
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
					// Only items after the first get a left margin, which gives exactly the three
					// gaps the width calculation assumed.
					if (i > 0) {
						params.leftMargin = itemSpan;
					}
					lifeRecentParent.addView(imageView, params);
					// With fewer than four photos the remaining slots stay as empty image views;
					// photos past the fourth are ignored.
					if (i < info.lifeRecent.size()) {
						String url = info.lifeRecent.get(i)[0];
						// The key appends the requested size, so fileId "abc" at width 222 becomes
						// "abc222*222" and the key differs for each thumbnail size.
						String fileId = info.lifeRecent.get(i)[1] + itemWidth + "*" + itemWidth;
						ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), null, null, null, fileId);
					}
				}

				// The click is set on the whole row rather than on each thumbnail, and it passes
				// the full profile to the next screen.
				lifeRecentParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(FriendDetailsActivity.this, OtherOneLifeActivity.class);
						i.putExtra("uinfo", info);
						startActivity(i);
					}
				});
			}else {
				parent.setVisibility(View.GONE);
			}
		}
	}
}
