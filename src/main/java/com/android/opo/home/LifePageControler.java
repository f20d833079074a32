/*
 * Drives a pull-to-refresh list of life events for either the signed-in user or another user,
 * together with its header and floating action menu. A pull-down runs onRefresh, which fetches
 * from time 0 and replaces the list. Reaching the last row fetches older events from the timeE
 * cursor and appends them. On the user's own page, each successful load writes the list to a disk
 * cache and timeE to the "dataCache" preferences, and fstLoad reads both back to show the cached
 * list without a request. Taps on rows, the header and the menu open other activities, and their
 * results return through onActivityResult, which may trigger a reload.
 */
package com.android.opo.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.list.EventChildBase;
import com.android.opo.list.PictureListActivity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.message.UnreadCommentActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.slides.SelectSlideActivity;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LifePageControler implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Created in fstLoad, not in the constructor, so a load that runs before fstLoad has no
     * adapter to read sizes from or to notify.
     */
    private LifeListAdapter adapter;
    /**
     * The same list object is given to the adapter, so loads change it in place with clear and
     * addAll instead of replacing it; it is null until fstLoad runs.
     */
    private List<LifeEvent> lstLifeEvent;
    private PullToRefreshListView mPullToRefreshListView;
    private TextView unreadComment;
    private View headerView;
    private ListView listView;
    protected MenuControler lifeMenu;
    protected RoundedImageView roundHeader;
    private int timeS = 0;// 获取最新数据的起始时间
    /**
     * -1 means no cursor is known yet, and onLastItemVisible then loads nothing; RESET and
     * GET_AFTER replies move it to rh.timeE.
     */
    private int timeE = -1;// 获取历史数据的起始时间
    private BaseActivity act;
    private OPOProgressDialog progressDialog;// 蒙版
    /**
     * True after the first constructor and set false by the second; only when true are results
     * cached to disk and request 114 handled.
     */
    private boolean isSelfOneLife;// 是否是自己的the one life
    /**
     * Null on the user's own page, so requests send an empty userId and the avatar opens
     * MyDetailsActivity; the second constructor sets it to the user being shown.
     */
    private UInfo info;
    /**
     * Stops a second GET_AFTER request while one is pending. It is cleared when a GET_AFTER
     * succeeds, fails or returns a failReason.
     */
    private boolean isPullUpRefresh;// 是否是上拉刷新

    /**
     * Sets up the list, header and menu for the user's own page but loads nothing; fstLoad must be
     * called afterwards to create the adapter and show data.
     */
    public LifePageControler(View parent) {
        // The view must belong to a BaseActivity, or this cast throws ClassCastException.
        act = (BaseActivity) parent.getContext();

        mPullToRefreshListView = (PullToRefreshListView) parent
                .findViewById(R.id.list_view);
        listView = mPullToRefreshListView.getRefreshableView();
        listView.setCacheColorHint(0x00000000);
        listView.setDividerHeight(0);
        listView.setSelector(act.getResources().getDrawable(
                R.drawable.bg_blank));
        setHeader();
        // The header is added as not selectable, so it takes no item clicks, but it still counts
        // as ListView position 0, and the saved one_life_pos values include it.
        listView.addHeaderView(headerView, null, false);

        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);

        // The anonymous subclass supplies three icons, which MenuControler pairs in order with
        // menu_1, menu_2 and menu_3, so the switch cases follow the icon order: slide, upload,
        // capture.
        lifeMenu = new MenuControler(act, parent, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tap closes the menu first, including taps on ids the switch does not
                // handle.
                lifeMenu.close();
                switch (v.getId()) {
                case R.id.menu_1:
                    toSelectSlideActivity();
                    break;
                case R.id.menu_2:
                    toPictureSelector();
                    break;
                case R.id.menu_3:
                    // toUploadCapture, run on a 120 result, later reads the photo back from this
                    // same temp path.
                    OPOTools.pickFromCapture(act, FileMgr.getTempPath(act));
                    break;
                default:
                    break;
                }
            }
        }) {
            @Override
            protected int[] getSubMenuResIds() {
                return new int[] { R.drawable.ic_menu_slide,
                        R.drawable.ic_menu_upload,
                        R.drawable.ic_menu_capture };
            };
        };
        progressDialog = new OPOProgressDialog(act)
                .setMessage(R.string.loading_dialog_msg);
        isSelfOneLife = true;

    }

    /**
     * Any positive count shows the badge with how_many_new_message filled in, e.g. 3 gives the
     * text for three messages; zero or a negative count hides it.
     */
    protected void refreshHeader(int unreadLifeNum) {
        if (unreadLifeNum > 0) {
            unreadComment.setVisibility(View.VISIBLE);
            unreadComment.setText(act.getString(
                    R.string.how_many_new_message, unreadLifeNum));
        } else {
            unreadComment.setVisibility(View.GONE);
        }
    }

    /**
     * Shows another user's page: no action menu, no unread badge, no header click, that user's
     * avatar, and an immediate fstLoad, which here starts from an empty list and so always
     * fetches.
     */
    public LifePageControler(View parent, UInfo pInfo) {
        this(parent);
        isSelfOneLife = false;
        info = pInfo;
        lifeMenu.hide();
        unreadComment.setVisibility(View.GONE);
        // Only the header container loses its listener; the avatar's own listener from setHeader
        // stays and opens the full-size avatar.
        headerView.setOnClickListener(null);
        ImageLoader.getInstance().displayImage(info.header.url, roundHeader);
        fstLoad();
    }

    private void toPictureSelector() {
        // Clears earlier selection state (target type 1, empty target and photos, list position
        // and top index 0) before opening the local picture selector with request code 101.
        OPOTools.getEditor(act, "dataCache")
                .putInt("targetType", 1)
                .putString("targetId", "").putString("selectPhotos", "")
                .putString("selectPhotos", "")
                .putInt("pic_selor_lst_pos", 0)
                .putInt("pic_selor_top_idx", 0).commit();

        LocalPictureSelectorActivity.start(act, 101, null);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toSelectSlideActivity() {
        // The cached all-children list of the signed-in user is deleted before the slide picker
        // opens, so no file from an earlier visit stays at that path.
        String allEventListCachePath = FileMgr
                .getAllOneLifeChildrenCachePath(act, UserMgr.get().uInfo.userId);
        File f = new File(allEventListCachePath);
        f.delete();

        // Saves the first visible row as one_life_pos, which fstLoad restores on a later start.
        OPOTools
                .getEditor(act, "dataCache")
                .putInt("currentType", 1)
                .putString("currentId", "")
                .putString("name", act.getString(R.string.one_life))
                .putInt("one_life_pos", listView.getFirstVisiblePosition())
                .commit();
        Intent i = new Intent(act, SelectSlideActivity.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toUnreadCommentActivity() {
        Intent i = new Intent(act, UnreadCommentActivity.class);
        i.putExtra("type", 1);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private int getHeaderWidth() {
        return act.getResources().getDimensionPixelSize(R.dimen.header_dia);
    }

    /**
     * 获取一生列表数据
     */
    private void getLifeEvents(final int time, final String order,
            final LoadAction action) {
        // Empty on the own page; another user's page sends that user's id.
        String userId = "";
        if (null != info) {
            userId = info.userId;
        }
        // The adapter must already exist, because its picture size goes into the request.
        final LifeEventRH rh = new LifeEventRH(act, time, order, userId,
                adapter.getPictureSize());
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                // The pull indicator is stopped for every reply, with or without a failReason,
                // before the list changes.
                mPullToRefreshListView.onRefreshComplete();
                // A reply with a failReason leaves the list and timeE untouched; for GET_AFTER the
                // pending flag is cleared so the next scroll to the end can try again.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    if (action == LoadAction.GET_AFTER) {
                        isPullUpRefresh = false;
                    }
                } else {
                    switch (action) {
                    // Replaces the contents but keeps the list object the adapter also holds, and
                    // restarts the cursor from this reply's timeE.
                    case RESET:
                        timeE = rh.timeE;
                        lstLifeEvent.clear();
                        lstLifeEvent.addAll(rh.lstLifeEvent);
                        break;
                    case GET_BEFORE:
                        // Prepends the events and leaves timeE alone; only RESET and GET_AFTER
                        // replies move the cursor.
                        lstLifeEvent.addAll(0, rh.lstLifeEvent);
                        break;
                    case GET_AFTER:
                        // Appends older events and moves the cursor; e.g. a reply with timeE
                        // 1423756213 makes the next end-of-list request start from 1423756213.
                        timeE = rh.timeE;
                        lstLifeEvent.addAll(rh.lstLifeEvent);
                        isPullUpRefresh = false;
                        break;
                    default:
                        break;
                    }

                    // Only the own page is cached: the whole merged list goes to disk and timeE to
                    // preferences, the pair fstLoad reads on the next start.
                    if (isSelfOneLife) {
                        String fileName = FileMgr
                                .getOneLifeDetailsListCachePath(act,
                                        UserMgr.get().uInfo.userId);
                        OPOTools.writeOPONodeList2DiskCache(lstLifeEvent,
                                fileName);
                        SharedPreferences.Editor editor = OPOTools.getEditor(
                                act, "dataCache");
                        editor.putInt("life_page_time_e", timeE).commit();
                    }

                    adapter.notifyDataSetChanged();
                    // The last-updated label shows the local date and time of this successful load
                    // in abbreviated form.
                    String label = DateUtils.formatDateTime(act, System
                            .currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    mPullToRefreshListView.getLoadingLayoutProxy()
                            .setLastUpdatedLabel(label);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is unchanged; a GET_AFTER only clears its pending
                // flag, while other actions stop the pull indicator.
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                if (action == LoadAction.GET_AFTER) {
                    isPullUpRefresh = false;
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }

        });
        GlobalXUtil.get().sendRequest(request);
    }

    protected void onReceive(Context context, Intent intent) {
        // Only the act.home.refresh action starts a reload; the intent's action must be non-null
        // for this equals call.
        if (intent.getAction().equals("act.home.refresh")) {
            mPullToRefreshListView.setRefreshing();
        }
    }

    /**
     * Request 114 comes from toPictureListActivity and 110 from toGalleryActivity, and a 120
     * result leads to toUploadCapture.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 114 is handled only on the own page, with RESULT_OK and a loaded list; on another user's
        // page it matches no branch and is ignored.
        if (requestCode == 114 && isSelfOneLife) {
            if (null == lstLifeEvent || resultCode != Activity.RESULT_OK) {
                return;
            }

            // data must be non-null here; needRefresh counts as false when the extra is absent.
            boolean needRefresh = data.getBooleanExtra("needRefresh", false);
            if (needRefresh) {
                mPullToRefreshListView.setRefreshing();
            }
        } else if (requestCode == 120
                && resultCode == Activity.RESULT_OK) {
            toUploadCapture();
        } else if (requestCode == 110
                && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<Integer> removePos = (List<Integer>) data
                    .getSerializableExtra("removeList");
            // removeList holds the positions removed in the gallery; one or more reloads the whole
            // list, and an empty list keeps it as it is.
            if (removePos.size() > 0) {
                mPullToRefreshListView.setRefreshing();
            }
        }
    }

    private void toUploadCapture() {
        // Turns the captured photo at the temp path into a one-item selection stored in dataCache,
        // then opens UploadActivity; the progress dialog stays up during the background step.
        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                EventChildBase image = new EventChildBase();
                image.picURL = "file://" + FileMgr.getTempPath(act);
                image.detailPicURL = image.picURL;
                // Rotation is read from the file, and time is in seconds, e.g. 1423756213000 ms
                // becomes 1423756213.
                image.degree = OPOTools.readPictureDegree(FileMgr
                        .getTempPath(act));
                image.time = (int) (System.currentTimeMillis() / 1000);
                List<EventChildBase> imageList = new ArrayList<EventChildBase>();
                imageList.add(image);
                String selectImageData = OPOTools
                        .serializationOPONodeList(imageList);
                // Stores the selection with targetType 1 and an empty targetId, the same target
                // toPictureSelector sets.
                OPOTools.getEditor(act, "dataCache")
                        .putInt("targetType", 1)
                        .putString("targetId", "").putString("selectPhotos", "")
                        .putString("selectPhotos", selectImageData).commit();

                // Always reports success, so onPostExecute always opens UploadActivity.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressDialog.dismiss();
                if (result) {
                    Intent i = new Intent(act, UploadActivity.class);
                    i.putExtra("request", 101);
                    // Passes 101 as the selector path does, and isCanAddPic false for this single
                    // captured photo.
                    i.putExtra("isCanAddPic", false);
                    act.startActivity(i);
                    act.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }

        };
        task.execute();
    }

    private void toPictureListActivity(int pos) {
        // Resets pic_list_pos to 0 and saves the current scroll row; pos is an index into
        // lstLifeEvent, and uinfo is null on the own page.
        OPOTools
                .getEditor(act, "dataCache")
                .putInt("pic_list_pos", 0)
                .putInt("one_life_pos", listView.getFirstVisiblePosition())
                .commit();
        Intent i = new Intent(act, PictureListActivity.class);
        LifeEvent event = lstLifeEvent.get(pos);
        i.putExtra("event", event);
        i.putExtra("uinfo", info);
        act.startActivityForResult(i, 114);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 初次执行未刷新之前
     */
    public void fstLoad() {
        // Only the first call builds the list and adapter; later calls do nothing.
        if (null == lstLifeEvent) {
            if (isSelfOneLife) {
                String fileName = FileMgr.getOneLifeDetailsListCachePath(act,
                        UserMgr.get().uInfo.userId);
                // The own page starts from the disk cache that getLifeEvents writes.
                lstLifeEvent = OPOTools.readOPONodeListFromDiskCache(fileName,
                        LifeEvent.class);
            } else {
                lstLifeEvent = new ArrayList<LifeEvent>();
            }

            // Row taps open the gallery and title taps open the picture list, each given the
            // event's index in lstLifeEvent.
            adapter = new LifeListAdapter(act, lstLifeEvent) {
                @Override
                public void onClickItem(int pos) {
                    toGalleryActivity(pos);
                }

                @Override
                public void onClickTitle(int pos) {
                    toPictureListActivity(pos);
                }
            };
            listView.setAdapter(adapter);

            int size = lstLifeEvent.size();
            // An empty list starts a network load; a cached list is shown as it is, with the saved
            // cursor and scroll row restored.
            if (size == 0) {
                mPullToRefreshListView.setRefreshing();
            } else {
                SharedPreferences preference = OPOTools
                        .getSharePreferences(act, "dataCache");
                // If life_page_time_e was never saved, timeE stays -1 and scrolling to the end
                // loads nothing until a reload sets it.
                timeE = preference.getInt("life_page_time_e", -1);
                int selectPos = preference.getInt("one_life_pos", 0);
                listView.setSelection(selectPos);
            }
        }
    }

    private void toGalleryActivity(int pos) {
        // Opens the event in the gallery at picture 0 with request 110, passing type, id, name,
        // photo count and time, plus uinfo only for another user's page.
        SharedPreferences.Editor editor = OPOTools.getEditor(act, "dataCache");
        editor.putInt("one_life_pos", listView.getFirstVisiblePosition())
                .commit();
        LifeEvent event = lstLifeEvent.get(pos);
        // 进入大图模式
        Intent i = new Intent(act, GalleryActivity.class);
        i.putExtra("position", 0);
        i.putExtra("type", event.type);
        i.putExtra("eventId", event.id);
        i.putExtra("name", event.name);
        i.putExtra("count", event.photoNum);
        i.putExtra("time", event.time);
        if (null != info) {
            i.putExtra("uinfo", info);
        }
        act.startActivityForResult(i, 110);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 重置list，执行下拉刷新
     */
    public void reset() {
        // Scrolls to the top, then starts the same pull-down load that onRefresh handles.
        listView.setSelection(0);
        mPullToRefreshListView.setRefreshing();
    }

    /**
     * Empty here; it is protected and runs just before every RESET request in onRefresh, so a
     * subclass can add work at that point.
     */
    protected void refreshPageInfo() {

    }

    /**
     * 刷新列表显示
     */
    protected void refresh() {
        // Redraws from the current list without any request.
        adapter.notifyDataSetChanged();
    }

    private void setHeader() {
        // The constructor calls this before addHeaderView, so roundHeader and unreadComment exist
        // for refreshHeader and the second constructor.
        headerView = LayoutInflater.from(act).inflate(
                R.layout.home_life_list_header, null);
        roundHeader = (RoundedImageView) headerView
                .findViewById(R.id.img_header);
        unreadComment = (TextView) headerView
                .findViewById(R.id.unread_comment);
        unreadComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The badge hides at once on tap, before the unread list opens with type 1.
                unreadComment.setVisibility(View.GONE);
                toUnreadCommentActivity();
            }
        });
        roundHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i;
                // A null info means the own page, which opens MyDetailsActivity for request 121;
                // otherwise the full-size avatar opens by URL and the current activity finishes.
                if (info == null) {
                    i = new Intent(act, MyDetailsActivity.class);
                    act.startActivityForResult(i, 121);
                } else {
                    i = new Intent(act, UserHeaderHDActivity.class);
                    i.putExtra("filePath", info.header.url);
                    act.startActivity(i);
                    act.finish();
                }
                act.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });

    }

    @Override
    public void onLastItemVisible() {
        // Skips when no cursor is known (-1) or a GET_AFTER is pending; the flag is set before
        // sending, so repeated end-of-list events send one request.
        if (timeE == -1 || isPullUpRefresh) {
            return;
        } else {
            isPullUpRefresh = true;
            getLifeEvents(timeE, "desc", LoadAction.GET_AFTER);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Each pull-down fetches from timeS, which stays 0, in descending order and replaces the
        // list.
        refreshPageInfo();
        getLifeEvents(timeS, "desc", LoadAction.RESET);
    }
}
