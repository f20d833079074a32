/*
 * Lets the user pick exactly one picture, from the local gallery or from the event's network list,
 * to replace one picture slot in a slide template. onCreate loads the slide configuration from
 * disk and reads which template (tplIdx) and slot (picIdx) to change. Check-box taps update
 * lstSelectImage and its index map, then refresh the visible grid and the bottom bar. Confirming
 * hands the pick to ConvertImageAndDownSlide, which writes it into the slide and downloads
 * resources before the activity returns RESULT_OK. A full-screen preview (request 133) can also
 * finish this screen or hand back an edited selection.
 */
package com.android.opo.slides;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.selector.ISelectPicture;
import com.android.opo.selector.NetPictureSelectorActivity;
import com.android.opo.selector.PictureSelectorGridAdapter;
import com.android.opo.selector.PictureSelectorItemViewHolder;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更换照片
 */
public class SlideSimplePictureSelectorActivity extends NetPictureSelectorActivity implements ISelectPicture{
	/**
	 * Selection cap: with a cap of 1, picking a second picture replaces the first, and the counter
	 * reads "1/1".
	 */
	protected static final int SELECT_PICTURE_COUNT = 1;
	/**选择的图片*/
	private List<AlbumDoc> lstSelectImage = new ArrayList<AlbumDoc>();
	/**图片在中的索引混合对照表*/
	private Map<String, Integer> mapSelectImage = new HashMap<String, Integer>();
	private TitleBar3Controler titleBarCtrl;
	private OPOProgressDialog progressDialog;
	private RelativeLayout bottomBar;
	private LinearLayout selectResult;
	private TextView selectNumTxt;
	private TextView otherGroupTitle;
	private RelativeLayout otherGroupTitleParent;
	/**
	 * Slide configuration read from the disk cache in onCreate; ConvertImageAndDownSlide edits its
	 * image at lstTpl[tplIdx].lstImage[picIdx] in place.
	 */
	private Slide slide;
	private int tplIdx;
	private int picIdx;
	private TextView canSelPicNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLocalListView();
		localImageList = new ArrayList<AlbumDoc>();
		// Missing extras default to 0, i.e. the first template and its first picture slot.
		tplIdx = getIntent().getIntExtra("tplIdx", 0);
		picIdx = getIntent().getIntExtra("picIdx", 0);
		String path = FileMgr.getSlideConfFile(this);
		slide = (Slide)OPOTools.readOPONodeFromDiskCache(path, Slide.class);
		
		bottomBar = (RelativeLayout)findViewById(R.id.bottom_bar);
		selectNumTxt = (TextView) findViewById(R.id.sel_picture_count);
		selectResult = (LinearLayout) findViewById(R.id.select_result);
		canSelPicNum = (TextView) findViewById(R.id.can_sel_pic_count);
		otherGroupTitle = (TextView) findViewById(R.id.other_group_title);
		otherGroupTitleParent = (RelativeLayout)findViewById(R.id.other_group_title_parent);
		
		otherGroupTitleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//事件切换
				if (localListView.getVisibility() == View.GONE) {
					localListView.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.GONE);
					otherGroupTitle.setText(eventName);
					titleBarCtrl.centerTxt.setText(R.string.local_gallery);
					
					//初始化适配器后再刷新
					if (localAdapter == null) {
						// localAdapter stays null until scanLocalImageFinish builds it, so the
						// first switch to local triggers a scan instead of a refresh.
						scanAllImages();
					}else{
						localAdapter.notifyDataSetInvalidated();
					}
				}else {
					localListView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					otherGroupTitle.setText(R.string.local_gallery);
					titleBarCtrl.centerTxt.setText(eventName);
				}
				//控制显示
				otherGroupTitleParent.setVisibility(View.GONE);
				titleBarCtrl.toggle();
			}
		});
		selectResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensure();
			}
		});
		// Starts with nothing selected, so the bottom bar is hidden if it was visible.
		bottomBarToggle(false);
	}
	
	/**底部选中条显示切换*/
	private void bottomBarToggle(boolean isAnima){
		// Shows the bar when the first pick appears and hides it when the selection empties;
		// animates the count only when the bar was already visible and isAnima is set. Example:
		// one pick, bar visible, isAnima true gives the animation and "1/1".
		int selSize = lstSelectImage.size();
		int visibility = bottomBar.getVisibility();
		if (selSize > 0 && visibility == View.GONE) {
			bottomBar.setVisibility(View.VISIBLE);
		}else if (selSize <= 0 && visibility== View.VISIBLE) {
			bottomBar.setVisibility(View.GONE);
		}else if (selSize > 0 && visibility == View.VISIBLE && isAnima) {
			OPOTools.addAnimation(selectNumTxt);
		}
		selectNumTxt.setText(String.valueOf(selSize));
		canSelPicNum.setText(String.format("%d/%d", selSize, SELECT_PICTURE_COUNT));
	}

	@Override
	protected void scanLocalImageFinish() {
		//如果是刚完成全部图片扫描
		localAdapter = new PictureSelectorGridAdapter(this, localImageList);
		// Builds the local grid adapter over localImageList once the scan has filled it.
		localListView.setAdapter(localAdapter);
	}

	/**顶部栏*/
	@Override
	protected void initTitleBar() {
		titleBarCtrl = new TitleBar3Controler(this){
			@Override
			public void onClickCenterTxt() {
				// Tapping the title opens the group switcher; dispatchTouchEvent closes it on any
				// touch outside it.
				if (otherGroupTitleParent.getVisibility() == View.GONE) {
					otherGroupTitleParent.setVisibility(View.VISIBLE);
				}
			}
		};
		titleBarCtrl.centerTxt.setText(eventName);
	}
	
	/**点击的确认按钮*/
	private void ensure(){
		// Needs at least one selection; get(0) throws on an empty list.
		AlbumDoc child = lstSelectImage.get(0);
		// finishCallBack runs only after a successful download, so a failed download leaves this
		// screen open.
		new ConvertImageAndDownSlide(this, child, slide, tplIdx, picIdx){
			@Override
			protected void finishCallBack() {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);		//右推出动画
			}
		}.todo();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.slide_select_simple_picture;
	}
	
	@Override
	protected ISelectPicture getSelectPicture(){
		return this;
	}
	
	@Override
	protected void filterSlideImage(){
		//过滤视频
		for (int i = 0; i < netImageList.size(); i++) {
			AlbumDoc child = netImageList.get(i);
			if(child.type == 2){
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped, e.g. two adjacent entries of type 2 are both removed.
				netImageList.remove(i);
				i--;
			}
		}
	}
	
	@Override
	public void onClickPicture(View v, List<AlbumDoc> lstImage,
			int currIdx) {
		// The whole list being browsed goes through the shared cache, while only the current
		// selection travels as an intent extra.
		GlobalXUtil.get().putAlbumDocCache("pic_selor_album_list", lstImage);
		Intent i =new Intent(this, SlidePictureHDActivity.class);
		i.putExtra("pic_list", (Serializable)lstSelectImage);
		i.putExtra("position", currIdx);
		i.putExtra("tplIdx", tplIdx);
		i.putExtra("picIdx", picIdx);
		// Request code 133 is matched in onActivityResult to handle the preview's outcome.
		startActivityForResult(i, 133);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClickCheckBox(AlbumDoc childImage) {
		String id = childImage.docId;
		boolean isAnim = true;
		// Already selected, so this tap deselects: drop the entry from both structures.
		if (mapSelectImage.containsKey(id)) {
			int selectPos = mapSelectImage.get(id);
			mapSelectImage.remove(id);
			lstSelectImage.remove(selectPos);
			//从已选中的图片队列中移除，需重置此队列的索引
			for (int i=0; i<lstSelectImage.size(); i++) {
				// Removing shifts later entries down by one, so each remaining docId is re-mapped.
				// Example: removing index 0 from [A,B] leaves [B] and B maps to 0.
				mapSelectImage.put(lstSelectImage.get(i).docId, i);
			}
		}else {
			//限制数量:如果大于0则清空原来的
			if (lstSelectImage.size() >= SELECT_PICTURE_COUNT) {
				// At the cap, the old pick is dropped rather than refusing the new one. With a cap
				// of 1, selecting B while A is chosen gives [B], and the count changes without
				// animation.
				lstSelectImage.clear();
				mapSelectImage.clear();
				isAnim = false;
			}
			lstSelectImage.add(childImage);
			mapSelectImage.put(id, lstSelectImage.size()-1);
		}
		refreshCurrGridView();
		bottomBarToggle(isAnim);
	}

	/**
	 * Notifies only the adapter of the grid on screen; the local adapter is reached only when the
	 * local list is visible, which happens only after it is built.
	 */
	protected void refreshCurrGridView(){
		if (localListView.getVisibility() == View.GONE) {
			netAdapter.notifyDataSetChanged();
		}else {
			localAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleAdapterView(PictureSelectorItemViewHolder holder,
			AlbumDoc child, int positon) {
		String id = child.docId;
		// positon indexes the holder's photoState array, not the whole list; membership in
		// mapSelectImage decides the circle icon.
		if (!mapSelectImage.containsKey(id)) {
    		holder.photoState[positon].setImageResource(R.drawable.ic_unselect_circle);
		}else {
    		holder.photoState[positon].setImageResource(R.drawable.ic_select_circle);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev1) {
		boolean isPassEvent = false;
		// While the group switcher is open, only touches inside its on-screen bounds reach the
		// views. A touch elsewhere closes it, and false is returned without dispatching that
		// touch.
		if (otherGroupTitleParent.getVisibility() == View.VISIBLE) {
			 int local[] = new int[2];  
			 otherGroupTitleParent.getLocationOnScreen(local);
			 Rect rect = new Rect(local[0], local[1], local[0]+otherGroupTitleParent.getWidth(), local[1]+otherGroupTitleParent.getHeight());
			 if (rect.contains((int)ev1.getX(), (int)ev1.getY())) {
				 isPassEvent = super.dispatchTouchEvent(ev1);
			 }else{
				 otherGroupTitleParent.setVisibility(View.GONE);
				 titleBarCtrl.toggle();
			 }
		}else{
			isPassEvent = super.dispatchTouchEvent(ev1);
		}
		return isPassEvent;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 133) {
			// The preview confirmed a replacement, so this selector closes with RESULT_OK as well.
			if (resultCode == RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		//左移入动画
			} else if(resultCode == Activity.RESULT_CANCELED && data != null) {
				List<AlbumDoc> lstTmpImage = (List<AlbumDoc>)data.getSerializableExtra("pic_list");
				// A cancelled preview returns its edited selection; the list is replaced wholesale
				// and the docId map is rebuilt from scratch to match it.
				this.lstSelectImage = lstTmpImage;
				mapSelectImage.clear();
                //把已选中的图片加入到相对应的索引对照表
                for (int i=0; i<lstSelectImage.size(); i++) {
                    String id = lstSelectImage.get(i).docId;
                    mapSelectImage.put(id, i);
                }
                refreshCurrGridView();
                bottomBarToggle(false);
			}
		}
	}
	
	/**
	 * Applies one chosen picture to a slide slot, then runs a resource download with a progress
	 * dialog. Callers override finishCallBack to act on success.
	 */
	protected static class ConvertImageAndDownSlide {
		private Context context;
		private Slide slide;
		private AlbumDoc child;
		private OPOProgressDialog progressDialog;
		private int tplIdx;
		private int picIdx;
	    public ConvertImageAndDownSlide(Context context, AlbumDoc child, Slide slide, int tplIdx, int picIdx) {
	    	this.context = context;
	    	progressDialog = new OPOProgressDialog(context);
	    	this.child = child;
	    	this.slide = slide;
	    	this.tplIdx = tplIdx;	//当前换的哪个模板
	    	this.picIdx = picIdx;	//替换图片模板中第几张图
		}
		
	    public void todo() {
	    	//换张图片操作
	    	TemplateConf.Image image = slide.lstTpl.get(tplIdx).lstImage.get(picIdx);
	    	// Crop corners are zeroed so the old picture's crop is not applied to the new one;
	    	// width and height are left as they were.
	    	image.startX = 0;
	    	image.startY = 0;
	    	image.endX = 0;
	    	image.endY = 0;
	    	image.id = child.detailPic.fileId;
			image.thumbURL = child.topPic.url;
			image.thumbId = child.topPic.fileId;
	        image.degree = child.degree;
	        //以下为取url还是path
			if(child.detailPic.url.indexOf("http://") != -1 || child.detailPic.url.indexOf("https://") != -1){
				// A picture whose url contains an http or https scheme anywhere is stored as a
				// remote url with no path; anything else is treated as a local path and url is
				// cleared.
				image.url = child.detailPic.url;
				image.path = null;
			}else {
				image.path = child.detailPic.url;
				image.url = null;
			}
	        String cachePath = FileMgr.getCurrSlideDir(context);
			// The downloader gets the whole slide, including the slot just changed, and the
			// current slide cache directory.
			SlideResDownloader resDownloader = new SlideResDownloader(context, slide, cachePath, "edit"){
				@Override
				protected void onPreExecute() {
					progressDialog.setMessage(R.string.pic_download_loading).show();
				}
				@Override
				protected void onPostExecute(boolean result) {
					// The success toast and finishCallBack appear only for a true result; the
					// dialog is dismissed either way.
					if (result) {
						finishCallBack();
						OPOToast.show(R.drawable.ic_succeed, R.string.download_success);
					}else {
						OPOToast.show(R.drawable.ic_warning, R.string.download_error);
					}
					progressDialog.dismiss();
				}
			};
			resDownloader.start();
	    }
	    /**
	     * Empty by default; ensure overrides it to set the result and finish.
	     */
	    protected void finishCallBack(){}
	}
}
