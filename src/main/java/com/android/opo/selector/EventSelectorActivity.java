/*
 * Shows a list of events passed in by the launching intent and returns the user's pick to the
 * caller as a position plus the whole list. The "type" extra picks the title, the creator screen
 * opened by the create button and the disk cache path. When the creator screen returns an event
 * with RESULT_OK, that event goes to the head of the list, the list is written to the cache, and
 * the activity finishes reporting position 0. Picking a row, creating an event and going back all
 * send the list back to the caller.
 */
package com.android.opo.selector;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.creator.EventCreatorActivity;
import com.android.opo.home.Event;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Replaced in onCreate by the list from the intent; the adapter, the cache write and every
	 * result read this field, so changes to it show up everywhere.
	 */
	private List<Event> lstEvents = new ArrayList<Event>();
	/**
	 * Id of the event already chosen by the caller; a row whose id matches shows the check icon.
	 */
	private String eventId;
	// 1 selects a large event, anything else an album
	private int type;
	private Button createBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 1 when the caller sends no "type" extra.
		type = getIntent().getIntExtra("type", 1);
		if (type == 1)
			setTitle(R.string.select_larget_event);
		else
			setTitle(R.string.select_album);

		eventId = getIntent().getStringExtra("eventId");
		// Unchecked cast: the caller must put a List<Event> under "event_list".
		lstEvents = (List<Event>) getIntent().getSerializableExtra(
				"event_list");
		setContentView(R.layout.event_selector);

		createBtn = (Button) findViewById(R.id.create_btn);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNewEvent();
			}
		});

		listView = (ListView) findViewById(R.id.list_view);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.upload_fold_lst_divider)));
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(true);
		// The empty footer gives the last row a divider underneath, and it takes the position just
		// after the last event, which onItemClick has to skip.
		listView.addFooterView(new View(this));
		listView.setOnItemClickListener(this);

		new TitleBar1Controler(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 103 is the request code used in createNewEvent; the null check covers a creator that
		// returned no data.
		if (requestCode == 103 && resultCode == RESULT_OK && data != null) {
			Event e = (Event) data.getSerializableExtra("event");
			// Inserting at index 0 is what makes the "position" of 0 sent below point at the new
			// event.
			lstEvents.add(0, e);
			OPOTools.writeOPONodeList2DiskCache(lstEvents, getCachePath());
			mAdapter.notifyDataSetChanged();
			Intent i = new Intent();
			i.putExtra("position", 0);
			i.putExtra("event_list", (Serializable) lstEvents);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Picks the cache file by type (1 for the first FileMgr path, anything else for the second),
	 * keyed by the logged-in user's id.
	 */
	private String getCachePath() {
		String userId = UserMgr.get().uInfo.userId;
		String filePath;
		if (type == 1)
			filePath = FileMgr.getOneLifeSimpleListCachePath(this, userId);
		else
			filePath = FileMgr.getOneMetreSimpleListCachePath(this, userId);

		return filePath;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		// Filters out the footer row: with 3 events the rows are 0 to 2 and the footer is 3, which
		// fails 3 < 3.
		if (position < lstEvents.size()) {
			Intent i = new Intent();
			i.putExtra("position", position);
			i.putExtra("event_list", (Serializable) lstEvents);
			setResult(RESULT_OK, i);
			finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
		}
	}

	private void createNewEvent() {
		Class<?> c;
		if (type == 1)
			c = EventCreatorActivity.class;
		else
			c = AlbumCreatorActivity.class;

		Intent i = new Intent(this, c);
		startActivityForResult(i, 103);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClickBack() {
		Intent i = new Intent();
		i.putExtra("event_list", (Serializable) lstEvents);
		// Even on cancel the list is returned, so the caller always gets the list back.
		setResult(RESULT_CANCELED, i);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(EventSelectorActivity.this)
						.inflate(R.layout.event_selector_list_item, null);
				holder.tag = (TextView) convertView.findViewById(R.id.item_tag);
				holder.flag = (ImageView) convertView
						.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Event e = getItem(position);
			holder.tag.setText(e.name);
			// The check shows only when eventId is non-empty and equals the row's id; INVISIBLE
			// rather than GONE keeps the icon's space so names stay aligned.
			if (e.id.equals(eventId) && !TextUtils.isEmpty(eventId)) {
				holder.flag.setVisibility(View.VISIBLE);
			} else {
				holder.flag.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public Event getItem(int position) {
			return lstEvents.get(position);
		}

		@Override
		public int getCount() {
			return lstEvents.size();
		}
	};

	/**
	 * Holds a row's views, stored with setTag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tag;
		ImageView flag;
	}
}
