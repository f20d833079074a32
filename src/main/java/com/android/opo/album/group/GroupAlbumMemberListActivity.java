/*
 * Shows the members of a group album, with the first admin moved out of the list into a separate
 * header row. onCreate reads the album and an optional albumId, then builds the header and the
 * adapter over the shared lstMember. getMembers then fetches the list, and refreshAdminsterInfo
 * moves the admin out of it. Tapping a row or the admin header opens member details with request
 * code 151. When that screen reports a removal, the member is dropped from both the local list and
 * album.lstMember, and going back returns the album to the caller.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表
 */
public class GroupAlbumMemberListActivity extends BaseActivity implements View.OnClickListener {

    private GroupAlbum album;
    private OPOProgressDialog progressDialog;
    private String albumId;
    /**
     * Index in lstMember of the first member whose userType is above zero; it stays -1 until one
     * is found.
     */
    private int adminPos = -1;
    private GroupAlbumMember adminInfo;
    /**
     * The adapter reads this same list object, so changing it and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private List<GroupAlbumMember> lstMember;

    private ListView listView;
    private RoundedImageView adminHeader;
    private ImageView adminSex;
    private TextView adminName, memberTitle;
    private GroupAlbumMemberLstAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.album_member);
        setContentView(R.layout.album_group_member_list);
        new TitleBar1Controler(this);

        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        album = (GroupAlbum) getIntent().getSerializableExtra("album");
        // An explicit albumId lets the screen show another album's members; without one, the id of
        // the passed album is used.
        albumId = getIntent().getStringExtra("albumId");
        lstMember = new ArrayList<GroupAlbumMember>();
        if (albumId == null) {
            albumId = album.id;
        }
        listView = (ListView) findViewById(R.id.list_view);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.main_bg)));
        listView.setDividerHeight(1);
        View headerView = View.inflate(this, R.layout.album_group_member_list_header, null);
        LinearLayout adminParent = (LinearLayout) headerView.findViewById(R.id.admin_parent);
        adminParent.setOnClickListener(this);
        adminHeader = (RoundedImageView) adminParent.findViewById(R.id.header);
        adminName = (TextView) adminParent.findViewById(R.id.title);
        adminSex = (ImageView) adminParent.findViewById(R.id.flag);

        memberTitle = (TextView) headerView.findViewById(R.id.member_title);
        // The member title stays hidden until getMembers finds at least one member besides the
        // admin.
        memberTitle.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        adapter = new GroupAlbumMemberLstAdapter(this, lstMember) {
            @Override
            public void onItemClick(GroupAlbumMember info) {
                lookupUserDetail(info);
            }
        };
        listView.setAdapter(adapter);
        getMembers();
    }

    private void getMembers() {
        progressDialog.show();
        final GroupAlbumMemberRH rh = new GroupAlbumMemberRH(this, albumId);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler rrsp) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // The list is cleared before the new results are added, and the admin is taken
                    // out of it before the adapter is told to redraw.
                    lstMember.clear();
                    lstMember.addAll(rh.lstMember);
                    refreshAdminsterInfo();
                    if (lstMember.size() > 0) {
                        memberTitle.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent with this TAG so their callbacks do not run after the activity is
        // gone.
        GlobalXUtil.get().cancelRequest(TAG);
    }

    /**
     * Moves the admin out of the list and into the header row. Example: for members A(-1), B(2),
     * C(-1), adminPos is 1, so B fills the header and the list becomes A, C. The bounds check
     * skips all of this when no admin was found.
     */
    private void refreshAdminsterInfo() {
        getAdminsterPos();
        if (adminPos >= 0 && adminPos < lstMember.size()) {
            adminInfo = lstMember.remove(adminPos);
            // Uses the adapter's image options, so the admin picture gets the same placeholders
            // and caching as the rows.
            ImageLoader.getInstance().displayImage(adminInfo.header.url, adminHeader, adapter.getImageLoaderOptions(), adminInfo.header.fileId);
            adminName.setText(adminInfo.name);
            if (adminInfo.sex == 1) {
                adminSex.setImageResource(R.drawable.ic_male);
            } else {
                adminSex.setImageResource(R.drawable.ic_famale);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens member details with request code 151, the code that onActivityResult checks for.
     */
    private void lookupUserDetail(GroupAlbumMember info) {
        Intent intent = new Intent(this, AlbumMemberDetailActivity.class);
        if (!album.id.equals(albumId)) {    //访问他人，非自己的群相册
            // This changes the same object that lstMember or adminInfo holds, so the visitor type
            // stays on it afterwards.
            info.userType = -1;
        }
        intent.putExtra("album", album);
        intent.putExtra("member", info);
        startActivityForResult(intent, 151);
        enterAnim();
    }

    /**
     * Always returns RESULT_OK with the current album, which onActivityResult may have stripped of
     * members.
     */
    @Override
    public void onClickBack() {
        Intent intent = new Intent();
        intent.putExtra("album", album);
        setResult(RESULT_OK, intent);
        super.onClickBack();
    }

    /**
     * Stops at the first member whose userType is above zero, so only one admin is ever moved into
     * the header.
     */
    private void getAdminsterPos() {
        for (int i = 0; i < lstMember.size(); i++) {
            GroupAlbumMember info = lstMember.get(i);
            if (info.userType > 0) {
                adminPos = i;
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.admin_parent:
                // adminInfo is set only once an admin has been found, so tapping the header does
                // nothing before then.
                if (adminPos >= 0 && adminInfo != null) {
                    lookupUserDetail(adminInfo);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //查看成员详情后
        if (requestCode == 151) {
            album = (GroupAlbum) intent.getSerializableExtra("album");
            if (resultCode != RESULT_OK) {
                if (resultCode == 1000) {    // 被移除群相册
                    // The member is matched by userId through GroupAlbumMember.equals, so a
                    // deserialized copy still removes the list's own entry.
                    GroupAlbumMember member = (GroupAlbumMember) intent.getSerializableExtra("member");
                    if (member != null) {
                        lstMember.remove(member);
                        // Whether the member title shows depends on whether any members other than
                        // the admin remain.
                        if (lstMember.size() > 0) {
                            memberTitle.setVisibility(View.VISIBLE);
                        } else {
                            memberTitle.setVisibility(View.GONE);
                        }
                        if (album.lstMember != null) {
                            album.lstMember.remove(member);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
