/*
 * Shows a list of titles, each with an optional icon, inside a full-size frame over a translucent
 * dark overlay. A tap on a row reports its index to the listener and then dismisses the dialog,
 * while a tap on the frame outside the list only dismisses it. createContentView builds the frame
 * and ListView and leaves their size and placement to the subclass through setListParam. The
 * constructor then attaches ListAdapter, which reads the title and icon arrays to build each row.
 */
package com.android.opo.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;

/**
 * 列表显示对话框,配置参数请查看 setListParam() 方法
 * 
 */
public abstract class OPOListDialog extends OPODialog {
	protected ListView listView;

	private OnItemClickListener mListener;
	private String[] arrTitle;
	private int[] arrIcon;
	private View background;

	public OPOListDialog(Context context, String[] _arrTitle, int[] _arrIcon,
			OnItemClickListener listener) {
		super(context);
		arrTitle = _arrTitle;
		arrIcon = _arrIcon;
		mListener = listener;
		// listView is assigned only in createContentView, so this line relies on the superclass
		// constructor having already built the content. The adapter is set after the arrays are
		// stored so that getCount sees them.
		listView.setAdapter(new ListAdapter());
	}

	@Override
	protected View createContentView(Context ctx) {

		FrameLayout parent = new FrameLayout(ctx);
		background = new View(getContext());
		background.setBackgroundColor(0x55000000);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView = new ListView(ctx);
		listView.setSelector(getContext().getResources().getDrawable(
				R.drawable.bg_blank));

		FrameLayout.LayoutParams backParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams listParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Subclasses set size and placement on both params here, before the views are added with
		// them; left unchanged, the overlay fills the frame and the list wraps its content.
		setListParam(listParam, backParam);
		parent.addView(background, backParam);
		parent.addView(listView, listParam);
		return parent;
	}

	protected abstract void setListParam(FrameLayout.LayoutParams listParam,
			FrameLayout.LayoutParams backparam);

	public class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrTitle.length;
		}

		@Override
		public Object getItem(int pPos) {
			return arrTitle[pPos];
		}

		@Override
		public long getItemId(int pPos) {
			return pPos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup pParent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				LinearLayout row = new LinearLayout(pParent.getContext());
				holder.icon = new ImageView(pParent.getContext());
				holder.title = new TextView(pParent.getContext());
				row.addView(holder.icon);
				row.addView(holder.title);
				view = row;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(arrTitle[pos]);
			// A null arrIcon hides the icon in every row. Otherwise only positions below
			// arrIcon.length get an icon; for example, three titles with two icons set icons for
			// rows 0 and 1 only.
			if (arrIcon != null) {
				if (pos < arrIcon.length) {
					holder.icon.setBackgroundResource(arrIcon[pos]);
				}
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			// The listener is replaced on each bind so that a recycled row reports its current
			// position, not the one it was first built for.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(pos);
					}
					dismiss();
				}
			});
			view.setBackgroundColor(Color.WHITE);

			return view;
		}

		class ViewHolder {
			TextView title;
			ImageView icon;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int pWhich);
	}

	@Override
	public void show() {
		super.show();
	}
}
