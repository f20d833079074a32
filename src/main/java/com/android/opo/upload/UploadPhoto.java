package com.android.opo.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.List;

import org.json.JSONObject;

public class UploadPhoto extends ActionHandler {

	/**
	 * The message code the handler uses for progress text updates.
	 */
	private static final int UPDATE_PROGRESS = 0;

	/**
	 * Set when the progress dialog is cancelled and polled by each upload's cancellation signal.
	 */
	private boolean isCancel = false;
	/**
	 * The number of uploads not yet successful. The success path runs when it reaches zero.
	 */
	private int uploadTotalCount;
	private int newestDocTime;
	private String newestDocId;
	private String nowDocId;
	//If a cloud album is selected, destAlbumId is not empty
	private String destAlbumId;
	private int totalCount;

	public UploadPhoto(BaseActivity pAct) {
		super(pAct);
	}

	/**
	 * Quality value 1 means the original file is sent. Any other value compresses it first.
	 */
	protected boolean isOrigin() {
		// 上传照片原片
		int quality = UserMgr.get().getUploadPicQuality();
		return (quality == 1);
	}

	@Override
	public void todo(final List<AlbumDoc> selectImageList, final String desc, final String destAlbumId, final String destAlbumName) {
		// Kept so the refresh broadcast can carry the album the user picked.
		this.nowDocId = destAlbumId;
		this.totalCount = selectImageList.size();
		// An empty selection only shows a warning and sends nothing.
		if (selectImageList.size() == 0) {
			OPOToast.show(R.drawable.ic_warning, R.string.no_photo_to_upload);
		}
		else if (!TextUtils.isEmpty(destAlbumName)) {
			// A named destination needs confirmation. The left button just closes without
			// uploading.
			confirmDialog.setMessage(act.getString(R.string.is_upload_photo, destAlbumName));
			confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
				@Override
				public void onLeftBtnClick() {

				}

				@Override
				public void onRightBtnClick() {
					uploadRequest(selectImageList, desc, destAlbumId, destAlbumName);
				}
			});
			confirmDialog.show();
		} else {
			uploadRequest(selectImageList, desc, destAlbumId, destAlbumName);
		}
	}

	private void uploadRequest(final List<AlbumDoc> selectImageList, final String desc, final String destAlbumId, final String destAlbumName){
		progressDialog.setMessage(R.string.start_upload);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// While the token request is pending, cancelling the dialog cancels that tagged
				// request. The listener is then cleared so it fires once.
				GlobalXUtil.get().cancelRequest(TAG);
				progressDialog.setOnCancelListener(null);
			}
		});
		progressDialog.show();

		final UploadPhotoRH albumRH = new UploadPhotoRH(act, selectImageList, destAlbumId, desc, isOrigin());

		OPORequest request = new OPORequest(albumRH,
			new Response.Listener<RequestHandler>() {
				@Override
				public void onResponse(RequestHandler response) {
					// A non-empty failReason means the server refused the request even though the
					// HTTP call succeeded.
					if (!TextUtils.isEmpty(albumRH.failReason)) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, albumRH.failReason);
					} else {
						// Must run before the uploads start, because uploadSuccess reads the
						// fields it sets.
						setNewestDoc(selectImageList, albumRH.tokenArray, destAlbumId);
						uploadPhoto(selectImageList, albumRH.tokenArray);
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				}
			});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	//for a cloud album the last doc is taken as the newest; otherwise the doc with the latest time
	private void setNewestDoc(List<AlbumDoc> selectImageList,List<String[]> tokenArray,String destAlbumId) {
		this.destAlbumId = destAlbumId;
		if (TextUtils.isEmpty(destAlbumId)) {
			// The first pass finds the latest time, and the second takes the doc id at element 2
			// of the token entry at the same index. For example, times [5, 9, 9] give time 9 and
			// the id from entry 1.
			for (int i = 0; i < selectImageList.size(); i++) {
				if (newestDocTime < selectImageList.get(i).time) {
					newestDocTime = selectImageList.get(i).time;
				}
			}
			for (int i = 0; i < selectImageList.size(); i++) {
				if (newestDocTime == selectImageList.get(i).time) {
					newestDocId = tokenArray.get(i)[2];
					break;
				}
			}
		} else {
			int size = selectImageList.size();
			// For a cloud album, the last token entry's id is used and time is sent as 0.
			newestDocId = tokenArray.get(size - 1)[2];
			newestDocTime = 0;
		}
	}

	private void uploadPhoto(final List<AlbumDoc> selectImageList, List<String[]> tokenList) {
		// Counts token entries, and each successful upload decrements it.
		uploadTotalCount = tokenList.size();
		isCancel = false;
		// Replaces the earlier cancel listener: from now on cancelling sets isCancel, which the
		// uploads poll.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
				progressDialog.setOnCancelListener(null);
			}
		});

		// One progress slot per upload, each from 0 to 1.
		final double[] allPercent = new double[tokenList.size()];
		for (int i = 0; i < tokenList.size(); i++) {
			String[] data = tokenList.get(i);
			final String url = data[0];
			final String uploadToken = data[1];
			final int pos = i;
			AlbumDoc child = null;
			// Token entries beyond the selected list have no photo and are skipped.
			if (i < selectImageList.size()) {
				child = selectImageList.get(i);
			}
			if (child != null) {
				if (!isOrigin()) {
					// Compression runs asynchronously, and the upload starts from onPostExecute
					// with the compressed bytes.
					BitmapCompressTask task = new BitmapCompressTask(child) {
						@Override
						protected void onPostExecute(byte[] bytes) {
							startToUpload(allPercent, pos, url, uploadToken, bytes);
						}
					};
					task.execute();
				} else {
					String filePath = child.detailPic.url;
					// Strips the file scheme so that a plain path reaches startToUpload.
					if (ImageDownloader.Scheme.ofUri(filePath) == ImageDownloader.Scheme.FILE) filePath = ImageDownloader.Scheme.FILE.crop(filePath);
					startToUpload(allPercent, pos, url, uploadToken, filePath);
				}
			}
		}
	}

	//fileData is a byte[] or String when isOrigin(),if fileData is a byte[],it is from BitmapCompressTask;
	private void startToUpload(final double[] allPercent, final int pos, final String url, final String uploadToken, Object fileData) {
		UploadManager uploadMgr = GlobalXUtil.get().getUploadMgr();
		// A byte array is sent as it is, and a path is first passed to FileMgr.readFile. The
		// token's url is used as the upload key.
		uploadMgr.put(fileData instanceof byte[] ? (byte[]) fileData : FileMgr.readFile((String) fileData), url, uploadToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// Only success decrements the counter. A cancel is just logged, and any other
				// failure closes the dialog with a warning.
				if (info.isOK()) {
					uploadTotalCount--;
				} else if (info.isCancelled()) {
					Log.d(TAG, "取消上传");
				} else {
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
				}
				if (uploadTotalCount == 0) {
					progressDialog.setMessage(act.getString(R.string.upload_progress, "100%"));
					uploadSuccess();
				}
			}
		}, new UploadOptions(null, null, false,
			new UpProgressHandler() {
				public void progress(String key, double percent) {
					// Keeping the maximum for each slot stops the displayed total from moving
					// backwards.
					if (percent > allPercent[pos]) {
						allPercent[pos] = percent;
					}
					double totalPercent = 0;
					for (int i = 0; i < allPercent.length; i++) {
						totalPercent = totalPercent + allPercent[i];
					}
					// The average across all slots. For example, slots at 1.0, 0.5 and 0 give 1.5
					// / 3 × 100 = 50%.
					String displayPercent = (int) (totalPercent / allPercent.length * 100) + "%";
					// The text is posted to the handler rather than set from the progress callback
					// directly.
					Message msg = new Message();
					msg.what = UPDATE_PROGRESS;
					msg.obj = displayPercent;
					handler.sendMessage(msg);
				}
			}, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				// The upload manager polls this flag to stop an upload in progress.
				return isCancel;
			}
		}));
	}

	private void uploadSuccess() {
		// The simple album list refreshes the home albums. Any other screen gets the newest doc
		// id, its time and the chosen album.
		if (act instanceof UploadSimpleAlbumListActivity) {
			act.sendBroadcast(new Intent("act.home.album.refresh"));
		} else {
			// 添加刷新广播
			Intent albumIntent = new Intent("act.album.refresh");
			albumIntent.putExtra("albumId", newestDocId);
			albumIntent.putExtra("time", newestDocTime);
			if (!TextUtils.isEmpty(nowDocId)) {
				albumIntent.putExtra("albumIdnow", nowDocId);
			}
			act.sendBroadcast(albumIntent);
		}

		// Records one stat for the quality used and one for the kind of destination, both with the
		// photo count.
		if (isOrigin()) {
			ActionStat.privacyAlbumActionStat(act, 10002, "origin_count", totalCount);
		} else {
			ActionStat.privacyAlbumActionStat(act, 10003, "pic_count", totalCount);
		}

		if(TextUtils.isEmpty(destAlbumId)){
			ActionStat.privacyAlbumActionStat(act, 10028, "sid_upload_life_album", totalCount);
		}else{
			ActionStat.privacyAlbumActionStat(act, 10029, "sid_upload_cloud_album", totalCount);
		}

		// Closes the photo selector before this screen finishes.
		SystemAlbumGlobalData.get().closeSelector();
		act.finish();
		act.exitAnim();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PROGRESS: {
					progressDialog.setMessage(act.getString(R.string.upload_progress, (String) msg.obj));
				}
				break;
			}
			// Drops progress messages already queued behind this one, so a burst of callbacks does
			// not pile up.
			removeMessages(msg.what);
		}
	};
}
