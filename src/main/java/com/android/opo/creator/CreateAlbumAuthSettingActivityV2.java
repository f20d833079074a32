/*
 * Lets the user choose who may see a group album (everyone, or only chosen friends taken from the
 * members of other albums) and then sends that choice to the server. getData fetches an album
 * list, and each album with at least one other member becomes a group in an expandable list.
 * Members of an album are fetched only when its group is expanded or its flag is tapped. Flag taps
 * edit mapSeltMember, which the adapter reads to draw check marks. The title bar's right button
 * runs changeAuthRequest, which for a private album chains into inviteFriendRequest before
 * returning the album with RESULT_OK.
 */
package com.android.opo.creator;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumAuthSetRH;
import com.android.opo.album.group.GroupAlbumInvCodeActivity;
import com.android.opo.album.group.GroupAlbumMember;
import com.android.opo.album.group.GroupAlbumMemberRH;
import com.android.opo.album.group.SendInvitationRH;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.ItemView5Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.upload.SimpleAlbumListRH;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateAlbumAuthSettingActivityV2 extends BaseActivity implements
		View.OnClickListener {
	protected TitleBar1Controler titleBar1Controler;
	protected ExpandableListView listView;
	protected GroupAlbum groupAlbum;
	protected OPOProgressDialog progressDialog;
	/**
	 * Used as a set of members counted as already in the album: getInviteUserIds skips them, and
	 * when isInAuthSettingPage returns false their flags are disabled.
	 */
	protected Map<GroupAlbumMember, Boolean> mapCurrAlbumMember = new HashMap<GroupAlbumMember, Boolean>();
	/**
	 * Used as a set of selected members: only presence matters and the value is always true, so
	 * membership goes by GroupAlbumMember's equals and hashCode.
	 */
	protected Map<GroupAlbumMember, Boolean> mapSeltMember = new HashMap<GroupAlbumMember, Boolean>();
	/**
	 * Member list per album. An entry is added with an empty list when the album is listed, and an
	 * empty list means its members have not been fetched yet.
	 */
	protected Map<SimpleAlbum, List<GroupAlbumMember>> mapAlbumMember = new HashMap<SimpleAlbum, List<GroupAlbumMember>>();
	/**
	 * Group order of the list; the current album, if returned, is moved to index 0.
	 */
	protected List<SimpleAlbum> lstAlbum = new ArrayList<SimpleAlbum>();
	protected int timeE = 0;
	private DisplayImageOptions options;
	
	protected ItemView5Controler allUserParent;
	protected ItemView5Controler allAlbumFriendParent;
	protected RelativeLayout invWechatParent;
	protected LinearLayout allAlbumFriendContent;
	/**
	 * Working visibility choice: 1 means everyone and 0 means only chosen friends. It is copied
	 * into groupAlbum only after the server accepts it.
	 */
	protected int isPublic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_group_list_v2);

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_header_loading)
				.showImageForEmptyUri(R.drawable.ic_header_loading)
				.showImageOnFail(R.drawable.ic_header_loading).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		// The caller must pass the album under "album"; its isPublic seeds the working value.
		groupAlbum = (GroupAlbum) getIntent().getSerializableExtra("album");
		isPublic = groupAlbum.isPublic;
		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.loading_dialog_msg);
		titleBar1Controler = new TitleBar1Controler(this);
		setTitleBar1Controler();

		listView = (ExpandableListView) findViewById(R.id.list_view);

		listView.setGroupIndicator(null);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		listView.setDividerHeight(0);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false keeps the default expand behaviour, so an unfetched album
				// expands empty at first; getMembers then expands it again once the members
				// arrive.
				SimpleAlbum album = lstAlbum.get(groupPosition);
				if (mapAlbumMember.get(album).size() == 0
						&& album.userNum != 0) {
					getMembers(album, false, groupPosition);
				}
				return false;
			}
		});

		// The header is added before setAdapter. addHeader's refreshHeader already calls the
		// adapter, which works because the adapter is a field initialised at construction.
		addHeader();
		listView.setAdapter(adapter);

		getData();
	}
	
	protected void setTitleBar1Controler() {
		titleBar1Controler.centerTxt.setText(R.string.permission_setting);
		titleBar1Controler.rightTxt.setText(R.string.finish_and_upload_pic);
		titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 500 limit applies only to a private album and counts new invitees only, not
				// members already in the album.
				if(isPublic == 0 && getInviteUserIds().size() > 500){//不公开才判断
					OPOToast.show(R.drawable.ic_warning, getString(R.string.more_than_max_inv_friend_count, 500));
				}else{
					changeAuthRequest();
				}
			}
		});
	}

	protected void addHeader() {
		View headerView = View.inflate(this, R.layout.album_group_auth_set_header_v2, null);
		
		allUserParent = new ItemView5Controler(headerView.findViewById(R.id.all_user_parent), R.string.open_all);
		allUserParent.setOnClickListener(this);
		
		allAlbumFriendParent = new ItemView5Controler(headerView.findViewById(R.id.all_album_friend_parent), R.string.all_album_friend);
		allAlbumFriendParent.setOnClickListener(this);
		
		invWechatParent = (RelativeLayout)headerView.findViewById(R.id.inv_wchat_parent);
		invWechatParent.setOnClickListener(this);
		
		allAlbumFriendContent = (LinearLayout)headerView.findViewById(R.id.only_member_auth_content);
		
		listView.addHeaderView(headerView);
		refreshHeader();
	}
	
	/**
	 * Syncs both option flags with isPublic. Closing the friends option makes getGroupCount return
	 * 0, so every album group disappears; reopening it restores them with their selections intact.
	 */
	protected void refreshHeader() {
		if(isPublic == 0){
			allUserParent.showOrHideFlag(false);
			allAlbumFriendParent.showOrHideFlag(true);
			allAlbumFriendParent.open();
			allAlbumFriendContent.setVisibility(View.VISIBLE);
			
		}else{
			allUserParent.showOrHideFlag(true);
			allAlbumFriendParent.showOrHideFlag(false);
			allAlbumFriendParent.close();
			allAlbumFriendContent.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_user_parent:
			
			// Switching options does not clear mapSeltMember, so choosing friends again shows the
			// earlier picks.
			isPublic = 1;
			refreshHeader();
			break;
			
		case R.id.all_album_friend_parent:
			
			isPublic = 0;
			refreshHeader();
			break;
			
		case R.id.inv_wchat_parent:
			
			Intent i = new Intent(this, GroupAlbumInvCodeActivity.class);
			i.putExtra("album", groupAlbum);
			startActivity(i);
			this.enterAnim();
			break;
			
		default:
			break;
		}
	}

	/**
	 * isRemoveCurrAlbum returns false here, so no album id is passed; an override can pass the
	 * current album's id instead.
	 */
	protected void getAlbumList() {
		String albumId = null;
		if(isRemoveCurrAlbum()){
			albumId = groupAlbum.id;
		}
		final SimpleAlbumListRH rh = new SimpleAlbumListRH(this, timeE,
				albumId, 1);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							// 如果服务器错误
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							for (int i = 0; i < rh.uploadAlbums.size(); i++) {
								SimpleAlbum sa = rh.uploadAlbums.get(i);
								//已有的人去掉自己（自己不能给自己授权，不能给要操作的记录授权）
								sa.userNum--;
								// Example: an album whose userNum is 1 drops to 0 and is skipped,
								// because there is no one to pick from it.
								if (sa.userNum > 0) {
									if (!sa.albumId.equals(groupAlbum.id)) {
										lstAlbum.add(sa);
									}else{
										lstAlbum.add(0, sa);
									}
									// Each listed album gets a map entry here, so the adapter's
									// map lookups for lstAlbum entries find a list.
									mapAlbumMember.put(
											rh.uploadAlbums.get(i),
											new ArrayList<GroupAlbumMember>());
								}
							}
							refreshHeader();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						progressDialog.dismiss();
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	protected void getData() {
		progressDialog.show();
		getAlbumList();
	}

	/**
	 * Returns the selected members minus those already in the album. Collecting user ids into a
	 * set means a userId that appears under two albums counts once toward the limit.
	 */
	protected Set<String> getInviteUserIds() {
		Set<String> setUserIds = new HashSet<String>();
		for (GroupAlbumMember member : mapSeltMember.keySet()) {
			if (!mapCurrAlbumMember.containsKey(member)) {
				setUserIds.add(member.userId);
			}
		}
		return setUserIds;
	}

	/**
	 * The progress dialog stays up through the chained invite request and is dismissed only when
	 * the chain ends or fails.
	 */
	private void changeAuthRequest() {
		progressDialog.show();
		final GroupAlbumAuthSetRH rh = new GroupAlbumAuthSetRH(this,
				groupAlbum.id, 0, isPublic);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						if (!TextUtils.isEmpty(rh.failReason)) {
							// 如果服务器错误
							progressDialog.dismiss();
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							// The choice is committed to groupAlbum only after the server accepts
							// it, and the updated groupAlbum is returned by doSuccess.
							groupAlbum.isPublic = isPublic;
							if(groupAlbum.isPublic == 0){
								inviteFriendRequest();
							}else{
								progressDialog.dismiss();
								doSuccess();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	private void inviteFriendRequest() {
		final SendInvitationRH rh = new SendInvitationRH(this, groupAlbum.id,
				getInviteUserIds());
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							// 如果服务器错误
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							doSuccess();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	/**
	 * Returns RESULT_CANCELED without the album, so the caller gets no updated album.
	 */
	@Override
	public void onClickBack() {
		setResult(RESULT_CANCELED);
		super.onClickBack();
	}

	/**
	 * Returns the updated album under "album" with RESULT_OK.
	 */
	protected void doSuccess() {
		Intent i = new Intent();
		i.putExtra("album", groupAlbum);
		setResult(RESULT_OK, i);
		finish();
		this.enterAnim();
	}
	
	/**
	 * Hook that is true here. Returning false hides the selection count and disables the flags of
	 * members already in the album, and of albums whose members all are.
	 */
	protected boolean isInAuthSettingPage() {
		return true;
	}

	protected boolean isRemoveCurrAlbum() {
		return false;
	}

	/**
	 * Appends the fetched members to the album's list; both callers reach it only while that list
	 * is empty. sa.userNum is replaced by the real fetched count. With isSelect false the group at
	 * groupPositon is expanded; with isSelect true every fetched member is selected instead, and
	 * the position -1 is not used.
	 */
	private void getMembers(final SimpleAlbum sa, final boolean isSelect,
			final int groupPositon) {
		// 获取全部ID
		progressDialog.show();
		final GroupAlbumMemberRH rh = new GroupAlbumMemberRH(this, sa.albumId,
				UserMgr.get().uInfo.userId);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							// 如果服务器错误
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							for (GroupAlbumMember member : rh.lstMember) {
								mapAlbumMember.get(sa).add(member);
							}
							sa.userNum = rh.lstMember.size();
							if (!isSelect) {
								listView.expandGroup(groupPositon);
							} else {
								for (GroupAlbumMember member : rh.lstMember) {
									mapSeltMember.put(member, true);
								}
								refreshHeader();
							}
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	/**
	 * Returns {selected, already in album} for the album's fetched members. Example: 3 members, 2
	 * selected, 1 already present gives {2, 1}. An unfetched album gives {0, 0}.
	 */
	private int[] getAlbumSelectedMember(SimpleAlbum sa) {
		int selectedNum = 0;
		int containNum = 0;
		for (GroupAlbumMember member : mapAlbumMember.get(sa)) {
			if (mapSeltMember.containsKey(member)) {
				selectedNum++;
			}
			if(mapCurrAlbumMember.containsKey(member)){
				containNum++;
			}
		}
		return new int[]{selectedNum, containNum};
	}

	protected BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

		@Override
		public int getGroupCount() {
			// The null check covers calls made before addHeader creates the controller.
			int size = lstAlbum.size();
			if (allAlbumFriendParent != null && !allAlbumFriendParent.isOpen()){
				size = 0;
			}
			return size;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mapAlbumMember.get(getGroup(groupPosition)).size();
		}

		@Override
		public SimpleAlbum getGroup(int groupPosition) {
			return lstAlbum.get(groupPosition);
		}

		@Override
		public GroupAlbumMember getChild(int groupPosition, int childPosition) {
			return mapAlbumMember.get(getGroup(groupPosition)).get(
					childPosition);
		}

		// Ids are all 0 and hasStableIds returns false, so the list does not rely on ids.
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@TargetApi(11)
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(CreateAlbumAuthSettingActivityV2.this,
						getGroupLayoutId(), null);
				viewHolder = new GroupViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}

			final SimpleAlbum sa = getGroup(groupPosition);
			viewHolder.name.setText(sa.albumName);
			final int[] selectAndContainNum = getAlbumSelectedMember(sa);
			final int selectNum = selectAndContainNum[0];
			int containNum = selectAndContainNum[1];
			boolean canClick = true;
			// When isInAuthSettingPage returns false the count is hidden. A group whose members
			// are all already in the album is disabled, e.g. userNum 4 and containNum 4.
			if(!isInAuthSettingPage()){
				viewHolder.num.setText("");
				if(containNum == sa.userNum){
					canClick = false;
				}
			}else{
				viewHolder.num.setText(Html.fromHtml(getString(
						R.string.member_list_num_format, selectNum, sa.userNum)));
			}
			
			if(canClick){
				// The full check appears only when every member is selected. An unfetched album
				// has selectNum 0 against a positive userNum, so it shows unselected.
				if (selectNum == sa.userNum && sa.userNum != 0) {
					viewHolder.flag.setImageResource(R.drawable.ic_select_circle);
				} else {
					viewHolder.flag.setImageResource(R.drawable.ic_unselect_circle_2);
				}
				
				// selectNum is captured at bind time. Every selection change calls
				// notifyDataSetChanged, which rebinds the view, so the captured count stays
				// current.
				viewHolder.flag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sa.userNum != 0) {
							onClickGroupFlag(sa, selectNum);
							refreshHeader();
						}
					}
				});
				
			}else{
				viewHolder.flag.setImageResource(R.drawable.ic_unenable_circle);
				// The listener is cleared because a recycled view could otherwise keep a previous
				// album's listener.
				viewHolder.flag.setOnClickListener(null);
			}
			

			// setRotation needs API 11, hence the TargetApi annotation on this method.
			if (isExpanded) {
				viewHolder.arrow.setRotation(90);
			} else {
				viewHolder.arrow.setRotation(0);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(CreateAlbumAuthSettingActivityV2.this,
						getChildLayoutId(), null);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			final GroupAlbumMember info = getChild(groupPosition,
					childPosition);
			ImageLoader.getInstance().displayImage(info.header.url,
					holder.header, options, info.header.fileId);

			holder.name.setText(info.name);
			final SimpleAlbum sa = getGroup(groupPosition);
			boolean canClicked = true;
			// When isInAuthSettingPage returns false, members already in the album are shown
			// disabled and cannot be toggled.
			if(!isInAuthSettingPage()){
				if(mapCurrAlbumMember.containsKey(info)){
					canClicked = false;
				}
			}
			if(canClicked){
				if (mapSeltMember.containsKey(info)) {
					holder.flag.setImageResource(R.drawable.ic_select_circle);
				} else {
					holder.flag.setImageResource(R.drawable.ic_unselect_circle_2);
				}
				
				holder.flag.setOnClickListener(new View.OnClickListener() {// 加监听
							@Override
							public void onClick(View v) {
								onClickChildFlag(sa, info);
								refreshHeader();
							}
						});
			}else{
				holder.flag.setImageResource(R.drawable.ic_unenable_circle);
				holder.flag.setOnClickListener(null);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};

	/**
	 * Toggles one member's selection and redraws, so the group's count and check mark update.
	 */
	private void onClickChildFlag(SimpleAlbum sa, GroupAlbumMember member) {
		if (mapSeltMember.containsKey(member)) {
			mapSeltMember.remove(member);
		} else {
			mapSeltMember.put(member, true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * If every member is selected, all are deselected; otherwise all are selected. Example: 5
	 * members with 3 selected become 5 selected. An unfetched album (selectedNum 0, userNum above
	 * 0) takes the fetch branch, and getMembers selects everyone once the list arrives.
	 */
	private void onClickGroupFlag(SimpleAlbum sa, int selectedNum) {
		if (selectedNum == sa.userNum) {
			for (GroupAlbumMember m : mapAlbumMember.get(sa)) {
				mapSeltMember.remove(m);
			}
			adapter.notifyDataSetChanged();
		} else {
			// 判断是否已经获取到ID，如果没有就去获取
			List<GroupAlbumMember> members = mapAlbumMember.get(sa);
			if (members.size() > 0) {
				for (GroupAlbumMember member : members) {
					mapSeltMember.put(member, true);
				}
				adapter.notifyDataSetChanged();
			} else {
				// 获取全部ID
				getMembers(sa, true, -1);
			}
		}
	}

	/**
	 * Layout hook; an override must keep the ids that GroupViewHolder looks up.
	 */
	protected int getGroupLayoutId() {
		return R.layout.album_group_member_list_group_v2;
	}

	/**
	 * Layout hook; an override must keep the ids that ChildViewHolder looks up.
	 */
	protected int getChildLayoutId() {
		return R.layout.album_group_member_list_child_v2;
	}

	/**
	 * Caches a group row's views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	protected class GroupViewHolder {

		public ImageView flag;
		public ImageView arrow;
		public TextView name;
		public TextView num;

		public GroupViewHolder(View v) {
			flag = (ImageView) v.findViewById(R.id.flag);
			arrow = (ImageView) v.findViewById(R.id.arrow);
			name = (TextView) v.findViewById(R.id.name);
			num = (TextView) v.findViewById(R.id.number);
		}
	}

	protected class ChildViewHolder {

		public ImageView flag;
		public RoundedImageView header;
		public TextView name;

		public ChildViewHolder(View v) {
			flag = (ImageView) v.findViewById(R.id.flag);
			header = (RoundedImageView) v.findViewById(R.id.header);
			name = (TextView) v.findViewById(R.id.name);
		}
	}
}
