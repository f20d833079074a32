/*
 * Lets the user record a short opening audio clip over the cropped first picture of the slide,
 * play it back, delete it, or skip the step. Pressing and holding the record button starts the
 * MP3Recorder, and releasing it stops it. The recorder reports back through a Handler: what 1
 * means started, 5 carries the elapsed milliseconds in arg1, and 2 means stopped. These messages
 * drive start(), recording() and end(), while prepare() restores the idle layout. The title bar's
 * right text doubles as the mode flag that nextStep() uses to decide whether the recording is
 * saved into the slide config.
 */
package com.android.opo.slides;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar4Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 描述：录音开场
 */

public class SlideOpeningActivity extends BaseActivity implements View.OnTouchListener {
	
	/**
	 * Both values are in milliseconds. Recordings shorter than MIN_TIME are discarded when the
	 * stop message arrives, and MAX_TIME is handed to the recorder as its recording limit.
	 */
	private static final int MIN_TIME = 1000;  //最短、最长时间
    private static final int MAX_TIME = 5000;

	private ImageView imageOpenPic;
	private LinearLayout recordCtrlParent; //录制、删除的父类布局
	private Button previewBtn; //预览
	private ImageView playAudioBtn; //播放、停止
	private ImageView rmAudioBtn; //删除音频
	private ImageView recordBtn; //录制
	private ImageView recordStateL;  //left right 录制过程动画
	private ImageView recordStateR;
	private TextView recordExplain;  //底部提示
	private View share;  //阴影
	
	private AnimationDrawable audioAnimDrawable;  //音频播放动画
	
	private AnimationDrawable lAnimDrawable; //动画资源类
	private AnimationDrawable rAnimDrawable;

	/**
	 * Elapsed milliseconds last reported by the recorder. It is reset to 0 in start() and checked
	 * against MIN_TIME when recording stops.
	 */
	private int currTime;
	private TitleBar4Controler titleBarCtrl;
	private MediaPlayer mp;
	
	private Slide slide;
	private MP3Recorder recorder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_opening);
		
		titleBarCtrl = new TitleBar4Controler(this);
		titleBarCtrl.rightText.setText(R.string.pass);
		titleBarCtrl.rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the text still reads "pass", as prepare() sets it, a click skips without
				// saving. After an accepted recording, end(true) switches it to "next step", so
				// the click saves the record.
				boolean isPass = false;
				if(titleBarCtrl.rightText.getText().equals(getString(R.string.pass)))
					isPass = true;
				nextStep(isPass);
			}
		});
		
		recordCtrlParent = (LinearLayout) findViewById(R.id.record_ctrl_parent);
		previewBtn = (Button) findViewById(R.id.preview_btn);
		previewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		imageOpenPic = (ImageView) findViewById(R.id.opening_picture);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageOpenPic.getLayoutParams();
		// The picture spans the screen width minus the left and right padding, with a 3:4
		// width-to-height ratio. For example, a 1080 px screen with 30 px padding gives 1020 x
		// 1360.
		params.width = AppInfoMgr.get().screenWidth - getResources().getDimensionPixelSize(R.dimen.sop_pic_padding_LR) * 2;
		params.height = params.width * 4 / 3;
		
		recordBtn = (ImageView) findViewById(R.id.record_btn);
		recordBtn.setOnTouchListener(this);
		
		playAudioBtn = (ImageView) findViewById(R.id.play_audio);
		// The cast requires the layout to give this view an AnimationDrawable. The same holds for
		// the two record-state images.
		audioAnimDrawable = (AnimationDrawable) playAudioBtn.getDrawable();
		playAudioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAudio();
			}
		});
		rmAudioBtn = (ImageView) findViewById(R.id.remove_btn);
		
		recordStateL = (ImageView) findViewById(R.id.record_state_left);
		recordStateR = (ImageView) findViewById(R.id.record_state_right);
		
		lAnimDrawable = (AnimationDrawable) recordStateL.getDrawable();
		rAnimDrawable = (AnimationDrawable) recordStateR.getDrawable();
		
		recordExplain = (TextView) findViewById(R.id.record_explain);
		
		share = (View) findViewById(R.id.shade);
		share.setBackgroundColor(0x88000000);
		
		mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the first frame before stopping, so the button shows its idle look
				// after playback ends.
				audioAnimDrawable.selectDrawable(0);
				audioAnimDrawable.stop();
			}
		});
        
        //删除录音
        rmAudioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rmAudio();
			}
		});
        
        //读取配置文件
        slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
        
        //获取第一页、第一张图片
        if (slide.lstTpl.size() > 0) {
			// Only the first image of the first template is shown. If either list is empty, the
			// view keeps its layout default.
			TemplateConf fstConf = slide.lstTpl.get(0);
			if (fstConf.lstImage.size() > 0) {
				TemplateConf.Image image = fstConf.lstImage.get(0);
				try {
					int startX = image.startX;
					int endX = image.endX;
					// The crop's Y range is stored from the bottom edge, so it is mirrored into
					// the bitmap's top-down rows. For example, height 1000 with startY 100 and
					// endY 700 gives rows 300 to 900.
					int startY = image.height - image.endY;
					int endY = image.height - image.startY;
					//加载图片，裁剪
					FileInputStream fis = new FileInputStream(image.path);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(fis);
					} finally {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					bitmap = Bitmap.createBitmap(bitmap, startX, startY, endX - startX, endY - startY, null, false);
					imageOpenPic.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
        
        // Puts the controls into the idle state before the recorder exists, so nothing shows as
        // recording.
        prepare();
        
      //录音初始化
      	recorder = new MP3Recorder(FileMgr.getSlideRecordFile(this), 8000);
      	recorder.setRecordMaxTime(MAX_TIME);
      	recorder.setHandle(new Handler(){
      		@Override
      		public void handleMessage(Message msg) {
      			// Message codes from the recorder: 1 means recording started, 2 means it stopped,
      			// and 5 is a progress tick.
      			switch (msg.what) {
      			case 1: //开始录音
      				SlideOpeningActivity.this.start();
      				break;
      			case 2: //停止录音
      				boolean flag = false;
      				// For example, a stop at currTime 800 deletes the file, shows the warning and
      				// calls end(false). A stop at 1500 keeps the file and calls end(true).
      				if (currTime >= MIN_TIME) {
      					flag = true;
      				}else {
      					//录音过短，删除文件
      					new File(FileMgr.getSlideRecordFile(getApplicationContext())).delete();
      					OPOToast.show(R.drawable.ic_warning, R.string.time_too_short);
      				}
      				end(flag);
      				break;
      			case 5: //录音中，arg1为已录时长
      				currTime = msg.arg1;
      				SlideOpeningActivity.this.recording();
      				break;
      			default:
      				break;
      			}
      		};
      	});
	}
	
	//设置界面
	private void prepare(){
		// Idle layout: the record controls are shown, play and remove are hidden, the shade is
		// off, and the title reads "pass", so leaving skips saving.
		recordCtrlParent.setVisibility(View.VISIBLE);
		playAudioBtn.setVisibility(View.GONE);
		rmAudioBtn.setVisibility(View.GONE);
		
		previewBtn.setVisibility(View.INVISIBLE);
		recordBtn.setImageResource(R.drawable.ic_record_btn);
		recordExplain.setText(R.string.record_for_opening);
		
		recordStateL.setVisibility(View.GONE);
		recordStateR.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		
		titleBarCtrl.rightText.setText(R.string.pass);
	}
	
	//时间格式化
	private String formatSecond(int s) {
		// Pads the seconds to two digits and appends the localized unit. For example, 3 becomes
		// "03" followed by the seconds string.
		return String.format("%02d%s", s, getString(R.string.second));
	}
	
	//录制开始
	private void start(){
		// Clears the previous elapsed time so a new take starts its counter and the MIN_TIME check
		// from zero.
		currTime = 0;
		playAudioBtn.setVisibility(View.GONE);
		rmAudioBtn.setVisibility(View.GONE);
		recordBtn.setImageResource(R.drawable.ic_record_btn_pressed); //录制中按钮
		recordStateL.setVisibility(View.VISIBLE); //声音动画显示
		recordStateR.setVisibility(View.VISIBLE);
		lAnimDrawable.start();
		rAnimDrawable.start();
		recordExplain.setText(formatSecond(0));
		
		share.setVisibility(View.VISIBLE);
		share.clearAnimation(); //移除上一个动画
		Animation shadeAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		shadeAnim.setFillAfter(true); //动画结束后保持状态
		share.startAnimation(shadeAnim);
	}
	
	private void recording(){
		// Converts milliseconds to whole seconds. For example, arg1 2700 is shown as "02".
		recordExplain.setText(formatSecond(currTime / 1000));
	}
	
	private void end(boolean flag) {
	     	// flag false means the take was rejected, so only play and remove are hidden. flag
	     	// true also switches the title to "next step" and hides the record row while keeping
	     	// its space.
	     	if(!flag) { 
	     		playAudioBtn.setVisibility(View.GONE); //删除、播放隐藏
	     		rmAudioBtn.setVisibility(View.GONE);
	     	} else {
	     		playAudioBtn.setVisibility(View.VISIBLE);
	     		rmAudioBtn.setVisibility(View.VISIBLE);
	     		titleBarCtrl.rightText.setText(R.string.next_step);
	     		recordCtrlParent.setVisibility(View.INVISIBLE);	//录音按钮置为不可见，但仍占用空间
	     	}
	     	
	     	// Runs on both paths: restores the button image, stops every animation and brings back
	     	// the prompt text.
	     	recordBtn.setImageResource(R.drawable.ic_record_btn); //录制结束恢复按钮
	     	lAnimDrawable.stop(); //关闭音波动画
			rAnimDrawable.stop();
			audioAnimDrawable.stop(); //关闭播放动画
			
			//隐藏声音动画
			recordStateL.setVisibility(View.GONE);
			recordStateR.setVisibility(View.GONE);
			
			recordExplain.setText(R.string.record_for_opening); //恢复字体
			share.clearAnimation(); //移除上一个动画
			
			//遮罩渐变消失
			Animation shadeAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			shadeAnim.setFillAfter(true); //动画结束后保持状态
			share.startAnimation(shadeAnim);
			share.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event, including ACTION_DOWN, is what keeps the later UP or
		// CANCEL event coming to this listener, so the recorder always gets its stop call.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//开始录音
			recorder.start();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recorder.stop();
			break;
		default:
			break;
		}
		return true;
	}
	
	//删除录音
	private void rmAudio(){
		// Stops any playback, returns the UI to idle and then removes the file, so the next click
		// on the title skips saving.
		mp.stop();
		prepare();
		//删除录音文件
		new File(FileMgr.getSlideRecordFile(this)).delete();
	}
	
	//播放
	private void playAudio(){
		audioAnimDrawable.start();
		try {
			// Resetting first returns the player to its idle state, which setDataSource requires.
			// This lets the same clip be replayed on every click.
			mp.reset();
			mp.setDataSource(FileMgr.getSlideRecordFile(this));
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//下一步
	private void nextStep(boolean isPass){
		// When skipping, the config file is left as it is. Otherwise a new SlideRecord pointing at
		// the record file replaces any earlier one and is written back to disk.
		if (!isPass) {
			slide.record = new SlideRecord();
			slide.record.path = FileMgr.getSlideRecordFile(this);
			slide.record.id = String.valueOf(System.currentTimeMillis()); //标识录音文件变化
			OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(this), slide);
		}
		// -1 is Activity.RESULT_OK, which tells the caller this step was completed or skipped.
		setResult(-1);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any recording in progress and releases the player, so neither may be used after
		// this point.
		recorder.stop();
		mp.stop();
		mp.release();
	}

	@Override
	public void onClickBack() {
		// 0 is Activity.RESULT_CANCELED, so the caller can tell a back press apart from finishing
		// the step.
		setResult(0);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
