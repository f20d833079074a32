/*
 * Click handler for one picture in the list. It turns (group, index within group) into a flat
 * position across all groups and opens GalleryActivity at that position. Before that it saves the
 * list's scroll position to preferences. It passes allEventChildren and the event's fields, and
 * the gallery's result returns to the activity under request code 110.
 */
package com.android.opo.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.opo.R;
import com.android.opo.gallery.GalleryActivity;
import com.android.opo.util.OPOTools;

import java.io.Serializable;
import java.util.List;

public class OnClickPictureListener implements View.OnClickListener
{
    private PictureListActivity act;
    private List<EventChildBase> lstEventChild;
    private int pos, section;//组内位置与分组位置
    
    public OnClickPictureListener(PictureListActivity pAct, int section, int pos)
    {
        act = pAct;
        // The list reference is taken when the listener is built, and that list is what the
        // gallery receives.
        lstEventChild = act.allEventChildren;
        this.pos = pos;
        this.section = section;
    }
    
    @Override
    public void onClick(View v)
    {
        int position = 0;
        // Sums the sizes of the earlier groups: groups of 3 and 4 pictures with section 2 and pos
        // 1 give 3+4+1 = 8. This assumes allEventChildren is ordered the same way as lstKey.
        for (int i = 0; i < this.section; i++)
        {
            String key = act.lstKey.get(i);
            List<EventChildBase> list = act.mapEventChildren.get(key);
            int length = list.size();
            position += length;
        }
        position += pos;
        
        SharedPreferences.Editor editor = OPOTools.getEditor(act, "dataCache");
        // The current list position is saved so that the list can restore it after returning from
        // the gallery.
        editor.putInt("pic_list_pos", act.getCurrListPos()).commit();
        
        Intent i = new Intent(act, GalleryActivity.class);
        i.putExtra("position", position);
        i.putExtra("type", act.event.type);
        i.putExtra("eventId", act.event.id);
        i.putExtra("name", act.event.name);
        i.putExtra("allImageList", (Serializable) lstEventChild);
        if (act.info != null)
        {
            i.putExtra("uinfo", act.info);
        }
        act.startActivityForResult(i, 110);
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
