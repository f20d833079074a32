/*
 * Lets the user fill each image slot of a slide's templates with a picture picked from the network
 * album list provided by the parent selector, or from the local gallery. onCreate reads the slide
 * from the disk cache. The selected slot is held in currSection (template index) and currPos
 * (image index within that template), which the bottom strip adapter both reads and updates when
 * slots are tapped. onClickPicture writes the picked picture into the selected slot and moves the
 * selection forward when the next slot is still empty. The title bar's right action downloads all
 * slide resources in the background and, on success, finishes with RESULT_OK.
 */
package com.android.opo.slides;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.selector.ISelectPicture;
import com.android.opo.selector.NetPictureSelectorActivity;
import com.android.opo.selector.PictureSelectorGridAdapter;
import com.android.opo.selector.PictureSelectorItemViewHolder;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SlidePictureSelectorActivity extends NetPictureSelectorActivity implements ISelectPicture {

	private final static String TAG = SlidePictureSelectorActivity.class.getSimpleName();

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutMgr;
	private SlidePictureSelectorBottomAdapter bottomAdapter;
	private Slide slide;

	private TextView txtCurrGroupTitle;
	private TextView txtOtherGroupTitle;
	private RelativeLayout currGroupTitleParent;
	private LinearLayout otherGroupTitleParent;
	private ImageView icArrowFlag;

	/**
	 * True while the group-title drop-down is expanded; toggle flips it and dispatchTouchEvent
	 * uses it to close the drop-down on a touch outside it.
	 */
	private boolean isOpen;
	/**
	 * Window coordinates of the selected slot's border, written by the bottom adapter when it
	 * binds that slot.
	 */
	protected int currX;
	protected int currY;
	/**
	 * Index into slide.lstTpl and into that template's lstImage; as int fields both start at 0, so
	 * the first slot of the first template is selected at first.
	 */
	protected int currSection;
	protected int currPos;

	private OPOProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The local list starts empty and is filled only when the user first switches to the local
		// gallery, through scanAllImages and then scanLocalImageFinish.
		initLocalListView();
		localImageList = new ArrayList<AlbumDoc>();
		txtCurrGroupTitle = (TextView) findViewById(R.id.curr_group_title);
		txtOtherGroupTitle = (TextView) findViewById(R.id.other_group_title);
		currGroupTitleParent = (RelativeLayout) findViewById(R.id.curr_group_title_parent);
		otherGroupTitleParent = (LinearLayout) findViewById(R.id.other_group_title_parent);
		icArrowFlag = (ImageView) findViewById(R.id.arrow_flag);

		txtCurrGroupTitle.setText(eventName);
		currGroupTitleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		otherGroupTitleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switches between the two lists and swaps the two title texts so the current
				// title always names the visible list; toggle then closes the drop-down in both
				// branches.
				if (localListView.getVisibility() == View.GONE) {
					localListView.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.GONE);

					txtOtherGroupTitle.setText(eventName);
					txtCurrGroupTitle.setText(R.string.local_gallery);

					// localAdapter stays null until the first scan finishes, so only the first
					// switch scans and later switches just refresh the existing adapter.
					if (localAdapter == null) {
						scanAllImages();
					} else {
						localAdapter.notifyDataSetInvalidated();
					}
				} else {
					localListView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);

					txtCurrGroupTitle.setText(eventName);
					txtOtherGroupTitle.setText(R.string.local_gallery);
				}
				toggle();
			}
		});

		// The slide is stamped with the logged-in user's name and avatar before the bottom strip
		// binds to it; the read result is used without a null check.
		slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
		slide.auther = UserMgr.get().uInfo.name;
		slide.header = getHeader();
		// bottom
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		layoutMgr = new LinearLayoutManager(this);
		layoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutMgr);
		// The adapter shares currSection and currPos with this activity and calls onClickItem
		// after updating them, so a tap scrolls the strip to the selected template.
		bottomAdapter = new SlidePictureSelectorBottomAdapter(this, slide) {

			public void onClickItem() {
				recyclerView.scrollToPosition(currSection);
			};
		};
		recyclerView.setAdapter(bottomAdapter);
		progressDialog = new OPOProgressDialog(this);
	}

	/**
	 * Returns null when the user's avatar URL is empty. Otherwise url and path are both set, so
	 * SlideResDownloader.downImage takes none of its branches and leaves this image as it is.
	 */
	private TemplateConf.Image getHeader() {

		if (TextUtils.isEmpty(UserMgr.get().uInfo.header.url)) {
			return null;
		}
		TemplateConf.Image header = new TemplateConf.Image();
		header.id = UserMgr.get().uInfo.header.fileId;
		header.url = UserMgr.get().uInfo.header.url;
		header.path = FileMgr.getSlideHeaderFile(this);
		return header;
	}

	@Override
	protected void scanLocalImageFinish() {

		localAdapter = new PictureSelectorGridAdapter(this, localImageList);
		localListView.setAdapter(localAdapter);
	}

	@Override
	protected void initTitleBar() {
		TitleBar4Controler titleBarCtrl = new TitleBar4Controler(this);

		titleBarCtrl.rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downSlideRes();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.slide_select_picture;
	}

	@Override
	protected ISelectPicture getSelectPicture() {
		return this;
	}

	@Override
	protected void filterSlideImage() {
		// Removes network items whose type is 2 so they cannot be picked; for example, types
		// [1,2,2,1] become [1,1].
		for (int i = 0; i < netImageList.size(); i++) {
			AlbumDoc child = netImageList.get(i);
			if (child.type == 2) {
				netImageList.remove(i);
				// stay on the same index, the next item has shifted into it
				i--;
			}
		}
	}

	/**
	 * Left empty on purpose: slots take one picture per tap, and handleAdapterView hides the
	 * checkboxes.
	 */
	@Override
	public void onClickCheckBox(AlbumDoc image) {
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onClickPicture(View v, List<AlbumDoc> lstImage, int currIdx) {
		// Copies the picked item's ids, thumbnail URL and rotation into the slot that is currently
		// selected.
		AlbumDoc child = lstImage.get(currIdx);
		TemplateConf.Image image = slide.lstTpl.get(currSection).lstImage.get(currPos);
		image.thumbURL = child.topPic.url;
		image.id = child.detailPic.fileId;
		image.thumbId = child.topPic.fileId;
		image.degree = child.degree;
		if (child.detailPic.url.indexOf("http://") != -1 || child.detailPic.url.indexOf("https://") != -1) {
			image.url = child.detailPic.url;
			image.path = null;
		} else {
			image.path = child.detailPic.url;
			image.url = null;
		}
		// notify next
		int nextSection;
		int nextPos;
		// The next slot is the following image in the same template, or the first image of the
		// next template. On the very last slot the selection stays put. With template sizes [2,3],
		// (0,1) goes to (1,0), and (1,2) stays at (1,2).
		if (currPos + 1 == slide.lstTpl.get(currSection).lstImage.size()) {
			if (currSection + 1 < slide.lstTpl.size()) {
				nextSection = currSection + 1;
				nextPos = 0;
			} else {
				nextSection = currSection;
				nextPos = currPos;
			}
		} else {
			nextSection = currSection;
			nextPos = currPos + 1;
		}
		// The selection moves only when the next slot has no thumbnail yet. After a move,
		// currSection - span is 0, so cards 0 through nextSection are refreshed, which covers the
		// old and new borders. Otherwise only the current card is refreshed to show the new
		// picture. For example, moving to (1,0) refreshes cards 0 and 1.
		int span = 0;
		if (TextUtils.isEmpty(slide.lstTpl.get(nextSection).lstImage.get(nextPos).thumbURL)) {
			span = nextSection;
			currSection = nextSection;
			currPos = nextPos;
		}
		bottomAdapter.notifyItemRangeChanged(currSection - span, span + 1);
		recyclerView.scrollToPosition(currSection);
	}

	@Override
	public void handleAdapterView(PictureSelectorItemViewHolder holder, AlbumDoc child, int idx) {
		// hide checkbox
		holder.photoState[idx].setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the image loader's shared in-memory bitmap cache once this screen is gone.
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void downSlideRes() {
		// Runs the downloader in "edit" mode with a progress dialog. The downloader writes the
		// slide config. On failure the screen stays open so the action can be retried.
		String cachePath = FileMgr.getCurrSlideDir(this);
		SlideResDownloader downloader = new SlideResDownloader(this, slide, cachePath, "edit") {

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage(R.string.pic_download_loading).show();
			}

			@Override
			protected void onPostExecute(boolean result) {
				progressDialog.dismiss();
				if (result) {
					OPOToast.show(R.drawable.ic_succeed, R.string.download_success);
					setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					OPOToast.show(R.drawable.ic_warning, R.string.download_error);
				}
			}
		};
		downloader.start();
	}

	/**
	 * title伸缩动画
	 */
	private void toggle() {
		// Opening rotates the arrow up and shows the other-group title; closing rotates it down
		// and hides it. clearAnimation first stops any rotation still running.
		Animation anim;
		icArrowFlag.clearAnimation();
		if (!isOpen) { // 展开
			anim = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
			txtOtherGroupTitle.setVisibility(View.VISIBLE);
		} else {
			anim = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
			txtOtherGroupTitle.setVisibility(View.GONE);
		}
		isOpen = isOpen ? false : true;
		icArrowFlag.startAnimation(anim);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		// While the drop-down is open, a touch inside the other-group title is dispatched as
		// usual. Any touch outside it only closes the drop-down and is not passed on.
		if (isOpen == true) {
			int[] location = new int[2];
			otherGroupTitleParent.getLocationOnScreen(location);
			Rect titleRect = new Rect(location[0], location[1], location[0] + otherGroupTitleParent.getWidth(), location[1]
					+ otherGroupTitleParent.getHeight());
			if (titleRect.contains((int) ev.getX(), (int) ev.getY())) {
				result = super.dispatchTouchEvent(ev);
			} else {
				toggle();
			}
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	public void onClickBack() {

		// Closes without writing anything. The slide changes made here are only in memory, because
		// only the downloader writes the config file.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
