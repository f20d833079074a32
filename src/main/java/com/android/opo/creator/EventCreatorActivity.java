/*
 * Screen for creating a life event. The user types a name and description and picks a date, and
 * the title bar's finish button sends a CreateLifeEventRH request. currTimeStamp is the state
 * shared across the screen: it is set to the current time on create, replaced whenever the picker
 * reports a date, and read to seed the picker and to build the request. On success, a LifeEvent
 * carrying the returned id is handed back to the caller and the screen closes. On failure, a toast
 * is shown and the screen stays open.
 */
package com.android.opo.creator;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.LifeEvent;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPODatePickerDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class EventCreatorActivity extends BaseActivity implements View.OnClickListener {
    private EditText eventNameEdit, eventDescEdit;
    private TextView dateTxt;
    private OPODatePickerDialog datePickerDialog;
    /**
     * Held in whole seconds, because milliseconds are divided by 1000 and cast to int: for
     * example, 1700000000123 ms is stored as 1700000000.
     */
    private int currTimeStamp;//记录时间戳
    private OPOProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.create_event);
        setContentView(R.layout.event_creator);
        //设置标题
        TitleBar1Controler titleBarCtrl = new TitleBar1Controler(this);
        titleBarCtrl.rightTxt.setText(R.string.finish_btn);
        // The finish button calls doCreate directly through its own listener, not through this
        // activity's onClick.
        titleBarCtrl.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCreate();
            }
        });
        //初始化控件
        currTimeStamp = (int)(System.currentTimeMillis() / 1000);
        eventNameEdit = (EditText)findViewById(R.id.edit_event_name);
        eventDescEdit = (EditText)findViewById(R.id.edit_event_desc);
        dateTxt = (TextView)findViewById(R.id.create_data);
        dateTxt.setText(OPOTools.convertTimeStamp2TimeStr(currTimeStamp, "yyyy-MM-dd"));
        dateTxt.setOnClickListener(this);

        //初始化各个对话框
        datePickerDialog = new OPODatePickerDialog(this, new OPODatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                // The year, month and day arguments are ignored. The timestamp is read back from
                // the dialog, and the label is redrawn as yyyy-MM-dd.
                currTimeStamp = datePickerDialog.getCurrTimeStamp();
                dateTxt.setText(OPOTools.convertTimeStamp2TimeStr(currTimeStamp, "yyyy-MM-dd"));
            }
        });
        // One progress dialog is built here and reused for every create attempt.
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the date label is registered with this listener. init passes the current
            // selection, so reopening the picker shows the last chosen date.
            case R.id.create_data://选择日期按钮
                datePickerDialog.init(currTimeStamp);
                datePickerDialog.show();
                break;
        }
    }

    private void doCreate() {
        // Name and description are captured as finals, so the success callback builds the event
        // from the values sent, not from edits made while the request is pending.
        final String name = eventNameEdit.getText().toString();
        final String desc = eventDescEdit.getText().toString();
        // Only the name is required; an empty description is still sent.
        if (TextUtils.isEmpty(name)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_event_name);
        } else {
            progressDialog.show();//显示加载对话框
            final CreateLifeEventRH rh = new CreateLifeEventRH(this, name, desc, currTimeStamp);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    // A reply counts as failed when the handler filled failReason, even though the
                    // network call succeeded. Transport errors go to onErrorResponse instead.
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // Only id, name and description are filled in; the chosen time is not
                        // copied into the returned event.
                        LifeEvent event = new LifeEvent();
                        event.id = rh.eventId;
                        event.name = name;
                        event.desc = desc;
                        toEventListActivity(event);//切换到事件列表UI
                        OPOToast.show(R.drawable.ic_succeed, R.string.create_success);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });
            // The request is queued and its callbacks arrive later. Both the success and error
            // callbacks dismiss the progress dialog.
            GlobalXUtil.get().sendRequest(request);
        }
    }
    private void toEventListActivity(LifeEvent event) {
        Intent i = new Intent();
        // putExtra takes the event as Serializable or Parcelable, so LifeEvent must be one of
        // these for this to compile.
        i.putExtra("event",event);
        setResult(RESULT_OK,i);
        finish();
        // Called right after finish so the slide animation applies to this screen's exit.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }
}
