/*
 * Builds the home screen: a pull-to-zoom album list under a title bar whose background fades in as
 * the header image scrolls away, plus a pinned cloud-album title that appears once its in-list
 * copy reaches the title bar. Dragging the system-album title moves an image over a shade layer
 * supplied by setShadeFrameLayout. A background thread animates that image by sending messages to
 * mHandler, which applies them on the UI thread. Data loading is delegated to HomeViewItem, and
 * the isRefresh flag keeps refreshes and load-more requests from overlapping until refreshSuccess
 * clears it.
 */
package com.android.opo.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.privacy.PrivacyPassWordActivity;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.ItemTitleView1Controler;
import com.android.opo.ui.PullToZoomListView;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 首页
 */
public class HomeViewCtrl extends ViewCtrl implements View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * True while a refresh or load-more is running; setRefresh and loadMore skip their work while
	 * it is set, and HomeViewItem's refreshSuccess callback clears it.
	 */
	private boolean isRefresh;

	/** 父容器 */
	private View parent;

	private BaseActivity context;

	private LinearLayout parentLL;

	private LinearLayout privBtnParent;


	private PullToZoomListView pullToZoomListView;

	private ItemTitleView1Controler titleView1Controler;

	private ItemTitleView1Controler cloudTitleView1Controler;

	private HomeViewItem homeViewItem;

	private ImageView privacyIv;

	private FrameLayout titleBar;

	/**
	 * Last title-bar background alpha (0–255), kept so refreshTheme can reapply it to a newly
	 * created background drawable.
	 */
	private int currAlpha = 0;

	private TextView titleTxt;

	private View cloudTitleView;

	private View lineView;
	private FrameLayout shadeFrameLayout;

	private ImageView imageView;
	/**
	 * Applies image moves on the thread that built this controller; what 1 sets the image top
	 * margin to arg1, and any other code parks the image at the screen bottom and hides the shade.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				imgParams.topMargin = msg.arg1;
				// Alpha grows as the image rises: with screenHeight 1600 and image height 200 the
				// divisor is 1000, so a margin of 600 gives 255 and a margin of 1600 gives 0.
				int alpha =
					(int) ((float) (AppInfoMgr.get().screenHeight - imgParams.topMargin) / (AppInfoMgr.get().screenHeight / 2 + imageView.getHeight()) * 255.0F);
				// The shade alpha is written only when the value clamps to 255 or is exactly 0;
				// other values just move the image.
				if (alpha > 255)
				{
					alpha = 255;
					shadeFrameLayout.getBackground().setAlpha(alpha);
				}
				else if (alpha == 0)
				{
					shadeFrameLayout.getBackground().setAlpha(0);
				}

				imageView.setLayoutParams(imgParams);
			}
			else
			{
				FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				imgParams.topMargin = AppInfoMgr.get().screenHeight;
				imageView.setLayoutParams(imgParams);
				shadeFrameLayout.getBackground().setAlpha(0);
			}
		};
	};

	public HomeViewCtrl(BaseActivity pAct)
	{
		super(pAct);
		context = pAct;

		// The layout is inflated before initView because every view lookup there goes through
		// parent.
		parent = LayoutInflater.from(context).inflate(R.layout.home_view_ctrl, null);

		initView();
	}
	
	@Override
	public void refreshTheme() {
		HomeTheme theme = getTheme();
		DisplayImageOptions options = getThemeImageOptions();
		// With no theme only the item list is re-themed, because homeViewItem.refreshTheme runs
		// either way.
		if(theme != null) {
			// 隐私空间图标
			String privIconPath = GlobalXUtil.get().getHomeThemeIconPath(context, theme.priv);
			// The hash of the icon path is passed as the final argument, so each distinct path
			// gets its own value there.
			ImageLoader.getInstance().displayImage(
					privIconPath, privacyIv, options, String.valueOf(privIconPath.hashCode()));
			// 设置标题背景
			if(theme.title.indexOf("#") != -1) {
				titleBar.setBackgroundColor(Color.parseColor(theme.title));
				// setBackgroundColor installs a new drawable, so the current scroll alpha must be
				// reapplied or the bar would show fully opaque.
				titleBar.getBackground().setAlpha(currAlpha); 
			} else {
				String titleIconPath = GlobalXUtil.get().getHomeThemeIconPath(context, theme.title);
				// The title image is requested at screen width by title-bar height.
				ImageSize size = new ImageSize(AppInfoMgr.get().screenWidth, context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
				ImageLoader.getInstance().loadImage(
						titleIconPath, 
						size, 
						options, 
						new SimpleImageLoadingListener(){
							@Override
							@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								titleBar.setBackground(new BitmapDrawable(context.getResources(),loadedImage));
								// The loaded bitmap replaces the background, so the scroll alpha
								// is reapplied here as well.
								titleBar.getBackground().setAlpha(currAlpha); 
							};
						}, 
						String.valueOf(titleIconPath.hashCode()));
			}
		}
		homeViewItem.refreshTheme();
	}


	/**
	 * 初始化窗口
	 */
	private void initView() {
		cloudTitleView = parent.findViewById(R.id.cloud_album_title);
		lineView = parent.findViewById(R.id.cloud_album_line);

		titleBar = (FrameLayout) parent.findViewById(R.id.title_parent);
		titleTxt = (TextView) parent.findViewById(R.id.title_text);
		titleBar.setBackgroundColor(context.getResources().getColor(R.color.main_color_one));
		titleBar.getBackground().setAlpha(currAlpha);

		privBtnParent = (LinearLayout) parent.findViewById(R.id.pic_privacy_parent);
		privBtnParent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				toPrivacyActivity();
			}
		});
		pullToZoomListView = (PullToZoomListView) parent.findViewById(R.id.pull_to_list_view);
		pullToZoomListView.setRefreshing(new PullToZoomListView.RefreshListener()
		{
			@Override
			public void onRerehsh()
			{
				setRefresh();
			}
		});

		privacyIv = (ImageView) parent.findViewById(R.id.pic_privacy);

		// From API 19 the title bar grows by the status-bar height and is padded by it, so its
		// 45dp content sits below the status bar.
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppInfoMgr.get().convertDip2Px(45)
					+ context.getStatusBarHeight());

			titleBar.setLayoutParams(params);
			titleBar.setPadding(0, context.getStatusBarHeight(), 0, 0);
		}

		homeViewItem = new HomeViewItem(context, pullToZoomListView)
		{
			@Override
			protected void refreshSuccess()
			{
				// The refresh or load-more has finished, so new requests from pulling or scrolling
				// are accepted again.
				HomeViewCtrl.this.isRefresh = false;
				pullToZoomListView.setIsRefresh(HomeViewCtrl.this.isRefresh);
			}

			@Override
			protected void setSystemAlbumCount(int count) {
				setSystemAlbumItemCount(count);
			}

			@Override
			protected void setCloudAlbumCount(int count) {
				// Uses cloudTitleView1Controler, which is assigned further down in initView, so
				// this callback must not run before that assignment.
				cloudTitleView1Controler.setTitleTv(String.valueOf(HomeViewCtrl.this.context.getResources().getString(R.string.cloud_album) + "("
						+ count + ")"));
			}
		};

		titleView1Controler =
			new ItemTitleView1Controler(parent.findViewById(R.id.system_album_title_home), R.string.system_album,
				R.drawable.ic_home_item_system);
		parent.findViewById(R.id.system_album_title_home).setBackgroundColor(context.getResources().getColor(R.color.white));
		titleView1Controler.setCountImgListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				toSystemAlbumActivity();
			}
		});

		titleView1Controler.setOnTouchListener(new View.OnTouchListener()
		{
			// Y position where the current touch started
			private float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						lastY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// A vertical move of more than 80 px from the touch-down point starts the
						// drag, and it stays on until the finger lifts.
						if ((Math.abs(event.getY() - lastY)) > 80) {
							needSystemShade = true;
						}
						if (needSystemShade) {
							// The image top is clamped at half the screen minus the image height,
							// so the image never rises above that line.
							if (event.getRawY() <= AppInfoMgr.get().screenHeight / 2 - imageView.getHeight()) {
								imgParams.topMargin = AppInfoMgr.get().screenHeight / 2 - imageView.getHeight();
							} else {
								imgParams.topMargin = (int) event.getRawY();
							}
							int alpha =
									(int) ((float) (AppInfoMgr.get().screenHeight - imgParams.topMargin) / (AppInfoMgr.get().screenHeight / 2 + imageView.getHeight()) * 255.0F);
							if (alpha > 255) {
								alpha = 255;
							}
							shadeFrameLayout.getBackground().setAlpha(alpha);
							imageView.setLayoutParams(imgParams);
							imageView.postInvalidate();
						}
						break;
					case MotionEvent.ACTION_UP:
						needSystemShade = false;
						// On release the threshold is three quarters of the screen minus the image
						// height (1600 and 200 give 1000). Below it the image slides back down; at
						// or above it the system album opens and the image is reset 300 ms later.
						if (imgParams.topMargin > AppInfoMgr.get().screenHeight / 2 + AppInfoMgr.get().screenHeight / 4 - imageView.getHeight()) {
							setImageViewTopMargin(50, imgParams.topMargin, AppInfoMgr.get().screenHeight, true);
						} else if (imgParams.topMargin <= AppInfoMgr.get().screenHeight / 2 + AppInfoMgr.get().screenHeight / 4 - imageView.getHeight()) {
							toSystemAlbumActivity();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 2;
									mHandler.sendMessage(message);
								}
							}, 300);
						}


						break;
				}
				// Returning false leaves the event unconsumed, so the title's own touch and click
				// handling still runs.
				return false;
			}
		});
		cloudTitleView1Controler = new ItemTitleView1Controler(cloudTitleView, R.string.cloud_album, R.drawable.ic_home_item_cloud);
		cloudTitleView.setBackgroundColor(context.getResources().getColor(R.color.white));
		cloudTitleView1Controler.setCountImgListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				toCreateAblum();
			}
		});

		pullToZoomListView.setOnScrollListener(this);
		pullToZoomListView.addHeaderView(homeViewItem);
		homeViewItem.setAdapter();

		setRefresh();
	}

	private boolean needSystemShade;

	private int baseCurrent;

	/**
	 * Animates the image top margin from currentMargin toward the screen bottom (isRestore) or
	 * toward 0. Steps are sent every 2 ms to mHandler, and the step size is shared through
	 * baseCurrent.
	 */
	private void setImageViewTopMargin(final int time, final int currentMargin, final int endMargin,
		final boolean isRestore) {
		if (isRestore) {
			// Example: current 1100, end 1600 and time 50 give a step of 10 px, about 50 messages.
			// If integer division yields 0, the whole remaining distance is used as one step.
			baseCurrent = (endMargin - currentMargin) / time;
			if (baseCurrent == 0) {
				baseCurrent = (endMargin - currentMargin);
			}
		} else {
			// When collapsing, the step is the current margin divided by time, so the margin
			// reaches 0 in about time steps.
			baseCurrent = (currentMargin) / time;
			if (baseCurrent == 0) {
				baseCurrent = (endMargin - currentMargin);
			}
		}

		new Thread() {
			@Override
			public void run() {
				try {
					int current = currentMargin;
					for (; ; ) {
						if (!isRestore) {
							current -= baseCurrent;
							if (current < 0) {
								current = 0;
							}
						} else {
							current += baseCurrent;
							if (current > AppInfoMgr.get().screenHeight) {
								current = AppInfoMgr.get().screenHeight;
							}
						}

						Message message = new Message();
						message.what = 1;
						message.arg1 = current;
						mHandler.sendMessage(message);

						// The loop stops once the margin is clamped to 0 or to the screen height;
						// the final value is still sent before stopping.
						if (current > 0 && current < AppInfoMgr.get().screenHeight) {
							sleep(2);
						} else {
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onActivityForResult(Intent data, int resultCode) {
		super.onActivityForResult(data, resultCode);
	}

	@Override
	public View getView() {
		return parent;
	}

	/**
	 * Starts a full reload only when nothing is loading; the flag is also pushed to the list view.
	 */
	public void setRefresh()
	{
		if (!isRefresh)
		{
			isRefresh = true;
			pullToZoomListView.setIsRefresh(isRefresh);
			homeViewItem.refreshData();
		}
	}

	/**
	 * Unlike setRefresh, this reloads even if a refresh is already running, after selecting the
	 * given album.
	 */
	public void toAlbum(String albumId) {
		homeViewItem.setAlbumId(albumId);
		isRefresh = true;
		pullToZoomListView.setIsRefresh(isRefresh);
		homeViewItem.refreshData();
	}

	public void loadMore()
	{
		if (!isRefresh)
		{
			isRefresh = true;
			pullToZoomListView.setIsRefresh(isRefresh);
			homeViewItem.loadMore();
		}
	}

	public void setTheme(String albumId, String themeId, int type)
	{
		homeViewItem.setTheme(albumId, themeId, type);
	}

	public void removeAlbum(String albumId)
	{
		homeViewItem.removeAlbum(albumId);
	}

	public void toGroupAlbumActivity(String albumId)
	{
		homeViewItem.toGroupAlbum(albumId);
	}

	public void toLifeAlbumActivity()
	{
		homeViewItem.toLifeAlbumActivity();
	}
	
	/**
	 * Reloads data without checking or setting isRefresh.
	 */
	public void refreshSystemAlbum() {
		homeViewItem.refreshData();
	}
	
	private void toPrivacyActivity()
	{
		// The privacy-album store is opened for the current user only to count its albums, and it
		// is closed before the next screen starts.
		PrivacyAlbumDataHandler privacyAlbumDataHandler =
			new PrivacyAlbumDataHandler(context, UserMgr.get().uInfo.userId);

		privacyAlbumDataHandler.create();
		Intent i;
		// Existing private albums lead to password entry; with none, the password-creation screen
		// opens with isCreate set.
		if (privacyAlbumDataHandler.getAlbumCount() != 0)
		{
			i = new Intent(context, PrivacyPassWordActivity.class);
		}
		else
		{
			i = new Intent(context, CreatePassWordActivity.class);
			i.putExtra("isCreate", true);
		}
		privacyAlbumDataHandler.close();
		context.startActivity(i);
		context.enterAnim();
	}

	private void toCreateAblum()
	{
		Intent i = new Intent(context, AlbumCreatorActivity.class);
		// Request code 106 identifies this result when the creator activity finishes.
		context.startActivityForResult(i, 106);
		context.enterAnim();
	}

	/**
	 * 进入系统相册
	 */
	private void toSystemAlbumActivity()
	{
		ActionStat.privacyAlbumActionStat(context, 10012, "open_system_album", 1);
		 SystemAlbumGlobalData.get().selectMulitPhotoNoAlbum(context,
		 0);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Acts only when scrolling stops at the bottom with no load running. A list whose first
		// item is also visible gets a full refresh; otherwise more is loaded unless getTimeE
		// returns -1.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if (pullToZoomListView.isLastItemVisible())
			{
				if (!isRefresh)
				{
					if (pullToZoomListView.isFirstItemVisible()) {
						setRefresh();
					} else if (homeViewItem.getTimeE() != -1) {
						loadMore();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		setCloudTitleBar();
		setTitleBarColor();

	}



	/**
	 * Shows the pinned cloud-album title and its line once the in-list album bar's Y position is
	 * at or above the title bar's bottom edge.
	 */
	private void setCloudTitleBar()
	{
		int y = pullToZoomListView.getAlbumStateBarY();
		if (android.os.Build.VERSION.SDK_INT < 19)
		{
			// Below API 19 the title bar does not extend under the status bar, so the bar position
			// is shifted by the status-bar height.
			y -= context.getStatusBarHeight();
		}
		if (titleBar.getHeight() >= y)
		{
			cloudTitleView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		}
		else
		{
			cloudTitleView.setVisibility(View.INVISIBLE);
			lineView.setVisibility(View.INVISIBLE);
		}
	}

	private void setTitleBarColor()
	{
		if (titleBar.getBackground() != null)
		{
			// Fades the bar over the scroll distance from the header image's top until its bottom
			// meets the title bar. Example: image 600, bar 150 and scrolled 225 give alpha 127,
			// which becomes text colour "#7fffffff".
			int totalHeight = pullToZoomListView.getImgHeight() - titleBar.getHeight();
			int dist = -pullToZoomListView.getImgY();
			if (android.os.Build.VERSION.SDK_INT < 19)
			{
				dist = -(pullToZoomListView.getImgY() - context.getStatusBarHeight());
			}
			int alpha;
			if (dist >= 0)
			{
				alpha = (int) (((float) dist / totalHeight) * 255);
				if (alpha > 255)
					alpha = 255;
			}
			else
			{
				alpha = 0;
			}
			String color = Integer.toHexString(alpha);
			// A single hex digit is padded, so the string stays an 8-digit ARGB value that
			// Color.parseColor accepts.
			if (color.length() == 1)
			{
				color = "0" + color;
			}
			titleTxt.setTextColor(Color.parseColor("#" + color + "ffffff"));
			currAlpha = alpha;
			titleBar.getBackground().setAlpha(alpha);
		}
	}

	public View getSystemItemView()
	{
		return parent.findViewById(R.id.system_album_title_home);
	}

	public View getPrivacyView()
	{
		return privacyIv;
	}

	public View getCloudTitleView()
	{
		return homeViewItem;
	}

	/**
	 * Hides the shade and parks the image at screenHeight, the resting position the drag and the
	 * animations start from and return to.
	 */
	public void setShadeFrameLayout(FrameLayout frameLayout)
	{
		this.shadeFrameLayout = frameLayout;
		shadeFrameLayout.getBackground().setAlpha(0);
		imageView = (ImageView) frameLayout.findViewById(R.id.image);
		FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		imgParams.setMargins(0, AppInfoMgr.get().screenHeight, 0, 0);
		imageView.setLayoutParams(imgParams);
	}

	public void setSystemAlbumItemCount(int count) {
		titleView1Controler.setTitleTv(String.valueOf(context.getResources().getString(R.string.system_album) + "(" + count + ")"));
	}

	/**
	 * Only forwards the request to homeViewItem; this method itself returns no count.
	 */
	public void getSystemAlbumItemCount() {
		homeViewItem.getSystemAlbumCount();
	}
}
