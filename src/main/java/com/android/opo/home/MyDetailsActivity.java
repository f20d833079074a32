/*
 * Shows the signed-in user's profile and saves each edit to the server. Values are read from the
 * cached UInfo held by UserMgr, shown on screen, and refreshed by getUserInfo in the background. A
 * change in the nickname field, the sex dialog or the date picker calls commit, which rebuilds the
 * whole profile from what is on screen and sends it. After a successful reply, commit copies the
 * values into the cache, writes the cache to disk and calls setData again. The activity also
 * starts the header photo flow (camera, then crop, or gallery), and can remove the user from an
 * album when started with a non-zero "state" extra.
 */
package com.android.opo.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.list.RemoveMemberRH;
import com.android.opo.login.BaseUInfoEditRH;
import com.android.opo.login.UInfo;
import com.android.opo.login.UInfoRH;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.FriendSelectorActivity;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPODatePickerDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.OPOEditText;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.upload.CutPhotoActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

public class MyDetailsActivity extends BaseActivity implements View.OnClickListener {

	// 从上到下的排序
	private static final int ID = 0;
	private static final int SEX = 1;
	private static final int BIRTHDAY = 2;
	private static final int AREA = 3;
	private static final int F_COUNT = 4;
	private static final int P_COUNT = 5;

	/**
	 * The rows whose clicks go to onClick. The header row and the friend-count row get the same
	 * listener separately in initWidget.
	 */
	private static final int[] PARENT_IDS = {
			R.id.sex_parent,
			R.id.birthday_parent,
			R.id.area_parent,};

	/**
	 * The order matches the index constants ID to P_COUNT, so allTxt[BIRTHDAY] is the view with id
	 * birthday.
	 */
	private static final int[] TXT_IDS = {
			R.id.ID,
			R.id.sex,
			R.id.birthday,
			R.id.area,
			R.id.friend_count,
			R.id.photo_count, };

	private RoundedImageView headerImage; // 头像
	private OPOEditText nickEdit;// 昵称

	private TextView[] allTxt;

	private SelectSexDialog selectSexDialog;
	private OPODatePickerDialog datePickerDialog;
	private SelectChHeaderDialog chHeaderDialog;
	private OPOConfirmDialog confirmDialog;
	private TitleBar1Controler titleBarCtrler;

	/** 用于加载提示 */
	private OPOProgressDialog progressDialog;

	/** 退出相册按钮 */
	private Button bottomBtn;

	/** 好友数量的父 View */
	private RelativeLayout friendCountParent;

	// 暂存头像路径
	private String headerPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.edit_self_info);
		setContentView(R.layout.my_details);
		// The camera writes its photo to this one temporary path, and onActivityResult checks the
		// same path before cropping.
		headerPath = FileMgr.getTempPath(this);

		titleBarCtrler = new TitleBar1Controler(this);

		// 加载中提示
		progressDialog = new OPOProgressDialog(this);
		progressDialog.setMessage(R.string.loading_dialog_msg);
		// 日期选择器
		datePickerDialog =
				new OPODatePickerDialog(this, new OPODatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(
							int years, int month, int day) {
						// The picker's month starts at zero, so month 0 and day 5 give ".01.05"
						// after the year.
						String strTime =
								String.format("%d.%02d.%02d", years, (month + 1), day);
						allTxt[BIRTHDAY].setText(strTime);
						UInfo info = UserMgr.get().uInfo;
						// A request is only sent when the picker's timestamp differs from the
						// cached birthday, so choosing the same date again sends nothing.
						if (info.bDay != datePickerDialog.getCurrTimeStamp()) {
							commit();
						}
					}
				});

		selectSexDialog = new SelectSexDialog(this, new SelectSexDialog.OnSexChangeListener() {
			@Override
			public void onSexChange() {
				UInfo info = UserMgr.get().uInfo;
				// The dialog has already stored the chosen value, so a click on the sex that is
				// already set sends no request.
				if (selectSexDialog.getCurrSex() != info.sex) {
					commit();
				}
			}
		});

		chHeaderDialog = new SelectChHeaderDialog(this, new SelectChHeaderDialog.OnSelectTypeListener() {
			@Override
			public void onSexChange(int pos) {
				// 0 comes from the camera item and 1 from the gallery item. The cancel item never
				// calls this listener.
				switch (pos) {
					case 0:
						// 拍照
						OPOTools.pickFromCapture(MyDetailsActivity.this, headerPath);

						break;

					case 1:
						// Before the picture selector starts with request code 102, its two stored
						// positions in the "dataCache" preferences are set to 0.
						OPOTools.getEditor(MyDetailsActivity.this, "dataCache")
								.putInt("pic_selor_lst_pos", 0)
								.putInt("pic_selor_top_idx", 0)
								.commit();
						LocalPictureSelectorActivity.start(MyDetailsActivity.this, 102, null);
						MyDetailsActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					default:
						break;
				}
			}
		});

		// Used only by the bottom button, which initWidget shows when "state" is non-zero. The
		// right button runs exitAlbum.
		confirmDialog = new OPOConfirmDialog(this).setMessage(R.string.is_exit_album_tips);
		confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				exitAlbum();
			}

			@Override
			public void onLeftBtnClick() {
				// do nothing
			}
		});

		// Views must exist before setData fills them, and setData also calls init on both dialogs.
		// Cached values are shown first, while getUserInfo asks the server for fresh ones.
		initWidget();
		setData();
		getUserInfo();
	}

	/**
	 * The progress dialog is shown here and dismissed in both the success and the error callback.
	 */
	private void getUserInfo() {
		progressDialog.show();
		String token = UserMgr.get().uInfo.token;
		final UInfoRH rh = new UInfoRH(this, token);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// 写盘
							UInfo info = UserMgr.get().uInfo;
							// Only these fields are replaced. The token, userId, incrId and
							// lifePublic already in the cache stay as they are.
							info.name = rh.info.name;
							info.bDay = rh.info.bDay;
							info.sex = rh.info.sex;
							info.header.url = rh.info.header.url;
							info.header.fileId = rh.info.header.fileId;
							info.friendNum = rh.info.friendNum;
							info.docNum = rh.info.docNum;
							String filePath = FileMgr.getUInfoCachePath(MyDetailsActivity.this, info.userId);
							OPOTools.writeOPONodeToDiskCache(filePath, info);

							setData(); // 填入数据
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						progressDialog.dismiss();
					}
				});
		GlobalXUtil.get().sendRequest(request);
	}

	private void initWidget() {
		for (int i = 0; i < PARENT_IDS.length; i++) {
			RelativeLayout re = (RelativeLayout) findViewById(PARENT_IDS[i]);
			re.setOnClickListener(this);
		}
		nickEdit = (OPOEditText) findViewById(R.id.nick_edit);
		nickEdit.setOnEditFinishListener(new OPOEditText.EditFinishListener() {
			@Override
			public void editFinish() {
				UInfo info = UserMgr.get().uInfo;
				// Runs when editing ends. A request goes out only if the text differs from the
				// cached name.
				if (!nickEdit.getText()
						.toString()
						.equals(info.name)) {
					commit();
				}
			}
		});

		allTxt = new TextView[TXT_IDS.length];
		for (int i = 0; i < TXT_IDS.length; i++) {
			allTxt[i] = (TextView) findViewById(TXT_IDS[i]);
		}

		headerImage = (RoundedImageView) findViewById(R.id.header);
		headerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyDetailsActivity.this, UserHeaderHDActivity.class);
				i.putExtra("filePath", UserMgr.get().uInfo.header.url);
				startActivity(i);
			}
		});

		RelativeLayout re = (RelativeLayout) findViewById(R.id.header_parent);
		re.setOnClickListener(this);

		bottomBtn = (Button) findViewById(R.id.bottom_btn);

		// A missing extra reads as 0, which hides the exit-album button.
		int state = getIntent().getIntExtra("state", 0);
		if (state == 0) {
			bottomBtn.setVisibility(View.GONE);
		} else {
			bottomBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.show();
				}
			});
		}

		friendCountParent = (RelativeLayout) findViewById(R.id.friend_count_parent);
		friendCountParent.setOnClickListener(this);
	}

	private void exitAlbum() {
		// The album id comes from the "eventId" extra, and the current user is the member removed.
		String albumId = getIntent().getStringExtra("eventId");
		String userId = UserMgr.get().uInfo.userId;
		progressDialog.show();
		final RemoveMemberRH rh = new RemoveMemberRH(this, albumId, userId);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							OPOToast.show(R.drawable.ic_succeed, R.string.exit_album_success);
							// On success the caller gets result code 1000 rather than RESULT_OK.
							setResult(1000);
							finish();
							overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request);
	}

	/**
	 * Fills every view from the cache and resets both dialogs to the cached values, so pending
	 * choices are dropped after each refresh.
	 */
	private void setData() {
		// 填入数据
		UInfo info = UserMgr.get().uInfo;
		nickEdit.setText(info.name);
		allTxt[ID].setText(info.incrId);
		allTxt[SEX].setText(OPOTools.getSexStr(this, info.sex));
		allTxt[F_COUNT].setText(getString(R.string.how_many_people, info.friendNum));
		allTxt[P_COUNT].setText(getString(R.string.how_many_photo, info.docNum));
		UserMgr.get()
				.setHeader(headerImage);

		// A birthday of 0 means none is set, and the birthday text is left empty.
		if (info.bDay != 0) {
			allTxt[BIRTHDAY].setText(OPOTools.convertTimeStamp2TimeStr(info.bDay, "yyyy.MM.dd"));
			// Keeps the picker in step with the cache so commit() sends the current birthday.
			datePickerDialog.init(info.bDay);
		} else {
			allTxt[BIRTHDAY].setText("");
		}

		selectSexDialog.init(info.sex);
	}

	/**
	 * Sends nickname, birthday and sex together, plus the cached lifePublic. A change to one field
	 * therefore sends all of them.
	 */
	private void commit() {
		final String name = nickEdit.getText()
				.toString();
		int tempBDay = 0;
		// Empty birthday text sends 0. A user with no birthday who opens the picker and cancels
		// does not send the current time the picker was set to.
		if (!TextUtils.isEmpty(allTxt[BIRTHDAY].getText()
				.toString())) {
			tempBDay =
					datePickerDialog.getCurrTimeStamp();
		}
		final int bDay = tempBDay;
		final int sex = selectSexDialog.getCurrSex();
		progressDialog.show();
		String token = UserMgr.get().uInfo.token;
		final BaseUInfoEditRH rh =
				new BaseUInfoEditRH(this, token, name, bDay, sex, UserMgr.get().uInfo.lifePublic);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							OPOToast.show(R.drawable.ic_succeed, R.string.save_success);

							UInfo info = UserMgr.get().uInfo;
							// The final copies taken before the request are stored, not the values
							// on screen when the reply arrives.
							info.name = name;
							info.bDay = bDay;
							info.sex = sex;

							String filePath =
									FileMgr.getUInfoCachePath(getApplicationContext(), info.userId);
							OPOTools.writeOPONodeToDiskCache(filePath, info);
							setData();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the gallery selector and 119 is cropping. Both only reload the header image from
		// UserMgr.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			UserMgr.get()
					.setHeader(headerImage);
		} else if (requestCode == 119 && resultCode == RESULT_OK) { // 裁剪回调
			UserMgr.get()
					.setHeader(headerImage);
		} else if (requestCode == 120 && resultCode == RESULT_OK) {
			// 拍完照片回调，进入裁剪界面
			File file = new File(headerPath);
			// 120 is handled as the camera result. The photo goes to cropping only if the file at
			// headerPath exists.
			if (file.exists()) {
				toCutPhotoActivity(headerPath);
			}
		}
	}

	private void toCutPhotoActivity(String filePath) {
		Intent i = new Intent(this, CutPhotoActivity.class);
		i.putExtra("filePath", filePath);
		startActivityForResult(i, 119);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.birthday_parent: // 生日
				// The picker opens at the cached birthday, or at the current time when none is
				// set.
				int tempBday = UserMgr.get().uInfo.bDay;
				if (tempBday != 0) {
					datePickerDialog.init(tempBday);
				} else {
					// Milliseconds divided by 1000 give Unix seconds; for example 5000 ms gives 5.
					int unixSlot = (int) (System.currentTimeMillis() / 1000l);
					datePickerDialog.init(unixSlot);
				}

				datePickerDialog.show();
				break;
			case R.id.sex_parent: // 性别 
				selectSexDialog.show();
				break;
			case R.id.header_parent:
				chHeaderDialog.show();
				break;
			case R.id.friend_count_parent:
				toFriendListActivity();
				break;

			default:
				break;
		}
	}

	private void toFriendListActivity() {
		Intent i = new Intent(this, FriendSelectorActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClickBack() {
		// Leaving with RESULT_OK, unlike exitAlbum, which leaves with 1000.
		setResult(RESULT_OK);
		finish();
		this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
