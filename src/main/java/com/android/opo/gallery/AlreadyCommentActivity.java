/*
 * Shows the comments on one document, whose docId and type come from the intent, and lets the user
 * post, reply to others and delete their own. A pull-down refresh and each successful post, reply
 * or delete call getComments with timeS and an empty order, which replaces the list. Reaching the
 * last row pages with the timeE from the last response and the order "desc", which appends. Every
 * request is sent with TAG, so cancelling by TAG from the progress dialog, from paging or from
 * onDestroy stops all of them. A successful write sets needRefresh, which onClickBack returns to
 * the caller. The file also holds SystemAlbumMenu, whose confirm dialog asks its GalleryActivity
 * to remove a photo.
 */
package com.android.opo.gallery;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.message.MessageCommentDialog;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.ui.widget.lst.PullToRefreshBase;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 已经评论的详情
 */
@SuppressLint("ResourceAsColor")
public class AlreadyCommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Page size handed to AlreadyCommentListRH on every list request.
     */
    private static final int LIMIT = 20;
    /**
     * Defaults to 1 when the intent has no "type"; sent with every list, post, reply and delete
     * request.
     */
    private int type;
    private String docId;
    private PullToRefreshListView pullToRefreshListView;
    private TitleBar1Controler titleBarCtrler;
    private ListView listView;
    private RelativeLayout barBottom;
    private TextView emptyLstTips;
    /**
     * Never reassigned, so every full reload asks for the first page with time 0.
     */
    private int timeS = 0;
    /**
     * Stays -1 until a successful list response supplies the next page's time; paging is disabled
     * while it is -1.
     */
    private int timeE = -1;
    private OPOConfirmDialog comfirmDialog;
    /**
     * When the intent carries a target user id, onCreate opens the reply dialog for that user
     * straight away.
     */
    private String toUserId;
    private String toUserName;
    private View headerView;
    private TextView countTv;
    private List<Comment> lstComments;
    private OPOProgressDialog progressDialog;
    /**
     * Set after any successful post, reply or delete, and returned as the "needRefresh" extra so
     * the caller knows to reload.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.comment);
        type = getIntent().getIntExtra("type", 1);
        docId = getIntent().getStringExtra("docId");
        toUserId = getIntent().getStringExtra("userId");
        toUserName = getIntent().getStringExtra("name");
        setContentView(R.layout.already_comment);
        lstComments = new ArrayList<Comment>();
        titleBarCtrler = new TitleBar1Controler(this);
        emptyLstTips = (TextView) findViewById(R.id.empty_lst_tips);
        emptyLstTips.setVisibility(View.GONE);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabalColor(R.color.comment_loading_text_color);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line_color)));
        listView.setDividerHeight(0);
        // Header row whose text refreshHeader fills with the comment and like counts.
        headerView = LayoutInflater.from(this).inflate(R.layout.already_comment_list_header, null);
        countTv = (TextView) headerView.findViewById(R.id.count);
        listView.addHeaderView(headerView);
        barBottom = (RelativeLayout) findViewById(R.id.bottom_bar);
        barBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty name and id open the dialog for a new top-level comment rather than a
                // reply.
                showEditDialog("", "");
            }
        });
        listView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        // The listeners are attached first, and no other line in onCreate loads comments, so the
        // first list comes from the refresh this starts.
        pullToRefreshListView.setRefreshing();
        progressDialog = new OPOProgressDialog(this);
        comfirmDialog = new OPOConfirmDialog(this).setMessage(R.string.is_delete_commit);
        if (!TextUtils.isEmpty(toUserId)) {
            showEditDialog(toUserName, toUserId);
        }

    }

    /**
     * Blank text is ignored. Cancelling the progress dialog cancels every TAG request, not only
     * this post. On success the list is reloaded from the first page.
     */
    private void doComment(final String desc) {
        if (!TextUtils.isEmpty(desc)) {
            progressDialog.setMessage(R.string.loading_commit).show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GlobalXUtil.get().cancelRequest(TAG);
                }
            });
            final DoCommentRH rh = new DoCommentRH(this, docId, type, desc);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    // A non-empty failReason is a failure reported by the server inside a
                    // successful HTTP response, so it is shown instead of the success toast.
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        ActionStat.privacyAlbumActionStat(AlreadyCommentActivity.this, 10036, "sid_comment", 1);
                        OPOToast.show(R.drawable.ic_succeed, R.string.comment_success);
                        needRefresh = true;
                        getComments(timeS, "");
                        reComment = null;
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

    /**
     * Fills the header with the comment count and the like count; a null photo leaves the header
     * as it was.
     */
    private void refreshHeader(PhotoDetails photo) {
        if (photo != null) {
            countTv.setText(getString(R.string.already_comment_header, photo.comments, photo.like));
        }
    }

    /**
     * Works like doComment, but sends toUid so the new comment is a reply to that user.
     */
    private void replyComment(final String desc, String toUid) {
        if (!TextUtils.isEmpty(desc)) {
            progressDialog.setMessage(R.string.loading_commit).show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GlobalXUtil.get().cancelRequest(TAG);
                }
            });
            final ReplyCommentRH rh = new ReplyCommentRH(this, type, docId, toUid, desc);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        ActionStat.privacyAlbumActionStat(AlreadyCommentActivity.this, 10036, "sid_comment", 1);
                        OPOToast.show(R.drawable.ic_succeed, R.string.commit_success);
                        getComments(timeS, "");
                        needRefresh = true;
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

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return lstComments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows inflate and cache their four views; recycled rows reuse the holder stored
            // in the view's tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlreadyCommentActivity.this).inflate(R.layout.already_comment_list_item, null);
                holder = new ViewHolder();
                holder.header = (RoundedImageView) convertView.findViewById(R.id.user_header);
                holder.name = (TextView) convertView.findViewById(R.id.user_name);
                holder.content = (TextView) convertView.findViewById(R.id.msg);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Comment comment = lstComments.get(position);
            ImageLoader.getInstance().displayImage(comment.headerURL, holder.header,comment.headerFileId);
            holder.name.setText(comment.uname);
            // Type 0 shows the text as it is. Type 1 is a reply, rendered as HTML from a string
            // resource that combines the target user's name with the text.
            switch (comment.cmtType) {
                case 0:
                    holder.content.setText(comment.content);
                    break;
                case 1:
                    Log.i(TAG, "getView: "+comment.cmtType);
                    holder.content.setText( Html.fromHtml(getString(R.string.un_read_comment_item, comment.toUname, comment.content)));
                    break;

            }
            holder.time.setText(comment.timeStr);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 自己的评论：删除；否则：回复
                    if (!comment.uid.equals(UserMgr.get().uInfo.userId)) {
                        showEditDialog(comment.uname, comment.uid);
                    } else {
                        // A new dialog is built on each click, so its buttons act on this row's
                        // comment id.
                        OPOConfirmDialog dialog = new OPOConfirmDialog(AlreadyCommentActivity.this);
                        dialog.setMessage(R.string.is_delete_commit);
                        dialog.show();
                        dialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                            @Override
                            public void onLeftBtnClick() {

                            }

                            @Override public void onRightBtnClick() {
                                //删除
                                deleteComment(comment.id);
                            }
                        });
                    }
                }
            });
            return convertView;
        }
    };

    /**
     * The bottom bar passes empty strings and a row passes its author. The dialog reports back
     * through onCommentClick for a new comment or onReplayClick for a reply to toUid.
     */
    private void showEditDialog(String nickName, String toUid) {
        MessageCommentDialog messageCommentDialog = new MessageCommentDialog(this, nickName, toUid);
        messageCommentDialog.show();
        messageCommentDialog.setListener(new MessageCommentDialog.OnBtnClickListener() {
            @Override public void onCommentClick(String content) {
                doComment(content);
            }

            @Override public void onReplayClick(String content, String toUid) {
                //回复
                replyComment(content, toUid);
            }
        });
    }

    /**
     * Deletes one comment by id and then reloads the first page; cancelling the dialog cancels
     * every TAG request.
     */
    private void deleteComment(String cmtId) {
        progressDialog.setMessage(R.string.remove_loading).show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });
        final DeleteCommitRH rh = new DeleteCommitRH(this, type, docId, cmtId);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
                    getComments(timeS, "");
                    needRefresh = true;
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
     * 是否显示空列表提示
     */
    private void isShowEmptyListTips() {
        // Called after each successful list load, so the tip reflects the list just shown.
        if (lstComments.size() == 0) {
            emptyLstTips.setVisibility(View.VISIBLE);
        } else {
            emptyLstTips.setVisibility(View.GONE);
        }
    }

    /**
     * An empty order means a full reload: the list is cleared and replaced. Any other order,
     * "desc" here, appends a page. For example, the first load sends time 0; if the response gives
     * timeE T, reaching the last row sends getComments(T, "desc") and adds those rows below.
     */
    private void getComments(int time, final String order) {
        final AlreadyCommentListRH rh = new AlreadyCommentListRH(this, docId, type, time, LIMIT);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                pullToRefreshListView.onRefreshComplete();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    // Clearing the paging flag on any failure lets the next scroll to the bottom
                    // try the page again.
                    isPullupRefresh = false;
                } else {
                    // Saved before the list changes, so the next page starts where this response
                    // ended.
                    timeE = rh.timeE;
                    if (TextUtils.isEmpty(order)) {
                        lstComments.clear();
                    } else {
                        // Paging finished, so another page may be requested once the last row
                        // shows again.
                        isPullupRefresh = false;
                    }
                    lstComments.addAll(rh.lstComments);
                    adapter.notifyDataSetChanged();
                    isShowEmptyListTips();
                    // Stamps the pull-down header with the time of this successful load, showing
                    // date and time in short form.
                    String label = DateUtils.formatDateTime(AlreadyCommentActivity.this, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshHeader(rh.photo);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                isPullupRefresh = false;
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    /**
     * True while a page request is in flight; it stops repeated last-row events from sending
     * duplicate page requests.
     */
    private boolean isPullupRefresh;

    @Override
    public void onLastItemVisible() {
        // Pages only when no page is loading and a previous response has given a next-page time.
        if (!isPullupRefresh && timeE != -1) {
            // Cancels everything sent with TAG, including a pending refresh, comment, reply or delete,
            // before paging.
            GlobalXUtil.get().cancelRequest(TAG);
            // Ends any pull-down indicator, because the refresh request behind it was just
            // cancelled.
            pullToRefreshListView.onRefreshComplete();
            isPullupRefresh = true;
            getComments(timeE, "desc");
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull-down always reloads from the first page and replaces the list.
        getComments(timeS, "");
    }

    /**
     * Returns whether any post, reply or delete succeeded, so the caller can decide to reload.
     */
    @Override public void onClickBack() {
        Intent i = new Intent();
        i.putExtra("needRefresh", needRefresh);
        setResult(RESULT_OK, i);
        super.onClickBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still in flight for this screen, so none of their listeners run
        // after the activity is destroyed.
        GlobalXUtil.get().cancelRequest(TAG);
    }

    private Comment reComment;

    private class ViewHolder {
        RoundedImageView header;
        TextView name;
        TextView content;
        TextView time;
    }

    /**
     * Menu for a system album whose only wired action is a confirm dialog that asks the
     * GalleryActivity to remove the photo.
     */
    public static class SystemAlbumMenu extends BaseMenu {
        /**
         * Instance initializers run after super(pAct) returns, so act here is whatever the
         * BaseMenu constructor left in it.
         */
        private OPOConfirmDialog removeDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_remove_photo);

        public SystemAlbumMenu(GalleryActivity pAct) {
            super(pAct);
            // Confirming calls act.doRemove(); cancelling only closes the dialog.
            removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                @Override
                public void onRightBtnClick() {
                    act.doRemove();
                }

                @Override
                public void onLeftBtnClick() {

                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }
}
