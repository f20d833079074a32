/*
 * Pages through life events 10 at a time, loading the first page on creation and the next page
 * when the user scrolls to the end of the list. The action passed to getEventList sets how a
 * response is handled: RESET shows the progress dialog and clears lstEvent and mapIdPics before
 * adding, while GET_AFTER appends and clears isPullUpRefresh. timeE, taken from each successful
 * response, is the starting point for the next page. Tapping an image in a row opens the picture
 * list, and if that screen reports needRefresh the whole list reloads from time 0.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.LifeEvent;
import com.android.opo.home.LoadAction;
import com.android.opo.list.PictureListActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.GetEventListRH;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = EventListActivity.class.getSimpleName();

	private LinearLayout parent;
	private TitleBar1Controler titleBar1Ctrler;
	private ListView listView;
	private List<LifeEvent> lstEvent;
	private EventListAdapter adapter;
	/**
	 * Guard that keeps at most one next-page request in flight; set before sending and cleared on
	 * success, failReason or network error.
	 */
	private boolean isPullUpRefresh;
	private int timeS = 0;
	/**
	 * Cursor for the next page; while it is -1, its starting value, scrolling to the end requests
	 * nothing.
	 */
	private int timeE = -1;
	private OPOProgressDialog progressDialog;
	/**
	 * Pictures keyed by event id; the adapter holds this same map, so it is cleared and filled in
	 * place, never reassigned.
	 */
	private Map<String, List<String[]>> mapIdPics;
	private RelativeLayout baseLine;
	/**
	 * Of baseLine and evenLine, exactly one is shown after a non-empty load, chosen by whether the
	 * event count is even or odd.
	 */
	private RelativeLayout evenLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.all_event_list);
		setContentView(R.layout.event_list);

		titleBar1Ctrler = new TitleBar1Controler(this);
		parent = (LinearLayout) findViewById(R.id.event_lst_parent);
		parent.setBackgroundResource(R.color.main_bg);
		listView = (ListView) findViewById(R.id.list_view);
		// A cache color hint of 0 is transparent, so the list shows main_bg while scrolling.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));

		lstEvent = new ArrayList<LifeEvent>();
		mapIdPics = new HashMap<String, List<String[]>>();
		baseLine = (RelativeLayout) findViewById(R.id.base_line);
		evenLine = (RelativeLayout) findViewById(R.id.even_line);

		// The adapter gets the same list and map instances that responses later change, which is
		// why they are only mutated, never replaced.
		adapter = new EventListAdapter(this, lstEvent, mapIdPics) {
			@Override
			public void onClickImage(LifeEvent event) {
				Intent i = new Intent(EventListActivity.this,
						PictureListActivity.class);
				i.putExtra("event", event);
				// 114 is matched in onActivityResult to learn whether the picture screen changed
				// anything.
				startActivityForResult(i, 114);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		};

		listView.setAdapter(adapter);

		// load the next page once the list comes to rest at its last item
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// True once the list rests on its last row; with 10 events, when the last
					// visible position is 9.
					if (absListView.getLastVisiblePosition() == absListView
							.getCount() - 1) {
						if (timeE != -1) {
							if (!isPullUpRefresh) {
								isPullUpRefresh = true;
								getEventList(timeE, LoadAction.GET_AFTER);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});

		progressDialog = new OPOProgressDialog(this);
		progressDialog.setMessage(R.string.loading_dialog_msg);

		getEventList(timeS, LoadAction.RESET);
	}

	private void getEventList(int time, final LoadAction action) {
		if (action == LoadAction.RESET) {
			// Only a full reload shows the dialog, so later pages load without blocking the
			// screen; dismiss is still called on every reply.
			progressDialog.show();
		}
		final GetEventListRH rh = new GetEventListRH(this, time, 10, true);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
							// Clearing the guard on failure lets the next scroll to the end retry
							// the same page.
							if (action == LoadAction.GET_AFTER) {
								isPullUpRefresh = false;
							}
						} else {
							switch (action) {
							case RESET:
								lstEvent.clear();
								mapIdPics.clear();
								break;

							case GET_AFTER:
								isPullUpRefresh = false;
								break;

							default:
								break;
							}
							// The cursor advances on every successful reply, including a RESET, so
							// paging continues from the newest response.
							timeE = rh.timeE;
							lstEvent.addAll(rh.lstEvents);
							mapIdPics.putAll(rh.mapIdPics);
							adapter.notifyDataSetChanged();
							
							int size = lstEvent.size();
							if(size > 0){
								// Even counts show baseLine and odd counts show evenLine: 10
								// events show baseLine, 11 show evenLine; an empty list leaves
								// both as they were.
								if(size%2==0){
									baseLine.setVisibility(View.VISIBLE);
									evenLine.setVisibility(View.GONE);
								}else{
									baseLine.setVisibility(View.GONE);
									evenLine.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						if (action == LoadAction.GET_AFTER) {
							isPullUpRefresh = false;
						}
					}
				});

		GlobalXUtil.get().sendRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 114 && resultCode == RESULT_OK) {
			boolean needRefresh = data.getBooleanExtra("needRefresh",
					false);
			if (needRefresh) {
				// Reloads from 0, the same start time the first load uses, replacing all rows and
				// pictures.
				getEventList(0, LoadAction.RESET);
			}
		}
	}
}
