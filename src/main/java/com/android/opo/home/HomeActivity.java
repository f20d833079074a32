package com.android.opo.home;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbumActivity;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.camera.AfterCaputreHandler;
import com.android.opo.connect.AssistantViewCtrl;
import com.android.opo.creator.AlbumCreateSucActivity;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.find.FindViewCtrl;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.login.UserMgr;
import com.android.opo.login.WebActivity;
import com.android.opo.message.MessageActivity;
import com.android.opo.message.UnreadComMsgViewCtrl;
import com.android.opo.message.UnreadComRh;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.setting.AccountMangeActivity;
import com.android.opo.setting.LockScreenActivity;
import com.android.opo.setting.SelfViewCtrl;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOConfirmDialog.OnBtnClickListener;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.upgrade.UpgradeEngine;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private static final int[] MENU_IDS = { R.id.album_menu, R.id.msg_menu, R.id.find_menu, R.id.self_menu };

	private static final int[][] MENU_ICS = {
			{ R.drawable.ic_album_unselect, R.drawable.ic_album_select },
			{ R.drawable.ic_assistant_unselect, R.drawable.ic_assistant_select },
			{ R.drawable.ic_find_unselect, R.drawable.ic_find_select },
			{ R.drawable.ic_self_unselect, R.drawable.ic_self_select } };
	private static final int[] MENU_TXTS = { R.string.album, R.string.assistant, R.string.find, R.string.self};

	private static final int[][] MORE_MENU_RES = { { R.drawable.ic_menu_upload, R.string.upload_picture },
			{ R.drawable.ic_menu_pri, R.string.create }, { R.drawable.ic_menu_create_album, R.string.create_album },
			{ R.drawable.ic_menu_input_inv_code, R.string.menu_input_inv_code } };

	private RelativeLayout[] menus;
	private FrameLayout contentParent;

	private int currPos = 0;
	private ViewCtrl[] viewCtrls;

	private ImageView guideIv;

	private boolean isRefreshMsgTips = false;

	private LinearLayout moreMenuParent;
	private RelativeLayout moreMenuBtn;
	private ImageView moreMenuIV;
	private ImageView mSelectMenu;

	private boolean isAnimation;

	private RelativeLayout shadowLayout;

	private AfterCaputreHandler afterCaputreHandler;

	// 页面顶部的栏容器
	private FrameLayout titleParent;
	// 页面顶部的栏
	private TextView txtTitle;
	private LinearLayout msgTitleBar;

	/*** home theme 相关 ***/
	
	private HomeTheme theme;
	// home theme 的图片加载器的设置 
	private DisplayImageOptions themeOptions;
	
	private LinearLayout menu_parent;
	private boolean isFromLogin;
	
	private UpgradeEngine upgradeEngine;
	private OPOProgressDialog progressDialog;
	
	public void reloadAlbumList() {
		if (isViewCtrlInit(0)) {
			((HomeViewCtrl) viewCtrls[0]).setRefresh();
		}
	}

	public void toAlbum(String albumId) {
		((HomeViewCtrl) viewCtrls[0]).toAlbum(albumId);
	}

	public HomeTheme getHomeTheme() {
		return theme;
	}

	public DisplayImageOptions getThemeImageOptions() {
		return themeOptions;
	}
	private FrameLayout guideParent;

	private class MenuOnClickListener implements View.OnClickListener {
		private int pos;

		public MenuOnClickListener(int pos) {
			this.pos = pos;
		}

		public void onClick(View view) {
			if (currPos != pos) { 
				viewCtrls[currPos].change();
				currPos = pos;
				change();
				refreshTitleBar();
			} else {
				viewCtrls[currPos].refresh();
			}
		}
	}

	private class MoreMenuOnClickListener implements View.OnClickListener {
		private int pos;

		public MoreMenuOnClickListener(int pos) {
			this.pos = pos;
		}

		public void onClick(View view) {
			showOrHideMoreMenu();
			switch (pos) {
			case 0:
				SystemAlbumGlobalData.get().selectMulitPhotoNoAlbum(HomeActivity.this, 1);
				break;
			case 1:
				toCreatePrivacyActivity();
				break;
			case 2:
				toCreateAblum();
				break;
			case 3:
				toInputInvCode();
				break;
			default:

				break;
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("act.home.album.refresh")) {
				reloadAlbumList();
			} else if (action.equals("act.home.message.refresh")) {
				if (!isRefreshMsgTips) {
					hasNewsRequest();
				}
			} else if (action.equals("act.home.privacy_album")) {
			} else if (action.equals("act.home.screen_finish")) {
				finish();
			} else if(action.equals("act.album.refresh")){

				String albumIdnow = intent.getStringExtra("albumIdnow");
				reloadAlbumList();
				if(TextUtils.isEmpty(albumIdnow)){
					((HomeViewCtrl) viewCtrls[0]).toLifeAlbumActivity();
				}else{
					((HomeViewCtrl) viewCtrls[0]).toGroupAlbumActivity(albumIdnow);
				}
			}else if(action.equals("request_system_refresh")){
				//重新获取系统相册信息
				((HomeViewCtrl)viewCtrls[0]).refreshSystemAlbum();
			}else if(action.equals("act.home.ping")){
				//ping 测试//开始连接服务器
				((AssistantViewCtrl)viewCtrls[1]).setPing();
			}else if(action.equals("act.home.connect")){
				//连接上服务器
				((AssistantViewCtrl)viewCtrls[1]).setConnect();
			}else if(action.equals("act.home_offline")){
				//断开连接了
				((AssistantViewCtrl)viewCtrls[1]).setOffLine();
			}else if(action.equals("act.home_upload")){
				((HomeViewCtrl)viewCtrls[0]).setRefresh();
			}else if(action.equals("act.home.connect.pc")){
				((AssistantViewCtrl)viewCtrls[1]).connectFromPC();
			}else  if(action.equals("act.home.connect.web")){
			}else if(action.equals("act.home.create.album")){
				GroupAlbum album = (GroupAlbum)intent.getSerializableExtra("album");
				boolean isUpload = intent.getBooleanExtra("upload", false);
				if (isViewCtrlInit(0)) {
					reloadAlbumList();
				}
				Intent i = new Intent(context,GroupAlbumActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("album", album);
				i.putExtra("upload", isUpload);
				startActivityForResult(i, 114);
				enterAnim();
			}else if(action.equals("act.backup_or_restore.refresh")){
				int totalCount = intent.getIntExtra("totalCount",0);
				int position = intent.getIntExtra("position",0);
				int type = intent.getIntExtra("type",0);
				((AssistantViewCtrl)viewCtrls[1]).setBackUpProgress(totalCount,position,type);
			}else if(action.equals("act.backup_or_restore.finish")){
				int  type = intent.getIntExtra("type",0);
				long time = intent.getLongExtra("size",0);
				int count = intent.getIntExtra("totalCount", 0);
				boolean isStop = intent.getBooleanExtra("is_stop", false);
				((AssistantViewCtrl)viewCtrls[1]).backupOrRestoreFinish(time,type,isStop,count);
				if(type == 1){
					((HomeViewCtrl)viewCtrls[0]).getSystemAlbumItemCount();
				}
			}else if(action.equals("act.backup_or_restore_break")){
				int totalCount = intent.getIntExtra("totalCount",0);
				int position = intent.getIntExtra("position",0);
				int type = intent.getIntExtra("type",0);
				((AssistantViewCtrl)viewCtrls[1]).backupOrRestoreBreak(totalCount,position,type);
			}else if(action.equals("act.home.cancel.connect.pc")){
				((AssistantViewCtrl)viewCtrls[1]).closeConnect();
			}else if (action.equals("act.home_theme.refresh")) {
				theme = GlobalXUtil.get().getHomeTheme(HomeActivity.this);
				refreshMenu();
				refreshTitleBar();
				viewCtrls[0].refreshTheme();
			}
		}
	};

	private int currentGuideIndex = 0;
	
	SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(R.color.transparent);
		isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
		setContentView(R.layout.home);
		theme = GlobalXUtil.get().getHomeTheme(this);
		themeOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.considerExifParams(true).build();

		IntentFilter filter = new IntentFilter();
		filter.addAction("act.home.album.refresh");
		filter.addAction("act.home.message.refresh");
		filter.addAction("act.home.privacy_album");
		filter.addAction("act.home.screen_finish");
		filter.addAction("act.album.refresh");
		filter.addAction("request_system_refresh");
		filter.addAction("act.home.ping");
		filter.addAction("act.home.connect");
		filter.addAction("act.home_offline");
		filter.addAction("act.home_upload");
		filter.addAction("act.home.connect.pc");
		filter.addAction("act.home.connect.web");
		filter.addAction("act.home.create.album");
		filter.addAction("act.backup_or_restore.refresh");
		filter.addAction("act.backup_or_restore.finish");
		filter.addAction("act.home.cancel.connect.pc");
		filter.addAction("act.home_theme.refresh");
		filter.addAction("act.backup_or_restore_break");
		registerReceiver(receiver, filter);
		init();
		upgradeEngine = new UpgradeEngine(this);
		upgradeEngine.start(true, true);
		
		if(!UserMgr.get().getAppPwd().equals("") && !isFromLogin){
			Intent intent = new Intent(this, LockScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	
	private void init() {
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
		menus = new RelativeLayout[MENU_IDS.length];
		for (int i = 0; i < menus.length; i++) {
			menus[i] = (RelativeLayout) findViewById(MENU_IDS[i]);
			menus[i].setOnClickListener(new MenuOnClickListener(i));
			ImageView tipsIcon = (ImageView) menus[i]
					.findViewById(R.id.item_flag);
			tipsIcon.setVisibility(View.INVISIBLE);
			if(i == 1){
				tipsIcon.setImageResource(R.drawable.upload_progress);
			}else{
				tipsIcon.setImageResource(R.drawable.ic_msg_tips);
			}
		}
		moreMenuBtn = (RelativeLayout) findViewById(R.id.more_menu);
		moreMenuBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showOrHideMoreMenu();
			}
		});
		moreMenuIV = (ImageView) findViewById(R.id.more_menu_ic);

		shadowLayout = (RelativeLayout) findViewById(R.id.shadow_layout);
		mSelectMenu = (ImageView) findViewById(R.id.more_menu_select);
		shadowLayout.setVisibility(View.GONE);
		moreMenuParent = (LinearLayout) findViewById(R.id.more_menu_parent);

		titleParent = (FrameLayout) findViewById(R.id.title_bar_parent);
		RelativeLayout.LayoutParams titleParentParams = (RelativeLayout.LayoutParams)titleParent.getLayoutParams();
		if(VERSION.SDK_INT>=19)
		{
			titleParentParams.height = getStatusBarHeight()+getResources().getDimensionPixelSize(R.dimen.title_bar_height);
			titleParent.setLayoutParams(titleParentParams);
			titleParent.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		
		refreshTitleBar();
		
		txtTitle = (TextView) findViewById(R.id.other_title_text);
		msgTitleBar = (LinearLayout) findViewById(R.id.msg_title_bar);
		contentParent = (FrameLayout) findViewById(R.id.content_parent);
		viewCtrls = new ViewCtrl[] { new HomeViewCtrl(this),
				new AssistantViewCtrl(this){
					
					@Override
					protected void refreshConnectTips(int state) {
						ImageView tipsIcon = (ImageView) HomeActivity.this.menus[1]
								.findViewById(R.id.item_flag);
						AnimationDrawable ad = (AnimationDrawable)tipsIcon.getDrawable();
						switch (state) {
						case 0:
							ad.stop();
							tipsIcon.setVisibility(View.INVISIBLE);
							break;
						case 1:
							ad.stop();
							tipsIcon.setVisibility(View.VISIBLE);
							break;
						case 2:
							ad.start();
							tipsIcon.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
					
				}, new FindViewCtrl(this),new SelfViewCtrl(this)};
		
		viewCtrls[0].refreshTheme();
		
		change();
		hasNewsRequest();
		
		guideParent = (FrameLayout) findViewById(R.id.image_guide_parent);
		guideIv = (ImageView) findViewById(R.id.image_guide);
		menu_parent = (LinearLayout)findViewById(R.id.menu_parent);
		guideParent.setVisibility(View.GONE);
		menu_parent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIv.getLayoutParams();
				params.bottomMargin = menu_parent.getHeight();
				
			}
		});
		
		((HomeViewCtrl)viewCtrls[0]).setShadeFrameLayout((FrameLayout)findViewById(R.id.system_shade));
		guideParent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switch (currentGuideIndex) {
				case 0:
					currentGuideIndex = 1;
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.RIGHT | Gravity.TOP;
					if (VERSION.SDK_INT >= VERSION_CODES.KITKAT ) {
						params.topMargin = statusBarHeight;
					}
					params.rightMargin = AppInfoMgr.get().convertDip2Px(5);
					params.bottomMargin = 0;
					guideIv.setLayoutParams(params);
					guideIv.setBackgroundResource(R.drawable.guide2);
					break;
				case 1:
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					param.gravity = Gravity.RIGHT;
					int[] location = new int[2];
					((HomeViewCtrl)viewCtrls[0]).getCloudTitleView().findViewById(R.id.group_album_title).getLocationInWindow(location);
					if (VERSION.SDK_INT >= VERSION_CODES.KITKAT ) {
						param.setMargins(0, location[1], AppInfoMgr.get().convertDip2Px(10), 0);
					}else{
						param.setMargins(0, location[1]-statusBarHeight, AppInfoMgr.get().convertDip2Px(10), 0);
					}
					guideIv.setLayoutParams(param);
					guideIv.setBackgroundResource(R.drawable.guide3);
					currentGuideIndex = 2;
					break;
				case 2:
					guideParent.setVisibility(View.GONE);
					Editor editor = OPOTools.getEditor(HomeActivity.this, "device_data");
					editor.putBoolean("first_use_home", true);
					editor.commit();
					break;
				}
			}
		});
		preferences = OPOTools.getSharePreferences(this, "device_data");
		boolean firstUse = preferences.getBoolean("first_use_home", false);
		if(!firstUse){
			guideParent.setVisibility(View.VISIBLE);
		}else{
			if(TextUtils.isEmpty(UserMgr.get().uInfo.authId)){
				SharedPreferences preferences = OPOTools.getSharePreferences(this, "user_account");
				boolean isBinded = preferences.getBoolean("bind_wechat", false);
				if(!isBinded){
					final OPOConfirmDialog dialog = new OPOConfirmDialog(this);
					dialog.setMessage(getString(R.string.bind_we_chat_notice));
					dialog.setButton(getString(R.string.cancel), getString(R.string.bind_we_chat_now), new OnBtnClickListener() {
						
						@Override
						public void onRightBtnClick() {
							Intent intent = new Intent(HomeActivity.this, AccountMangeActivity.class);
							startActivity(intent);
							enterAnim();
						}
						
						@Override
						public void onLeftBtnClick() {
							
						}
					});
						Editor editor = OPOTools.getEditor(this, "user_account");
						editor.putBoolean("bind_wechat", true);
						editor.commit();
						
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		progressDialog.dismiss();
	}

	private void showOrHideMoreMenu() {
		if (!isAnimation) {
			shadowLayout.clearAnimation();
			if (shadowLayout.getVisibility() == View.GONE) {
				Animation btnAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_rotate_in);
				mSelectMenu.startAnimation(btnAnim);
				moreMenuBtn.setVisibility(View.INVISIBLE);
				shadowLayout.setVisibility(View.VISIBLE);
				Animation shadowAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_push_up_in);
				shadowAnim.setInterpolator(new OvershootInterpolator());
				moreMenuParent.startAnimation(shadowAnim);
				shadowAnim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						isAnimation = true;
					}

					public void onAnimationEnd(Animation animation) {
						isAnimation = false;

					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				for (int i = 0; i < MORE_MENU_RES.length; i++) {
					LinearLayout item = getMoreMenuItem(MORE_MENU_RES[i][0], MORE_MENU_RES[i][1]);
					item.setOnClickListener(new MoreMenuOnClickListener(i));
					moreMenuParent.addView(item, params);
				}

				shadowLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						showOrHideMoreMenu();
					}
				});
			} else {
				Animation shadowAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_push_down_out);
				mSelectMenu.startAnimation(shadowAnim);
				moreMenuParent.startAnimation(shadowAnim);
				shadowAnim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						isAnimation = true;
					}

					public void onAnimationEnd(Animation animation) {
						isAnimation = false;
						moreMenuParent.removeAllViews();
						shadowLayout.setVisibility(View.GONE);

					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				moreMenuBtn.setVisibility(View.VISIBLE);
				shadowLayout.setOnClickListener(null);
			}

		}

	}

	/**
	 * 在个人菜单按钮上显示新消息提示
	 * @param hasNewMsg
	 */
	private void displayMsgTips(boolean hasNewMsg) {
		ImageView flag = (ImageView) menus[3].findViewById(R.id.item_flag);
		if (hasNewMsg) {
			flag.setVisibility(View.VISIBLE);
		} else {
			flag.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 还原menu选项的状态
	 */
	private void refreshMenu() {
		for (int i = 0; i < menus.length; i++) {
			ImageView ic = (ImageView) menus[i].findViewById(R.id.item_ic);
			TextView txt = (TextView) menus[i].findViewById(R.id.item_txt);
			txt.setText(MENU_TXTS[i]);
			if (theme == null) {
				int resId;
				int colorId;
				if (i == currPos) {
					resId = MENU_ICS[i][1];
					colorId = R.color.main_color_one;
				} else {
					resId = MENU_ICS[i][0];
					colorId = R.color.text_two;
				}
				ic.setImageResource(resId);
				txt.setTextColor(getResources().getColor(colorId));
			} else {
				HomeTheme.Menu menu = theme.lstMenu.get(i);
				String iconPath;
				String color;
				if (i == currPos) {
					iconPath = GlobalXUtil.get().getHomeThemeIconPath(this,
							menu.icon1);
					color = menu.color1;
				} else {
					iconPath = GlobalXUtil.get().getHomeThemeIconPath(this,
							menu.icon0);
					color = menu.color0;
				}
				ImageLoader.getInstance().displayImage(iconPath, ic,
						themeOptions, String.valueOf(iconPath.hashCode()));
				txt.setTextColor(Color.parseColor(color));
			}
		}
		if (theme != null) {
			String more0IconPath = GlobalXUtil.get().getHomeThemeIconPath(this,
					theme.more0);
			ImageLoader.getInstance().displayImage(more0IconPath, moreMenuIV,
					themeOptions, String.valueOf(more0IconPath.hashCode()));
			String more1IconPath = GlobalXUtil.get().getHomeThemeIconPath(this,
					theme.more1);
			ImageLoader.getInstance().displayImage(more1IconPath, mSelectMenu,
					themeOptions, String.valueOf(more1IconPath.hashCode()));
		}
	}

	/**
	 * 还原页面头部的状态
	 */
	private void refreshTitleBar() {
		if (currPos == 0) {
			titleParent.setVisibility(View.GONE);
		} else {
			titleParent.setVisibility(View.VISIBLE);
		}
		if (theme == null || currPos == 1) {
			titleParent.setBackgroundColor(getResources().getColor(R.color.main_color_one));
		} else {
			if (theme.title.indexOf("#") != -1) {
				titleParent.setBackgroundColor(Color.parseColor(theme.title));
			} else {
				String titleIconPath = GlobalXUtil.get().getHomeThemeIconPath(
						this, theme.title);
				ImageSize size = new ImageSize(AppInfoMgr.get().screenWidth,
						getResources().getDimensionPixelSize(
								R.dimen.title_bar_height));
				ImageLoader.getInstance().loadImage(titleIconPath, size,
						themeOptions, new SimpleImageLoadingListener() {
							@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								titleParent
										.setBackground(new BitmapDrawable(
												getResources(), loadedImage));
							}
						}, String.valueOf(titleIconPath.hashCode()));
			}
		}
	}

	private void change() {
		txtTitle.setText(MENU_TXTS[currPos]);

		refreshMenu();
		if (MENU_TXTS[currPos] == R.string.self) {
			displayMsgTips(false);
		} else {
			txtTitle.setVisibility(View.VISIBLE);
			msgTitleBar.setVisibility(View.GONE);
		}
		ViewCtrl currCtrl = viewCtrls[currPos];
		String currTag = currCtrl.getClass().getSimpleName();
		View currView = contentParent.findViewWithTag(currTag);
		if (currView == null) {
			currView = currCtrl.getView();
			currView.setTag(currTag);
			contentParent.addView(currView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			currCtrl.refresh();
		}
		for (int i = 0; i < contentParent.getChildCount(); i++) {
			View v = contentParent.getChildAt(i);
			String tag = (String) v.getTag();
			if (tag.equals(currTag)) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * 判断某个page是否初始化
	 * @param pos
	 * @return
	 */
	private boolean isViewCtrlInit(int pos){
		ViewCtrl currCtrl = viewCtrls[pos];
		String currTag = currCtrl.getClass().getSimpleName();
		View currView = contentParent.findViewWithTag(currTag);
		return currView != null;
	}

	private void hasNewsRequest() {
		isRefreshMsgTips = true;
		final UnreadComRh rh = new UnreadComRh(this);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				isRefreshMsgTips = false;
				SharedPreferences preferences = OPOTools.getSharePreferences(HomeActivity.this, "user_account");
				if (TextUtils.isEmpty(rh.failReason)) {
					((SelfViewCtrl)viewCtrls[3]).setMessageTips(rh.albumMsgs,rh.sysMsgs,rh.albumNoticeMsgs);
					if (rh.albumMsgs == 0 && rh.albumNoticeMsgs == 0 && rh.sysMsgs == 0) {
						displayMsgTips(false);
						((SelfViewCtrl)viewCtrls[3]).setNoticeIv(View.INVISIBLE);
					} else {
						if (preferences.getInt("albumMsgs", 0) == rh.albumMsgs
								&& preferences.getInt("sysMsgs", 0) == rh.sysMsgs
								&& preferences.getInt("albumNoticeMsgs", 0) == rh.albumNoticeMsgs) {
							if (preferences.getBoolean("clickMessage", false)) {
								displayMsgTips(false);
								((SelfViewCtrl)viewCtrls[3]).setNoticeIv(View.INVISIBLE);
							} else {
								if(currPos!=3){
									displayMsgTips(true);
									((SelfViewCtrl)viewCtrls[3]).setNoticeIv(View.VISIBLE);
								}else{
									displayMsgTips(false);
									((SelfViewCtrl)viewCtrls[3]).setNoticeIv(View.INVISIBLE);
								}

							}
						} else {
							Editor editor = OPOTools.getEditor(HomeActivity.this, "user_account");
							editor.putBoolean("clickMessage", false);
							editor.putInt("albumMsgs", rh.albumMsgs);
							editor.putInt("sysMsgs", rh.sysMsgs);
							editor.putInt("albumNoticeMsgs", rh.albumNoticeMsgs);
							editor.commit();
							if(currPos!=3){
								displayMsgTips(true);
								((SelfViewCtrl)viewCtrls[3]).setNoticeIv(View.VISIBLE);
							}

						}

					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isRefreshMsgTips = false;
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	// MetrePageControler下拉刷新时重取未读数
	public void refreshPageInfo() {
		hasNewsRequest();
	}

	private LinearLayout getMoreMenuItem(int resId, int textId) {
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);

		ImageView ic = new ImageView(this);
		ic.setImageResource(resId);
		item.addView(ic, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView text = new TextView(this);
		text.setText(textId);
		text.setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0, 0);
		text.setTextColor(0xFFFFFFFF);
		text.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.home_more_menu_text));
		item.addView(text, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return item;
	}

	protected void onResume() {
		super.onResume();
		((HomeViewCtrl)viewCtrls[0]).getSystemAlbumItemCount();
		XGPushClickedResult message = XGPushManager.onActivityStarted( this);
		clickNotifyToActivity(message);
	}

	@Override
	protected void onStop() {
		super.onStop();
		upgradeEngine.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void clickNotifyToActivity(XGPushClickedResult result) {
		if (result != null) {
			Intent i = null;
			
			boolean isLogin = UserMgr.get().isLogin();
			if(!isLogin){
				i = new Intent(this,LoginV2Activity.class);
				startActivity(i);
				finish();
				
			}else{
				String title = result.getTitle();
				String customContent = result.getCustomContent();
				if(!TextUtils.isEmpty(customContent)){
					try {
						JSONObject contentJSON = new JSONObject(customContent);
						int type = contentJSON.getInt("type");
						switch(type){
						case 2:
							String url = contentJSON.getString("url");
							i = new Intent(this,WebActivity.class);
							i.putExtra("title", title);
							i.putExtra("url", url);
							break;
						case 3:
							i = new Intent(this,MessageActivity.class);
							break;
						case 4:
							i = new Intent(this,MessageActivity.class);
							i.putExtra("message", 1);
							break;
						}
						if(i != null){
							startActivity(i);
							enterAnim();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("act.album.remove")) {
				String albumId = intent.getStringExtra("albumId");
				if(isViewCtrlInit(0)){
					((HomeViewCtrl) viewCtrls[0]).removeAlbum(albumId);
				}
				if(isViewCtrlInit(2)){
					((FindViewCtrl) viewCtrls[2]).modifyAlbumAuth(albumId, -1);
				}
			}else if(action.equals("act.album.settheme")){
				String albumId = intent.getStringExtra("albumId");
				String themeId = intent.getStringExtra("versionName");
				int type = intent.getIntExtra("type", 2);
				if(isViewCtrlInit(0)){
					((HomeViewCtrl) viewCtrls[0]).setTheme(albumId,themeId,type);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < viewCtrls.length; i++) {
			viewCtrls[i].destory();
		}
		if (viewCtrls[currPos] instanceof UnreadComMsgViewCtrl) {
			viewCtrls[currPos].change();
		}
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		ImageLoader.getInstance().clearMemoryCache();
		GlobalXUtil.get().cancelRequest(TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 120 && resultCode == RESULT_OK) {
			ActionStat.privacyAlbumActionStat(this, 10009, "take_picture", 1);
			afterCaputreHandler = new AfterCaputreHandler(this) {
				@Override
				protected void onSuccess() {
					Intent i = new Intent(act, UploadActivity.class);
					i.putExtra("request", 101);
					i.putExtra("isCanAddPic",false);
					i.putExtra("pic_list",(Serializable) imageList);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				}
			};
			afterCaputreHandler.execute();
		} else if (requestCode == 114) {
			viewCtrls[0].onActivityForResult(data, resultCode);
		} else if (requestCode == 113
				&& resultCode == RESULT_OK) {
			viewCtrls[3].refresh();
		}else if(requestCode == 155 && resultCode == RESULT_OK){
			GroupAlbum album = (GroupAlbum)data.getSerializableExtra("album");
			if(album != null){
				((FindViewCtrl)viewCtrls[2]).modifyAlbumAuth(album.id,album.userType);
			}
		}else if(requestCode == 144 && resultCode == RESULT_OK){
			String albumId = data.getStringExtra("albumId");
			String albumName = data.getStringExtra("albumName");
			toUploadPicture(albumId, albumName);
		}else if(requestCode == 161 && resultCode == RESULT_OK){
			((AssistantViewCtrl)viewCtrls[1]).closeConnect();
		}else if((requestCode == 163 || requestCode == 164) && resultCode == RESULT_OK){
			((AssistantViewCtrl)viewCtrls[1]).setConnect();
			int type = data.getIntExtra("type", 0);
			switch(type){
			default:
				break;
			}
		}else if((requestCode == 163 || requestCode == 164) && resultCode != RESULT_OK){
			((AssistantViewCtrl)viewCtrls[1]).closeConnect();
		}else if(requestCode == 168 && resultCode == RESULT_OK){
			String albumId = data.getStringExtra("albumId");
			toAlbum(albumId);
		}else if(requestCode == 157 && resultCode == RESULT_OK){
			Intent i = new Intent(this,PrivacyAlbumActivity.class);
			i.putExtra("pw",data.getStringExtra("pw"));
			startActivity(i);
			ActionStat.privacyAlbumActionStat(this, 10000, "privacy_album_enter", 1);
			enterAnim();
		}else if(requestCode == 184 && resultCode == RESULT_OK){
			((AssistantViewCtrl)viewCtrls[1]).toConnectPCActivity(0);
		}
	}

	private void toCreateSucActivity(GroupAlbum album){
		Intent i = new Intent(this,AlbumCreateSucActivity.class);
		i.putExtra("album", album);
		startActivityForResult(i, 144);
		enterAnim();
	}
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onClickBack() {
		if (shadowLayout.getVisibility() == View.VISIBLE) {
			showOrHideMoreMenu();
		} else {
			finish();
		}
	}

	private void toUploadPicture(String albumId, String albumName) {
	}

	/**
	 * 直接点击拍照
	 */
	private void toTakePhoto() {
		OPOTools.pickFromCapture(this, FileMgr.getCaputurePicFile(this));
	}

	/**
	 * 创建相册
	 */
	private void toCreateAblum() {
		Intent i = new Intent(this, AlbumCreatorActivity.class);
		startActivityForResult(i, 106);
		enterAnim();
	}

	private void toInputInvCode(){
		Intent intent = new Intent(this,InputInvideCodeActivity.class);
		startActivityForResult(intent, 168);
		enterAnim();
	}
	private void toCreatePrivacyActivity(){
		Intent i = new Intent(this,CreatePassWordActivity.class);
		i.putExtra("isCreate", true);
		startActivityForResult(i, 157);
		enterAnim();
	}
}
