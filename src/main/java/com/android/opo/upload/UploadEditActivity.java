/*
 * Shows the images passed in through the intent in a swipeable pager and lets the user delete the
 * image on screen after a confirm dialog. The activity and its inner adapter share one list: the
 * adapter builds each page from it, and the dialog removes entries from it. Each page shows the
 * small preview image first and swaps in the large image when it finishes loading. For local files
 * the large image is rotated by a stored degree before display. Leaving the screen always sends
 * the edited list back to the caller.
 */
package com.android.opo.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.list.EventChildBase;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.widget.photo.HackyViewPager;
import com.android.opo.ui.widget.photo.PhotoView;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 *手指左右滑动进行图片切换，可删除当前图片
 */
public class UploadEditActivity extends BaseActivity{

    private ImageView returnBtn, imageDelBtn;
    private List<EventChildBase> lstImageSelect;
    private OPOConfirmDialog confirmDialog;
    private SinglePagerAdapter pageAdapter;
    private HackyViewPager viewPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read from the "pic_list" extra and the start page from "position", which
        // defaults to 0.
        lstImageSelect = (List<EventChildBase>)getIntent().getSerializableExtra("pic_list");
        int currPos = getIntent().getIntExtra("position",0);
        setContentView(R.layout.upload_edit);
        viewPage = (HackyViewPager)findViewById(R.id.view_page);
        returnBtn = (ImageView)findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        // Built once and reused for every delete; the cancel button leaves the list unchanged.
        confirmDialog = new OPOConfirmDialog(this).setMessage(R.string.is_confirm_do_remove);
        confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
            public void onLeftBtnClick() {

            }

            public void onRightBtnClick() {
                // Removes whichever page is on screen, so with [A,B,C] and the current item at 1,
                // B goes and [A,C] is left.
                lstImageSelect.remove(viewPage.getCurrentItem());
                pageAdapter.notifyDataSetChanged();
                // Deleting the last image leaves nothing to page through, so the screen closes and
                // returns the empty list.
                if(lstImageSelect.size() == 0){
                   onClickBack();
                }
            }
        });
        imageDelBtn = (ImageView)findViewById(R.id.image_delete_btn);
        imageDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.show();
            }
        });
        pageAdapter = new SinglePagerAdapter();
        viewPage.setAdapter(pageAdapter);
        viewPage.setCurrentItem(currPos);
    }

    @Override
    public void onClickBack() {
        Intent it = new Intent();
        // The cast requires the extra to have been an ArrayList; any other List type would throw
        // ClassCastException here.
        it.putExtra("pic_list",(ArrayList<EventChildBase>)lstImageSelect);
        // The caller receives the edited list with RESULT_CANCELED, so it must read the "pic_list"
        // extra whatever the result code is.
        setResult(BaseActivity.RESULT_CANCELED,it);
        finish();
        overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
    }


    private class SinglePagerAdapter extends PagerAdapter{

        public SinglePagerAdapter() {
            super();
        }

        public int getCount(){
            return lstImageSelect.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // With a null parent the layout's own size attributes are dropped, which is why
            // addView below passes MATCH_PARENT for both dimensions.
            View view = LayoutInflater.from(UploadEditActivity.this).inflate(R.layout.hor_gallery_page, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            final EventChildBase child = lstImageSelect.get(position);
            final ImageView thumbnailImage =  (ImageView)view.findViewById(R.id.thumbnail_image);
            final ProgressBar pb = (ProgressBar)view.findViewById(R.id.item_progress);
            //大浏览图
            final String path = child.detailPicURL;
            final String fileId = child.detailPicFileId;
            //小浏览图
            ImageLoader.getInstance().displayImage(child.picURL, new ImageViewAware(thumbnailImage), null, null, null, child.picFileId);

            if(path.indexOf("file://")!=-1){
                // A degree of -1 marks a rotation not yet read. The value read is stored on the
                // child, so pages rebuilt after a delete skip the file read.
                if(child.degree == -1){
                    child.degree = OPOTools.readPictureDegree(path.replace("file://", ""));
                }

                ImageLoader.getInstance().displayImage(path, photoView, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        pb.setVisibility(View.VISIBLE);
                        // When a rotation is pending, the photo view is cleared as loading starts
                        // and filled with the rotated copy in onLoadingComplete.
                        if(child.degree != 0){
                            photoView.setImageDrawable(null);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (child.degree != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(child.degree);
                            // For a 400x300 bitmap and a degree of 90, the rotated copy comes out
                            // 300x400; the final true asks for filtering while it is transformed.
                            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
                            photoView.setImageBitmap(bitmap);
                        }
                        thumbnailImage.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                    }
                });
            }else{
                // Remote images get no rotation, and only the progress bar and the small preview
                // are updated around the load.
                ImageLoader.getInstance().displayImage(path, new ImageViewAware(photoView), null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        thumbnailImage.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                    }
                }, null,fileId);
            }
            container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged, so after a delete each page is bound again to its new index in
            // the list.
            return POSITION_NONE;
        }
    }
}
