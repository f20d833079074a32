/*
 * Abstract list adapter that turns a list of Message objects into message_list_item rows,
 * recycling row views through ViewHolder. A message with type 2 is shown as an InviteMsg: the
 * inviter's avatar, HTML text naming the inviter and album, and a button that reflects the
 * invitation state. Every other message is shown as a SystemMsg with a fixed icon and plain text.
 * Subclasses must implement onClickSysMsg for link-type system messages and may override
 * agreeInvitation, which does nothing here.
 */
package com.android.opo.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class MessageAdapter extends BaseAdapter
{
    private Context context;
    
    /**
     * Held by reference, not copied; getCount and getItem read it on every call.
     */
    private List<Message> lstMsg;
    
    DisplayImageOptions options;
    
    @SuppressWarnings("deprecation")
    public MessageAdapter(Context context, List<Message> pLstMsg)
    {
        this.context = context;
        lstMsg = pLstMsg;
        
        // Avatar options: cached in memory and on disk, a loading placeholder, RGB_565 decoding (2
        // bytes per pixel instead of 4 for ARGB_8888) and EXIF orientation applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_header_loading)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
    }
    
    @Override
    public int getCount()
    {
        return lstMsg.size();
    }
    
    @Override
    public Message getItem(int position)
    {
        return lstMsg.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.message_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        final Message msg = getItem(position);
        // A recycled row may still show the button from an invite row, so it is hidden first and
        // shown again only for invitation states 0 and 1.
        holder.btn.setVisibility(View.GONE);
        if (msg.type == 2)
        {
            // A message with type 2 must be an InviteMsg and any other a SystemMsg, or these casts
            // throw ClassCastException.
            final InviteMsg inviteMsg = (InviteMsg)msg;
            ImageLoader.getInstance().displayImage(inviteMsg.head.url, holder.header, options, inviteMsg.head.fileId);
            holder.content.setText(Html.fromHtml(context.getString(R.string.album_ask_for_message, inviteMsg.inviter, inviteMsg.albumName)));
            // Clears any link listener that a recycled system-message row left on the content
            // text.
            holder.content.setOnClickListener(null);
            // 0 shows an active agree button, 1 shows an inert agreed label, and any other value
            // leaves the button hidden with no listener.
            switch (inviteMsg.invitation)
            {
                case 0://不确定的
                    holder.btn.setVisibility(View.VISIBLE);
                    holder.btn.setBackgroundResource(R.drawable.btn_message_click);
                    holder.btn.setText(R.string.agree);
                    holder.btn.setTextColor(context.getResources().getColor(R.color.main_color_one));
                    holder.btn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            // 同意相册合并申请
                            agreeInvitation(inviteMsg);
                        }
                    });
                    break;
                case 1://同意
                    holder.btn.setVisibility(View.VISIBLE);
                    holder.btn.setText(R.string.agreed);
                    holder.btn.setBackgroundResource(R.drawable.btn_message_agree);
                    holder.btn.setOnClickListener(null);
                    holder.btn.setTextColor(context.getResources().getColor(R.color.text_one));
                    break;
                default :
                    holder.btn.setOnClickListener(null);
                    break;
            }
        }
        else
        {
            final SystemMsg systemMsg = (SystemMsg)msg;
            holder.content.setText(systemMsg.content);
            // Cancels any avatar load still pending for this recycled view, so a late invite
            // avatar cannot replace the system icon set next.
            ImageLoader.getInstance().cancelDisplayTask(holder.header);
            holder.header.setImageResource(R.drawable.ic_message_system);
            // Only subType 1 makes the text clickable, and a tap does nothing when subContent is
            // empty.
            if (systemMsg.subType == 1)//为跳转链接操作是
            {
                holder.content.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        if (!TextUtils.isEmpty(systemMsg.subContent))
                        {
                            onClickSysMsg(systemMsg.subContent);
                        }
                    }
                });
            }
            else
            {
                holder.content.setOnClickListener(null);
            }
        }
        // Formats msg.time as a date only, with no time of day.
        holder.time.setText(OPOTools.convertTimeStamp2TimeStr(msg.time, "yyyy-MM-dd"));
        return convertView;
    }
    
    /**
     * 同意相册合并申请
     */
    protected void agreeInvitation(InviteMsg inviteMsg)
    {
    }
    
    // 在itemview中的点击事件
    protected abstract void onClickSysMsg(String subContent);
    
    /**
     * Child views of one row, stored as the row's tag so getView can skip findViewById when a row
     * is reused.
     */
    class ViewHolder
    {
        TextView content;
        TextView btn;
        RoundedImageView header;
        TextView time;
        
        public ViewHolder(View v)
        {
            content = (TextView)v.findViewById(R.id.item_content);
            btn = (TextView)v.findViewById(R.id.item_btn);
            header = (RoundedImageView)v.findViewById(R.id.item_header);
            time = (TextView)v.findViewById(R.id.item_time);
            v.setTag(this);
        }
        
    }
}
