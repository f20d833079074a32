/*
 * Shows public group albums in a pull-to-refresh list and pages through them with FindRH. Pulling
 * down resets the cursor timeE to 0 and replaces the list, while reaching the last row sends a
 * load-more with the current timeE and appends. isPullupRefresh keeps one load-more in flight, and
 * a timeE of -1 stops paging. The adapter binds each album to a recycled row with up to three
 * square thumbnails sized from the screen width.
 */
package com.android.opo.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.home.Picture;
import com.android.opo.home.ViewCtrl;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FindViewCtrl extends ViewCtrl implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
	private final String TAG = FindViewCtrl.class.getSimpleName();
	private final int[] PIC_IDS = {R.id.image_photo1, R.id.image_photo2, R.id.image_photo3};
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Paging cursor: 0 means the next request is a full refresh, -1 blocks load-more, and any
	 * other value comes from the previous successful reply.
	 */
	private int timeE = 0;
	private List<GroupAlbum> lstAlbum = new ArrayList<GroupAlbum>();
	private OPOProgressDialog progressDialog;
	/**
	 * True while a load-more is pending; each reply or error for such a request clears it,
	 * including a discarded stale reply.
	 */
	private boolean isPullupRefresh = false;
	private TextView headerPhotoCount;
	private TextView headerAlbumName;
	private ImageView headerImage;
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return lstAlbum.size();
		}

		@Override
		public GroupAlbum getItem(int i) {
			return lstAlbum.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(act).inflate(R.layout.find_view_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final GroupAlbum publicAlbum = getItem(position);
			holder.photoCountTv.setText(String.valueOf(publicAlbum.docNum));
			holder.memberCountTv.setText(String.valueOf(publicAlbum.userNum));
			holder.titleTv.setText(publicAlbum.name);
			if(!TextUtils.isEmpty(publicAlbum.desc)){
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(String.format("#%s#", publicAlbum.desc));
			}else{
				holder.contentTv.setVisibility(View.GONE);
			}
			// With two recent pictures, for example, slots 0 and 1 load images while slot 2 and
			// the lastPic frame turn INVISIBLE, keeping the row height; with none, the picture row
			// is GONE, and pictures past the third are not shown.
			if(publicAlbum.lstRecentPic.size() > 0){
				holder.pictureParent.setVisibility(View.VISIBLE);
				for(int i = 0; i < holder.pictures.length; i++){
					if(i < publicAlbum.lstRecentPic.size()){
						holder.pictures[i].setVisibility(View.VISIBLE);
						Picture pic = publicAlbum.lstRecentPic.get(i);
						String fileId = String.format("%s_%s", pic.fileId, "thumb");
						holder.pictures[i].setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(i));
						ImageLoader.getInstance().displayImage(pic.url, holder.pictures[i], options, fileId);
						if(i == holder.pictures.length-1){
							holder.lastPic.setVisibility(View.VISIBLE);
						}
					}else{
						holder.pictures[i].setVisibility(View.INVISIBLE);
						if(i == holder.pictures.length-1){
							holder.lastPic.setVisibility(View.INVISIBLE);
						}
					}
				}
			}else{
				holder.pictureParent.setVisibility(View.GONE);
			}
			// Set on every bind so a recycled row opens the album it now shows, not the one it was
			// first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toPublicGroupAlbumActivity(publicAlbum);
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView[] pictures = new ImageView[PIC_IDS.length];
			TextView titleTv;
			TextView contentTv;
			FrameLayout lastPic;
			TextView photoCountTv;
			TextView memberCountTv;
			LinearLayout pictureParent;
			/**
			 * Sizes every slot to itemPhotoSize; the casts depend on each view's parent layout, so
			 * putting a slot in another container type in find_view_list_item throws
			 * ClassCastException here.
			 */
			public ViewHolder(View v){
				for(int i = 0 ; i < pictures.length; i++){
					pictures[i] = (ImageView) v.findViewById(PIC_IDS[i]);
					if(i == pictures.length-1){
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pictures[i].getLayoutParams();
						params.width = itemPhotoSize.x;
						params.height = itemPhotoSize.y;
					}else{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictures[i].getLayoutParams();
						params.width = itemPhotoSize.x;
						params.height = itemPhotoSize.y;
					}
				}
				titleTv = (TextView) v.findViewById(R.id.text_name);
				contentTv = (TextView) v.findViewById(R.id.text_name_2);
				lastPic = (FrameLayout) v.findViewById(R.id.image_last);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastPic.getLayoutParams();
				params.width = itemPhotoSize.x;
				params.height = itemPhotoSize.y;
				photoCountTv = (TextView) v.findViewById(R.id.text_photo_count);
				memberCountTv = (TextView) v.findViewById(R.id.text_photo_count_2);
				pictureParent = (LinearLayout) v.findViewById(R.id.picture_parent);
			}
		}
		
	};
	private Point itemPhotoSize = getItemPhotoSize();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.resetViewBeforeLoading(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true)
	.build();
	public FindViewCtrl(BaseActivity pAct) {
		super(pAct);
		pullToRefreshListView = new PullToRefreshListView(pAct);
		pullToRefreshListView.setBackgroundColor(pAct.getResources().getColor(R.color.main_bg));
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(pAct.getResources().getDrawable(R.drawable.bg_blank));
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		progressDialog = new OPOProgressDialog(act);
		progressDialog.setMessage(R.string.loading_dialog_msg);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
	}
	
	private void getData(){
		// Requests a page of 20 in descending order with an empty userId, the current cursor, and
		// the thumbnail size as width and height.
		final FindRH rh = new FindRH(act, 20, "", "desc", timeE, itemPhotoSize);
		// The cursor at send time lets the callbacks tell a refresh (0) from a load-more and spot
		// replies that a later refresh made stale.
		final int reqTimeE = timeE;
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){

			@Override
			public void onResponse(RequestHandler response) {
				// A load-more answered after a pull-down refresh was sent belongs to the old list.
				if(reqTimeE != 0 && reqTimeE != timeE){
					isPullupRefresh = false;
					return;
				}
				if(TextUtils.isEmpty(rh.failReason)){
					pullToRefreshListView.onRefreshComplete();
					// A request sent with timeE 0 marks a pull-down refresh, so the list is replaced.
					// Any other value appends a page and re-allows load-more.
					if(reqTimeE == 0){
						lstAlbum.clear();
					}else{
						isPullupRefresh = false;
					}
					// Only GroupAlbum entries are kept, so any LifeAlbum that FindRH put at the
					// front of its list is dropped here.
					for(int i = 0; i < rh.lstAlbum.size(); i++){
						Album album = rh.lstAlbum.get(i);
						if(album instanceof GroupAlbum){
							lstAlbum.add((GroupAlbum)album);
						}
					}
					// The cursor moves only on success; a failed load-more leaves timeE unchanged,
					// so reaching the last row again retries the same page.
					timeE = rh.time;
					adapter.notifyDataSetChanged();
				}else{
					pullToRefreshListView.onRefreshComplete();
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
					if(reqTimeE != 0){
						isPullupRefresh = false;
					}
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				pullToRefreshListView.onRefreshComplete();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				if(reqTimeE != 0){
					isPullupRefresh = false;
				}
			}
		
		});
		// Tagged with TAG so destory can cancel all pending requests of this controller at once.
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	 /**
	  * Subtracts page padding on both sides and two image margins from the screen width and splits
	  * the rest into three squares; for width 1080 px, padding 30 px and margin 15 px, (1080 - 60
	  * - 30) / 3 = 330, giving Point(330, 330).
	  */
	 private Point getItemPhotoSize() {
        int w = (AppInfoMgr.get().screenWidth - getPxFromRes
                (R.dimen.page_padding) * 2 - getPxFromRes(R.dimen.img_margin) * 2) / 3;
        Point p = new Point(w, w);
        return p;
    }
	 
	 private int getPxFromRes(int id) {
	        return act.getResources().getDimensionPixelSize(id);
	    }
	@Override
	public View getView() {
		return pullToRefreshListView;
	}
	private void toPublicGroupAlbumActivity(GroupAlbum album){
		Intent i = new Intent(act, PublicGroupAlbumActivity.class);
		i.putExtra("album", album);
		// The album travels as the album extra, and the activity starts for a result with request
		// code 155.
		act.startActivityForResult(i, 155);
		act.enterAnim();
	}
	
	/**
	 * Updates userType on the first album whose id matches, then redraws; an id that no album has
	 * changes nothing.
	 */
	public void modifyAlbumAuth(String albumId, int type){
		for(int i = 0; i < lstAlbum.size(); i++){
			if(lstAlbum.get(i).id.equals(albumId)){
				lstAlbum.get(i).userType = type;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	public void onLastItemVisible() {
		// The flag is set before sending, so repeated last-item callbacks do not queue duplicate
		// pages while one is pending.
		if(timeE != -1 && !isPullupRefresh){
			isPullupRefresh = true;
			getData();
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Resetting to 0 makes the next reply clear the list, and any load-more reply still on its
		// way is discarded as stale.
		timeE = 0;
		getData();
	}
	@Override
	public void refresh() {
		pullToRefreshListView.setRefreshing();
	}
	@Override
	public void destory() {
		GlobalXUtil.get().cancelRequest(TAG);
	}
}
