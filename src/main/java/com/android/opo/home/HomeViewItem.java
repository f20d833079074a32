/*
 * Builds the home screen header: a life album card plus a cloud (group) album section whose rows
 * come from a BaseAdapter that places three group albums per row. The constructor first loads
 * albums from a JSON disk cache so content can show before any request, then inflates the layout
 * and registers its zoom and title views with the PullToZoomListView. refreshData and loadMore
 * both send a paged request keyed by timeE; the response is merged into lstCloudAlbum, written
 * back to the cache, and timeE is saved to shared preferences. A worker thread counts system media
 * and hands the result to a Handler, and subclasses receive results through the empty hooks
 * setSystemAlbumCount, setCloudAlbumCount and refreshSuccess.
 */
package com.android.opo.home;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.CloudListAlbumActivity;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.life.LifeAlbumActivity;
import com.android.opo.album.system.SystemAlbumActivity;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.ItemTitleView1Controler;
import com.android.opo.ui.PullToZoomListView;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.viewpager.LoopRecyclerViewPager;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeViewItem extends LinearLayout{

	private final String TAG = HomeViewItem.class.getSimpleName();

	/**
	 * Message codes for the handler below; START is accepted but does nothing.
	 */
	private static final int START = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private BaseActivity context;
	private View parent;
	private ItemTitleView1Controler itemTitleView1Controler;
	
	private RelativeLayout rlLifeAlbum;
	private ProgressBar titlePb;
	private LinearLayout groupItem;
	private LoopRecyclerViewPager systemItem;
	private FrameLayout lifeItem;
	private RoundedImageView roundedImageView;
	private List<GroupAlbum> lstCloudAlbum;
	private LifeAlbum lifeAlbum;
	private CloudAlbumView cloudAlbumView;
	private LifeAlbumView lifeAlbumView;
	private final static int[] IDS = new int[] { R.id.system_album_title,
		R.id.group_album_title, R.id.computer_album_title };
	private final static int[] TITLE_NAME = new int[] { R.string.system_album,
		R.string.cloud_album, R.string.computer_album };
	private final static int[] PIC_BACK = new int[] {
		R.drawable.ic_home_item_system, R.drawable.ic_home_item_cloud,
		R.drawable.ic_home_item_cloud };
	
	private String cachePath;
	/**
	 * Paging cursor returned by the server. A value of 0 means the next response replaces the list
	 * instead of extending it. It is persisted under the key "timeE" in the preferences named by
	 * TAG.
	 */
	private long timeE = 0;
	
	/**
	 * Fixed 151dp height for the system album placeholder image that initView sets up.
	 */
	private final static int PARENT_HEIRGHT = AppInfoMgr.get().convertDip2Px(151);
	private int systemAlbumCount;
	
	/**
	 * One row per column slot, three in all. Each row holds eight view ids in a fixed order:
	 * picture, name, picture count, person count, description, frame, item container and
	 * new-picture badge. ViewHolder reads them by these positions, and IDSS.length sets how many
	 * albums go in one adapter row.
	 */
	private final int[][] IDSS = new int[][] {
			{ R.id.group_album_item_pic_1, R.id.group_album_item_name_1,
					R.id.group_album_item_pic_count_1,
					R.id.group_album_item_person_count_1,
					R.id.group_album_item_desc_1, R.id.group_album_item_fl_1,
					R.id.cloud_item_1,R.id.group_album_item_notice_1 },
			{ R.id.group_album_item_pic_2, R.id.group_album_item_name_2,
					R.id.group_album_item_pic_count_2,
					R.id.group_album_item_person_count_2,
					R.id.group_album_item_desc_2, R.id.group_album_item_fl_2,
					R.id.cloud_item_2,R.id.group_album_item_notice_2 },
			{ R.id.group_album_item_pic_3, R.id.group_album_item_name_3,
					R.id.group_album_item_pic_count_3,
					R.id.group_album_item_person_count_3,
					R.id.group_album_item_desc_3, R.id.group_album_item_fl_3,
					R.id.cloud_item_3,R.id.group_album_item_notice_3 } };
	
	/**
	 * Tile width in pixels: screen width minus 40dp, split three ways, minus 20dp. For example, a
	 * 1080 px screen at 3 px per dp gives (1080 - 120) / 3 - 60 = 260 px, and the picture height
	 * is then 1.1 * 260 = 286 px.
	 */
	int width = (AppInfoMgr.get().screenWidth
			- AppInfoMgr.get().convertDip2Px(40)) / 3
			- AppInfoMgr.get().convertDip2Px(20);

	private String albumId;
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds this view. It
	 * receives the results that getSystemAlbumCount posts from its worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				break;
			case SUCCESS:
				// systemAlbumCount is written by the worker thread before it sends SUCCESS, so the
				// value read here is the one just counted.
				setSystemAlbumCount(systemAlbumCount);
				break;
			case ERROR:
				OPOToast.show(R.drawable.ic_warning, R.string.no_sdcard);
				break;
			default:
				break;
			}
			// Drops any further queued messages with the same code, so a burst of identical
			// results is handled only once.
			handler.removeMessages(msg.what);
		};
	};
	PullToZoomListView pullToZoomListView;
	/**
	 * The order matters: the cache must be read before initView so that a cached life album is
	 * already set when initView passes it to lifeAlbumView. initView also registers views on
	 * pullToZoomListView, so that field must be assigned first.
	 */
	public HomeViewItem(BaseActivity pAct, PullToZoomListView pullToZoomListView) {
		super(pAct);
		this.context = pAct;
		lstCloudAlbum = new ArrayList<GroupAlbum>();
		this.pullToZoomListView = pullToZoomListView;
		cachePath = FileMgr.getHomeAlbumLstCachePath(pAct,
				UserMgr.get().uInfo.userId);
		readAlbumCacheFromDiskCache(cachePath);
		this.timeE = OPOTools.getSharePreferences(pAct, TAG).getLong("timeE", 0);
		parent = LayoutInflater.from(pAct).inflate(R.layout.home_view_item,null);
		initView();
	}

	/**
	 * A missing or empty file leaves both lists untouched. Items whose albumType is 1 become the
	 * life album, and a later one replaces an earlier one; every other item is appended as a
	 * GroupAlbum in file order. On a JSON error, parsing stops and the items read so far are kept.
	 */
	private void readAlbumCacheFromDiskCache(String filePath) {
		byte[] cache = FileMgr.readFile(filePath);
		String data = "";
		if (cache != null) {
			data = new String(cache);
		}
		try {
			if (!TextUtils.isEmpty(data)) {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					if (item.getInt("albumType") == 1) {
						lifeAlbum = new LifeAlbum();
						lifeAlbum.setHomeJSONNew(item);
					} else {
						GroupAlbum ga = new GroupAlbum();
						ga.set(item);
						lstCloudAlbum.add(ga);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		itemTitleView1Controler = new ItemTitleView1Controler(
				parent.findViewById(R.id.group_album_title),
				R.string.cloud_album, R.drawable.ic_home_item_cloud);
		itemTitleView1Controler
				.setCountImgListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toAlbumCreatorActivity();
					}
				});
		rlLifeAlbum=(RelativeLayout)parent.findViewById(R.id.rl_life_album);
		titlePb = (ProgressBar) parent.findViewById(R.id.title_pb);
		titlePb.setVisibility(View.GONE);
		groupItem = (LinearLayout) parent.findViewById(R.id.group_album_item);
		systemItem = (LoopRecyclerViewPager) parent.findViewById(R.id.system_album_item);
		lifeItem = (FrameLayout) parent.findViewById(R.id.life_album_item);
		lifeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLifeAlbumActivity();
			}
		});

		roundedImageView=(RoundedImageView)parent.findViewById(R.id.system_album_item_none);
		// The placeholder starts hidden, but it gets its fixed height and default background now
		// so it is ready if shown.
		roundedImageView.setVisibility(View.GONE);
		//动态设置高度
		LinearLayout.LayoutParams flparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, PARENT_HEIRGHT);
		roundedImageView.setLayoutParams(flparams);
		roundedImageView.setBackgroundResource(R.drawable.ic_home_system_back_default);
		// Anonymous subclass so that a tap handled inside LifeAlbumView leads to the same
		// navigation as tapping lifeItem.
		lifeAlbumView = new LifeAlbumView(lifeItem, context){

		    protected void toLifeAlbum() {
		    	toLifeAlbumActivity();
		    }
		};
		if (lifeAlbum != null) {
			lifeAlbumView.setLifeAlbum(lifeAlbum);
		}
		
		// Clears any earlier children so the inflated layout is the only child, stacked
		// vertically.
		this.removeAllViews();
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(parent);
		pullToZoomListView.setZoomView((ImageView)parent.findViewById(R.id.life_album_bg_pic),parent.findViewById(R.id.life_album_black_view));
		pullToZoomListView.setZoomView2(rlLifeAlbum);
		pullToZoomListView.setCloudTitleBar(parent.findViewById(R.id.group_album_title));
		pullToZoomListView.setStatusBarHeight(context.statusBarHeight);
		// Called once after setup so a subclass can draw from the cached data before any network
		// result arrives.
		refreshSuccess();
	}
	
	/**
	 * Must be called after construction; the adapter field is initialised before the constructor
	 * body runs.
	 */
	public void setAdapter(){
		pullToZoomListView.setAdapter(adapter);
	}
	
   

	BaseAdapter adapter = new BaseAdapter() {
		class  ViewHolder{
			 ImageView[] roundedImageView = new ImageView[IDSS.length];
			 TextView[] nameTv =new TextView[IDSS.length];
			 TextView[] picCountTv =new TextView[IDSS.length];
			 RelativeLayout[] descRl =new RelativeLayout[IDSS.length];
			 TextView[] personCountTv =new TextView[IDSS.length];;
			 FrameLayout[] itemFl =new FrameLayout[IDSS.length];
			 LinearLayout[] itemLl=new LinearLayout[IDSS.length];
			 TextView[] noticeTv=new TextView[IDSS.length];
			 public ViewHolder(View view) {
				 for (int i = 0; i < IDSS.length; i++) {
						roundedImageView[i]= (ImageView) view.findViewById(IDSS[i][0]);
						nameTv[i]=(TextView) view.findViewById(IDSS[i][1]);
						picCountTv[i]=(TextView) view.findViewById(IDSS[i][2]);
						personCountTv[i]=(TextView) view.findViewById(IDSS[i][3]);
						descRl[i]=(RelativeLayout) view.findViewById(IDSS[i][4]);
						itemFl[i]=(FrameLayout) view.findViewById(IDSS[i][5]);
						itemLl[i]=(LinearLayout) view.findViewById(IDSS[i][6]);
						noticeTv[i]=(TextView) view.findViewById(IDSS[i][7]);
					}
			 }
			
		}
		@Override
		public int getCount() {
			// Rows = ceil(albums / 3). For example, 7 albums give 3 rows, 3 albums give 1 row, and
			// 0 albums give 0 rows.
			int size = lstCloudAlbum.size();
			if (size > 0) {
				size = (int) Math.ceil((double) size / IDSS.length);
			}
			return size;
		}
        
		@Override
		public Object getItem(int position) {
			int startIdx = 0;
			GroupAlbum[] albumRow = new GroupAlbum[IDSS.length];
			for (int i = 0; i < albumRow.length; i++) {
				int p = IDSS.length * position + i + startIdx;
				GroupAlbum album = null;
				if (p < lstCloudAlbum.size()) {
					album = lstCloudAlbum.get(p);
				}
				albumRow[i] = album;
			}
			return albumRow;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Standard view recycling: the holder is built once per inflated row and stored in the
			// tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cloud_list_album_item, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			GroupAlbum[] groupAlba = (GroupAlbum[]) getItem(position);
			for (int i = 0; i < groupAlba.length; i++) {
				final GroupAlbum groupAlbum = groupAlba[i];
				// A recycled row may still show a tile from earlier data, so empty slots must be
				// hidden explicitly.
				if (groupAlbum == null) {
					holder.itemLl[i].setVisibility(View.GONE);
					
				} else {
					if (groupAlbum.newPic>0) {
						holder.noticeTv[i].setText(String.valueOf(groupAlbum.newPic));
						holder.noticeTv[i].setVisibility(View.VISIBLE);
					} else {
						holder.noticeTv[i].setVisibility(View.GONE);
					}
					holder.itemLl[i].setVisibility(View.VISIBLE);
					holder.descRl[i].setVisibility(View.GONE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int)(width * 1.1));
					holder.roundedImageView[i].setLayoutParams(params);
					// The placeholder colour depends on the row position, so neighbouring rows get
					// different loading colours.
					holder.roundedImageView[i].setBackgroundColor(AppInfoMgr
							.get().getPicLoadingColor(position));
					holder.roundedImageView[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
					holder.nameTv[i].setLayoutParams(nameParam);
					holder.nameTv[i].setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0, 0);
					holder.nameTv[i].setGravity(Gravity.LEFT);
					holder.nameTv[i].setTextColor(context.getResources().getColor(R.color.text_four));
					holder.nameTv[i].setText(groupAlbum.name);

					// The cover is cached under the key "<fileId>_cover", which keeps it apart
					// from other images of the same file.
					String fileId = String.format("%s_%s",
							groupAlbum.cover.fileId, "cover");
					ImageLoader.getInstance().displayImage(groupAlbum.cover.url,
							holder.roundedImageView[i], doubleOptions, fileId);
					holder.personCountTv[i].setText(String.valueOf(groupAlbum.userNum));
					holder.picCountTv[i].setText(String.valueOf(groupAlbum.docNum));
					// The tag stores the slot index so the click listener can hide the matching
					// badge on the shared holder.
					holder.itemLl[i].setTag(Integer.valueOf(i));
					holder.itemLl[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.noticeTv[(Integer)v.getTag()].setVisibility(GONE);
							// Clears the unread count in memory so that the badge stays hidden
							// when this row is rebuilt.
							if (groupAlbum.newPic!=0) {
								groupAlbum.newPic = 0;
							}
							toGroupAlbumActivity(groupAlbum);
						}
					});
				}
			}
			// With fewer than three albums, the next free slot shows the "create album" tile
			if (lstCloudAlbum.size()<=2) {
				// Here the size is 0 to 2, so i is the first empty slot and stays inside IDSS.
				// getCount returns at most 1 in this range, so this row is the only row. This
				// overwrites the hidden null slot with the create tile and also undoes the earlier
				// CENTER_CROP and text colour.
				int i = lstCloudAlbum.size();
				holder.noticeTv[i].setVisibility(View.GONE);
				holder.itemLl[i].setVisibility(View.VISIBLE);
				holder.descRl[i].setVisibility(View.GONE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int)(width * 1.1));
				holder.roundedImageView[i].setLayoutParams(params);
				holder.roundedImageView[i].setImageResource(R.drawable.ic_home_cloud_add);
				holder.roundedImageView[i].setScaleType(ImageView.ScaleType.CENTER);
				
				LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
				holder.nameTv[i].setLayoutParams(nameParam);
				holder.nameTv[i].setPadding(0, AppInfoMgr.get().convertDip2Px(5), 0, 0);
				holder.nameTv[i].setGravity(Gravity.CENTER_HORIZONTAL);
				holder.nameTv[i].setTextColor(context.getResources().getColor(R.color.text_one));
				holder.nameTv[i].setText(R.string.create_album);
				
				holder.itemLl[i].setTag(Integer.valueOf(i));
				holder.itemLl[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toAlbumCreatorActivity();
					}
				});
			}
			return convertView;
		}
	};

	/**
	 * Shared options for the cover images: a default picture for loading, failure and empty URL;
	 * memory and disk caching; RGB_565 bitmaps; and EXIF orientation applied.
	 */
	private DisplayImageOptions doubleOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageOnLoading(R.drawable.bg_home_album_default_3)
			.showImageOnFail(R.drawable.bg_home_album_default_3).showImageForEmptyUri(R.drawable.bg_home_album_default_3)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).build();
	

	protected void refreshTheme() {
		lifeAlbumView.refreshTheme();
	}
	
	/**
	 * Shows the title spinner until either listener fires. The request carries the current timeE
	 * and the screen size, so what it returns depends on whether this is a refresh or a load-more.
	 */
	private void getLifeAndCloudData(){
		titlePb.setVisibility(View.VISIBLE);
		HomeRh rh = new HomeRh(context, timeE, AppInfoMgr.get().screenWidth, AppInfoMgr.get().screenHeight, 2);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
			@Override
			public void onResponse(RequestHandler response) {
				titlePb.setVisibility(View.GONE);
				// On a failure reason, only a toast is shown; the list, the cache and timeE stay
				// unchanged.
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning,rh.failReason);
				} else {
					// A zero timeE means a full refresh, so old entries are dropped before the new
					// ones are appended. Otherwise the new page is added after the existing
					// albums.
					if (timeE==0) {
						lstCloudAlbum.clear();
					}
					timeE = rh.timeE;
					lstCloudAlbum.addAll(rh.lstCloudAlbum);
					itemTitleView1Controler.setTitleTv(String.valueOf(context.getResources().getString(R.string.cloud_album)+"("+rh.albumNum+")"));
					setCloudAlbumCount(rh.albumNum);
					if (rh.lifeAlbum != null) {
						lifeAlbum = rh.lifeAlbum;
						lifeAlbumView.setLifeAlbum(rh.lifeAlbum);
					}
					adapter.notifyDataSetChanged();
					// The cache and the saved timeE are updated only after the merge, so the next
					// cold start sees the same list and cursor.
					writeAlbumDataToDisk();
					SharedPreferences.Editor editor = OPOTools.getEditor(context, TAG);
					editor.putLong("timeE", timeE);
					editor.commit();
					refreshSuccess();

					// A pending albumId from setAlbumId opens every matching album once data has
					// loaded. It is then cleared so later responses do not open it again.
					if(!TextUtils.isEmpty(albumId)){
						for(GroupAlbum groupAlbum:lstCloudAlbum){
							if(groupAlbum.id.equals(albumId)){
								toGroupAlbumActivity(groupAlbum);
							}
						}
					albumId="";
					}
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors show no message; only the spinner is hidden and the hook is
				// called.
				titlePb.setVisibility(View.GONE);
				refreshSuccess();
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}

	public long getTimeE() {
		return timeE;
	}

	/**
	 * Writes the life album first and then the group albums, as one list to the same cache path
	 * that readAlbumCacheFromDiskCache parses.
	 */
	private void writeAlbumDataToDisk() {
		List<com.android.opo.album.Album> lstAllAlbum = new ArrayList<com.android.opo.album.Album>();
		lstAllAlbum.add(lifeAlbum);
		lstAllAlbum.addAll(lstCloudAlbum);
		OPOTools.writeOPONodeList2DiskCache(lstAllAlbum, cachePath);
	}

	/**
	 * Counting runs on a new thread because it queries the ContentResolver. The result reaches the
	 * UI only through the handler. Without an SD card, the ERROR message shows a warning toast.
	 */
	public void getSystemAlbumCount() {
		Thread task = new Thread() {
			@Override
			public void run() {
				if (FileMgr.isExistSDCard()) {
					ContentResolver cr = context.getContentResolver();
					FileMgr.searchAllThumbnailPath(cr);
					Cursor cursor = FileMgr.getCursor(cr);
					systemAlbumCount = cursor.getCount();
					cursor.close();
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(ERROR);
				}
			}
		};
		task.start();
	}
	
	/**
	 * Empty hooks for a subclass: the system media count, the total cloud album count from the
	 * server, and a call after each load, refresh or removal.
	 */
	protected void setSystemAlbumCount(int count) {
	}

	protected void setCloudAlbumCount(int count) {
	}

	protected void refreshSuccess() {
		
	}
	
	/**
	 * If albumDoc is null, no "system_position" extra is added; setTheme calls it this way.
	 */
	private void toSystemAlbumActivity(AlbumDoc albumDoc) {
		Intent intent = new Intent(context, SystemAlbumActivity.class);
		if (albumDoc != null) {
			intent.putExtra("system_position", albumDoc);
		}
		context.startActivity(intent);
		context.enterAnim();
	}

	/**
	 * Passes both the loaded albums and the current timeE, so the list screen receives the paging
	 * cursor as well.
	 */
	public void toGroupListAlbumActivity() {
		Intent intent = new Intent(context, CloudListAlbumActivity.class);
		intent.putExtra("album", (Serializable) lstCloudAlbum);
		intent.putExtra("timeE", timeE);
		context.startActivity(intent);
		context.enterAnim();
	}

	public void toLifeAlbumActivity() {
		Intent intent = new Intent(context, LifeAlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("album", lifeAlbum);
		// Request code 114 is shared with the group album screen, so the result handler cannot
		// tell these two apart by code alone.
		context.startActivityForResult(intent, 114); 
		context.enterAnim();
	}
	
	private void toGroupAlbumActivity(Album groupAlbum) {
		Intent intent = new Intent(context, GroupAlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("album", groupAlbum);
		context.startActivityForResult(intent, 114);
		context.enterAnim();
	}
	
	private void toAlbumCreatorActivity() {
		Intent intent = new Intent(context, AlbumCreatorActivity.class);
		// Request code 106 marks a return from album creation.
		context.startActivityForResult(intent, 106);
		context.enterAnim();
	}
	
	/**
	 * Resetting timeE makes the response replace the list rather than extend it.
	 */
	public void refreshData() {
		timeE=0;
		getLifeAndCloudData();
	}
	
	/**
	 * Keeps the current timeE, so the response is appended to the loaded albums.
	 */
	public void loadMore(){
		getLifeAndCloudData();
	}
	
	protected void notifyDataSetChanged() {
		
	}
	
	/**
	 * Stored until the next successful response, which opens the matching album and then clears
	 * it.
	 */
	public void setAlbumId(String albumId) {
		this.albumId=albumId;
	}
	/**
	 * Type 1 sets the life album theme, type 2 sets the theme on the first group album with a
	 * matching id, and type 4 saves the system album theme under "system_album_theme" in the
	 * "device_data" preferences. Each of these then opens the matching screen; any other type does
	 * nothing.
	 */
	public void setTheme(String albumId, String themeId, int type) {
		switch (type) {
		case 1:
			lifeAlbum.themeId = themeId;
			toLifeAlbumActivity();
			break;
		case 2:
			for (int i = 0; i < lstCloudAlbum.size(); i++) {
				Album album = lstCloudAlbum.get(i);
				if(album.id.equals(albumId)){
					album.themeId = themeId;
					toGroupAlbumActivity(album);
					break;
				}
			}
			break;
		case 4:
			SharedPreferences.Editor editor = OPOTools.getEditor(context, "device_data");
			editor.putString("system_album_theme", themeId);
			editor.commit();
			toSystemAlbumActivity(null);
			break;
		default:
			break;
		}
	}
	/**
	 * Removes only the first album with a matching id. The cache is then rewritten in the same
	 * life-first layout and the rows are redrawn, with no server call.
	 */
	public void removeAlbum(String albumId) {
       for (int i=0;i<lstCloudAlbum.size();i++) {
    	   if (lstCloudAlbum.get(i).id.equals(albumId)) {
			lstCloudAlbum.remove(i);
			break;
		}
	}
       List<Album> albumList = new ArrayList<Album>();
       albumList.add(lifeAlbum);
       albumList.addAll(lstCloudAlbum);
       OPOTools.writeOPONodeList2DiskCache(albumList, cachePath);
       adapter.notifyDataSetChanged();
       refreshSuccess();
       
	}
	/**
	 * Has no break, so every album whose id matches is opened, not just the first.
	 */
	public void toGroupAlbum(String albumId) {
		for (Album album : lstCloudAlbum) {
			if (albumId.equals(album.id)) {
				toGroupAlbumActivity((GroupAlbum) album);
			}
		}
	}

	/**
	 * Returns the life album container, the same view registered as the second zoom view.
	 */
	public View getCloudTitleView(){
		return rlLifeAlbum;
	}
}
