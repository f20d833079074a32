/*
 * Lays out template covers as a grid of three per row inside a list. Each list row is one adapter
 * item holding an array of three covers, with nulls filling the end of the last row. The cell
 * height is computed once in the constructor from the screen width, and row views are reused
 * through a ViewHolder. A tap on a cell passes its cover to the subclass's OnItemClick.
 */
package com.android.opo.slides;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.CommonImageLoadListener;
import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public abstract class TemplateListAdapter extends BaseAdapter
{
    /**
     * Cells per row. The three id arrays below must each hold exactly this many entries, because
     * getView indexes them alongside holder arrays of this size.
     */
    private static final int COLUMN = 3;

    private static final int[] IMG_IDS = new int[]
    { R.id.item_pic_1, R.id.item_pic_2, R.id.item_pic_3 };

    private static final int[] PARENT_IDS = new int[]
    { R.id.item_pic_1_parent, R.id.item_pic_2_parent, R.id.item_pic_3_parent };

    private static final int[] TEXT_IDS = new int[]
    { R.id.item_txt_1, R.id.item_txt_2, R.id.item_txt_3 };

    private Context context;

    private List<TemplateCover> lstCover;
    private int itemHeight;

    public TemplateListAdapter(Context context, List<TemplateCover> pLstCover)
    {
        this.context = context;
        this.lstCover = pLstCover;
        // Computed once, so a change in screen width after construction is not picked up.
        itemHeight = getItemHeight();
    }

    @Override
    public int getCount()
    {
        int count = lstCover.size();
        // Rounds up: 7 covers make 2 full rows plus 1 partial row, so 3 rows.
        return (count % COLUMN == 0) ? (count / COLUMN) : ((count / COLUMN) + 1);
    }

    @Override
    public TemplateCover[] getItem(int position)
    {
        TemplateCover[] rowCoverArray = new TemplateCover[COLUMN];
        for(int i = 0; i < rowCoverArray.length; i++)
        {
            int p = (position * COLUMN + i);
            // For the last row of 7 covers (position 2), p runs 6, 7, 8, giving the cover at index
            // 6 and two nulls.
            TemplateCover cover = (p < lstCover.size()) ? lstCover.get(p) : null;
            rowCoverArray[i] = cover;
        }
        return rowCoverArray;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.slide_tpl_list_item, null);
            holder = new ViewHolder();
            for (int i = 0; i < IMG_IDS.length; i++)
            {
                holder.imageArray[i] = (ImageView) convertView.findViewById(IMG_IDS[i]);
                RelativeLayout.LayoutParams likeParams = (RelativeLayout.LayoutParams) holder.imageArray[i].getLayoutParams();
                // Changes the existing params object in place; the new height applies when the row
                // is laid out.
                likeParams.height = itemHeight;
                holder.imageArray[i].setScaleType(ImageView.ScaleType.FIT_XY);
                
                holder.parentArray[i] = (RelativeLayout) convertView.findViewById(PARENT_IDS[i]);
                
                holder.textArray[i] = (TextView) convertView.findViewById(TEXT_IDS[i]);
                holder.textArray[i].setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        TemplateCover[] rowArray = getItem(position);
        
        // Runs on every bind, fresh or recycled, so listeners and images always match the row's
        // current covers.
        for(int i = 0; i < rowArray.length; i++)
        {
            final TemplateCover cover = rowArray[i];
             
            if(cover != null)
            {
                holder.parentArray[i].setVisibility(View.VISIBLE);
                
                String url = cover.url;
                holder.parentArray[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        OnItemClick(cover);
                    }
                });

                ImageLoader.getInstance().displayImage(url, new ImageViewAware(holder.imageArray[i]), null, new CommonImageLoadListener(), null, cover.fileId);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the empty cell's space, so a partial last row
                // stays aligned with the columns above.
                holder.parentArray[i].setVisibility(View.INVISIBLE);
            }
        }
        
        return convertView;
    }

    private int getItemWidth()
    {
        int screenWidth = AppInfoMgr.get().screenWidth;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.slide_tpl_hor_space);

        // Subtracts COLUMN + 1 gaps, one before each cell and one after the last. A 1080 px screen
        // with 30 px gaps gives (1080 - 120) / 3 = 320 px.
        return (int) ((screenWidth - (margin * (COLUMN + 1))) / COLUMN);
    }

    private int getItemHeight()
    {
        int itemWidth = getItemWidth();
        // The height is 5/3 of the width using integer division, so a 320 px width gives 533 px.
        return (itemWidth * 5 / 3);
    }

    private class ViewHolder
    {
        ImageView[] imageArray = new ImageView[COLUMN];
        RelativeLayout[] parentArray = new RelativeLayout[COLUMN];
        TextView[] textArray = new TextView[COLUMN];
    }
    
    public abstract void OnItemClick(TemplateCover cover);
}
