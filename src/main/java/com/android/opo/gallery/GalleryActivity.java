/*
 * Shows an album's documents in a swipeable full-screen pager and runs per-photo actions (like,
 * report, remove, download, share, set cover, pin, beautify) as network requests sent under the
 * activity's TAG. The document list comes from saved state after recreation, or otherwise from a
 * global cache, and currPos marks the visible page. Most actions read that page through
 * getCurrChild. Photo details are fetched on demand through the adapter callback and cached in
 * mapPhotoDetail, with mapRequest preventing duplicate fetches and mapHasLike/mapHasCollect
 * holding flags set before details arrive. Both bars are redrawn on page change, and
 * child-activity results replace the current item and notify the adapter.
 */
package com.android.opo.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumDoc;
import com.android.opo.album.group.GroupAlbumMember;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;
import com.android.opo.login.WebActivity;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.photo.HackyViewPager;
import com.android.opo.ui.widget.photo.SimpleOnPageChangeListener;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class GalleryActivity extends BaseActivity {

	/**
	 * Shared by the report, remove, download, share, cover and pin flows; its message text is also
	 * checked in onResume to tell whether it was opened for launching the WeChat client.
	 */
	protected OPOProgressDialog progressDialog;

	protected HackyViewPager viewPager;
	protected ViewPageAdapter adapter;
	protected List<AlbumDoc> lstDoc;
	protected Album album;

	protected BottomBarControler bottomCtrler;
	private BaseMenu menu;

	protected TopBarControler topBarCtrler;

	/**
	 * Index into lstDoc of the shown page; set by onPageSelected, read back from the pager after a
	 * removal, and saved in onSaveInstanceState.
	 */
	protected int currPos;
	/**
	 * Compared with each photo's year so that dates from the current year are shown without the
	 * year.
	 */
	private int currYear;// 当前年份

	/**
	 * Like counts above this value are displayed as "99+".
	 */
	private final int MAX_COUNT = 99;

	private DisplayImageOptions headerOptions;

	protected SelSharePlatDialog selSharePlatDialog;

	/**
	 * Holds doc ids whose detail request is in flight; a response is applied only while its id is
	 * still present here.
	 */
	private Map<String, Boolean> mapRequest = new HashMap<String, Boolean>();// 存储要获取详情的所有相片id
	private Map<String, PhotoDetails> mapPhotoDetail = new HashMap<String, PhotoDetails>();// 存储已经获取到详情的相片id和详情
	/**
	 * Consumed when the details arrive: the flag is copied into hasLike and the entry is removed.
	 */
	private Map<String, Boolean> mapHasLike = new HashMap<String, Boolean>();// 在没有取得详情之前，在操作喜欢所设置的状态，取到详情后需要给详情设置hasLike字段
	/**
	 * Read and removed only when details arrive, where it sets hasFav.
	 */
	private Map<String, Boolean> mapHasCollect = new HashMap<String, Boolean>();// 在没有取得详情之前，在操作收藏所设置的状态，取到详情后需要给详情设置hasFav字段
	/**
	 * Slide links by doc id, filled by toPlaySlide and prepareShareToPlat so that a later share
	 * can reuse a link without another GetSlideLink request.
	 */
	private Map<String, String> slideIdLinkMap = new HashMap<String, String>();


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is stored so the pager can be rebuilt after process death; the cast requires
		// the list implementation to be Serializable.
		outState.putInt("position", currPos);
		outState.putSerializable("docList", (Serializable) lstDoc);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalXUtil.initShareSDK(this);
		album = (Album) getIntent().getSerializableExtra("album");
		headerOptions = new DisplayImageOptions.Builder()//
				.cacheInMemory(true)//
				.showImageOnLoading(R.drawable.ic_header_loading)//
				.cacheOnDisk(true)//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.considerExifParams(true)//
				.build();
		// Saved state takes priority over the intent, so a recreated activity keeps the page the
		// user was on rather than the one it was launched with.
		if (savedInstanceState != null) {
			currPos = savedInstanceState.getInt("position");
			lstDoc = (List<AlbumDoc>) savedInstanceState
					.getSerializable("docList");
			// 恢复时列表为空则关闭页面
			if (lstDoc == null) {
				onClickBack();
				// Returning here skips all view setup because the activity is already closing.
				return;
			}
		} else {
			currPos = getIntent().getIntExtra("position", 0);
			// On a fresh launch the list is read from the global cache under "albumDocList", and
			// the start page comes from the "position" extra, defaulting to 0.
			lstDoc = GlobalXUtil.get().getAlbumDocCache("albumDocList");
		}
		currYear = OPOTools.getCurrYear();
		setContentView(R.layout.hor_gallery);
		// The menu must exist before BottomBarControler is built, since the controller takes it
		// and refreshBottomUI writes into its icons and texts.
		menu = getMenuWithType();
		viewPager = (HackyViewPager) findViewById(R.id.view_page);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.gallery_page_padding));
		topBarCtrler = new TopBarControler(this);
		bottomCtrler = new BottomBarControler(this, menu);
		progressDialog = new OPOProgressDialog(this);
		// Created only after lstDoc and album are set, because newAdapter passes both to the
		// adapter.
		adapter = newAdapter();
		// Keeps currPos in step with the pager and redraws both bars and the play overlay for the
		// newly selected page.
		viewPager.addOnPageChangeListener(new SimpleOnPageChangeListener(
				viewPager) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				currPos = position;
				refreshTopBarUI();
				refreshBottomUI();
				setViewPagerPlayerIv();
			}

		});
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currPos);
		// Pages have no views until the first layout pass, so the play overlay is set up once
		// after layout; the listener then removes itself so later layouts do not run it again.
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				setViewPagerPlayerIv();
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// Also sets bottomCtrler.tag to the first page's doc id, which detail responses compare
		// against.
		refreshTopBarUI();
		// Item positions map as follows: 0 shares to a WeChat chat, 1 to WeChat Moments, and 2
		// re-uploads to an album. The dialog is dismissed after any choice.
		selSharePlatDialog = new SelSharePlatDialog(this, isOnlyShareWChat()) {

			@Override
			public void onClickItem(int pos) {
				switch (pos) {
					case 0:
						// 分享到微信
						prepareShareToPlat(SHARE_MEDIA.WEIXIN);
						break;
					case 1:
						// 分享到朋友圈
						prepareShareToPlat(SHARE_MEDIA.WEIXIN_CIRCLE);
						break;
					case 2:
						// 分享相册
						shareToAlbum();
						break;
				}
				dismiss();
			}
		};
	}

	/**
	 * Finds the current page by looking up a view whose id equals currPos; when no such view
	 * exists yet, nothing changes. For type 3 documents both bars are forced open, the cover and
	 * play icon are shown, zoom is turned off, and taps on the play icon, photo view or long-image
	 * view all call toPlay. Type 2 shows the play icon without the cover and with zoom off. Any
	 * other type hides both and enables zoom.
	 */
	public void setViewPagerPlayerIv() {
		View view = viewPager.findViewById(currPos);
		if (view != null) {
			ImageView playIv = (ImageView) view.findViewById(R.id.photo_type);
			View coverView = view.findViewById(R.id.view);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
			final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.long_Img);
			// Opening the bars here keeps them visible on this page even if they were toggled
			// closed on an earlier one.
			if (getCurrChild().type == 3) {
				topBarCtrler.open();
				bottomCtrler.open();
				coverView.setVisibility(View.VISIBLE);
				playIv.setVisibility(View.VISIBLE);
				photoView.setZoomable(false);
				imageView.setZoomEnabled(false);
				// 点击播放
				playIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPlay();
					}
				});
				// 点击播放
				photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPlay();
					}
				});
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPlay();
					}
				});
			} else {
				// Type 2 attaches no click handler here; slide playback goes through the adapter's
				// playSlide callback instead.
				if (getCurrChild().type == 2) {
					playIv.setVisibility(View.VISIBLE);
					coverView.setVisibility(View.GONE);
					photoView.setZoomable(false);
					imageView.setZoomEnabled(false);
				} else {
					playIv.setVisibility(View.GONE);
					coverView.setVisibility(View.GONE);
					photoView.setZoomable(true);
					imageView.setZoomEnabled(true);
				}
			}
			// Runs after the overlay is set, so subclasses can adjust buttons for the page's type.
			setBottomAndTopBtn();
		}
	}

	/**
	 * Empty here; a hook called at the end of setViewPagerPlayerIv.
	 */
	protected void setBottomAndTopBtn() {

	}

	/**
	 * Empty here; reached from the play taps wired in setViewPagerPlayerIv.
	 */
	protected void toPlay() {
	}

	/**
	 * Factory for the pager adapter, wiring its callbacks back into this activity: detail fetches,
	 * a tap that toggles both bars together, and slide playback.
	 */
	protected ViewPageAdapter newAdapter() {
		return new ViewPageAdapter(this, lstDoc, album) {
			@Override
			public void getPhotoDetail(AlbumDoc doc) {
				GalleryActivity.this.getPhotoDetail(doc);
			}

			@Override
			public void toggleMenu() {
				topBarCtrler.toggle();
				bottomCtrler.toggle();
			}

			@Override
			public void playSlide(AlbumDoc doc) {
				GalleryActivity.this.toPlaySlide(doc);

			}
		};
	}

	/**
	 * Passed to the share dialog's constructor; false here.
	 */
	protected boolean isOnlyShareWChat() {
		return false;
	}

	/**
	 * Returns the member stored on a LifeAlbum, and null for any other album type.
	 */
	private GroupAlbumMember getOtherLifeOwner() {
		GroupAlbumMember member = null;
		if (album instanceof LifeAlbum) {
			LifeAlbum lifeAlbum = (LifeAlbum) album;
			member = lifeAlbum.member;
		}
		return member;
	}

	/**
	 * Returns an empty string when there is no life-album member; getMenuWithType treats an empty
	 * id as the user's own life album.
	 */
	public String getOtherLifeOwnerId() {
		String userId = "";
		GroupAlbumMember member = getOtherLifeOwner();
		if (member != null) {
			userId = member.userId;
		}
		return userId;
	}

	protected void showShareDialog() {
		selSharePlatDialog.show();
	}

	/**
	 * 根据相册类型来选择菜单
	 */
	protected BaseMenu getMenuWithType() {
		// A LifeAlbum with a non-empty owner id gets OtherLifeAlbumMenu, a LifeAlbum without one
		// gets LifeAlbumMenu, and every other album gets GroupAlbumMenu.
		BaseMenu menu;
		if (album instanceof LifeAlbum) {
			String userId = getOtherLifeOwnerId();
			if (!TextUtils.isEmpty(userId)) {
				menu = new OtherLifeAlbumMenu(this);
			} else {
				menu = new LifeAlbumMenu(this);
			}
		} else {
			menu = new GroupAlbumMenu(this);
		}

		return menu;
	}

	/**
	 * 获取相片的详情
	 */
	private void getPhotoDetail(final AlbumDoc child) {
		// When details are already cached, only the in-flight marker is cleared; otherwise a
		// request is sent unless one is already running for this id.
		if (mapPhotoDetail.containsKey(child.docId)) {
			mapRequest.remove(child.docId);
		} else {
			if (!mapRequest.containsKey(child.docId)) {
				mapRequest.put(child.docId, true);
				// The request carries the doc id, the album type and the other owner's id, which
				// is empty for the user's own albums.
				final PhotoDetailsRH rh = new PhotoDetailsRH(this, child.docId, album.type, getOtherLifeOwnerId());
				OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						// A response is dropped if the server reported a failure or the id was
						// cleared from mapRequest while the request was running.
						if (TextUtils.isEmpty(rh.failReason) && mapRequest.containsKey(child.docId)) {
							PhotoDetails photoDetail = rh.photoDetail;
							photoDetail.id = child.docId;
							// The returned counts are copied onto the document itself, so they
							// stay on the list item that is saved with the activity state.
							child.likeCount = photoDetail.like;
							child.commentCount = photoDetail.comments;
							// A like or collect made before details arrived overrides the server's
							// flags, so an optimistic action shows up in the cached detail.
							if (mapHasLike.containsKey(child.docId)) {
								photoDetail.hasLike = true;
							}
							if (mapHasCollect.containsKey(child.docId)) {
								photoDetail.hasFav = true;
							}
							mapHasLike.remove(child.docId);
							mapHasCollect.remove(child.docId);
							mapPhotoDetail.put(child.docId, photoDetail);
							// Redraws only if the response is for the page now shown, since
							// refreshTopBarUI sets bottomCtrler.tag to the current doc id.
							if (bottomCtrler.tag.equals(child.docId)) {
								refreshBottomUI();
							}
						}
						// Cleared on every response, so a failed fetch can be retried the next
						// time the adapter asks.
						mapRequest.remove(child.docId);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the marker is removed, so the next adapter request
						// for this doc sends a new fetch.
						mapRequest.remove(child.docId);
					}
				});
				GlobalXUtil.get().sendRequest(request, TAG);
			}
		}
	}

	/**
	 * 更新底部条的
	 */
	protected void refreshBottomUI() {

		// The like count comes from the cached detail. Without a detail it is 1 if a pending like
		// exists and 0 otherwise. For example, a detail like count of 120 shows "99+", 42 shows
		// "42", and 0 hides the text.
		AlbumDoc child = getCurrChild();
		int likeCount = 0;
		PhotoDetails detail;
		if (child != null) {
			detail = mapPhotoDetail.get(child.docId);
			if (isLike(child.docId)) {
				menu.firstIcon.setImageResource(R.drawable.ic_like_2);
			} else {
				menu.firstIcon.setImageResource(R.drawable.ic_like_2);
			}
			if (detail != null) {
				String title = detail.title;
				String desc = detail.desc;
				int comments = detail.comments;
				likeCount = detail.like;
			} else if (child != null) {
				if (mapHasLike.containsKey(child.docId)) {
					likeCount = likeCount + 1;
				}
			}
		}

		if (likeCount > 0) {
			menu.firstText.setVisibility(View.VISIBLE);
			String strLikeCount = String.valueOf(likeCount);
			if (likeCount > MAX_COUNT) {
				strLikeCount = "99+";
			}
			menu.firstText.setText(strLikeCount);

		} else {
			menu.firstText.setVisibility(View.INVISIBLE);
		}
		// A value of -1 means the album is not a group album, so the beautify and remove buttons
		// are left as they are.
		int userType = getUserType();
		if (userType != -1) {
			boolean isShowRMAndBeautifyBtn = true;
			// The cast relies on group albums holding GroupAlbumDoc items.
			GroupAlbumDoc groupAlbumDoc = (GroupAlbumDoc) child;
			String myUserId = UserMgr.get().uInfo.userId;

			// When userType is not 1, beautify and remove are enabled only if the photo's uploader
			// id matches the logged-in user's id.
			if (userType != 1) {// 如果不是圈主
				if (!groupAlbumDoc.userId.equals(myUserId)) {
					// 如果相片不是我的
					isShowRMAndBeautifyBtn = false;
				}
			}

			if (isShowRMAndBeautifyBtn) {
				menu.thridIcon.setImageResource(R.drawable.ic_beautify);
				menu.thridParent.setEnabled(true);
				menu.fourthIcon.setImageResource(R.drawable.ic_remove_2);
				menu.fourthParent.setEnabled(true);
			} else {
				menu.thridIcon.setImageResource(R.drawable.ic_beautify_unable);
				menu.thridParent.setEnabled(false);
				menu.fourthIcon.setImageResource(R.drawable.ic_remove_2_unable);
				menu.fourthParent.setEnabled(false);
			}
		}
	}

	/**
	 * 更新头部条的显示
	 */
	protected void refreshTopBarUI() {
		// When currPos is past the end of the list, nothing is updated.
		AlbumDoc child = getCurrChild();
		if (child != null) {
			// Setting the tag first lets detail responses tell whether they belong to the visible
			// page.
			bottomCtrler.tag = child.docId;
			int time = child.time;
			// getDate returns year, month and day, with the month zero-based as the +1 shows; a
			// photo from another year uses the format with the year.
			int[] date = OPOTools.getDate(time);
			String strTime;
			if (date[0] != currYear) {
				strTime = getString(R.string.format_y_m_d, date[0], date[1] + 1, date[2]);
			} else {
				strTime = getString(R.string.format_m_d, date[1] + 1, date[2]);
			}
			topBarCtrler.photoDate.setText(strTime);

			// Group albums show the uploader's name and avatar, loaded through headerOptions;
			// other albums hide both.
			if (album instanceof GroupAlbum) {
				GroupAlbumDoc photo = (GroupAlbumDoc) child;
				topBarCtrler.unameTxt.setText(photo.username);
				topBarCtrler.userInfoParent.setVisibility(View.VISIBLE);
				topBarCtrler.header.setVisibility(View.VISIBLE);
				Picture header = photo.header;
				ImageLoader.getInstance().displayImage(header.url, topBarCtrler.header, headerOptions, header.fileId);
			} else {
				topBarCtrler.header.setVisibility(View.INVISIBLE);
				topBarCtrler.userInfoParent.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 获取当前子页面
	 */
	protected AlbumDoc getCurrChild() {
		// Returns null when currPos is not below the list size, for example after a removal has
		// emptied the list, so callers that dereference the result depend on the list being
		// non-empty.
		AlbumDoc child = null;
		if (lstDoc.size() > currPos) {
			child = lstDoc.get(currPos);
		}
		return child;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 108 comes from toModifyInfoActivity; the edited document replaces the
		// current item in place.
		if (requestCode == 108 && resultCode == RESULT_OK) {// 修改相片信息
			// 需要更新列表
			AlbumDoc newChild = (AlbumDoc) data.getSerializableExtra("pic");
			lstDoc.remove(currPos);
			lstDoc.add(currPos, newChild);
			adapter.notifyDataSetChanged();
		} else if (requestCode == 109 && resultCode == RESULT_OK) {// 查看评论
			// The cached detail and marker are cleared first, because getPhotoDetail would
			// otherwise find the old detail and skip the fetch.
			if (data != null) {
				boolean needRefresh = data.getBooleanExtra("needRefresh", false);
				// needRefresh表示是否需要重新获取相片详情
				if (needRefresh) {
					AlbumDoc child = getCurrChild();
					mapPhotoDetail.remove(child.docId);
					mapRequest.remove(child.docId);
					getPhotoDetail(child);
				}
			}
		} else if (requestCode == 112 && resultCode == RESULT_OK) {
		} else if (requestCode == 147 && resultCode == RESULT_OK) {
            // Request code 147 comes from editPicture; after replacing the item, the new document
            // is broadcast on the album's edit action so other screens can show the edited
            // picture.
            AlbumDoc newChild = (AlbumDoc) data.getSerializableExtra("albumDoc");
            lstDoc.remove(currPos);
            lstDoc.add(currPos, newChild);
            adapter.notifyDataSetChanged();
            // 需要广播显示最新的编缉后的图片到别处
            Intent i = new Intent(album.editPicAction);
            i.putExtra("pic", newChild);
            sendBroadcast(i);
        }
    }

	/**
	 * Opened with request code 109, so a "needRefresh" result reloads this photo's details.
	 */
	protected void toAlreadyCommentActivity() {
		AlbumDoc child = getCurrChild();
		Intent i = new Intent(GalleryActivity.this, AlreadyCommentActivity.class);
		i.putExtra("docId", child.docId);
		i.putExtra("type", album.type);
		startActivityForResult(i, 109);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Opened with request code 108; the result replaces the current item with the edited one.
	 */
	protected void toModifyInfoActivity() {
		AlbumDoc child = getCurrChild();
		Intent i = new Intent(GalleryActivity.this, ModifyPhotoActivity.class);
		i.putExtra("pic", child);
		i.putExtra("type", album.type);
		startActivityForResult(i, 108);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * A pending like counts as liked; otherwise the cached detail's hasLike decides, and a missing
	 * detail means not liked.
	 */
	private boolean isLike(String docId) {
		boolean isLike = true;
		if (!mapHasLike.containsKey(docId)) {
			PhotoDetails photoDetail = mapPhotoDetail.get(docId);
			if (photoDetail == null || !photoDetail.hasLike) {
				isLike = false;
			}
		}
		return isLike;
	}

	/**
	 * 喜欢当前选中的图片
	 */
	protected void doLike() {
		// When the photo is already liked, a warning toast is shown and no request is sent.
		final AlbumDoc child = getCurrChild();
		if (isLike(child.docId)) {
			OPOToast.show(R.drawable.ic_warning, R.string.is_liked);
		} else {
			// The count is updated before the request is sent. With a cached detail it is
			// incremented, so 99 becomes 100 and shows "99+". Without one, a pending like is
			// recorded and 1 is shown.
			int count = 0;
			PhotoDetails photoDetail = mapPhotoDetail.get(child.docId);
			if (photoDetail != null) {
				photoDetail.hasLike = true;
				photoDetail.like++;
				count = photoDetail.like;
			} else {
				mapHasLike.put(child.docId, true);
				count++;
			}
			if (count > 0) {
				menu.firstText.setVisibility(View.VISIBLE);
				String strLikeCount = String.valueOf(count);
				if (count > MAX_COUNT) {
					strLikeCount = "99+";
				}
				menu.firstText.setText(strLikeCount);
			} else {
				menu.firstText.setVisibility(View.INVISIBLE);
			}
			// On success the stat is recorded and the document's own likeCount is incremented;
			// failures only show a toast.
			final DoLikeRH rh = new DoLikeRH(this, album.type, child.docId);// 发起喜欢请求
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
				@Override
				public void onResponse(RequestHandler response) {
					if (!TextUtils.isEmpty(rh.failReason)) {
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					} else {
						ActionStat.privacyAlbumActionStat(GalleryActivity.this, 10035, "sid_thumbs", 1);
						child.likeCount++;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				}
			});
			GlobalXUtil.get().sendRequest(request, TAG);
		}
	}

	/**
	 * 举报当前选中的图片
	 */
	protected void doReport() {
		// The cancel listener cancels every request under TAG, including detail fetches, and then
		// unregisters itself.
		AlbumDoc child = getCurrChild();
		progressDialog.setMessage(R.string.report_loading).show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GlobalXUtil.get().cancelRequest(TAG);
				progressDialog.setOnCancelListener(null);
			}
		});
		final ReportRH rh = new ReportRH(this, album.type, child.docId);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					OPOToast.show(R.drawable.ic_succeed, R.string.report_success);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	/**
	 * 移除当前选中的图片
	 */
	protected void doRemove() {
		// Captured as final because the response listener uses it after currPos may have changed.
		final AlbumDoc child = getCurrChild();
		progressDialog.setMessage(R.string.remove_loading).show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GlobalXUtil.get().cancelRequest(TAG);
				progressDialog.setOnCancelListener(null);
			}
		});
		final RemoveRH rh = new RemoveRH(this, album.type, child.docId);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
					// The id is read before the item is removed from the list, since it is needed
					// afterwards to clear the caches.
					String key = child.docId;
					// After removal, the album's children cache on disk is rewritten, so it
					// matches the list without the removed photo.
					lstDoc.remove(currPos);
					// 更新缓存中的相册子页
					OPOTools.writeOPONodeList2DiskCache(lstDoc, FileMgr.getEventChildrenCachePath(getApplicationContext(), album.id));
					adapter.notifyDataSetChanged();
					// Read back from the pager because notifying the adapter may move the current
					// page, for example when the last item was removed.
					currPos = viewPager.getCurrentItem();
					mapHasLike.remove(key);
					mapPhotoDetail.remove(key);
					// 需要给之前的子页发出一条删除广播
					Intent i = new Intent(album.removeAction);
					i.putExtra("docId", child.docId);
					sendBroadcast(i);
					// An empty list closes the gallery; otherwise the bars are redrawn for the
					// page that took the removed one's place.
					if (lstDoc.size() > 0) {
						refreshTopBarUI();
						refreshBottomUI();
					} else {
						onClickBack();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	/**
	 * 下载当前选中的图片
	 */
	protected void doDownLoad() {
		// Without external storage, the download is refused before any work starts.
		if (!FileMgr.isExistSDCard()) {
			OPOToast.show(R.drawable.ic_warning, R.string.no_sdcard);
			return;
		}
		final AlbumDoc child = getCurrChild();
		if (child != null) {
			// The file name comes from the doc id's hash, so downloading the same photo again
			// writes to the same path.
			final String path = FileMgr.getPictureDownPath() + File.separator + child.docId.hashCode() + ".jpg";
			OPODownloader downloader = new OPODownloader(child.downloadUrl, path) {
				@Override
				protected void onPreExecute() {
					progressDialog.setMessage(R.string.download_loading).show();
				}

				@Override
				protected void onPostExecute(Boolean aBoolean) {
					progressDialog.dismiss();
					if (aBoolean) {
						// The saved file is passed to the media scanner so it appears in media
						// listings; the success toast is shown only after the scan completes. A
						// failed download only dismisses the dialog.
						MediaScannerConnection.scanFile(GalleryActivity.this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								progressDialog.dismiss();
								OPOToast.show(R.drawable.ic_succeed, R.string.download_success);
							}
						});
					}
				}
			};
			downloader.execute();
		}
	}

	/**
	 * 图片编辑
	 */
	protected void doShare2() {
		// Opens the picture editor with the current document and the album; no result is expected.
		AlbumDoc doc = getCurrChild();
		if (doc != null) {
			Intent i = new Intent(GalleryActivity.this, SharePictureEditorActivity.class);
			i.putExtra("pic", doc);
			i.putExtra("album", album);
			startActivity(i);
			enterAnim();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// startShareToPlat sets this message before sharing, so returning to the activity after
		// the WeChat client opens dismisses a dialog that is still showing.
		if (progressDialog.getMessage().equals(getString(R.string.launch_wechat_client))) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 获取动画链接
	 */
	private void getSlideLink(GetSlideLink.CallBack cb) {
		// Canceling the dialog cancels all TAG requests; the callback's onSuccess receives the
		// link.
		AlbumDoc child = getCurrChild();
		progressDialog.setMessage(R.string.loading_dialog_msg).show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});
		final GetSlideLink task = new GetSlideLink(this, child.docId, album.type);
		OPORequest request = task.getRequest(progressDialog, cb);
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	/**
	 * The link is cached by doc id before WebActivity opens, so a later share of the same slide
	 * needs no new request.
	 */
	protected void toPlaySlide(final AlbumDoc doc) {
		getSlideLink(new GetSlideLink.CallBack() {
			@Override
			public void onSuccess(String link) {
				slideIdLinkMap.put(doc.docId, link);
				Intent i = new Intent(GalleryActivity.this, WebActivity.class);
				i.putExtra("title", getString(R.string.slide_title));
				i.putExtra("url", link);
				startActivity(i);
				enterAnim();
			}
		});
	}

	/**
	 * For album types other than 3 and 4, the detail must already be cached; otherwise a loading
	 * toast is shown and the share is aborted. Empty titles and descriptions fall back to
	 * defaults. A type 1 document gets the metre text in album type 2 and the life text elsewhere,
	 * and other document types get the slide text.
	 */
	protected void prepareShareToPlat(final SHARE_MEDIA platformName) {
		final AlbumDoc child = getCurrChild();
		final PhotoDetails detail = mapPhotoDetail.get(child.docId);

		String title = "";
		String desc = "";
		if (album.type != 3 && album.type != 4) {
			if (detail == null) {
				OPOToast.show(R.drawable.ic_warning, R.string.picture_info_loading);
				return;
			}
			title = detail.title;
			desc = detail.desc;
		}
		if (TextUtils.isEmpty(title)) {// 如果标题为空，则用默认的标题
			title = getString(R.string.share_title_default);
		}
		if (TextUtils.isEmpty(desc)) {// 如果描述为空，则用默认的描述
			if (child.type == 1) {
				if (album.type == 2) {
					desc = getString(R.string.metre_pic_share_desc_default);
				} else {
					desc = getString(R.string.life_pic_share_desc_default);
				}
			} else {
				desc = getString(R.string.slide_share_desc_default);
			}
		}

		final String link = slideIdLinkMap.get(child.docId);
		final String imagePath = child.detailPic.url;

		// Moments shows only a title, so the description is appended: title "T" and description
		// "D" become "T--D".
		if (platformName.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			title = title + "--" + desc;
		}

		final String finalTitle = title;
		final String finalDesc = desc;

		// Type 1 documents, and documents whose link is already cached, share at once; otherwise a
		// slide link is fetched, cached, and then shared.
		if (child.type == 1 || link != null) {
			startShareToPlat(platformName, finalTitle, finalDesc, link, imagePath);
		} else {
			getSlideLink(new GetSlideLink.CallBack() {
				@Override
				public void onSuccess(String link) {
					slideIdLinkMap.put(child.docId, link);
					startShareToPlat(platformName, finalTitle, finalDesc, link, imagePath);
				}
			});
		}
	}

	/**
	 * Shows the progress dialog when the share starts and dismisses it on cancel, error or
	 * success; only success shows a toast.
	 */
	protected void finalShare(SHARE_MEDIA media, String title, String desc, String link, String imagePath) {
		UmengUtil.shareUrl(this, media, title, desc, link, "", imagePath, new PlatformActionUIHandler() {
			@Override
			protected void onStart() {
				progressDialog.show();
			}

			@Override
			protected void onCancel(Object data) {
				progressDialog.dismiss();
			}

			@Override
			protected void onError(Object data) {
				progressDialog.dismiss();
			}

			@Override
			protected void onSuccess(Object data) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
			}
		});
	}

	/**
	 * The message is set before anything else so that onResume can recognise this dialog. With a
	 * link, the share stat is recorded and the link is shared directly.
	 */
	protected void startShareToPlat(final SHARE_MEDIA platformName, final String title, final String desc, final String link, final String imagePath) {
		progressDialog.setMessage(R.string.launch_wechat_client);
		if (!TextUtils.isEmpty(link)) {
			ActionStat.stat(this, 4);// 分享行为统计
			finalShare(platformName, title, desc, link, imagePath);
		} else {
			// Without a link, a watermarked image is built in the background. The cached detail
			// picture is located by hashing "fileId_detailPic", decoded to screen width, and
			// stamped with the address, time and description. It is written at quality 100, and
			// that local path is shared.
			AsyncTask<Void, Intent, String> task = new AsyncTask<Void, Intent, String>() {
				@Override
				protected String doInBackground(Void... voids) {
					AlbumDoc child = getCurrChild();
					String key = String.format("%s_%s", child.detailPic.fileId, "detailPic");
					String filePath = FileMgr.getPictureCachePath(getApplicationContext()) + File.separator + key.hashCode();
					Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(filePath, AppInfoMgr.get().screenWidth, 0);
					String path = null;
					// If the cached file cannot be decoded, the path stays null and onPostExecute
					// shares nothing.
					if (bitmap != null) {
						Bitmap finalBitmap = adapter.getGenerateNewBitmap().generate(bitmap, child.address, child.picTime, child.desc);
						path = FileMgr.getWaterMarkPicFile(getApplicationContext());
						FileMgr.writeFile(path, OPOTools.Bitmap2Bytes(finalBitmap, 100));
						finalBitmap.recycle();
					}
					return path;
				}

				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);
					if (s != null) {
						finalShare(platformName, title, desc, link, s);
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * 当确定了要分享相册的时候，进入上传界面
	 */
	protected void shareToAlbum() {
		// Sends the current document as a one-item list to UploadActivity, along with the album's
		// id, type, name, the other owner's id and the description, under request code 112.
		AlbumDoc doc = getCurrChild();
		List<AlbumDoc> imageList = new ArrayList<AlbumDoc>();
		imageList.add(doc);
		String userId = getOtherLifeOwnerId();
		Bundle data = new Bundle();
		data.putSerializable("pic_list", (Serializable) imageList);
		data.putString("albumId", album.id);
		data.putInt("albumType", album.type);
		data.putString("albumName", album.name);
		data.putString("userId", userId);
		data.putString("desc", doc.desc);
		int requestCode = 112;
		Intent i = new Intent(this, UploadActivity.class);
		i.putExtra("request", requestCode);
		i.putExtras(data);
		startActivityForResult(i, requestCode);
		enterAnim();
	}

	/**
	 * 获取置顶帖子数
	 */
	private int getTopCount() {
		// Counts pinned documents from the start of the list and stops at the first unpinned one;
		// for example, top flags 1, 1, 0, 1 give 2.
		int position = 0;
		for (int i = 0; i < lstDoc.size(); i++) {
			GroupAlbumDoc child = (GroupAlbumDoc) lstDoc.get(i);
			if (child.top == 1) {
				position = position + 1;
			} else {
				break;
			}
		}
		return position;
	}

	/**
	 * 获取用户类型
	 *
	 * @return -1：表示不是群相册
	 */
	protected int getUserType() {
		// Only album type 2 is cast to GroupAlbum; every other type returns -1.
		int userType = -1;
		if (album.type == 2) {
			GroupAlbum ga = (GroupAlbum) album;
			userType = ga.userType;
		}
		return userType;
	}

	/**
	 * 当选择的是设置为封面的时候
	 */
	protected void setCover() {
		// The cover size sent to the server depends on album type: type 1 uses the life-album
		// size, and any other type uses the group-album size.
		AlbumDoc child = getCurrChild();
		progressDialog.setMessage(R.string.loading_dialog_msg).show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GlobalXUtil.get().cancelRequest(TAG);
				progressDialog.setOnCancelListener(null);
			}
		});
		Point size;
		if (album.type == 1) {// 如果是生活相册
			size = AppInfoMgr.get().getLifeAlbumCoverSize();
		} else {// 如果是群相册
			size = AppInfoMgr.get().getGroupAlbumCoverSize();
		}
		final SetCoverRH rh = new SetCoverRH(this, album.type, child.docId, size.x, size.y);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					OPOToast.show(R.drawable.ic_succeed, R.string.set_cover_success);
					// Listeners on the album's cover action receive the new cover returned by the
					// server.
					Intent i = new Intent(album.setCoverAction);
					i.putExtra("cover", rh.cover);
					sendBroadcast(i);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	/**
	 * 当选择的是设置为置顶的时候
	 */
	protected void setTop() {
		// Only group albums can be pinned; with 4 or more pinned documents already at the head of
		// the list, a tip with that count is shown and no request is sent.
		if (album.type == 2) {// 如果是群相册
			int topCount = getTopCount();
			if (topCount >= 4) {
				OPOToast.show(R.drawable.ic_warning, getString(R.string.set_top_limit_tips, topCount));
			} else {
				final GroupAlbumDoc child = (GroupAlbumDoc) getCurrChild();
				progressDialog.setMessage(R.string.loading_dialog_msg).show();
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						GlobalXUtil.get().cancelRequest(TAG);
						progressDialog.setOnCancelListener(null);
					}
				});
				final SetTopRH rh = new SetTopRH(this, album.type, child.docId);
				OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if (!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							OPOToast.show(R.drawable.ic_succeed, R.string.set_top_success);
							// The local flag is updated before the broadcast, and the gallery then
							// closes so the album list can re-sort.
							child.top = 1;
							sendBroadcast(new Intent(album.setTopAction));
							onClickBack();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
				GlobalXUtil.get().sendRequest(request, TAG);
			}
		}
	}

	/**
	 * 当选择的是取消置顶的时候
	 */
	protected void unsetTop() {

		// Mirrors setTop without a limit check, and broadcasts the same setTopAction after
		// clearing the flag.
		if (album.type == 2) {// 如果是群相册
			final GroupAlbumDoc child = (GroupAlbumDoc) getCurrChild();
			progressDialog.setMessage(R.string.loading_dialog_msg).show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					GlobalXUtil.get().cancelRequest(TAG);
					progressDialog.setOnCancelListener(null);
				}
			});
			final UnsetTopRH rh = new UnsetTopRH(this, album.type, child.docId);
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
				@Override
				public void onResponse(RequestHandler response) {
					progressDialog.dismiss();
					if (!TextUtils.isEmpty(rh.failReason)) {
						OPOToast.show(R.drawable.ic_warning, rh.failReason);
					} else {
						OPOToast.show(R.drawable.ic_succeed, R.string.unset_top_success);
						child.top = 0;
						sendBroadcast(new Intent(album.setTopAction));
						onClickBack();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				}
			});
			GlobalXUtil.get().sendRequest(request, TAG);
		}
	}

	//美化相片
	protected void editPicture() {
		// Type 2 documents are refused with a toast; others open the beautify screen with request
		// code 147, whose result replaces the current item.
		AlbumDoc child = getCurrChild();
		if (child != null) {
			if (child.type == 2) {
				OPOToast.show(R.drawable.ic_warning, R.string.slide_can_not_edit);
			} else {
				Intent i = new Intent(GalleryActivity.this, PictureBeautifyActivity.class);
				i.putExtra("albumDoc", child);
				i.putExtra("album", album);
				startActivityForResult(i, 147);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	@Override
	public void onClickBack() {
		// RESULT_OK is set on every exit through this method, including after a removal empties
		// the list or after pinning.
		setResult(RESULT_OK);
		super.onClickBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Canceling pending TAG requests here keeps their callbacks from running against views of
		// the destroyed activity.
		GlobalXUtil.get().cancelRequest(TAG);
	}
}
