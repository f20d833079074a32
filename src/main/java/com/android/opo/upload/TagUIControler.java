/*
 * Controls the tag area of an upload screen, where the user attaches the upload to an event or
 * album. The constructor binds the views, then fetches the list from the server according to
 * currEvent.type: type 1 uses GetEventListRH and any other type uses MetreEventRH. Each successful
 * response caches the list to disk and replaces lstEvents. It then builds the five tag buttons
 * with createDefaultTagUI and calls updataTag, which chooses between the button row and the
 * selected-name area. currEvent and lstEvents are shared by these callbacks, the click handlers
 * and the EventSelectorActivity launch.
 */
package com.android.opo.upload;

import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Event;
import com.android.opo.home.LifeEvent;
import com.android.opo.home.MetreEvent;
import com.android.opo.home.MetreEventRH;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.EventSelectorActivity;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 标签选择相关UI控制
 */
public class TagUIControler
{
    private BaseActivity act;

    /**
     * Must not be null at construction, since its type picks the fetch and the cache path.
     * updataTag replaces it whenever a tag is picked.
     */
    private Event currEvent;

    private List<Event> lstEvents;

    private LinearLayout unselectedParent; // 未选择标签时的区域
    private RelativeLayout selectedParent; // 有选择标签时的区域
    /**
     * Five buttons hold up to four event names plus one ellipsis that opens the full selector.
     */
    private TextView[] txtTagArray; // 未选择标签时的标签按钮（最多5个）
    private TextView selectedTagTxt; // 有选择标签时的标签名称
    private TextView tagTypeTxt;    // 标签类型
    private LinearLayout parent;

    private OPOProgressDialog progressDialog;
    
    private static final int[] ALL_TAG_ID = new int[]
    { R.id.event_tag1, R.id.event_tag2, R.id.event_tag3, R.id.event_tag4, R.id.event_tag5 };

    public TagUIControler(BaseActivity pAct, Event pCurrEvent, OPOProgressDialog pProgressDialog)
    {
        act = pAct;
        currEvent = pCurrEvent;
        progressDialog = pProgressDialog;
        lstEvents = new ArrayList<Event>();
        //过滤掉当前列表中的指定事件
        for(int i = 0; i<lstEvents.size();i++) {
        	if(getFilterEventId().equals(lstEvents.get(i).id)) {
        		lstEvents.remove(i);
        	}
        }
        
        // Each id must exist in the activity's current layout. Otherwise findViewById returns null
        // and the next call on that view throws.
        parent = (LinearLayout) act.findViewById(R.id.select_tag_parent);
        parent.setVisibility(View.VISIBLE);
        unselectedParent = (LinearLayout) act.findViewById(R.id.upload_tag_default_parent);
        selectedParent = (RelativeLayout) act.findViewById(R.id.upload_tag_selected_parent);      
        selectedTagTxt = (TextView) act.findViewById(R.id.selected_tag);
        tagTypeTxt = (TextView) act.findViewById(R.id.tag_type);
        
        selectedParent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toEventSelectorActivity();
            }
        });

        txtTagArray = new TextView[ALL_TAG_ID.length];
        for (int i = 0; i < ALL_TAG_ID.length; i++)
        {
            txtTagArray[i] = (TextView) unselectedParent.findViewById(ALL_TAG_ID[i]);
        }

        // The progress dialog stays up until the response or the error arrives. The type label
        // tells the user whether events or albums are listed.
        if (lstEvents.size() == 0) // 需要获取事件列表
        {
        	if(currEvent.type == 1) {
        		tagTypeTxt.setText(R.string.larget_event);
        		getEventList();
        	} else {
        		tagTypeTxt.setText(R.string.album);
        		getAlbumList();
        	}
            
        }
        else
        {
            createDefaultTagUI();
            updataTag(currEvent);
        }
    }

    private String getCachePath()
    {
        String userId = UserMgr.get().uInfo.userId;
        // The cache file is chosen per user and per type, so switching currEvent to another type
        // changes which file is read and written.
        return (currEvent.type == 1) ? FileMgr.getOneLifeSimpleListCachePath(act, userId) : FileMgr.getOneMetreSimpleListCachePath(act, userId);
    }

    private List<Event> getCache()
    {
        // Reads items as LifeEvent for type 1 and as MetreEvent otherwise, matching the file
        // chosen by getCachePath.
        return OPOTools.readOPONodeListFromDiskCache(getCachePath(), (currEvent.type == 1) ? LifeEvent.class : MetreEvent.class);
    }

    public String getTag()
    {
        return currEvent.name;
    }

    public String getEventId()
    {
        return currEvent.id;
    }
    
    /**
     * Subclasses override this to name an event id that is left out of the fetched album list. It
     * is compared with equals, so it must not return null.
     */
    protected String getFilterEventId() {
    	
    	return "";
    }

    private void getAlbumList()
    {
    	progressDialog.show();
		// The current time in whole seconds since the epoch, passed to the request as its starting
		// time.
		int time = (int) (System.currentTimeMillis() / 1000);
		final MetreEventRH rh = new MetreEventRH(act, time, "desc", new Point(2,2));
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
                	// The cache keeps the full server list; the filter id is applied only to the
                	// in-memory lstEvents.
                	OPOTools.writeOPONodeList2DiskCache(rh.lstMetreEvent, getCachePath());
                	lstEvents.clear();
                	String filterId = getFilterEventId();
                	for(int i=0;i<rh.lstMetreEvent.size();i++) {
                		MetreEvent e = rh.lstMetreEvent.get(i);
                		if(!filterId.equals(e.id)) {
                			lstEvents.add(e);
                		}
                	}
                    
                    createDefaultTagUI();
                    // updataTag runs after createDefaultTagUI, so the button row is already built
                    // before the visibility switches.
                    updataTag(currEvent);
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
    
    private void getEventList()
    {
        progressDialog.show();
		// Passes 0 as timeS and 9999 as limit, without document counts. Unlike getAlbumList, this
		// path applies no filter id to the result.
		final GetEventListRH rh = new GetEventListRH(act, 0, 9999, false);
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
                	OPOTools.writeOPONodeList2DiskCache(rh.lstEvents, getCachePath());
                	lstEvents.clear();
                    lstEvents.addAll(rh.lstEvents);
                     
                    createDefaultTagUI();
                    updataTag(currEvent);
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

    public void setListEvent(List<Event> pLstEvent)
    {
        // Stores the caller's list itself and does not redraw; call createDefaultTagUI afterwards
        // to show it.
        lstEvents = pLstEvent;
    }

    // 构建一组默认标签（最多显示列表中最前的4个，最后一个显示为省略号）
    public void createDefaultTagUI()
    {
        // 最多只显示5个标签按钮，最后1个用于点击进入到EventSelectorActivity
        
        int size = lstEvents.size();
        // With five buttons, 7 events give four names plus the ellipsis on the fifth button. 2
        // events give names on buttons 0 and 1, the ellipsis on button 2, and hide buttons 3 and
        // 4. No events leaves only the ellipsis, on button 0.
        int dispCount = (size >= txtTagArray.length) ? txtTagArray.length - 1 : size; // 实际显示的标签数

        for (int i = 0; i < txtTagArray.length; i++)
        {
            String s = "";
            final TextView item = txtTagArray[i];
            // Visibility is reset first, so buttons hidden by an earlier call with fewer events
            // can show again.
            item.setVisibility(View.VISIBLE);
            if (i < dispCount) // 显示事件名称
            {
                final Event e = lstEvents.get(i);
                s = e.name;
                item.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        updataTag(e);
                    }
                });
            }
            else if(i == dispCount) // 显示省略号
            {
                s = act.getString(R.string.ellip);
                txtTagArray[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toEventSelectorActivity();
                    }
                });
            }
            else    // dispCount < i 
            {
                // INVISIBLE keeps the button's space so the row does not shift. An invisible
                // button receives no clicks, so any earlier listener on it does not fire.
                item.setVisibility(View.INVISIBLE);
            }
            
            item.setText(s);
        }
    }

    // 切换当前标签（未选择 －> 已选择名称）
    public void updataTag(Event event)
    {
        currEvent = event;
        // An event with an empty id counts as nothing chosen and brings back the button row; any
        // other event shows its name in the selected area.
        if(TextUtils.isEmpty(currEvent.id))
        {
            unselectedParent.setVisibility(View.VISIBLE);
            selectedParent.setVisibility(View.INVISIBLE);
        }
        else
        {
            unselectedParent.setVisibility(View.INVISIBLE);
            selectedParent.setVisibility(View.VISIBLE);
            selectedTagTxt.setText(currEvent.name);
        }
    }
    
    protected void toEventSelectorActivity()
    {
        Intent i = new Intent(act, EventSelectorActivity.class);
        i.putExtra("eventId", currEvent.id);
        // lstEvents must be a Serializable list such as ArrayList. setListEvent can store any
        // List, and this cast fails for one that is not Serializable.
        i.putExtra("event_list", (Serializable) lstEvents);
        i.putExtra("type", currEvent.type);
        // The chosen result comes back to act's onActivityResult under request code 107.
        act.startActivityForResult(i, 107);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
