/*
 * Collect flow for the upload screen. The add button opens a network picture picker, and the
 * bottom button sends the selected photos to the event chosen in the tag controller. Before the
 * picker starts, the selection is saved to the dataCache preferences; the picker is started with
 * request code 104. After a successful reply, two refresh broadcasts are sent, the selection is
 * returned as the result, and the activity finishes. getRequestHandler, isCheck and the string
 * getters are the hooks that SharePhoto overrides to reuse this same flow for sharing.
 */
package com.android.opo.gallery;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Event;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.NetPictureSelectorActivity;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;
import com.android.opo.upload.UploadPhoto;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;

public class CollectPhoto extends UploadPhoto {
	protected int currentType;

	public CollectPhoto(UploadActivity pAct, Event pTargetEvent) {
		super(pAct, pTargetEvent);
		// Read once at construction with a default of 0, so later changes to the preference do not
		// affect this instance.
		currentType = OPOTools.getSharePreferences(pAct, "dataCache").getInt("currentType", 0);
	}

	@Override
	public void onClickAddBtn() {
		String userId = act.getIntent().getStringExtra("userId");
		String data = OPOTools.serializationOPONodeList(selectImageList);
		// commit writes synchronously, so the saved selection is stored before the picker activity
		// is launched.
		OPOTools.getEditor(act, "dataCache").putString("selectPhotos", data).commit();
		Intent i = new Intent(act, NetPictureSelectorActivity.class);
		i.putExtra("request", 104);
		i.putExtra("userId", userId);
		act.startActivityForResult(i, 104);
	}

	protected boolean isCheck() {
		boolean z = true;
		// The empty selection is checked first, so when both conditions fail only the no-photo
		// warning is shown.
		if (selectImageList.size() == 0) {
			OPOToast.show(R.drawable.ic_warning, R.string.no_photo_to_collect);
			z = false;
		} else if (TextUtils.isEmpty(targetEvent.id)) {
			OPOToast.show(R.drawable.ic_warning, R.string.must_be_selecting_event);
			z = false;
		}
		return z;
	}

	@Override
	public void onClickButtomBtn() {
		// The target is copied from the tag controller on every click, so the check and the
		// request use the latest choice.
		targetEvent.id = tagCtrler.getEventId();
		targetEvent.name = tagCtrler.getTag();
		if (isCheck()) {
			final RequestHandler rh;
			// The loading text comes from getLoadingDialogResId, so a subclass shows its own
			// message.
			progressDialog.setMessage(getLoadingDialogResId()).show();
			rh = getRequestHandler();
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
				@Override
				public void onResponse(RequestHandler response) {
					progressDialog.dismiss();
					if (!TextUtils.isEmpty(rh.failReason)) {
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					} else {
						OPOToast.show(R.drawable.ic_succeed, getSuccessTipStrId());
						// Tells the home and picture-list screens to reload now that the server
						// accepted the change.
						act.sendBroadcast(new Intent("act.home.refresh"));
						act.sendBroadcast(new Intent("act.picLst.refresh"));
						Intent i = new Intent();
						// The cast succeeds only if the list object itself is Serializable;
						// otherwise it throws ClassCastException.
						i.putExtra("pic_list", (Serializable) selectImageList);
						act.setResult(Activity.RESULT_OK, i);
						act.finish();
						act.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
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
	}

	/**
	 * The handler is built at click time, so it captures the current type, selection, event id,
	 * description and timestamp.
	 */
	protected RequestHandler getRequestHandler() {
		String desc = act.getDesc();
		return new DoCollectRH(act, currentType, selectImageList, targetEvent.id, desc, currTimeStamp);
	}

	protected int getSuccessTipStrId() {
		return R.string.collect_success;
	}

	@Override
	public int getBtnStrId() {
		return R.string.collect;
	}

	@Override
	public String getGiveUpTips() {
		return act.getString(R.string.is_give_up_collect);
	}

	protected int getLoadingDialogResId() {
		return R.string.collect_loading;
	}
}
