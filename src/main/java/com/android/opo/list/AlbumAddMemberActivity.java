/*
 * Lets the user pick people to invite into an album. onCreate records the album's current members
 * and then loads the friend list; a search can replace that list, and back restores it. Tapping a
 * row toggles the user in mapSelectedUser, and the send button posts every selected id; on success
 * those ids move into mapInvitatedUser. AddMemberListAdapter reads the three maps directly, so
 * each change is followed by notifyDataSetChanged. Every network call shows progressDialog and
 * dismisses it in both the success and the error listener.
 */
package com.android.opo.list;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.FriendListRH;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumAddMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleBar1Controler titlebarCtrler;
	
	private Button btnSearch;
	private Button btnSend;
	
	private EditText editKeyword;
	private ListView listView;
	
	private OPOProgressDialog progressDialog;
	
	private String albumId;
	
	private AddMemberListAdapter adapter;
	
	/**
	 * All three maps use userId as key and only the key's presence matters; every value put is
	 * true.
	 */
	protected Map<String, Boolean> mapExistMember = new HashMap<String, Boolean>();// 已经存在相册中的用户信息
	protected Map<String, Boolean> mapSelectedUser = new HashMap<String, Boolean>();// 已经被选择的用户信息
	protected Map<String, Boolean> mapInvitatedUser = new HashMap<String, Boolean>();// 已经被邀请的用户信息
	
	private List<UInfo> myFriendList = new ArrayList<UInfo>();
	
	/**
	 * True while the list shows myFriendList, false while it shows search results; onClickBack
	 * uses it to decide whether back leaves the screen.
	 */
	private boolean isFriendList = true;//是否显示好友列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_member);
		setContentView(R.layout.add_member);
		
		titlebarCtrler = new TitleBar1Controler(this);
		
		// Expects the album's current members under "memberList" and the album id under "eventId";
		// only the member ids are kept, as keys of mapExistMember.
		List<UInfo> lstExistMember = (List<UInfo>) getIntent().getSerializableExtra("memberList");
		albumId = getIntent().getStringExtra("eventId");
		
		for (int i = 0; i < lstExistMember.size(); i++) {
			UInfo info = lstExistMember.get(i);
			mapExistMember.put(info.userId, true);
		}
		
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
		
		btnSearch = (Button) findViewById(R.id.search_btn);
		btnSend = (Button) findViewById(R.id.send_btn);
		
		editKeyword = (EditText) findViewById(R.id.id_or_mobile_edit);
		
		btnSend.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.upload_fold_lst_divider)));
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(true);
		// An empty footer, with footer dividers enabled, makes the list draw a divider under the
		// last row as well.
		listView.addFooterView(new View(this));
		listView.setOnItemClickListener(this);
		
		getFriendList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			searchUser();
			break;
		case R.id.send_btn:
			sendInvitation();
			break;
		}
	}
	
	private void sendInvitation() {
		// keySet is a live view of mapSelectedUser, so removing through its iterator on success
		// empties the selection while each id is copied into mapInvitatedUser.
		final Set<String> setUserIds = mapSelectedUser.keySet();
		if (setUserIds.size() > 0) {
			progressDialog.show();
			final SendInvitationRH rh = new SendInvitationRH(this, albumId, setUserIds);
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

				@Override
				public void onResponse(RequestHandler response) {
					progressDialog.dismiss();
					// A non-empty failReason means the handler reported a failure; the selection
					// is left as it is, so the same users can be sent again.
					if (!TextUtils.isEmpty(rh.failReason)) {
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					} else {
						Iterator<String> it = setUserIds.iterator();
						while (it.hasNext()) {
							String userId = it.next();
							mapInvitatedUser.put(userId, true);
							// 通过迭代器移除, 避免遍历时修改集合
							it.remove();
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
			
			GlobalXUtil.get().sendRequest(request);
		} else {
			// With nothing selected no request is sent.
			OPOToast.show(R.drawable.ic_warning, R.string.pls_select_user_to_advite);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 129 is the request code used by toFriendDetailsActivity. An OK result carrying a userId
		// moves that user from selected to invited. adapter can still be null here if the friend
		// list has not loaded yet.
		if (requestCode == 129 && resultCode == RESULT_OK && data != null) {
			String userId = data.getStringExtra("userId");
			mapSelectedUser.remove(userId);
			mapInvitatedUser.put(userId, true);
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void getFriendList() {
		progressDialog.show();
		final FriendListRH rh = new FriendListRH(this);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					// Kept in myFriendList, not only in the adapter, so onClickBack can show it
					// again after a search without another request.
					myFriendList.clear();
					myFriendList.addAll(rh.friendList);
					adapter = new AddMemberListAdapter(AlbumAddMemberActivity.this, myFriendList) {
						
						@Override
						protected void onClickHeaderAndName(UInfo info) {
							toFriendDetailsActivity(info);
						}
					};
					listView.setAdapter(adapter);
					isFriendList = true;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		
		GlobalXUtil.get().sendRequest(request);
	}

	private void searchUser() {
		String keyword = editKeyword.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			OPOToast.show(R.drawable.ic_warning, R.string.please_edit_keyword); 
		} else {
			progressDialog.show();
			final SearchUserRH rh = new SearchUserRH(this, keyword);
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

				@Override
				public void onResponse(RequestHandler response) {
					progressDialog.dismiss();
					if (!TextUtils.isEmpty(rh.failReason)) {
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					} else {
						// The search adapter wraps rh.searchResult directly; an empty result still
						// replaces the list, leaving it blank, and also shows the not-found toast.
						adapter = new AddMemberListAdapter(AlbumAddMemberActivity.this, rh.searchResult) {

							@Override
							protected void onClickHeaderAndName(UInfo info) {
								toFriendDetailsActivity(info);
							}
						};
						listView.setAdapter(adapter);
						
						if (rh.searchResult.size() < 1) {
							OPOToast.show(R.drawable.ic_warning, R.string.user_not_found);
						}
						isFriendList = false;
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				}
			});
			
			GlobalXUtil.get().sendRequest(request);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UInfo info = (UInfo) parent.getItemAtPosition(position);
		// Toggles selection for any row whatever its status; the adapter then redraws the check
		// icons.
		if (mapSelectedUser.containsKey(info.userId)) {
			mapSelectedUser.remove(info.userId);
		} else {
			mapSelectedUser.put(info.userId, true);
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClickBack() {
		// From search results, back clears the keyword and rebuilds an adapter over the cached
		// friend list instead of closing the screen.
		if (!isFriendList) {
			editKeyword.setText("");
			adapter = new AddMemberListAdapter(AlbumAddMemberActivity.this, myFriendList) {

				@Override
				protected void onClickHeaderAndName(UInfo info) {
					toFriendDetailsActivity(info);
				}
			};
			listView.setAdapter(adapter);
			isFriendList = true;
		} else {
			super.onClickBack();
		}
	}
	
	/**
	 * 进入用户信息界面
	 */
	protected void toFriendDetailsActivity(UInfo info) {
		int state;
		// state is 0 for users already in the album or already invited, and 1 for everyone else,
		// whether selected or not.
		if (mapExistMember.containsKey(info.userId)) {
			state = 0;
		} else if (mapInvitatedUser.containsKey(info.userId)) {
			state = 0;
		} else if (mapSelectedUser.containsKey(info.userId)) {
			state = 1;
		} else {
			state = 1;
		}
		Intent i = new Intent(this, FriendDetailsActivity.class);
		i.putExtra("userId", info.userId);
		i.putExtra("eventId", albumId);
		i.putExtra("state", state);
		// Request code 129 routes the result back to onActivityResult.
		startActivityForResult(i, 129);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
