/*
 * Stand-in for org.cocos2dx.javascript.AppActivity, the cocos2d-x engine's activity that plays and
 * edits a slide (the engine is not served). It renders nothing. It does the engine's part for the
 * slide screens that nothing in Java starts: from the slide conf (FileMgr.getSlideConfFile) it lists
 * buttons that open each of them with the extras it reads, and reloads the conf when one returns.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.opo.login.UserMgr;
import com.android.opo.slides.SelectMusicActivity;
import com.android.opo.slides.SelectTplActivity;
import com.android.opo.slides.Slide;
import com.android.opo.slides.SlideCtrlPictureDialog;
import com.android.opo.slides.SlideCutPhotoActivity;
import com.android.opo.slides.SlideOpeningActivity;
import com.android.opo.slides.SlidePictureFilterActivity;
import com.android.opo.slides.SlidePictureSelectorActivity;
import com.android.opo.slides.SlideSettingActivity;
import com.android.opo.slides.SlideShareActivity;
import com.android.opo.slides.SlideSimplePictureSelectorActivity;
import com.android.opo.slides.TemplateConf;
import com.android.opo.slides.TemplateEditTextDialog;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

/**
 * Extends plain Activity rather than Cocos2dxActivity, which the cocos2d-x project template's
 * AppActivity extends to run the engine in an OpenGL view; here onCreate builds only a scrollable
 * list of buttons and no engine is started.
 */
public class AppActivity extends Activity {
    private static final int REQ_EDIT = 1;
    private static final int REQ_SETTING = 2;

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        list.removeAllViews();
        Slide slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
        int tplCount = slide == null ? 0 : slide.lstTpl.size();
        for (int i = 0; i < tplCount; i++) {
            TemplateConf conf = slide.lstTpl.get(i);
            addButton(String.format("在第%d页前插入模板", i + 1), new Intent(this, SelectTplActivity.class).putExtra("position", i));
            for (int j = 0; j < conf.lstImage.size(); j++) {
                addPictureButton(i, j);
            }
            for (int k = 0; k < conf.lstText.size(); k++) {
                addTextButton(i, k);
            }
        }
        addButton("在末尾插入模板", new Intent(this, SelectTplActivity.class).putExtra("position", tplCount));
        addButton("从相册依次填入图片", album(new Intent(this, SlidePictureSelectorActivity.class)));
        addButton("选择音乐", new Intent(this, SelectMusicActivity.class));
        addButton("录制开场白", new Intent(this, SlideOpeningActivity.class));
        Button save = newButton("保存并发布");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AppActivity.this, SlideSettingActivity.class), REQ_SETTING);
            }
        });
    }

    // 第i页的第j张图片：更换、裁剪、滤镜
    private void addPictureButton(final int tplIdx, final int picIdx) {
        Button b = newButton(String.format("第%d页 图片%d", tplIdx + 1, picIdx + 1));
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlideCtrlPictureDialog(AppActivity.this) {
                    @Override
                    protected void chPicture() {
                        startActivityForResult(album(new Intent(AppActivity.this, SlideSimplePictureSelectorActivity.class))
                                .putExtra("tplIdx", tplIdx).putExtra("picIdx", picIdx), REQ_EDIT);
                    }

                    @Override
                    protected void cropPicture() {
                        editPicture(SlideCutPhotoActivity.class, tplIdx, picIdx);
                    }

                    @Override
                    protected void filterPicture() {
                        editPicture(SlidePictureFilterActivity.class, tplIdx, picIdx);
                    }
                }.show();
            }
        });
    }

    // the pickers list the photos of the album the slide was started from (left in "dataCache" by SelectSlideActivity's callers)
    private Intent album(Intent i) {
        SharedPreferences sp = OPOTools.getSharePreferences(this, "dataCache");
        return i.putExtra("albumType", sp.getInt("currentType", 0)).putExtra("albumId", sp.getString("currentId", ""))
                .putExtra("albumName", sp.getString("name", "")).putExtra("userId", UserMgr.get().uInfo.userId);
    }

    private void editPicture(Class<?> cls, int tplIdx, int picIdx) {
        Intent i = new Intent(this, cls);
        i.putExtra("tplIdx", tplIdx);
        i.putExtra("picIdx", picIdx);
        startActivityForResult(i, REQ_EDIT);
    }

    private void addTextButton(final int slideIdx, final int textIdx) {
        Button b = newButton(String.format("第%d页 文字%d", slideIdx + 1, textIdx + 1));
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TemplateEditTextDialog(AppActivity.this, slideIdx, textIdx) {
                    @Override
                    protected void notifyUpdateGL() {
                        reload();
                    }
                }.show();
            }
        });
    }

    private void addButton(String text, final Intent intent) {
        newButton(text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, REQ_EDIT);
            }
        });
    }

    private Button newButton(String text) {
        Button b = new Button(this);
        b.setText(text);
        list.addView(b);
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the saved slide's cover, name, title, docId and desc are what the share screen reads
        if (requestCode == REQ_SETTING && resultCode == RESULT_OK && data != null) {
            startActivityForResult(new Intent(this, SlideShareActivity.class).putExtras(data), REQ_EDIT);
        }
    }
}
