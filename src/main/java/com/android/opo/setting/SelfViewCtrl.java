/*
 * Builds the user's own profile page as a view for the home screen. It inflates one layout, shows
 * the name, incrId and avatar from UserMgr, and sends taps on each row to the matching activity.
 * Callers push unread counts in with setMessageTips and toggle the notice dot with setNoticeIv.
 * Those counts are only forwarded when the message row is tapped. refresh reloads the profile text
 * and avatar, so edits made elsewhere show up.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.privacy.PrivacyPassWordActivity;
import com.android.opo.home.ViewCtrl;
import com.android.opo.login.UserMgr;
import com.android.opo.message.MessageActivity;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.util.OPOTools;

public class SelfViewCtrl extends ViewCtrl implements View.OnClickListener {
    BaseActivity act;
    private View parent;
    RelativeLayout adminRl, settingRl, themeRl, aboutUsRl, suggestionRl, userRl, passwordRl, messageRl;
    RoundedImageView roundedImageView;
    TextView nameTv, idTv;
    ImageView noticeIv;

    /**
     * Unread counts stored by setMessageTips and passed as extras to MessageActivity. They stay 0
     * until setMessageTips is called.
     */
    int sysMsgs;
    int albumMsgs;
    int albumNoticeMsgs;

    public SelfViewCtrl(BaseActivity act) {
        super(act);
        this.act = act;
        // Inflated with no parent, so the layout is attached only when the host adds the view
        // returned by getView.
        parent = LayoutInflater.from(act).inflate(R.layout.selfview_ctrl, null);
        initView();
    }

    private void initView() {
        adminRl = (RelativeLayout) parent.findViewById(R.id.selfview_admin);
        settingRl = (RelativeLayout) parent.findViewById(R.id.selfview_setting);
        themeRl = (RelativeLayout) parent.findViewById(R.id.selfview_theme);
        aboutUsRl = (RelativeLayout) parent.findViewById(R.id.selfview_about_us);
        suggestionRl = (RelativeLayout) parent.findViewById(R.id.selfview_suggestion);
        userRl = (RelativeLayout) parent.findViewById(R.id.selfview_user);
        passwordRl = (RelativeLayout) parent.findViewById(R.id.selfview_password);
        messageRl = (RelativeLayout) parent.findViewById(R.id.selfview_message);
        roundedImageView = (RoundedImageView) parent.findViewById(R.id.header);
        nameTv = (TextView) parent.findViewById(R.id.selfview_name);
        idTv = (TextView) parent.findViewById(R.id.selfview_id);
        noticeIv = (ImageView) parent.findViewById(R.id.message_notice);

        adminRl.setOnClickListener(this);
        settingRl.setOnClickListener(this);
        themeRl.setOnClickListener(this);
        aboutUsRl.setOnClickListener(this);
        suggestionRl.setOnClickListener(this);
        userRl.setOnClickListener(this);
        passwordRl.setOnClickListener(this);
        messageRl.setOnClickListener(this);

        // Runs once here so the page is filled before it is first shown. Later updates come from
        // refresh.
        loadData();
    }

    @Override
    public View getView() {
        return parent;
    }

    @Override
    public void refresh() {
        super.refresh();
        loadData();
    }

    public void loadData() {
        nameTv.setText(UserMgr.get().uInfo.name);
        // Shows the id label, a full-width colon, then the user's incrId.
        idTv.setText(act.getResources().getString(R.string.id) + "：" + UserMgr.get().uInfo.incrId);
        UserMgr.get().setHeader(roundedImageView);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.selfview_admin:
                intent = new Intent(act, AccountMangeActivity.class);
                act.startActivity(intent);
                break;
            case R.id.selfview_setting:
                intent = new Intent(act, SettingActivity.class);
                act.startActivity(intent);
                break;
            case R.id.selfview_theme:
                intent = new Intent(act, ChoiceThemeActivity.class);
                act.startActivity(intent);
                break;
            case R.id.selfview_about_us:
                intent = new Intent(act, AboutUsActivity.class);
                act.startActivity(intent);
                break;
            case R.id.selfview_suggestion:
                intent = new Intent(act, GiveAdviceActivity.class);
                act.startActivity(intent);
                break;
            case R.id.selfview_user:
                intent = new Intent(act, MyDetailsActivity.class);
                // Started for a result with request code 113, so the outcome goes to the host
                // activity's onActivityResult and not to this controller.
                act.startActivityForResult(intent, 113);
                break;
            case R.id.selfview_password:
                // The privacy album store is opened only for this check and closed right after.
                // With zero albums the user is sent to create a password (isCreate true);
                // otherwise the user goes to enter the existing one.
                PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(act, UserMgr.get().uInfo.userId);
                handler.create();
                if (handler.getAlbumCount() == 0) {
                    intent = new Intent(act, CreatePassWordActivity.class);
                    intent.putExtra("isCreate", true);
                    act.startActivity(intent);
                } else {
                    intent = new Intent(act, PrivacyPassWordActivity.class);
                    act.startActivity(intent);
                }
                handler.close();
                break;
            case R.id.selfview_message:
                // Records in the user_account preferences that the message entry was opened, then
                // hides the notice dot before opening messages. commit writes synchronously.
                SharedPreferences.Editor editor = OPOTools.getEditor(act, "user_account");
                editor.putBoolean("clickMessage", true);
                editor.commit();
                noticeIv.setVisibility(View.INVISIBLE);
                intent = new Intent(act, MessageActivity.class);
                intent.putExtra("sysMsgs", sysMsgs);
                intent.putExtra("albumMsgs", albumMsgs);
                intent.putExtra("albumNoticeMsgs", albumNoticeMsgs);
                act.startActivity(intent);
                break;
            default:
                break;
        }
        // Runs after every branch, including ids that match no case.
        act.enterAnim();
    }

    public void setNoticeIv(int type) {
        // Expects a View visibility constant such as View.VISIBLE or View.INVISIBLE.
        noticeIv.setVisibility(type);
    }

    /**
     * The parameter order differs from the extras order, so callers must pass the album, system,
     * then album notice counts.
     */
    public void setMessageTips(int albumMsgs, int sysMsgs, int albumNoticeMsgs) {
        this.albumMsgs = albumMsgs;
        this.sysMsgs = sysMsgs;
        this.albumNoticeMsgs = albumNoticeMsgs;
    }
}
