/*
 * Shows one album's pictures from the network in a pull-to-refresh list of three-picture rows,
 * where the base class's selection handler acts on taps. onCreate builds a LifeAlbum or GroupAlbum
 * from the intent bundle, wires the list and adapter, and starts the first load through the
 * refreshing state. Pulling down calls onRefresh, which asks for the first page and replaces the
 * list. Reaching the last row calls onLastItemVisible, which asks for the page after
 * album.idE/timeE and appends it. isPullUpRefresh is shared between these paths and the response
 * handlers so that only one next-page request runs at a time.
 */
package com.android.opo.selector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDayRH;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumDayRH;
import com.android.opo.album.group.GroupAlbumMember;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.album.life.LifeAlbumDayRH;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络图片选择
 */
@SuppressLint("ResourceAsColor")
public class NetPictureSelectorActivity extends PictureSelectorActivity
		implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {

	protected PullToRefreshListView pullToRefreshListView;
	protected PictureSelectorGridAdapter netAdapter;
	protected ListView netListView;
	/**
	 * Shared by reference with netAdapter: the response handler clears and appends in place and
	 * then notifies, so this field must not be replaced by a new list.
	 */
	protected List<AlbumDoc> netImageList;
	/**
	 * The phone's pictures, for subclasses that also offer them (initLocalListView, scanAllImages).
	 */
	protected ListView localListView;
	protected PictureSelectorGridAdapter localAdapter;
	protected List<AlbumDoc> localImageList;
	protected String eventName;
	private Album album;
	/**
	 * True from the moment a next-page request is sent until its response or error arrives; while
	 * it is set, onLastItemVisible sends nothing.
	 */
	private boolean isPullUpRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// albumType 1 builds a LifeAlbum whose member carries the userId extra; any other value,
		// including a missing key (read as 0), builds a GroupAlbum.
		if (data.getInt("albumType") == 1) {
			String userId = data.getString("userId");
			LifeAlbum album = new LifeAlbum();
			album.member = new GroupAlbumMember();
			album.member.userId = userId;
			this.album = album;
		} else {
			this.album = new GroupAlbum();
		}
		// Set on whichever album was built; the name must be in place before initTitleBar, which
		// reads album.name for the title.
		album.id = data.getString("albumId");
		eventName = album.name = data.getString("albumName");
		netImageList = new ArrayList<AlbumDoc>();
		initTitleBar();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.net_list_view);

		pullToRefreshListView.getLoadingLayoutProxy()
				.setRefreshingLabalColor(R.color.comment_loading_text_color);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);

		netListView = pullToRefreshListView.getRefreshableView();

		netListView.setCacheColorHint(0);
		netListView.setDividerHeight(0);
		netListView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
		netAdapter = new PictureSelectorGridAdapter(this, netImageList);
		netListView.setAdapter(netAdapter);
		// The list was created empty just above, so the first load begins by putting the list into
		// its refreshing state.
		if (netImageList.size() == 0) {
			pullToRefreshListView.setRefreshing();
		} else {
			int lstSelPos = data.getInt("pic_selor_lst_pos", 0);
			netListView.setSelection(lstSelPos);
		}
	}

	protected void initTitleBar() {
		TitleBar3Controler titleBar = new TitleBar3Controler(this);
		titleBar.arrowImg.setVisibility(View.GONE);
		titleBar.centerTxt.setGravity(Gravity.CENTER);
		titleBar.centerTxt.setText(album.name);
	}

	protected void filterSlideImage() {

	}

	/**
	 * Only styles the list the same way as the network list; no adapter is attached here.
	 */
	protected void initLocalListView() {
		localListView = (ListView) findViewById(R.id.local_list_view);
		localListView.setCacheColorHint(0);
		localListView.setDividerHeight(0);
		localListView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
	}

	/**
	 * Worker thread that fills localImageList with the phone's jpeg and png pictures, newest first,
	 * then calls scanLocalImageFinish on the main thread.
	 */
	protected void scanAllImages() {
		new Thread() {
			public void run() {
				Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						Images.Media.DATA, Images.Media.DATE_TAKEN, Images.Media.ORIENTATION }, "mime_type=? or mime_type=?",
						new String[] { "image/jpeg", "image/png" }, Images.Media.DATE_TAKEN + " DESC");
				// localImageList is never assigned in this class, so a caller must create it
				// first; rows are appended from this worker thread, so the UI should not read it
				// before scanLocalImageFinish runs.
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					AlbumDoc image = new AlbumDoc();
					// The id is the path's hash, so the same file gets the same docId on every
					// scan.
					image.docId = String.valueOf(path.hashCode());
					// DATE_TAKEN is in milliseconds and is stored as seconds, e.g. 12345000
					// becomes 12345, so it fits in an int.
					image.time = (int) (cursor.getLong(1) / 1000);
					image.degree = cursor.getInt(2);
					image.detailPic.url = image.topPic.url = ImageDownloader.Scheme.FILE.wrap(path);
					image.detailPic.fileId = image.topPic.fileId = image.detailPic.url;
					localImageList.add(image);
				}
				cursor.close();
				// Posted to the main thread so a subclass's scanLocalImageFinish can touch views.
				runOnUiThread(new Runnable() {
					public void run() {
						scanLocalImageFinish();
					}
				});
			}
		}.start();
	}

	protected void scanLocalImageFinish() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.net_photo_selector;
	}

	@Override
	protected void refreshGridView() {
		netAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getCurrScrollPosition() {
		// Together with getCurrScrollY, this gives the first visible row and its pixel offset,
		// which is enough to restore the scroll position later.
		return netListView.getFirstVisiblePosition();
	}

	@Override
	protected int getFoldListIdx() {
		return 0;
	}

	@Override
	protected int getCurrScrollY() {
		View topView = netListView.getChildAt(0);
		// Zero when no row is shown yet; otherwise zero or negative as the top row scrolls out of
		// view.
		return topView == null ? 0 : topView.getTop();
	}

	@Override
	public final void onLastItemVisible() {
		// An empty idE means no next page is known, either before the first reply or when the last
		// reply gave none, so nothing is requested.
		if (!TextUtils.isEmpty(album.idE) && !isPullUpRefresh) {
			isPullUpRefresh = true;
			albumDocRequest("desc", album.idE, album.timeE);
		}

	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		// The empty order is what the response handler uses to tell a refresh, which replaces the
		// list, from a page load, which appends.
		albumDocRequest("", "", 0);
	}

	/**
	 * Thumbnails are requested at one grid cell's square size, 21 docs per page (seven rows of
	 * three); the branch follows album.type, and only the life album handler gets doctime.
	 */
	private AlbumDayRH getRequestHandle(final String order, final String id,
			final int doctime) {
		int pictureWidth = netAdapter.getPictureWidth();
		Point maxSize = new Point(pictureWidth, pictureWidth);
		AlbumDayRH rh;
		if (album.type == 1) {
			rh = new LifeAlbumDayRH(NetPictureSelectorActivity.this, maxSize,
					id, 3 * 7, order, 0, album, doctime);
		} else {
			rh = new GroupAlbumDayRH(NetPictureSelectorActivity.this, maxSize,
					id, 3 * 7, order, 0, album);
		}
		return rh;
	}

	private void albumDocRequest(final String order, final String id,
			final int doctime) {
		final AlbumDayRH rh = getRequestHandle(order, id, doctime);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						// The spinner is stopped on every outcome.
						pullToRefreshListView.onRefreshComplete();
						// A non-empty failReason means the handler reported a failure: the list
						// stays as it was, and for a page load the flag is cleared so that the
						// next scroll to the end retries.
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
							if (!TextUtils.isEmpty(order)) {
								isPullUpRefresh = false;
							}
						} else {
							// 记录请求下一页,快用完的时候再次请求
							album.idE = rh.idE;
							album.timeE = rh.timeE;
							if (TextUtils.isEmpty(order)) {
								netImageList.clear();
							} else {
								isPullUpRefresh = false;
							}
							netImageList.addAll(rh.lstAlbumDoc);
							refreshGridView();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the list stays unchanged, and only a page load clears
						// the flag so it can be retried.
						pullToRefreshListView.onRefreshComplete();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						if (!TextUtils.isEmpty(order)) {
							isPullUpRefresh = false;
						}
					}

				});
		// Tagged with TAG so the base class's onDestroy can cancel anything still pending.
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	/**
	 * The request code is stored under "request" so that getSelectPicture picks the matching
	 * handler, and the same code comes back to act with the result; a null bundle is replaced by
	 * an empty one.
	 */
	public static void start(Activity act, int requestCode, Bundle data) {
		Intent i = new Intent(act, NetPictureSelectorActivity.class);
		if (data == null)
			data = new Bundle();
		data.putInt("request", requestCode);
		i.putExtras(data);
		act.startActivityForResult(i, requestCode);
	}
}
