package com.android.opo.connect;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivAlbumBackup {
	private static final String TAG = PrivAlbumBackup.class.getSimpleName();
	private Context context;
	private List<PrivacyAlbum> lstAlbum;
	private OPOProgressDialog progressDialog;
	
	public PrivAlbumBackup(Context c){
		this.context=c;
		this.progressDialog = new OPOProgressDialog(context).setMessage(R.string.loading_dialog_msg);
	}
	
	/**
	 * Opens a short-lived data handler only to count albums; any count other than zero gives true.
	 */
	public boolean existPrivAlbum(){
		PrivacyAlbumDataHandler handler=new PrivacyAlbumDataHandler(context,UserMgr.get().uInfo.userId);
		int count=handler.getAlbumCount();
		handler.close();
		return count==0?false:true;
	}
	
	/**
	 * lstAlbum is kept in a field because startBackup sends it later. When albums exist, the
	 * handler goes to filterDoc, which closes it; otherwise it is closed here.
	 */
	public void todo(final String ip){
		PrivacyAlbumDataHandler handler=new PrivacyAlbumDataHandler(context,UserMgr.get().uInfo.userId);
		lstAlbum = handler.getAllAlbum();
		// 有隐私相册才执行操作
		if(lstAlbum.size()>0){
			ActionStat.privacyAlbumActionStat(context, 10043, "stat_priv_backup_count", 1);
			filterDoc(handler, ip);
		}else{
			handler.close();
			OPOToast.show(R.drawable.ic_warning, R.string.no_priv_album);
		}
	}
	
	private void filterDoc(final PrivacyAlbumDataHandler dbHandler,final String ip){
		this.progressDialog.show();
		final List<AlbumDoc> docList = new ArrayList<AlbumDoc>();
		
		// 获取所有相册的图片
		SystemAlbumGlobalData.get().backupList = new ArrayList<AlbumDoc>();
		for(PrivacyAlbum album:lstAlbum){
			Cursor cursor = dbHandler.getCursor(album.password);
			// Rewinding to -1 makes the first moveToNext land on the first row.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()){
				AlbumDoc doc=dbHandler.getDayDocByCursor(cursor, album.password);
				// desc carries the album password so the upload steps can find the file's album
				// directory and send the password with it.
				doc.desc = album.password;
				docList.add(doc);
			}
			cursor.close();
		}
		
		final String url = "http://" + ip + "/priv_filter_backup_doc";
		final PrivFilterBackupDocRH rh = new PrivFilterBackupDocRH(url, docList);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				//获取出需要备份的图片
				for(AlbumDoc doc:docList){
					// Docs whose detailPic.url is already a key in the peer's mapFileIds are
					// skipped; for example, 5 docs with 2 known keys leave 3 to back up.
					if(!rh.mapFileIds.containsKey(doc.detailPic.url)){
						SystemAlbumGlobalData.get().backupList.add(doc);
					}
				}
							
				if(SystemAlbumGlobalData.get().backupList.size()>0){
					startBackup(ip);//启动备份
				}else{
					progressDialog.dismiss();
					OPOToast.show(R.drawable.ic_warning, R.string.priv_album_backuped_tips);
				}
				dbHandler.close();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				dbHandler.close();
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	private void startBackup(final String ip){
		final String url = "http://" + ip + "/priv_pre_upload";
		final PrivAlbumPreBackupRH rh = new PrivAlbumPreBackupRH(url, lstAlbum);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (rh.success) {
					// The second stat counts albums, not docs, because lstAlbum.size() is passed.
					ActionStat.privacyAlbumActionStat(context, 10044, "stat_priv_backup_album_count", lstAlbum.size());
					Intent i = new Intent("act.backup_or_restore");
					i.putExtra("type", 2);
					i.putExtra("ip", ip);
					context.sendBroadcast(i);
					
					// 结束当前页面
					finishActvity();
				} else {
					OPOToast.show(R.drawable.ic_warning, R.string.net_error);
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
	
	protected abstract void finishActvity();
}
