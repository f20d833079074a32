/*
 * Abstract list adapter that draws one row per group album member, with picture, name and sex
 * icon, and passes row taps to onItemClick, which the creating activity implements. It reads the
 * list it was given directly, so the owner changes that list and then calls notifyDataSetChanged
 * to refresh the rows.
 */
package com.android.opo.album.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class GroupAlbumMemberLstAdapter extends BaseAdapter {

    private Context context;
    private List<GroupAlbumMember> lstMember;
    private DisplayImageOptions options;

    GroupAlbumMemberLstAdapter(Context context, List<GroupAlbumMember> lstMember) {
        this.context = context;
        this.lstMember = lstMember;
        // One shared set of image options: the same loading picture covers loading, an empty url
        // and failure. Images are cached in memory and on disk, and RGB_565 uses two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_header_loading)
                .showImageForEmptyUri(R.drawable.ic_header_loading)
                .showImageOnFail(R.drawable.ic_header_loading)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
    }

    public DisplayImageOptions getImageLoaderOptions() {
        return options;
    }

    @Override
    public int getCount() {
        return lstMember.size();
    }

    @Override
    public GroupAlbumMember getItem(int position) {
        return lstMember.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeating the
        // findViewById lookups.
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.album_group_member_list_item, null);
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        final GroupAlbumMember info = getItem(position);
        ImageLoader.getInstance().displayImage(info.header.url, holder.header, options, info.header.fileId);
        holder.name.setText(info.name);
        // Any sex value other than 1 gets the female icon.
        if (info.sex == 1) {
            holder.sex.setImageResource(R.drawable.ic_male);
        } else {
            holder.sex.setImageResource(R.drawable.ic_famale);
        }
        contentView.setBackgroundResource(R.drawable.item_click_background);
        // The click listener is set again on every bind, so a recycled row always reports the
        // member it now shows.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(info);
            }
        });
        return contentView;
    }

    public abstract void onItemClick(GroupAlbumMember info);

    class ViewHolder {
        RoundedImageView header;
        TextView name;
        ImageView sex;

        ViewHolder(View view) {
            header = (RoundedImageView) view.findViewById(R.id.header);
            name = (TextView) view.findViewById(R.id.title);
            sex = (ImageView) view.findViewById(R.id.flag);
        }
    }
}
