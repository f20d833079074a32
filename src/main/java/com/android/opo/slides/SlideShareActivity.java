/*
 * Shows the saved slide's title and event and shares a link to it through WeChat. onCreate reads
 * the cover, title, desc, name and docId extras and the event type from preferences, then gives
 * each of the four buttons a listener that holds its index. The first tap fetches the share link
 * through SlideCommitRH and keeps it in link, while later taps share directly. shareToPlat maps
 * the index to a platform, but only the two WeChat entries share. One progress dialog serves both
 * link fetching and launching WeChat.
 */
package com.android.opo.slides;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.sharesdk.WeChatUtil;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 分享浏览地址
 */
public class SlideShareActivity extends BaseActivity {
	/**
	 * Each id's position is the pos that shareToPlat switches on, so the order must match its
	 * cases.
	 */
	private static final int[] BTN_ID = { //
	R.id.btn_pengyouquan, // 朋友圈
			R.id.btn_qq, // QQ
			R.id.btn_weixin, // 微信
			R.id.btn_xinlang // 新浪
	};

	private TextView txtTitleRight;
	private TextView txtSlideTitle;
	private TextView txtEventName;
	private int type;
	private String docId;
	private String imagePath;
	private String slideTitle;
	private String slideDesc;
	private String eventName;

	/**
	 * Null until SlideCommitRH returns it; then it is reused for every later share.
	 */
	private String link;

	private OPOProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_share);

		GlobalXUtil.initShareSDK(this);

		txtTitleRight = (TextView) findViewById(R.id.title_right_txt);
		txtTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});

		SharedPreferences sp = OPOTools.getSharePreferences(this, "dataCache");
		// Defaults to 0 and is sent with docId in the link request.
		type = sp.getInt("currentType", 0);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("cover");
		slideTitle = intent.getStringExtra("title");
		slideDesc = intent.getStringExtra("desc");
		eventName = intent.getStringExtra("name");
		docId = intent.getStringExtra("docId");

		txtSlideTitle = (TextView) findViewById(R.id.slide_title);
		txtEventName = (TextView) findViewById(R.id.event_name);
		txtSlideTitle.setText(String.format("《%s》", slideTitle));
		txtEventName.setText(getString(R.string.save_slide_success, eventName));

		// Each listener keeps its loop index as pos.
		for (int i = 0; i < BTN_ID.length; i++) {
			Button btn = (Button) findViewById(BTN_ID[i]);
			btn.setOnClickListener(new CustomOnClickListener(i));
		}

		progressDialog = new OPOProgressDialog(this);
	}

	private class CustomOnClickListener implements View.OnClickListener {
		private int pos;

		public CustomOnClickListener(int pPos) {
			pos = pPos;
		}

		@Override
		public void onClick(View v) {
			// After a failReason or a network error, link stays empty, so the next tap asks again.
			// After success, the same pos goes on to share.
			if (!TextUtils.isEmpty(link)) {
				shareToPlat(pos);
			} else {
				// 请求获取link
				progressDialog.setMessage(R.string.get_link_loading).show();
				final SlideCommitRH rh = new SlideCommitRH(SlideShareActivity.this, docId, type);
				OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler r) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							OPOToast.show(R.drawable.ic_succeed, R.string.get_success);
							link = rh.link;
							shareToPlat(pos);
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
		}
	}

	private void shareToPlat(int pos) {
		// An empty platformName means nothing is launched; QQ and Sina only show a toast.
		String platformName = "";
		String finalTitle = slideTitle;
		String finalDesc = slideDesc;
		// Empty title or description fall back to default strings.
		if (TextUtils.isEmpty(finalTitle)) {
			finalTitle = getString(R.string.share_title_default);
		}
		if (TextUtils.isEmpty(finalDesc)) {
			finalDesc = getString(R.string.slide_share_desc_default);
		}

		switch (pos) {
		case 0:// 朋友圈
			// The message is set here, but the dialog is shown only in the onStart callback.
			progressDialog.setMessage(R.string.launch_wechat_client);
			platformName = WechatMoments.NAME;
			// Moments puts the description into the title. It is built from the values above,
			// defaults included.
			finalTitle = finalTitle + "--" + finalDesc;
			break;
		case 1:// QQ
			OPOToast.show(R.drawable.ic_warning, "待开发");
			break;
		case 2:// 微信
			progressDialog.setMessage(R.string.launch_wechat_client);
			platformName = Wechat.NAME;
			break;
		case 3:// 新浪
			OPOToast.show(R.drawable.ic_warning, "待开发");
			break;
		default:
			break;
		}

		if (!TextUtils.isEmpty(platformName)) {
			WeChatUtil.shareURL(platformName, finalTitle, finalDesc, link, imagePath, new PlatformActionUIHandler() {
				@Override
				protected void onStart() {
					progressDialog.show();
				}

				@Override
				protected void onCancel(Object o) {
					progressDialog.dismiss();
				}

				@Override
				protected void onError(Object o) {
					progressDialog.dismiss();
				}

				@Override
				protected void onSuccess(Object o) {
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
				}
			});
		}

		// The stat is recorded on every call, including the QQ and Sina cases.
		ActionStat.stat(this, 4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from WeChat resumes this activity. Only a dialog still showing the launch text
		// is dismissed, so a running link fetch keeps its dialog.
		if (progressDialog.getMessage().equals(getString(R.string.launch_wechat_client))) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClickBack() {
		// Back always reports -1, which is RESULT_OK.
		setResult(-1);
		finish();
	}
}
