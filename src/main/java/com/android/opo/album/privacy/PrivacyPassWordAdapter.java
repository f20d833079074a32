/*
 * Shows an eleven-key numeric keypad in a grid and collects taps into a four-digit PIN. In create
 * mode, taps first fill passwords. After setConfirm(true) they fill confirmPasswords, which is
 * compared position by position with the first entry, and a mismatch clears both lists and starts
 * over. In verify mode, taps fill only passwords. Progress is reported through empty protected
 * hooks that a subclass overrides, and the digits are read back as strings.
 */
package com.android.opo.album.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPOToast;

import java.util.ArrayList;

/**
 * 隐私数字键盘Adapter
 * 
 */
public class PrivacyPassWordAdapter extends BaseAdapter {
	Context mContext;
	
	private ArrayList<Integer> passwords = new ArrayList<Integer>();
	private ArrayList<Integer> confirmPasswords = new ArrayList<Integer>();
	private boolean isConfirm = false;
	private boolean isSame = true;
	boolean isCreate;
	public PrivacyPassWordAdapter(Context mContext,boolean isCreate) {
		super();
		this.mContext = mContext;
		this.isCreate = isCreate;
	}
	
	public void setIsCreate(boolean isCreate){
		this.isCreate = isCreate;
	}

	@Override
	public int getCount() {
		// Eleven cells: positions 0–8 show digits 1–9, position 9 is hidden, and position 10 shows
		// 0.
		return 11;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.private_password_item, null);
			holder.iv = (TextView) convertView.findViewById(R.id.private_password_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The hidden cell still takes up its slot, so 0 lands in the last cell.
		if(position == 9) {
			holder.iv.setVisibility(View.INVISIBLE);
		}
		if(position != 10){
			holder.iv.setText(String.valueOf(position+1));
			// The digit is stored as the view's tag, and both click handlers read it back as an
			// Integer.
			holder.iv.setTag(position+1);
		} else{ //最后一个数字为0
			holder.iv.setText(String.valueOf(0));
			holder.iv.setTag(0);
		}
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCreate is read at tap time, so setIsCreate switches the mode of listeners that
				// already exist.
				if(isCreate){
					dealCreateOnClick(v);
				}else{ //验证
					dealOnClick(v);
				}
			}
		});
		
		return convertView;
	}

	private void dealOnClick(View v) {
		// Once four digits are held, further taps are ignored; after the third tap the hook
		// receives 3.
		if(passwords.size() != 4){ //小于4个，品则密码满了
    		passwords.add((Integer) v.getTag());
    		getPassWordLength(passwords.size());
    	}
	}

	/**
	 *  创建密码
	 */
	private void dealCreateOnClick(View v){
		if(isConfirm){
    		if(confirmPasswords.size() != 4){
    			confirmPasswords.add((Integer) v.getTag());
    			if(confirmPasswords.size() == 4){
    				for(int i=0; i<confirmPasswords.size(); i++){
    					// Each confirmation digit is checked against the first entry at the same
    					// index, and any difference marks a mismatch.
    					if(confirmPasswords.get(i) != passwords.get(i))
    						isSame = false;
    				}
    				if(!isSame){
    					// On a mismatch, the reset hook runs, both entries are cleared and the
    					// first-entry phase restarts with a toast; the return skips the normal
    					// progress report.
    					resetPassWord();
    					passwords.clear();
    					confirmPasswords.clear();
    					isConfirm = false;
    					isSame = true;
    					getCreatePassWordLength(4,isConfirm);
    					OPOToast.show(R.drawable.ic_warning,R.string.confirm_pwd);
    					return;
    				}
    			}
    			getCreatePassWordLength(confirmPasswords.size(),isConfirm);
    		}
    	}else{
    		if(passwords.size() != 4){
    			passwords.add((Integer) v.getTag());
    			getCreatePassWordLength(passwords.size(),isConfirm);
    			// After the fourth digit, noticeChoice lets a subclass move on, for example by
    			// calling setConfirm(true).
    			if(passwords.size() == 4)
            		noticeChoice();
    		}
    	}
	}
	
	public void setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}

	public String getPassword(){
		String result = "";
		// Concatenates the digits, so [1,0,2,3] gives "1023"; an empty list gives "".
		for(int i=0; i<passwords.size(); i++){
			result += String.valueOf(passwords.get(i));
		}
		return result;
	}
	
	public String getConfirmPasswords(){
		String result = "";
		for(int i=0; i<confirmPasswords.size(); i++){
			result += String.valueOf(confirmPasswords.get(i));
		}
		return result;
	}
	
	public void removePassword(){
		// Backspace for create mode: it removes the last digit of the current phase's list and
		// reports the new length, which is 0 even when the list was already empty.
		if(!isConfirm){
			if(passwords.size() != 0)
				passwords.remove(passwords.size() - 1);
			getCreatePassWordLength(passwords.size(),isConfirm);
		}else{
			if(confirmPasswords.size() != 0)
				confirmPasswords.remove(confirmPasswords.size() - 1);
			getCreatePassWordLength(confirmPasswords.size(),isConfirm);
		}
	}
	
	/**
	 * Backspace for verify mode, reported through the verify hook.
	 */
	public void removePriacyPassWord(){
		if(passwords.size() !=0 )
			passwords.remove(passwords.size() - 1);
		getPassWordLength(passwords.size());
	}

	protected void noticeChoice() {

	}

	/**
	 * 获取密码位数
	 * @param size
	 */
	protected void getPassWordLength(int size){
		
	}
	
	protected void resetPassWord(){
		
	}

	protected void getCreatePassWordLength(int size,boolean isConfirm) {
		
	}
	public void clearPassWord(){
		// Returns to the first-entry phase with both lists empty, then reports length 0.
		isConfirm = false;
		passwords.clear();
		confirmPasswords.clear();
		notifyDataSetChanged();
		getPassWordLength(0);
	}
}
