/*
 * Album screen for a life album, built on the AlbumActivity hooks. Whether the album carries a
 * member decides the mode: with a member the screen is read-only, hiding settings and the bottom
 * menu and ignoring photo, upload and description actions; without one every action is available.
 * It supplies life-specific day and month request handlers, a day adapter, a theme read from the
 * disk cache with a default fallback, and the rule that groups day documents by date plus
 * description.
 */
package com.android.opo.album.life;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.opo.R;
import com.android.opo.album.AlbumActivity;
import com.android.opo.album.AlbumDayListAdapter;
import com.android.opo.album.AlbumDayRH;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.AlbumGroup;
import com.android.opo.album.AlbumMonthRH;
import com.android.opo.album.AlbumTheme;
import com.android.opo.stat.ActionStat;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LifeAlbumActivity extends AlbumActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionStat.privacyAlbumActionStat(this, 10013, "open_life_album", 1);
        LifeAlbum object = (LifeAlbum) album;
        tcArrowImg.setVisibility(View.INVISIBLE);
        // With a member set the editing controls are hidden; otherwise they are shown explicitly
        // so the layout's default does not matter.
        if(object.member != null){
            settingBtn.setVisibility(View.GONE);
            bottomMenuParent.setVisibility(View.GONE);
        }else{
            settingBtn.setVisibility(View.VISIBLE);
            bottomMenuParent.setVisibility(View.VISIBLE);
        }
    }
    /**
     * True exactly when member is null, the same condition under which the photo, upload and
     * description actions below run.
     */
    @Override
    protected boolean isMember() {
        LifeAlbum object = (LifeAlbum)album;
        return object.member == null;
    }
    @Override
    protected AlbumDayListAdapter getDayListAdapter() {
        // The anonymous subclass routes document clicks back to this activity's
        // onClickAlbumDayDoc.
        LifeAlbumDayListAdapter adapter = new LifeAlbumDayListAdapter(this, lstAlbumDayDisplayData) {
            @Override
            protected void onClickAlbumDayDoc(String doc) {
                LifeAlbumActivity.this.onClickAlbumDayDoc(doc);
            }
        };
        return adapter;
    }
    @Override
    protected void albumSetting() {
        // Opens settings with the album and current theme; the result comes back under request
        // code 130.
        Intent intent = new Intent(this, LifeAlbumSettingActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("theme", objTheme);
        startActivityForResult(intent, 130);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected AlbumTheme generateObjTheme() {
        // Reads the theme config for the album's themeId; if that theme does not exist, the
        // "20002" config is loaded instead, the id the LifeAlbum constructor sets.
        String themeFile = FileMgr.getThemeConfFile(this, album.themeId);
        LifeAlbumTheme data = OPOTools.readOPONodeFromDiskCache(themeFile,
                LifeAlbumTheme.class);
        // fall back to the default theme when the album's theme is missing
        if (!data.exist(this)) {
            themeFile = FileMgr.getThemeConfFile(this, "20002");
            data = OPOTools.readOPONodeFromDiskCache(themeFile,
                    LifeAlbumTheme.class);
        }
        return data;
    }

    @Override
    protected void onClickMenu(int id) {
        // Id 0 uploads and 1 takes a photo, matching the two items getBottomMenuCount reports;
        // other ids are ignored.
        switch (id) {
            case 0:
                toUploadPicture();
                break;
            case 1:
                toTakePhoto();
                break;
            default:
        }
    }

    @Override
    protected AlbumDayRH getAlbumDayRH(String order, String nextId,
            int dayFormat, int firstPage) {
        // Pictures are requested at half the screen size, e.g. a 1080x1920 screen gives 540x960,
        // with a page limit of 21; dayFormat is passed as the handler's time argument.
        Point size = new Point(AppInfoMgr.get().screenWidth / 2,
                AppInfoMgr.get().screenHeight / 2);
        LifeAlbumDayRH rh = new LifeAlbumDayRH(this, size, nextId, 21, order,
                firstPage, album, dayFormat);
        return rh;
    }

    @Override
    protected void albumDayListDivide(List<AlbumGroup> outListKey,
            Map<AlbumGroup, List<AlbumDoc>> outMapDoc,
            List<AlbumDoc> lstAlbumDoc, String order) {
        // Both outputs are cleared first so the grouping is rebuilt from lstAlbumDoc alone.
        outListKey.clear();
        outMapDoc.clear();
        for (int i = 0; i < lstAlbumDoc.size(); i++) {
            LifeAlbumDoc doc = (LifeAlbumDoc)lstAlbumDoc.get(i);
            // The key is the date as yyyy-MM-dd plus the document's description, so two documents
            // on the same day with different descriptions fall into separate groups, as long as
            // group equality compares these fields.
            LifeAlbumGroup group = new LifeAlbumGroup();
            group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
            group.desc = doc.desc;
            // New keys are appended in first-seen order, so outListKey follows the order of
            // lstAlbumDoc.
            if(!outMapDoc.containsKey(group)){
                outListKey.add(group);
                List<AlbumDoc> listValues = new ArrayList<AlbumDoc>();
                outMapDoc.put(group, listValues);
            }
            List<AlbumDoc> listValues = outMapDoc.get(group);
            listValues.add(doc);
        }
    }

    @Override
    protected AlbumMonthRH getAlbumMonthRH(String order, int dayFormat,
            String nextId, int firstPage) {
        // userId stays empty when no member is set; month pages ask for 30 items at the month
        // adapter's picture size.
        String userId = "";
        LifeAlbum object = (LifeAlbum)album;
        if(object.member != null){
            userId = object.member.userId;
        }
        Point size = monthListAdapter.getPictureSize();
        LifeAlbumMonthRH rh = new LifeAlbumMonthRH(this, size, dayFormat, 30,
                order, userId, firstPage);
        return rh;
    }

    @Override
    protected void refreshPageInfo() {
        LifeAlbum object = (LifeAlbum)album;
        titleTex.setText(object.name);
        // The member row is hidden and the photo counter is aligned to the parent's right edge.
        memberParent.setVisibility(View.GONE);
        RelativeLayout.LayoutParams photoLp = (RelativeLayout.LayoutParams)photoParent.getLayoutParams();
        photoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        photoCountText.setText(String.valueOf(object.docNum));
    }

    @Override
    protected void toTakePhoto() {
        // Only runs the base action when no member is attached; for a member view the call does
        // nothing.
        LifeAlbum la = (LifeAlbum)album;
        if (la.member == null) {
            super.toTakePhoto();
        }
    }
    @Override
    protected void toUploadPicture() {
        LifeAlbum la = (LifeAlbum)album;
        // Same member check as toTakePhoto.
        if (la.member == null) {
            super.toUploadPicture();
        }
    }
    @Override
    protected int getBottomMenuCount() {
        return 2;
    }

    @Override
    protected void descSetting() {
        LifeAlbum la = (LifeAlbum)album;
        // The description screen's result comes back under request code 156; for a member view
        // nothing opens.
        if (la.member == null) {
            Intent intent = new Intent(this, LifeAlbumDescActivity.class);
            intent.putExtra("album", album);
            startActivityForResult(intent, 156);
            enterAnim();
        }
    }
}
