/*
 * Shows a group album's notice and, for album admins only, offers a delete icon and an edit
 * button. The album arrives as a serialized extra. Editing hands the album to
 * GroupAlbumNoticeEditActivity with request code 150, and removal sends an edit request with empty
 * content. Both paths end in dealSuccess, which returns the updated album to the caller as
 * RESULT_OK and closes this screen. Requests are tagged with TAG, so cancelling the progress
 * dialog or destroying the screen cancels them.
 */
package com.android.opo.album.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GroupAlbumNoticeActivity extends BaseActivity {
	private TitleBar4Controler titleCtrl;
	private LinearLayout bottomBtn;

	private GroupAlbum album;
	private TextView noticeTV;

	private OPOProgressDialog progressDialog;
	private OPOConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.group_notice);
		setContentView(R.layout.album_group_notice);

		album = (GroupAlbum) getIntent().getSerializableExtra("album");

		// Cancelling the progress dialog also cancels the pending removal request, because both
		// share TAG.
		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.remove_loading);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});

		// The right-icon hook is left empty; for admins, the delete behaviour is wired directly
		// onto rightImage below.
		titleCtrl = new TitleBar4Controler(this) {
			public void onClickRightIc1() {
			};
		};
		bottomBtn = (LinearLayout) findViewById(R.id.edit_notice_btn);
		if (album.isAdmini()) {
			titleCtrl.rightImage.setVisibility(View.VISIBLE);
			titleCtrl.rightImage.setImageResource(R.drawable.ic_img_delete);
			titleCtrl.rightImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// confirmDialog is assigned later in onCreate, but it is only read when the
					// icon is tapped, and by then it exists. An empty or null notice shows a
					// warning toast instead of asking to remove.
					if (!TextUtils.isEmpty(album.notice)) {
						confirmDialog.show();
					}else{
						OPOToast.show(R.drawable.ic_warning, R.string.no_notice_to_remove);
					}
				}
			});

			bottomBtn.setVisibility(View.VISIBLE);
			bottomBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toEditNotice();

				}
			});
		} else {
			// Non-admins see the notice read-only, with no delete icon and no edit button.
			titleCtrl.rightImage.setVisibility(View.GONE);
			bottomBtn.setVisibility(View.GONE);
		}
		noticeTV = (TextView) findViewById(R.id.notice_content);
		noticeTV.setText(album.notice);

		confirmDialog = new OPOConfirmDialog(this)
				.setMessage(R.string.is_rm_notice);
		confirmDialog.setButton(R.string.cancel, R.string.ensure,
				new OPOConfirmDialog.OnBtnClickListener() {

					@Override
					public void onLeftBtnClick() {

					}

					@Override
					public void onRightBtnClick() {
						// Only the right (ensure) button removes the notice; the left button just
						// closes the dialog.
						removeNoticeRuquest();

					}
				});
	}

	/**
	 * Disables the delete icon while there is no notice to remove.
	 */
	private void refreshTitleRightBtn() {
		if (TextUtils.isEmpty(album.notice)) {
			titleCtrl.rightImage.setEnabled(false);
		} else {
			titleCtrl.rightImage.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 150 matches the request code used in toEditNotice; a cancelled edit leaves this screen
		// unchanged.
		if (requestCode == 150
				&& resultCode == Activity.RESULT_OK) {
			// The editor returns a whole updated album. It replaces the local copy and is then
			// passed on up through dealSuccess.
			album = (GroupAlbum) data.getSerializableExtra("album");
			noticeTV.setText(album.notice);
			refreshTitleRightBtn();
			dealSuccess();
		}
	}

	private void toEditNotice() {
		Intent i = new Intent(this, GroupAlbumNoticeEditActivity.class);
		i.putExtra("album", album);
		startActivityForResult(i, 150);
		enterAnim();
	}

	private void removeNoticeRuquest() {
		progressDialog.show();
		// Removal reuses the edit request with empty content rather than making a separate delete
		// call.
		final GroupAlbumNoticeEditRH rh = new GroupAlbumNoticeEditRH(this,
				album.id, "");
		OPORequest request = new OPORequest(rh,
		// 响应成功
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						// A non-empty failReason means the server refused the change; the local
						// notice is cleared only when failReason is empty.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							album.notice = "";
							dealSuccess();
						}
					}
				},
				// 响应失败
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning,
								R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalXUtil.get().cancelRequest(TAG);
	};

	/**
	 * Reports the current album back to the screen that started this one and then leaves, so the
	 * caller can refresh its notice.
	 */
	private void dealSuccess() {
		Intent i = new Intent();
		i.putExtra("album", album);
		setResult(Activity.RESULT_OK, i);
		onClickBack();
	}
}
