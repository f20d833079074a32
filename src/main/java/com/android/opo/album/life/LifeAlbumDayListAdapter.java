/*
 * Day-list adapter for life albums: group headers show a formatted date and, when present, the
 * group's description, and the top marker on documents is always hidden.
 */
package com.android.opo.album.life;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDoc;

import java.util.List;

public class LifeAlbumDayListAdapter extends AlbumDayListAdapter {
    
    public LifeAlbumDayListAdapter(BaseActivity act, List<Object> allData) {
        super(act, allData);
    }

    @Override
    protected View getGroup(View convertView, int groupPosition) {
        // Reuses the holder stored on a recycled view and inflates a new header only when
        // convertView is null.
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.album_life_day_list_item_head, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(R.id.adapter_holder, holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag(R.id.adapter_holder);
        }
        // Visibility is reset on every bind because a recycled view may have been hidden for an
        // earlier group.
        holder.desc.setVisibility(View.VISIBLE);
        holder.date.setVisibility(View.VISIBLE);
        LifeAlbumGroup group = (LifeAlbumGroup)getItem(groupPosition);
        // currYear from the base adapter is passed to getFinalTime to format the date.
        holder.date.setText(group.getFinalTime(act, currYear));
        // A null or empty description hides the line.
        if(TextUtils.isEmpty(group.desc)){
            holder.desc.setVisibility(View.GONE);
        }else{
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(group.desc);
        }
        // The group is stored on the view under adapter_data so later lookups can read it back.
        convertView.setTag(R.id.adapter_data, group);
        return convertView;
    }

    @Override
    protected void handleTop(AlbumDoc doc, ImageView imgTop) {
        // Life album documents never show the top image.
        imgTop.setVisibility(View.GONE);
    }

    private class GroupViewHolder{
        TextView date;
        TextView desc;
        public GroupViewHolder(View convertView) {
            date = (TextView)convertView.findViewById(R.id.item_date);
            desc = (TextView)convertView.findViewById(R.id.item_desc);
        }
        
    }
}
