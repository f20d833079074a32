/*
 * Shows the device's JPEG and PNG photos from MediaStore as a date-grouped grid that switches
 * between a day view and a month view, with a selection mode for deleting or sharing the chosen
 * pictures. scanAllImages starts a background thread that reads the image cursor in batches of
 * baseLength rows and fills the shared day and month maps while holding scanLock. The handler then
 * flattens those maps into row arrays for the two adapters on the main thread. Scrolling to the
 * end of the list loads the next batch. Deleting, the two broadcasts and resetView empty every map
 * and close the cursor, so the next scan starts again from row 0.
 */
package com.android.opo.album.system;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumGroup;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthGroup;
import com.android.opo.album.AlbumTheme;
import com.android.opo.gallery.SelSharePlatDialog;
import com.android.opo.gallery.SystemAlbumGalleryActivity;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SystemAlbumActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Message codes the scan thread posts to handler to show the progress dialog, rebuild the
	 * lists or dismiss the dialog on failure.
	 */
	private static final int START = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private static final int SUCCESS_2 = 3;
	/**
	 * The two values currState takes; they decide whether listView shows dayAdapter or
	 * monthAdapter.
	 */
	public static int DAY_STATE = 0;
	public static int MONTH_STATE = 1;
	/**
	 * Upper bound for the system share sheet: the share dialog rejects a selection of 0 pictures
	 * or of more than this.
	 */
	public static final int SHARE_COUNT = 9;
	protected RelativeLayout titleBarParent; // 标题
	protected ImageView background; // 背景

	protected ImageView backBtn; // 返回按钮
	protected ImageView settingBtn; // 设置按钮
	protected ImageView noticeBtn; // 通知按钮
	private TextView titleTex; // 标题的文字内容
	private TextView choiceSizeTv; // 选择的数量

	private SystemAlbumMonthListAdapter monthAdapter;

	private SystemAlbumDayListAdapter dayAdapter;

	private SystemAlbumListView listView;

	protected RelativeLayout albumHideStateBar; // 相册的状态栏
	protected ImageView changeStateBtn; // 状态改变按钮

	protected RelativeLayout choiceRl; // 选择

	protected RelativeLayout lifePhotoRl;

	private TextView choiceTv; // 选择

	private List<Object> monthDisplayData; // 表示月份视图列表数据
	private List<Object> dayDisplayData; // 表示天视图列表数据

	private SharedPreferences mSharedPreferences;
	protected SystemAlbum mSystemAlbum;
	protected SystemAlbumTheme objTheme;
	protected DisplayImageOptions options;

	/**
	 * Kept open between batches so that each scan continues at currentLength; null means the next
	 * scan must query MediaStore again.
	 */
	Cursor cursor; // 当前游标对象

	private int choiceSize; // 选择的图片数量

	/**
	 * Cursor row where the next batch starts; it is reset to 0 whenever the data is rebuilt from
	 * scratch.
	 */
	private int currentLength;// 存储当前已有多少条数据

	/**
	 * With 2500 rows, successive scans read rows 0–999, then 1000–1999, then 2000–2499, and the
	 * third scan sets isHaveData to false. With exactly 2000 rows, a third scan reads nothing and
	 * only clears isHaveData.
	 */
	private int baseLength = 1000; // 一次处理1000条数据

	private LinearLayout bottomMenuParent; // 底部菜单栏父容器

	private LinearLayout bottomMenu;

	/**
	 * Holds DAY_STATE or MONTH_STATE; the delete button acts only in DAY_STATE.
	 */
	public int currState; // 视图的当前状态

	protected Point coverSize;
	private int currAlpha = 0;
	private SystemListHeaderView mSystemListHeaderView;
	private AlbumDoc albumDoc;
	/**
	 * True while the cursor may still hold unread rows; onScrollStateChanged loads another batch
	 * only while this is true.
	 */
	private boolean isHaveData = true;
	/**
	 * Each view saves its first visible position and that row's top offset when the user leaves
	 * it; setSelectionFromTop restores them on return.
	 */
	private int daySelection;// 记录天状态的selection值
	private int monthSelection;// 记录月状态的selection值

	private int daySelectionY;// 记录天状态的Y值
	private int monthSelectionY;// 记录月状态的Y值

	/**
	 * Selection mode; while it is on, the view switch and the settings screen are blocked.
	 */
	public boolean isSetting;// 是否处于选择模式

	/**
	 * Lets only the first successful scan jump to the picture passed in as "system_position".
	 */
	private boolean isFirstComing = true;

	private SelSharePlatDialog selSharePlatDialog;

	private OPOProgressDialog opoProgressDialog;

	/**
	 * Day groups in first-seen order, which follows the cursor's DATE_TAKEN descending sort;
	 * outMapDoc maps each group to its pictures. Lookups build a new AlbumGroup that holds the
	 * same time string and use it as the key.
	 */
	List<AlbumGroup> outLstKey = new ArrayList<AlbumGroup>();
	Map<AlbumGroup, List<AlbumDoc>> outMapDoc = new HashMap<AlbumGroup, List<AlbumDoc>>();// 每天存放的系统相册图片

	Map<String, List<AlbumDoc>> lengthItemSizeMap = new HashMap<String, List<AlbumDoc>>(); // 用来存储每个子项的数据

	/**
	 * Each month maps to one AlbumMonthDoc per distinct day, whose count is the number of pictures
	 * taken that day.
	 */
	List<AlbumMonthGroup> outMonthLstKey = new ArrayList<AlbumMonthGroup>();
	Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMonthMapDoc = new HashMap<AlbumMonthGroup, List<AlbumMonthDoc>>();// 每月存放的系统相册图片
	/**
	 * Month string mapped to the number of day entries in that month; handed to monthAdapter.
	 */
	Map<String, Integer> lengthMonthItemSizeMap = new HashMap<String, Integer>(); // 用来存储每个子项数据的大小
	private UpdateReceiver receiver;

	/**
	 * Every scanned picture in cursor order. It feeds the gallery's paging list and isListedImage.
	 */
	private List<AlbumDoc> lstDayDoc;

	/**
	 * The scan thread holds this for a whole batch. UI code that reads or clears the maps and
	 * lists takes it too, so it waits for a running batch to finish.
	 */
	private final Object scanLock = new Object(); // 扫描线程与界面共享数据的锁

	public int getBottomMenuCount() {
		return 2;
	}

	// 删除数据还原视图
	private void resetView() {
		// Clearing under the lock keeps a running batch from adding to the maps while they are
		// emptied. The new scan starts after the lock is released, and its thread then takes the
		// same lock.
		synchronized (scanLock) {
		currentLength = 0;
		choiceSizeTv.setVisibility(View.GONE);
		dayAdapter.clearChoice();
		outLstKey.clear();
		outMapDoc.clear();
		outMonthLstKey.clear();
		outMonthMapDoc.clear();
		lstDayDoc.clear();
		// Closing and nulling the cursor makes scanAllImages query MediaStore again, so images
		// added or removed since then are picked up.
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
		}
		scanAllImages();
	}

	/**
	 * Created as an activity field on the main thread, so messages from the scan thread are
	 * handled where views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				opoProgressDialog.show();
				break;
			case SUCCESS:
				opoProgressDialog.dismiss();
				mSystemListHeaderView.setPicCountText(String.valueOf(mSystemAlbum.picCount));
				// Flattening under the lock stops a later batch from changing the maps while they
				// are being iterated.
				synchronized (scanLock) {
					dealWithDay();
					dealWithMonth();
				}
				dayAdapter.notifyDataSetChanged();

				// Runs only on the first SUCCESS and only if a picture was passed in. It finds the
				// day row whose array holds a picture with the same docId and scrolls there; the
				// return skips the rest of the handler.
				if (isFirstComing && albumDoc != null) {
					isFirstComing = false;
					for (int i = 0; i < dayDisplayData.size(); i++) {
						Object adapterData = dayDisplayData.get(i);
						if (adapterData instanceof AlbumDoc[]) {
							AlbumDoc[] albumDocs = (AlbumDoc[]) adapterData;
							for (int j = 0; j < albumDocs.length; j++) {
								AlbumDoc doc = albumDocs[j];
								if (doc != null) {
									if (doc.docId.equals(albumDoc.docId)) {
										listView.setSelection(i);
										return;
									}
								}
							}
						}
					}
				}

				break;
			case ERROR:
				opoProgressDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(R.color.transparent);
		coverSize = getCoverSize();
		setContentView(R.layout.system_album);
		currState = DAY_STATE;

		// Options for the theme icons: cached in memory and on disk, with EXIF orientation taken
		// into account.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).build();
		// Optional picture to scroll to once the first batch is shown.
		albumDoc = (AlbumDoc) getIntent().getSerializableExtra("system_position");

		receiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("act.privacy_album_remove");
		intentFilter.addAction("act.system.album.refresh");
		// From API 33 the export flag can be passed when registering; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out of the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}

		mSystemAlbum = new SystemAlbum();
		String name = "";
		String desc = "";
		String theme = "";
		// Name, description and theme id come from the "device_data" preferences. Their defaults
		// are the localized system album name, empty text and theme "20002".
		mSharedPreferences = OPOTools.getSharePreferences(this, "device_data");
		name = mSharedPreferences.getString("system_album_name", getString(R.string.system_album));
		desc = mSharedPreferences.getString("system_album_desc", "");
		theme = mSharedPreferences.getString("system_album_theme", "20002");
		mSystemAlbum.name = name;
		mSystemAlbum.desc = desc;
		mSystemAlbum.themeId = theme;
		mSystemAlbum.type = 4;
		initView();

		// From KitKat on, the title bar is padded down by the status bar height so its content
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			titleBarParent.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		// Position 0 sends the selection to UploadActivity, which is allowed for 1 to uploadLimit
		// pictures. Position 1 opens the system share sheet, which is allowed for 1 to SHARE_COUNT
		// pictures. Out-of-range counts show a warning toast, and the dialog is dismissed in every
		// case.
		selSharePlatDialog = new SelSharePlatDialog(this, true) {
			@Override
			public void onClickItem(int position) {
				switch (position) {
				case 0: {
					if (choiceSize <= 0 || choiceSize > GlobalXUtil.get().config.uploadLimit) {
						OPOToast.show(R.drawable.ic_warning,
								getString(R.string.upload_pic_more_than, GlobalXUtil.get().config.uploadLimit));
					} else {
						Intent intent1 = new Intent(SystemAlbumActivity.this, UploadActivity.class);
						intent1.putExtra("pic_list", (Serializable) dayAdapter.getChoiceAlbumDoc());
						intent1.putExtra("isCanAddPic", false);
						intent1.putExtra("request", 101);
						startActivity(intent1);
						enterAnim();
					}
					break;
				}
				case 1: {
					if (choiceSize <= 0 || choiceSize > SHARE_COUNT) {
						OPOToast.show(R.drawable.ic_warning, getString(R.string.upload_pic_more_than, SHARE_COUNT));
					} else {
						shareImage(dayAdapter.getChoiceAlbumDoc());
					}
					break;
				}
				}
				dismiss();
			}
		};
		selSharePlatDialog.setText(
				new int[] { R.string.share_to_albums,R.string.share_to_other },
				new Drawable[] {getResources().getDrawable(R.drawable.ic_other_album),getResources().getDrawable(R.drawable.ic_moment_share) });

		ActionStat.privacyAlbumActionStat(this, 10012, "open_system_album", 1);
		// The first scan loads the first batch of up to baseLength pictures.
		scanAllImages();
	}

	/**
	 * The cover is as wide as the screen and 1/1.58 as high; a 1080 px screen gives 1080 / 1.58 =
	 * 683.5, truncated to 683 px.
	 */
	private Point getCoverSize() {
		int width = AppInfoMgr.get().screenWidth;
		int height = (int) (width / 1.58f);
		return new Point(width, height);
	}

	private void initView() {
		opoProgressDialog = new OPOProgressDialog(this);
		opoProgressDialog.setMessage(R.string.loading_dialog_msg);
		titleBarParent = (RelativeLayout) findViewById(R.id.title_bar_parent);
		titleBarParent.setOnClickListener(this);
		background = (ImageView) findViewById(R.id.background);

		backBtn = (ImageView) findViewById(R.id.title_return_btn);
		settingBtn = (ImageView) findViewById(R.id.album_setting_btn);
		noticeBtn = (ImageView) findViewById(R.id.group_album_notice_btn);

		backBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);

		titleTex = (TextView) findViewById(R.id.title_center_txt); // 标题的文字内容
		choiceSizeTv = (TextView) findViewById(R.id.choice_size);

		titleTex.setText(mSystemAlbum.name);

		albumHideStateBar = (RelativeLayout) findViewById(R.id.album_hide_state_parent);

		changeStateBtn = (ImageView) albumHideStateBar.findViewById(R.id.change_state_btn);

		changeStateBtn.setOnClickListener(this);

		lifePhotoRl = (RelativeLayout) albumHideStateBar.findViewById(R.id.life_album_choice_Rl);
		lifePhotoRl.setVisibility(View.GONE);
		choiceRl = (RelativeLayout) albumHideStateBar.findViewById(R.id.system_album_choice_Rl);
		choiceRl.setVisibility(View.VISIBLE);
		choiceRl.setOnClickListener(this);

		choiceTv = (TextView) albumHideStateBar.findViewById(R.id.system_album_choice_Tv);

		bottomMenuParent = (LinearLayout) findViewById(R.id.bottom_menu_parent);
		bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

		dayDisplayData = new ArrayList<Object>();
		monthDisplayData = new ArrayList<Object>();
		// setListener keeps choiceSize equal to the adapter's selection count and hides the count
		// label when the count is 0.
		dayAdapter = new SystemAlbumDayListAdapter(this, dayDisplayData) {
			@Override
			protected void setListener(int choiceCount) {
				SystemAlbumActivity.this.choiceSize = choiceCount;
				SystemAlbumActivity.this.choiceSizeTv.setText(String.format("已选择%d张", choiceCount));
				if (choiceCount == 0) {
					SystemAlbumActivity.this.choiceSizeTv.setVisibility(View.GONE);
				} else {
					SystemAlbumActivity.this.choiceSizeTv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onClickAlbumDayDoc(String docId) {
				SystemAlbumActivity.this.onClickAlbumDayDoc(docId);
			}
		};

		// Tapping a month cell switches to the day view at the row holding that day's pictures.
		monthAdapter = new SystemAlbumMonthListAdapter(this, monthDisplayData) {
			@Override
			protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
				SystemAlbumActivity.this.onClickAlbumMonthDocs(doc);
			}
		};

		listView = (SystemAlbumListView) findViewById(R.id.list_view);
		listView.setDividerHeight(0);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		listView.setCacheColorHint(0);
		listView.setAdapter(dayAdapter);
		listView.setOnScrollListener(this);

		// Loads the saved theme's config from disk. If that theme reports it does not exist, the
		// config of theme "20002" is used instead.
		String configFile = FileMgr.getThemeConfFile(this, mSystemAlbum.themeId);
		objTheme = OPOTools.readOPONodeFromDiskCache(configFile, SystemAlbumTheme.class);
		if (!objTheme.exist(this)) {
			configFile = FileMgr.getThemeConfFile(this, "20002");
			objTheme = OPOTools.readOPONodeFromDiskCache(configFile, SystemAlbumTheme.class);
		}

		// The header view belongs to listView and is taken after the adapter is set.
		mSystemListHeaderView = listView.mSystemListHeaderView;
		// Created before the first scan, because onCreate calls scanAllImages only after initView
		// returns.
		lstDayDoc = new ArrayList<AlbumDoc>();

		mSystemListHeaderView.setDescTex(mSystemAlbum.desc);
		mSystemListHeaderView.refresh();
		refreshTheme();
	}

	public void onClickAlbumDayDoc(String docId) {
		// Refills the shared "albumDocList" cache with every scanned picture in cursor order, so
		// the gallery can page through all of them. The gallery starts at clickPos, which stays -1
		// if no picture has this docId.
		GlobalXUtil.get().removeAlbumDocCache("albumDocList");
		GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());

		int clickPos = -1;
		// Copied under the lock so a running batch cannot grow lstDayDoc during the copy.
		synchronized (scanLock) {
		for (int i = 0; i < lstDayDoc.size(); i++) {
			AlbumDoc doc = lstDayDoc.get(i);
			if (clickPos == -1 && doc.docId.equals(docId)) {
				clickPos = i;
			}
			GlobalXUtil.get().getAlbumDocCache("albumDocList").add(doc);
		}
		}
		Intent i = new Intent(this, SystemAlbumGalleryActivity.class);
		i.putExtra("position", clickPos);
		i.putExtra("album", mSystemAlbum);
		startActivityForResult(i, 110);
		enterAnim();
	}

	protected void refreshTheme() {
		// A theme background that starts with "#" is a color string; anything else is a file name
		// inside the theme's folder.
		if (!TextUtils.isEmpty(objTheme.bg)) {
			if (objTheme.bg.startsWith("#")) {
				background.setBackgroundColor(Color.parseColor(objTheme.bg));
			} else {
				ImageLoader.getInstance().displayImage(getThemeResFile(objTheme.bg), background);
			}
		}

		titleBarParent.setBackgroundColor(objTheme.titleBarColor);
		// Reapplies the alpha that scrolling last set, so a theme change keeps the title bar's
		// current fade.
		titleBarParent.getBackground().setAlpha(currAlpha);

		String backIconPath = getThemeResFile(objTheme.backIcon);
		ImageLoader.getInstance().displayImage(backIconPath, backBtn, options,
				String.valueOf(backIconPath.hashCode()));

		String settingIconPath = getThemeResFile(objTheme.settingIcon);
		ImageLoader.getInstance().displayImage(settingIconPath, settingBtn, options,
				String.valueOf(settingIconPath.hashCode()));
		refreshMenu();
	}

	protected final String getThemeResFile(String fileName) {
		String path = ImageDownloader.Scheme.FILE
				.wrap(FileMgr.getThemePath(this, objTheme.id) + File.separator + fileName);
		return path;
	}

	/**
	 * Builds one equal-weight button per systemMenu entry of the theme. The first button deletes
	 * and every other one opens the share dialog. The bar stays hidden until selection mode shows
	 * it.
	 */
	private void refreshMenu() {
		bottomMenu.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;

		bottomMenu.setBackgroundColor(objTheme.bottomBarColor);

		for (int i = 0; i < objTheme.systemMenu.size(); i++) {
			AlbumTheme.MenuItem menuItem = objTheme.systemMenu.get(i);

			View v = LayoutInflater.from(this).inflate(R.layout.album_menu_item, null);
			v.setLayoutParams(params);

			ImageView ic = (ImageView) v.findViewById(R.id.item_ic);
			TextView text = (TextView) v.findViewById(R.id.item_txt);

			String path = getThemeResFile(menuItem.ic);
			ImageLoader.getInstance().displayImage(path, ic, options, String.valueOf(path.hashCode()));

			text.setText(menuItem.text);
			text.setTextColor(menuItem.textColor);

			if (i == 0) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { // 删除
						// Deletion only acts in the day view, where selections are made.
						ContentResolver contentResolver = getContentResolver();
						if (currState == DAY_STATE) {
							synchronized (scanLock) {
							// Drops the day groups the adapter holds in groupMap, then removes
							// each selected picture from its day list. It also deletes the image
							// file and the MediaStore row whose _data column equals its path.
							for (AlbumGroup albumGroup : dayAdapter.groupMap.keySet()) {
								outLstKey.remove(albumGroup);
							}
							ActionStat.privacyAlbumActionStat(SystemAlbumActivity.this, 10008,
									"system_album_delete", dayAdapter.systemMap.size());
							for (AlbumDoc doc : dayAdapter.systemMap.keySet()) {
								AlbumGroup albumGroup = new AlbumGroup();
								albumGroup.time = doc.dayTime;
								outMapDoc.get(albumGroup).remove(doc);
								if (doc != null && doc.systemPic.url != null) {
									File file = new File(doc.systemPic.url);
									file.delete();
									contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
											new String[] { doc.systemPic.url });
								}
							}
							// All maps and the cursor are then reset anyway, so the rescan
							// rebuilds both views from row 0 without the deleted files.
							currentLength = 0;
							choiceSizeTv.setVisibility(View.GONE);
							dayAdapter.clearChoice();
							outLstKey.clear();
							outMapDoc.clear();
							outMonthLstKey.clear();
							outMonthMapDoc.clear();
							lstDayDoc.clear();
							if (cursor != null) {
								cursor.close();
							}
							cursor = null;
							}
							// Tells other screens through the "request_system_refresh" broadcast
							// that system pictures changed.
							Intent intent = new Intent("request_system_refresh");
							sendBroadcast(intent);
							// 重新扫描系统相册图片
							scanAllImages();
						}
					}
				});
			} else {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { // 分享
						selSharePlatDialog.show();
					}
				});
			}

			bottomMenu.addView(v);
		}
		bottomMenuParent.setVisibility(View.GONE);
	}

	/**
	 * 月视图Item点击事件
	 * 
	 * @param doc
	 */
	private void onClickAlbumMonthDocs(AlbumMonthDoc doc) {
		// A month cell's id is the docId of the first picture scanned for its day. The loop finds
		// the day row holding that picture, sets daySelection with a zero offset and switches to
		// the day view.
		for (int i = 0; i < dayDisplayData.size(); i++) {
			Object adapterData = dayDisplayData.get(i);
			if (adapterData instanceof AlbumDoc[]) {
				AlbumDoc[] albumDocs = (AlbumDoc[]) adapterData;
				for (int j = 0; j < albumDocs.length; j++) {
					AlbumDoc day = albumDocs[j];
					if (day != null) {
						if (day.docId.equals(doc.id)) {
							daySelectionY = 0;
							daySelection = i;
							changeStateTwo();
							break;
						}
					}
				}
			}
		}

	}

	private void changeStateTwo() {
		// Does nothing while the list has no child view. Otherwise it clears the selection, saves
		// the position of the view being left and restores the other view's saved position.
		View v = listView.getChildAt(0);
		if (v == null) {
			return;
		}

		dayAdapter.clearChoice();
		choiceSize = 0;

		if (currState == DAY_STATE) {
			daySelection = listView.getFirstVisiblePosition();
			daySelectionY = v == null ? 0 : v.getTop();

			currState = MONTH_STATE;
			changeStateBtn.setImageResource(R.drawable.ic_album_month_state);
			listView.setAdapter(monthAdapter);
			listView.setSelectionFromTop(monthSelection, monthSelectionY);
		} else {
			monthSelection = listView.getFirstVisiblePosition();
			monthSelectionY = v == null ? 0 : v.getTop();

			currState = DAY_STATE;
			changeStateBtn.setImageResource(R.drawable.ic_album_day_state);
			listView.setAdapter(dayAdapter);
			listView.setSelectionFromTop(daySelection, daySelectionY);
		}

		// The choice buttons appear only in the day view, because only dayAdapter supports
		// selection.
		if (currState == MONTH_STATE) {
			choiceTv.setVisibility(View.GONE);
			mSystemListHeaderView.setChoiceTvVisabale(View.GONE);
		} else {
			choiceTv.setVisibility(View.VISIBLE);
			mSystemListHeaderView.setChoiceTvVisabale(View.VISIBLE);
		}

	}

	private void changeState() {
		// The tag on the first visible child tells which date is on screen. A month row or header
		// sets daySelection, and a day row or header sets monthSelection, before the switch. Any
		// other tag leaves the saved positions unchanged.
		View v = listView.getChildAt(0);
		if (v == null) {
			return;
		}
		Object object = v.getTag(R.id.adapter_data);
		if (object != null) {
			if (object instanceof AlbumMonthDoc[]) {
				AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) object;
				if (albumMonthDocs != null && albumMonthDocs[0] != null) {
					dealMonthDocToDay(albumMonthDocs);
				}
			} else if (object instanceof AlbumMonthGroup) {
				AlbumMonthGroup albumMonthGroup = (AlbumMonthGroup) object;
				dealMonthGroupToDay(albumMonthGroup);
			} else if (object instanceof AlbumDoc[]) {
				AlbumDoc[] albumDocs = (AlbumDoc[]) object;
				if (albumDocs != null && albumDocs[0] != null) {
					dealDayDocToMonth(albumDocs);
				}
			} else if (object instanceof AlbumGroup) {
				AlbumGroup albumGroup = (AlbumGroup) object;
				dealDayGroupToMonth(albumGroup);
			}
		}

		changeStateTwo();
	}

	/**
	 * 按月分组处理到天视图
	 * 
	 * @param albumMonthGroup
	 */
	private void dealMonthGroupToDay(AlbumMonthGroup albumMonthGroup) {
		// Finds the first day row that has a picture whose "yyyy-MM" month equals the group's
		// time, and stores it as the day position with a zero offset.
		for (int i = 0; i < dayDisplayData.size(); i++) {
			Object adapterData = dayDisplayData.get(i);
			if (adapterData instanceof AlbumDoc[]) {
				AlbumDoc[] albumDocs = (AlbumDoc[]) adapterData;
				for (int j = 0; j < albumDocs.length; j++) {
					AlbumDoc day = albumDocs[j];
					if (day != null) {
						if (albumMonthGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(day.time, "yyyy-MM"))) {
							daySelectionY = 0;
							daySelection = i;
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * 按月 处理天视图
	 * 
	 * @param albumMonthDocs
	 */
	private void dealMonthDocToDay(AlbumMonthDoc[] albumMonthDocs) {
		// Looks for the day row holding the picture that the row's first month cell was built
		// from, using the docId equal to the cell's id.
		if (albumMonthDocs != null && albumMonthDocs.length > 0) {
			for (int i = 0; i < dayDisplayData.size(); i++) {
				Object adapterData = dayDisplayData.get(i);
				if (adapterData instanceof AlbumDoc[]) {
					AlbumDoc[] albumDocs = (AlbumDoc[]) adapterData;
					for (int j = 0; j < albumDocs.length; j++) {
						AlbumDoc day = albumDocs[j];
						if (day != null) {
							if (day.docId.equals(albumMonthDocs[0].id)) {
								daySelectionY = 0;
								daySelection = i;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 从天到月视图
	 * 
	 * @param albumDocs
	 */
	private void dealDayDocToMonth(AlbumDoc[] albumDocs) {

		// Matches the month cell whose id equals the docId of the row's first picture. That is the
		// case for the day row that starts with the first picture scanned for that day.
		for (int i = 0; i < monthDisplayData.size(); i++) {
			Object adapterData = monthDisplayData.get(i);
			if (adapterData instanceof AlbumMonthDoc[]) {
				AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) adapterData;
				for (int j = 0; j < albumMonthDocs.length; j++) {
					AlbumMonthDoc day = albumMonthDocs[j];
					if (day != null) {
						if (day.id.equals(albumDocs[0].docId)) {
							monthSelectionY = 0;
							monthSelection = i;
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * 从天分组到月视图
	 * 
	 * @param albumDocs
	 */
	private void dealDayGroupToMonth(AlbumGroup albumDocs) {
		for (int i = 0; i < monthDisplayData.size(); i++) {
			Object adapterData = monthDisplayData.get(i);
			if (adapterData instanceof AlbumMonthDoc[]) {
				AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) adapterData;
				for (int j = 0; j < albumMonthDocs.length; j++) {
					AlbumMonthDoc day = albumMonthDocs[j];
					if (day != null) {
						if (albumDocs.time.equals(OPOTools.convertTimeStamp2TimeStr(day.time, "yyyy-MM"))) {
							monthSelectionY = 0;
							monthSelection = i;
							break;
						}
					}
				}
			}
		}

	}

	protected void onClickChangeStateBtn() {
		// Selection mode is left before switching, since the month view has no selection.
		clearSetting();
		changeState();
	}

	private void clearSetting() {
		// Hides the bottom menu and count label and resets the header's choice text along with the
		// adapter's choices.
		choiceSize = 0;
		isSetting = false;
		dayAdapter.setSetting(isSetting);
		choiceTv.setText(R.string.system_album_choice);
		bottomMenuParent.setVisibility(View.GONE);
		choiceSizeTv.setVisibility(View.GONE);
		dayAdapter.clearChoice();
		mSystemListHeaderView.setChoiceTv();

	}

	/**
	 * 扫描所有的图片
	 */
	protected final void scanAllImages() {
		// One batch per call. The thread holds scanLock from the query to the final message, so
		// overlapping calls run one after another.
		Thread task = new Thread() {
			@Override
			public void run() {
				synchronized (scanLock) {
				// Without external storage the thread only posts ERROR, which dismisses the
				// dialog.
				if (FileMgr.isExistSDCard()) {
					handler.sendEmptyMessage(START);
					ContentResolver cr = getContentResolver();
					// The thumbnail map is rebuilt on every batch.
					Map<String, String> mapThumIdPath = searchAllThumbnailPath(cr);
					// 只查询jpeg和png的图片
					if (cursor == null) {
						cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID,
										MediaStore.Images.ImageColumns.DATE_TAKEN, "latitude", "longitude",
										MediaStore.Images.ImageColumns.ORIENTATION },
								MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
								new String[] { "image/jpeg", "image/png" }, MediaStore.Images.ImageColumns.DATE_TAKEN
										+ " DESC");
					}

					if (cursor != null) {
						File f = null;
						try {
							// picCount is the full row count, so the header shows the total even
							// before every batch has loaded.
							mSystemAlbum.picCount = cursor.getCount();
							if (currentLength + baseLength > cursor.getCount()) {
								getData(cursor, f, mapThumIdPath, currentLength, cursor.getCount());
								currentLength = cursor.getCount();
								isHaveData = false;
							} else {
								getData(cursor, f, mapThumIdPath, currentLength, currentLength + baseLength);
								currentLength += baseLength;
								isHaveData = true;
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(ERROR);
							return;
						}
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(ERROR);
				}
				}
			}
		};
		task.start();
	}

	private void getData(Cursor cursor, File f, Map<String, String> mapThumIdPath, int posion, int length) {
		// Reads rows from posion up to, but not including, length, and skips rows whose file no
		// longer exists. docId is the path's hashCode as text, and time is DATE_TAKEN converted
		// from milliseconds to seconds.
		for (int i = posion; i < length; i++) {
			AlbumDoc image;
			cursor.moveToPosition(i);
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			f = new File(path);
			if (f.exists()) {
				long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
				double lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
				double lng = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
				// Each picture is added to three places: its "yyyy-MM-dd" day group, lstDayDoc and
				// its month's day list.
				String filePameStr = f.getParentFile().getName();
				image = new AlbumDoc();
				image.degree = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				image.docId = String.valueOf(path.hashCode());
				image.time = (int) (modifyDate / 1000);
				image.picTime = image.time;
				image.dayTime = OPOTools.convertTimeStamp2TimeStr(image.time, "yyyy-MM-dd");
				image.address.lng = lng;
				image.address.lat = lat;
				image.systemPic.url = path;
				image.systemPic.fileId = path;
				image.detailPic.url = ImageDownloader.Scheme.FILE.wrap(path);
				image.detailPic.fileId = image.detailPic.url;
				image.type = 1;
				String thumPath = mapThumIdPath.get(image.docId);
				if (TextUtils.isEmpty(thumPath) || new File(thumPath).exists()) {
				}
				// The top picture is the full image file, wrapped as a file URI.
				image.topPic.url = ImageDownloader.Scheme.FILE.wrap(path);
				image.topPic.fileId = image.detailPic.fileId;
				AlbumGroup groups = new AlbumGroup();
				groups.time = OPOTools.convertTimeStamp2TimeStr(image.time, "yyyy-MM-dd");
				if (!outMapDoc.containsKey(groups)) {
					outLstKey.add(groups);
					outMapDoc.put(groups, new ArrayList<AlbumDoc>());
				}
				outMapDoc.get(groups).add(image);

				lstDayDoc.add(image);

				AlbumMonthDoc doc = new AlbumMonthDoc();
				doc.degree = 0;
				doc.time = image.time;
				doc.picture.fileId = image.topPic.fileId;
				doc.picture.url = image.topPic.url;
				doc.id = image.docId;
				doc.count = 1;

				AlbumMonthGroup groupMonth = new AlbumMonthGroup();
				groupMonth.time = OPOTools.convertTimeStamp2TimeStr(image.time, "yyyy-MM");
				if (!outMonthMapDoc.containsKey(groupMonth)) {
					outMonthLstKey.add(groupMonth);
					outMonthMapDoc.put(groupMonth, new ArrayList<AlbumMonthDoc>());
				}

				// The cursor is sorted by date, so a day's pictures arrive together. A picture on
				// the same day as the month's last entry only raises that entry's count. For
				// example, three pictures on one day and one on the next give two entries, with
				// counts 3 and 1.
				List<AlbumMonthDoc> lstDoc = outMonthMapDoc.get(groupMonth);
				int size = lstDoc.size();
				if (size > 0) {
					String preTime = OPOTools.convertTimeStamp2TimeStr(lstDoc.get(size - 1).time, "yyyy-MM-dd");
					String currTime = OPOTools.convertTimeStamp2TimeStr(image.time, "yyyy-MM-dd");
					if (preTime.equals(currTime)) {
						lstDoc.get(size - 1).count = lstDoc.get(size - 1).count + 1;
						continue;
					}
				}

				outMonthMapDoc.get(groupMonth).add(doc);
			}
		}
	}

	private void dealWithDay() {
		// Each day becomes a header entry followed by rows of column cells, with the last row
		// padded with null. For example, 7 pictures and 4 columns give ceil(7 / 4) = 2 rows, the
		// second holding 3 pictures and one null.
		dayDisplayData.clear();
		lengthItemSizeMap.clear();
		int column = dayAdapter.getColumn();
		for (int i = 0; i < outLstKey.size(); i++) {
			AlbumGroup days = outLstKey.get(i);
			dayDisplayData.add(days);// 将每一天的年-月-日 添加到列表中显示
			int size = outMapDoc.get(days).size(); // 获取每一天的数据大小
			// Gives the adapter each day's full picture list, keyed by its "yyyy-MM-dd" string.
			lengthItemSizeMap.put(days.time, outMapDoc.get(days));
			int totalRow = (int) Math.ceil((float) size / column);// 计算每一天的图片在每列显示几张时，列表应该有几行

			for (int r = 0; r < totalRow; r++) {
				AlbumDoc[] docRow = new AlbumDoc[column];
				for (int c = 0; c < column; c++) {
					int index = column * r + c; // 当前图片的索引
					AlbumDoc doc = null;
					if (index < size) {// 传回去对应的图片数据
						doc = outMapDoc.get(days).get(index);
					}
					docRow[c] = doc;
				}
				dayDisplayData.add(docRow);
			}
		}
		dayAdapter.setLengthItem(lengthItemSizeMap);
		dayAdapter.notifyDataSetChanged();
	}

	private void dealWithMonth() {
		// Same layout as the day view, but the cells are a month's day entries rather than single
		// pictures.
		monthDisplayData.clear();
		lengthMonthItemSizeMap.clear();
		int column = monthAdapter.getColumn();
		for (int i = 0; i < outMonthLstKey.size(); i++) {
			AlbumMonthGroup months = outMonthLstKey.get(i);
			monthDisplayData.add(months);
			List<AlbumMonthDoc> albumMonthDocs = outMonthMapDoc.get(months);
			int size = albumMonthDocs.size(); // 获取每月的总天数
			lengthMonthItemSizeMap.put(months.time, size);
			int totalRow = (int) Math.ceil((float) size / column);// 计算每月的图片在每列显示几张时，列表应该有几行

			for (int r = 0; r < totalRow; r++) {
				AlbumMonthDoc[] docRow = new AlbumMonthDoc[column];
				for (int c = 0; c < column; c++) {
					int index = column * r + c; // 当前图片的索引
					AlbumMonthDoc doc = null;
					if (index < size) {// 传回去对应的图片数据
						doc = outMonthMapDoc.get(months).get(index);
					}
					docRow[c] = doc;
				}
				monthDisplayData.add(docRow);
			}
		}
		monthAdapter.setLengthMap(lengthMonthItemSizeMap);

	}

	// 查询缩略图路径并返回
	private Map<String, String> searchAllThumbnailPath(ContentResolver cr) {
		// Maps the MediaStore image id to its thumbnail file path; the cursor is closed once every
		// row has been read.
		Map<String, String> mapIdPath = new HashMap<String, String>();
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null,
				null);
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
			mapIdPath.put(id, path);
		}
		cursor.close();
		return mapIdPath;
	}

	public void changeSetting() {
		// Toggles selection mode. Entering it shows the bottom menu; leaving it hides the menu and
		// count label and drops all choices.
		isSetting = !isSetting;
		dayAdapter.setSetting(isSetting);
		if (isSetting) {
			choiceTv.setText(R.string.cancel);
			bottomMenuParent.setVisibility(View.VISIBLE);
		} else {
			choiceTv.setText(R.string.system_album_choice);
			bottomMenuParent.setVisibility(View.GONE);
			choiceSizeTv.setVisibility(View.GONE);
		}
		mSystemListHeaderView.setChoiceTv();
		if (!isSetting) {
			dayAdapter.clearChoice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_state_btn: {
			if (!isSetting) {// 选择模式下不允许切换视图
				ActionStat.privacyAlbumActionStat(this, 10007, "day_to_month", 1);
				clearSetting();
				mSystemListHeaderView.setChangeStateBtn();
				changeState();
			}
			break;
		}
		case R.id.system_album_choice_Rl:// 选择
			changeSetting();
			break;

		case R.id.title_return_btn: {
			finish();
			exitAnim();
			break;
		}
		// Settings open only outside selection mode; onActivityResult handles request 130.
		case R.id.album_setting_btn: {
			if (!isSetting) {
				Intent i = new Intent(this, SystemAlbumSettingActivity.class);
				i.putExtra("album", mSystemAlbum);
				i.putExtra("theme", objTheme);
				startActivityForResult(i, 130);
				enterAnim();
			}
			break;
		}
		}
	}

	private void fadeTitleBar() {

		// The title bar's opacity follows how far the cover has scrolled up. For a 683 px cover
		// and a 150 px title bar, totalHeight is 533, and 266 px of scroll gives 266 / 533 × 255 =
		// 127. Once the header is off screen, alpha is 255.
		if (titleBarParent.getBackground() != null) {
			View v = listView.getChildAt(0);
			int alpha = 255;
			if (v != null && (v instanceof SystemListHeaderView)) {
				SystemListHeaderView headerView = (SystemListHeaderView) v;
				int totalHeight = headerView.getCoverParentHeight() - titleBarParent.getHeight();
				int dist = -headerView.getCoverParentY();
				// Before KitKat, the status bar height is taken off the cover's Y first.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					dist = -(headerView.getCoverParentY() - getStatusBarHeight());
				}
				if (dist >= 0) {
					alpha = (int) (dist / (float) totalHeight * 255);
					if (alpha > 255) {
						alpha = 255;
					}
				} else {
					alpha = 0;
				}
			}
			// Saved so refreshTheme can reapply the same fade.
			currAlpha = alpha;
			titleBarParent.getBackground().setAlpha(alpha);
		}
	}

	private void pinnedListStateBar() {
		// Shows the floating state bar once the header's own state bar reaches the bottom of the
		// title bar. While the header is scrolled out of view, the floating bar stays visible.
		View v = listView.getChildAt(0);
		if (v != null && (v instanceof SystemListHeaderView)) {
			SystemListHeaderView headerView = (SystemListHeaderView) v;
			int y = headerView.getAlbumStateBarY();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				y = headerView.getAlbumStateBarY() - getStatusBarHeight();
			}
			if (titleBarParent.getHeight() >= y) {
				albumHideStateBar.setVisibility(View.VISIBLE);
			} else {
				albumHideStateBar.setVisibility(View.INVISIBLE);
			}
		} else {
			albumHideStateBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next batch only when scrolling has stopped, the last item is visible and rows
		// remain unread.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (listView.isLastItemVisible() && isHaveData) {
				scanAllImages();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		fadeTitleBar();
		pinnedListStateBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed here because it stays open between batches.
		if (cursor != null) {
			cursor.close();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings screen returns the edited album and theme, which are applied to the header,
		// the title and the theme views.
		if (requestCode == 130 && resultCode == RESULT_OK) {
			mSystemAlbum = (SystemAlbum) data.getSerializableExtra("album");
			objTheme = (SystemAlbumTheme) data.getSerializableExtra("theme");
			mSystemListHeaderView.setDescTex(mSystemAlbum.desc);
			mSystemListHeaderView.refresh();
			titleTex.setText(mSystemAlbum.name);
			refreshTheme();
		}
	}

	private void shareImage(List<AlbumDoc> albumDocs) {
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		for (int i = 0; i < albumDocs.size(); i++) {
			uriList.add(Uri.fromFile(new File(albumDocs.get(i).systemPic.url)));
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		shareIntent.setType("image/*");
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.system_share_to)));
	}

	public void descSetting() {

	}

	/**
	 * Linear search of lstDayDoc by path, done under scanLock; a null path is never listed.
	 */
	private boolean isListedImage(String path) {
		if (path == null) {
			return false;
		}
		synchronized (scanLock) {
			for (AlbumDoc doc : lstDayDoc) {
				if (path.equals(doc.systemPic.url)) {
					return true;
				}
			}
		}
		return false;
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ContentResolver contentResolver = getContentResolver();
			if (action.equals("act.privacy_album_remove")) {
				AlbumDoc albumDoc = (AlbumDoc) intent.getSerializableExtra("albumDoc");
				// For a removal, the file and its MediaStore row are deleted only if this album
				// lists that path. The view is reset in either case.
				if (albumDoc.topPic.url != null && isListedImage(albumDoc.systemPic.url)) {
					File file = new File(albumDoc.systemPic.url);
					file.delete();
					contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
							new String[] { albumDoc.systemPic.url });
				}
				resetView();
			} else if (action.equals("act.system.album.refresh")) {
				resetView();
			}
		}
	}

}
