/*
 * Edits the signed-in user's display name. The field starts with the current name, and the title
 * bar's right text acts as the submit button. It sends a profile edit that resends birthday, sex
 * and lifePublic unchanged. On success the name goes into UserMgr's uInfo and that user's disk
 * cache, and RESULT_OK is returned.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.BaseUInfoEditRH;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ChangeNameActivity extends BaseActivity {
	protected TitleBar1Controler controler;
	EditText changeName;
	TextView oldName;
	private OPOProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.chang_name);
		setContentView(R.layout.change_name);
		intiView();
	}

	private void intiView() {
		changeName = (EditText) findViewById(R.id.change_name);
		controler = new TitleBar1Controler(this);
		// The right title-bar text becomes the submit control; CommonTextChangeListener receives
		// it together with the original name.
		controler.rightTxt.setText("修改");
		controler.rightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				commit();
			}
		});
		progressDialog = new OPOProgressDialog(this);
		String name = UserMgr.get().uInfo.name;
		changeName.setText(name);
		// Puts the cursor after the last character so typing appends to the current name.
		changeName.setSelection(name.length());
		changeName.addTextChangedListener(new CommonTextChangeListener(name, controler.rightTxt));
	}
	
	
	
	private void commit(){
	    // Sends nothing for blank input or a name equal to the current one after trimming; for
	    // example, current "Ann" and input " Ann " trims to "Ann" and is skipped.
	    if(changeName.getText().toString().trim().equals("") || changeName.getText().toString().trim().equals(UserMgr.get().uInfo.name)){
	        return;
	    }
		// The untrimmed text is what gets sent and stored, so " Bob " keeps its spaces.
		final String name = changeName.getText().toString();
		progressDialog.show();
		String token = UserMgr.get().uInfo.token;
		// Birthday, sex and lifePublic come from the current uInfo, so only the name differs from
		// the stored profile.
		final BaseUInfoEditRH rh = new BaseUInfoEditRH(this, token, name, 
		        UserMgr.get().uInfo.bDay, UserMgr.get().uInfo.sex, UserMgr.get().uInfo.lifePublic);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
					UInfo info = UserMgr.get().uInfo;
					info.name = name;
					// The whole updated uInfo is written to the cache path for that userId, not
					// just the name.
					OPOTools.writeOPONodeToDiskCache(
	                        FileMgr.getUInfoCachePath(getApplicationContext(), info.userId), info);
					setResult(RESULT_OK);
					finish();
					exitAnim();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
}
