/*
 * Lets the user set name, sex, age range and profile photo, then saves them. onCreate takes the
 * current UInfo from UserMgr and a capture file path. initView wires the age list, the sex
 * choices, the commit button and a two-item photo menu. commit checks the name, turns the chosen
 * age index into a birth time from times and sends BaseUInfoEditRH. On success it writes the
 * values into info, calls UserMgr.login and returns info through onClickBack. Photo flow: a camera
 * capture (result 120) goes to CutPhotoActivity (result 119). Both 119 and the gallery picker's
 * 102 only redraw the header.
 */
package com.android.opo.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.gallery.MoreMenuDialog;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.LocalPictureSelectorActivity;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.opo.upload.CutPhotoActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

public class BaseUInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the profile request sent in commit.
     */
    private final String TAG = BaseUInfoEditActivity.class.getSimpleName();

    private RoundedImageView userHeader;

    private EditText nameEdit;
    private ImageView male;
    private ImageView maleCB;
    private LinearLayout maleLi;
    private ImageView female;
    private ImageView femaleCB;
    private LinearLayout femaleLi;

    private TextView btnLogin;

    private RecyclerView recyclerView;

    private BaseUInfoAgeAdapter ageAdapter;

    // 当前选择的年龄
    private static int currentIndex = 4;

    /**
     * The same object UserMgr holds, so the fields set after a successful commit change that
     * shared instance directly.
     */
    private UInfo info;

    /**
     * Camera target passed to pickFromCapture, and read back when result 120 arrives.
     */
    private String headerPath;

    private OPOProgressDialog progressDialog;

    MoreMenuDialog moreMenuDialog;

    /**
     * Birth time taken from times in commit, and copied into info only when the request succeeds.
     */
    private int bDay;

    /**
     * Starts as male. commit sends sex 1 for male and 2 otherwise.
     */
    private boolean isMale = true;

    // 各年龄段对应的出生时间（秒）
    private static final int[] times = {-631177139, -315644339, -25139, 315507661, 631126861, 946659661, 1262278861};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_base_info_enter);
        headerPath = FileMgr.getCaputurePicFile(BaseUInfoEditActivity.this);
        info = UserMgr.get().uInfo;
        initView();
    }

    private void initView() {
        progressDialog = new OPOProgressDialog(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //默认为vertical
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Overrides LinearLayoutManager's vertical default so the ages scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ageAdapter = new BaseUInfoAgeAdapter(this);
        recyclerView.setAdapter(ageAdapter);
        // Position 4 matches the defaults of both currentIndex and the adapter's agesChoice.
        recyclerView.scrollToPosition(4);

        ageAdapter.setOnItemClickLitener(new BaseUInfoAgeAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // currentIndex is static, like agesChoice, and both are updated on each click, so
                // they stay in step when the screen is reopened.
                currentIndex = position;
            }
        });
        nameEdit = (EditText) findViewById(R.id.user_name);
        btnLogin = (TextView) findViewById(R.id.login_btn);

        male = (ImageView) findViewById(R.id.user_info_boy_header);
        maleCB = (ImageView) findViewById(R.id.user_info_boy_bg);
        female = (ImageView) findViewById(R.id.user_info_girl_header);
        femaleCB = (ImageView) findViewById(R.id.user_info_girl_bg);

        maleLi = (LinearLayout) findViewById(R.id.user_info_boy);
        femaleLi = (LinearLayout) findViewById(R.id.user_info_girl);
        maleLi.setOnClickListener(this);
        femaleLi.setOnClickListener(this);

        btnLogin.setOnClickListener(this);

        // Pre-fills the existing name. If it is empty the field stays blank, and commit will
        // refuse it.
        if (!TextUtils.isEmpty(info.name))
            nameEdit.setText(info.name);

        userHeader = (RoundedImageView) findViewById(R.id.user_header);
        UserMgr.get().setHeader(userHeader);
        userHeader.setOnClickListener(this);

        moreMenuDialog = new MoreMenuDialog(this, new MoreMenuDialog.OnClickMenuListener() {

            @Override
            public void onClick(int pos) {
                // Menu positions follow getStrIds order: 0 is the camera and 1 is the gallery.
                switch (pos) {
                    case 0:
                        OPOTools.pickFromCapture(BaseUInfoEditActivity.this, headerPath);
                        break;
                    case 1:
                        // 102 is the request code onActivityResult answers by redrawing the
                        // header.
                        LocalPictureSelectorActivity.start(BaseUInfoEditActivity.this, 102, null);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;

                }
            }
        }) {

            @Override
            protected int[] getStrIds() {
                return new int[]{R.string.from_camera, R.string.from_gallery};
            }
        };

        // Paints the initial male selection, since isMale starts true.
        toggle();
    }

    private void commit() {
        // The message is set before validation, but the dialog is shown only after the name
        // passes. An empty name therefore produces just the warning toast.
        progressDialog.setMessage(R.string.loading_commit);

        final String name = nameEdit.getText().toString();
        // times has seven entries, one per age label, indexed by currentIndex 0 to 6. For example,
        // the default index 4 gives 631126861.
        bDay = times[currentIndex];

        // name 不能为空
        if (TextUtils.isEmpty(name)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_username_tips);
            return;
        }

        final int sex = isMale ? 1 : 2;

        progressDialog.show();
        // lifePublic is passed through unchanged from the current info.
        final BaseUInfoEditRH rh = new BaseUInfoEditRH(this, info.token, name, bDay, sex, info.lifePublic);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason shows the service message and leaves info and the screen
                // untouched, so the user can retry.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    info.name = name;
                    info.bDay = bDay;
                    info.sex = sex;
                    // login runs with the updated info before onClickBack returns it.
                    UserMgr.get().login(info);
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

    /**
     * Swaps both heads' images and the two check circles so exactly one sex looks selected.
     */
    private void toggle() {
        if (isMale) {
            male.setImageResource(R.drawable.ic_head_boy1);
            female.setImageResource(R.drawable.ic_head_girl1);
            maleCB.setImageResource(R.drawable.ic_select_circle);
            femaleCB.setImageResource(R.drawable.ic_unselect_circle_2);

        } else {
            male.setImageResource(R.drawable.ic_head_boy);
            female.setImageResource(R.drawable.ic_head_girl);
            maleCB.setImageResource(R.drawable.ic_unselect_circle_2);
            femaleCB.setImageResource(R.drawable.ic_select_circle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_header:
                moreMenuDialog.show();
                break;
            case R.id.login_btn:
                commit();
                break;
            case R.id.user_info_boy:
                isMale = true;
                toggle();
                break;
            case R.id.user_info_girl:
                isMale = false;
                toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickBack() {
        Intent i = new Intent();
        i.putExtra("uinfo", info);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Neither 102 nor 119 reads the returned Intent. Both only ask UserMgr to redraw the
        // header.
        if (requestCode == 102 && resultCode == RESULT_OK) {

            UserMgr.get().setHeader(userHeader);

        } else if (requestCode == 119 && resultCode == RESULT_OK) {

            UserMgr.get().setHeader(userHeader);

        } else if (requestCode == 120 && resultCode == RESULT_OK) {

            // The stat is recorded only when the capture file exists, but cropping starts either
            // way.
            File file = new File(headerPath);
            if (file.exists()) {
                ActionStat.privacyAlbumActionStat(BaseUInfoEditActivity.this, 10009, "take_picture", 1);
            }

            toCutPhotoActivity(headerPath);
        }
    }

    private void toCutPhotoActivity(String filePath) {
        Intent i = new Intent(BaseUInfoEditActivity.this, CutPhotoActivity.class);
        i.putExtra("filePath", filePath);
        // The crop result comes back to onActivityResult as request code 119.
        startActivityForResult(i, 119);
        enterAnim();
    }

}
