/*
 * Loads local album pictures for the gallery pager from their detailPic files through ImageLoader.
 * Items of type 3 first get their detailPic file generated from topPic.topUrl when it is missing.
 * A picture more than three times taller than wide goes to the subsampling view, and any other
 * picture goes to the PhotoView. The menu, slide and detail callbacks do nothing here.
 */
package com.android.opo.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.MakeVideoThubnailTask;
import com.android.opo.util.FileMgr;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * from {@link SystemAlbumGalleryActivity}
 */
public class SystemViewPageAdapter extends ViewPageAdapter {
    /**
     * Used by setImg: cached in memory and on disk, the view is reset before loading, decoded as
     * RGB_565 (2 bytes per pixel), and rotated by EXIF data.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    public SystemViewPageAdapter(Context context, List<AlbumDoc> lstDoc, Album album) {
        super(context, lstDoc, album);
        // Replaces the builder inherited from ViewPageAdapter with the same cache, EXIF and
        // RGB_565 settings, minus the view reset.
        builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    protected void displayImage(final AlbumDoc child, final PhotoView photoView, final SubsamplingScaleImageView imageView, final ImageView thumbnailImage, final ProgressBar pb, final ImageView slideFlag) {
        // Thumbnail, progress bar and slide flag start hidden for every item; setImg shows the
        // progress bar again while loading.
        thumbnailImage.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        slideFlag.setVisibility(View.GONE);

        // When the generated file is missing, setImg runs only after the task reports success; on
        // failure the page stays empty.
        if (child.type == 3) {
            if (!(new File(child.detailPic.url)).exists()) {
                MakeVideoThubnailTask task = new MakeVideoThubnailTask(context, child.topPic.topUrl, child.detailPic.url) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        if (aBoolean) {
                            setImg(child, photoView, imageView, thumbnailImage, pb, slideFlag);
                        }
                    }
                };
                task.execute();
            } else {
                setImg(child, photoView, imageView, thumbnailImage, pb, slideFlag);
            }
        } else {
            setImg(child, photoView, imageView, thumbnailImage, pb, slideFlag);
        }
    }

    private void setImg(final AlbumDoc child, final PhotoView photoView, final SubsamplingScaleImageView imageView, final ImageView thumbnailImage, final ProgressBar pb, final ImageView slideFlag) {
        // The detailPic path is wrapped in the file scheme so ImageLoader reads it from disk.
        String path = ImageDownloader.Scheme.FILE.wrap(child.detailPic.url);
        // The key is detailPic.fileId plus "_detailPic", passed to loadImage and hashed for the
        // cache file name below.
        final String fileId = String.format("%s_%s", child.detailPic.fileId, "detailPic");
        ImageLoader.getInstance().loadImage(path, null, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // get the path of saved bitmap
                String imagePath = FileMgr.getPictureCachePath(context) + File.separator + fileId.hashCode();
                File file = new File(imagePath);
                pb.setVisibility(View.GONE);
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                // A 1000x3500 picture exceeds 1000 * 3 and uses the long-picture view; 1000x3000
                // is not strictly greater and goes to the PhotoView.
                if (height > (width * 3)) {
                    photoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    displayLongPic(file, loadedImage, imageView);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    photoView.setImageBitmap(loadedImage);
                }
            }

        }, fileId);
    }

    @Override
    public void toggleMenu() {

    }

    @Override
    public void playSlide(AlbumDoc doc) {
    }

    @Override
    public void getPhotoDetail(AlbumDoc doc) {

    }
}
