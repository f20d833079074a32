/*
 * Shows one member's documents of a group album as a list whose rows hold one or two pictures,
 * loaded from the server page by page. docListRequest fills lstDoc and keeps an odd trailing doc
 * aside in lastDoc until the next page arrives. The adapter pairs lstDoc into rows and sizes each
 * picture from its stored width and height. A broadcast receiver registered in the constructor
 * keeps lstDoc and the album in step with remove, edit-picture and set-cover broadcasts, and
 * destory unregisters it. Tapping a picture opens the gallery at that doc's flat index.
 */
package com.android.opo.album.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.home.Picture;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumMemberGroupDetail extends AlbumMemberDetailBase {
	
	/**
	 * View types returned by getItemViewType; getViewTypeCount returns 2, so these must stay 0 and
	 * 1.
	 */
	private final int SINGLE = 0, DOUBLE = 1;
	private BaseAdapter adapter;
	private int leftPadding, pictureSpan;
	/**
	 * Paging cursor: when empty, the next response replaces the list; when not empty, the response
	 * is appended and more pages exist.
	 */
	private String nextId = "";
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Removing by docId keeps docNum, the list, the empty-state view and the focus
			// detail's copy of the album in step; an unknown docId changes nothing.
			if (action.equals(album.removeAction)) {
				String docId = intent.getStringExtra("docId");
				int position = getAlbumDayDocPosition(docId);
				if (position != -1 && position < lstDoc.size()) {
					album.docNum--;
					lstDoc.remove(position);
					adapter.notifyDataSetChanged();
					if (lstDoc.size() == 0) {
						act.setNonePhotoVisibility(View.VISIBLE);
					} else {
						act.setNonePhotoVisibility(View.GONE);
					}
					act.getFocusDetail().replaceAlbum(album);
				}
			} else if (action.equals(album.editPicAction)) {
				AlbumDoc doc = (AlbumDoc) intent.getSerializableExtra("pic");
				int position = getAlbumDayDocPosition(doc.docId);
				if (position != -1 && position < lstDoc.size() && doc != null) {
					// The edited doc is put back at the same index, so the rows around it keep
					// their layout.
					lstDoc.remove(position);
					lstDoc.add(position, doc);
					adapter.notifyDataSetChanged();
				}
			} else if (action.equals(album.setCoverAction)) {
				Picture cover = (Picture) intent
						.getSerializableExtra("cover");
				// Only the album object is updated; the list is not redrawn.
				album.cover = cover;
			}
		}
	};
	
	private DisplayImageOptions options;
	/**
	 * The row width is IDS.length, which is 2. Each pair holds a picture view id and its type icon
	 * id, used by ChildViewHolderDouble and to map a row to flat doc indices.
	 */
	private final int[][] IDS = new int[][] { 
			{ R.id.item_pic_1, R.id.item_type_1 }, 
			{ R.id.item_pic_2, R.id.item_type_2 },
	};
	private List<AlbumDoc> lstDoc = new ArrayList<AlbumDoc>();
	/**
	 * Holds at most one doc, under the key "desc": an odd trailing doc kept out of lstDoc between
	 * pages.
	 */
	private Map<String, AlbumDoc> lastDoc = new HashMap<String, AlbumDoc>();

	public AlbumMemberGroupDetail(AlbumMemberDetailActivity act, GroupAlbum album, GroupAlbumMember member) {
		super(act, album, member);
		leftPadding = act.getResources().getDimensionPixelSize(R.dimen.al_head_lr_margin);
		pictureSpan = act.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).resetViewBeforeLoading(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true).build();
		String id = album.id;
		// The action names are prefixed with the album id, so broadcasts for other albums don't
		// match the filter.
		album.editPicAction = String.format("%s.%s", id, "act.album.editpic");
		album.removeAction = String.format("%s.%s", id, "act.album.remove");
		album.setCoverAction =  String.format("%s.%s", id, "act.album.setcover");
		album.setTopAction = String.format("%s.%s", id, "act.album.settop");
		IntentFilter filter = new IntentFilter();
		filter.addAction(album.editPicAction);
		filter.addAction(album.removeAction);
		filter.addAction(album.setCoverAction);
		filter.addAction(album.setTopAction);
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			act.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			act.registerReceiver(receiver, filter);
		}
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				int size = lstDoc.size();
				// Rows are pairs of docs, rounded up: 5 docs give round(2.5) = 3 rows, and the
				// last row holds one doc; 0 docs give 0 rows.
				return Math.round(size / (float)IDS.length);
			}
			@Override
			public AlbumDoc[] getItem(int position) {
				// Builds the row at position: row 2 covers lstDoc indices 4 and 5, with null in
				// any slot past the end.
				AlbumDoc[] docRow = new AlbumDoc[IDS.length];
				for (int i = 0; i < docRow.length; i++) {
					AlbumDoc doc = null;
					int p = position * IDS.length + i;
					if (p < lstDoc.size()) {
						doc = lstDoc.get(p);
					}
					docRow[i] = doc;
				}
				return docRow;
			}
			
			// Returns sizes for two pictures side by side that share one height and together fill
			// totalWidth.
			private Point[] getDoublePictureSize(AlbumDoc[] rowDoc) {
				int totalWidth = AppInfoMgr.get().screenWidth - (pictureSpan + leftPadding) * 2;
				Point[] points;
				for (int i = 0; i < rowDoc.length; i++) {
					// If either doc has no width or height, both pictures fall back to squares of
					// half the total width.
					if (rowDoc[i].width == 0 | rowDoc[i].height ==0) {
						int width = (int) (totalWidth / 2f);
						points = new Point[] { new Point(width, width),
								new Point(width, width), };
						return points;
					}
				}
				float w1 = rowDoc[0].width;
				float h1 = rowDoc[0].height;
				float w2 = rowDoc[1].width;
				float h2 = rowDoc[1].height;
				float ratio = w1 / h1;
				float heightRatio = h1 / h2;
				float widthRatio;
				// widthRatio is the width ratio the two pictures would have at equal height.
				// Example: 400x600 and 300x300 give heightRatio 2, w2 600 and widthRatio 0.667;
				// with totalWidth 900 this gives w2 = 540, w1 = 360 and h1 = 360 / 0.667 = 540.
				if (heightRatio > 1) {
					w2 = w2 * heightRatio;
					widthRatio = w1 / w2;
				} else {
					widthRatio = w1 / heightRatio / w2;
				}
				w2 = totalWidth / (1 + widthRatio);
				w1 = w2 * widthRatio;
				h1 = w1 / ratio;
				// The row height is capped at the screen width.
				if (h1 > AppInfoMgr.get().screenWidth) {
					h1 = AppInfoMgr.get().screenWidth;
				}
				h2 = h1;
				points = new Point[] { new Point((int) w1, (int) h1),
						new Point((int) w2, (int) h2), };
				return points;
			}

			/**
			 * Computes single image width and height, single image mode.
			 */
			private Point getSinglePictureWidth(float imgRatio) {
				int width = AppInfoMgr.get().screenWidth - leftPadding * 2;
				int height;
				// Landscape pictures keep their aspect ratio at full width, and portrait or square
				// ones are shown square. With width 1000, ratio 2 gives 1000x500 and ratio 0.5
				// gives 1000x1000.
				if (imgRatio > 1) {
					height = (int) (width / imgRatio);
				} else {
					height = width;
				}
				return new Point(width, height);
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				AlbumDoc[] docRow = getItem(position);
				// A row with an empty slot uses the single layout; among rows built by getItem,
				// only the last row of an odd-sized lstDoc has one.
				return docRow[0] == null || docRow[1] == null ? SINGLE : DOUBLE;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ChildViewHolderSingle singleHolder = null;
				ChildViewHolderDouble doubleHolder = null;
				int type = getItemViewType(position);
				boolean isLastRow = false;
				// The last row gets leftPadding as its bottom margin, so the list ends with a gap.
				if (position == getCount() - 1) {
					isLastRow = true;
				}
				// A recycled convertView always comes from a row of the same view type, so its tag
				// casts to the matching holder.
				if (convertView == null) {
					if (type == DOUBLE) {
						convertView = View.inflate(act, R.layout.album_day_list_item_1, null);
						doubleHolder = new ChildViewHolderDouble(convertView);
						convertView.setTag(doubleHolder);
					}else {
						convertView = View.inflate(act, R.layout.album_day_list_item_2, null);
						singleHolder = new ChildViewHolderSingle(convertView);
						convertView.setTag(singleHolder);
					}
				} else {
					if (type == DOUBLE) {
						doubleHolder = (ChildViewHolderDouble) convertView.getTag();
					}else {
						singleHolder = (ChildViewHolderSingle) convertView.getTag();
					}
				}
				AlbumDoc[] docRow = getItem(position);
				// Single rows show the first non-null slot, which getItem always fills first.
				if (type != DOUBLE) {
					AlbumDoc doc = null; 
					for (int i = 0; i < docRow.length; i++) {
						doc = docRow[i];
						if (doc != null) {
							break;
						}
					}
					if (doc != null) {
						float ratio = doc.width / (float) doc.height;
						Point size = getSinglePictureWidth(ratio);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) singleHolder.picture.getLayoutParams();
						params.width = size.x;
						params.height = size.y;
						if (isLastRow) {
							params.bottomMargin = leftPadding;
						} else {
							params.bottomMargin = 0;
						}
						int docType = doc.type;
						if (docType == 1) {
							singleHolder.type.setVisibility(View.GONE);
						} else {
							singleHolder.type.setVisibility(View.VISIBLE);
						}
						String path = doc.topPic.url;
						//特别注意，single和double的显示地址应该不一样，否则缓存无法正确判断
						String fileId = String.format("%s_%s", doc.topPic.fileId, "single");
						ImageLoader.getInstance().displayImage(path, singleHolder.picture,
								options, fileId);
						singleHolder.picture
								.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(getCount() - 1));
						singleHolder.picture
								.setOnClickListener(new OnClickPictureListener(IDS.length * position));
					}
				} else {
					Point[] picturesSize = getDoublePictureSize(docRow);
					// Double rows have both slots filled, so no doc here is null.
					for (int i = 0; i < docRow.length; i++) {
						AlbumDoc doc = docRow[i];
						String path = doc.topPic.url;
						//特别注意，single和double的显示地址应该不一样，否则缓存无法正确判断
						String fileId = String.format("%s_%s", doc.topPic.fileId, "double");
						String docId = doc.docId;
						int docType = doc.type;
						//Hide the type icon for docs of type 1.
						if (docType == 1) {
							doubleHolder.types[i].setVisibility(View.GONE);
						} else {
							doubleHolder.types[i].setVisibility(View.VISIBLE);
						}
						//Fixed image width and height.
						FrameLayout picParent = (FrameLayout) doubleHolder.pictures[i].getParent();
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picParent.getLayoutParams();
						params.width = picturesSize[i].x;	
						params.height = picturesSize[i].y;
						if (isLastRow) {
							params.bottomMargin = leftPadding;
						}else {
							// Double rows that are not last get a bottom gap of twice pictureSpan,
							// while single rows get none.
							params.bottomMargin = pictureSpan * 2;
						}
						ImageLoader.getInstance().displayImage(path, doubleHolder.pictures[i],
								options, fileId);
						int index = IDS.length * position + i;
						doubleHolder.pictures[i]
								.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(index));
						doubleHolder.pictures[i]
								.setOnClickListener(new OnClickPictureListener(index));
					}
				}
				return convertView;
			}
		};
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void refresh() {
		// Clearing the cursor makes the response replace lstDoc instead of appending to it.
		nextId = "";
		docListRequest(true);
	}

	@Override
	public void destory() {
		if (receiver != null) {
			act.unregisterReceiver(receiver);
		}
	}

	@SuppressWarnings("deprecation")
	private void docListRequest(boolean isShowProgress) {
		if (isShowProgress) {
			act.showProgressDialog();
		}
		// Asks for up to 21 docs per page and passes half the screen size to the request handler.
		Point size = new Point(AppInfoMgr.get().screenWidth / 2, 
				AppInfoMgr.get().screenHeight / 2);
		final GroupAlbumDayRH rh = new GroupAlbumDayRH(act, size, nextId, 21,
				"desc", 0, album, member.userId);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {
					@Override
					public void onResponse(RequestHandler response) {
						act.hideProgressDialog();
						// A non-empty failReason means the server answered with a rejection; the
						// list is left as it was.
						if (!TextUtils.isEmpty(rh.failReason)) {
							isPullUpRefresh = false;
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						} else {
							isInit = true;
							// An empty cursor means a first page or a refresh, so earlier data is
							// dropped. Otherwise the withheld doc goes back before the new page,
							// so the order is kept.
							if (TextUtils.isEmpty(nextId)) {
								lastDoc.clear();
								lstDoc.clear();
							} else {
								isPullUpRefresh = false;
								if (lastDoc.containsKey("desc")) {
									lstDoc.add(lastDoc.remove("desc"));
								}
							}
							// An empty idE means there is no further page, which stops
							// onLastItemVisible from asking for more.
							nextId = rh.idE;
							lstDoc.addAll(rh.lstAlbumDoc);
							int size = lstDoc.size();
							// Hold back an odd trailing doc while more pages follow, so rows stay paired.
							if(!TextUtils.isEmpty(nextId) && size % 2 != 0) {
								lastDoc.put("desc", lstDoc.remove(size - 1));
							}
							adapter.notifyDataSetChanged();
							if (lstDoc.size() == 0) {
								act.setNonePhotoVisibility(View.VISIBLE);
							} else {
								act.setNonePhotoVisibility(View.GONE);
							}
							act.refreshHeaderMargin();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						act.hideProgressDialog();
						// Only paging requests set isPullUpRefresh, so the flag is reset only when
						// a cursor was in use.
						if (!TextUtils.isEmpty(nextId)) {
							isPullUpRefresh = false;
						}
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	@Override
	public void onLastItemVisible() {
		// isPullUpRefresh stays true until the page's response or error arrives, so repeated
		// scroll-end events start only one request.
		if (!TextUtils.isEmpty(nextId) && !isPullUpRefresh) {
			isPullUpRefresh = true;
			docListRequest(false);
		}
	}

	private class ChildViewHolderSingle {
		ImageView picture, type;

		ChildViewHolderSingle(View v) {
			picture = (ImageView) v.findViewById(R.id.item_pic_1);
			type = (ImageView) v.findViewById(R.id.item_type_1);
		}
	}

	private class ChildViewHolderDouble {
		ImageView[] pictures = new ImageView[IDS.length],
				types = new ImageView[IDS.length];

		ChildViewHolderDouble(View v) {
			for (int i = 0; i < pictures.length; i++) {
				pictures[i] = (ImageView) v.findViewById(IDS[i][0]);
				types[i] = (ImageView) v.findViewById(IDS[i][1]);
			}
		}
	}

	private class OnClickPictureListener implements View.OnClickListener {

		private int pos;

		/**
		 * pos is the doc's index in lstDoc, computed as row * 2 + column.
		 */
		OnClickPictureListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			// GalleryActivity reads its list only from the "albumDocList" cache, not from "pic_list"
			GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>(lstDoc));
			Intent i = new Intent(act,
					GalleryActivity.class);
			i.putExtra("position", pos);
			i.putExtra("pic_list",
					(Serializable) lstDoc);
			i.putExtra("album", album);
			act.startActivityForResult(i,
					110);
			act.enterAnim();
		}
	}
	
	/**
	 * Linear search by docId. It returns -1 when the docId is absent, and the receiver then does
	 * nothing.
	 */
	private int getAlbumDayDocPosition(String docId) {
		int position = -1;
		for (int i = 0; i < lstDoc.size(); i++) {
			AlbumDoc doc = lstDoc.get(i);
			if (doc.docId.equals(docId)) {
				position = i;
				break;
			}
		}
		return position;
	}
}
