/*
 * Lets the user pick a colour filter for one slide picture, chosen by the tplIdx and picIdx
 * extras, previewing it live and saving the result. onCreate decodes the picture's backup file and
 * crops it into currbitmap, then genThumbnail renders one filtered thumbnail per entry of the
 * assets filter list on a background thread. When that finishes it posts SUCCESS, and the handler
 * attaches the adapter, shows the image and applies the filter at currPos. currPos is shared by
 * the list loading, the adapter, the handler and use(). The bitmaps are recycled in onDestroy
 * under a lock on the activity, which the thumbnail thread takes too.
 */
package com.android.opo.slides;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidePictureFilterActivity extends BaseActivity{
	
	
	/**
	 * Message code posted by the thumbnail thread once every thumbnail file has been written.
	 */
	private static final int SUCCESS = 1;
	/**
	 * Index in lstPictureFilter of the selected filter. It starts at the entry whose id matches
	 * the image's saved filter, or stays 0 if none matches.
	 */
	private int currPos;
	/**
	 * normalBitmap holds the whole backup picture, and currbitmap holds its cropped region, which
	 * is shown and used for the thumbnails.
	 */
	private Bitmap normalBitmap, currbitmap;

	private RecyclerView recyclerView;
	private GPUImage gpuImage;
	private GPUImageView gpuImageView;
	private TitleBar3Controler titleBar3Ctrl;
	private Slide slide;
	private int tplIdx, picIdx;
	private LinearLayoutManager layoutMgr;
	private GPUImageFilter mFilter;
	private List<FilterType> lstPictureFilter = new ArrayList<FilterType>();
	private OPOProgressDialog progressDialog;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Skips the UI update if onDestroy has already recycled the cropped bitmap.
				if (currbitmap == null || currbitmap.isRecycled()) break;
				progressDialog.dismiss();
				// The adapter is attached only now, so items bind after the thread has set every
				// FilterType.path.
				recyclerView.setAdapter(adapter);
				gpuImageView.setImage(currbitmap);
				switchFilterTo(lstPictureFilter.get(currPos));
				gpuImageView.setVisibility(View.VISIBLE);
				recyclerView.scrollToPosition(currPos);
				break;

			default:
				break;
			}
		};
	}; 
	
	private RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<SlidePictureFilterActivity.ViewHolder>() {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = View.inflate(parent.getContext(), R.layout.slide_picture_filter_item, null);
			return new ViewHolder(v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			final FilterType type = lstPictureFilter.get(position);
			holder.name.setText(type.name);
			holder.picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(type.path, holder.picture);
			if (currPos == position) { //当前选中显示对勾
				holder.isSelect.setVisibility(View.VISIBLE);
			} else {
				holder.isSelect.setVisibility(View.GONE);
			}
			
			holder.picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the item that is already selected does nothing. Otherwise both the
					// old and new rows are rebound so the check mark moves.
					if (position != currPos) {
						int oldPos = currPos;
						currPos = position;
						notifyItemChanged(currPos); //重新绘制指定项，此时会等待调用onBindViewHolder
						notifyItemChanged(oldPos);
						recyclerView.scrollToPosition(currPos); //滚动到指定位置
						switchFilterTo(type);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return lstPictureFilter.size();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_picture_filter);
		
		tplIdx = getIntent().getIntExtra("tplIdx", 0);
		picIdx = getIntent().getIntExtra("picIdx", 0);
		slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
		gpuImage = new GPUImage(this);
		
		titleBar3Ctrl = new TitleBar3Controler(this, false);
		titleBar3Ctrl.rightText.setText(R.string.use);
		titleBar3Ctrl.rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				use();
			}
		});

		gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
		gpuImageView.setVisibility(View.GONE);
		gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE); //内容完整显示在中间
		gpuImageView.setBackgroundColor(0xffffffff);
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		layoutMgr = new LinearLayoutManager(this);
		layoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutMgr);

		// tplIdx and picIdx must be valid indices into the saved config, since get() is called on
		// them directly.
		TemplateConf.Image image = slide.lstTpl.get(tplIdx).lstImage.get(picIdx);
		getFilterTypeList(image.filter);
		
		// If reading the backup file fails, the activity closes at once and thumbnails are never
		// generated.
		try {
			FileInputStream in = new FileInputStream(image.backupPath);
			try {
				normalBitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			int startX = image.startX;
			int endX = image.endX;
			// Same bottom-origin mirroring as the stored crop. For example, height 1000 with
			// startY 100 and endY 700 gives rows 300 to 900.
			int startY = image.height - image.endY;
			int endY = image.height - image.startY;
			currbitmap = Bitmap.createBitmap(normalBitmap, startX, startY, endX - startX, endY - startY, null, false);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		genThumbnail();
	}
	
	
	/**
	 * 修改GPUImageView显示的高宽为实际图片的高宽
	 */
	private void setGPUImageViewParams(){
		// Fits the bitmap into the space left after padding, the title bar and the bottom bar,
		// keeping its aspect ratio by using the smaller scale. For example, 1000 x 1400 space and
		// a 2000 x 1500 bitmap give scale 0.5, so 1000 x 750.
		int padding = getResources().getDimensionPixelSize(R.dimen.spf_pic_padding_LR);
		int titleBar = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		int bottomBar = getResources().getDimensionPixelSize(R.dimen.spf_bar_h);
		int currWidth = AppInfoMgr.get().screenWidth - (padding*2);
		int currHeight = AppInfoMgr.get().screenHeight - (padding*2) - titleBar - bottomBar;
		
		float scaleX = ((float)currWidth) / currbitmap.getWidth();
		float scaleY = ((float)currHeight) / currbitmap.getHeight();
		float scale = Math.min(scaleX, scaleY);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
		params.width = (int)(currbitmap.getWidth() * scale);
		params.height = (int)(currbitmap.getHeight() * scale);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	
	//读取图片列表
	private void getFilterTypeList(int currId){
		// Each array element becomes a FilterType. On a JSON error the loop stops, and the entries
		// parsed so far stay in the list.
		String result = FileMgr.readStringFromAssets(this, "cuvers/pic_filter_list.json");
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				FilterType type = new FilterType();
				type.set(jsonObj);
				if (currId == type.id) {
					currPos = i;  //获取当前选中，用于突出显示
				}
				lstPictureFilter.add(type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成缩略图
	 */
	private void genThumbnail() {
		progressDialog.show();
		Thread task = new Thread(){
			@Override
			public void run() {
				Bitmap thumbBitmap = null;
				// Thumbnails have a fixed width, and the height follows the crop's aspect ratio.
				// For example, width 200 and a 1200 x 900 crop give height 150.
				int width = getResources().getDimensionPixelSize(R.dimen.sspb_pic_h);
				int height = (int) (((float)currbitmap.getHeight() / currbitmap.getWidth()) * width);
				for (int i = 0; i < lstPictureFilter.size(); i++) {
					// Shares the lock with onDestroy, so currbitmap cannot be recycled mid-scale.
					// If it already was, the thread exits without posting SUCCESS.
					synchronized (SlidePictureFilterActivity.this) {
						if (currbitmap.isRecycled()) return;
						thumbBitmap = Bitmap.createScaledBitmap(currbitmap, width, height, true);
					}
					FilterType type = lstPictureFilter.get(i);
					// The single gpuImage is reused: each pass sets a fresh scaled copy and that
					// entry's filter before rendering.
					gpuImage.setImage(thumbBitmap);
					GPUImageFilter filter = getFilterForType(type.id);
					if (filter != null) 
						gpuImage.setFilter(filter);
					thumbBitmap = gpuImage.getBitmapWithFilterApplied();
					byte[] data = OPOTools.Bitmap2Bytes(thumbBitmap, 50);
					String filePath = FileMgr.getSlidePicFilterThumbFile(getApplicationContext(), type.id);
					FileMgr.writeFile(filePath, data);
					// Stores a file URI so ImageLoader can load the thumbnail when the row binds.
					type.path = "file://" + filePath;
					ImageLoader.getInstance().getDiskCache().get(type.path).delete(); //刚覆盖图片，先删除缓存图片
				}
				if(thumbBitmap != null) thumbBitmap.recycle();
				handler.sendEmptyMessage(SUCCESS);
			}
		};
		task.start();
	}

	private void switchFilterTo(FilterType type) {
		// Kept in mFilter so use() renders the full picture with exactly the filter being
		// previewed.
		mFilter = getFilterForType(type.id);
		gpuImageView.setFilter(mFilter);
		gpuImageView.requestRender();
	}

	private GPUImageFilter getFilterForType(int id) {
		// Finds the acv asset path of the first type with this id. A non-empty path yields a
		// tone-curve filter loaded from that asset, while an unknown id or an empty path yields a
		// pixelation filter.
		String acv = "";
		GPUImageFilter filter = null;
		for (int i = 0; i < lstPictureFilter.size(); i++) {
			FilterType type = lstPictureFilter.get(i);
			if (type.id == id) {
				acv = type.acv;
				break;
			}
		}
		try {
			if (!TextUtils.isEmpty(acv)) {
				filter = new GPUImageToneCurveFilter();
				((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(getResources().getAssets().open(acv));
			} else {
				//默认Filter，空白
				filter = new GPUImagePixelationFilter();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return filter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache(); //减少内存占用
		// Same lock as the thumbnail thread, so recycling never overlaps its scaling step.
		synchronized (this) {
			if(normalBitmap != null)	normalBitmap.recycle();
			if(currbitmap != null)	currbitmap.recycle();
		}
	}

	/*
	 * 使用选中的效果处理图片
	 * 1.获取选中效果id
	 * 2.获取图片改动的Image，更新信息
	 * 3.保存处理后图片
	 */
	private void use() {
		// mFilter stays null until the SUCCESS handler selects one. Before that, "use" only
		// finishes with an OK result.
		if (mFilter != null) {
			int typeId = lstPictureFilter.get(currPos).id;
			TemplateConf.Image image = slide.lstTpl.get(tplIdx).lstImage.get(picIdx);
			// The file name combines the hash of the image id with the filter id, so each image
			// and filter pair maps to one file. For example, filter 3 gives "<hash>_3.jpg", and an
			// existing file is reused without re-rendering.
			image.path = FileMgr.getCurrSlideDir(this) +File.separator+ image.id.hashCode() + "_" + typeId + ".jpg";
			image.filter = typeId;
			
			if (!new File(image.path).exists()) {
				gpuImage.setFilter(mFilter);
				gpuImage.setImage(normalBitmap); //normalBitmap是原图
				// The filter is applied to the full uncropped picture, and normalBitmap now holds
				// the filtered result.
				normalBitmap = gpuImage.getBitmapWithFilterApplied();
				byte[] data = OPOTools.Bitmap2Bytes(normalBitmap, 50);
				FileMgr.writeFile(image.path, data);
			}
			// The updated path and filter id are saved whether or not a new file was rendered.
			OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(this), slide);
		}
		end();
	}
	
	private void end(){
		setResult(-1);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Caches one filter row's name label, thumbnail and selection marker.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder{
		TextView name;
		ImageView picture;
		RelativeLayout isSelect;
		
		public ViewHolder(View v) {
			super(v);
			this.name = (TextView) v.findViewById(R.id.item_txt);
			this.picture = (ImageView) v.findViewById(R.id.item_pic);
			this.isSelect = (RelativeLayout) v.findViewById(R.id.item_is_select);
		}
	}
}
