/*
 * Month adapter variant for local media: images are loaded from file paths, and for documents
 * whose type is 3 a thumbnail file is first made by MakeVideoThubnailTask when it is missing. Both
 * paths end in setImg, which tags the ImageView with the fileId plus "_thumb" and sets the bitmap
 * only if the tag still matches, so a recycled view keeps its newer content.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumMonthDoc;
import com.android.opo.album.AlbumMonthListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class SystemAlbumMonthListAdapterV2 extends AlbumMonthListAdapter {

    private Context context;
    private DisplayImageOptions options;

    public SystemAlbumMonthListAdapterV2(BaseActivity act, List<Object> allDatas) {
        super(act, allDatas);
        this.context = act;
        // Disk caching is off because sources are already local files; memory caching and RGB_565
        // decoding still apply.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
                .considerExifParams(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void displayImage(final ImageView v,final AlbumMonthDoc doc) {
        // video: create the thumbnail first if it is missing
        if(doc.type == 3){
            File f = new File(doc.picture.url);
            if(!f.exists()){
                // The tag is set before the task starts so onPostExecute can tell whether the view
                // was rebound meanwhile; it has the same format setImg uses.
                final String tagId = String.format("%s_%s",doc.picture.fileId,"thumb");
                v.setTag(tagId);
                // The thumbnail is made from topPic.topUrl at picture.url, the same path setImg
                // then loads.
                MakeVideoThubnailTask task = new MakeVideoThubnailTask(context,doc.topPic.topUrl,doc.picture.url){
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // On failure, or when the view now shows another document, nothing is
                        // loaded and the view keeps whatever it holds.
                        if(aBoolean && tagId.equals(v.getTag())){
                            setImg(v,doc);
                        }
                    }
                };
                task.execute();
            }else{
                setImg(v,doc);
            }
        }else{
            setImg(v,doc);
        }

    }

    private void setImg(final ImageView v,final AlbumMonthDoc doc){
        // wrap adds the file scheme, because ImageLoader takes a URI rather than a bare path.
        String path = ImageDownloader.Scheme.FILE.wrap(doc.picture.url);
        final String fileId = String.format("%s_%s",doc.picture.fileId,"thumb");
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(path,new ImageSize(pictureSize.x, pictureSize.y),options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                v.setTag(fileId);
                v.setImageDrawable(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (v.getTag().equals(fileId)){
                    v.setBackgroundResource(R.drawable.bg_blank);
                    v.setImageBitmap(loadedImage);
                }
            }
        }, fileId);
    }


}
