/*
 * Lets the current admin of a group album hand that role to another member. On creation it loads
 * the member list into the list view behind a progress dialog. Tapping a member either just closes
 * the screen, when it is the current user, or asks for confirmation and then sends the change
 * request. On success the album, with its updated user type, goes back to the caller as the
 * result. Every request is tagged with the activity TAG so onDestroy can cancel any that are still
 * pending.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class GroupAlbumChAdminActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter; it is refilled in place rather than replaced, so the
     * adapter always holds the same instance.
     */
    private List<GroupAlbumMember> lstMember = new ArrayList<GroupAlbumMember>();
    private ListView listView;
    private GroupAlbumMemberLstAdapter adapter;
    private OPOConfirmDialog confirmDialog;
    private GroupAlbum groupAlbum;
    private OPOProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.select_new_admin);

        setContentView(R.layout.album_group_ch_admin);

        // Album passed in by the caller under the "album" key; its id drives both requests, and
        // the same object is sent back on success.
        groupAlbum = (GroupAlbum) getIntent().getSerializableExtra("album");

        progressDialog = new OPOProgressDialog(this)
                .setMessage(R.string.loading_dialog_msg);

        new TitleBar1Controler(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.main_bg)));
        listView.setDividerHeight(1);

        // The adapter reports row taps through its overridable onItemClick, which this anonymous
        // subclass routes to changeAdmin.
        adapter = new GroupAlbumMemberLstAdapter(this, lstMember) {
            @Override
            public void onItemClick(GroupAlbumMember info) {
                changeAdmin(info);
            }
        };
        listView.setAdapter(adapter);

        // Built once and reused; its buttons are rebound on every tap in changeAdmin so the
        // listener captures the member just chosen.
        confirmDialog = new OPOConfirmDialog(this)
                .setMessage(R.string.is_ch_admin);

        // Loading starts only after the adapter is attached, so the response has an adapter to
        // notify.
        getMembers();
    }

    private void getMembers() {
        progressDialog.show();
        final GroupAlbumMemberRH rh = new GroupAlbumMemberRH(this,
                groupAlbum.id);
        OPORequest req = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler _rh) {
                progressDialog.dismiss();
                // A non-empty failReason means the server answered but rejected the call; the
                // outer handler rh is read rather than the callback argument.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Clearing first keeps a repeated load from duplicating members in the shared
                    // list.
                    lstMember.clear();
                    lstMember.addAll(rh.lstMember);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(req, TAG);
    }

    private void changeAdmin(final GroupAlbumMember info) {
        String myUserId = UserMgr.get().uInfo.userId;
        // Choosing oneself changes nothing, so the screen closes without a request and without
        // setting a result.
        if (info.userId.equals(myUserId)) {
            onClickBack();
        } else {
            // The left (cancel) button does nothing here, and the right (ensure) button starts the
            // request for the chosen member.
            confirmDialog.setButton(R.string.cancel, R.string.ensure,
                    new OPOConfirmDialog.OnBtnClickListener() {

                        @Override
                        public void onRightBtnClick() {
                            changeAdminRequest(info.userId);
                        }

                        @Override
                        public void onLeftBtnClick() {
                        }
                    });
            confirmDialog.show();
        }
    }

    private void changeAdminRequest(String newAdminId) {
        progressDialog.show();
        final GroupAlbumChAdminRH rh = new GroupAlbumChAdminRH(this,
                groupAlbum.id, newAdminId);
        OPORequest req = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler _rh) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // the current user is no longer the admin
                    groupAlbum.userType = 0;
                    // The updated album goes back under the same "album" key it arrived with, so
                    // the caller can read it the same way.
                    Intent i = new Intent();
                    i.putExtra("album", groupAlbum);
                    setResult(RESULT_OK, i);
                    onClickBack();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(req, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any member or change request still in flight so their callbacks do not touch
        // this finished activity.
        GlobalXUtil.get().cancelRequest(TAG);
    }

}
