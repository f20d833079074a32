/*
 * Scans QR codes from the camera preview one frame at a time. requestFrame asks for a single
 * preview frame. onPreviewFrame passes its bytes to the decode thread, and the result comes back
 * on the main handler. There, a hit calls handleDecode and stops the loop, while a miss requests
 * the next frame. openCamera runs from onResume when the surface already exists, and from
 * surfaceCreated otherwise. onPause stops requests, releases the camera and quits the decode
 * thread.
 */
package com.example.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: shows the back camera's preview and decodes its frames one at a time on a decode
 * thread. A hit goes to handleDecode on the UI thread, and scanning then waits for
 * restartPreviewAfterDelay. Subclasses override handleDecode.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	protected static final String TAG = CaptureActivity.class.getSimpleName();

	protected ImageView backIv;
	protected TextView urlTv;

	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Bound to the looper of the thread that builds the activity, the UI thread, so results and
	 * delayed frame requests run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Reused for every frame: decodes run in turn on the single decode thread, and each ends with
	 * reset.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	private final Runnable requestFrame = new Runnable() {
		@Override
		public void run() {
			// A miss arriving after closeCamera finds camera null and requests nothing.
			if (camera != null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		backIv = (ImageView) findViewById(R.id.backIv);
		urlTv = (TextView) findViewById(R.id.url);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh thread on every resume, because onPause quits the previous one and a quit
		// HandlerThread cannot be restarted.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(requestFrame);
		closeCamera();
		decodeThread.quit();
		super.onPause();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			// The first one-shot request starts the frame loop.
			requestFrame.run();
		} catch (Exception e) {
			Log.e(TAG, "open camera failed", e);
			// Releases a camera that opened but failed later, and leaves camera null so a later
			// openCamera can try again.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read before posting, so the decode runnable never touches the Camera.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				// Treats the first width*height bytes as luminance, without crop or mirroring; a
				// 640x480 preview uses 307200 bytes.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
						0, 0, size.width, size.height, false);
				Result result = null;
				try {
					result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// no code in this frame
				} finally {
					// Runs whether decode found a code or threw.
					reader.reset();
				}
				final Result rawResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (rawResult != null) {
							handleDecode(rawResult, null, 1f);
						} else {
							requestFrame.run();
						}
					}
				});
			}
		});
	}

	/**
	 * A code was read. Scanning stays paused until restartPreviewAfterDelay is called.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		Log.d(TAG, "handleDecode: " + rawResult.getText());
	}

	/**
	 * Scans again after delayMS milliseconds.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		// Removing first means repeated calls leave one pending request, timed by the latest
		// delay.
		handler.removeCallbacks(requestFrame);
		handler.postDelayed(requestFrame, delayMS);
	}

	protected void onKeyBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag, so the next onResume waits for surfaceCreated before opening the
		// camera.
		hasSurface = false;
	}
}
