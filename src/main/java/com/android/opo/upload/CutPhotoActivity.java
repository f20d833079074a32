/*
 * Lets the user crop a local picture to a fixed aspect ratio and upload the result as the user's
 * header image. onCreate reads the ratio and path from the intent and shows the decoded, upright
 * bitmap in the crop view. Pressing ensure replaces that bitmap with the cropped one, then
 * prepareUpload asks the server for an upload key, token and download URL, and startUpLoad sends
 * the reduced bytes through the shared upload manager. One progress dialog spans both network
 * phases, and the bitmap field passes through every step until onDestroy recycles it.
 */
package com.android.opo.upload;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.CropImageView;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class CutPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used for both ratio extras when the caller omits them, so the default frame is 10:10, a
	 * square.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private ImageView returnBtn;
	private TextView ensureBtn;
	protected CropImageView cropImageView;
	protected String filePath;
	protected Bitmap bitmap;
	/**
	 * Polled by the upload's cancellation signal and reset to false at the start of each upload,
	 * so a cancel from an earlier attempt cannot stop a new one.
	 */
	protected boolean isCancel = false;
	protected OPOProgressDialog progressDialog;
	protected int aspectRatioX;
	protected int aspectRatioY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_photo);
		
		aspectRatioX = getIntent().getIntExtra("aspect_ratio_x", DEFAULT_ASPECT_RATIO_VALUES);
		aspectRatioY = getIntent().getIntExtra("aspect_ratio_y", DEFAULT_ASPECT_RATIO_VALUES);
		
		returnBtn = (ImageView)findViewById(R.id.return_btn);
		ensureBtn = (TextView)findViewById(R.id.ensure_btn);
		returnBtn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		cropImageView = (CropImageView)findViewById(R.id.crop_image_view);
		cropImageView.setCustomRatio(aspectRatioX, aspectRatioY);
		cropImageView.setInitialFrameScale(1.0f);
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.header_upload_loading);
		setBitmap();
	}

	protected void setBitmap() {
		filePath = getIntent().getStringExtra("filePath");
		// The image loader scheme check strips a file-scheme prefix, so the OPOTools helpers below
		// receive a plain filesystem path.
		if(ImageDownloader.Scheme.ofUri(filePath) == ImageDownloader.Scheme.FILE) {
			filePath = ImageDownloader.Scheme.FILE.crop(filePath);
		}
		
		// The rotation is read from the file before decoding, and the bitmap is turned only when
		// the degree is positive, so a picture stored sideways shows upright in the crop view.
		int degree = OPOTools.readPictureDegree(filePath);
		bitmap = OPOTools.decodeSampledBitmapFromResource(filePath, AppInfoMgr.get().screenWidth, 0);
		if(degree > 0) {
			bitmap = OPOTools.rotateBitmap(bitmap, degree);
		}
		cropImageView.setImageBitmap(bitmap);
	}
	
	protected void prepareUpload() {
		progressDialog.show();
		// In this first phase, cancelling the dialog cancels the pending request tagged with TAG.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});
		final UploadHeaderRH rh = new UploadHeaderRH(this);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				// A non-empty failReason means the server refused. On success the dialog stays
				// open because startUpLoad keeps using it.
				if(!TextUtils.isEmpty(rh.failReason)) {//上传失败
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {//上传成功
					startUpLoad(rh.uploadKey, rh.uploadToken, rh.downURL);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	protected void startUpLoad(final String uploadKey,final String uploadToken,final String downURL) {
		// The bitmap field is replaced by a version reduced through decodeBitmap with 200 by 200
		// bounds. The bytes produced at quality 80 are what is uploaded and later written to the
		// cache.
		bitmap = OPOTools.decodeBitmap(bitmap, 200, 200);
		final byte[] data = OPOTools.Bitmap2Bytes(bitmap, 80);
		isCancel = false;
		// This replaces the listener set in prepareUpload. Cancelling now only raises isCancel,
		// which the upload polls through the cancellation signal below.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
			}
		});
		UploadManager uploadMgr = GlobalXUtil.get().getUploadMgr();
		uploadMgr.put(data, uploadKey, uploadToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				progressDialog.dismiss();
				// On success the memory and disk cache entries keyed by the old fileId are
				// dropped, so the image loader cannot show the previous header. The user info is
				// then saved with the new URL, and the same bytes are stored under
				// fileId.hashCode() in the picture cache.
				if(info.isOK()) {//上传成功
					UInfo uInfo = UserMgr.get().uInfo;
					String fileId = uInfo.header.fileId;
					//先清除以前的缓存
					ImageLoader.getInstance().getMemoryCache().remove(fileId);
					ImageLoader.getInstance().getDiskCache().remove(fileId);
					uInfo.header.url = downURL;
					OPOTools.writeOPONodeToDiskCache(FileMgr.getUInfoCachePath(getApplicationContext(), uInfo.userId), uInfo);
					//把文件名作为内存卡地址 
					String cachePath = FileMgr.getPictureCachePath(getApplicationContext()) + File.separator + fileId.hashCode();
					FileMgr.writeFile(cachePath, data);
					setResult(RESULT_OK);
				} else {//上传失败
					// A cancelled upload returns before onClickBack and sets no result, so the
					// activity stays open and the user can crop and try again.
					if(info.isCancelled()) {//取消上传
						return;
					}
					OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
					setResult(RESULT_CANCELED);
				}
				// Both success and any failure other than cancellation close the screen with the
				// result already set.
				onClickBack();
			}
		}, new UploadOptions(null, null, false,null, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return isCancel;
			}
		}));
	}

	protected void onClickEnsure() {
		// Stops here when getCroppedBitmap returned nothing, so no request is sent without image
		// data.
		if(bitmap == null) {
			return;
		}
		prepareUpload();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.return_btn:
			onClickBack();
			break;
		case R.id.ensure_btn:
			// Cropping happens at click time and overwrites the decoded source bitmap, which
			// startUpLoad then uses.
			bitmap = cropImageView.getCroppedBitmap();
			onClickEnsure();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap != null) {
			bitmap.recycle();
		}
	}
}
