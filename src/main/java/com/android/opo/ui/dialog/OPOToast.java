/*
 * Shows a centered toast with an icon and a message, using one shared instance built from the
 * common_toast layout. init must run once before either show method, because show reads the static
 * views and the instance that only the constructor and init assign. Each show overwrites the icon
 * and text and then shows that same toast again.
 */
package com.android.opo.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.opo.R;

public class OPOToast extends Toast{

	private static OPOToast _instance;
	private static ImageView imgIcon;
	private static TextView txtContent;
	private RelativeLayout parentRl;
	
	private OPOToast(Context context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		parentRl = (RelativeLayout)contentView.findViewById(R.id.layout_prompt_parent);
		parentRl.setBackgroundResource(R.drawable.bg_prompt_dialog);
		imgIcon = (ImageView)contentView.findViewById(R.id.ic_prompt);
		imgIcon.setVisibility(View.VISIBLE);
		txtContent = (TextView)contentView.findViewById(R.id.txt_prompt);
		LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.layout_prompt);
	    RelativeLayout.LayoutParams supportedLayoutParams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Replaces the inner layout's params so that it wraps its content within the
	    // RelativeLayout root.
	    layout.setLayoutParams(supportedLayoutParams);  	
		
		super.setView(contentView);
	}
	
	public static void init(Context pContext) {
		// Only the first call builds the instance; later calls, even with another Context, keep
		// the first one.
		if (_instance == null) {
			_instance = new OPOToast(pContext);
		}
	}

	public static void show(int pIcon, String pContent) {
		imgIcon.setBackgroundResource(pIcon);
		txtContent.setText(pContent);
		_instance.setGravity(Gravity.CENTER, 0, 0);
		_instance.show();
	}
	
	public static void show(int pIcon, int pStrId) {
		imgIcon.setBackgroundResource(pIcon);
		txtContent.setText(pStrId);
		_instance.setGravity(Gravity.CENTER, 0, 0);
		_instance.show();
	}
}
