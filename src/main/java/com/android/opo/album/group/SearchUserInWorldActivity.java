/*
 * Lets the user search by id or mobile number for people to add to a group album. A filter strips
 * spaces from the keyword field, and searchUser sends SearchUserInWorldRH with the keyword and
 * album id, then lists the results through GroupAlbumMemberLstAdapter. Tapping a result opens
 * AlbumMemberDetailActivity with request code 151, and the album it returns replaces the one held
 * here. onClickBack hands that album back to the caller, and onDestroy cancels requests sent under
 * TAG.
 */
package com.android.opo.album.group;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * Description : 添加成员（圈内加人）
 */
public class SearchUserInWorldActivity extends BaseActivity {


    private EditText keywordEdit;
    private GroupAlbum album;
    private ListView listView;
    private GroupAlbumMemberLstAdapter adapter;
    private OPOProgressDialog progressDialog;
    private List<GroupAlbumMember> lstMember;
    private Button searchBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search);
        setContentView(R.layout.search_user);
        new TitleBar1Controler(this);
        // The caller must pass a serialized GroupAlbum under "album"; its id goes with every
        // search.
        album = (GroupAlbum) getIntent().getSerializableExtra("album");
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser();
            }
        });
        keywordEdit = (EditText) findViewById(R.id.id_or_mobile_edit);
        keywordEdit.setFilters(new InputFilter[]{keywordFilter});
        listView = (ListView) findViewById(R.id.list_view);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.main_bg)));
        listView.setDividerHeight(1);

    }

    /**
     * 过滤空格
     */
    private InputFilter keywordFilter = new InputFilter() {
        // A deletion has an empty source and returns null, which keeps the edit as typed. Any
        // other insertion comes back with every space removed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String rtnStr;
            int nLen = source.length();
            if (nLen < 1) {
                rtnStr = null;
            } else {
                char[] tempString = source.toString().toCharArray();
                char[] newTemp = new char[tempString.length];
                int j = 0;
                for (int i = 0; i < tempString.length; i++) {
                    if (tempString[i] != ' ') {
                        newTemp[j] = tempString[i];
                        j++;
                    }
                }
                // newTemp keeps the full source length, so unused slots hold '\0', and trim drops
                // them. For example, "a b" becomes {'a','b','\0'} and then "ab".
                rtnStr = String.valueOf(newTemp).trim();
            }
            return rtnStr;
        }
    };

    public String getKeyWord(){
        return keywordEdit.getText().toString();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 151 matches the code used when opening a member's detail, so the album returned from
        // there replaces the held copy for later searches and the back result.
        if (requestCode == 151 && resultCode == RESULT_OK) {
            album = (GroupAlbum) data.getSerializableExtra("album");
        }
    }

    private void searchUser(){
        // An empty or all-space keyword only shows a warning toast, and no request is sent.
        String keyword = getKeyWord().replace(" ","");
        if(TextUtils.isEmpty(keyword)){
            OPOToast.show(R.drawable.ic_warning, R.string.please_edit_keyword);
        }else{
            progressDialog.show();
            // rh is final so the response listener can read failReason and searchResult from it.
            final SearchUserInWorldRH rh = new SearchUserInWorldRH(this,keyword,album.id);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler requestHandler) {
                    progressDialog.dismiss();
                    // A non-empty failReason wins. Otherwise the new list replaces the old one
                    // even when it is empty, so a search with no hits also clears earlier results.
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        lstMember = rh.searchResult;
                        if(rh.searchResult.size() == 0){
                            OPOToast.show(R.drawable.ic_warning, getString(R.string.share_no_person));
                        }
                        adapter = new GroupAlbumMemberLstAdapter(SearchUserInWorldActivity.this, lstMember) {
                            @Override
                            public void onItemClick(GroupAlbumMember info) {
                                Intent i = new Intent(SearchUserInWorldActivity.this, AlbumMemberDetailActivity.class);
                                i.putExtra("member", info);
                                i.putExtra("album",album);
                                startActivityForResult(i, 151);
                                enterAnim();
                            }
                        };
                        listView.setAdapter(adapter);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });
            GlobalXUtil.get().sendRequest(request, TAG);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG keeps late responses from touching the dialog and list after the
        // screen is destroyed.
        GlobalXUtil.get().cancelRequest(TAG);
    }

    @Override
    public void onClickBack() {
        // The album, possibly updated by a detail screen, goes back with RESULT_OK before the base
        // back handling runs.
        Intent i = new Intent();
        i.putExtra("album",album);
        setResult(RESULT_OK, i);
        super.onClickBack();
    }
}
