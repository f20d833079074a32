/*
 * Shows and edits the settings of one group album, received as the "album" extra, with the "theme"
 * extra as a fallback theme. onCreate builds one row controller per setting and renders the
 * extra's data once with notifyUpdateUI. getAlbumDetail then asks the server for details and
 * re-renders, including the cover, on success. Most rows open a sub-screen carrying the album
 * under request code 130, and onActivityResult replaces the album with the one that screen
 * returns. The bottom button, the upload switch and the join/exit flows send tagged network
 * requests and share one progress dialog; album.userType of -1 marks a non-member.
 */
package com.android.opo.album.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.find.JoinAlbumRH;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.setting.ChoiceThemeActivity;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.ItemView2Controler;
import com.android.opo.ui.ItemView3Controler;
import com.android.opo.ui.ItemView4Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 群相册设置
 * */
public class GroupAlbumSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request tag used only by the upload switch, so its request can be cancelled without touching
	 * the requests sent under TAG. onDestroy cancels both TAG and this tag.
	 */
	private final String ALLOW_UPLOAD_TAG = "allow_upload";
	private final String ALLOW_PUSH_TAG = "allow_push";
	
	// cover
	private ItemView2Controler coverItem;

	// name
	private ItemView1Controler nameItem;

	// member_item
	private ItemView4Controler memberItem;

	// invCode
	private ItemView1Controler invCodeItem;

	// notice
	private ItemView1Controler noticeItem;

	// theme
	private ItemView1Controler themeItem;

	// desc
	private ItemView1Controler descItem;

	// auth
	private ItemView1Controler authItem;

	// allowUpload
	private ItemView3Controler allowUploadItem;

	// push
	private ItemView1Controler pushItem;

	// chAdmin
	private ItemView1Controler chAdminItem;
	
	// group album tag list
	private LinearLayout albumTypeListParent;
	/**
	 * Container that the tag controller fills with rows of tag icons; its parent is hidden in
	 * onCreate and nothing in this class shows it again.
	 */
	private LinearLayout albumTypeListContent;
	/**
	 * Built in onCreate with the tag whose index GlobalXUtil maps from album.tag already selected.
	 */
	private GroupAlbumTagListCtrler tagListCtrler;

	// bottomBtn
	private Button bottomBtn;

	/**
	 * Shared by all four request flows. joinInAlbum, modifyUploadAuth and exitAlbum each install
	 * their own cancel listener, while getAlbumDetail keeps whatever listener is already set.
	 */
	private OPOProgressDialog progressDialog;
	/**
	 * Current album state that notifyUpdateUI reads every row from. onActivityResult replaces it;
	 * join changes userType and the upload switch changes upload in place.
	 */
	private GroupAlbum album;
	/**
	 * Supplies the theme name only when album.theme has no name. onActivityResult replaces it only
	 * when a cached theme file exists.
	 */
	private GroupAlbumTheme theme;

	private TitleBar1Controler titleBarCtrl;
	private OPOConfirmDialog confirmDialog;
	/**
	 * Avatar options for the member row; coverOptions below are for the cover picture.
	 */
	private DisplayImageOptions headerOptions;
	private DisplayImageOptions coverOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.set_group_info);
		setContentView(R.layout.album_group_setting);
		
		headerOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.ic_header_loading)
		.showImageOnFail(R.drawable.ic_header_loading)
		.showImageOnFail(R.drawable.ic_header_loading)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true)
		.build();

		// The cover shows the same default picture for an empty URI, a failed load and while
		// loading.
		coverOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageForEmptyUri(R.drawable.bg_home_album_default_1)
		.showImageOnFail(R.drawable.bg_home_album_default_1)
		.showImageOnLoading(R.drawable.bg_home_album_default_1)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true)
		.build();
		
		// Both extras must be present: album.tag is read a few lines below, and theme.name is read
		// whenever album.theme has no name.
		album = (GroupAlbum) getIntent().getSerializableExtra("album");
		theme = (GroupAlbumTheme) getIntent().getSerializableExtra("theme");

		titleBarCtrl = new TitleBar1Controler(this);

		// cover
		coverItem = new ItemView2Controler(findViewById(R.id.cover_parent),
				R.string.cover);
		// Placeholder colour and picture stay until notifyUpdateUI(true) loads the real cover.
		coverItem.picture.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(0));
		coverItem.picture.setImageResource(R.drawable.bg_home_album_default_2);
		coverItem.setOnClickListener(this);

		// name
		nameItem = new ItemView1Controler(findViewById(R.id.name_parent),
				R.string.name);
		nameItem.setOnClickListener(this);

		// member
		memberItem = new ItemView4Controler(findViewById(R.id.member_parent),
				R.string.group_member);
		// The add button and the row itself both go to onClick, which tells them apart by
		// R.id.add_btn and R.id.member_parent.
		memberItem.setAddBtnClickListener(this);
		memberItem.setOnClickListener(this);

		// invCode
		invCodeItem = new ItemView1Controler(findViewById(R.id.inv_code_parent),
				R.string.group_inv_code);
		// notifyUpdateUI never touches this row, so the invite code stays hidden.
		invCodeItem.setVisibility(View.GONE);
		invCodeItem.setOnClickListener(this);

		// notice
		noticeItem = new ItemView1Controler(findViewById(R.id.notice_parent),
				R.string.group_notice);
		noticeItem.setOnClickListener(this);

		// theme
		themeItem = new ItemView1Controler(findViewById(R.id.theme_parent),
				R.string.theme);
		themeItem.setOnClickListener(this);

		// desc
		descItem = new ItemView1Controler(findViewById(R.id.desc_parent),
				R.string.desc);
		descItem.setOnClickListener(this);

		// auth
		authItem = new ItemView1Controler(findViewById(R.id.auth_parent),
				R.string.auth);
		authItem.setOnClickListener(this);

		// allowUpload
		allowUploadItem = new ItemView3Controler(
				findViewById(R.id.allow_upload_parent),
				R.string.allow_member_upload, false);
		allowUploadItem.setOnClickListener(this);

		// push
		pushItem = new ItemView1Controler(findViewById(R.id.push_parent),
				R.string.push_message);
		pushItem.setOnClickListener(this);

		// chAdmin
		chAdminItem = new ItemView1Controler(findViewById(R.id.ch_admin_parent),
				R.string.assign_group);
		chAdminItem.setOnClickListener(this);
		
		// group album tag
		albumTypeListParent = (LinearLayout)findViewById(R.id.album_type_list_parent);
		albumTypeListParent.setVisibility(View.GONE);
		albumTypeListContent = (LinearLayout)findViewById(R.id.album_type_list);
		// The controller draws its tag grid into albumTypeListContent right away, inside this
		// constructor call.
		tagListCtrler = new GroupAlbumTagListCtrler(this, albumTypeListContent, GlobalXUtil.get().getAlbumTagIndexFromName(album.tag));

		// dialog
		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.loading_dialog_msg);
		confirmDialog = new OPOConfirmDialog(this);

		// Button
		bottomBtn = (Button) findViewById(R.id.bottom_btn);
		bottomBtn.setOnClickListener(this);

		// The first render uses only the extra's data and keeps the placeholder cover. The server
		// answer later triggers notifyUpdateUI(true), which also loads the cover.
		notifyUpdateUI(false);
		getAlbumDetail();
	}

	/**
	 * Re-applies every row from album and the user's role. isUpdateCover also reloads the cover
	 * image; local changes such as joining, toggling upload or the first render pass false and
	 * leave the cover as it is.
	 */
	private void notifyUpdateUI(boolean isUpdateCover) {
		// Member defaults; the non-member branch below overrides both the button text and the push
		// row.
		bottomBtn.setText(R.string.exit_album);
		pushItem.setVisibility(View.VISIBLE);

		// Admins get the cover row, the upload switch, the admin transfer row, and edit icons on
		// name and description. The auth row is hidden for every role.
		if (album.isAdmini()) {
			coverItem.setVisibility(View.VISIBLE);
			authItem.setVisibility(View.GONE);
			allowUploadItem.setVisibility(View.VISIBLE);
			chAdminItem.setVisibility(View.VISIBLE);

			nameItem.setIconVisibility(View.VISIBLE);
			nameItem.setOnClickListener(this);

			descItem.setIconVisibility(View.VISIBLE);
			descItem.setOnClickListener(this);
		} else {
			coverItem.setVisibility(View.GONE);
			authItem.setVisibility(View.GONE);
			allowUploadItem.setVisibility(View.GONE);
			chAdminItem.setVisibility(View.GONE);

			nameItem.setIconVisibility(View.GONE);
			descItem.setIconVisibility(View.GONE);
			// A userType of -1 is a non-member: the theme edit icon is hidden, the bottom button
			// offers joining, and the push row is hidden.
			if (album.userType == -1) {
				themeItem.setIconVisibility(View.GONE);
				bottomBtn.setText(R.string.join_in_album);
				pushItem.setVisibility(View.GONE);
			} else {
				themeItem.setIconVisibility(View.VISIBLE);
				themeItem.setOnClickListener(this);
			}
		}

		// 更新群成员
		if (album.lstMember == null) {
			memberItem.otherContent.setVisibility(View.GONE);
		} else {
			memberItem.otherContent.setVisibility(View.VISIBLE);
			// The last child of otherContent is never touched, so only maxCount avatar slots are
			// filled, counting from the end backwards. Example: 5 children give 4 slots; with 2
			// members, child 3 shows member 0, child 2 shows member 1, and children 1 and 0 are
			// hidden.
			int maxCount = memberItem.otherContent.getChildCount() - 1;
			for (int i = 0; i < maxCount; i++) {
				RoundedImageView headerView = (RoundedImageView) memberItem.otherContent
						.getChildAt(maxCount - 1 - i);
				if (i < album.lstMember.size()) {
					headerView.setVisibility(View.VISIBLE);
					GroupAlbumMember info = album.lstMember.get(i);
					ImageLoader.getInstance().displayImage(info.header.url,
							headerView, headerOptions, info.header.url);
				} else {
					headerView.setVisibility(View.GONE);
				}
			}
		}

		if (isUpdateCover) {
			// Builds the loader key as the cover fileId joined to "smallCover" by an underscore;
			// e.g. fileId 42 gives 42_smallCover.
			String fileId = String.format("%s_%s", album.cover.fileId,
					"smallCover");
			ImageLoader.getInstance().displayImage(album.cover.url,
					coverItem.picture, coverOptions, fileId);
		}

		nameItem.setContent(album.name);

		memberItem.setContent(String.valueOf(album.userNum));

		noticeItem.setContent(album.notice);

		descItem.setContent(album.desc);

		// The album's own theme name wins. Otherwise the name comes from the theme field, which is
		// either the extra or the one loaded in onActivityResult.
		if (album.theme != null
				&& !TextUtils.isEmpty(album.theme.name)) {
			themeItem.setContent(album.theme.name);
		} else {
			themeItem.setContent(theme.name);
		}

		// Any positive isPublic counts as open to all; zero or a negative value shows member-only.
		if (album.isPublic > 0) {
			authItem.setContent(R.string.open_all);
		} else {
			authItem.setContent(R.string.only_for_member);
		}

		// The switch is set from album on every render, so it matches the last state the server
		// accepted.
		allowUploadItem.setCheck(album.isAllowUpload());
	}

	/**
	 * Sends a join request for album.id under TAG. On success the user counts as a member, the
	 * rows re-render without reloading the cover, and the home album list is told to refresh.
	 */
	private void joinInAlbum() {
		progressDialog.show();
		// Cancelling drops every request under TAG, including a detail load still running. The
		// listener then removes itself so later dialogs do not run it.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
				progressDialog.setOnCancelListener(null);
			}
		});

		final JoinAlbumRH rh = new JoinAlbumRH(this, album.id);
		OPORequest r = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						// The action stat is sent on every server response, before failReason is
						// checked.
						ActionStat.privacyAlbumActionStat(GroupAlbumSettingActivity.this,
								10011, "join_album", 1);
						progressDialog.dismiss();
						// A non-empty failReason means the server answered but refused. Network
						// failures take the error listener instead.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							OPOToast.show(R.drawable.ic_succeed,
									R.string.join_album_success);

							// 加入相册成功
							album.userType = 0;
							notifyUpdateUI(false);

							// Same broadcast action that exitAlbum sends after leaving.
							sendBroadcast(new Intent(
									"act.home.album.refresh"));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(r, TAG);
	}

	/**
	 * Loads details through GroupAlbumDetailRH, which gets the album and the global theme version
	 * code. On success the screen re-renders including the cover; on failure a toast is shown and
	 * the earlier render stays.
	 */
	private void getAlbumDetail() {
		progressDialog.show();
		final GroupAlbumDetailRH rh = new GroupAlbumDetailRH(this, album,
				AppInfoMgr.get().getGlobalThemeVerCode());
		OPORequest r = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							notifyUpdateUI(true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(r, TAG);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.bottom_btn:
			// Membership is captured at click time, so the confirm handler acts on the state the
			// dialog message described.
			final boolean isMember = (album.userType == -1) ? false : true;
			if (!isMember) {
				confirmDialog.setMessage(R.string.is_join_in_album_tips);
			} else {
				confirmDialog.setMessage(R.string.is_exit_album_tips);
			}
			// The left button only closes the dialog; the right one confirms.
			confirmDialog.setButton(R.string.cancel, R.string.ensure,
					new OPOConfirmDialog.OnBtnClickListener() {
						@Override
						public void onRightBtnClick() {
							if (isMember) {
								exitAlbum();
							} else {
								joinInAlbum();
							}
						}

						@Override
						public void onLeftBtnClick() {
						}
					});

			confirmDialog.show();
			break;
		case R.id.cover_parent:
			i = new Intent(this, GroupAlbumCoverSettingActivity.class);
			break;
		case R.id.name_parent:
			i = new Intent(this, GroupAlbumNameSettingActivity.class);
			break;
		case R.id.member_parent:
			i = new Intent(this, GroupAlbumMemberListActivity.class);
			break;
		case R.id.inv_code_parent:
			i = new Intent(this, GroupAlbumInvCodeActivity.class);
			break;
		case R.id.notice_parent:
			i = new Intent(this, GroupAlbumNoticeActivity.class);
			break;
		case R.id.theme_parent:
			i = new Intent(this, ChoiceThemeActivity.class);
			break;
		case R.id.desc_parent:
			i = new Intent(this, GroupAlbumDescSettingActivity.class);
			break;
		case R.id.auth_parent:
			i = new Intent(this, GroupAlbumAuthSettingActivityV2.class);
			break;
		case R.id.allow_upload_parent:
			// Requests the opposite of the switch's current state: checked sends off, unchecked
			// sends on.
			final boolean isCheck = allowUploadItem.isCheck() ? false : true;
			modifyUploadAuth(isCheck);
			break;
		case R.id.push_parent:
			i = new Intent(this, GroupAlbumPushSettingActivity.class);
			break;
		case R.id.ch_admin_parent:
			i = new Intent(this, GroupAlbumChAdminActivity.class);
			break;
		case R.id.add_btn:
			i = new Intent(this, GroupAlbumListActivityV2.class);
			break;
		}
		// Every sub-screen shares request code 130, so onActivityResult handles them all the same
		// way.
		if (i != null) {
			i.putExtra("album", album);
			startActivityForResult(i, 130);
			enterAnim();
		}
	}

	/**
	 * Sends checkValue (1 for on, 0 for off) through GroupAlbumAuthSetRH for album.id under
	 * ALLOW_UPLOAD_TAG. isCheck is final so the callbacks below can use it.
	 */
	private void modifyUploadAuth(final boolean isCheck) {
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel and network error both put the switch back to !isCheck, its state before
				// the click.
				allowUploadItem.setCheck(!isCheck);
				GlobalXUtil.get().cancelRequest(ALLOW_UPLOAD_TAG);
				progressDialog.setOnCancelListener(null);
			}
		});

		int checkValue = isCheck ? 1 : 0;
		progressDialog.show();
		final GroupAlbumAuthSetRH rh = new GroupAlbumAuthSetRH(this, album.id,
				1, checkValue);
		OPORequest r = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// album.upload changes only after the server accepts. The re-render
							// then sets the switch from album.isAllowUpload().
							album.upload = isCheck ? 1 : 0;
							notifyUpdateUI(false);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						allowUploadItem.setCheck(!isCheck);
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(r, ALLOW_UPLOAD_TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 130
				&& resultCode == RESULT_OK) {

			album = (GroupAlbum) data.getSerializableExtra("album");
			String filePath = FileMgr.getThemeConfFile(this, album.themeId);
			GroupAlbumTheme newTheme = OPOTools.readOPONodeFromDiskCache(
					filePath, GroupAlbumTheme.class);
			if (newTheme.exist(this)) {
				theme = newTheme;
			}
			notifyUpdateUI(true);
		}
	}

	@Override
	public void onClickBack() {
		Intent i = new Intent();
		i.putExtra("album", album);
		i.putExtra("theme", theme);
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	/**
	 * Removes the logged-in user, taken from UserMgr, from album.id via RemoveMemberRH under TAG.
	 * On success the home list refresh is broadcast and HomeActivity is opened.
	 */
	private void exitAlbum() {
		String albumId = album.id;
		String userId = UserMgr.get().uInfo.userId;
		progressDialog.show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Drops every request under TAG, not only the removal.
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});
		final RemoveMemberRH rh = new RemoveMemberRH(this, albumId, userId);

		OPORequest r = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							OPOToast.show(R.drawable.ic_succeed,
									R.string.exit_album_success);
							sendBroadcast(new Intent(
									"act.home.album.refresh"));
							toHomeActivity();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(r, TAG);
	}

	/**
	 * Starts HomeActivity with action act.album.remove and the album id under "albumId". This
	 * activity does not call finish here.
	 */
	private void toHomeActivity() {
		Intent i = new Intent(this, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction("act.album.remove");
		i.putExtra("albumId", album.id);
		startActivity(i);
		exitAnim();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending requests tagged TAG or ALLOW_UPLOAD_TAG once the screen is gone.
		GlobalXUtil.get().cancelRequest(TAG);
		GlobalXUtil.get().cancelRequest(ALLOW_UPLOAD_TAG);
	}
}
