/*
 * start spawns a thread that first joins the previous recording thread, then records mono 16-bit
 * PCM from the microphone, encodes each read to MP3, appends it to filePath and reports progress
 * to the handler. The handler is used without a null check, so setHandle must come before start.
 * stop only clears isRecording, and the loop notices on its next pass. recordThread marks the
 * current recording: an older thread that is no longer recordThread leaves its loop and does not
 * clear isRecording for the newer one.
 */
package com.android.opo.slides;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 麦克风录音，编码为MP3文件（jump3r）。
 * 发给handler的消息：1 开始录音，5 录音中（arg1为已录毫秒），2 停止录音（到达最大时长时也发）。
 */
public class MP3Recorder {
	private static final String TAG = MP3Recorder.class.getSimpleName();

	private String filePath;
	private int sampleRate;
	private int maxTime;
	private Handler handler;
	private volatile boolean isRecording;
	private volatile Thread recordThread;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setRecordMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public synchronized void start() {
		if (isRecording) {
			return;
		}
		isRecording = true;
		// Joining the previous thread lets its encoder flush and file close finish before the new
		// thread reopens filePath.
		final Thread previous = recordThread;
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (previous != null) {
					try {
						previous.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				record();
			}
		};
		recordThread = thread;
		thread.start();
	}

	public void stop() {
		isRecording = false;
	}

	private void record() {
		int bufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
		// 16位单声道PCM（小端），16kbps
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				16, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// 每次读100毫秒
		byte[] pcm = new byte[sampleRate / 5];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			audioRecord.startRecording();
			handler.sendEmptyMessage(1);
			// At 16000 Hz, pcm is 3200 bytes, so one read is at most 1600 samples.
			long samples = 0;
			int time = 0;
			// maxTime of 0 or less means no time limit.
			while (recordThread == Thread.currentThread() && isRecording && (maxTime <= 0 || time < maxTime)) {
				int len = audioRecord.read(pcm, 0, pcm.length);
				if (len <= 0) {
					break;
				}
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
				// 已录时长按读到的采样数计算
				samples += len / 2;
				// For example, 1600 samples per read at 16000 Hz adds 100 ms each time; with
				// maxTime 3000 the loop ends after the 30th read.
				time = (int) (samples * 1000 / sampleRate);
				handler.sendMessage(handler.obtainMessage(5, time, 0));
			}
			// encodeFinish writes out the frames the encoder still holds.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			Log.e(TAG, "record", e);
		} finally {
			synchronized (this) {
				// Only the current thread clears the flag; a replaced thread would otherwise end
				// the newer recording.
				if (recordThread == Thread.currentThread()) {
					isRecording = false;
				}
			}
			audioRecord.stop();
			audioRecord.release();
			encoder.close();
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
			// Message 2 is sent even when recording failed with an IOException.
			handler.sendEmptyMessage(2);
		}
	}
}
