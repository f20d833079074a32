/*
 * Renders one list row per UInfo for the add-member screen: avatar, name, a check icon and a
 * status label. Each row's state is read from three maps that are the same objects
 * AlbumAddMemberActivity holds. When the activity changes them and calls notifyDataSetChanged,
 * getView redraws every visible row from the new contents. Clicks on the avatar or name go to
 * onClickHeaderAndName, which a concrete subclass supplies. Taps on the row itself are left to the
 * list's item-click handling.
 */
package com.android.opo.list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public abstract class AddMemberListAdapter extends BaseAdapter{

	private AlbumAddMemberActivity act;
	private List<UInfo> lstUser;
	
	/**
	 * References to the activity's maps, keyed by userId; the adapter only reads them, so the
	 * membership tests in getView always see the activity's latest changes.
	 */
	private Map<String, Boolean> mapExitMember;
	private Map<String, Boolean> mapSelectdUser;
	private Map<String, Boolean> mapInvitedUser;
	
	public AddMemberListAdapter(AlbumAddMemberActivity pAct, List<UInfo> pLstUser) {
		super();
		act = pAct;
		lstUser = pLstUser;
		this.mapExitMember = act.mapExistMember;
		this.mapSelectdUser = act.mapSelectedUser;
		this.mapInvitedUser = act.mapInvitatedUser;
	}

	@Override
	public int getCount() {
		return lstUser.size();
	}

	@Override
	public UInfo getItem(int position) {
		return lstUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
		// when convertView is null, otherwise the cached holder is reused, so everything set below
		// must be set again on every call.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.add_member_list_item, null);
			holder = new ViewHolder();
			holder.header = (RoundedImageView) convertView.findViewById(R.id.item_pic);
			holder.userName = (TextView) convertView.findViewById(R.id.item_txt);
			holder.isSelected = (ImageView) convertView.findViewById(R.id.item_is_select);
			holder.isAdded = (TextView) convertView.findViewById(R.id.item_is_exist);
			holder.onClickArea = (LinearLayout) convertView.findViewById(R.id.item_on_click_area);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UInfo info = (UInfo) getItem(position);
		// Loads the avatar asynchronously; clearing the bitmap when loading starts keeps a
		// recycled row from showing the previous user's picture meanwhile, and a failed load falls
		// back to the default header drawable.
		ImageLoader.getInstance().displayImage(info.header.url, new ImageViewAware(holder.header), new SimpleImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
    			((ImageView)view).setImageBitmap(null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				((ImageView)view).setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
    			((ImageView)view).setImageResource(R.drawable.ic_user_header_default);
			}
			
		});
		
		// Listeners are reset on every bind so a recycled row reports the user it currently shows,
		// captured in the final info.
		holder.header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickHeaderAndName(info);
			}
		});
		
		holder.userName.setText(info.name);
		holder.userName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickHeaderAndName(info);
			}
		});
		
		// Status precedence is selected, then existing member, then invited, otherwise plain; for
		// example a user present in both mapSelectdUser and mapInvitedUser shows the check icon
		// with the label hidden.
		if (mapSelectdUser.containsKey(info.userId)) {// item已经被选中
			holder.isSelected.setImageResource(R.drawable.ic_checked);
			holder.isAdded.setVisibility(View.INVISIBLE);
			holder.onClickArea.setClickable(false);
			
		} else if (mapExitMember.containsKey(info.userId)){// 属于原有相册成员
			holder.isSelected.setImageResource(R.drawable.ic_uncheck);
            holder.isAdded.setText(R.string.added);
            holder.isAdded.setVisibility(View.VISIBLE);
            holder.onClickArea.setOnClickListener(null);
            
		} else if (mapInvitedUser.containsKey(info.userId)) {// 已邀请过用户
			holder.isSelected.setImageResource(R.drawable.ic_uncheck);
			holder.isAdded.setText(R.string.invited);
			holder.isAdded.setVisibility(View.VISIBLE);
			holder.onClickArea.setOnClickListener(null);
			
		}else {
			holder.isSelected.setImageResource(R.drawable.ic_uncheck);
			holder.isAdded.setVisibility(View.INVISIBLE);
			holder.onClickArea.setClickable(false);
		}
		
		return convertView;
	}

	class ViewHolder {
		RoundedImageView header;
		TextView userName;
		ImageView isSelected;
		TextView isAdded;
		LinearLayout onClickArea;
	}

	protected abstract void onClickHeaderAndName(UInfo info);
}
