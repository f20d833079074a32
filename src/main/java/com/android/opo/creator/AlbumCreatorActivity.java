/*
 * Lets the user name a new group album and pick a tag, then creates it on the server, showing the
 * signed-in user's avatar and name alongside. Both action buttons stay disabled until the name
 * field has text. Each button calls doCreate with an action code. After the create request
 * succeeds, the returned id is stored on album and the code picks the next step: broadcast the
 * album to home, open the invite screen, or return the album to a calling upload screen. The
 * isFromUpload extra decides which step the upload button takes and hides the invite button.
 */
package com.android.opo.creator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumTagListCtrler;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumCreatorActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Action codes passed to doCreate; they choose what happens after the album is created.
	 */
	private final static int TO_ALBUM_ACTIVITY = 0;
	private final static int INVITE_FRIEND = 1;
	private final static int RETURN_UPLOAD_ACTIVITY = 2;
	private Button uploadBtn;
	private EditText nameEdit;
	private LinearLayout albumTypeParent;
	private RoundedImageView headerIV;
	private TextView nameTV;
	private DisplayImageOptions options;
	private GroupAlbum album;
	private GroupAlbumTagListCtrler tagListCtrler;
	private OPOProgressDialog progressDialog;
	private Button inviteBtn;
	/**
	 * Set from the isFromUpload extra; when true the upload button creates the album and returns
	 * it as the activity result instead of broadcasting it.
	 */
	private boolean isFromUploadAct = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.create_album);
		setContentView(R.layout.album_creator);
		isFromUploadAct = getIntent().getBooleanExtra("isFromUpload",false);
		
		album = new GroupAlbum();
		// New albums start with isPublic 0, and CreateAlbumRH receives this value unchanged.
		album.isPublic = 0;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_header_loading)
				.showImageForEmptyUri(R.drawable.ic_header_loading)
				.showImageOnFail(R.drawable.ic_header_loading).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		TitleBar3Controler titleBarCtrl = new TitleBar3Controler(this);
		titleBarCtrl.arrowImg.setVisibility(View.GONE);
		
		uploadBtn = (Button) findViewById(R.id.upload_photo);
		uploadBtn.setEnabled(false);
		uploadBtn.setOnClickListener(this);
		inviteBtn = (Button) findViewById(R.id.invite_friend);
		inviteBtn.setEnabled(false);
		inviteBtn.setOnClickListener(this);
		if(isFromUploadAct){
			uploadBtn.setText(R.string.create_album);
			inviteBtn.setVisibility(View.GONE);
		}else{
			uploadBtn.setText(R.string.upload_picture);
			inviteBtn.setVisibility(View.VISIBLE);
		}
		nameEdit = (EditText) findViewById(R.id.album_name_edit);
		nameEdit.addTextChangedListener(editWatcher);
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true for an Enter key event consumes it, so Enter does not run the
				// default editor action; other actions, and calls with no key event, are not
				// consumed.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});

		albumTypeParent = (LinearLayout) findViewById(R.id.album_type_list);
		// Overrides selection so that picking a tag also hides the soft keyboard opened for the
		// name field.
		tagListCtrler = new GroupAlbumTagListCtrler(this, albumTypeParent) {

			@Override
			public void setSelectPos(int pos) {
				super.setSelectPos(pos);
				InputMethodManager imm = (InputMethodManager) AlbumCreatorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						albumTypeParent.getWindowToken(), 0);
			}

		};
		headerIV = (RoundedImageView) findViewById(R.id.header);
		nameTV = (TextView) findViewById(R.id.name);
		UInfo uInfo = UserMgr.get().uInfo;
		// Loads the current user's avatar with the options built above; the loading drawable also
		// covers empty URLs and load failures.
		ImageLoader.getInstance().displayImage(uInfo.header.url, headerIV,
				options, uInfo.header.fileId);
		nameTV.setText(uInfo.name);
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
	}

	private TextWatcher editWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the length is checked, so a name made of spaces enables the buttons and also
			// passes the isEmpty check in doCreate.
			if(s.length()>0){
				uploadBtn.setEnabled(true);
				inviteBtn.setEnabled(true);
			}else{
				uploadBtn.setEnabled(false);
				inviteBtn.setEnabled(false);
			}
		}
	};
	
	/**
	 * Checks the name, then sends one create request; act must be one of the three action codes
	 * and is used only after a successful response.
	 */
	private void doCreate(final int act){
		String name =nameEdit.getText().toString();
		
		if (TextUtils.isEmpty(name)) {
			OPOToast.show(R.drawable.ic_warning, R.string.empty_album_name);
			return;
		}else{
			album.name=name;
		}
		progressDialog.show();
		// Cancelling the dialog cancels every request tagged with this activity's TAG, so no
		// response callback runs for an abandoned create.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});
		// Sends the name, an empty string, the public flag, the selected tag's name and 1;
		// getSelectTag must return a tag here or this line throws.
		final CreateAlbumRH rh = new CreateAlbumRH(this,album.name,"",album.isPublic,tagListCtrler.getSelectTag().name,1);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				// A non-empty failReason is shown as a warning and album gets no id; an empty one
				// counts as success.
				if(!TextUtils.isEmpty(response.failReason)){
					OPOToast.show(R.drawable.ic_warning, response.failReason);
				}else{
				    // Records two stat events: a fixed create-album event and one keyed by the
				    // chosen tag's SID and key.
				    ActionStat.privacyAlbumActionStat(AlbumCreatorActivity.this, 10030, "sid_create_album", 1);
			        ActionStat.privacyAlbumActionStat(AlbumCreatorActivity.this, tagListCtrler.getSID(), tagListCtrler.getSIDKey(), 1);
					OPOToast.show(R.drawable.ic_succeed, getString(R.string.create_success,album.name));
					// The server id must be copied onto album before the switch, since every
					// branch passes album on.
					album.id = rh.id;
					switch(act){
					case TO_ALBUM_ACTIVITY:
						toAlbumActivity();
						break;
					case INVITE_FRIEND:
						toInviteFriend();
						break;
					case RETURN_UPLOAD_ACTIVITY:
						returnUploadActivity();
						break;
					}
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	private void toAlbumActivity() {
		// Home listeners receive the album plus an upload flag set to true.
		Intent createAlbumIntent = new Intent("act.home.create.album");
		createAlbumIntent.putExtra("album", album);
		createAlbumIntent.putExtra("upload", true);
		sendBroadcast(createAlbumIntent);
		finish();
	}
	private void toInviteFriend() {
		// On this path the create broadcast is sent later by the invite screen, after its
		// invitations succeed; here home is only told to refresh.
		sendBroadcast(new Intent("act.home.album.refresh"));
		Intent createAlbumIntent = new Intent(this,
				AlbumCreateInviteFriendActivity.class);
		createAlbumIntent.putExtra("album", album);
		startActivity(createAlbumIntent);
		finish();
		enterAnim();
	}
	
	private void returnUploadActivity(){
		Intent result = new Intent();
		result.putExtra("album", album);
		// The whole album, including its new id, goes back to the caller under "album".
		setResult(RESULT_OK, result); 
		finish();
		exitAnim();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.upload_photo:
			if(isFromUploadAct){
				doCreate(RETURN_UPLOAD_ACTIVITY);
			}else{
				doCreate(TO_ALBUM_ACTIVITY);
			}
			break;
		case R.id.invite_friend:
			doCreate(INVITE_FRIEND);
			break;
		}
	}

}
