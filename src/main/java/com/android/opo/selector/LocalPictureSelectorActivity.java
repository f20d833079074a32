/*
 * Picture selector fed from the device's media store. onCreate starts a background scan that reads
 * every JPEG and PNG newest-first into localImageList. The scan groups them by parent folder name
 * into listGroup, adds an all-pictures entry, then sorts the groups. Results reach the UI thread
 * as handler messages. After the scan, the folder dialog is created and the stored folder index is
 * applied. That either shows every picture or filters localImageList by folder on another thread.
 * The saved scroll position lstSelPos/lstSelY is restored when a grid adapter is installed, then
 * reset to 0.
 */
package com.android.opo.selector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LocalPictureSelectorActivity extends PictureSelectorActivity {

    private static final String TAG = LocalPictureSelectorActivity.class.getSimpleName();

    private List<GroupImage> listGroup;

    /**
     * Maps a folder name to its index in listGroup, so the scan finds an existing group without
     * searching the list.
     */
    private Map<String, Integer> mapPathPos;

    private OPOProgressDialog progressDialog;

    private FolderListDialog foldListDialog;

    private TitleBar3Controler titleBarCtrler;

    private PictureSelectorGridAdapter localAdapter;

    private ListView localListView;

    private List<AlbumDoc> localImageList;

    /**
     * Message codes: START shows progress, SUCCESS builds the folder dialog after a scan, ERROR
     * reports missing storage, and SUCCESS_2 installs a filtered grid.
     */
    private static final int START = 0;

    private static final int SUCCESS = 1;

    private static final int ERROR = 2;
    
    private static final int SUCCESS_2 = 3;

    /**
     * Created while the activity is being constructed on the main thread, so every message from
     * the worker threads is handled on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    progressDialog.show();
                    break;

                case SUCCESS:
                    progressDialog.dismiss();
                    titleBarCtrler.arrowImg.setVisibility(View.VISIBLE);
                    createFoldListDialog();
                    
                    // If no index is stored, folder 0 is shown.
                    int foldIdx = data.getInt("pic_selor_top_idx", 0);
                    // Calling the listener directly runs the same code as a row tap. It does so
                    // even when the index equals the dialog's current selectPos.
                    foldListDialog.mListener.onItemClick(foldIdx);
                    break;

                case ERROR:

                    OPOToast.show(R.drawable.ic_warning, R.string.no_sdcard);
                    break;

                case SUCCESS_2:
                    progressDialog.dismiss();
                    List<AlbumDoc> result = (List<AlbumDoc>) msg.obj;
                    localAdapter = new PictureSelectorGridAdapter(LocalPictureSelectorActivity.this, result);
                    localListView.setAdapter(localAdapter);
                    // The saved scroll position is applied once, then cleared so later folder
                    // switches start at the top.
                    localListView.setSelectionFromTop(lstSelPos, lstSelY);
                    lstSelPos = 0;
                    lstSelY = 0;
                    
                    titleBarCtrler.arrowImg.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // Drops any further queued messages with the same code, so repeated sends collapse
            // into the one just handled.
            handler.removeMessages(msg.what);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);

        listGroup = new ArrayList<GroupImage>();
        mapPathPos = new HashMap<String, Integer>();
        localImageList = new ArrayList<AlbumDoc>();

        localListView = (ListView) findViewById(R.id.local_list_view);
        localListView.setCacheColorHint(0);

        localListView.setDividerHeight(0);
        localListView.setSelector(getResources().getDrawable(R.drawable.bg_blank));

        // The scan's messages cannot run until onCreate returns on the main thread, so
        // titleBarCtrler is assigned before SUCCESS uses it.
        scanAllImages();
        titleBarCtrler = new TitleBar3Controler(this) {
            @Override
            public void onClickCenterTxt() {
                super.onClickCenterTxt();
                // The dialog exists only after a successful scan, so earlier taps on the title
                // just toggle the bar.
                if (foldListDialog != null) {
                    foldListDialog.updateList();
                    foldListDialog.show();
                }
            }
        };
        
        // The arrow stays hidden until a grid or folder list is ready.
        titleBarCtrler.arrowImg.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_photo_selector;
    }

    @Override
    protected void refreshGridView() {
        localAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getCurrScrollPosition() {
        return localListView.getFirstVisiblePosition();
    }

    @Override
    protected int getFoldListIdx() {
        return foldListDialog.selectPos;
    }

    protected final void scanAllImages() {
        Thread task = new Thread() {
            public void run() {
                // Without external storage, only ERROR is sent. The progress dialog is never shown
                // and no groups are built.
                boolean isExist = FileMgr.isExistSDCard();
                if (isExist) {
                    handler.sendEmptyMessage(START);
                    ContentResolver cr = getContentResolver();
                    Map<String, String> mapThumIdPath = searchAllThumbnailPath(cr);
                    
                    // Sorting by DATE_TAKEN descending puts the newest picture first, and the
                    // grouping below makes that picture each folder's cover.
                    Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                            Images.Media.DATA, Images.Media._ID, Images.Media.DATE_TAKEN, Images.Media.LATITUDE,
                            Images.Media.LONGITUDE, Images.Media.ORIENTATION }, "mime_type=? or mime_type=?",
                            new String[] { "image/jpeg", "image/png" }, Images.Media.DATE_TAKEN + " DESC");

                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                            // Media-store rows whose file no longer exists are skipped, so they
                            // neither appear nor count toward any folder.
                            if(new File(path).exists() == false) {
                            	continue;
                            }
                            
                            int historyId = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
                            long modifyDate = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
                            double latitude = cursor.getDouble(cursor.getColumnIndex(Images.Media.LATITUDE));
                            double longitude = cursor.getDouble(cursor.getColumnIndex(Images.Media.LONGITUDE));
                            // Grouping uses only the folder's name, so two directories with the
                            // same name share one group.
                            String parentName = new File(path).getParentFile().getName();

                            AlbumDoc image = new AlbumDoc();
                            
                            image.degree = cursor.getInt(cursor.getColumnIndex(Images.Media.ORIENTATION));
                            image.docId = String.valueOf(path.hashCode());
                            // DATE_TAKEN is in milliseconds and is stored as seconds: 1234567 ms
                            // becomes 1234.
                            image.time = (int) (modifyDate / 1000);
                            image.picTime = image.time;
                            image.address.lng = longitude;
                            image.address.lat = latitude;
                            // The file scheme is added so the image loader can read the local
                            // path. The detail and top entries share this URL as their id.
                            image.detailPic.url = ImageDownloader.Scheme.FILE.wrap(path);
                            image.detailPic.fileId = image.detailPic.url;
                            image.topPic.topUrl = image.detailPic.url;
                            image.topPic.topFileId = image.detailPic.fileId;
                            
                            // The thumbnail path is used only when the thumbnail table has an
                            // entry for this image id and that file exists. Otherwise the full
                            // picture stands in.
                            String thumPath = mapThumIdPath.get(String.valueOf(historyId));
                            if(TextUtils.isEmpty(thumPath)) {
                                thumPath = path;
                            }
                            else {
                                File f = new File(thumPath);
                                if(!f.exists()) {
                                    thumPath = path;
                                }
                            }
                            image.topPic.url = ImageDownloader.Scheme.FILE.wrap(thumPath);
                            image.topPic.fileId = image.detailPic.fileId;
                            localImageList.add(image);
                            if (mapPathPos != null) {
                                // The first picture seen for a folder creates its group and
                                // becomes its cover. Later ones only add to the count, so a/b.jpg
                                // then a/c.jpg gives group "a" with count 2.
                                if (!mapPathPos.containsKey(parentName)) {
                                    mapPathPos.put(parentName, listGroup.size());
                                    GroupImage group = new GroupImage();
                                    group.folderName = parentName;
                                    group.picture = image.topPic;
                                    group.imageCounts = 1;
                                    group.topImageDetailPath = image.detailPic.url;
                                    listGroup.add(group);
                                }
                                else {
                                    int pos = (Integer) mapPathPos.get(parentName);
                                    listGroup.get(pos).imageCounts++;
                                }
                            }
                        }
                    
                        cursor.close();
                    // 全部
                    if (listGroup != null) {
                        // The all-pictures entry counts every kept picture. With none, its detail
                        // path stays "" and its picture is left unset.
                        GroupImage group = new GroupImage();
                        group.folderName = getString(R.string.all);
                        group.imageCounts = localImageList.size();
                        group.topImageDetailPath = "";
                        if(localImageList.size() != 0) {
                            group.picture = localImageList.get(0).topPic;
                            group.topImageDetailPath = localImageList.get(0).detailPic.url;
                        }
                        listGroup.add(group);
                        // The order comes from GroupImage's own comparison. Index 0 in the dialog
                        // is treated as the all-pictures entry, so that ordering must put it
                        // first.
                        Collections.sort(listGroup);
                    }
                    
                    // SUCCESS is sent even when no picture was found.
                    handler.sendEmptyMessage(SUCCESS);
                }

                else {
                    handler.sendEmptyMessage(ERROR);
                }
            }
        };
        task.start();
    }

    /**
     * Builds a map from image id to thumbnail file path. If several thumbnails share an id, the
     * last row read wins.
     */
    private Map<String, String> searchAllThumbnailPath(ContentResolver cr) {
        Map<String, String> mapIdPath = new HashMap<String, String>();
        
        Cursor cursor = cr.query(Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
                Images.Thumbnails.IMAGE_ID, Images.Thumbnails.DATA }, null, null,
                null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(Images.Thumbnails.DATA));
            String id = cursor.getString(cursor.getColumnIndex(Images.Thumbnails.IMAGE_ID));
            
            mapIdPath.put(id, path);
        }
        
        cursor.close();
        return mapIdPath;
    }

    @Override
    protected int getCurrScrollY() {
        // This is the top child's offset, negative when it is partly scrolled off, and 0 when the
        // list has no children. It pairs with getCurrScrollPosition for setSelectionFromTop.
        View topView = localListView.getChildAt(0);
        int y = 0;
        if (topView != null) {
            y = topView.getTop();
        }
        return y;
    }

    private void createFoldListDialog() {
        foldListDialog = new FolderListDialog(this, listGroup, new FolderListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(final int pPos) {
                // Set here as well because calls from the handler bypass the dialog's own click
                // code.
                foldListDialog.selectPos = pPos;
                final String folderName = listGroup.get(pPos).folderName;
                titleBarCtrler.centerTxt.setText(folderName);

                // Index 0 reuses the full list directly, with no filtering thread.
                if (pPos == 0) {
                    localAdapter = new PictureSelectorGridAdapter(LocalPictureSelectorActivity.this, localImageList);
                    localListView.setAdapter(localAdapter);
                    localListView.setSelectionFromTop(lstSelPos, lstSelY);
                    
                    lstSelPos = 0;
                    lstSelY = 0;
                }
                else {
                    // Other folders are filtered on a worker thread, and the result arrives as
                    // SUCCESS_2.
                    getSubGroupImage(folderName);
                }

            }
        }) {
            @Override
            protected void setWindowParams(WindowManager.LayoutParams params) {
                // The dialog fills the screen below the title bar. For example, with a 1920px
                // screen and a 100px bar at y 50, the height is 1920 - 50 - 100 = 1770.
                int[] location = titleBarCtrler.getCoordinate();
                params.width = gAppInfoMgr.screenWidth;
                params.height = gAppInfoMgr.screenHeight - location[1] - titleBarCtrler.getHeight();
                params.y = titleBarCtrler.getHeight() / 2;
            }
        };
        
        foldListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Toggles the title bar back each time the dialog closes.
                titleBarCtrler.toggle();
            }
        });

    }

    private void getSubGroupImage(final String folderName) {
        Thread task = new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(START);
                
                List<AlbumDoc> lstImage = new ArrayList<AlbumDoc>();
                for (AlbumDoc child : localImageList) {
                    // The folder name is taken again from the stored URL after removing the file
                    // scheme. This matches the name-only grouping used by the scan.
                    String parentName = new File(ImageDownloader.Scheme.FILE.crop(child.detailPic.url)).getParentFile().getName();
                    if (folderName.equals(parentName)) {
                        lstImage.add(child);
                    }
                }
                
                Message msg = new Message();
                msg.what = SUCCESS_2;
                msg.obj = lstImage;
                handler.sendMessage(msg);
            }
        };
        task.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickBack() {
        finish();
        // The right-slide animations reverse the slide-left entry used elsewhere in the selector.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    public static void start(Activity act, int requestCode, Bundle data) {
        Intent i = new Intent(act, LocalPictureSelectorActivity.class);
        // The caller's bundle, when given, is modified in place to carry the request code.
        if (data == null) {
            data = new Bundle();
        }
        // The same request code is stored in the extras under "request" and used for
        // startActivityForResult.
        data.putInt("request", requestCode);
        i.putExtras(data);
        act.startActivityForResult(i, requestCode);
    }

}
