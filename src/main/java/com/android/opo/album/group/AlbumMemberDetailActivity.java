/*
 * Shows one group-album member's profile header above a single list that switches between two
 * tabs, plus a bottom button whose action depends on who is viewing whom. onCreate reads the
 * member and album from the intent, builds the title bar, bottom button, header and list, then
 * creates the two tab objects in details. currPos chooses which tab's adapter the shared ListView
 * shows, and refreshList swaps adapters while keeping each tab's scroll position. Scroll callbacks
 * fade in the title bar as the cover scrolls away and pin a copy of the tab indicator under it.
 * Invite and remove requests are tagged with the activity's TAG so that cancelling the dialog or
 * destroying the activity can drop them.
 */
package com.android.opo.album.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;

public class AlbumMemberDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private RelativeLayout titleBarParent;
    private ImageView backBtn;
    private RoundedImageView headerImage;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private View headerView;
    private RelativeLayout coverParent;
    private TextView nameTV,idTV;
    private ImageView coverImage;
    /**
     * Reused buffer for getLocationOnScreen on the cover; index 1 is its screen y.
     */
    private int[] coverLocation;
    private int[] displayIndLocation;
    /**
     * Index 0 is the copy in the title bar and index 1 is the one inside the list header; both are
     * restyled together so they always match.
     */
    private LinearLayout[] indicates;
    private Button bottomBtn;

    private OPOProgressDialog progressDialog;
    /**
     * Index 0 is the focus tab and index 1 the group tab; the two getters and onActivityResult
     * cast by these indices.
     */
    private AlbumMemberDetailBase[] details;
    private DisplayImageOptions headerOptions;
    private OPOConfirmDialog confirmDialog;
    private View headerMargin;
    private RelativeLayout nonePhotoTips;

    /**
     * Opaque color whose alpha is later set on the background drawable by refreshTitleBarColor.
     */
    private final int TITLE_BAR_COLOR = Color.parseColor("#ff46cabc");
    private static final int MAX_ALPHA = 255;
    /**
     * Index into details and also into the children of each indicator, so child j of an indicator
     * selects details[j].
     */
    private int currPos = 0;
    private GroupAlbum album;
    private GroupAlbumMember member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusColor(R.color.transparent);
        setContentView(R.layout.album_group_member_detail);

        headerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.ic_header_loading).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        // Both extras are dereferenced without null checks in the init methods below, so the
        // caller must supply them with these types.
        member = (GroupAlbumMember) getIntent().getSerializableExtra("member");
        album = (GroupAlbum) getIntent().getSerializableExtra("album");
        coverLocation = new int[2];
        displayIndLocation = new int[2];
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        nonePhotoTips = (RelativeLayout)findViewById(R.id.none_photo_layout);

        // initHeaderView must run before initPullRefreshListView, which adds headerView to the
        // list, and it needs nonePhotoTips, which is looked up above.
        initTitleBar();
        initBottomBtn();
        initHeaderView();
        initPullRefreshListView();

        indicates = new LinearLayout[] { (LinearLayout) findViewById(R.id.title_indicate_parent), (LinearLayout) headerView.findViewById(R.id.header_indicate_parent) };
        refreshIndicates();

        // Built only after the list exists, because refreshList installs the selected tab's
        // adapter on listView.
        details = new AlbumMemberDetailBase[]{new AlbumMemberFocusDetail(this, album, member), new AlbumMemberGroupDetail(this, album, member)};
        
        refreshList();
    }

    /**
     * Lets the tab objects share this activity's single progress dialog.
     */
    protected void showProgressDialog(){
        progressDialog.show();
    }
    
    protected void hideProgressDialog(){
        progressDialog.dismiss();
    }
    
    /**
     * Only the right button acts, calling exitAlbum; the same remove request serves both leaving
     * and expelling, and the success path tells them apart.
     */
    private void initBottomBtn() {
        confirmDialog = new OPOConfirmDialog(this).setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                exitAlbum();
            }

            @Override
            public void onLeftBtnClick() {
            }
        });

        bottomBtn = (Button) findViewById(R.id.bottom_btn);
        String myUserId = UserMgr.get().uInfo.userId;
        // Album userType -1 hides the button. Otherwise the checks run in order: viewing yourself
        // gives Exit, a member with userType -1 gives Invite, album userType 1 gives Expel, and
        // anything else hides it.
        if (album.userType == -1) {
            bottomBtn.setVisibility(View.INVISIBLE);
        } else {
            bottomBtn.setVisibility(View.VISIBLE);

            if (myUserId.equals(member.userId)) {
                bottomBtn.setText(R.string.exit_album);
                confirmDialog.setMessage(R.string.is_exit_album_tips);

                bottomBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.show();
                    }
                });

            } else if (member.userType == -1) {
                bottomBtn.setText(R.string.invite_to_join_album);
                bottomBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        inviteFriend();
                    }
                });
            } else if (album.userType == 1) {
                bottomBtn.setText(R.string.expel_album);
                confirmDialog.setMessage(getString(R.string.is_expel_from_album_tips, member.name));
                bottomBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.show();
                    }
                });
                
            }else {
            	bottomBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Saves the current scroll position into every tab that is not selected and cancels its
     * requests, then installs the selected tab's adapter and restores that tab's own saved
     * position. For example, leaving the focus tab at item 3 with top -40 stores (3, -40) in it,
     * and returning later restores that position. On an empty list the first child is null, so the
     * saved offset is 0.
     */
    private void refreshList() {
        View v = listView.getChildAt(0);
        int firstPos = listView.getFirstVisiblePosition();
        int firstTop = v == null ? 0 : v.getTop();
        for (int i = 0; i < details.length; i++) {
            AlbumMemberDetailBase detailBase = details[i];
            if (currPos != i) {
                detailBase.selection = firstPos;
                detailBase.selectionY = firstTop;
                detailBase.cancel();
            } else {
                listView.setAdapter(detailBase.getAdapter());
                listView.setSelectionFromTop(detailBase.selection, detailBase.selectionY);
                // A tab that has not loaded successfully yet fetches now; a loaded tab only
                // updates the empty tips and the header margin from its existing data.
                if (!detailBase.isInit) {
                    detailBase.refresh();
                } else {
                	if(detailBase.getAdapter().getCount() == 0){
                        setNonePhotoVisibility(View.VISIBLE);
                	} else {
                		setNonePhotoVisibility(View.GONE);
                	}

                    refreshHeaderMargin();
                }
            }
        }
    }

    /**
     * Called by the tabs after each load, because the result depends on the selected adapter's
     * count: 0 height when empty, home_album_padding on main_bg for the focus tab, and twice
     * al_item_lr_padding on white for the other tab.
     */
    protected void refreshHeaderMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerMargin.getLayoutParams();
        if (details[currPos].getAdapter().getCount() == 0) {
            params.height = 0;
            headerMargin.setBackgroundColor(getResources().getColor(R.color.main_bg));
        } else {
            if (details[currPos] instanceof AlbumMemberFocusDetail) {
                params.height = getResources().getDimensionPixelSize(R.dimen.home_album_padding);
                headerMargin.setBackgroundColor(getResources().getColor(R.color.main_bg));
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding) * 2;
                headerMargin.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        headerMargin.setLayoutParams(params);
    }

    private void initTitleBar() {
        titleBarParent = (RelativeLayout) findViewById(R.id.title_bar_parent);
        titleBarParent.setBackgroundColor(TITLE_BAR_COLOR);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        // From API 19 the title bar is padded by the status bar height; the scroll math below uses
        // the same version split.
        if (Build.VERSION.SDK_INT >= 19) {
            titleBarParent.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Sizes the cover to the screen width by half that width, for example 1080 by 540. The empty
     * tips fill what is left: screen height minus cover height minus two indicator heights, for
     * example 1920 - 540 - 2*96 = 1188.
     */
    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.album_group_member_detail_header, null);

        headerMargin = headerView.findViewById(R.id.header_margin);

        coverParent = (RelativeLayout) headerView.findViewById(R.id.header_parent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverParent.getLayoutParams();
        params.width = AppInfoMgr.get().screenWidth;
        params.height = params.width / 2;

        headerImage = (RoundedImageView) headerView.findViewById(R.id.header);
        ImageLoader.getInstance().displayImage(member.header.url, headerImage, headerOptions, member.header.fileId);

        nameTV = (TextView) headerView.findViewById(R.id.member_name);
        nameTV.setText(member.name);

        idTV = (TextView) headerView.findViewById(R.id.member_id);
        // member.id must be an integral value for the %d format.
        idTV.setText(String.format("%s：%d", getString(R.string.id), member.id));

        coverImage = (ImageView) headerView.findViewById(R.id.cover_image);
        
        int nonePhotoTipsHeight = AppInfoMgr.get().screenHeight -  params.height - getResources().getDimensionPixelSize(R.dimen.agmd_indicate_height) * 2;
        RelativeLayout.LayoutParams nonePhotoParams = (RelativeLayout.LayoutParams) nonePhotoTips.getLayoutParams();
        nonePhotoParams.height = nonePhotoTipsHeight;
    }

    /**
     * Pull mode is disabled, so the wrapper only supplies the scroll callbacks that drive the
     * title bar fading and the indicator pinning.
     */
    private void initPullRefreshListView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.main_bg));
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnScrollListener(this);

        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);

        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        // Added before refreshList sets any adapter; on older Android versions addHeaderView must
        // be called before setAdapter.
        listView.addHeaderView(headerView);
    }

    /**
     * Each indicator child is a RelativeLayout with the label at index 0 and the underline at
     * index 1. The selected tab is highlighted and has no click listener, so tapping it again does
     * nothing; every other tab gets a listener carrying its own index.
     */
    private void refreshIndicates() {
        for (int i = 0; i < indicates.length; i++) {
            for (int j = 0; j < indicates[i].getChildCount(); j++) {

                RelativeLayout item = (RelativeLayout) indicates[i].getChildAt(j);
                TextView text = (TextView) item.getChildAt(0);
                View v = item.getChildAt(1);
                if (j == currPos) {
                    text.setTextColor(getResources().getColor(R.color.main_color_one));
                    v.setVisibility(View.VISIBLE);
                    item.setOnClickListener(null);
                } else {
                    text.setTextColor(getResources().getColor(R.color.text_one));
                    v.setVisibility(View.INVISIBLE);
                    item.setOnClickListener(new IndicateOnClickListener(j));
                }
            }
        }
    }

    /**
     * Both casts rely on the order in which onCreate builds details.
     */
    public AlbumMemberFocusDetail getFocusDetail() {
        return (AlbumMemberFocusDetail) details[0];
    }

    public AlbumMemberGroupDetail getGroupDetail() {
        return (AlbumMemberGroupDetail) details[1];
    }

    private class IndicateOnClickListener implements View.OnClickListener {
        private int pos;

        IndicateOnClickListener(int pos) {
            this.pos = pos;
        }

        /**
         * refreshIndicates runs after currPos changes and before refreshList; refreshList then
         * treats the old tab as non-current, so the old tab stores the scroll position it is
         * leaving.
         */
        @Override
        public void onClick(View v) {
            if (this.pos != currPos) {
                currPos = pos;
                refreshIndicates();
                refreshList();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Runs on every scroll callback, so both updates recompute from screen positions instead of
     * using the item indices.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        refreshTitleBarColor();
        pinnedIndicate();
    }

    /**
     * Alpha is the distance the cover's top has moved above the screen top, divided by the cover
     * height minus the title bar height, times 255 and capped at 255. For example, with a 540
     * cover and a 150 bar the range is 390, so a cover top at -195 gives 127. A cover still below
     * the top gives 0. A detached header reports window visibility GONE, which makes the bar fully
     * opaque.
     */
    private void refreshTitleBarColor() {
        if (titleBarParent.getBackground() != null) {
            int totalHeight = coverParent.getHeight() - titleBarParent.getHeight();
            coverParent.getLocationOnScreen(coverLocation);
            int alpha = 0;

            if (coverParent.getWindowVisibility() != View.GONE && coverParent.getVisibility() != View.GONE) {
                int dist = -coverLocation[1];
                // Below API 19 the screen y includes the status bar, so it is removed to match the
                // padded layout used from API 19.
                if (Build.VERSION.SDK_INT < 19) {
                    dist = -(coverLocation[1] - getStatusBarHeight());
                }

                if (dist >= 0) {
                    alpha = (int) ((float) dist / totalHeight * MAX_ALPHA);
                    if (alpha > MAX_ALPHA) {
                        alpha = MAX_ALPHA;
                    }
                }
            } else {
                alpha = MAX_ALPHA;
            }

            titleBarParent.getBackground().setAlpha(alpha);
        }
    }

    /**
     * Shows the title-bar copy of the tabs once the header's own indicator has scrolled up to or
     * under the title bar, so the tabs stay reachable.
     */
    private void pinnedIndicate() {
        indicates[1].getLocationOnScreen(displayIndLocation);
        int y = displayIndLocation[1];

        if (Build.VERSION.SDK_INT < 19) {
            y = y - getStatusBarHeight();
        }

        if (titleBarParent.getHeight() >= y) {
            indicates[0].setVisibility(View.VISIBLE);
        } else {
            indicates[0].setVisibility(View.GONE);
        }
    }

    /**
     * Invites only this member. Cancelling the dialog cancels every request tagged with this
     * activity's TAG. A non-empty failReason on the handler is a failure reported by the server;
     * on success the button is hidden so the same invite cannot be sent twice.
     */
    private void inviteFriend() {
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });

        Set<String> setUserIds = new HashSet<String>();
        setUserIds.add(member.userId);
        final SendInvitationRH rh = new SendInvitationRH(this, album.id, setUserIds);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();

                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    OPOToast.show(R.drawable.ic_succeed, R.string.send_success);
                    bottomBtn.setVisibility(View.INVISIBLE);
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
     * Removes member.userId from the album. When the removed member is someone else, userNum is
     * decremented and the member and album are returned with result code 1000 before the activity
     * finishes. When the viewer removed themselves, the app goes to the home screen instead.
     */
    private void exitAlbum() {
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });

        final RemoveMemberRH rh = new RemoveMemberRH(this, album.id, member.userId);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();

                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    if (!member.userId.equals(UserMgr.get().uInfo.userId)) {
                        album.userNum--;
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("member", member);
                        resultIntent.putExtra("album", album);
                        setResult(1000, resultIntent);
                        finish();
                        exitAnim();
                    } else {
                        toHomeActivity();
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
     * The "act.album.remove" action and the albumId extra carry the id of the album the user just
     * left to HomeActivity.
     */
    private void toHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("act.album.remove");
        intent.putExtra("albumId", album.id);
        startActivity(intent);
        exitAnim();
    }
    
    /**
     * Returns the album with RESULT_OK on every back press, whether or not anything changed.
     */
    @Override
    public void onClickBack() {
        Intent intent = new Intent();
        intent.putExtra("album", album);
        setResult(RESULT_OK, intent);
        
        super.onClickBack();
    }

    /**
     * Cancels this activity's requests and each tab's requests, which use the tabs' own TAGs,
     * before releasing the tabs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalXUtil.get().cancelRequest(TAG);
        for (int i = 0; i < details.length; i++) {
            details[i].cancel();
            details[i].destory();
        }
    }
    
    protected void setNonePhotoVisibility(int visibility){
    	nonePhotoTips.setVisibility(visibility);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // 114 is the request code the focus tab uses when it opens an album. The returned copy
        // replaces the matching list entry, and a broadcast asks the home screen to refresh.
        if(requestCode==114 && resultCode==RESULT_OK){
            Album album = (Album) data.getSerializableExtra("album");
            ((AlbumMemberFocusDetail)details[0]).replaceAlbum(album);
            sendBroadcast(new Intent("act.home.album.refresh"));
        }
    }
}
