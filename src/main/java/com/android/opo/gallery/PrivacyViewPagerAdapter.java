/*
 * Shows each private-album document full screen in a pager page, decoding its detail picture from
 * the user's private folder on the device. displayImage hides the thumbnail, progress bar and
 * slide marker and resolves the folder from the user id and album password. For videos it first
 * builds a missing detail picture from the top file. setImg then loads the local file and picks
 * the zoom view or the subsampling view by aspect ratio.
 */
package com.android.opo.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.system.MakeVideoThubnailTask;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public abstract class PrivacyViewPagerAdapter extends ViewPageAdapter {

    public PrivacyViewPagerAdapter(Context pContext, List<AlbumDoc> pLstDoc, Album pAlbum) {
        super(pContext, pLstDoc, pAlbum);

        // Used by setImg: cached in memory and on disk, view cleared before each load, decoded as
        // RGB_565 (2 bytes per pixel instead of 4) and rotated per EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    protected void displayImage(final AlbumDoc child, PhotoView photoView, SubsamplingScaleImageView subsamplingScaleImageView, ImageView thumbnailImage, ProgressBar pb, ImageView slideFlag) {
        thumbnailImage.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        slideFlag.setVisibility(View.GONE);
        // The cast requires the adapter to be built with a PrivacyAlbum, otherwise it throws
        // ClassCastException.
        String password = ((PrivacyAlbum) album).password;
        final String dirPath = FileMgr.getPrivacyAlbumDocDir(context, UserMgr.get().uInfo.userId, password);

        // type 3: video, whose detail picture is a thumbnail generated on demand
        if (child.type == 3) {
            File detailPicFile = new File(dirPath + File.separator + child.detailPic.url);
            if (!detailPicFile.exists()) {
                // The thumbnail is made from the topPic.topUrl file and written to the detail
                // picture path; setImg runs only on success, so on failure this page loads no
                // image.
                MakeVideoThubnailTask t = new MakeVideoThubnailTask(context, dirPath + File.separator + child.topPic.topUrl, (dirPath + File.separator + child.detailPic.url)) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            setImg(dirPath, child, photoView, subsamplingScaleImageView, thumbnailImage, pb, slideFlag);
                        }
                    }
                };
                t.execute();
            } else {
                setImg(dirPath, child, photoView, subsamplingScaleImageView, thumbnailImage, pb, slideFlag);
            }
        } else {
            setImg(dirPath, child, photoView, subsamplingScaleImageView, thumbnailImage, pb, slideFlag);
        }
    }

    private void setImg(final String dirPath, final AlbumDoc child, final PhotoView photoView, final SubsamplingScaleImageView subsamplingScaleImageView, ImageView thumbnailImage, final ProgressBar pb, ImageView slideFlag) {
        final String path = ImageDownloader.Scheme.FILE.wrap(dirPath + File.separator + child.detailPic.url);
        // Cache key example: file id abc gives abc_detailPic; its hashCode names the cached copy
        // below.
        final String fileId = String.format("%s_%s", child.detailPic.fileId, "detailPic");
        ImageLoader.getInstance().loadImage(path, null, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pb.setVisibility(View.GONE);
                String srcPicName = FileMgr.getPictureCachePath(context) + File.separator + fileId.hashCode();
                File srcPicFile = new File(srcPicName);
                // Example: 400 x 1300 gives 1300 > 1200, so the subsampling view is used; 400 x
                // 1200 goes to PhotoView. Exactly one of the two views ends up visible.
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                // very tall pictures are shown in the subsampling view
                if (height > (width * 3)) {
                    photoView.setVisibility(View.GONE);
                    subsamplingScaleImageView.setVisibility(View.VISIBLE);
                    displayLongPic(srcPicFile, loadedImage, subsamplingScaleImageView);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    subsamplingScaleImageView.setVisibility(View.GONE);
                    photoView.setImageBitmap(loadedImage);
                }
            }
        }, fileId);
    }

    /**
     * Left empty, so private documents trigger no detail request.
     */
    @Override
    public void getPhotoDetail(AlbumDoc child) {

    }

    @Override
    public void playSlide(AlbumDoc child) {

    }
}
