package com.android.opo.message;

import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.ui.widget.lst.PullToRefreshBase;

public abstract class BaseComMsgCtrl implements PullToRefreshBase.OnRefreshListener,PullToRefreshBase.OnLastItemVisibleListener {

	protected BaseActivity act;
	protected View parent;
	protected boolean havaData;
	public GetCountListener mGetCountListener;
	protected boolean isPullupRefresh;
	
	BaseComMsgCtrl(BaseActivity pAct, View pParent) {
		act = pAct;
		parent = pParent;
		
		init();
	}
	
	protected abstract void init();
	public abstract void destory();
	public abstract void refresh(boolean isForce);
	public abstract void show();
	public abstract void hide();
	public View getView(){
		return parent;
	}
	
	interface GetCountListener{		
		public void GetCount(boolean ishasData,boolean ishasMore,boolean isSysMsgSelect);
	}
	
	public void setGetCountListener(GetCountListener l){
		mGetCountListener = l;
	}
	
	public abstract void isShowEmptyListTips();
}
