/*
 * Feeds a synthetic microphone through ShadowAudioRecord, holds the record button with a lone
 * ACTION_DOWN, and polls until the screen reacts. The long recording is checked by walking the MP3
 * frame by frame and counting samples. The short recording must leave the pass label and write no
 * file.
 */
package com.android.opo.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * The spoken opening: holding the record button records the microphone (a 440 Hz tone here) up to
 * the 5 s limit into an MP3, and "next step" stores it as the slide's record; under 1 s it is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideOpeningTest {
	/** MPEG-2/2.5 layer III bitrates in kbps by index. */
	private static final int[] KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	/**
	 * The audio source is static state on the shadow, so it is cleared to keep later tests from
	 * reading this one's source.
	 */
	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsFiveSecondsOfMP3() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long n;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// Fills 16-bit little-endian samples, two bytes each, of a 440 Hz sine at 8000
				// samples per second with amplitude 8000. n keeps counting across reads, so the
				// wave stays continuous, and an odd trailing byte is left untouched.
				for (int i = offset; i + 1 < offset + size; i += 2, n++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
					data[i] = (byte) s;
					data[i + 1] = (byte) (s >> 8);
				}
				// Always reports the whole request as filled, so the input never runs short and
				// only the 5 s limit can stop the recording.
				return size;
			}
		});
		// The right title text turning to next_step shows that recording stopped and a record was
		// kept.
		SlideOpeningActivity act = record(new Predicate<SlideOpeningActivity>() {
			public boolean test(SlideOpeningActivity a) {
				return ((TextView) a.findViewById(R.id.title_right_txt)).getText().toString().equals(a.getString(R.string.next_step));
			}
		});
		TextView right = (TextView) act.findViewById(R.id.title_right_txt);
		assertEquals(act.getString(R.string.next_step), right.getText().toString());
		right.performClick();
		assertTrue(act.isFinishing());

		Slide saved = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(context), Slide.class);
		assertEquals(FileMgr.getSlideRecordFile(context), saved.record.path);
		byte[] mp3 = Files.readAllBytes(new File(saved.record.path).toPath());
		int samples = 0;
		// Each layer III frame at these MPEG 2/2.5 rates carries 576 samples. Its length in bytes
		// is 72 * bitrate / sample rate + padding, which at 8000 Hz is 9 * kbps + padding; for
		// example, 32 kbps gives 288 bytes. Any bytes that are not a frame header where one is
		// expected fail the asserts.
		for (int p = 0; p < mp3.length; samples += 576) {
			assertEquals(0xFF, mp3[p] & 0xFF);
			// Masking with 0xFE drops the protection bit, so frames pass with or without CRC.
			assertEquals(0xE2, mp3[p + 1] & 0xFE); // MPEG 2.5, layer III
			assertEquals(2, (mp3[p + 2] >> 2) & 3); // 8000 Hz
			p += 9 * KBPS[(mp3[p + 2] >> 4) & 15] + ((mp3[p + 2] >> 1) & 1);
		}
		// Five seconds at 8000 Hz is 40000 samples; the check accepts 40000 up to, but not
		// including, 48000.
		assertTrue("seconds: " + samples / 8000f, samples >= 5 * 8000 && samples < 6 * 8000);
	}

	@Test
	public void dropsARecordingShorterThanOneSecond() throws Exception {
		// the microphone stops giving sound after half a second
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// 8000 bytes are 4000 16-bit samples, half a second at 8000 Hz, and after that every
			// read returns 0. The bytes are never written, so the input is silence.
			private int left = 8000;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				int n = Math.min(size, left);
				left -= n;
				return n;
			}
		});
		SlideOpeningActivity act = record(new Predicate<SlideOpeningActivity>() {
			public boolean test(SlideOpeningActivity a) {
				// Waiting stops at the first toast shown.
				return ShadowToast.shownToastCount() > 0; // "too short"
			}
		});
		// The title keeps reading pass, and no record file is written.
		assertEquals(act.getString(R.string.pass), ((TextView) act.findViewById(R.id.title_right_txt)).getText().toString());
		assertFalse(new File(FileMgr.getSlideRecordFile(act)).exists());
	}

	/** Opens the screen over a one-picture slide, holds the record button and waits for the given outcome. */
	private static SlideOpeningActivity record(Predicate<SlideOpeningActivity> stopped) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File pic = new File(FileMgr.getCurrSlideDir(context), "p.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		TemplateConf.Image image = new TemplateConf.Image();
		image.path = pic.getAbsolutePath();
		image.width = image.endX = 40;
		image.height = image.endY = 30;
		TemplateConf conf = new TemplateConf();
		conf.id = "demo_page";
		conf.thumbURL = conf.thumbId = "";
		conf.lstImage.add(image);
		Slide slide = new Slide();
		slide.lstTpl.add(conf);
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

		SlideOpeningActivity act = Robolectric.buildActivity(SlideOpeningActivity.class).setup().get();
		TextView right = (TextView) act.findViewById(R.id.title_right_txt);
		assertEquals(act.getString(R.string.pass), right.getText().toString());
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, never ACTION_UP, so the button stays held until the screen
		// stops the recording itself.
		act.findViewById(R.id.record_btn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The deadline is 30 s of wall-clock time; on timeout the helper returns anyway, and the
		// caller's asserts report the failure.
		long deadline = System.currentTimeMillis() + 30000;
		while (!stopped.test(act) && System.currentTimeMillis() < deadline) {
			// Each pass runs the main looper's pending work and then sleeps 10 ms, so UI updates
			// posted to the main thread are seen by the predicate.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return act;
	}
}
