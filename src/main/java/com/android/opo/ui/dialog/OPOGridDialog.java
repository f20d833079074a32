/*
 * Shows a list of objects as a grid of text cells over a translucent full-screen backdrop and
 * reports the chosen index. createContentView builds the layout in code during the base
 * constructor; the constructor then attaches GridAdatper, which reads the list held by reference.
 * A tap on a cell records it in selected, notifies OnItemClickListener when it differs from the
 * previous choice, and dismisses. Window parameters are left to subclasses through
 * setWindowParams.
 */
package com.android.opo.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;

import java.util.List;

public abstract class OPOGridDialog extends OPODialog {
    private List<?> lstObj;
    private static final int DEFALUT_COL = 3;
    /**
     * Index of the last reported choice. It starts at 0, so tapping the first cell before any
     * other choice only dismisses.
     */
    public int selected = 0;
    protected GridView gridView;
    protected View background;
    private GridAdatper adapter;
    private OnItemClickListener listener;
    public OPOGridDialog(Context pContext, List<?> pLstObj, OnItemClickListener pListener) {
        super(pContext);
        lstObj = pLstObj;
        listener = pListener;
        adapter = new GridAdatper();
        // gridView already exists here because the super constructor ran createContentView.
        gridView.setAdapter(adapter);
    }
    /**
     * Does not change DEFALUT_COL, which getCurRow still divides by.
     */
    public void setColumn(int pColumn){
        gridView.setNumColumns(pColumn);
    }
    private int getCurRow(int pos){
        return pos/DEFALUT_COL;
    }
    @Override
    protected View createContentView(Context pContext) {
        FrameLayout parent=new FrameLayout(pContext);
        background = new View(getContext());
        // Black at alpha 0x55. It fills the frame, and a tap on it dismisses, so it acts as the
        // outside-touch area.
        background.setBackgroundColor(0x55000000);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        parent.addView(background, -1, -1);
        LinearLayout li=new LinearLayout(getContext());
        gridView = new GridView(getContext());
        gridView.setNumColumns(DEFALUT_COL);
        gridView.setVerticalSpacing(gAppInfoMgr.convertDip2Px(8));
        gridView.setHorizontalSpacing(gAppInfoMgr.convertDip2Px(15));
        gridView.setSelector(getContext().getResources().getDrawable(R.drawable.bg_blank));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int convertDip2Px = gAppInfoMgr.convertDip2Px(15);
        params.rightMargin = convertDip2Px;
        params.leftMargin = convertDip2Px;
        params.bottomMargin = convertDip2Px;
        params.topMargin = convertDip2Px;
        li.addView(gridView, params);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the grid row takes the full width and only
        // the height its content needs.
        parent.addView(li, -1, -2);
        return parent;
    }
    public void notifyDataSetChanged() {
        // Call this after changing the list passed in, since the adapter reads that list directly.
        adapter.notifyDataSetChanged();

    }

    private class GridAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return lstObj.size();
        }

        @Override
        public Object getItem(int position) {
            return lstObj.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each cell is a bare TextView that also serves as the view of its own holder.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.desc = new TextView(parent.getContext());
                convertView = holder.desc;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            holder.desc.setText(item.toString());
            // The listener is reset on every bind because recycled views move to new positions and
            // the listener captures position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, selected is never updated; in either case the dialog
                    // closes.
                    if (listener != null && selected != position) {
                        selected = position;
                        listener.onItemClick(selected);
                        GridAdatper.this.notifyDataSetChanged();
                    }
                    dismiss();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView desc;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
