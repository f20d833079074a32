/*
 * Variant of LifePicListAdapter whose group headers show the uploader of the group's first picture
 * instead of a location. It keeps the parent's child rows and index rules. It requires every child
 * to be a MetreEventChild and the context to be a PictureListActivity. Tapping the avatar opens
 * that user's details screen.
 */
package com.android.opo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.android.opo.R;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class MetrePicListAdapter extends LifePicListAdapter
{
    public MetrePicListAdapter(Context context, List<String> lstKey, Map<String, List<EventChildBase>> mapEventChildren)
    {
        super(context, lstKey, mapEventChildren);
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.picture_list_head, null);
            holder = new GroupViewHolder(convertView);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        // Only the part before a comma is used, and each '-' in it is replaced by the month
        // string, so "X-Y" becomes X, the month string, then Y.
        String[] timeHead = lstKey.get(groupPosition).split(",");
        String timeStr = timeHead[0];
        holder.text2.setText(timeStr.replace("-", context.getString(R.string.month)));
        
        // Element 0 of row 0 is the group's first picture whether the group's count is odd or
        // even, so it names the uploader.
        final MetreEventChild event = (MetreEventChild) getChild(groupPosition, 0)[0];
        ImageLoader.getInstance().displayImage(event.headURL, holder.header, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                // The avatar is hidden while loading and shown on completion. If loading fails it
                // stays hidden, because the simple listener does nothing on failure.
                view.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                view.setVisibility(View.VISIBLE);
            }
        });
        holder.header.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OPOTools.toUserDetailsActivity((PictureListActivity)context, event.userId);
            }
        });
        
        holder.text1.setText(event.username);
        
        return convertView;
    }
}
