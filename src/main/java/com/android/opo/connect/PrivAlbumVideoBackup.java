/*
 * Backs up one privacy-album video to the PC. backup builds a separate AlbumDoc whose topUrl is
 * the video's full path in the private album directory, resets the chunk counters, sets the
 * priv_video URLs and calls preUpload. preUpload runs on a new thread. It makes the thumbnail if
 * it is missing and uploads it with the original record's metadata, the password, position and
 * totalCount as one JSON field. Finally it posts SUCCESS or ERROR to handler.
 */
package com.android.opo.connect;

import android.content.Context;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.UploadFile;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私相册视频备份功能:先传截图,再由父类分片上传视频
 */
public abstract class PrivAlbumVideoBackup extends SystemAlbumVideoBackup {
	
	private AlbumDoc privDoc;//隐私相册中的原记录
	
	private String password;
	
	private String thumbPath;//私有目录中的视频截图
	
	@Override
	public void backup(Context context, String ip, AlbumDoc doc, int totalCount, int position, String pwd) {
		// Clears counters left by any earlier call on this instance before a new video starts.
		fileLength = 0;
		videoPosition = 0;
		videoTotalCount = 0;
		
		String dirPath = FileMgr.getPrivacyAlbumDocDir(context, UserMgr.get().uInfo.userId, pwd);
		//隐私相册记录的是文件名,上传用私有目录下的完整路径;截图不交给父类,上传后不会被删除
		AlbumDoc videoDoc = new AlbumDoc();
		videoDoc.time = doc.time;
		// Example: dirPath /data/priv and topUrl v.mp4 give /data/priv/v.mp4 as the file to
		// upload.
		videoDoc.topPic.topUrl = dirPath + File.separator + doc.topPic.topUrl;
		videoDoc.detailPic.url = null;
		
		this.privDoc = doc;
		this.password = pwd;
		this.thumbPath = dirPath + File.separator + doc.detailPic.url;
		this.doc = videoDoc;
		this.totalCount = totalCount;
		this.position = position;
		this.context = context;
		pre_upload_url = "http://" + ip + "/priv_video_pre_upload";
		upload_url = "http://" + ip + "/priv_video_upload";
		preUpload();
	}
	
	@Override
	protected void preUpload() {
		Thread task = new Thread(){
			public void run() {
				super.run();
				File f = new File(thumbPath);
				// The thumbnail is only generated from the video when the private directory does
				// not already hold it.
				if (!f.exists()) {
					OPOTools.saveBitmap(context,OPOTools.getVideoThumbnail(doc.topPic.topUrl),thumbPath);
				}
				Map<String, String> parameterMap = new HashMap<String, String>();
				JSONObject docJson = new JSONObject();
				try {
					docJson.put("fileId", doc.topPic.topUrl);
					docJson.put("width", privDoc.width);
					docJson.put("height", privDoc.height);
					docJson.put("time", privDoc.time);
					docJson.put("picTime", privDoc.picTime);
					docJson.put("degree", privDoc.degree);
					docJson.put("lat", privDoc.address.lat);
					docJson.put("lng", privDoc.address.lng);
					docJson.put("duration", privDoc.duration);
					docJson.put("password", password);
					docJson.put("position", position);
					docJson.put("totalCount", totalCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parameterMap.put("doc", docJson.toString());
				UploadFile uploadFile = new UploadFile(thumbPath, pre_upload_url, parameterMap);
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
}
