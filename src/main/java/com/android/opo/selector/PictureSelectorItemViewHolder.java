/*
 * Holds the three cells of one grid row, found through fixed view ids, and makes each cell a
 * pictureWidth square.
 */
package com.android.opo.selector;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.opo.R;

public class PictureSelectorItemViewHolder {
	
	/**
	 * Each inner array lists the parent, picture and check-mark ids for one cell; the number of
	 * entries sets the column count, which has to match the adapter's three columns.
	 */
	private final int[][] IDS = {
		{R.id.item_parent_1,R.id.item_pic_1,R.id.item_pic_state_1},
		{R.id.item_parent_2,R.id.item_pic_2,R.id.item_pic_state_2},
		{R.id.item_parent_3,R.id.item_pic_3,R.id.item_pic_state_3}
	};
	
	public RelativeLayout[] parentArray;
	public ImageView[] photoArray;
	public ImageView[] photoState;
	
	public PictureSelectorItemViewHolder(View v,int pictureWidth){
		
		int column = IDS.length;
		parentArray = new RelativeLayout[column];
		photoArray = new ImageView[column];
		photoState = new ImageView[column];
		
		for(int i=0;i<IDS.length;i++){
			parentArray[i] = (RelativeLayout) v.findViewById(IDS[i][0]);
			// The cast requires each cell's parent in the row layout to be a LinearLayout; the
			// width and height are changed in place on the freshly inflated row.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentArray[i].getLayoutParams();
			params.width = pictureWidth;
			params.height = pictureWidth;
			photoArray[i] = (ImageView) v.findViewById(IDS[i][1]);
			photoState[i] = (ImageView) v.findViewById(IDS[i][2]);
		}
	}

}
