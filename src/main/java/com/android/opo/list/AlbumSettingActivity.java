/*
 * Shows and edits an album's settings: the name and intro fields, photo and member counts, and a
 * five-column grid of member avatars that ends in an add-member tile. onCreate fills the header
 * from the MetreEvent passed in the intent. getMemberList then fetches the members and fresh album
 * fields and refreshes the grid through the shared memberList. Tapping a tile opens the
 * add-member, own-details or friend-details screen for a result, and onActivityResult edits
 * memberList at the remembered clickPositon. Saving posts the edited name and intro, and
 * onClickBack hands the event and the isModify flag back to the caller.
 */
package com.android.opo.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.MetreEvent;
import com.android.opo.home.MyDetailsActivity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.lst.GridViewWithHeaderAndFooter;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Number of grid columns; getPictureWidth also uses it to split the screen width.
	 */
	private static final int COLUMN = 5;
	private GridViewWithHeaderAndFooter gridView;
	private EditText nameEdit;
	private EditText descEdit;
	private TextView photoSizeTxt;
	private TextView memberSizeTxt;
	private RelativeLayout invitedCodeParent;
	private List<UInfo> memberList;
	private MetreEvent event;
	private OPOProgressDialog progressDialog;
	/**
	 * Index in memberList of the last tapped member tile, kept so onActivityResult knows which
	 * entry to change or remove; it is -1 until a member tile is tapped.
	 */
	private int clickPositon = -1;
	private int pictureWidth;
	/**
	 * Set after a successful save or a member removal, and returned to the caller as needRefresh.
	 */
	private boolean isModify = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.set_group_info);
		this.setContentView(R.layout.album_setting);
		this.memberList = new ArrayList<>();
		// The screen relies on a MetreEvent under the "event" extra; its id, name, desc and counts
		// are read below and by every request.
		this.event = (MetreEvent) getIntent().getSerializableExtra("event");
		// Computed before the adapter is attached, so getView already has the tile size.
		this.pictureWidth = this.getPictureWidth();
		
		/*设置标题栏*/
		TitleBar1Controler titleBarCtrler = new TitleBar1Controler(this);
		titleBarCtrler.rightTxt.setText(R.string.save);
		titleBarCtrler.rightTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_center_txt));
		// The activity itself handles this click; onClick starts saveModify only for the
		// title_right_txt id.
		titleBarCtrler.rightTxt.setOnClickListener(this);
		
		/*设置Gridview*/
		View headerView = LayoutInflater.from(this).inflate(R.layout.album_setting_header, null);
		this.gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		this.gridView.setCacheColorHint(0);
		this.gridView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		this.nameEdit = (EditText) headerView.findViewById(R.id.album_name);
		this.descEdit = (EditText) headerView.findViewById(R.id.album_intro);
		this.photoSizeTxt = (TextView) headerView.findViewById(R.id.album_size);
		this.memberSizeTxt = (TextView) headerView.findViewById(R.id.album_member_size);
		this.invitedCodeParent = (RelativeLayout) headerView.findViewById(R.id.invitation_code_parent);
		this.invitedCodeParent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(AlbumSettingActivity.this, GenInvitedCodeActivity.class);
				i.putExtra("event", AlbumSettingActivity.this.event);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		this.gridView.addHeaderView(headerView);
		// The adapter is a field initializer, so it already exists when onCreate runs even though
		// it is declared further down.
		this.gridView.setAdapter(this.adapter);
		this.gridView.setOnItemClickListener(this);
		this.nameEdit.setText(this.event.name);
		this.descEdit.setText(this.event.desc);
		// The counts come from the intent's event at first; the photo count is replaced once the
		// member request returns.
		this.photoSizeTxt.setText(getString(R.string.how_many_photo, this.event.docNum));
		this.memberSizeTxt.setText(getString(R.string.how_many_people, this.event.userNum));
		this.progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
		
		// Runs only after all views and the adapter exist, because its response fills memberList
		// and calls notifyDataSetChanged.
		this.getMemberList();
	}
	
	/**
	 * Fetches the album details with the current user's token and shows the progress dialog until
	 * a response or an error arrives. On success it rebuilds memberList and copies name, desc,
	 * isPublic and docNum into event.
	 */
	private void getMemberList()
	{
		this.progressDialog.show();
		final String token = UserMgr.get().uInfo.token;
		final AlbumDetailRH rh = new AlbumDetailRH(this, token, this.event.id);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>()
		{
			@Override
			public void onResponse(RequestHandler response)
			{
				AlbumSettingActivity.this.progressDialog.dismiss();
				// A non-empty failReason means the request was rejected; the list and the event
				// stay unchanged.
				if (!TextUtils.isEmpty(rh.failReason))
				{
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				}
				else
				{
					// Cleared first so a repeated fetch replaces the list instead of appending to
					// it.
					memberList.clear();
					UInfo myInfo = UserMgr.get().uInfo;
					for (int i=0;i<rh.memberList.size();i++)
					{
						UInfo info = rh.memberList.get(i);
						// When the logged-in user is in the list, the returned avatar URL and file
						// id are copied into UserMgr's UInfo and written to the user-info disk
						// cache, so the local profile matches the album.
						if (info.userId.equals(myInfo.userId))
						{
							myInfo.header.url = info.header.url;
							myInfo.header.fileId = info.header.fileId;
							String filePath = FileMgr.getUInfoCachePath(AlbumSettingActivity.this.getApplicationContext(), myInfo.userId);
							OPOTools.writeOPONodeToDiskCache(filePath, myInfo);
						}
						memberList.add(info);
					}
					event.desc = rh.desc;
					event.isPublic = rh.isPublic;
					event.name = rh.name;
					event.docNum = rh.docNum;
					photoSizeTxt.setText(getString(R.string.how_many_photo, event.docNum));
					AlbumSettingActivity.this.adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				AlbumSettingActivity.this.progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	
	/**
	 * Width of one square tile: the screen width minus six 10dp gaps (one on each side of five
	 * columns), split five ways. Example: with screenWidth 1080 and convertDip2Px(10) returning
	 * 30, (1080 - 180) / 5 = 180 px; integer division drops any remainder.
	 */
	private int getPictureWidth()
	{
		AppInfoMgr gAppInfoMgr = AppInfoMgr.get();
		
		int space = gAppInfoMgr.convertDip2Px(10);
		return (gAppInfoMgr.screenWidth - space*(COLUMN+1))/COLUMN;
	}
	
	/**
	 * One cell per member plus a trailing add-member tile. With 3 members getCount is 4, and
	 * position 3 is the add tile; getItem is only called for positions below memberList.size().
	 */
	private BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return AlbumSettingActivity.this.memberList.size()+1;
		}
		
		@Override
		public UInfo getItem(int position)
		{
			return AlbumSettingActivity.this.memberList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates the cell and caches its child views in a ViewHolder on first use; recycled
			// views reuse that tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(AlbumSettingActivity.this).inflate(R.layout.album_setting_grid_item, null);
				holder = new ViewHolder();
				holder.picParent = (LinearLayout) convertView.findViewById(R.id.item_pic_parent);
				holder.picture = (RoundedImageView) convertView.findViewById(R.id.item_pic);
				holder.name = (TextView) convertView.findViewById(R.id.item_txt);
				holder.addMember = (RelativeLayout) convertView.findViewById(R.id.item_add_member);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Sizes are set again on every call, so both the avatar and the add tile stay
			// pictureWidth square whichever view is recycled. The cast needs addMember to sit in a
			// RelativeLayout.
			holder.picture.setLayoutParams(new LinearLayout.LayoutParams(pictureWidth, pictureWidth));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.addMember.getLayoutParams();
			params.width = pictureWidth;
			params.height = pictureWidth;
			holder.addMember.setLayoutParams(params);
			
			if (position < memberList.size())
			{
				UInfo uInfo = getItem(position);
				holder.picParent.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden part's space, so every cell keeps
				// the same height.
				holder.addMember.setVisibility(View.INVISIBLE);
				holder.name.setText(uInfo.name);
				ImageLoader.getInstance().displayImage(uInfo.header.url, holder.picture);
			}
			else
			{
				holder.picParent.setVisibility(View.INVISIBLE);
				holder.addMember.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	};
	
	private class ViewHolder
	{
		LinearLayout picParent;
		RoundedImageView picture;
		TextView name;
		RelativeLayout addMember;
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the title bar's right text is handled; any other id does nothing.
		switch (v.getId())
		{
			case R.id.title_right_txt:
				saveModify();
				break;
		}
	}
	
	/**
	 * Checks and posts the edited name and intro. An empty name only shows a warning and sends
	 * nothing. On success the same strings are copied into event, isModify is set, and onClickBack
	 * closes the screen with the result.
	 */
	private void saveModify()
	{
		final String name = nameEdit.getText().toString();
		final String desc = descEdit.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			OPOToast.show(R.drawable.ic_warning, R.string.empty_album_name);
		}
		else
		{
			// The shared dialog is switched to the save message before it is shown.
			this.progressDialog.setMessage(R.string.save_loading);
			this.progressDialog.show();
			final AlbumSettingRH rh = new AlbumSettingRH(this, this.event.id, name, desc);
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>()
			{
				@Override
				public void onResponse(RequestHandler response)
				{
					AlbumSettingActivity.this.progressDialog.dismiss();
					if (!TextUtils.isEmpty(rh.failReason))
					{
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					}
					else
					{
						isModify = true;
						OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
						event.name = name;
						event.desc = desc;
						onClickBack();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					AlbumSettingActivity.this.progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				}
			});
			GlobalXUtil.get().sendRequest(request);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result from AlbumAddMemberActivity (code 128) changes nothing here.
		if (requestCode == 128 && resultCode == Activity.RESULT_OK)
		{//添加新成员
		}
		else if (requestCode == 121 && this.clickPositon != -1)
		{//更改个人信息
			// Code 1000 from the own-details screen means the user left the album. That code is
			// passed straight back to the caller, and this screen closes without the event extras.
			if (resultCode == 1000)
			{//退出相册
				this.setResult(resultCode);
				this.finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
			else
			{//使用本地头像
				// Otherwise the tapped tile takes the user's current avatar URL from UserMgr.
				UInfo myInfo = UserMgr.get().uInfo;
				this.memberList.get(clickPositon).header.url = myInfo.header.url;
				this.adapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == 129 && resultCode == 1000)
		{//删除成员
			// Code 129 with 1000 from the friend-details screen removes the tapped member at
			// clickPositon and marks the album as modified.
			this.memberList.remove(this.clickPositon);
			this.adapter.notifyDataSetChanged();
			this.isModify = true;
		}
	}
	
	/**
	 * True only when the first member in the list is the logged-in user; an empty list gives
	 * false. The result sets the state the friend-details screen is opened with.
	 */
	private boolean isAdminister()
	{
		boolean ret = false;
		if (this.memberList.size()>0)
		{
			UInfo info = this.memberList.get(0);
			if (info.userId.equals(UserMgr.get().uInfo.userId))
			{
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
	{
		// Positions at or past the member count are the add-member tile. The current list goes
		// along as a Serializable extra, together with the event id.
		if (position >= memberList.size())
		{//添加成员
			Intent i = new Intent(this, AlbumAddMemberActivity.class);
			i.putExtra("memberList", (Serializable)memberList);
			i.putExtra("eventId", event.id);
			startActivityForResult(i, 128);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else
		{
			// Stored for onActivityResult before either details screen is opened.
			this.clickPositon = position;
			UInfo info = memberList.get(position);
			String myUId = UserMgr.get().uInfo.userId;
			if (info.userId.equals(myUId))
			{//进入个人详情
				Intent i = new Intent(this, MyDetailsActivity.class);
				i.putExtra("eventId", event.id);
				i.putExtra("state", 1);
				startActivityForResult(i, 121);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			else
			{//进入成员详情
				// state is 0 for an ordinary viewer and 2 when isAdminister holds; the own-details
				// screen always gets 1.
				int state = 0;
				if (isAdminister())
				{
					state = 2;
				}
				Intent i = new Intent(this, FriendDetailsActivity.class);
				i.putExtra("userId", info.userId);
				i.putExtra("eventId", event.id);
				i.putExtra("state", state);
				startActivityForResult(i, 129);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Also called after a successful save. It returns RESULT_OK with the possibly edited event and
	 * needRefresh set to isModify, then closes with the back animation.
	 */
	@Override
	public void onClickBack()
	{
		Intent i = new Intent();
		i.putExtra("event", event);
		i.putExtra("needRefresh", isModify);
		setResult(Activity.RESULT_OK, i);
		this.finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
