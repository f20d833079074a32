/*
 * Lets an admin edit a group album's notice in a text field and publish it with the title bar's
 * release button. The album comes in as a serialized extra. If the text is unchanged, the screen
 * just closes; otherwise a GroupAlbumNoticeEditRH request is sent. On success the edited album is
 * returned as RESULT_OK, which GroupAlbumNoticeActivity reads under request code 150.
 */
package com.android.opo.album.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GroupAlbumNoticeEditActivity extends BaseActivity {
	private TitleBar1Controler titleCtrl;
	private GroupAlbum album;
	private EditText noticeEdit;

	private OPOProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.edit_notice);
		setContentView(R.layout.album_group_notice_edit);

		album = (GroupAlbum) getIntent().getSerializableExtra("album");

		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.save_loading);
		// Cancelling the saving dialog cancels the request tagged with TAG.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});

		titleCtrl = new TitleBar1Controler(this);
		titleCtrl.rightTxt.setText(R.string.release);
		titleCtrl.rightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				editNotice();

			}
		});
		noticeEdit = (EditText) findViewById(R.id.notice_edit);
		noticeEdit.setText(album.notice);
		// Puts the cursor after the prefilled text; this step is skipped when there is no text.
		if(!TextUtils.isEmpty(album.notice)){
			noticeEdit.setSelection(album.notice.length());
		}
		noticeEdit.addTextChangedListener(new CommonTextChangeListener(
				album.notice, titleCtrl.rightTxt, true));
	}

	private void editNotice() {
		final String newNotice = noticeEdit.getText().toString();
		// The text is unchanged, so no request is made and no result is set.
		if (album.notice.equals(newNotice)) {
			onClickBack();
			return;
		}
		progressDialog.show();
		final GroupAlbumNoticeEditRH rh = new GroupAlbumNoticeEditRH(this,
				album.id, newNotice);
		OPORequest request = new OPORequest(rh,
		// 响应成功
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						// album.notice is updated only after the server accepts the change, so a
						// failure leaves the old text in place.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// newNotice is captured when release is tapped, so the stored text is
							// what was sent, not whatever the field holds later.
							album.notice = newNotice;
							Intent i = new Intent();
							i.putExtra("album", album);
							setResult(Activity.RESULT_OK, i);
							onClickBack();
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
		// Cancels requests still queued under TAG when the screen goes away.
		GlobalXUtil.get().cancelRequest(TAG);
	};
}
