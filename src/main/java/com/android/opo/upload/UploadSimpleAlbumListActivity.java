/*
 * Lets the user pick the destination album for photos being uploaded or shared, and returns that
 * choice to the calling screen. onCreate reads the selected photos, description and destination
 * from the intent, and prepares either an upload or a share action based on the request code. A
 * header row opens AlbumCreatorActivity. The album it creates comes back through onActivityResult
 * and is returned exactly as if it had been tapped in the list. setCurrentChoice marks the album
 * whose id matches destAlbumId.
 */
package com.android.opo.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.home.Picture;

import java.util.List;

public class UploadSimpleAlbumListActivity extends SimpleAlbumListActivity {
    private List<AlbumDoc> selectImageList;
    private int request;
    private LinearLayout uploadAddPartent;
    private LinearLayout uploadAdd;
    private ActionHandler uploadPhoto;
    private String desc;
    private String destAlbumName;
    private String destAlbumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pic_list must have been put into the intent as a serializable list of AlbumDoc, or
        // selectImageList is null.
        selectImageList = (List<AlbumDoc>) getIntent().getSerializableExtra("pic_list");
        desc = getIntent().getStringExtra("desc");
        destAlbumName = getIntent().getStringExtra("albumName");
        destAlbumId = getIntent().getStringExtra("destAlbumId");
        // A missing "request" extra counts as 101 and gives UploadPhoto. Any other value gives
        // SharePhoto, with the album type defaulting to 2.
        request = getIntent().getIntExtra("request", 101);
        if (request == 101) {
            uploadPhoto = new UploadPhoto(this);
        } else {
            int currAlbumType = getIntent().getIntExtra("type", 2);
            uploadPhoto = new SharePhoto(this, currAlbumType);
        }
    }

    @Override
    protected void addHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.upload_album_header_view, null);
        listView.addHeaderView(view);
        uploadAddPartent = (LinearLayout) view.findViewById(R.id.upload_album_add_ll);
        // The create-album row is made visible explicitly here, whatever the layout's own setting.
        uploadAddPartent.setVisibility(View.VISIBLE);
        uploadAdd = (LinearLayout) view.findViewById(R.id.upload_album_add);
        uploadAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toCreateAlbum();
            }
        });
        // This second header is added after the create-album header, so it appears below it.
        listView.addHeaderView(View.inflate(this, R.layout.upload_album_header, null));
    }

    @Override
    protected void onClickItem(SimpleAlbum album) {
        Intent intent = new Intent();
        intent.putExtra("album", album);
        intent.putExtra("from_upload", true);
        // The result carries the chosen album and from_upload=true. setResult comes before finish
        // so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
        exitAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 174 is the request code used by toCreateAlbum. A cancelled creation, or any other
        // request, returns nothing from here.
        if (requestCode == 174 && resultCode == RESULT_OK) {
            GroupAlbum album = (GroupAlbum) data.getSerializableExtra("album");
            SimpleAlbum simpleAlbum = new SimpleAlbum();
            simpleAlbum.albumId = album.id;
            simpleAlbum.albumName = album.name;
            // The new album's picture gets empty url and fileId strings rather than staying null.
            simpleAlbum.picture = new Picture();
            simpleAlbum.picture.url = "";
            simpleAlbum.picture.fileId = "";
            // Going through onClickItem returns the new album and closes the screen, just like
            // tapping it in the list.
            onClickItem(simpleAlbum);
        }
    }

    private void toCreateAlbum() {
        Intent i = new Intent(this, AlbumCreatorActivity.class);
        i.putExtra("isFromUpload", true);
        startActivityForResult(i, 174);
        enterAnim();
    }

    @Override
    protected int setCurrentChoice() {
        // Returns the index in uploadAlba whose albumId equals destAlbumId, or -1 for a null
        // destAlbumId, an empty list or no match. For ids [a, b, c] and destination b, it returns
        // 1.
        int i;
        for (i = 0; i < uploadAlba.size(); i++) {
            if (destAlbumId == null) {
                return -1;
            } else if (uploadAlba.get(i).albumId.equals(destAlbumId)) {
                return i;
            }
        }
        return -1;
    }

}
