/*
 * Fetches a friend list from the server when the screen opens and shows each friend's avatar and
 * name; tapping a row opens that friend's details screen. getFriendList shows a progress dialog
 * and sends a request built around FriendListRH. On a response it either toasts the handler's
 * failReason or refills friendList, toggles the empty-list tip and puts the count in the title. A
 * network error only dismisses the dialog and shows a toast. Avatars load asynchronously through
 * Universal Image Loader, with a default picture when loading fails.
 */
package com.android.opo.selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.list.FriendDetailsActivity;
import com.android.opo.login.UInfo;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectorActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * The adapter reads this list directly, so responses refill it in place with clear and addAll
	 * instead of assigning a new list.
	 */
	private List<UInfo> friendList = new ArrayList<UInfo>();
	private TextView emptyListTips;
	private ListView listView;
	private TitleBar1Controler titleBarCtrler;
	private OPOProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.friend);
		setContentView(R.layout.friend_list);

		titleBarCtrler = new TitleBar1Controler(this);
		emptyListTips = (TextView) findViewById(R.id.empty_lst_tips);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.upload_fold_lst_divider)));
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(true);
		listView.setAdapter(adapter);
		// An empty footer view so the last row also gets a divider below it.
		listView.addFooterView(new View(this));

		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.loading_dialog_msg);

		// The request finishes asynchronously; the click listener set next is in place long before
		// rows exist.
		getFriendList();
		listView.setOnItemClickListener(this);
	}

	private void getFriendList() {
		progressDialog.show();
		final FriendListRH rh = new FriendListRH(this);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						// A non-empty failReason marks a failure reported by the server even
						// though the request itself succeeded, so the old list is left untouched.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							friendList.clear();
							friendList.addAll(rh.friendList);
							// INVISIBLE keeps the tip's space in the layout instead of removing
							// it.
							if (friendList.size() == 0)
								emptyListTips.setVisibility(View.VISIBLE);
							else
								emptyListTips.setVisibility(View.INVISIBLE);

							adapter.notifyDataSetChanged();

							// The title becomes the friend label followed by the count in
							// parentheses, e.g. the label then "(3)" for three friends.
							titleBarCtrler.centerTxt.setText(String.format(
									"%s(%d)", getString(R.string.friend),
									friendList.size()));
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

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FriendSelectorActivity.this)
						.inflate(R.layout.friend_list_item, null);
				holder.picture = (RoundedImageView) convertView
						.findViewById(R.id.item_pic);
				holder.txt = (TextView) convertView.findViewById(R.id.item_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UInfo uInfo = getItem(position);
			holder.txt.setText(uInfo.name);

			// Rows are recycled, so onLoadingStarted clears the bitmap first; otherwise a reused
			// row would show the previous friend's avatar until the new one arrives.
			ImageLoader.getInstance().displayImage(uInfo.header.url,
					holder.picture, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							((ImageView) view).setImageBitmap(null);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							((ImageView) view).setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// On failure the default header image replaces the empty slot left by
							// onLoadingStarted.
							super.onLoadingFailed(imageUri, view, failReason);
							((ImageView) view)
									.setImageResource(R.drawable.ic_user_header_default);
						}
					});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Ids are always 0 here; the click handler looks items up by position, not id.
			return 0;
		}

		@Override
		public UInfo getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public int getCount() {
			return friendList.size();
		}
	};

	private class ViewHolder {
		RoundedImageView picture;
		TextView txt;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item through the ListView, which accounts for the footer wrapped around the
		// adapter.
		UInfo uInfo = (UInfo) parent.getItemAtPosition(position);

		Intent i = new Intent(this, FriendDetailsActivity.class);
		// Only the user id is passed to the details screen.
		i.putExtra("userId", uInfo.userId);
		startActivity(i);
	}

}
