/*
 * Turns share and login outcome messages into hook calls on the handler's looper thread; UmengUtil
 * posts the three MSG codes and calls onStart directly, and subclasses override the empty hooks.
 */
package com.android.opo.umengshare;

import android.os.Handler;
import android.os.Message;

public class PlatformActionUIHandler extends Handler {

	public static final int MSG_SUCCESS = 0;
	public static final int MSG_CANCEL = 1;
	public static final int MSG_ERROR = 2;

	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SUCCESS:
				onSuccess(msg.obj);
				break;
			case MSG_CANCEL:
				onCancel(msg.obj);
				break;
			case MSG_ERROR:
				onError(msg.obj);
				break;
		}
		// Drops any queued messages with the same code, so an outcome already waiting in the queue
		// fires its hook only once.
		removeMessages(msg.what);
	}

	protected void onStart() {
		
	}
	
	protected void onSuccess(Object o) {
		
	}

	protected void onCancel(Object o) {
		
	}

	protected void onError(Object o) {
		
	}
	
}
