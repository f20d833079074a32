/*
 * Backs up one video to the PC in two background steps: first a thumbnail image with the item's
 * metadata, then the video itself, sent whole or in fixed-size segments. Each step runs on its own
 * thread and reports to handler. handler starts the video upload once the thumbnail succeeds, and
 * passes the final result to callBack. backup resets the per-run state and must come first.
 * Subclasses supply isCanceled, which every stream upload polls, and callBack.
 */
package com.android.opo.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.opo.album.AlbumDoc;
import com.android.opo.net.UploadFile;
import com.android.opo.net.UploadStream;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统相册视频备份功能
 */
public abstract class SystemAlbumVideoBackup {
	
	/**
	 * Handler message codes: SUCCESS means the thumbnail upload finished, ERROR means any failure,
	 * and VIDEO_SUCCESS means the video finished.
	 */
	protected static final int SUCCESS = 0;
	
	protected static final int ERROR = 1;
	
	protected static final int VIDEO_SUCCESS = 2;
	
	protected int videoPosition,videoTotalCount;
	
	protected String pre_upload_url;
	
	protected String upload_url;
	
	protected AlbumDoc doc;
	
	protected int totalCount;//本次备份的总数
	
	protected int position;//本次备份的位置
	
	protected Context context;
	
	/**
	 * 512,000 bytes; files at least this long are sent in segments of this size.
	 */
	protected long segmentLength = 512*1000;//单片文件大小
	
	protected long fileLength;//文件大小
	
	public void backup(Context context,String ip, AlbumDoc doc, int totalCount, int position,String pwd) {
		backup(context, ip, doc, totalCount, position);
	}
	
	public void backup(Context context,String ip, AlbumDoc doc, int totalCount, int position) {
		fileLength = 0;
		videoPosition = 0;
		videoTotalCount = 0;

		this.doc = doc;
		this.totalCount = totalCount;
		this.position = position;
		this.context = context;
		pre_upload_url = "http://" + ip + "/sys_video_pre_upload";
		upload_url = "http://" + ip + "/sys_video_upload";
		// The fields set above are read later by both worker threads and handler, so starting
		// another backup on this instance before callBack overwrites what a running upload reads.
		preUpload();
	}
	
	/**
	 * 备份前先上传一张视频截图
	 * 后台执行备份任务
	 */
	protected void preUpload(){
		Thread task = new Thread(){
			public void run() {
				super.run();
				String uploadFilePath = doc.detailPic.url;
				Map<String, String> parameterMap = new HashMap<String, String>();
				//截图不存在,需要生成
				File f = new File(doc.detailPic.url);
				// If the thumbnail at detailPic.url is missing, it is generated from the video at
				// topPic.topUrl and saved there before the upload.
				if (!f.exists()) {
					OPOTools.saveBitmap(context,OPOTools.getVideoThumbnail(doc.topPic.topUrl),doc.detailPic.url);
				}
				JSONObject docJson = new JSONObject();
				try {
					docJson.put("fileId", doc.topPic.topUrl);
					docJson.put("time", doc.time);
					docJson.put("position", position);
					docJson.put("totalCount", totalCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The PC receives the video path, time, position and totalCount as one JSON string
				// in the doc form field.
				parameterMap.put("doc", docJson.toString());
				UploadFile uploadFile = new UploadFile(uploadFilePath, pre_upload_url, parameterMap);
				boolean success = uploadFile.upload("image");
				if(success){
					handler.sendEmptyMessage(SUCCESS);
				}else{
					handler.sendEmptyMessage(ERROR);
				}
			};
		};
		task.start();
	}
	
	/**
	 * 前置任务成功后调用该方法
	 */
	private void startUpload() {
		upload();
	}
	
	protected Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs on the thread that created handler. callBack gets size 0 on failure and the
			// measured fileLength on success.
			if(msg.what == ERROR){
				//上传失败
				callBack(false,0);
			}else if (msg.what == SUCCESS){
				startUpload();
			} else {
				//视频上传成功
				callBack(true,fileLength);
			}
		}
	};
	
	/**
	 * 上传文件
	 */
	protected void upload(){
		Thread thread = new Thread(){
			public void run() {
				super.run();
				String uploadFilePath = doc.topPic.topUrl;
				UploadStream uploadStream = null;
				try {
					long length = 0;
					File f = new File(uploadFilePath);
					fileLength = f.length();
					Map<String, String> map = new HashMap<String, String>();
					map.put("fileId", doc.topPic.topUrl);
					// Files under 512,000 bytes go in one request with no segment fields.
					if(fileLength < segmentLength){//小于单片大小,不用segment
						InputStream fis = new FileInputStream(f);
						uploadStream = new UploadStream(fis, upload_url, map) {

							@Override
							protected boolean isCancelled() {
								return isCanceled();
							}
						};
						uploadStream.upload("video");
					}else{
						File dataFile = new File(f.getAbsolutePath());
						RandomAccessFile raf = new RandomAccessFile(dataFile, "r"); 
						try {
						int i = 0;
						// This is ceiling division. For example, a 1,200,000-byte file gives
						// (1,200,000 + 511,999) / 512,000 = 3 segments: numbers 0 and 1 carry
						// 512,000 bytes each, and number 2 carries the last 176,000.
						int segment = (int)((fileLength + segmentLength - 1)/segmentLength);
						while(true){
							long lengthTemp = fileLength - length;
							// A length that is an exact multiple of the segment size ends here
							// after the last full segment; for example, 1,024,000 bytes sends two
							// segments.
							if(lengthTemp <= 0){//没有文件了
								break;
							}
							if(lengthTemp >= segmentLength){//长度足够
								raf.seek(length);
								// The stream shares raf's file descriptor, so the seek above sets
								// where this segment starts.
								InputStream fis = new FileInputStream(raf.getFD());
								map.put("method", "segment");
								map.put("currentNum", i+"");
								map.put("currentLength", segmentLength+"");
								map.put("totalLength", fileLength+"");
								map.put("totalNum", segment+"");
								uploadStream = new UploadStream(fis, upload_url, map) {

									@Override
									protected boolean isCancelled() {
										return isCanceled();
									}
								};
								if(uploadStream.upload("video")){
									length += segmentLength;
									i++;
								}else{
									// A failed full segment stops the loop, and the isClientError
									// check below decides the outcome.
									break;
								}
							}else{
								long valueLength = fileLength - length;
								raf.seek(length);
								InputStream fis = new FileInputStream(raf.getFD());
								map.put("method", "segment");
								map.put("currentNum", i+"");
								map.put("currentLength", valueLength+"");
								map.put("totalLength", fileLength+"");
								map.put("totalNum", segment+"");
								uploadStream = new UploadStream(fis, upload_url, map) {

									@Override
									protected boolean isCancelled() {
										return isCanceled();
									}
								};
								uploadStream.upload("video");
								break;
							}
							
						}
						} finally {
							raf.close();
						}
					}
					
					// The outcome is read from the last stream created. On success, the temporary
					// thumbnail is deleted after the message is sent.
					if(uploadStream.isClientError){
						handler.sendEmptyMessage(ERROR);
					}else{
						handler.sendEmptyMessage(VIDEO_SUCCESS);
						//增加一个判断必须为空的判断语句,否则有些系统会抛出空指针异常
						if (doc != null && doc.detailPic != null && doc.detailPic.url != null) {
							File tempFile = new File(doc.detailPic.url);
							if (tempFile.exists()) {
								tempFile.delete();
							}
						}
					}
				} catch (Throwable e) {
					// Any exception, file open errors included, is reported as ERROR, so callBack
					// still fires.
					handler.sendEmptyMessage(ERROR);
				}
			};
		};
		thread.start();
	}
	
	protected abstract void callBack(boolean success,long size);
	
	protected abstract boolean isCanceled();
}
