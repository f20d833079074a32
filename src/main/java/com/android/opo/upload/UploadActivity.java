package com.android.opo.upload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.home.Address;
import com.android.opo.home.Picture;
import com.android.opo.location.BaiduLocation;
import com.android.opo.location.BaiduLocationCallBack;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPODatePickerDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BaseActivity implements View.OnClickListener,
		BaiduLocationCallBack {

	/**
	 * Maximum description length: editFilter enforces it and editWatcher shows how many characters
	 * remain.
	 */
	private static final int DESC_WORD_LIMIT = 100;
	/**
	 * Mode code: 101 means upload and 112 means share; setLabel, display, onClick and
	 * onActivityResult all branch on it.
	 */
	private int request; // 请求Request
	private TitleBar3Controler titleBarCtrler; // 标题栏(覆盖)
	private Album album;
	private int currAlbumType;
	/**
	 * When this is empty, the album picker also receives currAlbumId.
	 */
	private String userId = "";
	/** Action处理器 */
	private ActionHandler actionHandler;
	/** GridView图片适配器 */
	private UploadGridAdapter adapter;
	private ListView listView;
	private View footerView;
	private View headerView;
	/**
	 * 存放选择图片
	 */
	protected List<AlbumDoc> selectImageList = new ArrayList<AlbumDoc>();
	/** 退出确认 */
	private OPOConfirmDialog confirmDialog;

	/**
	 * The destination album; when destAlbumId and destAlbumName are both non-null, the right title
	 * button submits directly instead of opening the album picker.
	 */
	private String destAlbumName;
	private String destAlbumId;
	private String destAlbumfileId;
	private String destAlbumUrl;
	private EditText descEdit;
	/** 地址管理器 */
	private BaiduLocation location;
	/** 批量地址管理器 */
	private BatchLocation batchLocation;
	private DisplayImageOptions options;
	private String currAlbumId;
	private TextView wordLimitTV;
	private ImageView albumImg;
	private TextView albumName;
	private LinearLayout albumCtrl;
	/**
	 * isTimeSort and selection go to the photo picker and are restored from its result; toAddPhoto
	 * resets them to true and 0 when the list is empty.
	 */
	private boolean isTimeSort;
	private boolean isCanAddPhoto;
	private Bundle data;
	private int selection;
	private ItemView1Controler qualityCtrl;
	private ItemView1Controler dateCtrl;
	private ItemView1Controler addrCtrl;
	private OPODatePickerDialog datePickerDialog;

	/**
	 * Rejects an edit when the resulting length would exceed the limit, and returns an empty
	 * string as the incoming text. The replaced range is subtracted first: replacing 3 of 100
	 * characters with 5 gives 97 + 5 = 102 > 100, so the keyboard is hidden, a toast is shown and
	 * the 5 characters are dropped.
	 */
	private InputFilter editFilter = new InputFilter() {
		@SuppressWarnings("deprecation")
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int sourceLen = end - start;
			int destLen = dest.length() - (dend - dstart);
			if (sourceLen + destLen > DESC_WORD_LIMIT) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
				OPOToast.show(R.drawable.ic_warning,
						getString(R.string.home_many_word_can_input,
								DESC_WORD_LIMIT));
				source = "";
			}
			return source;
		}
	};
	private TextWatcher editWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clamped at 0 so the label never shows a negative count.
			int leftCount = DESC_WORD_LIMIT - s.length();
			if (leftCount < 0) {
				leftCount = 0;
			}
			wordLimitTV.setText(getString(R.string.share_editor_word_limit,
					leftCount));
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_main);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false).showImageOnFail(R.drawable.bg_home_album_default_3)
				.showImageOnLoading(R.drawable.bg_home_album_default_3).showImageForEmptyUri(R.drawable.bg_home_album_default_3)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
				.build();

		// The mode is set to upload here, before setLabel and display read it.
		request = 101;
		isTimeSort = getIntent().getBooleanExtra("is_time_sort", true);
		selection = getIntent().getIntExtra("selection", 0);
		// This list object is later handed to the adapter, so onActivityResult refills it with
		// clear and addAll rather than replacing the reference.
		selectImageList = (List<AlbumDoc>) getIntent().getSerializableExtra(
				"pic_list");
		// The global target album is used unless isFromUpload is set; in that case the "album"
		// extra overrides it.
		album = SystemAlbumGlobalData.get().targetAlbum;
		isCanAddPhoto = getIntent().getBooleanExtra("isCanAddPic",true);
		currAlbumId = getIntent().getStringExtra("albumId");
		userId = getIntent().getStringExtra("userId");
		if (getIntent().getBooleanExtra("isFromUpload", false)) {
			album = (Album) getIntent().getSerializableExtra("album");
		}
		SharedPreferences preferences = OPOTools.getSharePreferences(
				UploadActivity.this, "user_account");

		// With no album, falls back to the one saved by saveLastUploadAlbum, but only if
		// first_save_upload_album was set. Otherwise destAlbumId stays null and submitting opens
		// the album picker.
		if (album == null) {
			if (preferences.getBoolean("first_save_upload_album", false)) {
				album = new Album();
				album.cover = new Picture();
				album.cover.url = preferences.getString(
						"first_upload_album_url", "");
				album.cover.fileId = preferences.getString(
						"first_upload_album_fileId", "");
				album.id = preferences.getString("first_upload_album_id", "");
				album.name = preferences
						.getString("first_upload_album_name", "");
				destAlbumId = album.id;
				destAlbumName = album.name;
			}
		} else {
			destAlbumId = album.id;
			destAlbumName = album.name;
		}
		currAlbumType = getIntent().getIntExtra("albumType",1);
		// Order matters: initWidget creates confirmDialog and the item controllers that setLabel
		// and display then use.
		initWidget();
		setLabel();
		display();
	}

	public String getDestAlbumId() {
		return destAlbumId;
	}

	private void initWidget() {
		titleBarCtrler = new TitleBar3Controler(this);
		titleBarCtrler.arrowImg.setVisibility(View.GONE);
		titleBarCtrler.rightText.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.grid_view);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		footerView = LayoutInflater.from(this).inflate(
				R.layout.upload_grid_footer, null);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.upload_grid_header, null);
		OPOTools.getSharePreferences(this, "device_data");
		String desc = "";
		descEdit = (EditText) headerView.findViewById(R.id.upload_desc_mood);
		descEdit.requestFocus();
		if (!TextUtils.isEmpty(desc)) {
			descEdit.setText(desc);
			descEdit.setSelection(desc.length());
		}
		// A filter rejects edits before they are applied, while the watcher below only updates the
		// remaining-count label afterwards.
		descEdit.setFilters(new InputFilter[] { editFilter });

		wordLimitTV = (TextView) headerView
				.findViewById(R.id.max_word_count_limit);
		// The watcher fires only on changes, so the label is first set to the full limit here.
		wordLimitTV.setText(getString(R.string.share_editor_word_limit,
				DESC_WORD_LIMIT));
		descEdit.addTextChangedListener(editWatcher);
		qualityCtrl = new ItemView1Controler(
				footerView.findViewById(R.id.upload_pic_quality_parent),
				R.string.picture_quality);
		qualityCtrl.setOnClickListener(this);
		qualityCtrl.setContentIcon(getResources().getDrawable(
				R.drawable.ic_upload_quality));
		albumCtrl = (LinearLayout) footerView
				.findViewById(R.id.upload_album_parent);
		albumCtrl.setOnClickListener(this);
		albumImg = (ImageView) footerView.findViewById(R.id.picture);
		albumName = (TextView) footerView.findViewById(R.id.album_name);
		albumImg.setBackgroundResource(R.drawable.bg_home_album_default_3);
		// The album chooser row is shown only when no global target album exists.
		if (SystemAlbumGlobalData.get().targetAlbum == null) {
			albumCtrl.setVisibility(View.VISIBLE);
		} else {
			albumCtrl.setVisibility(View.GONE);
		}

		dateCtrl = new ItemView1Controler(
				footerView.findViewById(R.id.upload_date_parent),
				R.string.time);
		dateCtrl.setIconVisibility(View.GONE);
		addrCtrl = new ItemView1Controler(
				footerView.findViewById(R.id.upload_addr_parent),
				R.string.address);
		addrCtrl.setIconVisibility(View.GONE);
		// Shows the remembered or passed album and keeps its cover fileId and url, so
		// saveLastUploadAlbum can store them on submit.
		if (album != null) {
			albumName.setText(album.name);
			if (album.cover != null){
				destAlbumfileId = album.cover.fileId;
				destAlbumUrl =  album.cover.url;
				ImageLoader.getInstance().displayImage(album.cover.url, albumImg,
						options, album.cover.fileId);
			}
		}
		// Header and footer are added before setAdapter.
		this.listView.addHeaderView(headerView);
		this.listView.addFooterView(footerView);
		// Routes taps on the add tile and on a picture to toAddPhoto and toEditPhoto.
		adapter = new UploadGridAdapter(this, this.selectImageList,
				isCanAddPhoto) {

			@Override
			public void onClickAdd() {
				// 添加照片
				toAddPhoto();
			}

			@Override
			public void onClickPicture(int pos) {
				// 编辑图片
				toEditPhoto(pos);
			}
		};
		this.listView.setAdapter(adapter);

		confirmDialog = new OPOConfirmDialog(this);
		confirmDialog.setButton(R.string.cancel, R.string.exit,
				new OPOConfirmDialog.OnBtnClickListener() {

					@Override
					public void onRightBtnClick() {
						// Confirming exit closes the selector when a global target album exists,
						// otherwise cancels it, then finishes with the exit animation.
						if(SystemAlbumGlobalData.get().targetAlbum != null){
							SystemAlbumGlobalData.get().closeSelector();
						} else {
							SystemAlbumGlobalData.get().cancelSelector();
						}
						finish();
						exitAnim();
					}

					@Override
					public void onLeftBtnClick() {

					}
				});
	}

	/** 设置标签 */
	private void setLabel() {
		// 根据不同的请求设置抬头
		switch (request) {
		case 101:
			confirmDialog.setMessage(R.string.exit_upload);
			titleBarCtrler.centerTxt.setText(R.string.upload_photo_title);
			titleBarCtrler.rightText.setText(R.string.upload_btn);
			break;
		case 112:
			confirmDialog.setMessage(R.string.is_give_up_share);
			titleBarCtrler.centerTxt.setText(R.string.share_photo);
			titleBarCtrler.rightText.setText(R.string.share_btn);
			break;
		}
	}

	/** 显示 */
	private void display() {
		switch (request) {
		// Upload mode hides the date and address rows and shows quality. When pictures can be
		// added, every picture is located in a batch. Otherwise a single BaiduLocation reports
		// through getAddress, which fills only the first picture.
		case 101:
			dateCtrl.setVisibility(View.GONE);
			addrCtrl.setVisibility(View.GONE);
			qualityCtrl.setVisibility(View.VISIBLE);
			if (isCanAddPhoto) {
				doBatchLocation();
			} else {
				location = new BaiduLocation(this, this);
				location.start();
			}
			actionHandler = new UploadPhoto(this);
			break;
		case 112:
			actionHandler = new SharePhoto(this,currAlbumType);
			break;
		}

		// These checks follow the visibility chosen above, so in upload mode only the quality row
		// is refreshed.
		if (dateCtrl.getVisibility() == View.VISIBLE) {
			setDateCtrl();
		}
		if (qualityCtrl.getVisibility() == View.VISIBLE) {
			refreshPhotoQulityItem();
		}
	}

	private void refreshPhotoQulityItem() {
		// A quality of 0 shows "normal" and any other value shows "original".
		int quality = UserMgr.get().getUploadPicQuality();
		qualityCtrl
				.setContent(quality == 0 ? R.string.normal
						: R.string.original);
	}

	private void setDateCtrl() {
		dateCtrl.setContent("");
		// Shows the first picture's picTime as yyyy-MM-dd, or an empty string when nothing is
		// selected.
		int size = selectImageList.size();
		if (size > 0) {
			dateCtrl.setContent(OPOTools.convertTimeStamp2TimeStr(
					selectImageList.get(0).picTime, "yyyy-MM-dd"));
		} else {
			dateCtrl.setContent("");
		}

	}

	/** 批量定位 */
	private void doBatchLocation() {
		// Clears the address row; when the batch ends, the row shows the first picture whose
		// address name is non-empty. Each doc.address must be non-null.
		addrCtrl.setContent("");
		batchLocation = new BatchLocation(selectImageList) {

			@Override
			protected void end() {
				for (int i = 0; i < selectImageList.size(); i++) {
					AlbumDoc doc = selectImageList.get(i);
					if (!TextUtils.isEmpty(doc.address.name)) {
						addrCtrl.setContent(doc.address.name);
						break;
					}
				}
			}
		};
		batchLocation.start();
	}

	public String getDesc() {
		return descEdit.getText().toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo picker result: the running batch location was built over this same list, so it is
		// cancelled before the list is cleared and refilled.
		if (requestCode == 104
				&& resultCode == RESULT_OK) {
			// 获取相册返回结果
			this.data = data.getExtras();
			if (batchLocation != null) {
				batchLocation.cancel();
			}
			selectImageList.clear();
			List<AlbumDoc> newSelectImageList = (List<AlbumDoc>) this.data
					.getSerializable("pic_list");
			selection = this.data.getInt("selection", 0);
			isTimeSort = this.data.getBoolean("is_time_sort", true);
			selectImageList.addAll(newSelectImageList);
			adapter.notifyDataSetChanged();
			// In upload mode the new selection is located again and the date row is refreshed.
			if (request == 101) {
				doBatchLocation();
				setDateCtrl();
			}
		} else if (requestCode == 152 && resultCode == RESULT_OK) {
			refreshPhotoQulityItem();
		} else if (requestCode == 105 && resultCode == RESULT_OK) {
			List<AlbumDoc> newSelectImageList = (List<AlbumDoc>) data
					.getSerializableExtra("pic_list");
			if (batchLocation != null) {
				batchLocation.cancel();
			}
			selectImageList.clear();
			selectImageList.addAll(newSelectImageList);
			adapter.notifyDataSetChanged();
			if (getIntent()
					.getIntExtra("request", -1) == 101) {
				doBatchLocation();
			}
		} else if (requestCode == 153 && resultCode == RESULT_OK) {
			String address = data.getStringExtra("address");
			addrCtrl.setContent(address);
		} else if (requestCode == 107 && resultCode == RESULT_OK) {
			// Album picker result: the local variable shadows the field, hence this.album below. A
			// missing picture is replaced by an empty Picture so that fileId and url can be read.
			SimpleAlbum album = (SimpleAlbum) data
					.getSerializableExtra("album");
			destAlbumName = album.albumName;
			destAlbumId = album.albumId;
			if (album.picture == null) {
				album.picture = new Picture();
			}
			destAlbumfileId = album.picture.fileId;
			destAlbumUrl = album.picture.url;
			albumName.setText(album.albumName);
			// 首次上传时尚无目标相册
			if (this.album == null) {
				this.album = new Album();
			}
			if (this.album.cover == null) {
				this.album.cover = new Picture();
			}
			this.album.cover.fileId = destAlbumfileId;
			this.album.cover.url = destAlbumUrl;
			this.album.name = destAlbumName;
			this.album.id = destAlbumId;
			ImageLoader.getInstance().displayImage(album.picture.url, albumImg,
					options, album.picture.fileId);
		}
	}

	/** 编辑照片 */
	public void toEditPhoto(int position) {
		// The cast requires selectImageList to be an ArrayList at runtime.
		Intent i = new Intent(this, UploadPhotoEditActivity.class);
		i.putExtra("position", position);
		i.putExtra("pic_list",(ArrayList<AlbumDoc>) selectImageList);
		startActivityForResult(i, 105);
		enterAnim();
	}

	/** 添加照片 */
	private void toAddPhoto() {
		// An empty selection restarts the picker with time sort at position 0.
		if (selectImageList.size() == 0) {
			isTimeSort = true;
			selection = 0;
		}
		SystemAlbumGlobalData.get().toAddPhoto(this, isTimeSort, selection,
				selectImageList);
	}

	@Override
	public void onClickBack() {
		// Back asks for confirmation instead of leaving at once.
		confirmDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Stops single and batch location so that no callbacks reach a destroyed activity.
		super.onDestroy();
		if (location != null) {
			location.stop();
		}
		if (batchLocation != null) {
			batchLocation.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		int requestCode = 0;
		switch (v.getId()) {
		case R.id.title_right_txt:
			// With a known destination, remembers it for the next launch and submits the pictures
			// and description.
			if (destAlbumId != null && destAlbumName != null) {
				saveLastUploadAlbum(destAlbumName, destAlbumId, destAlbumUrl, destAlbumfileId);
				actionHandler.todo(selectImageList, getDesc(), destAlbumId, "");
			} else {
				// Without a destination, opens the album picker with code 107; its result only
				// sets the destination, so the user must press the button again.
				i = new Intent(this, UploadSimpleAlbumListActivity.class);
				i.putExtra("request", request);
				if (request == 101) {
					i.putExtra("title", getString(R.string.upload_to_album));
				} else {
					i.putExtra("title", getString(R.string.share_to_album));
					i.putExtra("type", currAlbumType);
				}
				if(TextUtils.isEmpty(userId)){
					i.putExtra("albumId", currAlbumId);
				}
				i.putExtra("pic_list", (Serializable) selectImageList);
				i.putExtra("desc", getDesc());
				requestCode = 107;
			}
			break;
		case R.id.upload_album_parent:
			i = new Intent(this, UploadSimpleAlbumListActivity.class);
			i.putExtra("request", request);
			if (request == 101) {
				i.putExtra("title", getString(R.string.upload_to_album));
			} else {
				i.putExtra("title", getString(R.string.share_to_album));
				i.putExtra("type", currAlbumType);
			}
			if(TextUtils.isEmpty(userId)){
				i.putExtra("albumId", currAlbumId);
			}
			// Sent only when a destination is already chosen.
			if (destAlbumId != null) {
				i.putExtra("destAlbumId", destAlbumId);
			}
			i.putExtra("pic_list", (Serializable) selectImageList);
			i.putExtra("desc", getDesc());
			requestCode = 107;
			break;
		case R.id.upload_pic_quality_parent:
			i = new Intent(this, SelectPhotoQualityActivity.class);
			// Sends the summed picture size, formatted by getOriginPicSize.
			i.putExtra("size", getOriginPicSize());
			requestCode = 152;
			break;
		case R.id.upload_addr_parent:
			i = new Intent(this, EditAddrActivity.class);
			requestCode = 153;
			i.putExtra("address", addrCtrl.getContent());
			break;
		}
		if (i != null) {
			startActivityForResult(i, requestCode);
			enterAnim();
		}
	}

	/**
	 * A null name skips the id and the flag, and a null url skips the fileId too. commit writes
	 * synchronously, so the values are in place for the next onCreate.
	 */
	private void saveLastUploadAlbum(String name, String id, String url, String fileId) {
		SharedPreferences.Editor editor = OPOTools.getEditor(
				UploadActivity.this, "user_account");
		if (name != null) {
			editor.putString("first_upload_album_name", name);
			editor.putString("first_upload_album_id", id);
			editor.putBoolean("first_save_upload_album", true);
		}
		if (url!=null) {
			editor.putString("first_upload_album_fileId", fileId);
			editor.putString("first_upload_album_url", url);
		}
		editor.commit();
	}

	@Override
	public void onError(int code, String message) {
		OPOToast.show(R.drawable.ic_warning, message);
	}

	@Override
	public void getAddress(Address address) {
		// A location result fills only the first picture, and an empty list ignores it.
		if (selectImageList.size() > 0){
			selectImageList.get(0).address = address;
		}
	}

	private String getOriginPicSize() {
		// Sums FileMgr.getDirSize over each picture's detailPic.url, stripping the file scheme
		// from file URIs first. It is formatted with two decimals, so 1234.5 becomes "1234.50" and
		// zero pictures give "0.00".
		double totalSize = 0;
		for (int i = 0; i < selectImageList.size(); i++) {
			String path = selectImageList.get(i).detailPic.url;
			if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) path = ImageDownloader.Scheme.FILE.crop(path);
			totalSize += FileMgr.getDirSize(new File(path));
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(totalSize);
	}
}
