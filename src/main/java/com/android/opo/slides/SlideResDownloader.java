/*
 * A background thread that downloads or copies everything a slide needs to play from local files,
 * filling in local path fields as it goes. It handles each template's script, images and data
 * files, then the music, header, cover and recording. The steps run in order and stop at the first
 * failure. When everything succeeds and the thread was not stopped, the slide is stamped with the
 * given mode and written to the slide config file. A Handler relays the start and the result to
 * onPreExecute and onPostExecute, which subclasses override.
 */
package com.android.opo.slides;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.opo.net.DownloadFile;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.util.List;

public class SlideResDownloader extends Thread {
	private Context context;

	private Slide slide;
	private boolean isStop;
	private String cacheDir;
	private String mode;

	private static final int START = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	/**
	 * Bound to the looper of the thread that constructs the downloader, so both callbacks run
	 * there rather than on the download thread; that thread must have a Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				onPreExecute();
				break;
			case SUCCESS:
				onPostExecute(true);
				break;
			case ERROR:
				onPostExecute(false);
				break;
			default:
				break;
			}
			// Also drops any other queued message with the same code.
			handler.removeMessages(msg.what);
		}
	};

	protected void onPreExecute() {
	}

	protected void onPostExecute(boolean result) {
	}

	protected void onProgressUpdate(Integer... values) {
	}

	public SlideResDownloader(Context context, Slide slide, String cacheDir, String mode) {
		this.context = context;
		this.slide = slide;
		this.isStop = false;
		this.cacheDir = cacheDir;
		this.mode = mode;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(START);
		boolean isSuccess = downTemplateRes();
		if (isSuccess) {
			isSuccess = downMusic();
		}
		if (isSuccess) {
			isSuccess = downImage(slide.header);
		}
		if (isSuccess) {
			isSuccess = downImage(slide.cover);
		}
		if (isSuccess) {
			isSuccess = downRecord();
		}

		// The config is written only when every step succeeded and no stop was requested; the
		// callback still reports success either way.
		if (isSuccess && isStop == false) {
			slide.mode = mode;
			OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);
		}
		if (isSuccess) {
			handler.sendEmptyMessage(SUCCESS);
		} else {
			handler.sendEmptyMessage(ERROR);
		}
	}

	/**
	 * Returns false at the first failed script, image or data file. Paths already filled in for
	 * earlier items stay set.
	 */
	private boolean downTemplateRes() {
		boolean success = false;
		List<TemplateConf> lstTplConf = slide.lstTpl;
		for (int i = 0; i < lstTplConf.size(); i++) {
			TemplateConf tplConf = lstTplConf.get(i);

			if (!downJSCode(tplConf.id)) {
				return success;
			}
			// 图片
			List<TemplateConf.Image> lstImage = tplConf.lstImage;
			for (int j = 0; j < lstImage.size(); j++) {
				TemplateConf.Image image = lstImage.get(j);
				if (!downImage(image)) {
					return success;
				}
			}
			// data
			List<TemplateConf.Data> lstData = tplConf.lstData;
			for (int j = 0; j < lstData.size(); j++) {
				TemplateConf.Data data = lstData.get(j);
				String savePath = FileMgr.getSlideData(context, data.fileId);
				DownloadFile downloader = new DownloadFile(data.url, savePath);
				if (!downloader.download()) {
					return success;
				}
				// The path is recorded only after a successful download.
				data.path = savePath;
			}
		}
		success = true;
		return success;
	}

	private boolean downJSCode(String tid) {
		// Splits the template id at its last underscore into folder and file name, so "a_b_7"
		// gives folder "a_b" and file "7". Any existing copy is deleted, so the script is fetched
		// again on every run.
		String foldName = tid.substring(0, tid.lastIndexOf("_"));
		String fileName = tid.substring(tid.lastIndexOf("_") + 1, tid.length());
		String codeFilePath = FileMgr.getSlideCodePath(context, foldName, fileName);
		String codeUrl = "http://slides.example/opoweb/player/src/slides/" + foldName + File.separator + fileName + ".js";
		new File(codeFilePath).delete();
		return new DownloadFile(codeUrl, codeFilePath).download();
	}

	// 音乐
	private boolean downMusic() {
		boolean isSuccess = true;
		SlideMusic music = slide.music;
		if (music != null) {
			// The path is always set from the music id, even when nothing is downloaded. The
			// download is skipped when the URL is empty or the file already exists, and spaces in
			// the URL are encoded as %20.
			music.path = FileMgr.getSlideMusicFile(context, music.id);
			if (!TextUtils.isEmpty(music.url) && !new File(music.path).exists()) {
				String url = music.url.replace(" ", "%20");
				DownloadFile downloader = new DownloadFile(url, music.path);
				isSuccess = downloader.download();
			}
		}
		return isSuccess;
	}

	/**
	 * A null image counts as success. With no local path, the picture is downloaded into the
	 * picture cache, then compressed into cacheDir unless that file already exists. With a path
	 * and no url, the local file is copied with its rotation applied. With both set, nothing is
	 * done. Files are named by id hash, so a hash of 42 gives cacheDir/42.jpg.
	 */
	private boolean downImage(TemplateConf.Image image) {
		boolean isSuccess = true;
		if (image != null) {
			String path = cacheDir + File.separator + image.id.hashCode() + ".jpg";
			if (TextUtils.isEmpty(image.path)) {
				if (!new File(path).exists()) {
					String cachePath = FileMgr.getPictureCachePath(context) + File.separator + image.id.hashCode();
					DownloadFile downloader = new DownloadFile(image.url, cachePath);
					isSuccess = downloader.download();
					if (isSuccess) {
						// Downloaded pictures are stored without rotation; degree is applied only
						// when copying local files.
						copyAndCompressPic(cachePath, path, 0);
						image.path = path;
						image.backupPath = image.path;
					}
				} else {
					image.path = path;
					image.backupPath = image.path;
				}
			} else if (TextUtils.isEmpty(image.url)) {
				path = image.path.replace("file://", "");
				image.path = cacheDir + File.separator + image.id.hashCode() + ".jpg";
				image.backupPath = image.path;
				copyAndCompressPic(path, image.path, image.degree);
			}
		}
		return isSuccess;
	}

	private void copyAndCompressPic(String src, String dest, int degree) {
		// Decodes a downsampled bitmap, rotates it when degree is non-zero, writes the encoded
		// bytes to dest and then recycles the bitmap.
		Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(src, 480, 0);
		if (degree != 0) {
			bitmap = OPOTools.rotateBitmap(bitmap, degree);
		}
		byte[] data = OPOTools.Bitmap2Bytes(bitmap, 100);
		FileMgr.writeFile(dest, data);
		bitmap.recycle();
	}

	private boolean downRecord() {
		boolean isSuccess = true;
		SlideRecord record = slide.record;
		if (record != null) {
			// The recording is saved as cacheDir/<id hash>.mp3 and downloaded again on every run
			// whenever its url is non-empty.
			record.path = cacheDir + File.separator + record.id.hashCode() + ".mp3";
			if (!TextUtils.isEmpty(record.url)) {
				DownloadFile downloader = new DownloadFile(record.url, record.path);
				isSuccess = downloader.download();
			}
		}
		return isSuccess;
	}
}
