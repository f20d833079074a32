/*
 * Shows the device's pictures for one folder, grouped by day or by month, and runs the selection,
 * upload, delete and privacy-import flows over them. All state shared with other screens lives in
 * the SystemAlbumGlobalData singleton: the folder list, the map of selected documents, the
 * isSelecting, isSelectOnePic and displayType flags, and the per-folder document map. Startup runs
 * initWidget, then loadData, which scans all pictures, builds the folder dialog and calls
 * filterDocWithKeyword. That grouping task builds the day and month adapters. notifyUpdateUI then
 * redraws the controls for one of three modes: pick one picture, the full toolbar (displayType 0)
 * or upload-only. Broadcasts trigger a regroup or a rescan, and results leave through intents,
 * setResult and the request codes 170 and 172.
 */
package com.android.opo.album.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.privacy.PrivacyPassWordActivity;
import com.android.opo.clearlike.ClearLikePicActivity;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.clearlike.ClearLikePicLoadActivity;
import com.android.opo.gallery.SystemAlbumGalleryActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.selector.GroupImage;
import com.android.opo.selector.PictureHDActivity;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 系统相册 时间排序
 */
public class SystemAlbumTimeSortActivity extends BaseActivity implements View.OnClickListener {

    /** 日分组 */
    private boolean dayState = true;
    /**
     * 日分组Adapter
     */
    private SystemAlbumDayListAdapterV2 dayAdapter;
    /** 所有图片Group */
    private List<GroupImage> lstGroup;
    /**
     * ListView
     */
    protected ListView listView;

    /** 是否是在添加图片 */
    protected boolean isAddPicture;

    /** 地址分组列表 */
    protected List<GroupImage> lstAddress;

    /**
     * 进度对话框
     */
    protected OPOProgressDialog progressDialog;
    /**
     * 文件夹列表Dialog
     */
    protected FolderListDialogV2 folderListDialog;
    /**
     * 顶部多选数字条
     */
    protected TextView topSelectCountTV;
    /**
     * 切换日按月显示 按钮
     */
    protected ImageView dayMonthChIV;

    /**
     * Address-sort button. It is shown only in the time-sort screen, in day view, and outside
     * selection (or, in upload-only mode, while nothing is selected).
     */
    protected ImageView addrChIV;

    /**
     * 确认 按钮
     */
    protected TextView finishBtn;

    /**
     * 底部TODO父元素
     */
    protected LinearLayout todoParent;

    /**
     * 底部布局父元素
     */
    private RelativeLayout bottomParent;

    /**
     * 控制台条
     */
    private RelativeLayout controlerBar;

    /**
     * 选择 按钮
     */
    protected TextView isSelectTV;

    /**
     * 一键清理 按钮
     */
    protected TextView clearLikeTv;

    /** 存入保险箱后二次提醒框 */
    private OPOConfirmDialog confirmDialog;
    /** 带删除二次提醒框 */
    private OPOConfirmDialog removeDialog;

    /** 月分组Adapter */
    private SystemAlbumMonthListAdapterV2 monthAdapter;
    /** 加载中 */
    protected boolean isLoading;
    /** 相册 */
    protected Album album;

    /** 标题栏 */
    protected TitleBar3Controler titleBar3Controler;

    /** 是否选中视频 */
    private boolean isChoiceVideo;
    /** 是否需要显示视频提示语 */
    private boolean isNeedShowVideoNotice = true;

    /**
     * Stays null when onCreate ran in selection mode, and onDestroy relies on that null to skip
     * unregistering.
     */
    private UpdateReceiver receiver;

    /**
     * The two sort-refresh actions regroup the current folder without a progress dialog, while the
     * general refresh action rescans everything. Only the actions added to the filter in onCreate
     * are delivered: getRecevierAction() plus the general refresh.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("act.system.album.time_sort.refresh")
                    || action.equals("act.system.album.addr_sort.refresh")) {
                // 相册内的图片被删除之后要刷新
                refreshCurrList(false);
            } else if (action.equals("act.system.album.refresh")) {
                loadData();
            }
        }
    }

    /**
     * 删除SystemAlbumDoc
     */
    private void removeAlbumDoc() {
        // The selected count is read here, before the task runs, because onPostExecute clears the
        // selection map.
        ActionStat.privacyAlbumActionStat(this, 10008, "system_album_delete",
                SystemAlbumGlobalData.get().mapLocalPicSelect.size());

        // The progress dialog shown here is not dismissed in this task. It closes when the
        // broadcast reaches refreshCurrList, whose grouping task dismisses it in onPostExecute.
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Selection is cleared and selection mode left whatever the task's result was, and
                // both sort screens are then told to refresh.
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                SystemAlbumGlobalData.get().isSelecting = false;
                OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
                sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
            }
        };
        task.execute();
    }

    /**
     * 更新当前列表
     * 
     * @param isShowProgress 是否显示进度条
     */
    private void refreshCurrList(boolean isShowProgress) {
        // The order matters: the dialog's selection is refreshed first so that getCurrFoldName
        // returns the folder to regroup, and the controls are redrawn before the slower regrouping
        // starts.
        folderListDialog.refreshSelectPos();
        notifyUpdateUI();
        String folderName = folderListDialog.getCurrFoldName();
        filterDocWithKeyword(folderName, isShowProgress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is also what isInTimeSortActivity compares against this class's simple name, so a
        // subclass with another TAG takes the non-time-sort branches.
        SystemAlbumGlobalData.get().addActivity(TAG, this);
        setContentView(R.layout.system_album_v2);

        // When true, toUploadAct skips the count checks and hands the selection back as an
        // activity result instead of opening UploadActivity.
        isAddPicture = getIntent().getBooleanExtra("add_picture", false);
        // A PrivacyAlbum target changes the finish button and the address-screen result into a
        // return of the selected documents instead of an upload.
        album = SystemAlbumGlobalData.get().targetAlbum;

        // Kept as references to the global lists. Later code reads them after each scan without
        // fetching them again from the global data.
        lstGroup = SystemAlbumGlobalData.get().lstGroup;
        lstAddress = SystemAlbumGlobalData.get().lstAddress;

        // Screens opened while already selecting get no receiver, so delete and refresh broadcasts
        // don't rebuild them.
        if (!SystemAlbumGlobalData.get().isSelecting) {
            receiver = new UpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getRecevierAction());
            filter.addAction("act.system.album.refresh");
            registerReceiver(receiver, filter);
        }

        // Must exist before loadData, because the scan task's onPreExecute shows it.
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);

        // 初始化widget
        initWidget();
        // 加载数据
        loadData();

        // The right button deletes the selected documents; the left button only closes the dialog.
        removeDialog = new OPOConfirmDialog(this).setMessage(R.string.is_confirm_remove_photo);
        removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                removeAlbumDoc();
            }

            @Override
            public void onLeftBtnClick() {
            }
        });
    }

    /**
     * Overridable so that a subclass can listen for its own refresh action with the same receiver.
     */
    protected String getRecevierAction() {
        return "act.system.album.time_sort.refresh";
    }

    /**
     * 初始化widget
     */
    protected void initWidget() {
        // Its buttons and cancel listener are attached later, in onActivityResult, when a privacy
        // import returns OK.
        confirmDialog = new OPOConfirmDialog(this);
        confirmDialog.setTitle(R.string.save_to_privacy_title);
        confirmDialog.setMessage(R.string.save_to_privacy_msg);

        listView = (ListView) findViewById(R.id.list_view);
        // A transparent cache hint and zero divider height keep the rows drawn flush without
        // scroll-time tinting.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        // 设置点击某一项后背景色
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));

        topSelectCountTV = (TextView) findViewById(R.id.selected_pic_count);
        dayMonthChIV = (ImageView) findViewById(R.id.change_state_btn);
        dayMonthChIV.setOnClickListener(this);
        addrChIV = (ImageView) findViewById(R.id.change_address_btn);
        addrChIV.setOnClickListener(this);

        finishBtn = (TextView) findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For no album or a non-privacy album the selection goes to upload; for a privacy
                // album it is returned to the caller.
                if (album == null || album instanceof PrivacyAlbum == false) {
                    toUploadAct();
                } else {
                    importPhotoToPrivaryAlbum();
                }
            }
        });

        bottomParent = (RelativeLayout) findViewById(R.id.bottom_parent);
        controlerBar = (RelativeLayout) findViewById(R.id.controler_bar);

        isSelectTV = (TextView) findViewById(R.id.select_pic_btn);
        clearLikeTv = (TextView) findViewById(R.id.clear_like_btn);
        clearLikeTv.setOnClickListener(this);

        todoParent = (LinearLayout) findViewById(R.id.todo_parent);

        // 分组 点击事件
        titleBar3Controler = new TitleBar3Controler(this) {
            @Override
            public void onClickCenterTxt() {
                // The folder dialog exists only after the first successful scan, and an empty
                // folder list is not offered.
                if (folderListDialog != null && lstGroup.size() > 0) {
                    folderListDialog.show();
                }
            }
        };
        // Starts with the "all" label until a scan sets the real folder name.
        titleBar3Controler.centerTxt.setText(R.string.all);
        titleBar3Controler.returnIc.setVisibility(View.VISIBLE);
        titleBar3Controler.cancelTxt.setVisibility(View.INVISIBLE);

        showMaxChoiceDescLl = (LinearLayout) findViewById(R.id.system_album_max_desc_ll);
        showMaxChoiceDescLl.setOnClickListener(this);

        showMaxChoiceDescTv = (TextView) findViewById(R.id.system_album_max_desc_tv);
        // The banner text embeds the configured upload limit.
        showMaxChoiceDescTv.setText(getString(R.string.upload_pic_max_desc, GlobalXUtil.get().config.uploadLimit));

    }

    /** 是否显示选取的图片提醒 */
    private boolean showChoiceDesc = true;
    /**
     * This banner appears once the selection reaches the upload limit. Tapping it sets
     * showChoiceDesc to false, which keeps it hidden for the rest of this activity's life.
     */
    private LinearLayout showMaxChoiceDescLl;
    private TextView showMaxChoiceDescTv;

    /**
     * 加载数据
     */
    protected void loadData() {
        // isLoading blocks onClick while scanning. On success the folder dialog is built once, its
        // position is clamped, and grouping starts for that folder. An empty scan or a failure
        // dismisses the progress dialog right here.
        SystemAlbumScanAllTask task = new SystemAlbumScanAllTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                isLoading = false;
                if (aBoolean) {
                    if (folderListDialog == null) {
                        createFoldDialog();
                    }
                    // Clamps a stale position after the folder count shrinks: with selectPos 5 and
                    // 3 groups it falls back to 0.
                    if (folderListDialog.selectPos >= lstGroup.size()) {
                        folderListDialog.selectPos = 0;
                    }
                    if (lstGroup.size() > 0) {
                        String folderName = lstGroup.get(folderListDialog.selectPos).folderName;
                        titleBar3Controler.centerTxt.setText(folderName);
                        // The progress dialog stays up and is dismissed by the grouping task when
                        // it finishes.
                        filterDocWithKeyword(folderName, false);
                    } else {
                        progressDialog.dismiss();
                        titleBar3Controler.centerTxt.setText(R.string.all);
                    }
                    notifyUpdateUI();
                } else {
                    progressDialog.dismiss();
                }
            }
        };
        task.execute();
    }

    /**
     * 创建分组Dialog
     */
    protected void createFoldDialog() {
        // Picking a folder updates the title, scrolls back to the top and regroups that folder
        // with the progress dialog shown.
        folderListDialog = new FolderListDialogV2(this, lstGroup, new FolderListDialogV2.OnItemClickListener() {
            @Override
            public void onItemClick(int pPos) {
                String folderName = lstGroup.get(pPos).folderName;
                titleBar3Controler.centerTxt.setText(folderName);
                listView.setSelection(0);
                filterDocWithKeyword(folderName, true);
            }
        }, true) {
            @Override
            protected void setWindowParams(WindowManager.LayoutParams params) {
                // The dialog spans the full width and runs from below the title bar to the screen
                // bottom. For example, screenHeight 1920, bar top 60 and bar height 120 give a
                // height of 1920 - 60 - 120 = 1740, with y offset 60.
                int[] location = titleBar3Controler.getCoordinate();
                params.width = gAppInfoMgr.screenWidth;
                params.height = gAppInfoMgr.screenHeight - location[1] - titleBar3Controler.getHeight();
                params.y = titleBar3Controler.getHeight() / 2;
            }
        };
        // Any dismissal, whether by picking a folder or by cancelling, toggles the title bar back.
        folderListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                titleBar3Controler.toggle();
            }
        });

        // Other screens pass back this same "selection" extra, so a screen opened with it starts
        // on their folder; loadData clamps it if it is out of range.
        int selection = getIntent().getIntExtra("selection", 0);
        folderListDialog.selectPos = selection;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In full-toolbar mode (0), selection mode is entered only when items are already
        // selected, for example from another screen. Every other display type is always selecting.
        int selectCount = SystemAlbumGlobalData.get().mapLocalPicSelect.size();
        int dispType = SystemAlbumGlobalData.get().displayType;
        if (dispType == 0) {
            if (!SystemAlbumGlobalData.get().isSelecting && selectCount > 0) {
                SystemAlbumGlobalData.get().isSelecting = true;
            }
        } else {
            SystemAlbumGlobalData.get().isSelecting = true;
        }
        notifyUpdateUI();
    }

    /**
     * True only when TAG equals this class's simple name. Subclasses get false, which hides the
     * address and clean-up buttons and strips "市" from folder titles.
     */
    private boolean isInTimeSortActivity() {
        return TAG.equals(SystemAlbumTimeSortActivity.class.getSimpleName());
    }

    /**
     * 选择一张照片的时候更新一次界面
     */
    private void selectOneNotifyUpdateUI() {
        // Pick-one mode: the bottom bar and select button are hidden, leaving only the day/month
        // toggle. The address and clean-up buttons appear only in day view of the time-sort
        // screen.
        bottomParent.setVisibility(View.GONE);
        isSelectTV.setVisibility(View.GONE);
        clearLikeTv.setVisibility(View.GONE);

        titleBar3Controler.parent.setVisibility(View.VISIBLE);
        topSelectCountTV.setVisibility(View.INVISIBLE);
        if (dayState) {
            dayMonthChIV.setImageResource(R.drawable.ic_album_month_state);

            if (isInTimeSortActivity()) {
                addrChIV.setVisibility(View.VISIBLE);
                clearLikeTv.setVisibility(View.VISIBLE);
            } else {
                addrChIV.setVisibility(View.INVISIBLE);
                clearLikeTv.setVisibility(View.INVISIBLE);
            }

            if (dayAdapter != null) {
                dayAdapter.notifyDataSetChanged();
            }
        } else {
            dayMonthChIV.setImageResource(R.drawable.ic_album_day_state);
            addrChIV.setVisibility(View.INVISIBLE);
            clearLikeTv.setVisibility(View.INVISIBLE);
            if (monthAdapter != null) {
                monthAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 批量选择 全部备份删除
     */
    private void selectMultiAllFunc() {
        // A snapshot taken at redraw time. The click handler toggles from this snapshot, which
        // stays correct because every notifyUpdateUI call installs a fresh listener.
        final boolean isSelecting = SystemAlbumGlobalData.get().isSelecting;
        finishBtn.setVisibility(View.INVISIBLE);
        todoParent.setVisibility(View.VISIBLE);
        isSelectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemAlbumGlobalData.get().isSelecting = !isSelecting;
                if (!SystemAlbumGlobalData.get().isSelecting) {
                    SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                }
                notifyUpdateUI();
            }
        });

        if (isSelecting) {
            int selectCount = SystemAlbumGlobalData.get().mapLocalPicSelect.size();

            isChoiceVideo = false;
            // A selected document of type 3 counts as video, and the scan stops at the first one
            // found.
            for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : SystemAlbumGlobalData.get().mapLocalPicSelect
                    .entrySet()) {
                if (stringAlbumDocEntry.getValue().type == 3) {
                    isChoiceVideo = true;
                    break;
                }
            }

            // The video warning is shown once per selection session; the flag is reset when
            // selection mode ends.
            if (isNeedShowVideoNotice && isChoiceVideo) {
                OPOToast.show(R.drawable.ic_warning, getString(R.string.upload_video_notice));
                isNeedShowVideoNotice = false;
            }

            titleBar3Controler.parent.setVisibility(View.INVISIBLE);
            topSelectCountTV.setVisibility(View.VISIBLE);
            topSelectCountTV.setText(getString(R.string.how_mang_pic_had_selected, selectCount));
            dayMonthChIV.setVisibility(View.INVISIBLE);

            isSelectTV.setText(R.string.cancel);
            bottomParent.setVisibility(View.VISIBLE);

            // Each child of the bottom bar is a RelativeLayout whose first child carries the
            // enabled look. Item 0 is disabled when the count exceeds uploadLimit or a video is
            // selected, and all items are disabled with nothing selected. With limit 9 and 10
            // selected, item 0 is disabled and the rest enabled. Clicks are bound to the
            // RelativeLayout itself, so onClick and toUploadAct repeat the checks.
            for (int i = 0; i < todoParent.getChildCount(); i++) {
                RelativeLayout item = (RelativeLayout) todoParent.getChildAt(i);
                item.setOnClickListener(this);
                if (selectCount > 0) {
                    if (i == 0 && selectCount > GlobalXUtil.get().config.uploadLimit) {
                        item.getChildAt(0).setEnabled(false);
                    } else if (i == 0 && isChoiceVideo) {
                        item.getChildAt(0).setEnabled(false);
                    } else {
                        item.getChildAt(0).setEnabled(true);
                    }
                } else {
                    item.getChildAt(0).setEnabled(false);
                }
            }
        } else {

            isNeedShowVideoNotice = true;

            titleBar3Controler.parent.setVisibility(View.VISIBLE);
            topSelectCountTV.setVisibility(View.INVISIBLE);
            dayMonthChIV.setVisibility(View.VISIBLE);

            isSelectTV.setText(R.string.system_album_choice);
            bottomParent.setVisibility(View.GONE);
        }
        if (dayState) {
            dayMonthChIV.setImageResource(R.drawable.ic_album_month_state);

            // Uses the snapshot, so the address and clean-up buttons hide while selecting in day
            // view.
            if (isInTimeSortActivity() && !isSelecting) {
                addrChIV.setVisibility(View.VISIBLE);
                clearLikeTv.setVisibility(View.VISIBLE);
            } else {
                addrChIV.setVisibility(View.INVISIBLE);
                clearLikeTv.setVisibility(View.INVISIBLE);
            }

            if (dayAdapter != null) {
                dayAdapter.notifyDataSetChanged();
            }
        } else {
            dayMonthChIV.setImageResource(R.drawable.ic_album_day_state);
            addrChIV.setVisibility(View.INVISIBLE);
            clearLikeTv.setVisibility(View.INVISIBLE);
            if (monthAdapter != null) {
                monthAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 批量选择 上传
     */
    private void selectMultiOneFunc() {
        // Upload-only mode: Cancel clears the selection but leaves isSelecting unchanged, and the
        // finish button replaces the bottom toolbar.
        int selectCount = SystemAlbumGlobalData.get().mapLocalPicSelect.size();
        isSelectTV.setText(R.string.cancel);
        clearLikeTv.setVisibility(View.INVISIBLE);
        isSelectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                notifyUpdateUI();
            }
        });

        todoParent.setVisibility(View.INVISIBLE);
        finishBtn.setVisibility(View.VISIBLE);
        topSelectCountTV.setText(getString(R.string.how_mang_pic_had_selected, selectCount));

        if (selectCount > 0) {
            titleBar3Controler.parent.setVisibility(View.INVISIBLE);
            topSelectCountTV.setVisibility(View.VISIBLE);
            dayMonthChIV.setVisibility(View.INVISIBLE);
            isSelectTV.setVisibility(View.VISIBLE);

            if (album == null || album instanceof PrivacyAlbum == false) {
                // With limit 9, 9 selected enables finish and 10 disables it. Privacy albums
                // accept any non-zero count.
                if (selectCount > GlobalXUtil.get().config.uploadLimit) {
                    finishBtn.setEnabled(false);
                } else {
                    finishBtn.setEnabled(true);
                }
            } else {
                finishBtn.setEnabled(true);
            }
        } else {
            finishBtn.setEnabled(false);
            titleBar3Controler.parent.setVisibility(View.VISIBLE);
            topSelectCountTV.setVisibility(View.INVISIBLE);
            dayMonthChIV.setVisibility(View.VISIBLE);
            isSelectTV.setVisibility(View.GONE);
        }
        if (dayState) {
            dayMonthChIV.setImageResource(R.drawable.ic_album_month_state);

            // Address sorting is offered only while nothing is selected.
            if (isInTimeSortActivity() && selectCount == 0) {
                addrChIV.setVisibility(View.VISIBLE);
            } else {
                addrChIV.setVisibility(View.INVISIBLE);
            }

            if (dayAdapter != null) {
                dayAdapter.notifyDataSetChanged();
            }
        } else {
            dayMonthChIV.setImageResource(R.drawable.ic_album_day_state);
            addrChIV.setVisibility(View.INVISIBLE);
            if (monthAdapter != null) {
                monthAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新界面
     */
    protected void notifyUpdateUI() {
        // Central redraw that the adapters and most actions call. With no folders, the control bar
        // and bottom bar are hidden and the title bar shown. Otherwise the redraw goes to pick-one
        // mode or, by displayType, to the full toolbar or upload-only.
        if (lstGroup.size() > 0) {
            controlerBar.setVisibility(View.VISIBLE);
            bottomParent.setVisibility(View.VISIBLE);
            boolean isSelectOnePic = SystemAlbumGlobalData.get().isSelectOnePic;
            if (isSelectOnePic) {
                selectOneNotifyUpdateUI();
            } else {
                int dispType = SystemAlbumGlobalData.get().displayType;
                int selectCount = SystemAlbumGlobalData.get().mapLocalPicSelect.size();

                if (album == null || album instanceof PrivacyAlbum == false) {
                    // Uses >= while the upload checks use >. At exactly the limit the banner shows
                    // although uploading is still allowed.
                    if (selectCount >= GlobalXUtil.get().config.uploadLimit) {
                        if (showChoiceDesc) {
                            showMaxChoiceDescLl.setVisibility(View.VISIBLE);
                        } else {
                            showMaxChoiceDescLl.setVisibility(View.GONE);
                        }
                    } else {
                        showMaxChoiceDescLl.setVisibility(View.GONE);
                    }
                } else {
                    showMaxChoiceDescLl.setVisibility(View.GONE);
                }

                if (dispType == 0) {
                    selectMultiAllFunc();
                } else {
                    selectMultiOneFunc();
                }
            }

            // 更新分组名称
            if (folderListDialog != null) {
                String foldName = folderListDialog.getCurrFoldName();
                if (!isInTimeSortActivity()) {
                    // The address screen drops every "市" character from the folder name shown in
                    // the title.
                    foldName = foldName.replace("市", "");
                }
                titleBar3Controler.centerTxt.setText(foldName);
            }
        } else {
            controlerBar.setVisibility(View.GONE);
            titleBar3Controler.parent.setVisibility(View.VISIBLE);
            topSelectCountTV.setVisibility(View.INVISIBLE);
            bottomParent.setVisibility(View.GONE);

        }
    }

    /**
     * 日分组的adapter
     * 
     * @return adapter
     */
    private SystemAlbumDayListAdapterV2 getDayAdapter(List<Object> data) {
        // Each adapter callback reads the global flags at call time, so no rebuild is needed when
        // the mode changes.
        return new SystemAlbumDayListAdapterV2(this, data) {

            @Override
            protected void refreshOtherView() {
                notifyUpdateUI();
            }

            @Override
            protected boolean isShowBackupFlag(AlbumDoc doc) {
                // A backup mark needs all three conditions: selection mode on, displayType 0, and
                // the picture's URL present in mapBackUpList.
                boolean isSelecting = SystemAlbumGlobalData.get().isSelecting;
                boolean isAllFunc = SystemAlbumGlobalData.get().displayType == 0;
                boolean isBackuped = SystemAlbumGlobalData.get().mapBackUpList.containsKey(doc.detailPic.url);
                return isSelecting && isAllFunc && isBackuped;
            }

            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                // In pick-one mode a tap returns that picture. Otherwise a tap opens the preview
                // while selecting, or the gallery when not selecting.
                boolean isSelectOnePic = SystemAlbumGlobalData.get().isSelectOnePic;
                if (isSelectOnePic) {
                    onClickDocSelectOne(doc);
                } else {
                    boolean isSelecting = SystemAlbumGlobalData.get().isSelecting;
                    if (isSelecting) {
                        toPictureHDAct(doc);
                    } else {
                        toGalleryActivity(doc);
                    }
                }
            }

            @Override
            protected boolean isUploading() {
                // True only when displayType is not 0 and the target is not a privacy album;
                // PictureHDActivity receives this as its "upload" extra.
                boolean isUpload = true;
                int displayType = SystemAlbumGlobalData.get().displayType;
                if (displayType == 0) {
                    isUpload = false;
                } else if (album != null && album instanceof PrivacyAlbum) {
                    isUpload = false;
                }
                return isUpload;
            }

        };
    }

    /**
     * 选择一张图片
     * 
     * @param doc doc
     */
    protected void onClickDocSelectOne(AlbumDoc  doc) {
        // Hands the tapped document back as the result, then closes the selector state before
        // finishing.
        Intent i = new Intent();

        i.putExtra("albumDoc", doc);
        setResult(Activity.RESULT_OK, i);
        SystemAlbumGlobalData.get().closeSelector();
        finish();
        exitAnim();
    }

    /**
     * 前往大图的Gallery界面
     * 
     * @param doc 大图的Doc
     */
    private void toGalleryActivity(AlbumDoc doc) {
        // The flattened list is in display order, so the index found here matches the gallery's
        // paging. When no docId matches, the gallery opens at 0.
        List<AlbumDoc> currLstDoc = getCurrLstDoc(folderListDialog.getCurrFoldName());

        int currIdx = 0;
        for (int i = 0; i < currLstDoc.size(); i++) {
            if (currLstDoc.get(i).docId.equals(doc.docId)) {
                currIdx = i;
                break;
            }
        }
        // Any earlier list under the same cache key is removed before the new one is stored.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", currLstDoc);
        Intent i = new Intent(this, SystemAlbumGalleryActivity.class);
        i.putExtra("position", currIdx);
        i.putExtra("album", new SystemAlbum());
        i.putExtra("is_time_sort", isInTimeSortActivity());
        i.putExtra("selection", folderListDialog.selectPos);
        startActivity(i);
        enterAnim();
    }

    private List<AlbumDoc> getCurrLstDoc(String tag) {
        // Each entry holds the ordered group keys at index 0 and a map from group to documents at
        // index 1. An entry must exist for the tag.
        Object[] values =  SystemAlbumGlobalData.get().mapTagDocs.get(tag);
        List<SystemAlbumGroup>dayOutLstKey= (List<SystemAlbumGroup>) values[0];
        Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc=(Map<SystemAlbumGroup, List<AlbumDoc>>) values[1] ;
        List<AlbumDoc> currLstDoc = new ArrayList<>();
        // Concatenates the groups in key order. Groups [d1: a, b] and [d2: c] give [a, b, c], so c
        // sits at index 2.
        for (SystemAlbumGroup group : dayOutLstKey) {
            currLstDoc.addAll(dayOutMapDoc.get(group));
        }
        return currLstDoc;
    }

    /**
     * 前往PictureHDActivity
     * 
     * @param doc 图片Doc
     */
    private void toPictureHDAct(AlbumDoc doc) {

        List<AlbumDoc> currLstDoc = getCurrLstDoc(folderListDialog.getCurrFoldName());

        int currIdx = 0;
        for (int i = 0; i < currLstDoc.size(); i++) {
            if (currLstDoc.get(i).docId.equals(doc.docId)) {
                currIdx = i;
                break;
            }
        }

        // Stays false until the day adapter exists.
        boolean isUploading = false;
        if (dayAdapter != null) {
            isUploading = dayAdapter.isUploading();
        }
        // Unlike the gallery path, this key is overwritten without an explicit remove.
        GlobalXUtil.get().putAlbumDocCache("pic_selor_album_list", currLstDoc);
        Intent i = new Intent(this, PictureHDActivity.class);
        i.putExtra("position", currIdx);
        i.putExtra("upload", isUploading);
        startActivity(i);
        enterAnim();
    }

    /**
     * 月分组Adapter
     * 
     * @return adapter
     */
    private SystemAlbumMonthListAdapterV2 getMonthAdapter(List<Object> data) {
        // Tapping a month switches to day view and scrolls to that document's row. The day adapter
        // already exists because the grouping task builds it before any month adapter.
        return new SystemAlbumMonthListAdapterV2(this, data) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
                listView.setAdapter(dayAdapter);
                dayState = true;
                int selection = dayAdapter.getSelectionFromDocId(doc.id);
                listView.setSelectionFromTop(selection, 0);
                notifyUpdateUI();
            }
        };
    }

    private void setCurrDocList(List<AlbumDoc> lstDoc) {
    }

    /**
     * 根据关键字进行筛选
     * 
     * @param keyword 关键字 (分组名称)
     * @param isShowProgress 是否显示进度条
     */
    protected void filterDocWithKeyword(final String keyword, final boolean isShowProgress) {
        // isLoading blocks clicks while grouping. The progress dialog is dismissed on both success
        // and failure, including the one opened by loadData or removeAlbumDoc.
        SystemAlbumGroupingTask task = new SystemAlbumGroupingTask(this, 4, 4) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                if (isShowProgress) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                isLoading = false;
                if (aBoolean) {
                    // The day adapter is built once and then refilled with resetData, so the list
                    // keeps its adapter. If it is first built in month view, it is attached only
                    // when the user toggles back.
                    if (dayAdapter == null) {
                        dayAdapter = getDayAdapter(lstDayData);
                        if (dayState) {
                            listView.setAdapter(dayAdapter);
                        }
                    } else {
                        dayAdapter.resetData(lstDayData);
                        dayAdapter.notifyDataSetChanged();
                    }
                    // The month adapter is rebuilt on every regroup and attached at once only in
                    // month view.
                    monthAdapter = getMonthAdapter(lstMonthData);
                    if (!dayState) {
                        listView.setAdapter(monthAdapter);
                    }
                }
            }
        };
        task.execute(keyword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onCreate registered the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 170 comes from shareToPrivacyAlbum. After a successful import the user chooses
        // between keeping and deleting the originals, and keeping or cancelling the dialog both
        // clear the selection and leave selection mode.
        if (requestCode == 170 && resultCode == Activity.RESULT_OK) {

            confirmDialog.setButton(R.string.keep, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                @Override
                public void onLeftBtnClick() {
                    SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                    SystemAlbumGlobalData.get().isSelecting = false;
                    notifyUpdateUI();
                }

                @Override
                public void onRightBtnClick() {
                    removeAlbumDoc();
                }
            });

            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                    SystemAlbumGlobalData.get().isSelecting = false;
                    notifyUpdateUI();
                }
            });
            confirmDialog.show();
        } else if (requestCode == 172 && resultCode == 1000) {
            boolean isSelectOnePic = SystemAlbumGlobalData.get().isSelectOnePic;
            if (isSelectOnePic) {
                AlbumDoc doc = (AlbumDoc) data.getSerializableExtra("albumDoc");
                onClickDocSelectOne(doc);
            } else if (album != null && album instanceof PrivacyAlbum) {
                importPhotoToPrivaryAlbum();
            } else {
                // Forwards the address screen's folder position with isTimeSort false, so the
                // upload screen learns that the pictures came from address sorting.
                int selection = data.getIntExtra("selection", 0);
                toUploadAct(selection, false);
            }
        }

    }

    /**
     * 打开地址选择
     */
    private void toSelectAddress() {
        // 地址选择
        ActionStat.privacyAlbumActionStat(this, 10037, "address_sort", 1);
        Intent i = new Intent(this, SystemAlbumAddressActivity.class);
        startActivityForResult(i, 172);
        enterAnim();
    }

    /**
     * 上传照片
     */
    protected void toUploadAct() {
        // -1 marks "use this screen's current folder and sort type", which the two-argument
        // overload resolves.
        toUploadAct(-1, true);
    }

    /**
     * 上传照片
     */
    protected void toUploadAct(int selection, boolean isTimeSort) {
        int selectCount = SystemAlbumGlobalData.get().mapLocalPicSelect.size();
        int displayType = SystemAlbumGlobalData.get().displayType;
        // The count checks apply only to normal uploads. Above the limit the method returns
        // silently, because the toolbar and finish button already show the limit.
        if (!isAddPicture) {
            if (selectCount == 0) {
                OPOToast.show(R.drawable.ic_warning, R.string.pls_select_photo);
                return;
            } else if (selectCount > GlobalXUtil.get().config.uploadLimit) {
                return;
            }
        }

        List<AlbumDoc> selectImage = new ArrayList<AlbumDoc>();
        for (AlbumDoc doc : SystemAlbumGlobalData.get().mapLocalPicSelect.values()) {
            selectImage.add(doc);
        }
        // Replaces the -1 marker with the folder dialog's position and this screen's sort type.
        if (selection == -1) {
            selection = folderListDialog.selectPos;
            isTimeSort = isInTimeSortActivity();
        }
        // In add-picture mode the selection, folder position and sort type go back as the result;
        // otherwise UploadActivity opens with the same extras.
        if (isAddPicture) {
            Intent i = new Intent();
            i.putExtra("pic_list", (Serializable) selectImage);
            i.putExtra("selection", selection);
            i.putExtra("is_time_sort", isTimeSort);
            setResult(Activity.RESULT_OK, i);
            exitAnim();
        } else {

            Intent i = new Intent(this, UploadActivity.class);
            i.putExtra("pic_list", (Serializable) selectImage);
            i.putExtra("is_time_sort", isTimeSort);
            i.putExtra("selection", selection);
            startActivity(i);
            enterAnim();
        }

        // Only non-zero display types close the screen here; with displayType 0 it stays open
        // after starting the upload.
        if (displayType != 0) {
            finish();
        }
    }

    @Override
    public void onClickBack() {
        // With displayType 0, back clears all selector data and closes. In add-picture mode with a
        // non-privacy target, back returns the current selection through toUploadAct. Any other
        // case uses the base behaviour.
        if (SystemAlbumGlobalData.get().displayType == 0) {
            SystemAlbumGlobalData.get().clearSelectorData();
            finish();
            systemExitAnim();
        } else if (isAddPicture) {
            if (album == null || album instanceof PrivacyAlbum == false) {
                toUploadAct();
            }

        } else {
            super.onClickBack();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while a scan or grouping task runs, because the adapters may be
        // half built.
        if (!isLoading) {
            switch (v.getId()) {
                case R.id.change_state_btn:
                    // The flag flips even when the target adapter is still null; the list then
                    // keeps its old adapter until grouping supplies one.
                    dayState = !dayState;
                    if (dayState && dayAdapter != null) {
                        listView.setAdapter(dayAdapter);
                    } else if (!dayState && monthAdapter != null) {
                        listView.setAdapter(monthAdapter);
                    }
                    ActionStat.privacyAlbumActionStat(this, 10007, "day_to_month",
                            1);
                    notifyUpdateUI();
                    break;

                case R.id.change_address_btn:
                    // 地址分区选择
                    toSelectAddress();
                    break;

                case R.id.clear_like_btn:
                    // 相似图片处理
                    toClearLikePicActivity();
                    break;

                case R.id.upload_photo_btn:
                    // Repeats the video warning, because the disabled look on the upload item does
                    // not block its click.
                    if (isChoiceVideo) {
                        OPOToast.show(R.drawable.ic_warning, getString(R.string.upload_video_notice));
                    } else {
                        toUploadAct();
                    }
                    break;
                case R.id.import_priv_album_btn:
                    if (SystemAlbumGlobalData.get().mapLocalPicSelect.size() == 0) {
                        OPOToast.show(R.drawable.ic_warning, R.string.pls_select_photo);
                    } else {
                        shareToPrivacyAlbum();
                    }
                    break;
                case R.id.remove_photo_btn:
                    if (SystemAlbumGlobalData.get().mapLocalPicSelect.size() == 0) {
                        OPOToast.show(R.drawable.ic_warning, R.string.pls_select_photo);
                    } else {
                        // 删除二次确认对话框
                        removeDialog.show();
                    }
                    break;
                case R.id.system_album_max_desc_ll:
                    // Hides the limit banner and keeps it hidden for later redraws.
                    showChoiceDesc = false;
                    showMaxChoiceDescLl.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开相似图片清理界面
     */
    private void toClearLikePicActivity() {
        Intent i = null;
        // The loading screen opens when there are no cleared identifiers yet or when UserMgr
        // reports isIdentify; otherwise the result screen opens directly.
        if (ClearLikePicData.get().mapClearedPicIdentify.size() == 0 || UserMgr.get().isIdentify()) {
            i = new Intent(this, ClearLikePicLoadActivity.class);
        } else {
            i = new Intent(this, ClearLikePicActivity.class);
        }
        startActivity(i);
        enterAnim();
    }

    /**
     * 导入图片到保险箱
     */
    private void importPhotoToPrivaryAlbum() {
        // Returns the selected documents to the caller that opened this screen for a privacy
        // album. The progress dialog is shown and dismissed in the same call.
        if (SystemAlbumGlobalData.get().mapLocalPicSelect.size() == 0) {
            OPOToast.show(R.drawable.ic_warning, R.string.pls_select_photo);
        } else {
            // The list follows the selection map's key iteration order.
            Iterator<String> it = SystemAlbumGlobalData.get().mapLocalPicSelect.keySet().iterator();
            progressDialog.show();
            List<AlbumDoc> lstSelectDoc = new ArrayList<AlbumDoc>();
            while (it.hasNext()) {
                lstSelectDoc.add(SystemAlbumGlobalData.get().mapLocalPicSelect.get(it.next()));
            }

            Intent i = new Intent();
            i.putExtra("pic_list", (Serializable) lstSelectDoc);
            setResult(Activity.RESULT_OK, i);
            progressDialog.dismiss();
            finish();
            exitAnim();
        }
    }

    /**
     * 分享图片到保险箱
     */
    private void shareToPrivacyAlbum() {
        List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
        for (AlbumDoc albumDoc : SystemAlbumGlobalData.get().mapLocalPicSelect.values()) {
            albumDocs.add(albumDoc);
        }
        // The handler is opened only to count the user's privacy albums and is closed before the
        // next screen starts. A count of zero leads to password creation with isCreate, otherwise
        // to password entry. Either result returns under request code 170.
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(this, UserMgr.get().uInfo.userId);
        handler.create();
        Intent i;
        if (handler.getAlbumCount() != 0) {
            i = new Intent(this, PrivacyPassWordActivity.class);
        } else {
            i = new Intent(this, CreatePassWordActivity.class);
            i.putExtra("isCreate", true);
        }
        handler.close();
        i.putExtra("albumDoc", (Serializable) albumDocs);
        startActivityForResult(i, 170);
    }
}
