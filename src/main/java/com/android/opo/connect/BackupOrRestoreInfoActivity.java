/*
 * Shows the result screen after a photo backup or restore. It reads type, size, count and a
 * show_result flag from the launching intent, chooses which panels are visible, and fills in the
 * size and count texts. After a backup it offers a clear button; once the user confirms,
 * BackupDeleteTask runs and the screen switches to the cleared panel. A size of -1 means all
 * system photos are to be removed, and the totals are then summed in the background from
 * SystemAlbumGlobalData's backup map. The backup or restore path is fetched from the connected
 * device over HTTP and shown when the reply arrives.
 */
package com.android.opo.connect;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.Map;

/**
 * @desc :备份照片 或者恢复照片完成后 的 信息 显示类
 */
public class BackupOrRestoreInfoActivity extends BaseActivity{
	private int count;//备份 或者 还原 的照片总数
	private long memory;//备份 或者 还原 的照片大小
	private TextView restoreSuccessTv;//恢复备份成功
	
	private TextView clearBtn;//清除备份按钮
	private TextView memoryTv;//显示 备份 内存的控件 <br/> 总共备份3.66G空间（172G）
	private TextView memoryTv2;//备份 成功后显示新的 View
	private TextView countTv;//备份数量  或者 恢复数量
	private LinearLayout clearFinishParent;//备份 或者 还原 完成后 ， 显示的 父控件
	private LinearLayout backupInfoParent;//备份信息 父控件
	private LinearLayout backupInfoParent2;//备份 成功 信息父控件 
	
	private TextView backupPathTv;//备份 path 文本
	private TextView actionDescTv;//备份 或者 还原完成
	
	private TextView cancelBtn;//取消 按钮
	
	private int type;//0表示备份，1表示还原	
	private boolean isRemoveAllPhoto = false;//是否删除所有系统相片
	private OPOProgressDialog progressDialog;
	private boolean showResult = false;//是否是显示结果的， 如果是后台备份 和 恢复 完成了， 就显示  ， 所以 有的参数 要从前面跳转进来
	TitleBar1Controler mTitleBar1Controler;//标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setContentView(R.layout.clear_back_up);
		initView();
	}
	
	private void initView(){
		mTitleBar1Controler = new TitleBar1Controler(this);
		mTitleBar1Controler.returnBtn.setVisibility(View.GONE);
		
		progressDialog = new OPOProgressDialog(this).setMessage(getString(R.string.loading_dialog_msg));
		
		restoreSuccessTv = (TextView) findViewById(R.id.restore_text);
		clearBtn = (TextView) findViewById(R.id.restore_back_up);
		memoryTv = (TextView) findViewById(R.id.restore_memory_text);
		countTv = (TextView) findViewById(R.id.restore_total_text);
		clearFinishParent = (LinearLayout)findViewById(R.id.clear_finish_parent);
		backupInfoParent = (LinearLayout)findViewById(R.id.backup_clear_parent_1);
		backupInfoParent2 = (LinearLayout)findViewById(R.id.backup_clear_parent_2);
		memoryTv2 = (TextView) findViewById(R.id.clear_memory_text);
		
		backupPathTv = (TextView) findViewById(R.id.backup_path);	
		actionDescTv = (TextView)findViewById(R.id.action_desc);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		
		// type must be read before getBackupPath below, because that method picks the URL from it.
		type = getIntent().getIntExtra("type", 0);
		memory = getIntent().getLongExtra("size", 0);
		showResult = getIntent().getBooleanExtra("show_result", false);
		
		//如果相片容量为-1则表示移除全部相片
		if(memory == -1){
			isRemoveAllPhoto = true;
		}
		
		// The dialog is only shown from the clear button in the backup branch; the left button
		// does nothing, so cancelling just closes it.
		final OPOConfirmDialog confirmDialog  = new OPOConfirmDialog(this);
		confirmDialog.setMessage(getString(R.string.is_confirm_remove_photo));
		confirmDialog.setButton(getString(R.string.cancel),getString(R.string.remove_btn), new OPOConfirmDialog.OnBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				removePhoto();
			}
			
			@Override
			public void onLeftBtnClick() {
				
			}
		});
		
		getBackupPath();
		
		// On this path OPOTools.convertFileSize supplies the unit at index 0, the value for the
		// success text at index 1, and the value for the totals at index 2, as used below.
		if(showResult){//如果后台备份 完成了， 就显示 
			count = getIntent().getIntExtra("count", 0);
			backupInfoParent2.setVisibility(View.GONE);
			backupInfoParent.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.GONE);
			clearFinishParent.setVisibility(View.VISIBLE);
			
			String[] memorys = OPOTools.convertFileSize(memory);
			restoreSuccessTv.setText(getString(R.string.clear_back_up_restore,memorys[1]));
			String unit = memorys[0];
			String memorys1 = memorys[2];
			memoryTv.setText(getString(R.string.clear_backup_total_size,memorys1,unit));
			memoryTv2.setText(getString(R.string.clear_backup_total_size_2,memorys1,unit));
		} else {
			if(type == 0){
				actionDescTv.setText(R.string.backup_finish);
				clearBtn.setVisibility(View.VISIBLE);
				clearBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmDialog.show();
					}
				});
				
				// A real size comes with its own count in the intent, so refreshInfo can show it
				// at once; -1 instead triggers a background recount.
				if(memory!=-1){
					
					backupInfoParent2.setVisibility(View.INVISIBLE);
					backupInfoParent.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.VISIBLE);
					count = getIntent().getIntExtra("count", 0);
					refreshInfo();
				}else{
					backupInfoParent2.setVisibility(View.VISIBLE);
					backupInfoParent.setVisibility(View.INVISIBLE);
					cancelBtn.setVisibility(View.INVISIBLE);
					// Both must start at 0 because calcTotalBackupMemory adds with += and ++; a
					// leftover -1 would skew the sum, e.g. -1 plus a 500-byte file gives 499.
					memory = 0;
					count = 0;
					calcTotalBackupMemory();
				}
			}else{
				actionDescTv.setText(R.string.restore_finish);
				backupInfoParent2.setVisibility(View.INVISIBLE);
				backupInfoParent.setVisibility(View.VISIBLE);
				clearBtn.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				count = getIntent().getIntExtra("count", 0);
				refreshInfo();
			}
		}
	}
	
	/**
	 * 
	 * @Title calcTotalBackupMemory
	 * @Description 计算总共备份图片个数以及总大小。
	 */
	private void calcTotalBackupMemory(){
		// Shows the progress dialog first, then treats each key of mapBackup as a file path and
		// adds the length of every file that exists; missing files add neither size nor count.
		// Afterwards it refreshes the texts, dismisses the dialog and reports the count to
		// ActionStat.
		AsyncTask task = new AsyncTask(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			

			@Override
			protected Boolean doInBackground(Object[] params) {
				Map<String, Boolean> mapBackup = SystemAlbumGlobalData.get().mapBackUpList;
				for(Map.Entry<String, Boolean> entry : mapBackup.entrySet()){
					File file = new File(entry.getKey());
					if(file.exists()){
						memory += file.length();
						count ++;
					}
				}
				return true;
			}


			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				refreshInfo();
				progressDialog.dismiss();
				ActionStat.privacyAlbumActionStat(BackupOrRestoreInfoActivity.this, 10046,
						"stat_remove_backup_photo_count",count);
			}
		};
		task.execute();
	}
	/**
	 * 更新 最新的信息 ： 个数和内存
	 */
	private void refreshInfo(){
		String[] mms = OPOTools.convertFileSize(memory);
		restoreSuccessTv.setText(getString(R.string.clear_back_up_restore,mms[1]));
		String unit = mms[0];
		String memorys = mms[2];
		memoryTv.setText(getString(R.string.clear_backup_total_size,memorys,unit));
		memoryTv2.setText(getString(R.string.clear_backup_total_size_2,memorys,unit));
		
		if(type == 0){
			countTv.setText(getString(R.string.clear_back_up_total_text, count));
		}else{
			countTv.setText(getString(R.string.priv_restore_total_text, count));
		}
		
		// With nothing counted there is nothing to clear, e.g. a backup map whose files no longer
		// exist leaves memory at 0 and hides the button.
		if(memory == 0){
			clearBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 获取备份或恢复路径
	 */
	private void getBackupPath(){
		// The URL is built from the connected device's IP and the type; the error listener is
		// empty, so a failed request leaves the path text unchanged.
		String ip = GlobalXUtil.get().getConnectIP(this);
		String url = "";
		if(type == 0)
			url = "http://" + ip + "/get_sys_backup_path";//获取备份路径
		else
			url = "http://" + ip + "/get_priv_backup_path";//获取恢复路径
		GetSystemOrPrivBackupPathRH rh = new GetSystemOrPrivBackupPathRH(url);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){
			@Override
			public void onResponse(RequestHandler response) {
				// The response is the handler rh passed to the request, so its parsed path field
				// is shown.
				backupPathTv.setText(((GetSystemOrPrivBackupPathRH) response).path);
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}});
		GlobalXUtil.get().sendRequest(request);
	}
	
	private void removePhoto(){
		progressDialog.setMessage(getString(R.string.clear_back_up_doing));
		// When the task ends, both info panels and both buttons are hidden and the finished panel
		// is shown, whatever the Boolean result is.
		BackupDeleteTask backUpDeleteTask = new BackupDeleteTask(this){
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				backupInfoParent.setVisibility(View.GONE);
				backupInfoParent2.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				clearBtn.setVisibility(View.GONE);
				clearFinishParent.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}
			
		};
		backUpDeleteTask.execute(isRemoveAllPhoto);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared backupList is cleared when it exists, so the next run starts from an empty
		// list.
		if(SystemAlbumGlobalData.get().backupList != null){
			SystemAlbumGlobalData.get().backupList.clear();
		}
	}
}
