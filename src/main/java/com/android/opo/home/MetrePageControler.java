/*
 * Drives the home page list of MetreEvent items. It sets up a pull-to-refresh list with a header,
 * a floating menu and an invite-code dialog, and loads events from the network into a list it
 * shares with MetreListAdapter. fstLoad must run first: it reads the list from a per-user disk
 * cache, creates the adapter, and then either restores the saved scroll position or starts a
 * refresh when the cache is empty. A pull-down calls onRefresh, which requests events; on success
 * it merges them into the list, writes the list back to the cache and notifies the adapter.
 * Screens started from here return through onActivityForResult, where request codes 106, 114, 130
 * and 144 decide whether to refresh or open the next screen.
 */
package com.android.opo.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.creator.AlbumCreateSucActivity;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.list.AlbumSettingActivity;
import com.android.opo.list.PictureListActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.message.UnreadCommentActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshBase.OnLastItemVisibleListener;
import com.android.opo.ui.widget.lst.PullToRefreshBase.OnRefreshListener;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.List;

public class MetrePageControler implements OnRefreshListener,
	OnLastItemVisibleListener
{
	private HomeActivity act;
	
	private MetreListAdapter adapter;
	
	private OPOProgressDialog progressDialog;
	
	private PullToRefreshListView pullToRefreshListView;
	
	private ListView listView;
	
	private Button editInvCode;
	
	private TextView unreadComment;
	
	protected MenuControler metreMenu;
	
	private InputInvideCodeDialog inputInvCodeDialog;
	
	/** 开始时间 */
	protected int timeS = 0;
	
	/** 结束时间 */
	protected int timeE = -1;
	
	/**
	 * Stays null until fstLoad runs. The same object is handed to the adapter, so it is only
	 * changed in place (clear, addAll) and never reassigned.
	 */
	private List<MetreEvent> lstMetreEvent;
	
	private boolean isPullUpRefresh;
	
	/**
	 * The parent view's context is cast to HomeActivity, so this class only works inside that
	 * activity. The header is added here, before fstLoad sets the adapter, so it is part of the
	 * list from the first layout.
	 */
	public MetrePageControler(View parent)
	{
		act = (HomeActivity)parent.getContext();
		
		pullToRefreshListView = (PullToRefreshListView)parent.findViewById(R.id.list_view);
		
		pullToRefreshListView.setOnRefreshListener(this);
		
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		
		listView = pullToRefreshListView.getRefreshableView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setSelector(act.getResources().getDrawable(R.drawable.bg_blank));
		listView.addHeaderView(getHeader());
		
		progressDialog = new OPOProgressDialog(act).setMessage(R.string.send_loading);
		
		// The dialog's confirm button passes the typed code to sendInviteCode.
		inputInvCodeDialog = new InputInvideCodeDialog(act)
		{
			@Override
			public void onClickEnsure(String inviteCode)
			{
				sendInviteCode(inviteCode);
			}
		};
		
		// A menu tap closes the menu first. menu_1 then opens AlbumCreatorActivity and menu_2
		// opens the invite-code dialog; any other id does nothing.
		metreMenu = new MenuControler(act, parent, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				metreMenu.close();
				
				switch (v.getId())
				{
					// 创建相册
					case R.id.menu_1 :
						
						toCreateAlbumActivity();
						
						break;
					
					// 输入邀请码
					case R.id.menu_2 :
						
						inputInvCodeDialog.show();
						
						break;
					
					default :
						
						break;
				}
			}
		})
		{
			@Override
			protected int[] getSubMenuResIds()
			{
				return new int[] { R.drawable.ic_menu_create_album, R.drawable.ic_menu_invation };
			}
		};
		
		metreMenu.setMenuActionIcon(R.drawable.bg_metre_menu);
	}
	
	/**
	 * A positive count shows the header note with the count filled into how_many_new_message; for
	 * example, 3 produces that string formatted with 3. Zero or a negative count hides the note.
	 */
	protected void refreshHeader(int unreadAlbumNum)
	{
		if(unreadAlbumNum > 0)
		{
			unreadComment.setVisibility(View.VISIBLE);
			
			unreadComment.setText(act.getString(R.string.how_many_new_message,
					unreadAlbumNum));
		}
		else
		{
			unreadComment.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 去创建相册
	 */
	private void toCreateAlbumActivity()
	{
		Intent i = new Intent(act, AlbumCreatorActivity.class);
		// Request code 106 is matched in onActivityForResult, which then refreshes and opens
		// AlbumCreateSucActivity with the created event.
		act.startActivityForResult(i, 106);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * An empty or null code only shows a warning and leaves the dialog open. Otherwise the dialog
	 * is hidden while the request runs, and it is shown again if the server returns a fail reason
	 * or the network fails, so the user can retry.
	 */
	private void sendInviteCode(String code)
	{
		if(TextUtils.isEmpty(code))
		{
			OPOToast.show(R.drawable.ic_warning, R.string.error_inv_code);
		}
		else
		{
			progressDialog.show();
			
			inputInvCodeDialog.dismiss();
			
			final JoinAlbumByCodeRH rh = new JoinAlbumByCodeRH(act, code);
			
			OPORequest request = new OPORequest(rh,
			new Listener<RequestHandler>()
			{
				public void onResponse(RequestHandler t)
				{
					progressDialog.dismiss();
					
					if(!TextUtils.isEmpty(rh.failReason))
					{
						inputInvCodeDialog.show();
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					}
					else
					{
						OPOToast.show(R.drawable.ic_succeed, R.string.send_success);
						
						inputInvCodeDialog.dismiss();
						
						// On success a pull-down refresh is started, which reloads the list
						// through onRefresh.
						pullToRefreshListView.setRefreshing();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					progressDialog.dismiss();
					inputInvCodeDialog.show();
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				}
			});
			
			GlobalXUtil.get().sendRequest(request);
		}
	}
	
	/**
	 * Requests events starting at the given time and in the given order, sized to the adapter's
	 * picture size, so the adapter built in fstLoad must already exist. action decides how the
	 * result is merged: RESET replaces everything, GET_BEFORE prepends and moves timeS to the
	 * response's end time, and GET_AFTER appends.
	 */
	private void getMetreEvents(int time, String order, final LoadAction action)
	{
		final MetreEventRH rh = new MetreEventRH(act, time, order,
				adapter.getPictureSize());
		
		OPORequest request = new OPORequest(rh,
				new Listener<RequestHandler>()
				{
					public void onResponse(RequestHandler t)
					{
						// The refresh indicator is stopped before the result is checked, so it
						// ends both on success and on a server-side fail reason.
						pullToRefreshListView.onRefreshComplete();
						
						if(!TextUtils.isEmpty(rh.failReason))
						{
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
							if(action==LoadAction.GET_AFTER)
							{
								isPullUpRefresh=false;
							}
						}
						else
						{
							switch(action)
							{
							case RESET:
								
								// clear and addAll keep the same list object the adapter holds, so
								// the adapter sees the new items without being rebuilt.
								lstMetreEvent.clear();
								
								lstMetreEvent.addAll(rh.lstMetreEvent);
								
								break;
							case GET_BEFORE:
								
								timeS = rh.timeE;
								
								lstMetreEvent.addAll(0, rh.lstMetreEvent);
								
								break;
							case GET_AFTER:
								
								isPullUpRefresh=false;
								
								lstMetreEvent.addAll(rh.lstMetreEvent);
								
								break;
							}
							
							// 写入相册列表的本地缓存
							String fileName=FileMgr.getOneMetreDetailsListCachePath(act,UserMgr.get().uInfo.userId);
							// The cache is rewritten with the merged list after every successful
							// load, so the next fstLoad can show these items without waiting for a
							// request.
							OPOTools.writeOPONodeList2DiskCache(lstMetreEvent, fileName);
							
							adapter.notifyDataSetChanged();
							
							// 更新刷新的时间
							String label = DateUtils.formatDateTime(act,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							
							// The pull-down header label is set to the current date and time in
							// abbreviated form.
							pullToRefreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						
						if(action==LoadAction.GET_AFTER)
						{
							isPullUpRefresh=false;
						}
						else
						{
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});
		
		GlobalXUtil.get().sendRequest(request);
	
	}
	
	/**
	 * Only the "act.home.refresh" action starts a refresh. The same string is stored under "act"
	 * before the picture selector opens in the 144 branch below.
	 */
	protected void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals("act.home.refresh"))
		{
			pullToRefreshListView.setRefreshing();
		}
	}
	
	protected void onActivityForResult(int requestCode, int resultCode, Intent data)
	{
		// Results that arrive before fstLoad has built the list are ignored.
		if(lstMetreEvent != null)
		{
			if(requestCode == 106 && resultCode == Activity.RESULT_OK)
			{
				pullToRefreshListView.setRefreshing();
				
				MetreEvent event = (MetreEvent)data.getSerializableExtra("event");
				
				toCreateSucActivity(event);
			}
			else if(requestCode == 114 || requestCode == 130)
			{
				// For 114 (picture list) and 130 (album settings), RESULT_OK refreshes only when
				// the "needRefresh" extra is true, while result code 1000 always refreshes.
				if(resultCode == Activity.RESULT_OK)
				{
					boolean needRefresh = data.getBooleanExtra("needRefresh", false);
					
					if(needRefresh)
					{
						pullToRefreshListView.setRefreshing();
					}
				}
				else if(resultCode == 1000)
				{
					pullToRefreshListView.setRefreshing();
				}
			}
			else if(requestCode == 144)
			{
				// When the creation-success screen (144) returns OK, the new event's id and type
				// are saved in the "dataCache" preferences with an empty photo selection, and then
				// LocalPictureSelectorActivity opens.
				if(resultCode == Activity.RESULT_OK)
				{
					MetreEvent event = (MetreEvent)data
							.getSerializableExtra("event");
					
					// 跳转到图片选择Activity
					SharedPreferences.Editor editor = OPOTools.getEditor(act,
							"dataCache");
					
					editor.putString("targetId", event.id)
							.putInt("targetType", event.type)
							.putString("selectPhotos", "")
							.putString("act", "act.home.refresh").commit();
					
					LocalPictureSelectorActivity.start(act, 101, null);
					
					act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	private void toCreateSucActivity(MetreEvent event)
	{
		Intent i = new Intent(act, AlbumCreateSucActivity.class);
		i.putExtra("event", event);
		act.startActivityForResult(i, 144);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void toPictureListActivity(int pos)
	{
		// The first visible list position is saved as "one_metre_pos", which fstLoad restores on
		// its next run, and "pic_list_pos" is reset to 0. pos comes from the adapter's getView, so
		// it indexes lstMetreEvent directly without adjusting for the header.
		OPOTools.getEditor(act, "dataCache")
				.putInt("pic_list_pos",0)
				.putInt("one_metre_pos", listView.getFirstVisiblePosition()).commit();
		
		MetreEvent event = lstMetreEvent.get(pos);
		
		Intent i = new Intent(act, PictureListActivity.class);
		i.putExtra("event", event);
		act.startActivityForResult(i, 114);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void toAlbumSettingActivity(int pos)
	{
		MetreEvent event = lstMetreEvent.get(pos);
		
		Intent i = new Intent(act, AlbumSettingActivity.class);
		i.putExtra("event", event);
		act.startActivityForResult(i, 130);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void toUnreadCommentActivity()
	{
		Intent i = new Intent(act, UnreadCommentActivity.class);
		i.putExtra("type", 2);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 第一次载入数据
	 */
	@SuppressWarnings("unchecked")
	public void fstLoad()
	{
		// The null check makes repeated calls no-ops, so the cache is read and the adapter is
		// built only once.
		if(lstMetreEvent == null)
		{
			String fileName=FileMgr.getOneMetreDetailsListCachePath(act,UserMgr.get().uInfo.userId);
			
			
			lstMetreEvent = OPOTools.readOPONodeListFromDiskCache(fileName,
					MetreEvent.class);
			
			adapter = new MetreListAdapter(act, lstMetreEvent)
			{
				@Override
				public void toEditAlbum(int pos)
				{
					toAlbumSettingActivity(pos);
				}
				
				@Override
				public void onClickItem(int pos)
				{
					toPictureListActivity(pos);
				}
			};
			
			listView.setAdapter(adapter);
			
			int size = lstMetreEvent.size();
			
			// An empty cache starts a network refresh at once. Otherwise the cached list is shown
			// and scrolled to the position saved by toPictureListActivity.
			if(size == 0)
			{
				pullToRefreshListView.setRefreshing();
			}
			else
			{
				int selectPos = OPOTools.getSharePreferences(act, "dataCache").getInt("one_metre_pos", 0);
				listView.setSelection(selectPos);
			}
		}
	}
	
	/**
	 * 重新加载数据
	 */
	public void reset()
	{
		// Scrolls to the top and starts a refresh, which arrives here as onRefresh.
		listView.setSelection(0);
		pullToRefreshListView.setRefreshing();
	}
	
	private View getHeader()
	{
		View headerView = LayoutInflater.from(act).inflate(
				R.layout.home_metre_list_header, null);
		
		editInvCode = (Button)headerView.findViewById(R.id.input_invite_code);
		
		editInvCode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputInvCodeDialog.show();
			}
		});
		
		unreadComment = (TextView)headerView
				.findViewById(R.id.unread_comment);
		
		unreadComment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The note is hidden on tap before UnreadCommentActivity opens; a later
				// refreshHeader call with a positive count shows it again.
				unreadComment.setVisibility(View.GONE);
				toUnreadCommentActivity();
			}
		});
		
		return headerView;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// Each pull-down first asks the activity to refresh its page info, then reloads events
		// from timeS in descending order and replaces the whole list.
		act.refreshPageInfo();
		getMetreEvents(timeS, "desc", LoadAction.RESET);
	}
	
	@Override
	public void onLastItemVisible()
	{
	}
}
