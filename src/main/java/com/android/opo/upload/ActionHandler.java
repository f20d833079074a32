package com.android.opo.upload;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;

import java.util.List;

public abstract class ActionHandler {
	
	protected final String TAG;
	protected BaseActivity act;
	protected OPOProgressDialog progressDialog;
	protected OPOConfirmDialog confirmDialog;
	
	public ActionHandler(BaseActivity act) {
		this.act = act;
		// Taken from the runtime class, so each subclass gets its own tag and destory() cancels
		// only that subclass's requests.
		this.TAG = this.getClass().getSimpleName();
		progressDialog = new OPOProgressDialog(act);
		confirmDialog = new OPOConfirmDialog(act);
	}

	public abstract void todo(List<AlbumDoc> selectImgs, String classifyNodeId, String classifyNodeName, String albumId);

	public void destory() {
		GlobalXUtil.get().cancelRequest(TAG);
	}
	
}
