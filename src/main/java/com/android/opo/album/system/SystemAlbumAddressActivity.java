/*
 * Lists photo places taken from SystemAlbumGlobalData.lstAddress in a grid of square cells, each
 * showing a cover photo and "place(count)". Tapping a cell opens SystemAlbumAddressSortActivity
 * for that place with request code 175. When that activity returns result 1000, this one forwards
 * the same data with result 1000 and finishes. The activity registers itself with
 * SystemAlbumGlobalData under TAG when created.
 */
package com.android.opo.album.system;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.selector.GroupImage;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SystemAlbumAddressActivity extends BaseActivity {

	private List<GroupImage> lstAddress;
	private GridView gridView;

	/**
	 * Computed once at class load, with integer division: on a 1080px screen at density 3, 26dp is
	 * 78px, so each picture is (1080−78)/3 = 334px.
	 */
	private static final int PIC_WIDTH = (AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(26)) / 3;
	private DisplayImageOptions option;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SystemAlbumGlobalData.get().addActivity(TAG,SystemAlbumAddressActivity.this);
		
		setTitle(R.string.place);
		setContentView(R.layout.system_album_address);
		
		lstAddress = SystemAlbumGlobalData.get().lstAddress;
		// A missing list becomes empty, so the grid shows nothing instead of failing in getCount.
		if(lstAddress == null){
			lstAddress = new ArrayList<GroupImage>();
		}
		
		initView();
		
		// option is assigned after the adapter is attached; this works because rows are built only
		// once layout runs after onCreate returns.
		option = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(false).considerExifParams(true).
				cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 重写返回事件,把事件返回到系统相册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the chosen result from the sort screen straight through to this screen's caller.
		if(resultCode == 1000 && requestCode == 175){
			setResult(1000, data);
			finish();
		}
	}
	
	@Override
	public void onClickBack() {
		finish();
		exitAnim();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView(){
		new TitleBar1Controler(SystemAlbumAddressActivity.this);
		gridView = (GridView) findViewById(R.id.system_album_address_gridView);
		// A transparent cache hint so the grid background isn't painted over while scrolling.
		gridView.setCacheColorHint(0x0);
		gridView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		gridView.setAdapter(adapter);
	}
	
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return lstAddress.size();
		}

		@Override
		public GroupImage getItem(int position) {
			return lstAddress.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(SystemAlbumAddressActivity.this).inflate(R.layout.system_album_address_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			//设置图片是正方体类似
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PIC_WIDTH, PIC_WIDTH);
			holder.imageView.setLayoutParams(layoutParams);
			
			GroupImage sysAddr = getItem(position);
			String city = sysAddr.folderName;
			// A place with an empty name is labelled "other", and then "市" is stripped; for
			// example, an empty name with 5 photos shows the other label followed by "(5)".
			if(TextUtils.isEmpty(city)){
				city = getString(R.string.other);
			}
			city = city.replace("市", "");
			int photoCount = sysAddr.imageCounts;
			holder.textView.setText(String.format("%s(%d)", city,photoCount));
			// The "_thumb" suffix keys grid thumbnails apart from other loads of the same picture.
			final String fileId = String.format("%s_%s", sysAddr.picture.fileId,"thumb");
			String path = ImageDownloader.Scheme.FILE.wrap(sysAddr.picture.url);
			final ImageView iv = holder.imageView;
			// A per-position placeholder colour shows until the bitmap arrives and is replaced by
			// the blank background.
			iv.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(position));
			ImageLoader.getInstance().loadImage(path,new ImageSize(PIC_WIDTH, PIC_WIDTH), option, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					// Tagging at load start lets the completion check reject results meant for a
					// recycled cell.
					iv.setTag(fileId);
					iv.setImageDrawable(null);  
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					//ImageLoader加载图片的时候加载不同的同一张图片 2次回调会到等原因导致图片无法显示,这里之所以这里取图片的id名称,是因为同一张图片会有不同的大小,好处就是id作为tag需要和一开始设置的一样
					if(iv.getTag().equals(fileId)){
						iv.setImageBitmap(loadedImage);
						iv.setBackgroundResource(R.drawable.bg_blank);
					}
				}
			}, fileId);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(SystemAlbumAddressActivity.this, SystemAlbumAddressSortActivity.class);
					// The grid position is sent as "selection", and the sort screen uses it as an
					// index into lstAddress.
					i.putExtra("selection", position);
					startActivityForResult(i, 175);
					enterAnim();
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView imageView;
			TextView textView;
			public ViewHolder(View view){
				imageView = (ImageView) view.findViewById(R.id.system_album_address_iv);
				textView = (TextView) view.findViewById(R.id.system_album_address_tv);
			}
		}
		
	};
	
}
