/*
 * Drops down a list of photo folders, each row showing a cover thumbnail, a name, an image count
 * and a flag on the selected row, above a shaded area. Tapping a different row updates selectPos
 * and calls the listener. Tapping any row or the shaded area dismisses the dialog. The constructor
 * uses listView right after super(context), so it relies on createContentView having been run by
 * the base dialog during construction.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.selector.GroupImage;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 文件夹列表dialog
 */
public abstract class FolderListDialogV2 extends OPODialog {

	private String TAG = FolderListDialogV2.class.getSimpleName();
	private static final int DIVIDER_HEIGHT = 1;
	private static final int LIST_MAX_COUNT = 6;
	
	protected int selectPos = 0;//选中项
	private List<GroupImage> lstImage;
	/**
	 * parent and listView have no initializers, so values set while the superclass constructor
	 * runs survive; adding "= null" would wipe them.
	 */
	private LinearLayout parent;
	private ListView listView;
	private boolean isTimeSort;

	public FolderListDialogV2(Context context, List<GroupImage> pLstImage, OnItemClickListener pListener, boolean isTimeSort) {
		super(context);
		setCanceledOnTouchOutside(true);
		
		lstImage = pLstImage;
		mListener = pListener;
		this.isTimeSort = isTimeSort;
		
		mAdapter = new ListAdapter();
		listView.setAdapter(mAdapter);
		builder = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(false).considerExifParams(false).
				cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);
		
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
		// With more than six folders, the list height is capped at six rows. For example, a 60px
		// picture with an 8px margin gives 76px rows and a 456px list.
		if (lstImage.size() > LIST_MAX_COUNT) {
			params.height = (getItemHeight()) * LIST_MAX_COUNT;
		}
	}
	

	public String getCurrFoldName(){
		// Clamps selectPos first; an empty list yields "".
		refreshSelectPos();
		String foldName = "";
		if(lstImage.size() != 0)
			foldName = lstImage.get(selectPos).folderName;
		return foldName;
	}
	
	/**
	 * 排序或删除的时候用到.所选择的下标有可能越界
	 */
	public void refreshSelectPos(){
		// After folders shrink, an index past the end is pulled back; selectPos 5 with 3 folders
		// becomes 2, and an empty list gives -1.
		if(selectPos > lstImage.size() - 1){
			selectPos = lstImage.size() - 1;
		}
	}
	/**
	 * @return item的高度
	 */
	private int getItemHeight(){
		// A row is the picture size plus the top margin counted twice (above and below).
		return getPictureWidth() + context.getResources().getDimensionPixelSize(R.dimen.ps_fl_pic_top_margin) * 2;
	}
	
	private int getPictureWidth(){
		return context.getResources().getDimensionPixelSize(R.dimen.ps_fl_pic_size);
	}
	
	@Override
	protected View createContentView(Context pContext) {
		parent = new LinearLayout(pContext);
		parent.setOrientation(LinearLayout.VERTICAL);
		
		listView = new ListView(pContext);
		listView.setSelector(pContext.getResources().getDrawable(R.drawable.bg_blank)); //设置点击后无背景的颜色
		listView.setVerticalScrollBarEnabled(false);//取消滚动条
		listView.setDivider(new ColorDrawable(pContext.getResources().getColor(R.color.upload_fold_lst_divider)));
		listView.setDividerHeight(DIVIDER_HEIGHT);
		// List Items 下面跟着分割线
		listView.setFooterDividersEnabled(true);
		//拉到底部可以多拉一些不让最后一项紧贴底部
		listView.addFooterView(new View(pContext));
		
		// The list spans the screen width, and the shadow view below fills the rest of the dialog.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(AppInfoMgr
				.get().screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(listView, params);

		//dialog的全屏阴影
		View shadowView = new View(context);
		shadowView.setBackgroundColor(context.getResources().getColor(R.color.gallery_bar_color));
		parent.addView(shadowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		// Taps that reach parent land on the shadow area, which dismisses; list rows have their
		// own listeners.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return parent;
	}

	@Override
	public void show() {
		super.show();
	}

	protected void updateList() {
		mAdapter.notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		void onItemClick(int pPos);
	}

	protected OnItemClickListener mListener;
	private ListAdapter mAdapter;
	private DisplayImageOptions.Builder builder;
	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lstImage.size();
		}

		@Override
		public GroupImage getItem(int pPos) {
			return lstImage.get(pPos);
		}

		@Override
		public long getItemId(int pPos) {
			return 0;
		}

		@Override
		public View getView(final int pPos, View pConvertView, ViewGroup pParent) {
			ViewHolder holder;
			if (pConvertView == null) {
				pConvertView = LayoutInflater.from(getContext())
						.inflate(R.layout.photo_selector_fold_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) pConvertView.findViewById(R.id.list_item_pic);
				holder.title = (TextView) pConvertView.findViewById(R.id.list_item_fold_name);
				holder.count = (TextView) pConvertView.findViewById(R.id.list_item_pic_count);
				holder.flag = (ImageView) pConvertView.findViewById(R.id.list_item_selted_flag);
				pConvertView.setTag(holder);
			} else {
				holder = (ViewHolder) pConvertView.getTag();
			}
			
			//对图片完成封装
			final GroupImage imgObj = getItem(pPos);
			// The "foldList" suffix keys this load apart from other thumbnails of the same
			// picture.
			final String fileId = String.format("%s_%s", imgObj.picture.fileId,"foldList");
			String url = ImageDownloader.Scheme.FILE.wrap(imgObj.picture.url);
			
			if(pPos != selectPos){
				holder.flag.setVisibility(View.GONE);
			}else{
				holder.flag.setVisibility(View.VISIBLE);
			}
			
			// Removes every "市" from the displayed name only; the folder's stored name is
			// unchanged.
			String folderName = imgObj.folderName.replace("市", "");
			holder.title.setText(folderName);
			holder.count.setText(String.format("(%d)", imgObj.imageCounts));
			final ImageView imageView = holder.icon;
			
			ImageLoader.getInstance().loadImage(url, new ImageSize(getPictureWidth(), getPictureWidth()), builder.build(), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					// The tag is set when loading starts, so a late callback for a recycled row,
					// whose tag has since changed, is ignored.
					imageView.setTag(fileId);
					imageView.setImageDrawable(null);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					//ImageLoader加载图片的时候加载不同的同一张图片 2次回调会到等原因导致图片无法显示,这里之所以这里取图片的id名称,是因为同一张图片会有不同的大小,好处就是id作为tag需要和一开始设置的一样
					if(imageView.getTag().equals(fileId)){
						imageView.setBackgroundResource(R.drawable.bg_blank);
						imageView.setImageBitmap(loadedImage);
					}
					
					mAdapter.notifyDataSetChanged();

				}
			}, fileId);
			
			pConvertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already-selected folder, or having no listener, only dismisses.
					if (null != mListener && selectPos!=pPos) {
						selectPos=pPos;
						mListener.onItemClick(pPos);
					}
					dismiss();
				}
			});

			return pConvertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView title;
			TextView count;
			ImageView flag;
		}

	}

}
