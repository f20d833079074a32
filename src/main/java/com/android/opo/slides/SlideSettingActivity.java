/*
 * Lets the user name, describe and file a slide show read from a disk cache, then uploads its
 * audio and cropped images. onCreate loads the Slide, takes the first image of the first template
 * as the cover, shows a cropped preview of it, and builds the current Event from the "dataCache"
 * preferences. Saving runs doCommit to check the inputs, then prepareCommit, which keys every
 * image, asks the server through SlideUploadRH for upload entries, and uploads any audio record
 * before uploadSlidePic. The shared prepareUploadImg map shrinks as each image upload succeeds;
 * when it is empty, a refresh broadcast is sent and uploadSuccess hands the document id back to
 * the caller.
 */
package com.android.opo.slides;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Event;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.TagUIControler;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideSettingActivity extends BaseActivity {

	private TitleBar1Controler titleBarCtrler;
	private TagUIControler tagCtrler;
	private EditText titleEdit;
	private EditText descEdit;
	private ImageView thumbnailImage;

	private Slide slide;
	private Event event;
	private OPOProgressDialog progressDialog;

	/**
	 * Pending images keyed by the id built in prepareCommit. Entries are removed as each upload
	 * succeeds, so the map's size drives both the progress text and the completion check. Images
	 * with the same key collapse into one upload.
	 */
	private Map<String, TemplateConf.Image> prepareUploadImg = new HashMap<String, TemplateConf.Image>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting);
		setContentView(R.layout.slide_setting);

		// The cover can only be resolved after this read, because getCover walks slide.lstTpl.
		slide = OPOTools.readOPONodeFromDiskCache(//
				FileMgr.getSlideConfFile(this), Slide.class);
		slide.cover = getCover();

		// initialize title bar
		titleBarCtrler = new TitleBar1Controler(this);
		titleBarCtrler.rightTxt.setText(R.string.save);
		titleBarCtrler.rightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCommit();
			}
		});

		thumbnailImage = (ImageView) findViewById(R.id.thumbnail_image);
		titleEdit = (EditText) findViewById(R.id.title_edit);
		descEdit = (EditText) findViewById(R.id.desc_edit);

		// With no template or no image the cover is null, so no preview is set and doCommit later
		// refuses to save.
		if (slide.cover != null) {
			thumbnailImage.setImageBitmap(clipPhoto(slide.cover));
		}

		// initialize progress dialog
		progressDialog = new OPOProgressDialog(this)//
				.setMessage(R.string.save_loading);

		// initialize event data
		SharedPreferences sp = OPOTools.getSharePreferences(this, "dataCache");
		// Missing preference keys give type 0 and an empty id and name.
		int type = sp.getInt("currentType", 0);
		String eventId = sp.getString("currentId", "");
		String name = sp.getString("name", "");

		event = new Event();
		event.id = eventId;
		event.type = type;
		event.name = name;

		// initialize tag ui controller
		if (TextUtils.isEmpty(event.id)) {
			tagCtrler = new TagUIControler(this, event, progressDialog);
		}

	}

	/** We consider the first image of first template as cover. */
	private TemplateConf.Image getCover() {
		// A null cover blocks saving in doCommit.
		if (slide.lstTpl.size() < 1) {
			return null;
		}

		TemplateConf tpl = slide.lstTpl.get(0);
		if (tpl.lstImage.size() < 1) {
			return null;
		}
		return tpl.lstImage.get(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 107 replaces the controller's event list. Result 0 with no current event creates
		// a default tag; RESULT_OK switches to the event at "position", which defaults to 0.
		if (requestCode == 107 && data != null) {
			List<Event> newListEvent = (List<Event>) data.getSerializableExtra("event_list");
			tagCtrler.setListEvent(newListEvent);

			if (resultCode == 0 && TextUtils.isEmpty(event.id)) {
				// no tag now, create default tag
				tagCtrler.createDefaultTagUI();

			} else if (resultCode == BaseActivity.RESULT_OK) {
				// change current tag
				int pos = data.getIntExtra("position", 0);
				event = newListEvent.get(pos);
				tagCtrler.updataTag(event);
			}
		}
	}

	/** 裁剪图片上传 */
	private Bitmap clipPhoto(TemplateConf.Image image) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			// The Y values are flipped against the image height. The crop starts at row height -
			// endY and spans endY - startY rows. For example, height 1000, startY 200 and endY 800
			// give rows 200 to 800; the width is endX - startX.
			int left = image.startX;
			int right = image.endX;
			int bottom = image.height - image.endY;
			int top = image.height - image.startY;

			in = new FileInputStream(image.path);
			bitmap = BitmapFactory.decodeStream(in);
			bitmap = Bitmap.createBitmap(bitmap, left, bottom, right - left, top - bottom, null, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * The checks run in order: cover present, title non-empty, event id non-empty. The first check
	 * that fails shows a warning and stops. Only when all pass are title and description stored on
	 * the slide and the upload started; the description may be empty.
	 */
	private void doCommit() {
		String title = titleEdit.getText().toString();
		String desc = descEdit.getText().toString();

		if (tagCtrler != null) {
			event.id = tagCtrler.getEventId();
			event.name = tagCtrler.getTag();
		}

		if (slide.cover == null) {
			OPOToast.show(R.drawable.ic_warning, "请为幻灯片设置图片");
		} else if (TextUtils.isEmpty(title)) {
			OPOToast.show(R.drawable.ic_warning, R.string.pls_write_title);
		} else if (TextUtils.isEmpty(event.id)) {
			OPOToast.show(R.drawable.ic_warning, R.string.must_be_selecting_event);
		} else {
			slide.title = title;
			slide.desc = desc;
			prepareCommit();
		}
	}

	// ////////////////////////////////////////////////////
	// submit networking
	// ////////////////////////////////////////////////////

	private void prepareCommit() {
		// Cleared so that a repeated save starts from a fresh pool.
		prepareUploadImg.clear();
		for (int i = 0; i < slide.lstTpl.size(); i++) {
			TemplateConf tplConf = slide.lstTpl.get(i);
			for (int j = 0; j < tplConf.lstImage.size(); j++) {
				TemplateConf.Image image = tplConf.lstImage.get(j);

				// use 'hash code of file path' and '4 number boundingbox' as a unique key
				String fileId = image.path.hashCode() + "_" //
						+ image.startX + "_" + image.endX + "_" //
						+ image.startY + "_" + image.endY;
				// The key is the path's String hash plus the four box values; for example, hash
				// 12345 with startX 0, endX 400, startY 100 and endY 500 gives
				// "12345_0_400_100_500". The server reply must hold an entry under each key, which
				// uploadCertIsRight checks.
				image.id = fileId;
				prepareUploadImg.put(fileId, image);
			}
		}

		// Progress starts at 0 of the number of distinct keys.
		progressDialog.setMessage(getString(R.string.upload_progress, 0, prepareUploadImg.size()));
		progressDialog.show();
		// A non-empty failReason ends the save. Otherwise resultJSON holds a "url" and
		// "uploadToken" entry per id, plus "docId".
		final SlideUploadRH rh = new SlideUploadRH(this, event, slide);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler r) {
				if (!TextUtils.isEmpty(rh.failReason)) {
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else if (slide.record != null) {// 音频文件需要特殊处理.
					// The audio file is uploaded first, using the entry under its id. Images go up
					// only after it succeeds, so a failure here stops the whole save.
					String fileId = slide.record.id;
					try {
						JSONObject photo = rh.resultJSON.getJSONObject(fileId);
						String key = photo.getString("url");
						String token = photo.getString("uploadToken");
						UploadManager um = GlobalXUtil.get().getUploadMgr();
						um.put(slide.record.path, key, token, new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								if (info.isOK()) {
									uploadSlidePic(rh.resultJSON);
								} else {
									progressDialog.dismiss();
									OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
								}
							}
						}, null);
					} catch (JSONException e) {
						// A missing entry or field for the record ends the save.
						e.printStackTrace();
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
					}
				} else {
					// 无音频文件.
					uploadSlidePic(rh.resultJSON);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}

	/** 后台返回的上传证书是否齐全和正确. */
	private boolean uploadCertIsRight(JSONObject json) {
		// True only when every pending key has a non-null entry; an empty pool gives true. Because
		// of this check, a partial reply uploads nothing.
		Iterator<String> it = prepareUploadImg.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (json.isNull(key)) {
				return false;
			}
		}
		return true;
	}

	private void uploadSlidePic(JSONObject json) {
		if (uploadCertIsRight(json)) {
			// The total is captured before any removal, so progress is total minus remaining. With
			// 5 images, after 2 successes the map holds 3 and the message shows 2 of 5.
			final int totalImageCount = prepareUploadImg.size();
			Iterator<String> it = prepareUploadImg.keySet().iterator();

			try {
				// Read once and passed to uploadSuccess after the last image finishes.
				final String docId = json.getString("docId");
				while (it.hasNext()) {
					final String key = it.next();
					JSONObject image = json.getJSONObject(key);

					String k = image.getString("url");
					String t = image.getString("uploadToken");
					// Each image is cropped and encoded at quality 100 in turn on this thread, and
					// its bitmap is recycled once the bytes exist. A null crop stops the loop.
					Bitmap bitmap = clipPhoto(prepareUploadImg.get(key));
					if (bitmap == null) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
						return;
					}
					byte[] data = OPOTools.Bitmap2Bytes(bitmap, 100);
					bitmap.recycle();

					UploadManager um = GlobalXUtil.get().getUploadMgr();
					um.put(data, k, t, new UpCompletionHandler() {
						@Override
						public void complete(String uploadKey, ResponseInfo info, JSONObject response) {
							// A failed upload only dismisses the dialog and leaves its key in the
							// pool, so the completion branch below is not reached for that save.
							if (info.isOK()) {
								// remove from pool, refresh progress bar ui
								prepareUploadImg.remove(key);
								int uploadedImageCount = totalImageCount - prepareUploadImg.size();
								progressDialog.setMessage(getString(R.string.upload_progress,
										uploadedImageCount, totalImageCount));
							} else {
								progressDialog.dismiss();
								OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
							}

							// all images have been uploaded
							if (prepareUploadImg.size() == 0) {
								if (tagCtrler == null) {
									sendBroadcast(new Intent("act.picLst.refresh"));
								} else {
									sendBroadcast(new Intent("act.home.refresh"));
								}
								progressDialog.dismiss();
								OPOToast.show(R.drawable.ic_succeed, R.string.upload_success);
								uploadSuccess(docId);
							}
						}
					}, null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
			}
		} else {
			progressDialog.dismiss();
			OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
		}
	}

	private void uploadSuccess(String docId) {
		// The description is re-read from the field. Result -1 is RESULT_OK, and finishing plays
		// the slide-left animation.
		String desc = descEdit.getText().toString();
		Intent i = new Intent();
		i.putExtra("cover", slide.cover.path);
		i.putExtra("name", event.name);
		i.putExtra("title", slide.title);
		i.putExtra("docId", docId);
		i.putExtra("desc", desc);
		setResult(-1, i);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
