/*
 * Expandable list adapter that shows event pictures grouped by key and lays each group out two
 * pictures per row. Keys in lstKey hold a "year-month-day" date, optionally followed by
 * ",location", and mapEventChildren maps each key to its pictures. getChildrenCount, getChild and
 * isOddRow share one rule: in a group with an odd count, the first row holds a single large
 * picture and the rest pair up. getChildView draws the row that getChild returns, loads its images
 * through the universal image loader, and attaches an OnClickPictureListener carrying the
 * picture's index within the group, which requires the context to be a PictureListActivity.
 */
package com.android.opo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.CommonImageLoadListener;
import com.android.opo.R;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;
import java.util.Map;

public class LifePicListAdapter extends BaseExpandableListAdapter
{
    protected Context context;
    /**
     * Group keys in display order. Each key must have a list in mapEventChildren, because the size
     * lookups do not check for null.
     */
    protected List<String> lstKey;
    protected Map<String, List<EventChildBase>> mapEventChildren;
    /**
     * Captured once, so a header drops its year only when that year equals the year at
     * construction.
     */
    private int currYear;

    public LifePicListAdapter(Context context, List<String> lstKey, Map<String, List<EventChildBase>> mapEventChildren)
    {
        this.context = context;
        this.lstKey = lstKey;
        this.mapEventChildren = mapEventChildren;
        currYear = OPOTools.getCurrYear();
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are not selectable; taps are handled by the listeners on each image.
        return false;
    }
    
    @Override
    public boolean hasStableIds(){return true;}
    
    @Override
    public long getGroupId(int groupPosition){return groupPosition;}

    @Override
    public int getGroupCount()
    {
        return lstKey.size();
    }
    
    @Override
    public String getGroup(int groupPosition)
    {
        return lstKey.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // The row count is the picture count halved and rounded up: 5 pictures give 3 rows, and 4
        // give 2.
        String key = lstKey.get(groupPosition);
        List<EventChildBase> lst = mapEventChildren.get(key);
        int size = lst.size();
        if (size % 2 != 0)
        {
            size = (size / 2) + 1;
        }
        else
        {
            size /= 2;
        }
        return size;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.picture_list_head, null);
            holder = new GroupViewHolder(convertView);
            // The avatar is hidden and side padding added only when a view is inflated, because
            // recycled views keep these settings.
            holder.header.setVisibility(View.GONE);
            int p = context.getResources().getDimensionPixelSize(R.dimen.pic_list_header_txt_padding);
            holder.text1.setPadding(p, 0, p, 0);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        // The first part of the key is the date; a second part, if present, is shown as the
        // location.
        String[] timeAddr = lstKey.get(groupPosition).split(",");
        
        String[] curDate = timeAddr[0].split("-");
        // The date part must have three numeric fields separated by '-', or parseInt or the array
        // index throws. Month 4 and day 9 use the month-day format unless the year differs from
        // currYear, which adds the year.
        int[] intCurDate = new int[]{Integer.parseInt(curDate[0]), Integer.parseInt(curDate[1]), Integer.parseInt(curDate[2])};
        String time = context.getString(R.string.format_m_d, intCurDate[1], intCurDate[2]);
        if (intCurDate[0] != currYear)
        {
            time = context.getString(R.string.format_y_m_d, intCurDate[0], intCurDate[1], intCurDate[2]);
        }
        holder.text1.setText(time);
        // Both branches set the visibility and background, because a recycled header may still
        // show another group's location.
        if (timeAddr.length > 1)
        {
            holder.text2.setVisibility(View.VISIBLE);
            holder.text2.setText(timeAddr[1]);
            holder.txtParent.setBackgroundResource(R.drawable.bg_pl_life_loc);
        }
        else
        {
            holder.txtParent.setBackgroundDrawable(null);
            holder.text2.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * A full-width picture is the screen width minus padding on both sides; a 1080 screen with 20
     * padding gives 1040 wide and 780 high.
     */
    protected int getSinglePicWidth()
    {
        int imgW = AppInfoMgr.get().screenWidth;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.pic_list_item_padding);
        imgW = imgW - padding * 2;
        return imgW;
    }
    
    protected int getSinglePicHeight()
    {
        int w = getSinglePicWidth();
        return w * 3 / 4;
    }
    
    /**
     * Two pictures share the width left after three paddings (left, middle, right); 1080 and 20
     * give (1080-60)/2 = 510 wide and 510*3/4 = 382 high after integer division.
     */
    protected int getDoublePicWidth()
    {
        int imgW = AppInfoMgr.get().screenWidth;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.pic_list_item_padding);
        imgW = (imgW - padding * 3) / 2;
        return imgW;
    }
    
    protected int getDoublePicHeight()
    {
        int w = getDoublePicWidth();
        return w * 3 / 4;
    }
    
    protected class GroupViewHolder
    {
        RoundedImageView header;
        TextView text1, text2;
        LinearLayout txtParent;
        
        GroupViewHolder(View v)
        {
            header = (RoundedImageView) v.findViewById(R.id.pl_header);
            text1 = (TextView) v.findViewById(R.id.pl_header_text1);
            text2 = (TextView) v.findViewById(R.id.pl_header_text2);
            txtParent = (LinearLayout) v.findViewById(R.id.pl_header_txt_parent);
            v.setTag(this);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.picture_list_item, null);
            holder = new ChildViewHolder(convertView);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }
        
        EventChildBase[] itemChildren = getChild(groupPosition, childPosition);
        if (itemChildren.length == 1)
        {//单张图
            // The single layout is used only for the first row of an odd group. The other layout
            // and the divider are hidden explicitly, because the view may be recycled from a pair
            // row.
            holder.doublePicParent.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
            holder.singlePicParent.setVisibility(View.VISIBLE);
            // A type of 1 hides the flag, and any other value shows it.
            if (itemChildren[0].type == 1)
            {
                holder.typeFlag3.setVisibility(View.GONE);
            }
            else
            {
                holder.typeFlag3.setVisibility(View.VISIBLE);
            }
            final ImageView imageView = holder.picture3;
            // A single picture loads from topPicURL and topPicFileId, while pair rows use picURL
            // and picFileId.
            ImageLoader.getInstance().displayImage(itemChildren[0].topPicURL, new ImageViewAware(imageView), null, new CommonImageLoadListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    // The placeholder is set when loading starts, so a recycled view does not keep
                    // showing the previous image.
                    imageView.setImageResource(R.drawable.ic_pic_default_lst_l);
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The loaded bitmap is cropped to the single-picture box computed from the
                    // screen width.
                    OPOTools.cutPhotoToFitView((ImageView)view, loadedImage, getSinglePicWidth(), getSinglePicHeight());
                }
            }, null, itemChildren[0].topPicFileId);
            
            // The single picture is always index 0 within its group.
            holder.picture3.setOnClickListener(new OnClickPictureListener((PictureListActivity) context, groupPosition, 0));
        }
        else
        {
            holder.singlePicParent.setVisibility(View.GONE);
            holder.divide.setVisibility(View.VISIBLE);
            holder.doublePicParent.setVisibility(View.VISIBLE);
            if (itemChildren[0].type == 1)
            {
                holder.typeFlag1.setVisibility(View.GONE);
            }
            else
            {
                holder.typeFlag1.setVisibility(View.VISIBLE);
            }
            if (itemChildren[1].type == 1)
            {
                holder.typeFlag2.setVisibility(View.GONE);
            }
            else
            {
                holder.typeFlag2.setVisibility(View.VISIBLE);
            }
            final ImageView iv1 = holder.picture1, iv2 = holder.picture2;
            ImageLoader.getInstance().displayImage(itemChildren[0].picURL, new ImageViewAware(iv1), null, new CommonImageLoadListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    iv1.setImageResource(R.drawable.ic_pic_default_lst_s);
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    OPOTools.cutPhotoToFitView((ImageView)view, loadedImage, getDoublePicWidth(), getDoublePicHeight());
                }
            }, null, itemChildren[0].picFileId);
            ImageLoader.getInstance().displayImage(itemChildren[1].picURL, new ImageViewAware(iv2), null, new CommonImageLoadListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    iv2.setImageResource(R.drawable.ic_pic_default_lst_s);
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    OPOTools.cutPhotoToFitView((ImageView)view, loadedImage, getDoublePicWidth(), getDoublePicHeight());
                }
            }, null, itemChildren[1].picFileId);
            // Row r of an even group covers indices 2r and 2r+1. In an odd group, index 0 sits
            // alone in row 0, so each pair shifts down by one: with 5 pictures, row 1 gives 2 and
            // 3, minus 1, which is 1 and 2, matching getChild.
            int idx1 = childPosition * 2, idx2 = (childPosition * 2) + 1;
            if (isOddRow(groupPosition))
            {
                idx1--;
                idx2--;
            }
            holder.picture1.setOnClickListener(new OnClickPictureListener((PictureListActivity) context, groupPosition, idx1));
            holder.picture2.setOnClickListener(new OnClickPictureListener((PictureListActivity) context, groupPosition, idx2));
        }
        
        return convertView;
    }
    
    /**
     * True when the group has an odd picture count, which is exactly when its first row holds a
     * single picture.
     */
    private boolean isOddRow(int groupPosition)
    {
        String key = lstKey.get(groupPosition);
        List<EventChildBase> lst = mapEventChildren.get(key);
        int size = lst.size();
        return size % 2 == 1;
    }
    
    protected class ChildViewHolder
    {
        RoundedImageView picture1, picture2, picture3;
        ImageView typeFlag1, typeFlag2, typeFlag3;
        View divide;
        LinearLayout doublePicParent;
        RelativeLayout singlePicParent;
        
        ChildViewHolder(View v)
        {
            picture1 = (RoundedImageView) v.findViewById(R.id.pl_item_img1);
            picture2 = (RoundedImageView) v.findViewById(R.id.pl_item_img2);
            picture3 = (RoundedImageView) v.findViewById(R.id.pl_item_img3);
            
            typeFlag1 = (ImageView) v.findViewById(R.id.pl_item_slide_flag1);
            typeFlag2 = (ImageView) v.findViewById(R.id.pl_item_slide_flag2);
            typeFlag3 = (ImageView) v.findViewById(R.id.pl_item_slide_flag3);
            divide = v.findViewById(R.id.divide);
            
            doublePicParent = (LinearLayout) v.findViewById(R.id.pl_item_double_pic_parent);
            singlePicParent = (RelativeLayout) v.findViewById(R.id.pl_item_single_pic_parent);
            
            // Row heights are fixed at inflation from the screen-width sizes. The casts require
            // both parents to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams singlePicParams = (RelativeLayout.LayoutParams) singlePicParent.getLayoutParams();
            singlePicParams.height = getSinglePicHeight();
            RelativeLayout.LayoutParams doublePicParams = (RelativeLayout.LayoutParams) doublePicParent.getLayoutParams();
            doublePicParams.height = getDoublePicHeight();
            
            v.setTag(this);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public EventChildBase[] getChild(int groupPosition, int childPosition)
    {
        String key = lstKey.get(groupPosition);
        List<EventChildBase> lst = mapEventChildren.get(key);
        if (!isOddRow(groupPosition))//对于非奇数行
        {
            // Row r of an even group holds indices 2r and 2r+1.
            return new EventChildBase[]{lst.get(childPosition * 2), lst.get(childPosition * 2 + 1)};
        }
        else//对于奇数行
        {
            if (childPosition == 0)//首行
            {
                return new EventChildBase[]{lst.get(0)};
            }
            else//非首行
            {
                // Row r (r ≥ 1) of an odd group holds indices 2r-1 and 2r; with 3 pictures, row 1
                // holds 1 and 2.
                return new EventChildBase[]{lst.get(childPosition * 2 - 1), lst.get(childPosition * 2)};
            }
        }
    }
}
