/*
 * Lets the user pick people to invite into a group album and sends the invitations, using the
 * member-and-album selection screen of its parent. getData loads the album's current members,
 * minus the signed-in user, and marks them in both mapCurrAlbumMember and mapSeltMember before
 * moving on to getAlbumList. refreshHeader counts only selections that are not already members and
 * enables the send button only when that count is above zero. Pressing send posts the chosen user
 * ids and, on success, leaves through onClickBack. The list header also offers search by id or
 * phone, face-to-face QR invites and WeChat sharing.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.QrCodeShareActivity;
import com.android.opo.creator.CreateAlbumAuthSettingActivityV2;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.sharesdk.ShareInvCodeToWeChatUtil;
import com.android.opo.ui.ItemView6Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Set;

/**
 * 添加群相册成员
 */
public class GroupAlbumListActivityV2 extends CreateAlbumAuthSettingActivityV2 {

    /**
     * Label above the album list, hidden by refreshHeader whenever lstAlbum is empty.
     */
    private TextView allAlbumTv;
    private Button editKeyword;        //输入id、手机号添加成员

    /**
     * Turns the right title action into the send button; refreshHeader later sets whether it is
     * enabled and what count it shows.
     */
    @Override
    protected void setTitleBar1Controler() {
        titleBar1Controler.centerTxt.setText(R.string.invite_friend);
        titleBar1Controler.rightTxt.setText(R.string.send_invitation);
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteFriendRequest();
            }
        });
    }

    /**
     * Sends invitations for the ids returned by getInviteUserIds. More than 500 ids are refused on
     * the device with a toast and no request is made; for example, 501 ids shows the limit
     * message, while 500 goes through.
     */
    private void inviteFriendRequest() {
        Set<String> setUserId = getInviteUserIds();
        if (setUserId.size() > 500) {
            OPOToast.show(R.drawable.ic_warning, getString(R.string.more_than_max_inv_friend_count, 500));
        } else {
            progressDialog.show();
            // The handler carries the album id and the id set; the callback reads its failReason
            // to tell a server refusal apart from success.
            final SendInvitationRH rh = new SendInvitationRH(this, groupAlbum.id, setUserId);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler rrsp) {
                    progressDialog.dismiss();
                    // A non-empty failReason means the server answered but refused; only an empty
                    // one counts as success and closes the screen.
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        OPOToast.show(R.drawable.ic_warning, R.string.send_success);
                        onClickBack();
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
    }

    @Override
    protected boolean isRemoveCurrAlbum() {
        return true;
    }

    @Override
    protected boolean isInAuthSettingPage() {
        return false;
    }

    /**
     * Loads the current members first and only then calls getAlbumList, so both maps are filled
     * before the album list is built.
     */
    @Override
    protected void getData() {
        progressDialog.show();
        // Passing the signed-in user's id makes the handler drop that user from the reply, so the
        // inviter is never pre-selected as a member.
        final GroupAlbumMemberRH rh = new GroupAlbumMemberRH(this, groupAlbum.id, UserMgr.get().uInfo.userId);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler rrsp) {
                if (!TextUtils.isEmpty(rh.failReason)) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Each existing member goes into both maps. It shows as selected, but the
                    // count in refreshHeader skips it because it is also in mapCurrAlbumMember.
                    // Map keys match on userId through GroupAlbumMember.equals.
                    for (GroupAlbumMember member : rh.lstMember) {
                        mapCurrAlbumMember.put(member, true);
                        mapSeltMember.put(member, true);
                    }
                    // The progress dialog is not dismissed on this path, so it is still showing
                    // when getAlbumList starts.
                    getAlbumList();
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

    /**
     * Counts new invitees and updates the title button and the album label. Example: if
     * mapSeltMember has 5 entries and 3 of them are also in mapCurrAlbumMember, selCount becomes 2
     * and the button reads the send text followed by (2). With no current members, the full
     * selection size is used as it is.
     */
    @Override
    protected void refreshHeader() {
        int selCount = mapSeltMember.size();
        if (mapCurrAlbumMember.size() > 0) {
            selCount = 0;
            for (GroupAlbumMember info : mapSeltMember.keySet()) {
                if (!mapCurrAlbumMember.containsKey(info)) {
                    selCount++;
                }
            }
        }
        // At zero the button is disabled, so an empty invitation cannot be sent.
        if (selCount > 0) {
            titleBar1Controler.rightTxt.setEnabled(true);
            titleBar1Controler.rightTxt.setText(String.format("%s(%d)", getString(R.string.send_invitation), selCount));
        } else {
            titleBar1Controler.rightTxt.setEnabled(false);
            titleBar1Controler.rightTxt.setText(R.string.send_invitation);
        }
        if (lstAlbum.size() == 0) {
            allAlbumTv.setVisibility(View.GONE);
        } else {
            allAlbumTv.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds the header that holds the search button and the two invite rows, all routed by view
     * id to this activity's onClick. refreshHeader runs at once so the button and the label start
     * in the right state.
     */
    @Override
    protected void addHeader() {
        View view = View.inflate(this, R.layout.album_group_list_header, null);
        allAlbumTv = (TextView) view.findViewById(R.id.all_album_tv);
        editKeyword = (Button) view.findViewById(R.id.id_or_mobile_edit);
        editKeyword.setOnClickListener(this);

        ItemView6Controler invFaceParent = new ItemView6Controler(view.findViewById(R.id.inv_face2face_parent),
                R.string.invite_from_face);
        invFaceParent.setContent(R.string.face_invite_explain);
        invFaceParent.setIcon(R.drawable.ic_face2face);
        invFaceParent.setOnClickListener(this);

        ItemView6Controler invWChatParent = new ItemView6Controler(view.findViewById(R.id.inv_wchat_parent),
                R.string.invite_from_wechat);
        invWChatParent.setContent(R.string.wechat_invite_explain);
        invWChatParent.setIcon(R.drawable.ic_wechat_2);
        invWChatParent.setOnClickListener(this);

        listView.addHeaderView(view);
        refreshHeader();
    }

    @Override
    protected int getGroupLayoutId() {
        return R.layout.album_group_member_list_group2_v2;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.album_group_member_list_child2_v2;
    }

    /**
     * Any child screen that returns RESULT_OK is expected to put back an "album" extra. That extra
     * replaces groupAlbum, so later invites use the updated album.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            groupAlbum = (GroupAlbum) intent.getSerializableExtra("album");
        }
    }

    /**
     * Search opens with request code 154 and face-to-face QR opens with 0. The WeChat row sets no
     * intent, so it only builds the share helper and starts no activity.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        int requestCode = 0;
        switch (view.getId()) {
            case R.id.id_or_mobile_edit:
                intent = new Intent(this, SearchUserInWorldActivity.class);
                requestCode = 154;
                break;
            case R.id.inv_wchat_parent:
                new ShareInvCodeToWeChatUtil(this, groupAlbum);
                break;
            case R.id.inv_face2face_parent:
                intent = new Intent(this, QrCodeShareActivity.class);
                break;
            default:
                break;
        }
        // Every screen started here receives the current album under "album", the same key that
        // onActivityResult reads back.
        if (intent != null) {
            intent.putExtra("album", groupAlbum);
            startActivityForResult(intent, requestCode);
            enterAnim();
        }
    }
}
