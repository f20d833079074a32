/*
 * Loads day-list thumbnails for private album documents from files under a folder that subclasses
 * supply through getDocParentPath. displayImage first checks whether a video document (type 3)
 * already has its thumbnail file. If not, it runs a MakeVideoThubnailTask built from the topPic
 * and detailPic paths, and loads only after the task reports success. setImg then loads the
 * detailPic file through Universal Image Loader at the requested size. Both paths tag the
 * ImageView with detailPic.fileId plus the key, so a result that arrives after the view was reused
 * for another document is dropped.
 */
package com.android.opo.album.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.life.LifeAlbumDayListAdapter;
import com.android.opo.album.system.MakeVideoThubnailTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public abstract class PrivacyAlbumDayListAdapter extends LifeAlbumDayListAdapter {

	private Context context;
	private DisplayImageOptions.Builder builder;
	
	public PrivacyAlbumDayListAdapter(BaseActivity act, List<Object> allData) {
		super(act, allData);
		this.context = act;
		// Shared option builder with memory and disk caching, view reset before each load, EXIF
		// orientation applied, and RGB_565 bitmaps at 2 bytes per pixel instead of 4.
		builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	protected void displayImage(final ImageView v, final AlbumDoc doc,
			final String key, final Point size) {
		if(doc.type==3){
			if(!new File(getDocParentPath() + File.separator
					+ doc.detailPic.url).exists()){
				// The tag joins file id and key; for example, fileId 12 and key "s" give "12_s".
				// onPostExecute checks it again so a recycled view is not overwritten.
				final String tagId = String.format("%s_%s", doc.detailPic.fileId, key);
				v.setTag(tagId);
				MakeVideoThubnailTask task = new MakeVideoThubnailTask(
						context,getDocParentPath() + File.separator
						+ doc.topPic.topUrl,
						getDocParentPath() + File.separator
						+ doc.detailPic.url
						){
					@Override
					protected void onPostExecute(Boolean aBoolean){
						// A false result means no thumbnail was made, so nothing is loaded for
						// this view.
						if(aBoolean && tagId.equals(v.getTag())){
							setImg(v,doc,key,size);
						}
					}
				};
				task.execute();
			}else{
				setImg(v,doc,key,size);
			}
		}else{
			setImg(v,doc,key,size);
		}
		
	}
	
	private void setImg(final ImageView v, final AlbumDoc doc,
			final String key, final Point size){
		
		final String path = ImageDownloader.Scheme.FILE.wrap(getDocParentPath()
				+ File.separator + doc.detailPic.url);
		final String fileId = String.format("%s_%s", doc.detailPic.fileId, key);
		ImageLoader.getInstance().loadImage(path, new ImageSize(size.x,size.y),
			builder.build(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					// The tag is set here as well because non-video documents reach setImg without
					// displayImage having tagged the view.
					v.setTag(fileId);
					v.setImageDrawable(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Drops the bitmap if the view was retagged for another document while
					// loading.
					if (v.getTag().equals(fileId)) {
						v.setBackgroundResource(R.drawable.bg_blank);
						v.setImageBitmap(loadedImage);
					}
				}
			}, fileId);
		
	}
	
	/**
	 * Folder that holds the document files; every path here is this folder plus a file separator
	 * plus a relative url.
	 */
	public abstract String getDocParentPath();
	
}
