/*
 * Background task that decodes a document's image file, scales it down, rotates it by the
 * document's stored degree and returns it compressed as bytes at the given quality. The scale
 * comes either from a fixed sample ratio or from a target width, which defaults to the screen
 * width; quality defaults to 80.
 */
package com.android.opo.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.opo.album.AlbumDoc;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 图片压缩，返回压缩后的图片字节流
 */
public class BitmapCompressTask extends AsyncTask<Void, Integer, byte[]> {

	private int quality;
	private int width;
	private AlbumDoc child;
	private String filePath;
	private int ratio;
	
	public BitmapCompressTask(AlbumDoc child, int width, int quality) {
		this(child, width);
		this.quality = quality;
	}
	
	public BitmapCompressTask(AlbumDoc child, int width) {
		this(child);
		this.width = width;
	}

	public BitmapCompressTask(AlbumDoc child) {
		this.filePath = child.detailPic.url;
		this.child = child;
		this.width = AppInfoMgr.get().screenWidth;
		this.quality = 80;
	}

	public BitmapCompressTask(AlbumDoc child, double ratio) {
		this.child = child;
		this.filePath = child.detailPic.url;
		this.quality = 80;
		// Rounded up to a whole sample size, e.g. 2.3 gives 3, which decodes at about one third of
		// each side.
		this.ratio = (int)Math.ceil(ratio);
	}
	
	protected byte[] doInBackground(Void... params) {
		Bitmap map;
		if(ImageDownloader.Scheme.ofUri(filePath) == ImageDownloader.Scheme.FILE) filePath = ImageDownloader.Scheme.FILE.crop(filePath);
		if(ratio != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Sample size reduces each side by that factor while decoding, so the full-size bitmap
			// never has to be held in memory.
			options.inSampleSize = ratio;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true; 
			options.inJustDecodeBounds = false;
			map = BitmapFactory.decodeFile(filePath, options);
		} else {
			// Width-based path, used by the constructors that set no ratio.
			map = OPOTools.decodeSampledBitmapFromResource(filePath, width, 0);
		}
		if(child.degree != 0) map = OPOTools.rotateBitmap(map, child.degree);
		byte[] bytes = OPOTools.Bitmap2Bytes(map, quality);
		// Freed once encoded; the returned bytes do not depend on the bitmap.
		map.recycle();
		return bytes;
	}
	
}
