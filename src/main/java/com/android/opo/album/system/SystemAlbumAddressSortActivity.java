/*
 * Reuses the time-sorted photo screen for one place. loadData reads the "selection" index, shows
 * that place's name without "市" as the title, filters documents by the folder name and builds a
 * place dropdown preselected at that index. Choosing another place scrolls to the top, refilters
 * and retitles. Finishing in browse mode returns the dropdown's index with result 1000, and
 * picking a single doc returns it as "albumDoc".
 */
package com.android.opo.album.system;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;

public class SystemAlbumAddressSortActivity extends SystemAlbumTimeSortActivity{

	/**
	 * 选中的地点下标
	 */
	private int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When adding pictures, finishing goes to upload unless the album is a
				// PrivacyAlbum, in which case nothing happens.
				if (isAddPicture) {
					if (album == null || !(album instanceof PrivacyAlbum)) {
						toUploadAct();
					}
				} else {
					Intent i = new Intent();
					i.putExtra("selection", folderListDialog.selectPos);
					setResult(1000,i);
					finish();
					exitAnim();
				}
			}
		});
	}
	
	@Override
	protected void loadData() {
		pos = getIntent().getIntExtra("selection", 0);
		// pos must be a valid index into lstAddress; it defaults to 0 when the extra is missing.
		String folderName = lstAddress.get(pos).folderName;
		titleBar3Controler.centerTxt.setText(folderName.replace("市", ""));
		filterDocWithKeyword(folderName, true);
		createFoldDialog();
	}
	
	@Override
	protected void createFoldDialog() {
		folderListDialog = new FolderListDialogV2(this, lstAddress, new FolderListDialogV2.OnItemClickListener() {
			@Override
			public void onItemClick(int pPos) {
				listView.setSelection(0);
				String folderName = lstAddress.get(pPos).folderName;
				filterDocWithKeyword(folderName,true);
				titleBar3Controler.centerTxt.setText(folderName.replace("市", ""));
			}
		}, false){
			@Override
			protected void setWindowParams(WindowManager.LayoutParams params) {
				int[] location = titleBar3Controler.getCoordinate();//获取parent在屏幕上的位置
				params.width = gAppInfoMgr.screenWidth;
				// The height leaves out everything above the title bar and the bar itself, so the
				// dialog fills the screen below it.
				params.height = gAppInfoMgr.screenHeight - location[1] - titleBar3Controler.getHeight();
				// 即titleBar的高度 - 1/2titleBar的高度 = 1/2titleBar的高度
				params.y = titleBar3Controler.getHeight() / 2;
			}
		};
		folderListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				titleBar3Controler.toggle();
			}
		});
		// Set after construction so the dropdown's check mark starts on the place that opened this
		// screen.
		folderListDialog.selectPos=pos;
	}
	
	@Override
	protected void onClickDocSelectOne(AlbumDoc doc) {
		Intent intent = new Intent();
		intent.putExtra("albumDoc", doc);
		setResult(1000, intent);
		finish();
	}
	
	@Override
	public void onClickBack() {
		if (isAddPicture) {
			if (album == null || !(album instanceof PrivacyAlbum)) {
				toUploadAct();
			}
		} else {
			// Leaving in browse mode drops any picked pictures, and display type 0 also turns
			// selecting mode off.
			SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
			int dispType = SystemAlbumGlobalData.get().displayType;
			if(dispType == 0){
				SystemAlbumGlobalData.get().isSelecting = false;
			}
			finish();
			exitAnim();
		}
	}
	
}
