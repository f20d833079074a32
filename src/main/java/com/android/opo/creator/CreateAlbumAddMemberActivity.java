/*
 * Reuses the group album list screen to pick members for an album that is still being set up.
 * Members already on the album start selected, and the title bar shows how many are selected. The
 * finish button writes the selection back into the album and returns it as the activity result,
 * refusing more than 500 picks.
 */
package com.android.opo.creator;

import android.content.Intent;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbumListActivityV2;
import com.android.opo.album.group.GroupAlbumMember;
import com.android.opo.ui.dialog.OPOToast;

public class CreateAlbumAddMemberActivity extends GroupAlbumListActivityV2 {
	private static final int MAX_INV_FRIEND_COUNT = 500;
	
	@Override
	protected void setTitleBar1Controler() {
		// Preselects the existing members so that both the count and the finish result include
		// them.
		for (int i = 0; i < groupAlbum.lstMember.size(); i++) {
			mapSeltMember.put(groupAlbum.lstMember.get(i), true);
		}
		titleBar1Controler.centerTxt.setText(R.string.album_list_2);
		titleBar1Controler.rightTxt.setText(R.string.finish_btn);
		titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mapSeltMember.size() > MAX_INV_FRIEND_COUNT) {
					OPOToast.show(
							R.drawable.ic_warning,
							getString(R.string.more_than_max_inv_friend_count,
									MAX_INV_FRIEND_COUNT));
				} else {
					// The list is rebuilt from the selection map, so deselected members are
					// dropped from the album.
					groupAlbum.lstMember.clear();
					for (GroupAlbumMember member : mapSeltMember.keySet()) {
						groupAlbum.lstMember.add(member);
					}
					Intent result = new Intent();
					result.putExtra("album", groupAlbum);
					setResult(RESULT_OK, result);
					finish();
					enterAnim();
				}
			}
		});
	}
	
	@Override
	protected void getData() {
		progressDialog.show();
	    getAlbumList();
	}
	
    @Override
    public void onClickBack() {
        super.onClickBack();
    }

  
  @Override
  protected void addHeader() {
  	refreshHeader();
  }
  
  @Override
  protected void refreshHeader() {
  	// With no selection the finish button is disabled, so an empty member list can't be returned;
  	// with 3 picks the label reads the finish text followed by (3).
  	if (mapSeltMember.size() > 0) {
  		titleBar1Controler.rightTxt.setEnabled(true);
  		titleBar1Controler.rightTxt.setText(String.format("%s(%d)", getString(R.string.finish_btn), mapSeltMember.size()));
  	} else {
  		titleBar1Controler.rightTxt.setEnabled(false);
  		titleBar1Controler.rightTxt.setText(R.string.finish_btn);
  	}
  	adapter.notifyDataSetChanged();
  }
}
