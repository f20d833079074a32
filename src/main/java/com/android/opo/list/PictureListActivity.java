/*
 * Shows the photos of one event (type 1 or 2) as date-based expandable groups, loading a
 * disk-cached copy first and then paging from the server. allEventChildren is the flat list the
 * other state comes from: initMapEventAndLstKeyByAllEvent refills lstKey and mapEventChildren,
 * which the adapter holds by reference, so every change to the flat list must be followed by that
 * rebuild, notifyDataSetChanged and expandAll. Pulling down calls onRefresh, which issues a RESET
 * request. Reaching the last row issues a GET_AFTER request that uses timeE and nextDocId as the
 * cursor. Menu actions store the target event in the "dataCache" preferences before starting other
 * screens, and their results come back through onActivityResult as request codes 110, 120 and 130.
 */
package com.android.opo.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Event;
import com.android.opo.home.LoadAction;
import com.android.opo.home.MenuControler;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.slides.SelectSlideActivity;
import com.android.opo.ui.TitleBar2Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshExpandableListView;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日子和相册都用这个。显示其中的图片
 */
public class PictureListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	
	private PullToRefreshExpandableListView mPullRefreshListView;
	private ExpandableListView listView;
	private LifePicListAdapter adapter;
	private MenuControler menuCtrler;
	private View emptyTips;
	private OPOProgressDialog progressDialog;
	
	private RelativeLayout parent;
	private BroadcastReceiver receiver;
	private TitleBar2Controler titleBar2Controler;
		
	/**
	 * Flat list of children in the order they arrived, from the cache and then from each page; the
	 * groups are always derived from it.
	 */
	protected List<EventChildBase> allEventChildren;
	/**
	 * Maps each group key to that group's children. This map and lstKey are cleared and refilled
	 * in place, never replaced, because the adapter keeps the same instances.
	 */
	protected Map<String, List<EventChildBase>> mapEventChildren;
	protected List<String> lstKey;
	protected Event event;
	/**
	 * Profile of the user whose event is shown. Null means the viewer's own event (see
	 * isSelfOneLife), and then requests send an empty userId.
	 */
	protected UInfo info;
	
	/**
	 * Set before a GET_AFTER request and cleared by both listeners, so repeated last-item
	 * callbacks don't start overlapping page loads.
	 */
	private boolean isPullUpRefresh;
	/**
	 * Start time from the last non-empty RESET response. When it is -1, onRefresh only stops the
	 * spinner after two seconds and sends no request.
	 */
	private int timeS;
	/**
	 * Time of the oldest loaded child, used as the cursor for loading older items. -1 means there
	 * is nothing to page from.
	 */
	private int timeE = -1;
	/**
	 * Paging token taken from the last non-empty response and passed with every request, including
	 * RESET.
	 */
	private String nextDocId = "";
	/**
	 * Set by the refresh broadcast, by deletions and by the settings result, then handed back to
	 * the caller in onClickBack.
	 */
	private boolean needRefreshHomePage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The event extra must be present, since nearly every method reads its type, id or name.
		event = (Event)getIntent().getSerializableExtra("event");
		setTitle(getCentreText());
		info = (UInfo) getIntent().getSerializableExtra("uinfo");
		// The refresh broadcast is only listened for on the viewer's own event, and onDestroy
		// unregisters under the same condition.
		if (isSelfOneLife()) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Any received broadcast marks the home page as stale. The filter admits only
					// this action, so the list reload below follows each time.
					needRefreshHomePage = true;
					if (action.equals("act.picLst.refresh")) {
						// setRefreshing triggers onRefresh, which reloads the list from the newest
						// item.
						mPullRefreshListView.setRefreshing();
					}
				}
			};
			IntentFilter filter = new IntentFilter("act.picLst.refresh");
			registerReceiver(receiver, filter);
		}
		
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
		
		// init data
		Class<?> c;
		// The cached children of type 2 must deserialize as MetreEventChild, because grouping
		// casts them to that class.
		if (event.type == 2) {
			c = MetreEventChild.class;
		} else {
			c = LifeEventChild.class;
		}
		allEventChildren = OPOTools.readOPONodeListFromDiskCache(FileMgr.getEventChildrenCachePath(this, event.id), c);
		lstKey = new ArrayList<String>();
		mapEventChildren = new HashMap<String, List<EventChildBase>>();
		int size = allEventChildren.size();
		// The cache is newest-first, so its last element is the oldest item and can serve as the
		// paging cursor. For example, cached times 300, 200, 100 give timeE = 100.
		if (size > 0) {
			// default order is Desc
			timeE = allEventChildren.get(size - 1).time;
			// The groups are built before initWidget creates the adapter, so the first render
			// already shows the cached groups.
			initMapEventAndLstKeyByAllEvent();
		}
		
		setContentView(R.layout.picture_list_parent);
		initWidget();
		
		titleBar2Controler = new TitleBar2Controler(this, getTitleLeftText()) {
			
			@Override
			public void onClickRightBtn() {
				toSettingActivity();
			}
		};
		// Only the viewer's own event offers the settings button.
		if (!isSelfOneLife()) {
			titleBar2Controler.rightBtn.setVisibility(View.GONE);
		}
		
		// Types other than 1 and 2 get no menu, so menuCtrler stays null and dispatchTouchEvent
		// skips its menu branch.
		if (event.type == 1) {
			createLifeMenu();
		} else if (event.type == 2) {
			createAlbumMenu();
		}
	}
	
	private boolean isSelfOneLife() {
		return info == null;
	}
	
	private void toSettingActivity() {
		// Every type except 1 opens the album settings. The reply arrives in onActivityResult
		// under request code 130.
		Class<?> c = event.type == 1 ? LifeEventSettingActivity.class : AlbumSettingActivity.class;
		Intent i = new Intent(this, c);
		i.putExtra("event", event);
		startActivityForResult(i, 130);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private String getCentreText() {
		String title = event.name;
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.picture_list);
		}
		return title;
	}
	
	private String getTitleLeftText() {
		String txt = "";
		// Returns an empty label for types other than 1 and 2.
		if (event.type == 1) {
			txt = getString(R.string.one_life);
		} else if (event.type == 2) {
			txt = getString(R.string.one_metre);
		}
		return txt;
	}

	private void initWidget() {
		// init model and view		
		parent = (RelativeLayout) findViewById(R.id.pl_parent);
		parent.setBackgroundResource(R.color.main_bg);
		emptyTips = findViewById(R.id.empty_lst_tips);
		emptyTips.setVisibility(View.GONE);
		
		// Both adapter classes receive the same lstKey and map instances that
		// initMapEventAndLstKeyByAllEvent refills.
		if (event.type == 2) {
			adapter = new MetrePicListAdapter(this, lstKey, mapEventChildren);
		} else {
			adapter = new LifePicListAdapter(this, lstKey, mapEventChildren);
		}
		
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.list_view);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		
		// 去掉自带默认箭头
		listView.setGroupIndicator(null);
		// 去除divider
		listView.setDividerHeight(0);
		// keep groups from collapsing on click
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView,
					View view, int i, long l) {
				// Returning true consumes the click, so groups are never collapsed by tapping
				// their header.
				return true;
			}
		});
		
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		// Groups start collapsed, so every data change is followed by another expandAll.
		expandAll();
		
		// "pic_list_pos" is saved by toSelectSlideActivity. The position is restored only when
		// cached data exists, and in that case no network refresh is started here.
		int scrollPos = OPOTools.getSharePreferences(this, "dataCache").getInt("pic_list_pos", 0);
		if (allEventChildren.size() > 0 && scrollPos > 0) {
			listView.setSelection(scrollPos);
		} else {
			mPullRefreshListView.setRefreshing();
		}
		
		// The two-step guide shows on each type 2 visit until the second step is tapped, which
		// clears the flag.
		if (event.type == 2) {
			boolean isShowMetreGuide = OPOTools.getSharePreferences(this, "device_data").getBoolean("is_show_pl_metre_guide", true);
			if (isShowMetreGuide) {
				showMetreGuide1();
			}
		}
	}
	
	private void showOrhideEmptyTips() {
		// Decided by the flat list, so the tip shows only when there are no photos at all.
		if (allEventChildren.size() == 0) {
			emptyTips.setVisibility(View.VISIBLE);
		} else {
			emptyTips.setVisibility(View.GONE);
		}
	}
	
	private void expandAll() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	private void createLifeMenu() {
		menuCtrler = new MenuControler(this, parent, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed before any action runs, including unhandled ids.
				menuCtrler.close();
				switch (v.getId()) {
				case R.id.menu_1:
					toSelectSlideActivity();
					break;
				case R.id.menu_2:
					toPictureSelector();
					break;
				case R.id.menu_3:
					// The photo goes to the temp path. onActivityResult answers request 120 with
					// toUploadCapture, which reads that same path.
					OPOTools.pickFromCapture(PictureListActivity.this, FileMgr.getTempPath(PictureListActivity.this));
					break;
				default:
					break;
				}
			}
		}) {
			@Override
			protected int[] getSubMenuResIds() {
				// The icons are listed in the same order as the menu_1 to menu_3 cases above.
				return new int[] {R.drawable.ic_menu_slide, 
						R.drawable.ic_menu_upload, R.drawable.ic_menu_capture};
			}
		};
	}
	
	private void toSelectSlideActivity() {
		// The event and the current scroll position are stored here. initWidget later reads
		// "pic_list_pos" to reopen the list where it was.
		SharedPreferences.Editor editor = OPOTools.getEditor(this, "dataCache");
		editor.putInt("currentType", event.type)
				.putString("name", event.name)
				.putString("currentId", event.id)
				.putInt("pic_list_pos", getCurrListPos()).commit();
		Intent i = new Intent(this, SelectSlideActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void createAlbumMenu() {
		menuCtrler = new MenuControler(this, parent, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuCtrler.close();
				switch (v.getId()) {
				case R.id.menu_1:
					toGenInvitedCodeActivity();
					break;
				case R.id.menu_2:
					toSelectSlideActivity();
					break;
				case R.id.menu_3:
					toPictureSelector();
					break;
				case R.id.menu_4:
					OPOTools.pickFromCapture(PictureListActivity.this, FileMgr.getTempPath(PictureListActivity.this));
					break;
				default:
					break;
				}
			}
		}) {
			@Override
			protected int[] getSubMenuResIds() {
				// The four icons line up with the menu_1 to menu_4 cases above.
				return new int[] { R.drawable.ic_menu_sharecode, 
						R.drawable.ic_menu_slide,
						R.drawable.ic_menu_upload, R.drawable.ic_menu_capture};
			}
		};
		menuCtrler.setMenuActionIcon(R.drawable.bg_metre_menu);
	}
	
	protected int getCurrListPos() {
		// This is the flattened list position, which counts group header rows as well as photo
		// rows.
		return listView.getFirstVisiblePosition();
	}
	
	private void toGenInvitedCodeActivity() {
    	Intent i = new Intent(this, GenInvitedCodeActivity.class);
    	i.putExtra("event", event);
    	startActivity(i);
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void toUploadCapture() {
		// Builds a one-item upload selection from the camera temp file off the main thread,
		// storing it under the same keys that toPictureSelector resets.
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				EventChildBase image = new EventChildBase();
				image.picURL = "file://" + FileMgr.getTempPath(PictureListActivity.this);
				image.detailPicURL = image.picURL;
				image.degree = OPOTools.readPictureDegree(FileMgr
						.getTempPath(PictureListActivity.this));
				
				List<EventChildBase> imageList = new ArrayList<EventChildBase>();
				imageList.add(image);
				
				String selectImageData = OPOTools.serializationOPONodeList(imageList);
				SharedPreferences.Editor editor = OPOTools.getEditor(PictureListActivity.this, "dataCache");
				editor
					.putString("targetId", event.id)
					.putInt("targetType", event.type)
					.putString("selectPhotos", selectImageData)
					.commit();
				// The task always reports success, so the upload screen always opens once the
				// preferences are written.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();
				if (result) {
					Intent i = new Intent(PictureListActivity.this, UploadActivity.class);
					// 101 is the same request value given to the picture selector.
					i.putExtra("request", 101);
					i.putExtra("isCanAddPic", false);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

		};
		
		task.execute();
	}
	
	private void toPictureSelector() {
		SharedPreferences.Editor editor = OPOTools.getEditor(this, "dataCache");
		// Clears any earlier selection and the selector's saved scroll state, so the selector
		// starts fresh for this event.
		editor.putString("targetId", event.id)
				.putInt("targetType", event.type)
				.putString("selectPhotos", "")
				.putInt("pic_selor_lst_pos", 0)
				.putInt("pic_selor_top_idx", 0)
				.commit();
		LocalPictureSelectorActivity.start(this, 101, null);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	}

	@Override
	public void onClickBack() {
		// Only the viewer's own event reports whether the home page should reload.
		if (isSelfOneLife()) {
			Intent i = new Intent();
			 i.putExtra("needRefresh", needRefreshHomePage); //告诉首页是否需要响应资料更改
			setResult(RESULT_OK, i);
		}
		
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in); 
    }
	
	@Override
	public void onLastItemVisible() {
		// A page load starts only if a cursor exists and no page load is already pending.
		if (timeE != -1 && !isPullUpRefresh) {
			isPullUpRefresh = true;
			String userId = "";
			if (info != null) {
				userId = info.userId;
			}
			// Loads the items that come after timeE in descending order, which means older items.
			getEventChildren(timeE, "desc", userId, LoadAction.GET_AFTER);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		if (timeS == -1) {
        	new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				mPullRefreshListView.onRefreshComplete();
    			}
    		}, 2000);
		} else {
			String userId = "";
			if (info != null) {
				userId = info.userId;
			}
			// Time 0 with RESET reloads from the newest item. The pull header's label is then set
			// to the current date and time.
			getEventChildren(0, "desc", userId, LoadAction.RESET);
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}
	}
	
	private void getEventChildren(int time, String order, String userId, final LoadAction action) {
		// The Point carries the adapter's double-picture cell size into the request handler.
		Point size = new Point(adapter.getDoublePicWidth(), adapter.getDoublePicHeight());
		String token = UserMgr.get().uInfo.token;
		final EventChildrenRH rh = new EventChildrenRH(this, token, event.id,
				time, order, event.type, size, userId, 18, nextDocId);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						// The spinner is stopped on every response, whether it succeeded or not.
						mPullRefreshListView.onRefreshComplete();
						if (action == LoadAction.GET_AFTER) {
							isPullUpRefresh = false;
						}
						// A non-empty failReason is shown as a toast, and all list state is left
						// unchanged.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							if (rh.allList.size() > 0) {
								switch(action) {
								// RESET replaces the list, so it is cleared before the new page is
								// added, and both time bounds are taken from the response.
								case RESET:
									timeE = rh.timeE;
									timeS = rh.timeS;
									allEventChildren.clear();	
									break;
								case GET_AFTER:
									isPullUpRefresh = false;
									timeE = rh.timeE;
									break;
								default:
									break;
								}
								// nextDocId only advances on a non-empty page.
								nextDocId = rh.nextDocId;
								allEventChildren.addAll(rh.allList);
								// The groups are rebuilt from the whole list. Grouping assumes
								// time order, so each appended page must hold older items.
								initMapEventAndLstKeyByAllEvent();
								
								// Only a non-empty list is written to the per-event cache file.
								// The empty-RESET branch below clears the list in memory only.
								if (allEventChildren.size() > 0) {
									OPOTools.writeOPONodeList2DiskCache(allEventChildren, 
											FileMgr.getEventChildrenCachePath(getApplicationContext(), 
													event.id));
								}
								
								adapter.notifyDataSetChanged();
								expandAll();
							} else if (action == LoadAction.RESET) {
								timeE = -1;
								allEventChildren.clear();
								initMapEventAndLstKeyByAllEvent();
								adapter.notifyDataSetChanged();
							}
							
							// The empty tip is updated after every response without a failReason.
							showOrhideEmptyTips();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						// On a network error, a GET_AFTER request only clears its flag, while a
						// refresh request stops the spinner.
						if (action == LoadAction.GET_AFTER) {
							isPullUpRefresh = false;
						} else {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});

		GlobalXUtil.get().sendRequest(request);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the menu is open, touches outside the submenu close it and return false, so they
		// never reach the list.
		if (menuCtrler != null && menuCtrler.isOpen()) {
			if (menuCtrler.isRangeOfSubMenu(ev)) {
				return super.dispatchTouchEvent(ev);
			} else {
				menuCtrler.close();
			}
			
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
		
	}
	
	/**
	 * 根据当前所有的照片列表生产map和list.
	 * 但是必须要保证allEventChildren是按照time字段排序
	 */
	private void initMapEventAndLstKeyByAllEvent() {
		// reset
		mapEventChildren.clear();
		// Rebuilt from scratch each time, which keeps the groups consistent with allEventChildren
		// after any change.
		lstKey.clear();
		
		for (int i = 0; i < allEventChildren.size(); i++) {
			EventChildBase child = allEventChildren.get(i);
			// The calendar day of the child's timestamp is the first part of every group key.
			String timeStr = OPOTools.convertTimeStamp2TimeStr(child.time, "yyyy-MM-dd"); // 唯一确定父类Item
			String key;
			if (event.type == 2) {
				MetreEventChild me = (MetreEventChild) child;
				int size = lstKey.size();
				int idx = size - 1;
				// For example, children with (day, head) of (d,h1), (d,h1), (d,h2), (d,h1) give
				// the groups "d,h1,0" with two children, "d,h2,1" and "d,h1,2". The first child
				// tries "d,h1,-1", misses, and creates group index 0.
				key = String.format("%s,%s,%d", timeStr, me.headFileId, idx);
				boolean isExist = false;
				// only the last group can take the child, so equal keys further apart stay separate groups
				if (size > 0 && key.equals(lstKey.get(size - 1))
						&& mapEventChildren.containsKey(key)) {
					isExist = true;
					mapEventChildren.get(key).add(child);
				}
				if (!isExist) {
					key = String.format("%s,%s,%d", timeStr, me.headFileId, idx + 1);
					lstKey.add(key);
					mapEventChildren.put(key, new ArrayList<EventChildBase>());
					mapEventChildren.get(key).add(child);
				}
			} else {
				// Keys are the day plus locName, so every child with the same pair shares one
				// group even when it is not adjacent to the others. Groups are ordered by where
				// each key first appears.
				key = String.format("%s,%s", timeStr, child.locName);
				if (!mapEventChildren.containsKey(key)) {
					mapEventChildren.put(key, new ArrayList<EventChildBase>());
					lstKey.add(key);
				}
				mapEventChildren.get(key).add(child);
			}
		}
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        if (requestCode == 110 && resultCode == RESULT_OK) {
        	// Positions are removed one by one in the given order, so each index refers to the
        	// list after the earlier removals.
        	List<Integer> removeList = (List<Integer>) data.getSerializableExtra("removeList");
        	if (removeList.size() > 0) {
        		for (int i = 0; i < removeList.size(); i++) {
        			int removePos = removeList.get(i);
        			allEventChildren.remove(removePos);
        		}
        		initMapEventAndLstKeyByAllEvent();
        		adapter.notifyDataSetChanged();
        		expandAll();
        		needRefreshHomePage = true;
        		showOrhideEmptyTips();
        	}
		} else if (requestCode == 130) {
			if (resultCode == RESULT_OK) {
				// When settings report a change, the returned event replaces the current one and
				// the title is updated.
				needRefreshHomePage = data.getBooleanExtra("needRefresh", false);
				if (needRefreshHomePage) {
					// refresh
					event = (Event) data.getSerializableExtra("event");
					titleBar2Controler.centerTxt.setText(event.name);
				}
			} else if (resultCode == 1000) {
				// A result of 1000 from settings is passed on to this screen's caller and the
				// screen closes.
				setResult(1000);
				finish();
			}
		} else if (requestCode == 120 && resultCode == RESULT_OK) {
			toUploadCapture();
		}
    } 
	
	private void showMetreGuide1() {
		View metreGuide = LayoutInflater.from(this).inflate(R.layout.picture_list_metre_guide_1, null);
		metreGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide was added last, so it is the parent's last child.
				parent.removeViewAt(parent.getChildCount() - 1);
				showMetreGuide2();
			}
		});
		parent.addView(metreGuide, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}
	
	private void showMetreGuide2() {
		View lifeGuide = LayoutInflater.from(this).inflate(R.layout.picture_list_metre_guide_2, null);
		lifeGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.removeViewAt(parent.getChildCount() - 1);
				// The guide is marked as seen only after the second step, so leaving the screen
				// after the first step shows both steps again next time.
				OPOTools.getEditor(PictureListActivity.this, "device_data")
						.putBoolean("is_show_pl_metre_guide", false).commit();
			}
		});
		parent.addView(lifeGuide, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isSelfOneLife()) {
			// The receiver exists only for the viewer's own event, which matches the registration
			// in onCreate.
			unregisterReceiver(receiver);
		}
	}

}
