/*
 * Runs the home screen of a group album on top of the shared album screen. It swaps in
 * group-specific request handlers, the day-list adapter and the theme. It splits the day list into
 * runs of consecutive photos from the same uploader and day. A title drop-down lists albums, and
 * picking one reloads the day list, the header and the notice in place. Uploads are gated on admin
 * status or the album's upload flag. The notice is fetched asynchronously under a fixed tag that
 * is cancelled in onDestroy, so a late response cannot update a destroyed screen.
 */
package com.android.opo.album.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumActivity;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDayRH;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumGroup;
import com.android.opo.album.AlbumMonthRH;
import com.android.opo.album.AlbumTheme;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//群相册首页
public class GroupAlbumActivity extends AlbumActivity {

    /**
     * Built in onCreate after super.onCreate, so it is null before that point. Its edit action
     * opens the notice editor, and it is pinned to the top-left of the window.
     */
    private GroupAlbumNoticeDialog noticeDialog;
    private SimpleAlbumListDialog albumListDialog;
    private String oldNotice;

    /**
     * The same tag is used to send the notice request and to cancel it in onDestroy.
     */
    private final String NOTICE_REQUEST_TAG = "notice_tag";

    /**
     * Direction of the title arrow. It flips on every toggle call, and toggle runs both when the
     * title is tapped and when the album list is dismissed, so each open and close pair returns it
     * to false.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oldNotice = getIntent().getStringExtra("annoucement");
        noticeBtn.setOnClickListener(this);
        tcArrowImg.setVisibility(View.VISIBLE);
        tcParent.setOnClickListener(this);
        // Anonymous subclass that keeps the dialog's base window parameters and only overrides
        // gravity.
        noticeDialog = new GroupAlbumNoticeDialog(this) {
            @Override
            protected void toEditNotice() {
                toNoticeActivity();
            }

            protected void setWindowParams(WindowManager.LayoutParams params) {
                super.setWindowParams(params);
                params.gravity = Gravity.LEFT | Gravity.TOP;
            }
        };

        setStat();

        // Reads album.id, so the album must already be set when super.onCreate returns.
        getAlbumNotice();

        albumListDialog = new SimpleAlbumListDialog(this, new SimpleAlbumListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(SimpleAlbum sa) {
                // Only id, name and cover are copied into the current album object. The header and
                // notice are then refreshed from it, and the notice arrives later from its own
                // request.
                album.id = sa.albumId;
                album.name = sa.albumName;
                album.cover = sa.picture;
                reloadDayList(null);
                refreshPageInfo();
                getAlbumNotice();
            }
        }) {
            @Override
            protected void setWindowParams(WindowManager.LayoutParams params) {
                // Runs each time the dialog's window is laid out. It passes the current album id
                // to the list first and then sizes the dialog to full width and to the screen
                // height left below the title bar.
                refreshDisplayList(album.id);
                int[] location = getTitleCoordinate();
                params.width = gAppInfoMgr.screenWidth;
                params.height = gAppInfoMgr.screenHeight - location[1] - titleBarParent.getHeight();
                params.y = titleBarParent.getHeight() / 2;
            }
        };
        // The title click toggles the arrow before showing the list, and dismissal toggles it
        // back, so the arrow points up while the list is open.
        albumListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toggle();
            }
        });

        // The "upload" extra starts the upload flow at once, but toUploadPicture still applies the
        // isCanUpload check.
        boolean isToUpload = getIntent().getBooleanExtra("upload", false);
        if (isToUpload) {
            toUploadPicture();
        }

    }

    @Override
    protected void toGuide() {
        // The guide overlay shows until the "first_use_album" flag is stored as true. Tapping the
        // overlay stores the flag with a synchronous commit and hides it.
        guideParent.setVisibility(View.GONE);
        SharedPreferences pref = OPOTools.getSharePreferences(this, "device_data");
        if (!pref.getBoolean("first_use_album", false)) {
            guideParent.setVisibility(View.VISIBLE);
        }
        guideParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = OPOTools.getEditor(GroupAlbumActivity.this, "device_data");
                editor.putBoolean("first_use_album", true);
                editor.commit();
                guideParent.setVisibility(View.GONE);
            }
        });
    }

    private void refreshNotice() {
        // Both checks make calls that arrive before onCreate has built the dialog do nothing.
        if (album != null && noticeDialog != null) {
            GroupAlbum ga = (GroupAlbum) album;
            noticeDialog.setContent(ga.notice);
        }
    }

    protected boolean isAlwayHideNotice() {
        return false;
    }

    protected void setStat() {
        ActionStat.privacyAlbumActionStat(this, 10014, "open_group_album", 1);
    }


    @Override
    protected AlbumDayListAdapter getDayListAdapter() {
        return new GroupAlbumDayListAdapter(this, lstAlbumDayDisplayData) {
            @Override
            protected void onClickAlbumDayDoc(String docId) {
                GroupAlbumActivity.this.onClickAlbumDayDoc(docId);
            }
        };
    }

    /**
     * Casts the album, so album must be a GroupAlbum. descSetting treats a value of 1 as
     * administrator.
     */
    protected int getUserType() {
        return ((GroupAlbum) album).userType;
    }

    @Override
    protected void albumSetting() {
        Intent i = new Intent(this, GroupAlbumSettingActivity.class);
        i.putExtra("album", album);
        i.putExtra("theme", objTheme);
        startActivityForResult(i, 130);
        enterAnim();
    }

    /**
     * Admins can always upload. Other members can upload only when upload equals 1, so a value of
     * 0 or 2 blocks them.
     */
    private boolean isCanUpload() {
        boolean isCanUpload = true;
        GroupAlbum groupAlbum = (GroupAlbum) album;
        if (!groupAlbum.isAdmini()) {
            int upload = ((GroupAlbum) album).upload;
            if (upload == 1) {
                isCanUpload = true;
            } else {
                isCanUpload = false;
            }
        }

        return isCanUpload;
    }

    @Override
    protected void toTakePhoto() {
        if (isCanUpload()) {
            super.toTakePhoto();
        } else {
            OPOToast.show(R.drawable.ic_warning, R.string.is_can_not_upload);
        }
    }


    @Override
    protected void toUploadPicture() {
        if (!isCanUpload()) {
            OPOToast.show(R.drawable.ic_warning, R.string.is_can_not_upload);
        } else {
            super.toUploadPicture();
        }
    }

    @Override
    protected void refreshTheme() {
        super.refreshTheme();
        GroupAlbumTheme theme = (GroupAlbumTheme) objTheme;
        ImageLoader.getInstance().displayImage(getThemeResFile(theme.noticeIcon), noticeBtn);
    }

    @Override
    protected AlbumTheme generateObjTheme() {
        // When the album's theme config does not exist on this device, a fixed theme id is loaded
        // instead. That fallback is not checked for existence.
        String configFile = FileMgr.getThemeConfFile(this, album.themeId);
        GroupAlbumTheme theme = OPOTools.readOPONodeFromDiskCache(configFile, GroupAlbumTheme.class);
        if (!theme.exist(this)) {
            configFile = FileMgr.getThemeConfFile(this, "20002");
            theme = OPOTools.readOPONodeFromDiskCache(configFile, GroupAlbumTheme.class);
        }
        return theme;
    }

    @Override
    protected void toGroupMemberListActivity() {
        Intent intent = new Intent(this, GroupAlbumMemberListActivity.class);
        intent.putExtra("album", album);
        startActivity(intent);
        enterAnim();
    }

    @Override
    protected void onClickMenu(int pos) {
        // Positions 0 to 2 match the three bottom-menu entries reported by getBottomMenuCount.
        switch (pos) {
            case 0:
                toUploadPicture();
                break;
            case 1:
                toTakePhoto();
                break;
            case 2:
                toAddMember();
                break;
            default:
                break;
        }
    }

    public void toggle() {
        // Does nothing while the arrow is hidden, so isOpen does not change then. Clearing the
        // running animation first stops overlapping rotations.
        if (tcArrowImg.getVisibility() == View.VISIBLE) {
            tcArrowImg.clearAnimation();

            Animation animation = null;

            if (!isOpen) {
                animation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
            } else {
                animation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
            }

            isOpen = !isOpen;

            tcArrowImg.startAnimation(animation);
        }
    }

    @Override
    protected AlbumDayRH getAlbumDayRH(String order, String nextId, int time, int firstPage) {
        // Pictures are requested at half the screen size in each dimension. The time argument is
        // not passed on.
        Point size = new Point(AppInfoMgr.get().screenWidth / 2, AppInfoMgr.get().screenHeight / 2);
        return new GroupAlbumDayRH(this, size,nextId, 21, order, firstPage, album);
    }


    /**
     * Ascending order continues from the start key and descending order from the end key. The
     * result is 0 when there is no such key yet.
     */
    private int getStartKeyIndex(String order) {
        int startIdx = 0;
        AlbumGroup group;
        if (order.equals("asc")) {
            group = getAlbumDayStartKey();
        } else {
            group = getAlbumDayEndKey();
        }
        if (group != null) {
            startIdx = ((GroupAlbumGroup) group).index;
        }
        return startIdx;
    }

    /**
     * Rebuilds both outputs from lstDoc. A document joins the last key when its group equals that
     * key and the map holds it; otherwise it starts a new key. Descending indices count up from
     * startIdx and ascending ones count down. For example, descending with startIdx 5 and
     * documents A(user1,day1), B(user1,day1), C(user2,day1): A gets key 5, B joins key 5, and C
     * gets key 6.
     */
    @Override
    protected void albumDayListDivide(List<AlbumGroup> outListKey, Map<AlbumGroup, List<AlbumDoc>> outMapDoc,
                                      List<AlbumDoc> lstDoc, String order) {
        outListKey.clear();
        outMapDoc.clear();

        int startIdx = getStartKeyIndex(order);

        for (int i = 0; i < lstDoc.size(); i++) {
            GroupAlbumDoc doc = (GroupAlbumDoc) lstDoc.get(i);
            GroupAlbumGroup group = new GroupAlbumGroup();
            group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
            group.header = doc.header;
            group.userId = doc.userId;
            group.username = doc.username;

            int size = outListKey.size();
            int index;
            // The provisional group.index equals the last key's index (descending: startIdx + size
            // - 1), so the comparison below is made against that key. It is overwritten with index
            // only when a new key is added.
            if (order.equals("asc")) {
                index = startIdx - size;
                group.index = index + 1;
            } else {
                index = startIdx + size;
                group.index = index - 1;
            }

            // The map lookup uses the freshly built group object, so it finds the existing list
            // only through GroupAlbumGroup's equals and hashCode.
            if (size > 0 && group.equals(outListKey.get(size - 1)) && outMapDoc.containsKey(group)) {
                outMapDoc.get(group).add(doc);
            } else {
                group.index = index;
                outListKey.add(group);
                outMapDoc.put(group, new ArrayList<AlbumDoc>());
                outMapDoc.get(group).add(doc);
            }

        }
    }

    @Override
    protected AlbumMonthRH getAlbumMonthRH(String order, int dayFormat, String nextId, int firstPage) {
        // Month pictures use the size reported by the month adapter, unlike the day list, which
        // uses half the screen.
        Point size = monthListAdapter.getPictureSize();
        return new GroupAlbumMonthRH(this, size, dayFormat, 30, order, album.id, "", nextId, firstPage);
    }


    @Override
    protected void refreshPageInfo() {
        GroupAlbum groupAlbum = (GroupAlbum) album;

        // Member and photo counts come from the album object as it stands. They are not fetched
        // here.
        memberCountText.setText(String.valueOf(groupAlbum.userNum));
        photoCountText.setText(String.valueOf(groupAlbum.docNum));

        refreshNotice();

        titleTex.setText(groupAlbum.name);
    }

    @Override
    protected int getBottomMenuCount() {
        return 3;
    }

    private void toAddMember() {
        Intent i = new Intent(this, GroupAlbumListActivityV2.class);
        i.putExtra("album", album);
        startActivityForResult(i, 128);
        enterAnim();
    }

    @Override
    public void onClick(View view) {
        // The base screen handles its own views first, and the ids below are handled after it.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.notice_parent:
                toNoticeActivity();
                break;

            case R.id.title_center_parent:
                toggle();
                albumListDialog.show();
                break;

            case R.id.group_album_notice_btn:
                noticeDialog.show();
                break;

            default:
                break;
        }
    }

    private void toNoticeActivity() {
        Intent i = new Intent(this, GroupAlbumNoticeActivity.class);
        i.putExtra("album", album);
        startActivityForResult(i, 150);
        enterAnim();
    }

    private void getAlbumNotice() {
        // No error listener is passed, so a network failure leaves the current notice unchanged. A
        // response with a failReason is also ignored.
        final GroupAlbumNoticeRH rh = new GroupAlbumNoticeRH(this, album.id);
        GlobalXUtil.get().sendRequest(new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (TextUtils.isEmpty(rh.failReason)) {
                    ((GroupAlbum) album).notice = rh.notice;
                    refreshNotice();
                }
            }
        }, null), NOTICE_REQUEST_TAG);
    }

    @Override
    protected void descSetting() {
        //只有管理员才可以设置群相册信息
        if (getUserType() == 1) {
            Intent i = new Intent(this, GroupAlbumDescSettingActivity.class);
            i.putExtra("album", album);
            startActivityForResult(i, 156);
            enterAnim();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any notice request that is still pending.
        GlobalXUtil.get().cancelRequest(NOTICE_REQUEST_TAG);
    }
}
