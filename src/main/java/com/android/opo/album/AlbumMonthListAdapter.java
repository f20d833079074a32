/*
 * Feeds a ListView showing an album's photos by month. Each position holds one of three kinds of
 * item: an Album shown as a header, an AlbumMonthGroup shown as a date row, or an array of
 * AlbumMonthDoc shown as a row of thumbnails. getItemViewType picks the kind from the item's
 * class, and getView hands the work to a builder for that kind. Each builder reuses a recycled
 * view through a holder kept in the view's tag. The square thumbnail size is computed once in the
 * constructor, shared by every row holder and exposed to callers. Subclasses can override the
 * thumbnail click hook and the image loading.
 */
package com.android.opo.album;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumMonthListAdapter extends BaseAdapter {
	/**
	 * View type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	private final int HEADER = 0;
	private final int GROUP = 1;
	private final int PICTURE = 2;

	protected BaseActivity act;
	protected List<Object> allDatas;
	protected int pictureSpan;
	protected int leftPadding;
	protected int currYear;
	private int column;
	/**
	 * Each inner array is one thumbnail column, holding the ids of its parent layout, image, count
	 * text and state icon, in that order. The number of inner arrays sets the column count.
	 */
	protected int[][] ITEM_IDS = { { R.id.item_parent_1, R.id.item_pic_1, R.id.item_text_1, R.id.item_pic_state_1 },
			{ R.id.item_parent_2, R.id.item_pic_2, R.id.item_text_2, R.id.item_pic_state_2 },
			{ R.id.item_parent_3, R.id.item_pic_3, R.id.item_text_3, R.id.item_pic_state_3 },
			{ R.id.item_parent_4, R.id.item_pic_4, R.id.item_text_4, R.id.item_pic_state_4 } };
	protected Point pictureSize;
	private DisplayImageOptions options;

	public AlbumMonthListAdapter(BaseActivity act, List<Object> allDatas) {
		super();
		this.act = act;
		this.allDatas = allDatas;
		leftPadding = act.getResources().getDimensionPixelSize(R.dimen.al_head_lr_margin);
		// Half the item padding; gaps between cells and between rows use twice this value.
		pictureSpan = act.getResources().getDimensionPixelSize(R.dimen.al_item_padding) / 2;
		currYear = OPOTools.getCurrYear();
		column = ITEM_IDS.length;
		pictureSize = computePictureSize();

		// Images are cached in memory and on disk. A recycled ImageView is cleared before loading,
		// so it does not keep showing the previous row's picture. EXIF parameters are honoured
		// when decoding.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).build();
	}

	private Point computePictureSize() {
		// Screen width minus both outer margins and the three inner gaps, split across four
		// columns. For example, width 1080, leftPadding 30 and pictureSpan 10 give (1080 - 60 -
		// 60) / 4 = 240 px square.
		int width = (AppInfoMgr.get().screenWidth - leftPadding * 2 - pictureSpan * 2 * (column - 1)) / 4;
		int height = width;
		return new Point(width, height);
	}

	public Point getPictureSize() {
		return pictureSize;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public int getCount() {
		return allDatas.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// Positions past the end yield null, which isLastChild relies on to detect the final row.
		if (position < getCount())
			item = allDatas.get(position);
		return item;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three type codes so the ListView only hands back a convertView built for
		// the same type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// Anything that is neither an Album nor an AlbumMonthGroup is treated as a picture row,
		// which getPicture casts to AlbumMonthDoc[].
		return item instanceof Album ? HEADER : (item instanceof AlbumMonthGroup ? GROUP : PICTURE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View view;
		int type = getItemViewType(position);
		switch (type) {
		case HEADER:
			view = getHeader(convertView);
			break;
		case GROUP:
			view = getGroup(convertView, position);
			break;
		case PICTURE:
			view = getPicture(convertView, position);
			break;
		default:
			view = getHeader(convertView);
			break;
		}
		return view;
	}

	private View getHeader(View convertView) {
		HeaderViewHolder holder;
		// The header view is built and refreshed only when the host is an AlbumActivity; otherwise
		// convertView is returned as it came.
		if (act instanceof AlbumActivity) {
			if (convertView == null) {
				convertView = new AlbumListHeaderView((AlbumActivity) act);
				holder = new HeaderViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			((AlbumListHeaderView) holder.v).refresh();
		}

		return convertView;
	}

	protected View getGroup(View convertView, int position) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.album_month_list_item_head, null);
			holder = new GroupViewHolder(convertView);
			// Holder and data are stored under separate tag keys, so the bound item can be read
			// back from the view.
			convertView.setTag(R.id.adapter_holder, holder);
		} else
			holder = (GroupViewHolder) convertView.getTag(R.id.adapter_holder);
		AlbumMonthGroup group = (AlbumMonthGroup) getItem(position);
		holder.date.setText(group.getFinalTime(act, currYear));
		convertView.setTag(R.id.adapter_data, group);
		return convertView;
	}

	protected boolean isLastChild(int position) {
		Object item = getItem(position + 1);
		// If the next position is past the end or holds an AlbumGroup, this row is the last of its
		// section.
		return item == null || item instanceof AlbumGroup;
	}

	protected View getPicture(View convertView, int position) {
		final ChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.album_month_list_item, null);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(R.id.adapter_holder, holder);
		} else
			holder = (ChildViewHolder) convertView.getTag(R.id.adapter_holder);
		final AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) getItem(position);
		for (int i = 0; i < docRow.length; i++) {
			final AlbumMonthDoc doc = docRow[i];
			// The placeholder colour depends on the cell's overall index; for example, row 3,
			// column 2 asks for colour 4 * 3 + 2 = 14.
			int color = AppInfoMgr.get().getPicLoadingColor(ITEM_IDS.length * position + i);
			if (doc != null) {
				holder.parents[i].setVisibility(View.VISIBLE);
				holder.texts[i].setText(String.valueOf(doc.count));
				holder.pictures[i].setBackgroundColor(color);
				displayImage(holder.pictures[i], doc);
				// A fresh listener on each bind captures this row's doc, so a recycled cell never
				// opens the doc it showed before.
				holder.pictures[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onClickAlbumMonthDoc(doc);
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's width, so a short final row
				// stays aligned with the full rows above.
				holder.parents[i].setVisibility(View.INVISIBLE);
				convertView.setOnClickListener(null);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.parents[i].getLayoutParams();
			// The last row of a section gets the outer margin below it; other rows get one inner
			// gap.
			if (isLastChild(position))
				params.bottomMargin = leftPadding;
			else
				params.bottomMargin = pictureSpan * 2; // 行之间
		}
		convertView.setTag(R.id.adapter_data, docRow);
		return convertView;
	}

	/**
	 * Empty hook called with the tapped thumbnail's doc; subclasses override it to react.
	 */
	protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
	}

	protected void displayImage(ImageView v, AlbumMonthDoc doc) {
		ImageLoader.getInstance().displayImage(doc.picture.url, v, options, doc.picture.fileId);
	}

	public class ChildViewHolder {
		public ImageView[] pictures;
		public RelativeLayout[] parents;
		public TextView[] texts;
		public ImageView[] stateIv;

		public ChildViewHolder(View v) {
			pictures = new ImageView[ITEM_IDS.length];
			parents = new RelativeLayout[ITEM_IDS.length];
			texts = new TextView[ITEM_IDS.length];
			stateIv = new ImageView[ITEM_IDS.length];
			for (int i = 0; i < pictures.length; i++) {
				parents[i] = (RelativeLayout) v.findViewById(ITEM_IDS[i][0]);
				// Each cell is sized to the shared square thumbnail size once, when the row is
				// first inflated.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parents[i].getLayoutParams();
				params.width = pictureSize.x;
				params.height = pictureSize.y;
				pictures[i] = (ImageView) v.findViewById(ITEM_IDS[i][1]);
				texts[i] = (TextView) v.findViewById(ITEM_IDS[i][2]);
				stateIv[i] = (ImageView) v.findViewById(ITEM_IDS[i][3]);
			}
		}
	}

	public class GroupViewHolder {
		public TextView date;
		public ImageView stateIv;
		public LinearLayout stateLl;

		public GroupViewHolder(View v) {
			date = (TextView) v.findViewById(R.id.item_date);
			stateIv = (ImageView) v.findViewById(R.id.item_pic_state);
			stateLl = (LinearLayout) v.findViewById(R.id.item_ll);
		}

	}

	private class HeaderViewHolder {
		View v;

		public HeaderViewHolder(View v) {
			this.v = v;
		}

	}
}
