/*
 * Shows and edits the signed-in user's profile (nickname, sex, birthday, friend and photo counts,
 * avatar) against the shared record in UserMgr. onCreate builds the three dialogs, binds the
 * views, then calls getUserInfo, which copies the server's fields into the shared record, caches
 * it to disk and redraws through setData. Sex and birthday edits go through commit, which on
 * success writes the sent values back to the record, cache and views. Avatar changes pass through
 * camera or gallery, then CutPhotoActivity under request 119; nickname edits go through
 * ChangeNameActivity under request 113.
 */
package com.android.opo.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.gallery.MoreMenuDialog;
import com.android.opo.login.BaseUInfoEditRH;
import com.android.opo.login.UInfo;
import com.android.opo.login.UInfoRH;
import com.android.opo.login.UserHeaderHDActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPODatePickerDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.upload.CutPhotoActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

/**
 *
 * 个人资料
 *
 */
public class MyDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar1Controler titleBarCtrler;
	private RoundedImageView headerImage; // 头像
	private OPOProgressDialog progressDialog;
	private TextView[] allTxt;
	private TextView nickEdit; //昵称
	private OPODatePickerDialog datePickerDialog;
	private MoreMenuDialog selectSexDialog;
	MoreMenuDialog moreMenuDialog;
	private String headerPath;
	private RelativeLayout nickParentRl;

	/**
	 * Value that commit sends; the sex menu sets it to position plus one, and the date picker
	 * copies it from the stored record.
	 */
	private int sex; // 1:男 2:女 0:未知
	private RelativeLayout friendCountParent;

	/** 下面这些都是textView */
	private final static int ID = 0; // ID
	/**
	 * Indexes into allTxt; each must match the position of its view id in TXT_IDS.
	 */
	private final static int SEX = 1; // 性别
	private final static int BIRTHDAY = 2; // 生日
	private final static int AREA = 3; // 地区
	private final static int F_COUNT = 4; // 拥有的好友
	private final static int P_COUNT = 5; // 拥有的照片
	/**
	 * Rows that use this activity's onClick; the header and friend-count rows get the same
	 * listener separately in initWidget.
	 */
	private static final int[] PARENT_IDS = { 
		R.id.sex_parent,
		R.id.birthday_parent, R.id.area_parent};
	private static final int[] TXT_IDS =
		{ R.id.ID, R.id.sex, R.id.birthday, R.id.area, R.id.friend_count,
				R.id.photo_count};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.edit_self_info);
		setContentView(R.layout.my_details);
		headerPath = FileMgr.getCaputurePicFile(this);

		titleBarCtrler = new TitleBar1Controler(this);

		progressDialog = new OPOProgressDialog(this);
		progressDialog.setMessage(R.string.loading_dialog_msg);

		datePickerDialog =
				new OPODatePickerDialog(this,
						new OPODatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(int year, int monthOfYear,
									int dayOfMonth) {
								// monthOfYear is zero-based, so one is added: year 1990, month 0,
								// day 5 gives "1990.01.05".
								String strTime =
										String.format("%d.%02d.%02d", year,
												(monthOfYear + 1), dayOfMonth);
								allTxt[BIRTHDAY].setText(strTime);
								UInfo info = UserMgr.get().uInfo;
								// Flags the date as chosen only when the picker's timestamp
								// differs from the stored one; commit still runs either way and
								// then sends the stored birthday.
								if (info.bDay != datePickerDialog
										.getCurrTimeStamp()) {
									isChoiceDate = true;
								}
								// Copying the stored sex keeps a birthday-only save from sending
								// whatever an earlier menu pick left in the field.
								sex = info.sex;
								commit();
							}
						});
		
		selectSexDialog = new MoreMenuDialog(this,
				new MoreMenuDialog.OnClickMenuListener() {

					@Override
					public void onClick(int pos) {
						UInfo info = UserMgr.get().uInfo;
						// Positions 0 and 1 map to sex codes 1 and 2; the field is updated even
						// when the choice matches and no commit is sent.
						sex = pos + 1;
						if (pos + 1 != info.sex) {
							commit();
						}
					}
				}) {

			@Override
			protected int[] getStrIds() {
				return new int[]{R.string.male, R.string.female};
			}

		};
		
		moreMenuDialog = new MoreMenuDialog(this, new MoreMenuDialog.OnClickMenuListener() {

			@Override
			public void onClick(int pos) {
				// Position 0 captures into headerPath; position 1 opens single-photo gallery
				// selection under request 102, which onActivityResult sends on to cropping.
				switch (pos) {
				case 0:
					OPOTools.pickFromCapture(MyDetailsActivity.this, headerPath);
					break;
				case 1:
					SystemAlbumGlobalData.get().onlySelectOnePhoto(MyDetailsActivity.this, 102);
					break;

				default:
					break;
				}
			}
		}) {
			
			@Override
			protected int[] getStrIds() {
				return new int[] {R.string.from_camera, R.string.from_gallery};
			}
		};
		initWidget();
		getUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getUserInfo() {
		// The dialog is dismissed in both the response and the error listener.
		progressDialog.show();
		String token = UserMgr.get().uInfo.token;
		final UInfoRH rh = new UInfoRH(this, token);
		OPORequest request =
				new OPORequest(rh, new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();

						// A non-empty failReason means the server refused; only then is the shared
						// record left untouched.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// Only these six fields are replaced; token, userId and incrId keep
							// their local values.
							UInfo info = UserMgr.get().uInfo;
							info.name = rh.info.name;
							info.bDay = rh.info.bDay;
							info.sex = rh.info.sex;
							info.header = rh.info.header;
							info.friendNum = rh.info.friendNum;
							info.docNum = rh.info.docNum;

							String filePath =
									FileMgr.getUInfoCachePath(
											MyDetailsActivity.this, info.userId);
							OPOTools.writeOPONodeToDiskCache(filePath, info);
							setData();
						}
					}
				}, new Response.ErrorListener() {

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
		nickEdit = (TextView) findViewById(R.id.nick_edit);
		
		nickParentRl = (RelativeLayout) findViewById(R.id.nick_parent);
		nickParentRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				Intent intent = new Intent(MyDetailsActivity.this, ChangeNameActivity.class);
				startActivityForResult(intent, 113);
				enterAnim();
			}
		});
		// Filled in TXT_IDS order, so the index constants address the matching views.
		allTxt = new TextView[TXT_IDS.length];
		for (int i = 0; i < TXT_IDS.length; i++) {
			allTxt[i] = (TextView) findViewById(TXT_IDS[i]);
		}

		headerImage = (RoundedImageView) findViewById(R.id.header);
		headerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent i = new Intent(MyDetailsActivity.this, UserHeaderHDActivity.class);
				i.putExtra("pic",UserMgr.get().uInfo.header);
				startActivity(i);
				
			}
		});
		RelativeLayout re =
				(RelativeLayout) findViewById(R.id.header_parent);
		re.setOnClickListener(this);
		
		friendCountParent = (RelativeLayout) findViewById(R.id.friend_count_parent);
		friendCountParent.setOnClickListener(this);
	}

	private void setData() {
		
		UInfo info = UserMgr.get().uInfo;
		
		nickEdit.setText(info.name);
		
		allTxt[ID].setText(info.incrId);
		allTxt[SEX].setText(OPOTools.getSexStr(this, info.sex));
		allTxt[F_COUNT].setText(getString(R.string.how_many_people, info.friendNum));
		allTxt[P_COUNT].setText(getString(R.string.how_many_photo, info.docNum));
		UserMgr.get().setHeader(headerImage);
		// A birthday of 0 means none is set, shown as empty text.
		if (info.bDay != 0) {
			allTxt[BIRTHDAY].setText(OPOTools.convertTimeStamp2TimeStr(
					info.bDay, "yyyy.MM.dd"));
		} else {
			allTxt[BIRTHDAY].setText("");
		}
	}

	/**
	 * Set by the date picker and cleared only after a successful save, so after a failed save the
	 * next commit still sends the picker's timestamp.
	 */
	private boolean isChoiceDate;

	private void commit() {
		// The nickname is taken from the view as displayed, so it must already hold the current
		// name.
		final String name = nickEdit.getText().toString();
		final int bDay;
		if (isChoiceDate) {
			bDay = datePickerDialog.getCurrTimeStamp();
		} else {
			bDay = UserMgr.get().uInfo.bDay;
		}

		progressDialog.show();
		String token = UserMgr.get().uInfo.token;
		final BaseUInfoEditRH rh =
				new BaseUInfoEditRH(this, token, name, bDay, sex,
						UserMgr.get().uInfo.lifePublic);
		OPORequest request =
				new OPORequest(rh, new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();

						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// On success the shared record gets exactly the values that were sent,
							// then is cached and redrawn.
							isChoiceDate = false;
							OPOToast.show(R.drawable.ic_succeed,
									R.string.save_success);
							UInfo info = UserMgr.get().uInfo;
							info.name = name;
							info.bDay = bDay;
							info.sex = sex;
							String filePath =
									FileMgr
											.getUInfoCachePath(
													MyDetailsActivity.this
															.getApplicationContext(),
													info.userId);
							OPOTools.writeOPONodeToDiskCache(filePath, info);
							setData();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is a gallery pick, 119 a finished crop, 120 a camera result, 113 a name change;
		// results other than RESULT_OK are ignored.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			AlbumDoc doc = (AlbumDoc) data.getSerializableExtra("albumDoc");
			toCutPhotoActivity(doc.detailPic.url);
		}
		
		else if (requestCode == 119 && resultCode == Activity.RESULT_OK) {
			// Redraws the avatar from UserMgr's current record.
			UserMgr.get().setHeader(headerImage);
		} else if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
			// The stat is logged only when the capture file exists, but cropping starts either
			// way.
			if (new File(headerPath).exists()) {
				ActionStat.privacyAlbumActionStat(this,
						10009, "take_picture", 1);
			}
			toCutPhotoActivity(headerPath);
		}
		else if(requestCode == 113 && resultCode == Activity.RESULT_OK){
			// The new name is read back from the shared record, not from the returned intent.
			nickEdit.setText(UserMgr.get().uInfo.name);
		}
	}

	private void toCutPhotoActivity(String filePath) {
		Intent i = new Intent(this, CutPhotoActivity.class);
		i.putExtra("filePath", filePath);
		// Request 119 routes the crop result to the avatar refresh in onActivityResult.
		startActivityForResult(i, 119);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.header_parent: {
				moreMenuDialog.show();
			}
				break;
	
			case R.id.birthday_parent: {
				// The picker opens at the stored birthday, or at a fixed default timestamp when
				// none is set.
				int bDay = UserMgr.get().uInfo.bDay;
				if (bDay != 0) {
					datePickerDialog.init(bDay);
				} else {
					datePickerDialog.init(645379200);
				}
				datePickerDialog.show();
				break;
			}
			case R.id.sex_parent: {
				selectSexDialog.show();
				break;
			}
		}
		// Runs after every click on a row that uses this listener, whatever its id.
		nickEdit.clearFocus();
	}

	@Override
	public void onClickBack() {
		// Leaving always reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		finish();
		exitAnim();
	}

}
