/*
 * Shows the about screen: version name, a WeChat account the user can copy, a Weibo link, a
 * company link and a feedback entry. The WeChat number and Weibo URL start from string resources
 * and are then replaced by whatever a server request returns, if non-empty. Click handlers read
 * these fields when tapped, so a tap before the reply arrives uses the resource values. The copy
 * button has its own listener; the other rows share onClick.
 */
package com.android.opo.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.WebActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar1Controler titleBar1Ctrler;
    private RelativeLayout sinaRl;
    private RelativeLayout companyRl;

    private TextView txtGotoGrade;
    private TextView txtSuggest;
    private TextView copyTv;
    private TextView versionName;
    private TextView wechatTv;

    /**
     * Both fields hold resource defaults until getWhat()'s reply overrides them.
     */
    String wechatNum = "";
    String sinnUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.about_us);
        setContentView(R.layout.about_us);

        titleBar1Ctrler = new TitleBar1Controler(this);

        versionName = (TextView) findViewById(R.id.version_name);
        txtGotoGrade = (TextView) findViewById(R.id.goto_grade);
        txtSuggest = (TextView) findViewById(R.id.suggest);
        copyTv = (TextView) findViewById(R.id.copy);
        sinaRl = (RelativeLayout) findViewById(R.id.sina_rl);
        wechatTv = (TextView) findViewById(R.id.we_what_tv);
        companyRl = (RelativeLayout) findViewById(R.id.company_rl);

        wechatNum = getResources().getString(R.string.wechat_num);
        sinnUrl = getResources().getString(R.string.sina_url);
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On SDK levels above 11 the content ClipboardManager with a ClipData is used;
                // older levels fall back to the text ClipboardManager.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The copied text is the current wechatNum, so after a server reply it is the
                    // server's number, not the resource one.
                    c.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.wechat_num), wechatNum));
                } else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    c.setText(wechatNum);
                }
                OPOToast.show(R.drawable.ic_succeed, R.string.copy_success);
            }
        });
        txtGotoGrade.setOnClickListener(this);
        txtSuggest.setOnClickListener(this);
        sinaRl.setOnClickListener(this);
        companyRl.setOnClickListener(this);

        // The version string from AppInfoMgr is formatted into the version_name resource text.
        versionName.setText(getString(R.string.version_name, AppInfoMgr.get().versionName));

        // The request is sent once per creation of the screen; no retry follows a failure.
        getWhat();
    }

    /**
     * Sends a WechatRH request through the shared request queue; the handler's parsed fields are
     * read in the response listener.
     */
    private void getWhat() {
        final WechatRH rh = new WechatRH(this);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // A non-empty failReason means the server answered with an error; it is shown as a
                // toast and neither field changes.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {

                    // Each value replaces its default only when non-empty, so a partial reply
                    // keeps the resource value for the missing one.
                    if (!TextUtils.isEmpty(rh.wechat)) {
                        wechatNum = rh.wechat;
                        wechatTv.setText(wechatNum);
                    }


                    if (!TextUtils.isEmpty(rh.weibo)) {
                        // Only the field changes; nothing on screen shows the URL, it is read when
                        // the Weibo row is tapped.
                        sinnUrl = rh.weibo;
                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a generic toast and leaves the resource defaults in use.
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }


    private void toGiveAdvice() {
        Intent i = new Intent(this, GiveAdviceActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View v) {
        // The two link rows and the suggest entry are handled here. Other views registered with
        // this listener fall through to default.
        switch (v.getId()) {
            case R.id.sina_rl:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", getString(R.string.sinaweibo));
                // sinnUrl is read at tap time, so it is the server URL if the reply has arrived,
                // otherwise the resource one.
                intent.putExtra("url", sinnUrl);
                startActivity(intent);
                enterAnim();
                break;

            case R.id.company_rl:
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("title", getString(R.string.about_company));
                // The company link always comes from resources; the server reply never changes it.
                i.putExtra("url", getResources().getString(R.string.company_url));
                startActivity(i);
                enterAnim();
                break;

            case R.id.suggest:
                toGiveAdvice();
                break;

            default:
                break;
        }
    }

}
