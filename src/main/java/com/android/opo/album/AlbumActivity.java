/*
 * Shows one album's documents in a scrolling list that switches between a day-grouped view and a
 * month-grouped view, paging data from the server in both directions. Subclasses supply the theme,
 * the day adapter, the request handlers, the menu actions and the rule that splits day documents
 * into groups; this class owns the list state, the display lists, the fading title bar and the
 * pinned state bar. Each request fills a flat "all documents" list, then a merge step turns the
 * new page into group headers and fixed-width row arrays and adds them to the top or bottom of the
 * display list the adapter reads. A lone document at a page edge can be held back in a wait slot
 * and re-added with the next page in that direction. When scrolling stops at either end, the next
 * or previous page is requested from stored boundary ids and times, and a receiver keyed by the
 * album id reloads, edits or removes documents on broadcast.
 */
package com.android.opo.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.camera.AfterCaputreHandler;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.home.Picture;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity for album screens; subclasses fill in the abstract hooks, and onCreate builds the
 * data lists before the widgets because initWidget immediately starts the first day load.
 */
public abstract class AlbumActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Read from the "album" intent extra and replaced by results from child screens; its idS, idE,
     * timeS and timeE fields hold the day-list paging bounds, where an empty id means that end has
     * been reached.
     */
    protected Album album;

    /**
     * Width is the screen width and height is width / 1.58, so a 1080 px wide screen gives a 683
     * px cover.
     */
    protected Point coverSize;

    protected ImageView background;

    protected RelativeLayout titleBarParent;
    private ProgressBar titlePb;

    protected AlbumTheme objTheme;
    protected DisplayImageOptions options;

    /**
     * Last alpha (0 to 255) applied to the title bar background; refreshTheme reapplies it after
     * recoloring so the fade matches the current scroll.
     */
    private int currAlpha = 0;

    protected FrameLayout guideParent;

    protected RelativeLayout albumHideStateBar;
    protected ListState currState;
    /**
     * True while a page request is in flight; loads at the list ends are skipped while it is set,
     * and cancelRequest and every response path reset it.
     */
    private boolean isRefreshing;
    /**
     * Flat day documents in display order, used for lookups and handed to the gallery; a document
     * held in the wait map is taken out of this list until its page arrives.
     */
    protected List<AlbumDoc> lstAllAlbumDayDoc;
    /**
     * Holds at most one document under "asc" and one under "desc": a document trimmed from the top
     * or bottom row because it sat alone there, put back in front of the next page loaded in that
     * direction.
     */
    private Map<String, AlbumDoc> mapAlbumDayDocWait;
    /**
     * Rows the day adapter reads: the Album header (kept first only when no earlier page remains,
     * that is idS is empty), AlbumGroup headers, and AlbumDoc[] rows as wide as the adapter's
     * column count, padded with null.
     */
    protected List<Object> lstAlbumDayDisplayData;

    /**
     * Any entries are put in front of the next "desc" month page and then cleared.
     */
    private List<AlbumMonthDoc> lstAlbumMonthDocWait;
    private List<AlbumMonthDoc> lstAllAlbumMonthDoc;
    protected List<Object> lstAlbumMonthDisplayData;
    /**
     * Day group header taken off the top of the display list during a jump load; put back at the
     * top once an "asc" merge starts with a different group or brings no groups.
     */
    private AlbumGroup albumGroupWait;

    protected ImageView tcArrowImg;
    protected LinearLayout tcParent;
    protected LinearLayout authParent;
    protected ImageView authIcon;
    protected TextView authText;
    protected TextView photoCountText;
    protected TextView memberCountText;
    protected LinearLayout memberParent;
    protected ImageView changeStateBtn;
    protected LinearLayout photoParent;
    protected View nonePhotoDefault;

    protected ImageView backBtn;
    protected ImageView settingBtn;
    protected ImageView noticeBtn;
    protected LinearLayout bottomMenuParent;

    protected AlbumDocListView listView;
    protected AlbumDayListAdapter dayListAdapter;
    protected AlbumMonthListAdapter monthListAdapter;

    protected TextView titleTex;

    private OPOProgressDialog progressDialog;
    private UpdateReceiver receiver;
    private AfterCaputreHandler afterCaputreHandler;

    /**
     * Saved first visible position and pixel offset for each view; a value of 0 means no restore
     * is done when that view is shown again.
     */
    private int dayBaseSelection;
    private int dayBaseSelectionY;
    private int monthBaseSelection;
    private int monthBaseSelectionY;
    private int daySelection;
    private int daySelectionY;
    private int monthSelection;
    private int monthSelectionY;

    /**
     * Month-list paging bounds; -1 means no month page has been loaded yet, and albumMonthRequest
     * returns at once for a paging order when given -1.
     */
    private int monthTimeS = -1;
    private int monthTimeE = -1;
    private String monthDocIdS = "";
    private String monthDocIdE = "";

    public enum ListState {
        DAY_STATE,
        MONTH_STATE,
    }

    /**
     * Called in onCreate and again whenever a day response reports a themeId different from the
     * album's.
     */
    abstract protected AlbumTheme generateObjTheme();

    abstract protected void onClickMenu(int pos);

    /**
     * Caps how many theme menu items refreshMenu shows.
     */
    abstract protected int getBottomMenuCount();

    abstract protected AlbumDayListAdapter getDayListAdapter();

    abstract protected void albumSetting();

    abstract protected void descSetting();

    protected void toGuide() {

    }

    abstract protected void refreshPageInfo();

    /**
     * order is "" for a fresh page and "asc" or "desc" for paging; firstPage 1 is used for a jump
     * load that starts at a given document and time.
     */
    abstract protected AlbumDayRH getAlbumDayRH(String order, String nextId, int time, int firstPage);

    /**
     * dayFormat is a date packed as the integer yyyyMMdd, or a month boundary time when paging.
     */
    abstract protected AlbumMonthRH getAlbumMonthRH(String order, int dayFormat, String nextId, int firstPage);

    protected void toTakePhoto() {
        OPOTools.pickFromCapture(this, FileMgr.getCaputurePicFile(this));
    }

    protected void toUploadPicture() {
        SystemAlbumGlobalData.get().selectMulitPhotoHadAlbum(this, album, 1, 101);
    }

    /**
     * Must fill outLstKey with the groups in order and outMapDoc with each group's documents; the
     * merge methods read them in exactly that order and fail if a listed group has no map entry.
     */
    abstract protected void albumDayListDivide(List<AlbumGroup> outLstKey, Map<AlbumGroup, List<AlbumDoc>> outMapDoc, List<AlbumDoc> lstDoc, String order);

    protected void toGroupMemberListActivity() {

    }

    /**
     * Removes one document from the day list and rebuilds the day rows from the flat list; nothing
     * happens when the id is not in the flat list.
     */
    protected void removeDoc(String docId) {
        int position = getAlbumDayDocPosition(docId);
        if (position != -1) {
            if (position < lstAllAlbumDayDoc.size()) {
                album.docNum--;
                refreshPageInfo();
                lstAllAlbumDayDoc.remove(position);
                // The held "desc" document goes back to the end of the flat list because the
                // display list is rebuilt from scratch below.
                if (mapAlbumDayDocWait.containsKey("desc")) {
                    lstAllAlbumDayDoc.add(mapAlbumDayDocWait.remove("desc"));
                }
                lstAlbumDayDisplayData.clear();
                if (lstAllAlbumDayDoc.size() > 0) {
                    // Order "" takes the desc path of the merge, so all groups are appended in
                    // flat-list order.
                    mergeAlbumDayDocList("", lstAllAlbumDayDoc);
                }
                refreshNonePhotoTips();
                // The Album header row belongs at the top only when no earlier page remains.
                if (TextUtils.isEmpty(album.idS)) {
                    lstAlbumDayDisplayData.add(0, album);
                }
                dayListAdapter.notifyDataSetChanged();
                // Month data is reduced to just the header; the flat month list is then empty, so
                // the month view requests a fresh first page the next time it is shown.
                clearMonthAlbumData();
                lstAlbumMonthDisplayData.add(album);
                sendBroadcast(new Intent("act.home.album.refresh"));
            }
        }
    }

    /**
     * The empty-album tip shows only when the album has no documents and tagFlag is 0; any other
     * combination hides it.
     */
    protected void refreshNonePhotoTips() {
        int docNum = album.docNum;
        int tagFlag = album.tagFlag;
        if (docNum == 0) {
            if (tagFlag == 0) {
                nonePhotoDefault.setVisibility(View.VISIBLE);
            } else {
                nonePhotoDefault.setVisibility(View.GONE);
            }
        } else {
            nonePhotoDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search of the flat day list for the first document with this id; returns -1 when
     * absent.
     */
    private int getAlbumDayDocPosition(String docId) {
        int position = -1;
        for (int i = 0; i < lstAllAlbumDayDoc.size(); i++) {
            if (lstAllAlbumDayDoc.get(i).docId.equals(docId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Resets both views and their saved positions, then shows the day view; for an album of type 2
     * the target is ignored and the first page loads, otherwise a non-null target triggers a jump
     * load around that document's time.
     */
    protected void reloadDayList(AlbumMonthDoc doc) {
        clearDayAlbumData();
        clearMonthAlbumData();
        lstAlbumMonthDisplayData.add(album);
        daySelection = 0;
        monthSelection = 0;
        daySelectionY = 0;
        monthSelectionY = 0;
        lstAlbumDayDisplayData.add(album);
        if (album.type == 2) {
            setListState(ListState.DAY_STATE, null);
        } else {
            setListState(ListState.DAY_STATE, doc);
        }
    }

    /**
     * Default membership; when false no broadcast receiver is registered, so outside edits are not
     * reflected.
     */
    protected boolean isMember() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(R.color.transparent);
        // Needed before setContentView-dependent sizing in initWidget, which uses the cover height
        // for the empty tip.
        coverSize = getCoverSize();
        setContentView(R.layout.album_list_parent);
        // Must run before initReceiver, which builds the action names from the album id.
        album = (Album) getIntent().getSerializableExtra("album");
        objTheme = generateObjTheme();
        initReceiver();
        // Shared image options for theme icons: cached in memory and on disk, view cleared before
        // loading, full ARGB_8888 color and EXIF orientation applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .build();
        lstAllAlbumDayDoc = new ArrayList<>();
        mapAlbumDayDocWait = new HashMap<>();
        lstAlbumDayDisplayData = new ArrayList<>();
        // The day and month display lists both start with the Album header so the header shows
        // before any data arrives.
        lstAlbumDayDisplayData.add(album);
        lstAllAlbumMonthDoc = new ArrayList<>();
        lstAlbumMonthDocWait = new ArrayList<>();
        lstAlbumMonthDisplayData = new ArrayList<>();
        lstAlbumMonthDisplayData.add(album);
        initWidget();
        // On API 19 and later the title bar is pushed down by the status bar height; fadeTitleBar
        // and pinnedListStateBar subtract that height on older versions so both cases line up.
        if (Build.VERSION.SDK_INT >= 19) {
            titleBarParent.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // Page info and theme are applied after initWidget because they write into the views it
        // looks up.
        refreshPageInfo();
        refreshTheme();
        toGuide();
    }

    /**
     * Action names are prefixed with the album id, so an id of 42 gives "42.act.album.remove" and
     * only broadcasts for this album match; "act.album.refresh" stays unprefixed and is received
     * by every registered album screen.
     */
    protected void initReceiver() {
        if (isMember()) {
            receiver = new UpdateReceiver();
            String id = album.id;
            album.editPicAction = String.format("%s.%s", id, "act.album.editpic");
            album.removeAction = String.format("%s.%s", id, "act.album.remove");
            album.setCoverAction = String.format("%s.%s", id, "act.album.setcover");
            album.setTopAction = String.format("%s.%s", id, "act.album.settop");
            IntentFilter filter = new IntentFilter("act.album.refresh");
            filter.addAction(album.editPicAction);
            filter.addAction(album.removeAction);
            filter.addAction(album.setCoverAction);
            filter.addAction(album.setTopAction);
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Screen position of the title bar as {x, y}.
     */
    protected int[] getTitleCoordinate() {
        int[] c = new int[2];
        titleBarParent.getLocationOnScreen(c);
        return c;
    }

    private void initWidget() {
        guideParent = (FrameLayout) findViewById(R.id.image_guide_parent);
        tcArrowImg = (ImageView) findViewById(R.id.title_center_arrow);
        tcParent = (LinearLayout) findViewById(R.id.title_center_parent);
        authParent = (LinearLayout) findViewById(R.id.album_auth_parent);
        authIcon = (ImageView) findViewById(R.id.album_auth_icon);
        authText = (TextView) findViewById(R.id.album_auth_text);
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);

        background = (ImageView) findViewById(R.id.background);
        photoCountText = (TextView) findViewById(R.id.text_photo_count);
        memberCountText = (TextView) findViewById(R.id.text_member_count);
        memberParent = (LinearLayout) findViewById(R.id.album_member_parent);
        memberParent.setOnClickListener(this);
        photoParent = (LinearLayout) findViewById(R.id.album_photo_parent);
        changeStateBtn = (ImageView) findViewById(R.id.change_state_btn);
        changeStateBtn.setOnClickListener(this);
        albumHideStateBar = (RelativeLayout) findViewById(R.id.album_hide_state_parent);
        albumHideStateBar.setOnClickListener(this);
        nonePhotoDefault = findViewById(R.id.none_photo_default);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nonePhotoDefault.getLayoutParams();
        // Fills the space below the cover and two title-bar heights; with a 1920 px screen, a 683
        // px cover and a 120 px bar this gives 1920 - 683 - 240 = 997 px.
        params.height = AppInfoMgr.get().screenHeight - coverSize.y - getResources().getDimensionPixelSize(R.dimen.title_bar_height) * 2;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nonePhotoDefault.setLayoutParams(params);

        titleBarParent = (RelativeLayout) findViewById(R.id.title_bar_parent);
        titleBarParent.setOnClickListener(this);
        backBtn = (ImageView) findViewById(R.id.title_return_btn);
        settingBtn = (ImageView) findViewById(R.id.album_setting_btn);
        noticeBtn = (ImageView) findViewById(R.id.group_album_notice_btn);
        titlePb = (ProgressBar) findViewById(R.id.title_pb);
        titlePb.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        titleTex = (TextView) findViewById(R.id.title_center_txt);
        bottomMenuParent = (LinearLayout) findViewById(R.id.bottom_menu_parent);

        listView = (AlbumDocListView) findViewById(R.id.list_view);
        // Pull to refresh reloads the first page of the current view; the title spinner is made
        // visible first so the requests skip the full-screen progress dialog.
        listView.setOnRefreshListener(new AlbumDocListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                titlePb.setVisibility(View.VISIBLE);
                if (currState == ListState.DAY_STATE) {
                    albumDayRequest("", "", 0, 0, true, false);
                } else {
                    albumMonthRequest("", 0, "", true, false, 0);
                }
            }
        });
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setCacheColorHint(0);
        dayListAdapter = getDayListAdapter();
        // The month adapter reads lstAlbumMonthDisplayData directly, so that list must already
        // exist and is changed in place, never replaced.
        monthListAdapter = new AlbumMonthListAdapter(this, lstAlbumMonthDisplayData) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc albumMonthDoc) {
                AlbumActivity.this.onClickAlbumMonthDoc(albumMonthDoc);
            }
        };
        // With empty lists this first switch to the day view starts the initial day request.
        setListState(ListState.DAY_STATE, null);
    }

    /**
     * Sets the new state before loading data, so changeStateData sees the state being switched to,
     * not the one being left.
     */
    private void setListState(ListState state, AlbumMonthDoc monthDoc) {
        currState = state;
        if (currState == ListState.DAY_STATE) {
            changeStateBtn.setImageResource(R.drawable.ic_album_day_state);
        } else {
            changeStateBtn.setImageResource(R.drawable.ic_album_month_state);
        }
        changeStateData(monthDoc);
    }

    /**
     * Returns the first document in the month rows whose time, formatted as "yyyy-MM", equals the
     * header's time; null if no row matches.
     */
    private AlbumMonthDoc dealMonthGroupToDay(AlbumMonthGroup albumMonthGroup) {
        for (int i = 0; i < lstAlbumMonthDisplayData.size(); i++) {
            Object o = lstAlbumMonthDisplayData.get(i);
            if (o instanceof AlbumMonthDoc[]) {
                o = (AlbumMonthDoc[]) o;
                AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) o;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null) {
                        if (albumMonthGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(docRow[j].time, "yyyy-MM"))) {
                            return docRow[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search over the day rows with the "yyyy-MM-dd" format, used when the anchor row under
     * the title bar is a day header.
     */
    private AlbumDoc dealDayGroupToMonth(AlbumGroup albumGroup) {
        for (int i = 0; i < lstAlbumDayDisplayData.size(); i++) {
            Object o = lstAlbumDayDisplayData.get(i);
            if (o instanceof AlbumDoc[]) {
                o = (AlbumDoc[]) o;
                AlbumDoc[] docRow = (AlbumDoc[]) o;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null) {
                        if (albumGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(docRow[j].time, "yyyy-MM-dd"))) {
                            return docRow[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    private void clearDayAlbumData() {
        mapAlbumDayDocWait.clear();
        lstAllAlbumDayDoc.clear();
        lstAlbumDayDisplayData.clear();
    }

    private void clearMonthAlbumData() {
        lstAllAlbumMonthDoc.clear();
        lstAlbumMonthDocWait.clear();
        lstAlbumMonthDisplayData.clear();
    }

    /**
     * Picks an anchor item from the top visible row so the new view can open near the same place,
     * saves the old view's scroll position, swaps adapters and loads or restores data.
     */
    private void changeStateData(AlbumMonthDoc doc) {
        View v = listView.getChildAt(0);
        Object object = null;
        AlbumDoc albumDoc = null;
        if (v != null) {
            // A first child whose bottom lies within the title bar height plus two bar heights is
            // mostly hidden under the bars, so the second child is taken as the anchor instead.
            if (Math.abs(v.getBottom()) < titleBarParent.getHeight() + getResources().getDimensionPixelSize(R.dimen.title_bar_height) * 2) {
                v = listView.getChildAt(1);
            }
            object = v.getTag(R.id.adapter_data);
        }
        // An explicit target passed by the caller takes precedence over the anchor read from the
        // row tag.
        if (object != null && doc == null) {
            if (object instanceof AlbumMonthDoc[]) {
                AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) (AlbumMonthDoc[]) object;
                // Walking from the end and overwriting on each non-null leaves the lowest-index
                // document of the month row as the target.
                for (int i = albumMonthDocs.length - 1; i >= 0; i--) {
                    if (albumMonthDocs[i] != null) {
                        doc = albumMonthDocs[i];
                    }
                }
            } else if (object instanceof AlbumMonthGroup) {
                AlbumMonthGroup albumMonthGroup = (AlbumMonthGroup) object;
                doc = dealMonthGroupToDay(albumMonthGroup);
            } else if (object instanceof AlbumDoc[]) {
                AlbumDoc[] albumDocs = (AlbumDoc[]) (AlbumDoc[]) object;
                // Walking forward and overwriting leaves the last non-null document of the day row
                // as the anchor for the month view.
                for (int i = 0; i < albumDocs.length; i++) {
                    if (albumDocs[i] != null) {
                        albumDoc = albumDocs[i];
                    }
                }
            } else if (object instanceof AlbumGroup) {
                AlbumGroup albumGroup = (AlbumGroup) object;
                albumDoc = dealDayGroupToMonth(albumGroup);
            }
        }
        // DAY_STATE here means the month view is being left, so the month position is saved before
        // the day adapter is set.
        if (currState == ListState.DAY_STATE) {
            monthSelection = listView.getFirstVisiblePosition();
            monthSelectionY = v == null ? 0 : v.getTop();
            monthBaseSelection = monthSelection;
            monthBaseSelectionY = monthSelectionY;
            listView.setAdapter(dayListAdapter);
            if (doc != null) {
                clearDayAlbumData();
                // Jump load: the day list is cleared and a first page is requested at the target's
                // time + 1 with isOneMoreTime set, which then chains a request for the earlier
                // documents.
                albumDayRequest("", doc.id, doc.time + 1, 1, true, true);
            } else {
                if (daySelection != 0) {
                    listView.setSelectionFromTop(daySelection, daySelectionY);
                }
                if (lstAllAlbumDayDoc.size() == 0) {
                    // 首次加载
                    albumDayRequest("", "", 0, 0, true, false);
                }
            }
        } else {
            daySelection = listView.getFirstVisiblePosition();
            daySelectionY = v == null ? 0 : v.getTop();
            dayBaseSelection = daySelection;
            dayBaseSelectionY = daySelectionY;
            listView.setAdapter(monthListAdapter);
            if (albumDoc != null) {
                clearMonthAlbumData();
                // The day is packed as the eight-digit integer yyyyMMdd, which getFirstPageIndex
                // later compares against each month document.
                int time = Integer.parseInt(OPOTools.convertTimeStamp2TimeStr(albumDoc.time, "yyyyMMdd"));
                albumMonthRequest("", time, albumDoc.docId, true, true, 1);
            } else {
                if (monthSelection != 0) {
                    listView.setSelectionFromTop(monthSelection, monthSelectionY);
                }
                if (lstAllAlbumMonthDoc.size() == 0) {
                    albumMonthRequest("", 0, "", true, false, 0);
                }
                refreshNonePhotoTips();
            }
        }
        // Reattached after every adapter swap so title fading and end-of-list loading keep
        // working.
        listView.setOnScrollListener(this);
    }

    /**
     * Copies the whole flat day list into the shared "albumDocList" cache and opens the gallery at
     * the clicked document's index, or -1 if it is not in the list.
     */
    public void onClickAlbumDayDoc(String docId) {
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
        int clickPos = -1;
        for (int i = 0; i < lstAllAlbumDayDoc.size(); i++) {
            AlbumDoc doc = lstAllAlbumDayDoc.get(i);
            if (clickPos == -1 && doc.docId.equals(docId)) {
                clickPos = i;
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(doc);
        }
        Intent i = new Intent(this, GalleryActivity.class);
        i.putExtra("position", clickPos);
        i.putExtra("album", album);
        startActivityForResult(i, 110);
        enterAnim();
    }

    /**
     * Switches to the day view with this month document as the jump target.
     */
    public void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
        setListState(ListState.DAY_STATE, doc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a capture, the handler processes the image and on success opens the upload screen
        // aimed at this album with the processed image list.
        if (requestCode == 120 && resultCode == RESULT_OK) {
            afterCaputreHandler = new AfterCaputreHandler(this) {
                @Override
                protected void onSuccess() {
                    Intent i = new Intent(act, UploadActivity.class);
                    i.putExtra("request", 101);
                    i.putExtra("isCanAddPic", false);
                    i.putExtra("pic_list", (Serializable) imageList);
                    i.putExtra("destAlbumId", AlbumActivity.this.album.id);
                    i.putExtra("albumName", AlbumActivity.this.album.name);
                    i.putExtra("isFromUpload", true);
                    i.putExtra("album", AlbumActivity.this.album);

                    AlbumActivity.this.startActivity(i);
                    AlbumActivity.this.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            afterCaputreHandler.execute();
        } else if (requestCode == 130 && resultCode == RESULT_OK) {
            String themeId = album.themeId;
            album = (Album) data.getSerializableExtra("album");
            objTheme = (AlbumTheme) data.getSerializableExtra("theme");
            if (currState == ListState.DAY_STATE) {
                dayListAdapter.notifyDataSetChanged();
            } else {
                monthListAdapter.notifyDataSetChanged();
            }
            refreshPageInfo();
            refreshTheme();
        } else if (requestCode == 128 && resultCode == RESULT_OK) {
            album = (Album) data.getSerializableExtra("album");
            refreshPageInfo();
        } else if (requestCode == 150 && resultCode == RESULT_OK) {
            album = (Album) data.getSerializableExtra("album");
            refreshPageInfo();
        } else if (requestCode == 156 && resultCode == RESULT_OK) {
            album = (Album) data.getSerializableExtra("album");
            refreshPageInfo();
            if (currState == ListState.DAY_STATE) {
                dayListAdapter.notifyDataSetChanged();
            } else {
                monthListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A background value starting with "#" is parsed as a color; any other non-empty value is
     * loaded as an image from the theme folder, and an empty value leaves the background as it is.
     */
    protected void refreshTheme() {
        if (!TextUtils.isEmpty(objTheme.bg)) {
            if (objTheme.bg.startsWith("#")) {
                background.setBackgroundColor(Color.parseColor(objTheme.bg));
            } else {
                ImageLoader.getInstance().displayImage(getThemeResFile(objTheme.bg), background);
            }
        }
        titleBarParent.setBackgroundColor(objTheme.titleBarColor);
        // Setting the color resets the drawable's alpha, so the saved scroll alpha is applied
        // again.
        titleBarParent.getBackground().setAlpha(currAlpha);
        String backIconPath = getThemeResFile(objTheme.backIcon);
        // The image cache key is the hash of the file path, so icons with the same path share a
        // cache entry.
        ImageLoader.getInstance().displayImage(backIconPath, backBtn, options, String.valueOf(backIconPath.hashCode()));
        String settingIconPath = getThemeResFile(objTheme.settingIcon);
        ImageLoader.getInstance().displayImage(settingIconPath, settingBtn, options, String.valueOf(settingIconPath.hashCode()));

        refreshMenu();
    }

    /**
     * Builds a file URI for a file inside the current theme's folder, keyed by objTheme.id.
     */
    protected final String getThemeResFile(String fileName) {
        return ImageDownloader.Scheme.FILE.wrap(FileMgr.getThemePath(this, objTheme.id) + File.separator + fileName);
    }

    /**
     * Rebuilds the bottom bar from the theme: only the first getBottomMenuCount items are shown,
     * each given equal weight, and each click reports the item's index to onClickMenu.
     */
    private void refreshMenu() {
        bottomMenuParent.removeAllViews();
        bottomMenuParent.setBackgroundColor(objTheme.bottomBarColor);
        List<AlbumTheme.MenuItem> lstMenu = objTheme.lstMenuItem;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < lstMenu.size(); i++) {
            if (i < getBottomMenuCount()) {
                AlbumTheme.MenuItem menu = lstMenu.get(i);
                View v = LayoutInflater.from(this).inflate(R.layout.album_menu_item, null);
                ImageView ic = (ImageView) v.findViewById(R.id.item_ic);
                String path = getThemeResFile(menu.ic);
                ImageLoader.getInstance().displayImage(path, ic, options, String.valueOf(path.hashCode()));
                TextView text = (TextView) v.findViewById(R.id.item_txt);
                text.setTextColor(menu.textColor);
                text.setText(menu.text);
                bottomMenuParent.addView(v, params);
                v.setOnClickListener(new MenuOnClickListener(i));

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged with TAG are cancelled so no response arrives after the views
        // are gone.
        cancelRequest();
        clearDayAlbumData();
        clearMonthAlbumData();
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        // The receiver is null when isMember returned false, in which case it was never
        // registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    protected void onClickChangeStateBtn() {
        // Records the toggle statistic, then switches to the other view with no explicit target.
        ActionStat.privacyAlbumActionStat(this, 10007, "day_to_month", 1);
        if (currState == ListState.DAY_STATE) {
            setListState(ListState.MONTH_STATE, null);
        } else {
            setListState(ListState.DAY_STATE, null);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id; the title bar and hidden state bar also use this listener but
        // have no case here, so their clicks do nothing in this class.
        switch (view.getId()) {
            case R.id.none_photo_exclusive:
                toUploadPicture();
                break;
            case R.id.change_state_btn:
                onClickChangeStateBtn();
                break;
            case R.id.album_member_parent:
                toGroupMemberListActivity();
                break;
            case R.id.title_return_btn:
                onClickBack();
                break;
            case R.id.album_setting_btn:
                albumSetting();
                break;
        }
    }

    /**
     * Binds one bottom menu item's index so the shared onClickMenu hook knows which item was
     * tapped.
     */
    private class MenuOnClickListener implements View.OnClickListener {

        private int pos;

        public MenuOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            onClickMenu(this.pos);
        }
    }

    /**
     * Final so subclasses keep the per-frame title fade and pinned-bar updates.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fadeTitleBar();
        pinnedListStateBar();
    }

    /**
     * Loads only when scrolling stops: the bottom end asks for the next page and the top end for
     * the previous one; a request that goes out sets isRefreshing, so the second check is skipped
     * in the same pass.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView.isLastItemVisible()) {
                // load next data
                if (!isRefreshing) {
                    if (currState == ListState.DAY_STATE) {
                        // An empty idE means no later page exists, and albumDayRequest then
                        // returns without sending anything.
                        albumDayRequest("desc", album.idE, album.timeE, 0, false, false);
                    } else {
                        albumMonthRequest("desc", monthTimeE, monthDocIdE, false, false, 0);
                    }
                }
            }
            if (listView.isFirstItemVisible()) {
                // load pre data
                if (!isRefreshing) {
                    if (currState == ListState.DAY_STATE) {
                        albumDayRequest("asc", album.idS, album.timeS, 0, false, false);
                    } else {
                        albumMonthRequest("asc", monthTimeS, monthDocIdS, false, false, 0);
                    }
                }
            }
        }
    }

    /**
     * Keeps a fixed 1.58 width-to-height ratio at full screen width.
     */
    private Point getCoverSize() {
        int width = AppInfoMgr.get().screenWidth;
        int height = (int) (width / 1.58f);
        return new Point(width, height);
    }

    /**
     * Start id of the current view's data; empty once that view has reached its first page.
     */
    public String getCurrIds() {
        String idS;
        if (currState == ListState.DAY_STATE) {
            idS = album.idS;
        } else {
            idS = monthDocIdS;
        }
        return idS;
    }

    /**
     * Alpha grows with how far the header's cover has scrolled under the title bar: a 600 px cover
     * area with a 150 px bar gives 450, and 225 px of scroll gives 225 / 450 * 255 = 127; it is
     * capped at 255, 0 before scrolling starts, and 255 once the header is off screen.
     */
    private void fadeTitleBar() {
        if (titleBarParent.getBackground() != null) {
            View v = listView.getChildAt(0);
            int alpha;
            if (v != null && v instanceof AlbumListHeaderView) {
                AlbumListHeaderView headerView = (AlbumListHeaderView) v;
                int totalHeight = headerView.getCoverParentHeight() - titleBarParent.getHeight();
                int dist = -headerView.getCoverParentY();
                if (Build.VERSION.SDK_INT < 19) {
                    dist = -(headerView.getCoverParentY() - getStatusBarHeight());
                }
                if (dist >= 0) {
                    alpha = (int) (dist / (float) totalHeight * 255);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                } else {
                    alpha = 0;
                }

            } else {
                alpha = 255;
            }
            currAlpha = alpha;
            titleBarParent.getBackground().setAlpha(alpha);
        }
    }

    /**
     * Shows the pinned copy of the state bar once the header's own state bar reaches the title bar
     * bottom, and always when the header has scrolled off.
     */
    private void pinnedListStateBar() {
        View v = listView.getChildAt(0);
        if (v != null && v instanceof AlbumListHeaderView) {
            AlbumListHeaderView headerView = (AlbumListHeaderView) v;
            int y = headerView.getAlbumStateBarY();
            if (Build.VERSION.SDK_INT < 19) {
                y = y - getStatusBarHeight();
            }
            if (titleBarParent.getHeight() >= y) {
                albumHideStateBar.setVisibility(View.VISIBLE);
            } else {
                albumHideStateBar.setVisibility(View.INVISIBLE);
            }
        } else {
            albumHideStateBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads one day page; order "" is a fresh or jump page, "asc" an earlier page and "desc" a
     * later one, and isOneMoreTime marks the first leg of a jump that chains an "asc" request.
     */
    private void albumDayRequest(final String order, String nextId, int time, final int firstPage, boolean showProgress, final boolean isOneMoreTime) {

        // A paging request with no boundary id means that end has been reached, so only the dialog
        // is dismissed.
        if (TextUtils.isEmpty(nextId) && !TextUtils.isEmpty(order)) {
            progressDialog.dismiss();
            return;
        }
        if (showProgress) {
            // When the pull-to-refresh spinner is showing, the dialog is not shown as well.
            if (titlePb.getVisibility() != View.VISIBLE) {
                progressDialog.show();
            }
        }
        // Cancelling first leaves only one request in flight, so responses cannot land out of
        // order.
        cancelRequest();
        isRefreshing = true;
        final AlbumDayRH rh = getAlbumDayRH(order, nextId, time, firstPage);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                titlePb.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(rh.failReason)) {
                    progressDialog.dismiss();
                    isRefreshing = false;
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    if (!isOneMoreTime) {
                        progressDialog.dismiss();
                    }
                    // The far end of an "asc" page becomes the new start bound. Inserting each
                    // document at index 0 reverses the page, so with held document w at the front
                    // of [w, a, b, c] the flat list becomes c, b, a, w and then the existing
                    // documents, keeping w beside the documents it was trimmed from.
                    if (order.equals("asc")) {
                        album.idS = rh.idE;
                        album.timeS = rh.timeE;
                        if (mapAlbumDayDocWait.containsKey("asc")) {
                            rh.lstAlbumDoc.add(0, mapAlbumDayDocWait.remove("asc"));
                        }

                        for (int i = 0; i < rh.lstAlbumDoc.size(); i++) {
                            AlbumDoc doc = rh.lstAlbumDoc.get(i);
                            lstAllAlbumDayDoc.add(0, doc);
                        }
                    } else if (order.equals("desc")) {
                        // The held "desc" document goes first so it lands at the end of the flat
                        // list where it was trimmed from.
                        if (mapAlbumDayDocWait.containsKey("desc")) {
                            rh.lstAlbumDoc.add(0, mapAlbumDayDocWait.remove("desc"));
                        }
                        album.idE = rh.idE;
                        album.timeE = rh.timeE;
                        lstAllAlbumDayDoc.addAll(rh.lstAlbumDoc);
                    } else {
                        // Fresh page: all four bounds come from the response and the flat list is
                        // replaced.
                        clearDayAlbumData();
                        album.idS = rh.idS;
                        album.idE = rh.idE;
                        album.timeS = rh.timeS;
                        album.timeE = rh.timeE;
                        lstAllAlbumDayDoc.addAll(rh.lstAlbumDoc);
                        // Jump leg: the target page is merged, the top group header is parked in
                        // albumGroupWait, and a top row with an empty second slot is dropped with
                        // its document held as "asc" and daySelection set to 1, then the earlier
                        // documents are requested.
                        if (isOneMoreTime) {
                            daySelection = 0;
                            mergeAlbumDayDocList(order, rh.lstAlbumDoc);
                            if (!TextUtils.isEmpty(album.idS)) {
                                if (lstAlbumDayDisplayData.size() > 0) {
                                    albumGroupWait = (AlbumGroup) lstAlbumDayDisplayData.remove(0);
                                    if (lstAlbumDayDisplayData.size() > 0) {
                                        AlbumDoc[] firstRowDoc = (AlbumDoc[]) (AlbumDoc[]) lstAlbumDayDisplayData.get(0);
                                        if (firstRowDoc[1] == null) {
                                            daySelection = 1;
                                            lstAlbumDayDisplayData.remove(0);
                                            AlbumDoc doc = lstAllAlbumDayDoc.remove(0);
                                            mapAlbumDayDocWait.put("asc", doc);
                                        }
                                    }
                                }
                            }
                            // The restored position is offset below the title bar plus one bar
                            // height so the target is not hidden.
                            daySelectionY = titleBarParent.getHeight() + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                            isRefreshing = false;
                            // With no earlier page there is nothing to chain: the header is added
                            // and the jump ends here.
                            if (TextUtils.isEmpty(album.idS)) {
                                daySelectionY = 0;
                                progressDialog.dismiss();
                                lstAlbumDayDisplayData.add(0, album);
                                refreshPageInfo();
                                dayListAdapter.notifyDataSetChanged();
                                refreshNonePhotoTips();
                                return;
                            }
                            albumDayRequest("asc", album.idS, album.timeS, 0, false, false);
                            return;
                        } else {
                            lstAlbumDayDisplayData.add(album);
                        }
                    }
                    refreshPageInfo();
                    // theme
                    if (!TextUtils.isEmpty(rh.themeId)) {
                        if (!rh.themeId.equals(album.themeId)) {
                            album.themeId = rh.themeId;
                            objTheme = generateObjTheme();
                            refreshTheme();
                        }
                    }
                    if (lstAllAlbumDayDoc.size() > 0) {
                        refreshNonePhotoTips();
                        // For "asc" the merge returns the number of rows added at the top, so
                        // scrolling by that amount keeps the same items on screen; after a jump
                        // where one row was dropped, 7 rows added gives 7 - 1 = 6.
                        daySelection = mergeAlbumDayDocList(order, rh.lstAlbumDoc) - daySelection;
                        if (order.equals("asc")) {
                            // Reaching the start adds the header above the new rows, so the target
                            // index moves down by one.
                            if (TextUtils.isEmpty(album.idS)) {
                                lstAlbumDayDisplayData.add(0, album);
                                daySelection++;
                            }
                        } else {
                            // The header is added only if it is not already first, so repeated
                            // "desc" pages do not duplicate it.
                            if (TextUtils.isEmpty(album.idS)) {
                                if (!(lstAlbumDayDisplayData.get(0) instanceof Album)) {
                                    lstAlbumDayDisplayData.add(0, album);
                                }
                            }
                        }
                        // Positions are cleared after use so a later page load does not scroll
                        // again.
                        if (daySelection > 0) {
                            listView.setSelectionFromTop(daySelection, daySelectionY);
                        }
                        daySelectionY = 0;
                        daySelection = 0;
                    } else {
                        // With no documents at all the list still shows the header.
                        if (lstAlbumDayDisplayData.size() == 0) {
                            lstAlbumDayDisplayData.add(0, album);
                        }
                    }
                    dayListAdapter.notifyDataSetChanged();
                    refreshNonePhotoTips();
                    isRefreshing = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error clears the loading state and shows a generic message; the
                // lists stay as they were.
                isRefreshing = false;
                titlePb.setVisibility(View.INVISIBLE);
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        // Tagged with TAG so cancelRequest and onDestroy can cancel it.
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    /**
     * Groups the documents through the subclass, then prepends them for "asc" (returning the rows
     * added) or appends them for any other order (returning 0). When no groups result, a parked
     * header is put back on top unless a header is already first.
     */
    private int mergeAlbumDayDocList(String order, List<AlbumDoc> lstDoc) {
        int selection = 0;
        List<AlbumGroup> outLstKey = new ArrayList<>();
        Map<AlbumGroup, List<AlbumDoc>> outMapDoc = new HashMap<>();
        albumDayListDivide(outLstKey, outMapDoc, lstDoc, order);
        if (outLstKey.size() > 0 && outMapDoc.size() > 0) {
            if (order.equals("asc")) {
                selection = albumDayAscMerge(outLstKey, outMapDoc);
            } else {
                albumDayDescMerge(outLstKey, outMapDoc);
            }
        } else {
            if (lstAlbumDayDisplayData.size() > 0) {
                if (!(lstAlbumDayDisplayData.get(0) instanceof AlbumGroup)) {
                    if (albumGroupWait != null) {
                        lstAlbumDayDisplayData.add(0, albumGroupWait);
                        albumGroupWait = null;
                    }
                }
            }
        }
        return selection;
    }

    /**
     * First group header in the day rows, or null if none.
     */
    protected AlbumGroup getAlbumDayStartKey() {
        AlbumGroup group = null;
        for (int i = 0; i < lstAlbumDayDisplayData.size(); i++) {
            Object item = lstAlbumDayDisplayData.get(i);
            if (item instanceof AlbumGroup) {
                group = (AlbumGroup) item;
                break;
            }
        }
        return group;
    }

    /**
     * Last group header in the day rows, or null if none; the desc merge uses it to continue the
     * bottom group.
     */
    protected AlbumGroup getAlbumDayEndKey() {
        AlbumGroup group = null;
        for (int i = lstAlbumDayDisplayData.size() - 1; i >= 0; i--) {
            Object item = lstAlbumDayDisplayData.get(i);
            if (item instanceof AlbumGroup) {
                group = (AlbumGroup) item;
                break;
            }
        }
        return group;
    }

    /**
     * Appends groups and rows to the bottom of the day list. A first group equal to the current
     * last header is not added again, so its documents continue under the existing header.
     */
    private void albumDayDescMerge(List<AlbumGroup> lstKey, Map<AlbumGroup, List<AlbumDoc>> mapDoc) {
        int column = dayListAdapter.getColumn();
        AlbumGroup endGroup = getAlbumDayEndKey();
        for (int i = 0; i < lstKey.size(); i++) {
            AlbumGroup group = lstKey.get(i);
            if (i == 0) {
                if (group.equals(endGroup)) {
                } else {
                    lstAlbumDayDisplayData.add(group);
                }
            } else {
                lstAlbumDayDisplayData.add(group);
            }
            int size = mapDoc.get(group).size();
            // Rows fill left to right with null padding: 4 columns and 6 documents give 2 rows,
            // [d0, d1, d2, d3] and [d4, d5, null, null].
            int totalRow = (int) Math.ceil(size / (float) column);
            for (int r = 0; r < totalRow; r++) {
                AlbumDoc[] docRow = new AlbumDoc[column];
                for (int c = 0; c < column; c++) {
                    int index = column * r + c;
                    AlbumDoc doc = null;
                    if (index < size) {
                        doc = mapDoc.get(group).get(index);
                    }
                    docRow[c] = doc;
                }
                lstAlbumDayDisplayData.add(docRow);
            }
        }
        int size = lstAlbumDayDisplayData.size();
        AlbumDoc[] lastRowDoc = (AlbumDoc[]) (AlbumDoc[]) lstAlbumDayDisplayData.get(size - 1);
        // If later pages exist and the bottom row holds only one document, that row and any header
        // left with no rows under it are removed, and the last flat document is held as "desc" for
        // the next page.
        if (lastRowDoc[1] == null && !TextUtils.isEmpty(album.idE)) {
            lstAlbumDayDisplayData.remove(size - 1);
            if (lstAlbumDayDisplayData.get(size - 2) instanceof AlbumGroup) {
                lstAlbumDayDisplayData.remove(size - 2);
            }
            AlbumDoc doc = lstAllAlbumDayDoc.remove(lstAllAlbumDayDoc.size() - 1);
            mapAlbumDayDocWait.put("desc", doc);
        }
    }

    /**
     * Prepends groups and rows to the top of the day list; each group's rows are inserted at index
     * 0 and then its header, so later groups in lstKey end up above earlier ones.
     */
    private int albumDayAscMerge(List<AlbumGroup> lstKey, Map<AlbumGroup, List<AlbumDoc>> mapDoc) {
        int column = dayListAdapter.getColumn();
        int befSize = lstAlbumDayDisplayData.size();
        for (int i = 0; i < lstKey.size(); i++) {
            AlbumGroup group = lstKey.get(i);
            // When the first new group differs from the parked header and the top item is a row,
            // the parked header is put back so the existing rows keep their header.
            if (albumGroupWait != null && !group.equals(albumGroupWait) && i == 0) {
                if (lstAlbumDayDisplayData.size() > 0) {
                    if (!(lstAlbumDayDisplayData.get(i) instanceof AlbumGroup)) {
                        lstAlbumDayDisplayData.add(0, albumGroupWait);
                        albumGroupWait = null;
                    }
                }
            }
            int size = mapDoc.get(group).size();
            int totalRow = (int) Math.ceil(size / (float) column);
            for (int r = 0; r < totalRow; r++) {
                AlbumDoc[] docRow = new AlbumDoc[column];
                for (int c = column - 1; c >= 0; c--) {
                    // Rows fill right to left: with 4 columns and 6 documents, row 0 becomes [d3,
                    // d2, d1, d0] and row 1 [null, null, d5, d4], which ends up on top, so the
                    // partial row sits at the top with its gaps on the left.
                    int index = column * r + column - 1 - c;
                    AlbumDoc doc = null;
                    if (index < size) {
                        doc = mapDoc.get(group).get(index);
                    }
                    docRow[c] = doc;
                }
                lstAlbumDayDisplayData.add(0, docRow);
            }
            lstAlbumDayDisplayData.add(0, group);
        }
        // With earlier pages still to load, the top header is removed because the next "asc" page
        // brings its own header; if the top row's leftmost slot is empty, that row is dropped and
        // the first flat document is held as "asc".
        AlbumDoc[] rowDoc = (AlbumDoc[]) (AlbumDoc[]) lstAlbumDayDisplayData.get(1);
        if (!TextUtils.isEmpty(album.idS)) {
            lstAlbumDayDisplayData.remove(0);
            if (rowDoc[0] == null) {
                lstAlbumDayDisplayData.remove(0);
                AlbumDoc doc = lstAllAlbumDayDoc.remove(0);
                mapAlbumDayDocWait.put("asc", doc);
            }
        }
        // Count of display items added, used as the scroll target that keeps the old content in
        // view.
        return lstAlbumDayDisplayData.size() - befSize;
    }

    /**
     * Loads one month page. firstPage 1 is a jump to the day dayFormat and runs as two legs: a
     * fresh page first, then an "asc" page with the same arguments.
     */
    private void albumMonthRequest(final String order, final int dayFormat, final String nextId, boolean showProgress, final boolean isOneMoreTime, final int firstPage) {

        // A paging request while the bound is still -1 means no month page is known yet, so
        // nothing is sent.
        if (dayFormat == -1 && !TextUtils.isEmpty(order)) {
            progressDialog.dismiss();
            return;
        }
        if (showProgress) {
            if (titlePb.getVisibility() != View.VISIBLE) {
                progressDialog.show();
            }
        }
        cancelRequest();
        isRefreshing = true;
        final AlbumMonthRH rh = getAlbumMonthRH(order, dayFormat, nextId, firstPage);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                isRefreshing = false;
                if (!isOneMoreTime) {
                    progressDialog.dismiss();
                }
                titlePb.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Second jump leg: the earlier documents are put in front of the flat list in
                    // reverse order, and the whole flat list is merged as "desc" into the display
                    // list the first leg emptied.
                    if (firstPage == 1) {
                        if (order.equals("asc")) {
                            monthTimeS = rh.timeE;
                            monthDocIdS = rh.idE;
                            Log.i(TAG, "onResponse: monthTimeS == " + monthTimeS);
                            Log.i(TAG, "onResponse: monthDocIdS == " + monthDocIdS);
                            for (int index = 0; index < rh.lstAlbumMonthDocs.size(); index++) {
                                lstAllAlbumMonthDoc.add(0, rh.lstAlbumMonthDocs.get(index));
                            }
                            mergeAlbumMonthDocList("desc", lstAllAlbumMonthDoc);
                        } else {
                            // First jump leg: lists are reset from the response, the restore
                            // offset is placed below the bars, and the "asc" leg is chained
                            // without showing progress.
                            monthSelectionY = titleBarParent.getHeight() + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                            lstAlbumMonthDocWait.clear();
                            lstAllAlbumMonthDoc.clear();
                            lstAlbumMonthDisplayData.clear();
                            lstAllAlbumMonthDoc.addAll(rh.lstAlbumMonthDocs);
                            monthTimeE = rh.timeE;
                            monthTimeS = rh.timeS;
                            monthDocIdE = rh.idE;
                            monthDocIdS = rh.idS;
                            Log.i(TAG, "onResponse: monthTimeE == " + monthTimeE);
                            Log.i(TAG, "onResponse: monthDocIdE == " + monthDocIdE);
                            isRefreshing = false;
                            albumMonthRequest("asc", dayFormat, nextId, false, false, 1);
                            return;
                        }
                    } else {
                        // Paging earlier: the start bounds come from the far end of this page.
                        if (order.equals("asc")) {
                            monthTimeS = rh.timeE;
                            monthDocIdS = rh.idE;
                            lstAllAlbumMonthDoc.addAll(rh.lstAlbumMonthDocs);
                        } else if (order.equals("desc")) {
                            // Held month documents are put in front of the new page, in their
                            // original order, before it is appended.
                            for (int i = lstAlbumMonthDocWait.size() - 1; i >= 0; i--) {
                                rh.lstAlbumMonthDocs.add(0, lstAlbumMonthDocWait.get(i));
                            }
                            lstAlbumMonthDocWait.clear();
                            monthTimeE = rh.timeE;
                            monthDocIdE = rh.idE;
                            lstAllAlbumMonthDoc.addAll(rh.lstAlbumMonthDocs);
                        } else {
                            lstAlbumMonthDocWait.clear();
                            lstAllAlbumMonthDoc.clear();
                            lstAlbumMonthDisplayData.clear();
                            lstAllAlbumMonthDoc.addAll(rh.lstAlbumMonthDocs);
                            monthTimeE = rh.timeE;
                            monthTimeS = rh.timeS;
                            monthDocIdE = rh.idE;
                            monthDocIdS = rh.idS;
                            lstAlbumMonthDisplayData.add(album);
                        }
                    }
                    // For ordinary pages an "asc" merge returns the rows added at the top, which
                    // becomes the scroll target; reaching the start adds the header and shifts
                    // that target by one.
                    if (firstPage == 0) {
                        monthSelection = mergeAlbumMonthDocList(order, rh.lstAlbumMonthDocs);
                        if (order.equals("asc")) {
                            Log.i(TAG, "onResponse: monthTimeS == " + monthTimeS);
                            Log.i(TAG, "onResponse: monthDocIdS == " + monthDocIdS);
                            if (TextUtils.isEmpty(monthDocIdS)) {
                                if (!(lstAlbumMonthDisplayData.get(0) instanceof Album)) {
                                    lstAlbumMonthDisplayData.add(0, album);
                                    monthSelection++;
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(monthDocIdE)) {
                                if (!(lstAlbumMonthDisplayData.get(0) instanceof Album)) {
                                    lstAlbumMonthDisplayData.add(0, album);
                                }
                            }
                        }
                    } else {
                        // For a jump, the scroll target is the row containing the requested day.
                        monthSelection = getFirstPageIndex(dayFormat);
                        Log.i(TAG, "onResponse: monthSelection == " + monthSelection);
                        if (TextUtils.isEmpty(monthDocIdS)) {
                            if (!(lstAlbumMonthDisplayData.get(0) instanceof Album)) {
                                lstAlbumMonthDisplayData.add(0, album);
                                monthSelection++;
                            }
                        }
                    }

                    monthListAdapter.notifyDataSetChanged();
                    // The position is applied only when it is past the first item, then cleared.
                    if (monthSelection > 0) {
                        listView.setSelectionFromTop(monthSelection, monthSelectionY);
                    }
                    monthSelection = 0;
                    monthSelectionY = 0;
                    refreshNonePhotoTips();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                isRefreshing = false;
                titlePb.setVisibility(View.INVISIBLE);
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });

        GlobalXUtil.get().sendRequest(request, TAG);
    }

    /**
     * Returns the index of the last month row that holds a document whose yyyyMMdd value equals
     * dayFormat; the break ends only the inner loop, and the result is 0 if no row matches.
     */
    private int getFirstPageIndex(int dayFormat) {
        int currentIndex = 0;
        for (int i = 0; i < lstAlbumMonthDisplayData.size(); i++) {
            Object o = lstAlbumMonthDisplayData.get(i);
            if (o instanceof AlbumMonthDoc[]) {
                o = (AlbumMonthDoc[]) o;
                AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) o;
                for (int c = 0; c < albumMonthDocs.length; c++) {
                    if (albumMonthDocs[c] != null) {
                        int time = Integer.parseInt(OPOTools.convertTimeStamp2TimeStr(albumMonthDocs[c].time, "yyyyMMdd"));
                        if (time == dayFormat) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        return currentIndex;
    }

    /**
     * Groups the documents by their "yyyy-MM" string in first-seen order, then prepends for "asc"
     * (returning the items added) or appends otherwise (returning 0).
     */
    private int mergeAlbumMonthDocList(String order, List<AlbumMonthDoc> lstDoc) {
        int scrollIndex = 0;
        List<AlbumMonthGroup> outLstKey = new ArrayList<>();
        Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc = new HashMap<>();
        for (int i = 0; i < lstDoc.size(); i++) {
            AlbumMonthDoc doc = lstDoc.get(i);
            // A new key is built for each document and checked with containsKey, so documents
            // share a group only when the map treats those keys as equal.
            AlbumMonthGroup group = new AlbumMonthGroup();
            group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM");
            if (!outMapDoc.containsKey(group)) {
                outLstKey.add(group);
                outMapDoc.put(group, new ArrayList<AlbumMonthDoc>());
            }
            outMapDoc.get(group).add(doc);
        }
        if (outLstKey.size() > 0 && outMapDoc.size() > 0) {
            if (order.equals("asc")) {
                scrollIndex = albumMonthAscMerge(outLstKey, outMapDoc);
            } else {
                albumMonthDescMerge(outLstKey, outMapDoc);
            }
        }
        return scrollIndex;
    }

    /**
     * Last month header in the display list, or null if none.
     */
    private AlbumMonthGroup getAlbumMonthEndKey() {
        AlbumMonthGroup group = null;
        for (int i = lstAlbumMonthDisplayData.size() - 1; i >= 0; i--) {
            Object item = lstAlbumMonthDisplayData.get(i);
            if (item instanceof AlbumMonthGroup) {
                group = (AlbumMonthGroup) item;
                break;
            }
        }
        return group;
    }

    /**
     * Prepends month groups: the header is removed here (the caller adds it back if the start was
     * reached), and a top header equal to the first new group is removed because the new block
     * brings it again.
     */
    private int albumMonthAscMerge(List<AlbumMonthGroup> outLstKey, Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc) {
        int scrollIndex = 0;
        if (lstAlbumMonthDisplayData.size() > 0) {
            if (lstAlbumMonthDisplayData.get(0) instanceof Album) {
                lstAlbumMonthDisplayData.remove(0);
            }
        }
        int column = monthListAdapter.getColumn();
        if (lstAlbumMonthDisplayData.size() > 0 && outLstKey.get(0).equals(lstAlbumMonthDisplayData.get(0))) {
            lstAlbumMonthDisplayData.remove(0);
        }
        for (int i = 0; i < outLstKey.size(); i++) {
            List<Object> currentData = new ArrayList<>();
            AlbumMonthGroup group = outLstKey.get(i);
            scrollIndex = scrollIndex + 1;
            currentData.add(group);
            int size = outMapDoc.get(group).size();
            int totalRow = (int) Math.ceil(size / (float) column);
            // Rows fill from the group's last document backwards: 3 columns and 5 documents give
            // [d4, d3, d2] and then [d1, d0, null].
            for (int r = totalRow - 1, currentLength = size; r >= 0; r--) {
                AlbumMonthDoc[] docRow = new AlbumMonthDoc[column];
                for (int c = 0; c < column; c++) {
                    if (currentLength > 0) {
                        currentLength--;
                        docRow[c] = outMapDoc.get(group).get(currentLength);
                    } else {
                        break;
                    }
                }
                currentData.add(docRow);
                scrollIndex = scrollIndex + 1;
            }
            // Each group's block of header and rows goes in at the top, and scrollIndex counts one
            // for the header plus one per row.
            lstAlbumMonthDisplayData.addAll(0, currentData);

        }
        return scrollIndex;
    }

    /**
     * Appends month groups and rows left to right with null padding; a first group equal to the
     * current last header continues under that header, and no documents are held back.
     */
    private void albumMonthDescMerge(List<AlbumMonthGroup> outLstKey, Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc) {
        int column = monthListAdapter.getColumn();
        AlbumMonthGroup endGroup = getAlbumMonthEndKey();
        for (int i = 0; i < outLstKey.size(); i++) {
            AlbumMonthGroup group = outLstKey.get(i);
            if (i == 0) {

                if (group.equals(endGroup)) {

                } else {
                    lstAlbumMonthDisplayData.add(group);
                }
            } else {
                lstAlbumMonthDisplayData.add(group);

            }
            int size = outMapDoc.get(group).size();
            int totalRow = (int) Math.ceil(size / (float) column);
            for (int r = 0; r < totalRow; r++) {
                AlbumMonthDoc[] docRow = new AlbumMonthDoc[column];
                for (int c = 0; c < column; c++) {
                    int index = column * r + c;
                    AlbumMonthDoc doc = null;
                    if (index < size) {
                        doc = outMapDoc.get(group).get(index);
                    }
                    docRow[c] = doc;
                }
                lstAlbumMonthDisplayData.add(docRow);
            }
        }
    }

    /**
     * Clears the loading flag as well, so a new request can start right after a cancel.
     */
    private void cancelRequest() {
        isRefreshing = false;
        GlobalXUtil.get().cancelRequest(TAG);
    }

    /**
     * Applies outside changes to this album: a refresh jumps to the sent album id and time, remove
     * and edit rebuild the day rows, set-top reloads from the start, and set-cover only replaces
     * the cover field.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The refresh action is not prefixed with the album id, so the target comes from the
            // "albumId" and "time" extras, with time defaulting to 0.
            if (action.equals("act.album.refresh")) {
                AlbumMonthDoc doc = new AlbumMonthDoc();
                doc.id = intent.getStringExtra("albumId");
                doc.time = intent.getIntExtra("time", 0);
                reloadDayList(doc);
            } else if (action.equals(album.removeAction)) {
                String docId = intent.getStringExtra("docId");
                removeDoc(docId);
            } else if (action.equals(album.setTopAction)) {
                reloadDayList(null);
            } else if (action.equals(album.editPicAction)) {
                // The edited document replaces the old one at the same flat index; the held "desc"
                // document is returned to the end and the day rows are rebuilt, while the month
                // view is left as it is.
                AlbumDoc doc = (AlbumDoc) intent.getSerializableExtra("pic");
                int position = doc == null ? -1 : getAlbumDayDocPosition(doc.docId);
                if (position != -1) {
                    if (position < lstAllAlbumDayDoc.size() && doc != null) {
                        lstAllAlbumDayDoc.remove(position);
                        lstAllAlbumDayDoc.add(position, doc);
                        if (mapAlbumDayDocWait.containsKey("desc")) {
                            lstAllAlbumDayDoc.add(mapAlbumDayDocWait.remove("desc"));
                        }
                        lstAlbumDayDisplayData.clear();
                        mergeAlbumDayDocList("", lstAllAlbumDayDoc);
                        if (TextUtils.isEmpty(album.idS)) {
                            lstAlbumDayDisplayData.add(0, album);
                        }
                        dayListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals(album.setCoverAction)) {
                // Only the album's cover field changes here; nothing is redrawn.
                Picture cover = (Picture) intent.getSerializableExtra("cover");
                album.cover = cover;
            }
        }
    }
}
