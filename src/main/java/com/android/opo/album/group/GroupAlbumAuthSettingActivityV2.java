/*
 * Group-album privacy screen that also lets the user pick which friends are members. getData loads
 * the current members, marks everyone except the current user as both existing and selected, and
 * then loads the album list. Tapping finish runs a chain of requests: change access, then, only
 * for a private album, invite the chosen users and remove deselected members, and finally
 * doSuccess. The progress dialog stays up across the chain and is dismissed at its end or at the
 * first failure.
 */
package com.android.opo.album.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.creator.CreateAlbumAuthSettingActivityV2;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//群相册隐私设置
public class GroupAlbumAuthSettingActivityV2 extends CreateAlbumAuthSettingActivityV2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTitleBar1Controler() {
        super.setTitleBar1Controler();
        titleBar1Controler.rightTxt.setText(R.string.finish_btn);

        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only private albums are limited to 500 invited users. A public album skips the
                // count check and sends no invites.
                if (isPublic == 0 && getInviteUserIds().size() > 500) {
                    OPOToast.show(R.drawable.ic_warning, getString(R.string.more_than_max_inv_friend_count,
                            500));
                } else {
                    changeAuthRequest();
                }
            }
        });

    }

    @Override
    protected boolean isRemoveCurrAlbum() {
        return false;
    }

    //请求群相册所有人
    @Override
    protected void getData() {
        progressDialog.show();

        final GroupAlbumMemberRH rh = new GroupAlbumMemberRH(this, groupAlbum.id, "");
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {

                // On success the dialog stays open for the album list load that follows.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {

                    for (GroupAlbumMember member : rh.lstMember) {
                        // The current user is never marked, so they can never be counted as
                        // removed.
                        if (!member.userId.equals(UserMgr.get().uInfo.userId)) {
                            mapCurrAlbumMember.put(member, true);
                            mapSeltMember.put(member, true);
                        }
                    }

                    // The stored member list includes the current user, unlike the two maps.
                    groupAlbum.lstMember = rh.lstMember;

                    //群相册成员加进来之后再获取相册列表
                    getAlbumList();

                    refreshHeader();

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

    private void changeAuthRequest() {
        progressDialog.show();
        final GroupAlbumAuthSetRH rh = new GroupAlbumAuthSetRH(this, groupAlbum.id, 0, isPublic);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    groupAlbum.isPublic = isPublic;
                    // A public album skips the invite and removal steps, so members deselected
                    // here stay in the album.
                    if (groupAlbum.isPublic == 0) {
                        inviteFriendRequest();
                    } else {
                        progressDialog.dismiss();
                        doSuccess();
                    }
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

    private void inviteFriendRequest() {
        final SendInvitationRH rh = new SendInvitationRH(this, groupAlbum.id, getInviteUserIds());
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // The dialog stays open while the removal step runs.
                    removeMemberRequest();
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

    //移除成员
    private void removeMemberRequest() {
        // A member counts as removed when they were in the album but their key is gone from the
        // selection map. containsKey tests the key only, so an entry kept with a false value is
        // not removed. For example, if the current members are A, B and C and B's key is removed,
        // only B's id is sent.
        Iterator<GroupAlbumMember> it = mapCurrAlbumMember.keySet().iterator();
        final Set<String> userIds = new HashSet<>();
        while (it.hasNext()) {
            GroupAlbumMember member = it.next();
            if (!mapSeltMember.containsKey(member)) {
                userIds.add(member.userId);
            }
        }

        if (userIds.size() > 0) {
            final RemoveMemberListRH rh = new RemoveMemberListRH(this, groupAlbum.id, userIds);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // The count drops by the number of ids sent. Removing by a new
                        // GroupAlbumMember(userId) matches a list entry only if GroupAlbumMember
                        // equality is decided by that id.
                        groupAlbum.userNum -= userIds.size();
                        for (String userId : userIds) {
                            groupAlbum.lstMember.remove(new GroupAlbumMember(userId));
                        }
                        doSuccess();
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
        } else {
            // With nobody to remove, no request is sent: the progress dialog is closed and the
            // saved album goes back as after a removal.
            progressDialog.dismiss();
            doSuccess();
        }
    }

}
