/*
 * Lets the user edit a photo's description, and the date and address when those rows are shown,
 * then saves the edits to the server. The AlbumDoc arrives as the "pic" serializable extra and the
 * album type as "type", defaulting to 0. doCommit copies the form back into that same AlbumDoc and
 * sends it through ModifyPhotoRH. On success it returns the edited object as "pic" with RESULT_OK.
 * A new address comes back from EditAddrActivity under request code 153.
 */
package com.android.opo.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.TitleBar3Controler;
import com.android.opo.ui.dialog.OPODatePickerDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.EditAddrActivity;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ModifyPhotoActivity extends BaseActivity implements View.OnClickListener {
	private TitleBar3Controler titleBarCtrler;
	private OPODatePickerDialog datePickerDialog;
	private ImageView imageView;
	private EditText descEdit;
	private ItemView1Controler dateParent;
	private ItemView1Controler addressParent;
	private AlbumDoc child;
	private OPOProgressDialog progressDialog;
	private DisplayImageOptions options;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.modify_photo_info);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		
		child = (AlbumDoc)getIntent().getSerializableExtra("pic");
		type = getIntent().getIntExtra("type", 0);
		titleBarCtrler = new TitleBar3Controler(this);
		titleBarCtrler.centerTxt.setText(R.string.modify_info);
		titleBarCtrler.arrowImg.setVisibility(View.INVISIBLE);
		titleBarCtrler.rightText.setText(R.string.save);
		titleBarCtrler.rightText.setOnClickListener(this);
		imageView = (ImageView)findViewById(R.id.item_photo);
		
		descEdit = (EditText) findViewById(R.id.photo_desc);
		
		dateParent = new ItemView1Controler(findViewById(R.id.date_parent),R.string.time);
		dateParent.setOnClickListener(this);
		addressParent = new ItemView1Controler(findViewById(R.id.addr_parent),R.string.address);
		addressParent.setOnClickListener(this);
		// Both rows are hidden, yet they are still filled below and read back into the document on
		// save, so they must keep being initialised while hidden.
		dateParent.setVisibility(View.GONE);
		addressParent.setVisibility(View.GONE);
		descEdit.setText(child.desc);
		if(!TextUtils.isEmpty(child.desc)){
			descEdit.setSelection(child.desc.length());
		}
		descEdit.addTextChangedListener(new CommonTextChangeListener(child.desc, titleBarCtrler.rightText));
		addressParent.setContent(child.address.name);
		dateParent.setContent(OPOTools.convertTimeStamp2TimeStr(child.time,"yyyy-MM-dd"));
		datePickerDialog = new OPODatePickerDialog(this, new OPODatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, hence the +1. This text has no zero padding,
				// unlike the "yyyy-MM-dd" text set at start, e.g. month index 2 and day 5 end in
				// "-3-5".
				dateParent.setContent(String.format("%d-%d-%d", year,monthOfYear+1,dayOfMonth));
			}
		});
		datePickerDialog.init(child.time);
		// The key is the detail file id plus "_detailPic". It is removed from the memory cache and
		// handed to displayImage, so any bitmap held in memory under it is dropped before loading.
		String fileId = String.format("%s_%s", child.detailPic.fileId,"detailPic");
		ImageLoader.getInstance().getMemoryCache().remove(fileId);
		ImageLoader.getInstance().displayImage(child.detailPic.url, imageView, options, fileId);
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.save_loading);
	}
	private void doCommit(){
		// The form values are written into the shared AlbumDoc before sending, because
		// ModifyPhotoRH builds its body from that object; they stay changed even if the save
		// fails.
		child.desc = descEdit.getText().toString();
		child.address.name = addressParent.getContent();
		child.time = datePickerDialog.getCurrTimeStamp();
		progressDialog.show();
		final ModifyPhotoRH rh = new ModifyPhotoRH(this,type,child);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				// A non-empty failReason on the handler counts as a failed save even though a
				// response arrived; the reason is shown and the screen stays open.
				if(!TextUtils.isEmpty(rh.failReason)){
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				}else{
					OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
					// After a successful save the cached detail bitmap is evicted again, and the
					// edited document is returned to the caller.
					String fileId = String.format("%s_%s", child.detailPic.fileId,"detailPic");
					ImageLoader.getInstance().getMemoryCache().remove(fileId);
					Intent i = new Intent();
					i.putExtra("pic", child);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 153 matches the code used when starting EditAddrActivity in onClick; data is read
		// directly, so a RESULT_OK reply must carry an Intent.
		if(requestCode == 153 &&
				resultCode == RESULT_OK){
			String address = data.getStringExtra("address");
			addressParent.setContent(address);
			
		}
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.title_right_txt:
			doCommit();
			break;
		case R.id.date_parent:
			datePickerDialog.show();
			break;
		case R.id.addr_parent:
			Intent i = new Intent(this,EditAddrActivity.class);
			// The current address is passed in as the starting value for editing.
			i.putExtra("address", addressParent.getContent());
			startActivityForResult(i, 153);
			enterAnim();
			break;
		}
		
	}
	
	
}
