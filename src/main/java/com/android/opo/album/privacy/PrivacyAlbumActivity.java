/*
 * Shows a password-keyed private photo album as a scrolling list that switches between a day view
 * and a month view, and imports photos chosen from the system gallery into it. Album records and
 * docs go through PrivacyAlbumDataHandler, and refreshUI reads a cursor of the album's docs that
 * DealDataTask turns into the row lists both adapters share. An import runs copyAllFile, whose
 * worker thread copies each file into the album directory under a hash-derived name and reports
 * progress to mHandler. On success mHandler records the docs and offers to remove the originals.
 * Broadcasts and the camera-plus-location path end by calling refreshUI again, while the settings
 * screen returns an updated album.
 */
package com.android.opo.album.privacy;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumGroup;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthGroup;
import com.android.opo.album.life.LifeAlbumGroup;
import com.android.opo.album.system.SystemAlbumDeleteDocTask;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.gallery.PrivacyGalleryActivity;
import com.android.opo.home.Address;
import com.android.opo.location.BaiduLocation;
import com.android.opo.location.BaiduLocationCallBack;
import com.android.opo.login.UserMgr;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOInputDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.BatchLocation;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds two display lists built from the same cursor data, one per view mode, plus a saved scroll
 * position for each, so switching modes returns to where the user was.
 */
public class PrivacyAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler; they are negative so they never collide with the 0 to 99
     * percentages the copy thread also posts as message codes.
     */
    private static final int SUCCESS = -1;
    private static final int FAIL = -2;

    /**
     * Handles doc removal and addition broadcasts; registered in onCreate and unregistered in
     * onDestroy.
     */
    private UpdateReceiver receiver;

    /**
     * currState holds one of these two values and decides which adapter the list uses and which
     * saved position pair is updated or restored.
     */
    private static int DAY_STATE = 0;
    private static int MONTH_STATE = 1;
    private int currState;

    /**
     * The album whose password keys every data-handler call; it is replaced when the settings
     * screen returns a new one.
     */
    private PrivacyAlbum album;
    private OPOProgressDialog progressDialog;
    private PrivacyAlbumDataHandler dataHandler;

    private BaiduLocation location;
    private PrivacyCameraHandler cameraHandler;

    private TitleBar4Controler titleBar4Controler;
    private View noPhotoTipsView;
    private TextView photoCountText;
    private LinearLayout addBtn;
    private ImageView changeStateBtn;
    private LinearLayout noticeLL;

    private ListView listView;

    private PrivacyAlbumDayListAdapter dayAdapter;
    private PrivacyAlbumMonthListAdapter monthAdapter;
    /**
     * Rows for the adapters: each list mixes group headers with fixed-width doc arrays padded with
     * null, and DealDataTask clears and refills them in place so the adapters keep the same list
     * objects.
     */
    private List<Object> dayDisplayData;
    private List<Object> monthDisplayData;
    /**
     * Every doc in cursor order, used to hand the full list to the gallery and to find the clicked
     * position.
     */
    private List<AlbumDoc> lstDayDoc;

    /**
     * Saved first visible row and its top offset for each view; changeStateTwo saves one pair and
     * restores the other, and DealDataTask restores the current pair after a reload.
     */
    private int monthSelection;
    private int monthSelectionY;
    private int daySelection;
    private int daySelectionY;

    private Bundle bundle;

    private BatchLocation batchLocation;

    private boolean isFirst;

    // 从系统相册中导入的图片列表
    List<AlbumDoc> lstSelectPhoto;
    /**
     * True only when the import list came in the launching intent; it makes removal of originals
     * go through SystemAlbumDeleteDocTask instead of deleting files directly.
     */
    private boolean isFromSystem;
    private OPOConfirmDialog confirmDialog;
    private DealDataTask dealDataTask;

    private OPOProgressDialog copyDialog;


    /**
     * isCopy is cleared by the stop dialog or a copy error and polled by copyFile for each chunk;
     * the size fields are byte counts for the whole import, where copySuccessSize sums finished
     * files and currentCopySize covers the file in progress.
     */
    private boolean isCopy = false;
    private long currentCopySize = 0;
    private long totalCopySize = 0;
    private long copySuccessSize = 0;
    private int progress = 0;

    /**
     * Created on the main thread, so its messages run there; the copy thread posts SUCCESS, FAIL
     * or a percentage here instead of touching views itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes of 100 and above are dropped, so the progress text never reaches 100;
            // completion is signalled by SUCCESS instead.
            if (msg.what >= 100) {
                return;
            }
            if (msg.what == SUCCESS) {
                copyConfirmDialog.dismiss();
                // insertCopyData must run before refreshUI so that the cursor already includes the
                // imported docs.
                insertCopyData();
                copyDialog.setTxtContentGone();
                copyDialog.dismiss();
                progress = 0;
                isCopy = false;
                refreshUI();
                ActionStat.privacyAlbumActionStat(PrivacyAlbumActivity.this, 10001, "privacy_album_upload", lstSelectPhoto.size());
                // 保留系统相册
                confirmDialog.setButton(R.string.keep, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        // Keeping the originals still clears the shared gallery selection so the
                        // picker starts fresh.
                        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                        SystemAlbumGlobalData.get().isSelecting = false;
                    }

                    @Override
                    public void onRightBtnClick() {
                        removeSystemAlbumPhotos(deletePhotos);
                    }
                });
                confirmDialog.show();
            } else if (msg.what == FAIL) {
                copyConfirmDialog.dismiss();
                copyDialog.dismiss();
                progress = 0;
                OPOToast.show(R.drawable.ic_warning, R.string.save_fail);
            } else {
                // Any other code is a percentage, shown both in the progress dialog and in the
                // stop confirmation text; for example, a post of 42 puts 42 in both.
                progress = msg.what;
                copyConfirmDialog.setMessage(getString(R.string.stop_copy_desc, progress));
                copyDialog.setTxtProgress(getString(R.string.copy_progress, msg.what));
            }
        }
    };

    private OPOConfirmDialog copyConfirmDialog;

    /**
     * Source paths of the last import, kept so the originals can be removed from the system
     * gallery.
     */
    private List<String> deletePhotos;

    /**
     * Runs on the main thread because it builds and shows dialogs; the sizing loop finishes before
     * the worker starts, so totalCopySize is final when copyFile divides by it.
     */
    private void copyAllFile() {
        totalCopySize = 0;
        currentCopySize = 0;
        copySuccessSize = 0;
        copyDialog = new OPOProgressDialog(this);
        // Pressing back while the copy dialog shows opens the stop confirmation and consumes the
        // key, so back alone does not dismiss the copy dialog.
        copyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isTop = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && copyDialog.isShowing()) {
                    isTop = true;
                    copyConfirmDialog.show();
                }
                return isTop;
            }
        });
        isCopy = true;
        copyDialog.show();
        // Sums bytes over all sources; a type 3 doc counts both its detailPic file and its topPic
        // file, because the worker copies both.
        for (AlbumDoc albumDoc : lstSelectPhoto) {
            File file;
            if (albumDoc.type == 3) {
                file = new File(albumDoc.topPic.topUrl);
                if (new File(albumDoc.detailPic.url).exists()) {
                    totalCopySize += new File(albumDoc.detailPic.url).length();
                }
            } else {
                file = new File(albumDoc.detailPic.url);

            }
            if (file.exists()) {
                totalCopySize += file.length();
            } else {
                totalCopySize = 1;
            }
        }
        // Worker thread: copies every selected doc in list order, then posts SUCCESS only if no
        // stop or error cleared isCopy along the way.
        Thread thread = new Thread() {
            public void run() {
                String dirPath = FileMgr.getPrivacyAlbumDocDir(PrivacyAlbumActivity.this, UserMgr.get().uInfo.userId, password);
                for (AlbumDoc albumDoc : lstSelectPhoto) {
                    // Each imported doc is stamped with the current time in seconds, so imports
                    // group under today's date rather than their original date.
                    albumDoc.time = (int) (System.currentTimeMillis() / 1000);
                    String srcPath, destPath;
                    if (albumDoc.type == 3) {
                        srcPath = albumDoc.topPic.topUrl;
                        String videoImgPath = albumDoc.detailPic.url;
                        // Destination names are the decimal hashCode of the source path, so a path
                        // hashing to -12345 becomes dirPath/-12345; insertCopyData and the stop
                        // handler derive the same name.
                        String videoDestPath = dirPath + File.separator + String.valueOf(videoImgPath.hashCode());
                        copyFile(videoImgPath, videoDestPath);
                    } else {
                        srcPath = albumDoc.detailPic.url;
                    }
                    destPath = dirPath + File.separator + String.valueOf(srcPath.hashCode());
                    copyFile(srcPath, destPath);
                }
                if (isCopy) {
                    mHandler.sendEmptyMessage(SUCCESS);
                }
            }
        };
        thread.start();
    }

    /**
     * Copies one file in 1 KB chunks and reports overall progress at most every 1.5 seconds; a
     * missing source is skipped and adds nothing to copySuccessSize. Called on the copy thread.
     */
    public void copyFile(String srcFile, String destFile) {
        File old = new File(srcFile);
        // currentCopySize restarts at zero for each file, so the percentage adds only this file's
        // written bytes to the finished total.
        if (old.exists()) {
            currentCopySize = 0;
        } else {
            return;
        }
        File copy = new File(destFile);
        long startTime = System.currentTimeMillis();
        try {
            RandomAccessFile rafRead = new RandomAccessFile(old, "r");
            RandomAccessFile rafWrite = new RandomAccessFile(copy, "rw");
            int len;
            byte[] bytes = new byte[1024];
            while ((len = rafRead.read(bytes)) != -1) {
                // Checked for every chunk so that a stop from the confirmation dialog ends the
                // copy promptly.
                if (!isCopy) {
                    return;
                }
                rafWrite.write(bytes, 0, len);
                currentCopySize = rafWrite.length();
                if (System.currentTimeMillis() - startTime > 1500) {
                    startTime = System.currentTimeMillis();
                    // Percentage of bytes done over the whole import; for example, with 4000 bytes
                    // in total, 1000 already finished and 1024 written here, (2024 * 100) / 4000 =
                    // 50 is posted.
                    mHandler.sendEmptyMessage((int) (((copySuccessSize + currentCopySize) * 100) / totalCopySize));
                }
            }
            System.out.println("复制完成");
            // Counted only after the whole file is written, so the next file's progress starts
            // from this sum.
            copySuccessSize += rafWrite.length();
            rafRead.close();
            rafWrite.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isCopy = false;
            mHandler.sendEmptyMessage(FAIL);
        } catch (IOException e) {
            e.printStackTrace();
            isCopy = false;
            mHandler.sendEmptyMessage(FAIL);
        }
    }

    /**
     * Records each imported doc in the album and swaps its source paths for the hashed names the
     * copy thread used, so later lookups under getDocDirPath find the copied files. Runs on the
     * main thread after SUCCESS.
     */
    private void insertCopyData() {
        deletePhotos = new ArrayList<>();
        ActionStat.privacyAlbumActionStat(this, 90000, "sid.test.system.to.privacy", lstSelectPhoto.size());
        for (AlbumDoc albumDoc : lstSelectPhoto) {
            if (albumDoc.type == 3) {
                // The original paths are captured before the rewrite below, for removal from the
                // system gallery.
                deletePhotos.add(albumDoc.topPic.topUrl);
            } else {
                deletePhotos.add(albumDoc.detailPic.url);
            }
            // url becomes the hash string of the old path, which matches the copied file's name;
            // fileId is then the hash of that new string.
            albumDoc.detailPic.url = String.valueOf(albumDoc.detailPic.url.hashCode());
            albumDoc.detailPic.fileId = String.valueOf(albumDoc.detailPic.url.hashCode());
            if (albumDoc.type == 3) {
                albumDoc.topPic.topUrl = String.valueOf(albumDoc.topPic.topUrl.hashCode());
                albumDoc.topPic.fileId = String.valueOf(albumDoc.topPic.topUrl.hashCode());
                if (albumDoc.type == 3) {
                    ActionStat.privacyAlbumActionStat(PrivacyAlbumActivity.this, 10050, "sid_privacy_to_video", 1);
                }
            }
            // Each doc is inserted under the current password, so it lands in the album this
            // screen shows.
            dataHandler.insert(password, albumDoc);
        }
    }

    /**
     * 移除系统相册的图片
     */
    private void removeSystemAlbumPhotos(List<String> selectImageList) {
        // With isFromSystem the removal is handed to SystemAlbumDeleteDocTask; otherwise each
        // listed path is deleted here from disk and from MediaStore by its _data column.
        if (isFromSystem) {
            SystemAlbumDeleteDocTask deleteDocTask = new SystemAlbumDeleteDocTask(this) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);

                    // Only a successful task clears the selection and broadcasts refreshes to the
                    // system album screens.
                    if (aBoolean) {
                        progressDialog.dismiss();

                        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                        SystemAlbumGlobalData.get().isSelecting = false;

                        // 成功的提示
                        OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
                        // 时间排序
                        sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                        // 地址排序
                        sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
                        // 移除
                        Intent intent = new Intent("act.system.album.remove");
                        sendBroadcast(intent);
                    }
                }
            };
            deleteDocTask.execute();
        } else {
            ContentResolver resolver = getContentResolver();
            String detailPath;
            for (int i = 0; i < selectImageList.size(); i++) {
                detailPath = selectImageList.get(i);
                // delete file first
                new File(detailPath).delete();
                // then the database
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{detailPath});
            }
            // Clears the shared picker selection after direct deletion, as the delegated path does
            // on success.
            SystemAlbumGlobalData.get().clearSelectorData();
        }
    }

    /**
     * Album password from the launching intent; it keys the album lookup, the doc table and the
     * doc directory, and it is replaced by the settings result.
     */
    String password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        password = getIntent().getStringExtra("pw");

        dayDisplayData = new ArrayList<>();
        monthDisplayData = new ArrayList<>();
        lstDayDoc = new ArrayList<>();

        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("act.privacy_album_remove");
        filter.addAction("act.privacy_album_add_doc");
        // From API 33 on the receiver is registered as not exported, so only broadcasts from this
        // app reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // The handler is created for the signed-in user before the password default is applied;
        // the store for this password is created further down only when it is missing.
        dataHandler = new PrivacyAlbumDataHandler(this, UserMgr.get().uInfo.userId);
        dataHandler.create();

        // An absent or empty pw extra falls back to a fixed default password.
        if (TextUtils.isEmpty(password)) password = "1234";

        setContentView(R.layout.privacy_album);

        // The right icon opens settings, which returns an updated album through request code 130.
        titleBar4Controler = new TitleBar4Controler(this) {
            @Override
            public void onClickRightIc1() {
                toSettingActivity();
            }
        };
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);

        int padding = AppInfoMgr.get().convertDip2Px(10);
        titleBar4Controler.rightImage.setImageResource(R.drawable.ic_setting);
        titleBar4Controler.rightImage.setPadding(padding, 0, padding, 0);

        photoCountText = (TextView) findViewById(R.id.text_photo_count);

        LinearLayout photoParent = (LinearLayout) findViewById(R.id.album_photo_parent);
        // Aligns the photo count to the right because the member area is hidden for this album.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoParent.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.album_member_parent).setVisibility(View.GONE);
        changeStateBtn = (ImageView) findViewById(R.id.change_state_btn);
        changeStateBtn.setOnClickListener(this);

        addBtn = (LinearLayout) findViewById(R.id.bottom_parent);
        addBtn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setCacheColorHint(0);

        // Built once and reused for the keep-or-remove prompt after each import.
        confirmDialog = new OPOConfirmDialog(PrivacyAlbumActivity.this);
        confirmDialog.setTitle(R.string.save_to_privacy_title);
        confirmDialog.setMessage(R.string.save_to_privacy_msg);

        // Both adapters share the activity's lists and pass clicks and the doc directory lookup
        // back here, so files resolve against the current album password.
        dayAdapter = new PrivacyAlbumDayListAdapter(this, dayDisplayData) {
            @Override
            protected void onClickAlbumDayDoc(String docId) {
                PrivacyAlbumActivity.this.onClickAlbumDayDoc(docId);
            }

            @Override
            public String getDocParentPath() {
                return PrivacyAlbumActivity.this.getDocDirPath();
            }
        };
        monthAdapter = new PrivacyAlbumMonthListAdapter(this, monthDisplayData) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
                PrivacyAlbumActivity.this.onClickAlbumMonthDoc(doc);
            }

            @Override
            public String getDocParentPath() {
                return PrivacyAlbumActivity.this.getDocDirPath();
            }
        };

        noPhotoTipsView = findViewById(R.id.none_photo_layout);

        // An album found for the password is reused; otherwise a new unsaved one is named after
        // the count of existing albums plus one, so two existing albums give the suffix -3.
        // refreshUI at the end of onCreate saves it.
        album = dataHandler.searchAlbum(password);
        if (album == null) {
            album = new PrivacyAlbum().init(PrivacyAlbumActivity.this, password);
            int albumNum = dataHandler.getAlbumCount() + 1;
            album.name = String.format("%s-%d", getString(R.string.privacy_album), albumNum);
        }
        titleBar4Controler.centerTxt.setText(album.name);
        listView.setAdapter(dayAdapter);
        currState = DAY_STATE;

        // 接收选择的导入List
        lstSelectPhoto = (List<AlbumDoc>) getIntent().getSerializableExtra("pic_list");
        // An import list in the intent starts copying at once; otherwise, if no store exists for
        // this password yet, it is created, after a prompt to bind an email when none is saved for
        // the user.
        if (lstSelectPhoto != null) {
            // 从系统导入
            isFromSystem = true;
            copyAllFile();
        } else if (!dataHandler.exists(password)) {
            String prefURI = "user_account";
            SharedPreferences sharedPreferences = OPOTools.getSharePreferences(this, prefURI);
            // The saved email is keyed by the user id plus _email, and an empty value means none
            // is bound.
            String email = sharedPreferences.getString(UserMgr.get().uInfo.userId + "_email", "");
            if (email.equals("")) {
                final OPOInputDialog inputDialog = new OPOInputDialog(this, R.string.bind_email_find_pw_easy, R.string.find_pw_email);
                inputDialog.setButton(R.string.un_bind_privacy_email, R.string.bind_privacy_email, new OPOInputDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                    }

                    @Override
                    public void onRightBtnClick() {
                        String email = inputDialog.getContent();

                        // The format check result picks the branch: 0 stores the email on the
                        // album and saves the album, while 1 and 2 show a warning for an empty or
                        // malformed address.
                        int result = OPOTools.emailFormat(email);
                        switch (result) {
                            case 0:
                                inputDialog.setIsNeedDismiss(false);
                                album.email = email;
                                dataHandler.insert(album);
                                ActionStat.privacyAlbumActionStat(PrivacyAlbumActivity.this, 10010, "privacy_album_bind_email", 1);
                                break;

                            case 1:
                                inputDialog.setIsNeedDismiss(true);
                                OPOToast.show(R.drawable.ic_warning, R.string.empty_email);
                                break;

                            case 2:
                                inputDialog.setIsNeedDismiss(true);
                                OPOToast.show(R.drawable.ic_warning, R.string.email_error_format);
                                break;

                             default:
                                break;
                        }
                    }
                });
                inputDialog.show();
            }
            // Runs whether or not the email prompt is shown, and before the user answers it.
            dataHandler.create(password);
        }

        // Stop confirmation used both by the back key during copying and by the progress updates;
        // its right button cancels the import.
        copyConfirmDialog = new OPOConfirmDialog(this);

        copyConfirmDialog.setButton(getString(R.string.cancel), getString(R.string.stop_copy), new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {

            }

            @Override
            public void onRightBtnClick() {
                // Clearing isCopy first makes the copy thread stop at its next chunk and skip
                // SUCCESS, before the copied files are removed.
                isCopy = false;
                if (copyConfirmDialog.isShowing()) {
                    String dirPath = FileMgr.getPrivacyAlbumDocDir(PrivacyAlbumActivity.this, UserMgr.get().uInfo.userId, password);
                    // Recomputes each destination with the same hash naming as the copy thread and
                    // deletes whatever exists, including files that finished copying, so a stopped
                    // import leaves none of its files in the album directory.
                    for (AlbumDoc albumDoc : lstSelectPhoto) {
                        albumDoc.time = (int) (System.currentTimeMillis() / 1000);
                        String srcPath, destPath;
                        if (albumDoc.type == 3) {
                            srcPath = albumDoc.topPic.topUrl;
                            String videoImgPath = albumDoc.detailPic.url;
                            String videoDestPath = dirPath + File.separator + String.valueOf(videoImgPath.hashCode());
                            if (new File(videoDestPath).exists()) {
                                new File(videoDestPath).delete();
                            }
                        } else {
                            srcPath = albumDoc.detailPic.url;
                        }
                        destPath = dirPath + File.separator + String.valueOf(srcPath.hashCode());
                        if (new File(destPath).exists()) {
                            new File(destPath).delete();
                        }
                    }
                    copyDialog.dismiss();
                }
            }
        });

        // Loads the list for the album; this also saves the album record with its current doc
        // count.
        refreshUI();
    }

    /**
     * Shows the notice bar while the per-device counter, 3 by default, is above zero and the album
     * has docs, counting down once per showing; the fourth call finds 0 and hides it. Tapping the
     * bar hides it for this visit.
     */
    private void dealWithNotice() {
        noticeLL = (LinearLayout) findViewById(R.id.album_notice);
        String prefName = "device_data";
        SharedPreferences sharedPreferences = OPOTools.getSharePreferences(this, prefName);
        int count = sharedPreferences.getInt("privacy_notice_count", 3);

        if (count <= 0) {
            noticeLL.setVisibility(View.GONE);
        } else {
            if (lstDayDoc.size() > 0) {
                noticeLL.setVisibility(View.VISIBLE);
                count--;
                SharedPreferences.Editor editor = OPOTools.getEditor(this, prefName);
                editor.putInt("privacy_notice_count", count);
                editor.commit();
            }
        }
        noticeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the album to the settings screen; a result under 130 replaces album and password.
     */
    private void toSettingActivity() {
        Intent i = new Intent(this, PrivacyAlbumSettingActivity.class);
        i.putExtra("album", album);
        startActivityForResult(i, 130);
        enterAnim();
    }


    /**
     * Doc files live in a directory derived from the user id and the album password, so a changed
     * password points lookups at a different directory.
     */
    private String getDocDirPath() {
        return FileMgr.getPrivacyAlbumDocDir(this, UserMgr.get().uInfo.userId, album.password);
    }

    /**
     * Deletes a doc file by name only when its canonical path lies inside the doc directory; a
     * name like ../x resolves outside and is left alone. Null names are ignored.
     */
    private void deleteDocFile(String name) {
        if (name == null) {
            return;
        }
        String dirPath = getDocDirPath();
        File file = new File(dirPath + File.separator + name);
        try {
            String base = new File(dirPath).getCanonicalPath();
            if (file.getCanonicalPath().startsWith(base + File.separator)) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the day row holding the tapped month doc, stores it as the day position with zero
     * offset, and switches views through changeStateTwo, which then restores that position.
     */
    private void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
        for (int i = 0; i < dayDisplayData.size(); i++) {
            Object item = dayDisplayData.get(i);
            if (item instanceof AlbumDoc[]) {
                AlbumDoc[] docRow = (AlbumDoc[]) item;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null) {
                        if (docRow[j].docId.equals(doc.id)) {
                            daySelectionY = 0;
                            daySelection = i;
                            changeStateTwo();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 点击图片进入浏览页面
     */
    public void onClickAlbumDayDoc(String docId) {
        // The shared list under albumDocList is rebuilt from lstDayDoc in full, in cursor order,
        // and clickPos is the first index whose docId matches, or -1 when none does.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");

        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
        int clickPos = -1;
        for (int i = 0; i < lstDayDoc.size(); i++) {
            AlbumDoc doc = lstDayDoc.get(i);
            if (clickPos == -1 && doc.docId.equals(docId)) {
                clickPos = i;
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(doc);
        }
        Intent i = new Intent(this, PrivacyGalleryActivity.class);
        i.putExtra("position", clickPos);
        i.putExtra("album", album);
        startActivityForResult(i, 110);
        enterAnim();
    }

    /**
     * Handles three request codes: 120 runs the camera handler and then location, 157 imports the
     * docs the picker returned, and 130 takes the album back from settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120 && resultCode == RESULT_OK) {
            // 重置列表位置
            daySelection = 0;
            // Positions are reset so the reloaded list opens at the top.
            daySelectionY = 0;
            monthSelection = 0;
            monthSelectionY = 0;

            // Shown here and dismissed either by the reload after the address arrives or by a
            // location error.
            progressDialog.show();
            cameraHandler = new PrivacyCameraHandler(this, UserMgr.get().uInfo.userId, album.password) {
                @Override
                protected void onSuccess() {
                    // Starts a location request for the handler's image; LocationListener saves
                    // that doc once the address is known.
                    location = new BaiduLocation(PrivacyAlbumActivity.this, new LocationListener(image));
                    location.start();
                }
            };
            cameraHandler.execute();
        } else if (requestCode == 157 && resultCode == RESULT_OK) {
            // 选图片
            SystemAlbumGlobalData.get().displayType = 0;
            lstSelectPhoto = (List<AlbumDoc>) data.getSerializableExtra("pic_list");
            // 后台启动一个拷贝文件线程
            copyAllFile();
        } else if (requestCode == 130 && resultCode == RESULT_OK) {
            // The returned album replaces the current one, and its password becomes the key for
            // later lookups.
            album = (PrivacyAlbum) data.getSerializableExtra("album");
            password = album.password;
            titleBar4Controler.centerTxt.setText(album.name);
        }
    }

    /**
     * Counts the album's docs, saves that count into the album record and shows it, then either
     * shows the empty view or hands the cursor to DealDataTask, which closes it after building
     * both lists.
     */
    private void refreshUI() {
        Cursor cursor = dataHandler.getCursor(album.password);

        int count = cursor.getCount();
        album.docNum = count;
        photoCountText.setText(String.valueOf(album.docNum));
        dataHandler.insert(album);

        if (count <= 0) {
            listView.setVisibility(View.INVISIBLE);
            noPhotoTipsView.setVisibility(View.VISIBLE);
            cursor.close();
        } else {
            listView.setVisibility(View.VISIBLE);
            noPhotoTipsView.setVisibility(View.INVISIBLE);
            dealDataTask = new DealDataTask(cursor);
            dealDataTask.execute();
        }
    }

    // 选照片
    private void toSelectPic() {
        SystemAlbumGlobalData.get().selectMulitPhotoHadAlbum(this, album, 1, 157);
    }

    /**
     * Swaps adapters: saves the visible row and its top offset for the view being left, then
     * restores the saved pair of the other view. Does nothing while the list has no child views.
     */
    private void changeStateTwo() {
        View v = listView.getChildAt(0);
        if (v != null) {
            if (currState == DAY_STATE) { // 现在是日
                daySelection = listView.getFirstVisiblePosition();
                daySelectionY = v == null ? 0 : v.getTop();
                currState = MONTH_STATE;
                changeStateBtn.setImageResource(R.drawable.ic_album_month_state);
                listView.setAdapter(monthAdapter);
                listView.setSelectionFromTop(monthSelection, monthSelectionY);
            } else {
                monthSelection = listView.getFirstVisiblePosition();
                monthSelectionY = v == null ? 0 : v.getTop();
                currState = DAY_STATE;
                changeStateBtn.setImageResource(R.drawable.ic_album_day_state);
                listView.setAdapter(dayAdapter);
                listView.setSelectionFromTop(daySelection, daySelectionY);
            }
        }
    }

    /**
     * Before switching, reads the data tagged on the first visible row and moves the target view's
     * saved position to matching content, by the same doc id or the same yyyy-MM month.
     */
    private void changeState() {
        Object object;
        View v = listView.getChildAt(0);
        if (v != null) {
            object = v.getTag(R.id.adapter_data);
            if (object != null) {
                if (object instanceof AlbumMonthDoc[]) {
                    AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) object;
                    if (albumMonthDocs != null && albumMonthDocs[0] != null) {
                        dealMonthDocToDay(albumMonthDocs);
                    }
                } else if (object instanceof AlbumMonthGroup) {
                    AlbumMonthGroup albumMonthGroup = (AlbumMonthGroup) object;
                    dealMonthGroupToDay(albumMonthGroup);
                } else if (object instanceof AlbumDoc[]) {
                    AlbumDoc[] albumDocs = (AlbumDoc[]) object;
                    if (albumDocs != null && albumDocs[0] != null) {
                        dealDayDocToMonth(albumDocs);
                    }
                } else if (object instanceof AlbumGroup) {
                    AlbumGroup albumGroup = (AlbumGroup) object;
                    dealDayGroupToMonth(albumGroup);
                }
            }
            changeStateTwo();
        }
    }

    /**
     * Sets the day position, with zero offset, to a row holding a doc whose time falls in the
     * group's yyyy-MM month.
     */
    private void dealMonthGroupToDay(AlbumMonthGroup albumMonthGroup) {
        for (int i = 0; i < dayDisplayData.size(); i++) {
            Object item = dayDisplayData.get(i);
            if (item instanceof AlbumDoc[]) {
                AlbumDoc[] docRow = (AlbumDoc[]) item;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null) {
                        if (albumMonthGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(docRow[j].time, "yyyy-MM"))) {
                            daySelectionY = 0;
                            daySelection = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on the id of the first doc in the visible month row.
     */
    private void dealMonthDocToDay(AlbumMonthDoc[] albumMonthDocs) {
        if (albumMonthDocs != null && albumMonthDocs.length > 0) {
            for (int i = 0; i < dayDisplayData.size(); i++) {
                Object item = dayDisplayData.get(i);
                if (item instanceof AlbumDoc[]) {
                    AlbumDoc[] docRow = (AlbumDoc[]) item;
                    for (int j = 0; j < docRow.length; j++) {
                        if (docRow[j] != null) {
                            if (docRow[j].docId.equals(albumMonthDocs[0].id)) {
                                daySelectionY = 0;
                                daySelection = i;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the month position to the row containing the first doc of the visible day row.
     */
    private void dealDayDocToMonth(AlbumDoc[] albumDocs) {
        for (int i = 0; i < monthDisplayData.size(); i++) {
            Object item = monthDisplayData.get(i);
            if (item instanceof AlbumMonthDoc[]) {
                AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) item;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null) {
                        if (docRow[j].id.equals(albumDocs[0].docId)) {
                            monthSelectionY = 0;
                            monthSelection = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the month position to a month row holding a doc from the same yyyy-MM month as the
     * visible day header.
     */
    private void dealDayGroupToMonth(AlbumGroup albumGroup) {
        for (int i = 0; i < monthDisplayData.size(); i++) {
            Object item = monthDisplayData.get(i);
            if (item instanceof AlbumMonthDoc[]) {
                AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) item;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null) {
                        if (albumGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(docRow[j].time, "yyyy-MM"))) {
                            monthSelectionY = 0;
                            monthSelection = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * change_state_btn switches views and bottom_parent opens the picker with request code 157.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_state_btn:
                changeState();
                break;

            case R.id.bottom_parent:
                toSelectPic();
                break;

            default:
                break;
        }
    }

    /**
     * Clears the shared doc list, closes the data handler, and stops the receiver and the location
     * work started by this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        dataHandler.close();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (location != null) location.stop();
        if (batchLocation != null) batchLocation.cancel();

    }

    /**
     * Builds both display lists from the cursor; doInBackground only returns true, so the building
     * runs on the main thread in onPostExecute.
     */
    private class DealDataTask extends AsyncTask<Void, Integer, Boolean> {

        private Cursor cursor;

        private DealDataTask(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog already shown by the camera path is left as it is.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Both passes rewind the cursor, so they can share it; it is closed only after both
            // have run.
            dealDayList();
            dealMonthList();
            cursor.close();
            progressDialog.dismiss();

            // Only the visible adapter is notified; the other reads its rebuilt list when it is
            // set on the list again.
            if (currState == DAY_STATE) {
                dayAdapter.notifyDataSetChanged();
                listView.setSelectionFromTop(daySelection, daySelectionY);
            } else {
                monthAdapter.notifyDataSetChanged();
                listView.setSelectionFromTop(monthSelection, monthSelectionY);
            }

            if (!isFirst) {
                isFirst = true;
            }
        }

        private AlbumGroup getAlbumDayEndKey() {
            AlbumGroup group = null;
            for (int i = dayDisplayData.size() - 1; i > 0; i--) {
                Object item = dayDisplayData.get(i);
                if (item instanceof AlbumGroup) {
                    group = (AlbumGroup) item;
                    break;
                }
            }
            return group;
        }

        /**
         * Groups docs by yyyy-MM-dd in cursor order and lays out each group as a header followed
         * by rows of column docs, padded with null at the end.
         */
        private void dealDayList() {
            List<AlbumGroup> outLstKey;
            Map<AlbumGroup, List<AlbumDoc>> outMapDoc;

            dayDisplayData.clear();
            lstDayDoc.clear();
            outLstKey = new ArrayList<>();
            outMapDoc = new HashMap<>();

            // Rewinds so the scan starts at the first row even if the cursor was read before.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AlbumDoc doc = dataHandler.getDayDocByCursor(cursor, password);
                lstDayDoc.add(doc);
                LifeAlbumGroup group = new LifeAlbumGroup();
                group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
                // outLstKey keeps groups in first-seen order, which the HashMap alone does not
                // keep.
                if (!outMapDoc.containsKey(group)) {
                    outLstKey.add(group);
                    outMapDoc.put(group, new ArrayList<AlbumDoc>());
                }
                outMapDoc.get(group).add(doc);
            }

            int column = dayAdapter.getColumn();
            AlbumGroup endGroup = getAlbumDayEndKey();
            for (int i = 0; i < outLstKey.size(); i++) {
                AlbumGroup group = outLstKey.get(i);
                if (i != 0 || !group.equals(endGroup)) {
                    dayDisplayData.add(group);
                }
                int size = outMapDoc.get(group).size();
                // Row count rounds up; for example, 7 docs with 3 columns give ceil(7 / 3) = 3
                // rows, the last holding one doc and two nulls.
                int totalRow = (int) Math.ceil((float) size / column);
                for (int r = 0; r < totalRow; r++) {
                    AlbumDoc[] docRow = new AlbumDoc[column];
                    for (int c = 0; c < column; c++) {
                        int index = column * r + c;
                        AlbumDoc doc = null;
                        if (index < size) {
                            doc = outMapDoc.get(group).get(index);
                        }
                        docRow[c] = doc;
                    }
                    dayDisplayData.add(docRow);
                }
            }
        }

        private AlbumMonthGroup getAlbumMonthEndKey() {
            AlbumMonthGroup group = null;
            for (int i = monthDisplayData.size() - 1; i >= 0; i--) {
                Object item = monthDisplayData.get(i);
                if (item instanceof AlbumMonthGroup) {
                    group = (AlbumMonthGroup) item;
                    break;
                }
            }
            return group;
        }

        /**
         * Same layout as the day list but grouped by yyyy-MM month, and within a month consecutive
         * docs of the same day collapse into one entry.
         */
        private void dealMonthList() {
            List<AlbumMonthGroup> outLstKey;
            Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc;
            monthDisplayData.clear();
            outLstKey = new ArrayList<>();
            outMapDoc = new HashMap<>();

            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AlbumMonthDoc doc = dataHandler.getMonthDocByCursor(cursor, password);
                AlbumMonthGroup group = new AlbumMonthGroup();
                group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM");
                if (!outMapDoc.containsKey(group)) {
                    outLstKey.add(group);
                    outMapDoc.put(group, new ArrayList<AlbumMonthDoc>());
                }
                List<AlbumMonthDoc> lstDoc = outMapDoc.get(group);
                int size = lstDoc.size();
                // Only the last entry is compared, so same-day docs merge only when they are
                // adjacent in cursor order; docs on the 5th, 5th and 6th give two entries, the
                // first with its count raised by one.
                if (size > 0) {
                    String preTime = OPOTools.convertTimeStamp2TimeStr(lstDoc.get(size - 1).time, "yyyy-MM-dd");
                    String currTime = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
                    if (preTime.equals(currTime)) {
                        outMapDoc.get(group).get(size - 1).count++;
                        continue;
                    }
                }
                outMapDoc.get(group).add(doc);
            }

            int column = monthAdapter.getColumn();
            AlbumMonthGroup endGroup = getAlbumMonthEndKey();
            for (int i = 0; i < outLstKey.size(); i++) {
                AlbumMonthGroup group = outLstKey.get(i);
                if (i != 0 || !group.equals(endGroup)) {
                    monthDisplayData.add(group);
                }
                int size = outMapDoc.get(group).size();
                int totalRow = (int) Math.ceil((float) size / column);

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
                    monthDisplayData.add(docRow);
                }
            }
        }
    }

    /**
     * Keeps the database, the doc directory and the list in step with docs removed or added
     * through broadcasts.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("act.privacy_album_remove")) {
                AlbumDoc doc = (AlbumDoc) intent.getSerializableExtra("albumDoc");
                // The row is deleted by detailPic.url, which for imported docs is the hashed file
                // name, and the same name is removed from the doc directory.
                dataHandler.delete(album.password, doc.detailPic.url);
                deleteDocFile(doc.detailPic.url);
                // Type 3 docs also own the topPic file, so that file is deleted too.
                if (doc.type == 3) {
                    deleteDocFile(doc.topPic.topUrl);
                }
                refreshUI();

            } else if (action.equals("act.privacy_album_add_doc")) {
                AlbumDoc doc = (AlbumDoc) intent.getSerializableExtra("albumDoc");
                dataHandler.insert(album.password, doc);
                refreshUI();
            }
        }
    }

    /**
     * Completes the camera path: stores the address on the doc, saves it, writes the picture file
     * and reloads; on error the doc is not saved.
     */
    private class LocationListener implements BaiduLocationCallBack {
        private AlbumDoc doc;

        public LocationListener(AlbumDoc doc) {
            this.doc = doc;
        }

        @Override
        public void onError(int code, String message) {
            // The dialog shown for the camera path is closed here, since no reload follows an
            // error.
            progressDialog.dismiss();
            OPOToast.show(R.drawable.ic_warning, message);
        }

        @Override
        public void getAddress(Address address) {
            doc.address = address;
            dataHandler.insert(album.password, doc);
            // The picture is written to the doc directory under detailPic.url, the same name
            // deleteDocFile later removes.
            String path = getDocDirPath() + File.separator + doc.detailPic.url;
            OPOTools.writePicture(path, doc);
            refreshUI();
        }
    }
}
