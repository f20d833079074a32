/*
 * Share flow that reuses CollectPhoto's picking, checking and sending steps. It swaps in a
 * DoShareRH request, share-specific strings, and checks that name an album instead of an event.
 * Its tag controller filters events using the id cached under currentId in the dataCache
 * preferences.
 */
package com.android.opo.gallery;

import android.text.TextUtils;

import com.android.opo.R;
import com.android.opo.home.Event;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.TagUIControler;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.OPOTools;

public class SharePhoto extends CollectPhoto {

	public SharePhoto(UploadActivity pAct, Event pCurrEvent) {
		super(pAct, pCurrEvent);
	}

	@Override
	protected TagUIControler getTagUIControler() {
		return new TagUIControler(act, targetEvent, progressDialog) {
			@Override
			protected String getFilterEventId() {
				// Read on each call rather than cached, falling back to an empty string when the
				// key is absent.
				String currentId = OPOTools.getSharePreferences(SharePhoto.this.act, "dataCache").getString(
						"currentId", "");
				return currentId;
			}
		};
	}

	@Override
	public int getBtnStrId() {
		return R.string.share_btn;
	}

	@Override
	protected int getSuccessTipStrId() {
		return R.string.share_success;
	}

	@Override
	protected RequestHandler getRequestHandler() {
		String desc = act.getDesc();
		// Same arguments as the collect handler, so type, selection, target id, description and
		// timestamp are all captured at click time.
		return new DoShareRH(act, currentType, selectImageList, targetEvent.id, desc, currTimeStamp);
	}

	@Override
	protected boolean isCheck() {
		boolean z = true;
		// Same order as the parent: an empty selection is reported before a missing target.
		if (selectImageList.size() == 0) {
			OPOToast.show(R.drawable.ic_warning, R.string.no_photo_to_share);
			z = false;
		} else if (TextUtils.isEmpty(targetEvent.id)) {
			OPOToast.show(R.drawable.ic_warning, R.string.must_be_selecting_album);
			z = false;
		}
		return z;
	}

	@Override
	public String getGiveUpTips() {
		return act.getString(R.string.is_give_up_share);
	}

	@Override
	protected int getLoadingDialogResId() {
		return R.string.share_loading;
	}
}
