/*
 * Shows four push-notification toggles for a group album and keeps them in step with the server.
 * onCreate binds one ItemView3Controler per view id and loads the current flags. A tap builds a
 * copy of the flags with that one flag flipped and sends it. push and the checkmarks change only
 * after the server accepts. All requests share TAG, so cancelling the progress dialog or
 * destroying the screen cancels them.
 */
package com.android.opo.album.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.ItemView3Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GroupAlbumPushSettingActivity extends BaseActivity {

	private TitleBar1Controler titleCtrl;
	private ItemView3Controler[] pushItemArray;
	private OPOProgressDialog progressDialog;

	private GroupAlbum album;
	private int[] push;
	/**
	 * IDS and STR_IDS are parallel arrays: index i pairs a row view with its label, and the same
	 * index is that flag's slot in push.
	 */
	private final int[] IDS = new int[] { R.id.push_one, R.id.push_two,
			R.id.push_three, R.id.push_four };
	private final int[] STR_IDS = new int[] { R.string.push_one,
			R.string.push_two, R.string.push_three, R.string.push_four };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.push_setting);
		setContentView(R.layout.album_group_push_setting);

		album = (GroupAlbum) getIntent().getSerializableExtra("album");
		titleCtrl = new TitleBar1Controler(this);

		pushItemArray = new ItemView3Controler[IDS.length];
		// push starts as all zeros, so every toggle reads off until getPushRequest returns.
		push = new int[pushItemArray.length];
		for (int i = 0; i < pushItemArray.length; i++) {
			pushItemArray[i] = new ItemView3Controler(findViewById(IDS[i]),
					STR_IDS[i], false);
			pushItemArray[i].setOnClickListener(new OnItemClickListener(i));
		}

		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.loading_dialog_msg);

		 getPushRequest();
	}

	/**
	 * resultPush becomes the new state only on success; on failure the old push and checkmarks
	 * remain.
	 */
	private void setPushRequest(final int[] resultPush) {
		progressDialog.show();
		// This listener is attached on each set request and cancels whatever is queued under TAG.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});
		final GroupAlbumPushSetRH rh = new GroupAlbumPushSetRH(this, album.id,
				resultPush);
		OPORequest request = new OPORequest(rh,
		// 响应成功
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							push = resultPush;
							notifyUpdateUI();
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

	private void notifyUpdateUI() {
		if (push != null) {
			for (int i = 0; i < push.length; i++) {
				// Bounds the loop by both arrays, so a shorter or longer server array updates only
				// the rows that exist.
				if (i < pushItemArray.length) {
					pushItemArray[i].setCheck(push[i] > 0);
				}
			}
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		private int position;

		OnItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Copies push with only the tapped slot flipped, since 1 - x turns 0 into 1 and 1 into
			// 0. For {1,0,1,1} and position 1, this gives {1,1,1,1}.
			int[] tempPush = new int[pushItemArray.length];
			for (int i = 0; i < tempPush.length; i++) {
				if (i == position) {
					tempPush[i] = 1 - push[i];
				} else {
					tempPush[i] = push[i];
				}
			}
			setPushRequest(tempPush);
		}
	}

	private void getPushRequest() {
		progressDialog.show();
		final GroupAlbumPushGetRH rh = new GroupAlbumPushGetRH(this, album.id);
		OPORequest request = new OPORequest(rh,
		// 响应成功
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// Replaces the all-zero defaults with the server's four flags.
							push = rh.push;
							notifyUpdateUI();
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
}
