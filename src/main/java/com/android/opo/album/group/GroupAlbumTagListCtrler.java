/*
 * Draws the group album tags from GlobalXUtil as a grid of icon-and-label cells, four per row,
 * inside a given LinearLayout, and tracks which one is selected. The grid is built once in the
 * constructor. Tapping a cell calls setSelectPos, which swaps icons between the selected and
 * unselected images without rebuilding any views. The getters read the selected tag's fields from
 * the same list by index.
 */
package com.android.opo.album.group;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;

import java.util.List;

/**
 * 群相册标签选择
 *
 */
public class GroupAlbumTagListCtrler {
	private static final int TYPE_COLUMN = 4; // 每行个数

	// ui
	private Context context;
	private LinearLayout albumTypeParent;

	// data
	private List<GroupAlbumTag> tagList;
	/**
	 * Index into tagList. The first constructor leaves it at 0, so the first tag starts selected.
	 * The getters need it to be inside the list.
	 */
	private int selectPos;

	public GroupAlbumTagListCtrler(Context context,
			LinearLayout albumTypeParent_) {
		this.context = context;
		this.albumTypeParent = albumTypeParent_;
		this.tagList = GlobalXUtil.get().getAlbumTagList();

		init();
	}

	public GroupAlbumTagListCtrler(Context context,
			LinearLayout albumTypeParent_, final int index) {
		this.context = context;
		this.albumTypeParent = albumTypeParent_;
		this.tagList = GlobalXUtil.get().getAlbumTagList();
		this.selectPos = index;
		init();
	}

	private void init() {
		// The row count rounds up: 10 tags give ceil(2.5) = 3 rows, and the last row holds two
		// tags and two empty cells.
		int row = (int) Math.ceil(tagList.size() / 4.0f);
		for (int i = 0; i < row; i++) {
			LinearLayout itemParent = new LinearLayout(context);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int j = 0; j < TYPE_COLUMN; j++) {
				final int pos = i * TYPE_COLUMN + j;
				// Every cell gets weight 1, so four cells share the row width evenly. Cells past
				// the list end are added empty to keep the columns aligned.
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemParams.weight = 1;

				LinearLayout item = new LinearLayout(context);
				if (pos < this.tagList.size()) {
					int resId = OPOTools.getResourceId(context,
							tagList.get(pos).unSelectedPic);
					if (pos == selectPos) {
						resId = OPOTools.getResourceId(context,
								tagList.get(pos).selectedPic);
					}

					item.addView(getMoreMenuItem(resId, tagList.get(pos).name));

					// Columns 0 and 3 sit at the left and right edges. Columns 1 and 2 are centred
					// and pushed 12dp away from each other by their inner padding.
					switch (j) {
					case 0:
						item.setGravity(Gravity.LEFT);
						break;
					case 1:
						item.setGravity(Gravity.CENTER_HORIZONTAL);
						item.setPadding(0, 0, AppInfoMgr.get().convertDip2Px(12), 0);
						break;
					case 2:
						item.setGravity(Gravity.CENTER_HORIZONTAL);
						item.setPadding(AppInfoMgr.get().convertDip2Px(12), 0, 0, 0);
						break;
					case 3:
						item.setGravity(Gravity.RIGHT);
						break;
					}

					// pos is a fresh final for each cell, so each listener keeps its own index.
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setSelectPos(pos);
						}
					});
				}

				itemParent.addView(item, itemParams);
			}

			// The top margin only separates rows; the first row has none.
			if (i > 0) {
				lineParams.topMargin = context.getResources()
						.getDimensionPixelSize(R.dimen.item_1_lr_padding);
			}
			albumTypeParent.addView(itemParent, lineParams);
		}
	}

	/**
	 * Only redraws the icons and notifies no one; callers read the choice through the getters.
	 */
	public void setSelectPos(int pos) {
		this.selectPos = pos;
		refreshTagView();
	}

	public int getSelectPos() {
		return selectPos;
	}

	public GroupAlbumTag getSelectTag() {
		return tagList.get(selectPos);
	}

	public int getSID() {
		return tagList.get(selectPos).sid;
	}
	
	public String getSIDKey() {
		return tagList.get(selectPos).sid_key;
	}

	/**
	 * Walks the built grid with the same index maths as init. Empty cells fail the pos check and
	 * are skipped, so only real tags get an icon swap.
	 */
	private void refreshTagView() {
		for (int i = 0; i < albumTypeParent.getChildCount(); i++) {
			LinearLayout lineParent = (LinearLayout) albumTypeParent
					.getChildAt(i);
			for (int j = 0; j < lineParent.getChildCount(); j++) {
				int pos = i * TYPE_COLUMN + j;

				if (pos < tagList.size()) {
					View item = lineParent.getChildAt(j);
					ImageView ic = (ImageView) item
							.findViewById(R.id.image_view);
					if (ic != null) {
						int resId = OPOTools.getResourceId(context,
								tagList.get(pos).unSelectedPic);
						if (pos == selectPos) {
							resId = OPOTools.getResourceId(context,
									tagList.get(pos).selectedPic);
						}
						ic.setImageResource(resId);
					}
				}
			}
		}
	}

	/**
	 * Builds a vertical cell with the icon above the label. The icon gets the id image_view so
	 * refreshTagView can find it later.
	 */
	private LinearLayout getMoreMenuItem(int resId, String name) {
		LinearLayout item = new LinearLayout(context);

		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);

		ImageView ic = new ImageView(context);
		ic.setId(R.id.image_view);
		ic.setImageResource(resId);
		item.addView(ic, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setText(name);
		text.setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0, 0);
		text.setTextColor(context.getResources().getColor(R.color.text_four));
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text size is taken in raw pixels, as
		// getDimensionPixelSize returns it.
		text.setTextSize(0,
				context.getResources().getDimensionPixelSize(
						R.dimen.home_more_menu_text));

		item.addView(text, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return item;
	}
}
