/*
 * Screen that loads one life event's name, description and creation date from the server, lets the
 * user edit them, and saves them back. onCreate reads the event from the launching intent and
 * wires the title bar save text and the date text to onClick. It then calls getEventDetails, whose
 * success callback fills the fields and currTimeStamp. saveModify sends the edited values through
 * LifeEventSettingRH, and only on success copies them into the event and sets isModify.
 * onClickBack hands the event and that flag back to the caller. Both requests share one progress
 * dialog that is shown before sending and dismissed in every callback.
 */
package com.android.opo.list;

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

public class LifeEventSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Event passed in under the "event" extra. It is updated in place after a successful load or
     * save and returned to the caller on back.
     */
    private LifeEvent event;
    private EditText nameEdit, descEdit;
    /**
     * Creation time that the date picker starts from and that a save sends. It stays 0 until the
     * detail load succeeds or the user picks a date.
     */
    private int currTimeStamp;
    private TextView timeText;
    private OPODatePickerDialog datePickerDialog;
    
    /**
     * Set once a save succeeds so the caller knows to refresh, and never reset to false
     * afterwards.
     */
    private boolean isModify = false;
    
    private OPOProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting);
        setContentView(R.layout.life_event_setting);
        
        // A LifeEvent extra is required, because getEventDetails reads event.id straight away.
        event = (LifeEvent) getIntent().getSerializableExtra("event");
        
        TitleBar1Controler titleBarCtrler = new TitleBar1Controler(this);
        titleBarCtrler.rightTxt.setText(R.string.save);
        // Unit 0 is the raw pixel unit, so the pixel size read from the dimension is applied
        // unchanged.
        titleBarCtrler.rightTxt.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.title_bar_center_txt));
        titleBarCtrler.rightTxt.setOnClickListener(this);
        
        nameEdit = (EditText) findViewById(R.id.event_name);
        descEdit = (EditText) findViewById(R.id.event_desc);
        timeText = (TextView) findViewById(R.id.event_create_time);
        timeText.setOnClickListener(this);
        
        datePickerDialog = new OPODatePickerDialog(this, new OPODatePickerDialog.OnDateSetListener()
        {
            
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth)
            {
                // The timestamp is taken from the dialog itself, while the label below is built
                // separately from the three date fields.
                currTimeStamp = datePickerDialog.getCurrTimeStamp();
                // The picker's month is zero-based, hence the +1; month 0 and day 5 are shown as
                // "-01-05" after the year.
                timeText.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        });
        
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.save_loading);
        
        // The load runs on every creation, so the fields stay empty until the response arrives.
        getEventDetails();
    }
    
    private void getEventDetails()
    {
        progressDialog.show();
        // The listeners read failReason and the parsed fields from rh, not from the response
        // argument.
        final LifeEventDetaiRH rh = new LifeEventDetaiRH(this, event.id);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>()
        {
            @Override
            public void onResponse(RequestHandler response)
            {
                progressDialog.dismiss();
                // A non-empty failReason means the server answered but refused, and the fields are
                // copied only when it is empty.
                if (!TextUtils.isEmpty(rh.failReason))
                {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                }
                else
                {
                    event.name = rh.name;
                    event.desc = rh.desc;
                    event.createTime = rh.time;
                    // Seeding the picker timestamp here means that saving without touching the
                    // date keeps the loaded time.
                    currTimeStamp = event.createTime;
                    nameEdit.setText(event.name);
                    descEdit.setText(event.desc);
                    timeText.setText(OPOTools.convertTimeStamp2TimeStr(event.createTime, "yyyy-MM-dd"));
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        
        GlobalXUtil.get().sendRequest(request);
    }
    
    private void saveModify()
    {
        // The values are captured before sending, so the success callback writes back exactly what
        // was sent even if the user keeps typing.
        final String name = nameEdit.getText().toString();
        final String desc = descEdit.getText().toString();
        final int time = currTimeStamp;
        // An empty name is rejected locally and no request is sent; the description may be empty.
        if (TextUtils.isEmpty(name))
        {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_event_name);
        }
        else
        {
            progressDialog.show();
            final LifeEventSettingRH rh = new LifeEventSettingRH(this, event.id, time, name, desc);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>()
            {
                @Override
                public void onResponse(RequestHandler response)
                {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason))
                    {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    }
                    else
                    {
                        OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
                        isModify = true;
                        
                        event.name = name;
                        event.desc = desc;
                        // The local event changes only after the server confirms the save, so a
                        // failed save leaves the returned event as it was loaded.
                        event.createTime = time;
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });
            
            GlobalXUtil.get().sendRequest(request);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_right_txt:
                saveModify();
                break;
            case R.id.event_create_time:
                // The dialog is re-initialised on each open so that it starts on the last loaded
                // or chosen date.
                datePickerDialog.init(currTimeStamp);
                datePickerDialog.show();
                break;
            
        }
    }
    
    @Override
    public void onClickBack()
    {
        // The result is always RESULT_OK, even when nothing was saved, so the caller must check
        // needRefresh.
        Intent i = new Intent();
        i.putExtra("needRefresh", isModify);
        i.putExtra("event", event);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }
}
