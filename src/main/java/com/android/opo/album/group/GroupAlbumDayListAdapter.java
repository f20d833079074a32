/*
 * Day-list adapter for group albums. It fills the base adapter's group headers with the date, the
 * uploader's name and avatar, and shows or hides a document's top marker from its top flag. Header
 * views are recycled through a GroupViewHolder kept under the adapter_holder tag, and the bound
 * group is kept under adapter_data.
 */
package com.android.opo.album.group;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAlbumDayListAdapter extends AlbumDayListAdapter {
    /**
     * Avatar options use the loading placeholder for loading, empty and failed states, and decode
     * as RGB_565.
     */
    private DisplayImageOptions headerOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.ic_header_loading)
            .showImageForEmptyUri(R.drawable.ic_header_loading).showImageOnFail(R.drawable.ic_header_loading)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    public GroupAlbumDayListAdapter(BaseActivity act, List<Object> allData) {
        super(act, allData);
    }

    @Override
    protected View getGroup(View v, int pos) {
        GroupViewHolder holder;
        // A new header view is inflated only when no view is recycled; otherwise its holder is
        // read back from the tag.
        if (v == null) {
            v = LayoutInflater.from(act).inflate(
                    R.layout.album_group_day_list_item_head, null);
            holder = new GroupViewHolder(v);
            v.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (GroupViewHolder) v.getTag(R.id.adapter_holder);
        }
        // Every group row must be a GroupAlbumGroup, or this cast throws.
        GroupAlbumGroup group = (GroupAlbumGroup) getItem(pos);
        holder.date.setText(group.getFinalTime(act, currYear));
        holder.name.setText(group.username);
        // The avatar is cached under the header's file id.
        ImageLoader.getInstance().displayImage(group.header.url,
                holder.header, headerOptions, group.header.fileId);
        v.setTag(R.id.adapter_data, group);
        return v;
    }

    @Override
    protected void handleTop(AlbumDoc doc, ImageView top) {
        // Documents here must be GroupAlbumDoc. top 0 hides the marker with INVISIBLE, so it keeps
        // its space and rows stay aligned.
        GroupAlbumDoc albumDoc = (GroupAlbumDoc) doc;
        if (albumDoc.top == 0) {
            top.setVisibility(View.INVISIBLE);
        } else {
            top.setVisibility(View.VISIBLE);
        }
    }

    private class GroupViewHolder {
        RoundedImageView header;
        TextView date, name;

        GroupViewHolder(View rootView) {
            header = (RoundedImageView) rootView
                    .findViewById(R.id.item_header);
            date = (TextView) rootView.findViewById(R.id.item_date);
            name = (TextView) rootView.findViewById(R.id.item_name);
        }
    }
}
