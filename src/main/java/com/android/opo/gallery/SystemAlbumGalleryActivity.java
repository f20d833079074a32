/*
 * Shows the pictures of the local system album in a swipeable gallery and drives delete, play,
 * share, edit and save-to-privacy actions for the item on screen. Edits and privacy saves return
 * through onActivityResult under request codes 169 and 170. Removal drops the item from lstDoc at
 * once, hands it to SystemAlbumDeleteDocTask through the shared SystemAlbumGlobalData selection
 * map, then resets that map and broadcasts refreshes to the time-sorted and address-sorted lists.
 * A receiver registered in onCreate and unregistered in onDestroy closes the screen when the
 * "act.system.album.remove" broadcast arrives.
 */
package com.android.opo.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.privacy.PrivacyPassWordActivity;
import com.android.opo.album.system.SystemAlbumDeleteDocTask;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.UserMgr;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册相片预览栏
 */
public class SystemAlbumGalleryActivity extends GalleryActivity {
    /**
     * Built once in onCreate; its buttons are attached only after a privacy save returns OK, to
     * offer removing the picture that was just saved.
     */
    private OPOConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemAlbumGlobalData.get().addActivity(TAG, this);
        confirmDialog = new OPOConfirmDialog(this);
        confirmDialog.setTitle(R.string.save_to_privacy_title);
        confirmDialog.setMessage(R.string.save_to_privacy_msg);
        // The receiver must be unregistered in onDestroy, which this pairing relies on;
        // registering it twice would need two unregisters.
        IntentFilter filter = new IntentFilter("act.system.album.remove");
        registerReceiver(receiver, filter);
    }

    @Override
    protected ViewPageAdapter newAdapter() {
        // The album argument is null here, and toggleMenu flips the top and bottom bars together
        // so they stay in step.
        return new SystemViewPageAdapter(SystemAlbumGalleryActivity.this, lstDoc, null) {
            @Override
            public void toggleMenu() {
                topBarCtrler.toggle();
                bottomCtrler.toggle();
            }
        };
    }

    @Override
    protected void refreshTopBarUI() {
        // Only the user info row and avatar are hidden; the rest of the top bar stays as the base
        // class set it.
        topBarCtrler.userInfoParent.setVisibility(View.INVISIBLE);
        topBarCtrler.header.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void refreshBottomUI() {

    }

    @Override
    protected BaseMenu getMenuWithType() {
        return new SystemAlbumMenu(this);
    }

    @Override
    protected void doRemove() {
        ActionStat.privacyAlbumActionStat(this, 10008, "system_album_delete", 1);
        // hide image first
        AlbumDoc doc = lstDoc.remove(currPos);
        adapter.notifyDataSetChanged();
        // The removed doc goes into the shared selection map keyed by docId, the same map cleared
        // once the task finishes.
        SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                // Clearing the map and the selecting flag stops the next screen that uses the
                // global data from seeing this item as still selected.
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                SystemAlbumGlobalData.get().isSelecting = false;
                OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
                sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
                // When the last picture was removed there is nothing to show, so the gallery
                // closes; otherwise only the top bar is redrawn.
                if (lstDoc.size() > 0) {
                    refreshTopBarUI();
                } else {
                    onClickBack();
                }
            }
        };
        task.execute();
    }

    @Override
    protected void toPlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file at topPic.topUrl is handed to an ACTION_VIEW viewer with the item's mimeType;
        // if the file does not exist, nothing happens.
        File file = new File(getCurrChild().topPic.topUrl);
        if (file.exists()) {
            Uri videoUri = Uri.fromFile(file);
            intent.setDataAndType(videoUri, getCurrChild().mimeType);
            startActivity(intent);
        }
    }

    @Override
    protected void showShareDialog() {
        selSharePlatDialog = new SelSharePlatDialog(this, true) {
            @Override
            public void onClickItem(int pos) {
                // Position 0 maps to shareToAlbum and 1 to shareImage, so this order must match
                // strIds and icons below; the dialog is dismissed after any click.
                switch (pos) {
                    case 0:
                        shareToAlbum();
                        break;
                    case 1:
                        shareImage();
                        break;
                }
                dismiss();
            }
        };
        int[] strIds = new int[]{R.string.share_to_albums, R.string.share_to_other};
        Drawable shareMoments = getResources().getDrawable(R.drawable.ic_other_album);
        Drawable shareWechat = getResources().getDrawable(R.drawable.ic_moment_share);
        Drawable[] icons = new Drawable[]{shareMoments, shareWechat};
        selSharePlatDialog.setText(strIds, icons);
        selSharePlatDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 169 is the code editPicture uses; the edited doc comes back as a single AlbumDoc under
        // "albumDoc" and is put at the front of the list, so data must not be null on RESULT_OK.
        if (requestCode == 169 && resultCode == Activity.RESULT_OK) {
            AlbumDoc doc = (AlbumDoc) data.getSerializableExtra("albumDoc");
            lstDoc.add(0, doc);
            adapter.notifyDataSetChanged();
            sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
            sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
        } else if (requestCode == 170 && resultCode == Activity.RESULT_OK) {
            confirmDialog.setButton(R.string.keep, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                @Override
                public void onLeftBtnClick() {
                }

                @Override
                public void onRightBtnClick() {
                    doRemove();
                }
            });
            confirmDialog.show();
        }
    }

    private void shareImage() {
        AlbumDoc doc = getCurrChild();
        List<AlbumDoc> imageList = new ArrayList<>();
        imageList.add(doc);
        ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            uriList.add(Uri.fromFile(new File(imageList.get(i).systemPic.url)));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.system_share_to)));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // remove this activity
            finish();
        }
    };

    @Override
    protected void startShareToPlat(final SHARE_MEDIA platformName, final String title, final String desc, final String link, String imagePath) {
        // Only the WEIXIN and WEIXIN_CIRCLE platforms change the progress message; other platforms
        // keep whatever message was already set.
        if (platformName.equals(SHARE_MEDIA.WEIXIN) || platformName.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            progressDialog.setMessage(R.string.launch_wechat_client);
        }

        AsyncTask<Void, Intent, String> task = new AsyncTask<Void, Intent, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // In the background, the file is decoded to about screen width, turned by degree
                // when it is above 0, and stamped with address, time and description. It is then
                // written at quality 100 to the watermark file, and its path is returned; a failed
                // decode returns null, so finalShare is skipped.
                AlbumDoc child = getCurrChild();
                String filePath = child.systemPic.url;
                Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(filePath, AppInfoMgr.get().screenWidth, 0);
                if (child.degree > 0) {
                    bitmap = OPOTools.rotateBitmap(bitmap, child.degree);
                }
                String path = null;
                if (bitmap != null) {
                    Bitmap finalBitmap = adapter.getGenerateNewBitmap().generate(bitmap, child.address, child.picTime, child.desc);
                    path = FileMgr.getWaterMarkPicFile(getApplicationContext());
                    FileMgr.writeFile(path, OPOTools.Bitmap2Bytes(finalBitmap, 100));
                    finalBitmap.recycle();
                }
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                if (path != null) {
                    finalShare(platformName, title, desc, link, path);
                }
            }
        };
        task.execute();
    }

    @Override
    protected void setBottomAndTopBtn() {
        // Type 3 items get neither the share button nor the bottom menu; every other type shows
        // both.
        if (getCurrChild().type == 3) {
            topBarCtrler.setShareBtnGone();
            bottomCtrler.setMenuViewGone();
        } else {
            topBarCtrler.setShareBtnVisible();
            bottomCtrler.setMenuViewVisable();
        }
    }

    @Override
    protected void shareToAlbum() {
        AlbumDoc doc = getCurrChild();

        // The launching intent's sort mode (default true) and selection (default 0) are passed on
        // to UploadActivity unchanged.
        boolean isTimeSort = getIntent().getBooleanExtra("is_time_sort", true);
        int selection = getIntent().getIntExtra("selection", 0);
        // add current picture to global hash then send to upload activity
        SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
        List<AlbumDoc> selectImageList = new ArrayList<AlbumDoc>();
        selectImageList.add(doc);
        // jump to UploadActivity
        Intent i = new Intent(this, UploadActivity.class);
        // give back the result list
        i.putExtra("pic_list", (Serializable) selectImageList);
        i.putExtra("is_time_sort", isTimeSort);
        i.putExtra("selection", selection);
        startActivity(i);
        enterAnim();
    }

    @Override
    protected void editPicture() {
        AlbumDoc child = getCurrChild();
        if (child != null) {
            // Type 2 items only get a warning toast; other items open the save-after-beautify
            // screen for result 169, and a null current item is ignored.
            if (child.type == 2) {
                OPOToast.show(R.drawable.ic_warning, R.string.slide_can_not_edit);
            } else {
                Intent i = new Intent(this, PictureBeautifyLocalSaveActivity.class);
                i.putExtra("albumDoc", child);
                i.putExtra("album", album);
                startActivityForResult(i, 169);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * 保存到私密相册
     */
    public void shareToPrivacy() {
        AlbumDoc doc = getCurrChild();
        // The privacy data for the current user is opened only to count albums. A count of 0 leads
        // to password creation with isCreate set, any other count to password entry. The handler
        // is closed before the next screen starts.
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(this, UserMgr.get().uInfo.userId);
        handler.create();
        Intent i = null;
        if (handler.getAlbumCount() != 0) {
            i = new Intent(this, PrivacyPassWordActivity.class);
        } else {
            i = new Intent(this, CreatePassWordActivity.class);
            i.putExtra("isCreate", true);
        }
        handler.close();
        List<AlbumDoc> albumDocs = new ArrayList<>();
        albumDocs.add(doc);
        // Unlike editPicture, this passes "albumDoc" as a one-element list rather than a single
        // doc.
        i.putExtra("albumDoc", (Serializable) albumDocs);
        startActivityForResult(i, 170);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
