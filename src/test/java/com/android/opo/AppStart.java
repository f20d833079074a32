/*
 * Drives the app from its launcher screen under Robolectric, the way a device would. OpoServer is
 * started and the string it returns is published as the opo.server system property, and then
 * SplashActivity is built. After that, screen by screen, the main looper is advanced, queued
 * services are created and started, and the next started activity intent is built into a real
 * activity. Each activity reached is drawn into a numbered PNG in the screens folder, up to
 * MAX_SCREENS. The run ends early when no activity starts within the wait.
 */
package com.android.opo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.opo.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import opostub.OpoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, launches the launcher activity under Robolectric,
 * runs what the app starts (activities and services, as the host would) and writes a screenshot of each screen
 * to target/screens. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Eight screens in all: the splash screen plus at most seven followed intents.
	 */
	private static final int MAX_SCREENS = 8;
	/**
	 * Can be changed with -Dopo.screens; a relative path resolves against the working directory.
	 */
	private final File screens = new File(System.getProperty("opo.screens", "target/screens"));
	/**
	 * Pre-incremented in screenshot, so file names start at 01.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		System.setProperty("opo.server", OpoServer.start());
		screens.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		screenshot(current);
		for (int i = 1; i < MAX_SCREENS; i++) {
			Intent next = null;
			// Waits up to 60 rounds, each of 500 ms of looper time plus 20 ms of real time so
			// background threads can post back. Services run every round, because service intents
			// only queue on the shadow until something builds them.
			for (int s = 0; s < 60 && next == null; s++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				Thread.sleep(20);
				runServices(app);
				next = shadowOf(app).getNextStartedActivity();
			}
			// No activity started during the whole wait, so the app is taken to have settled and
			// the run ends with fewer screens.
			if (next == null) {
				break;
			}
			// Only explicit intents are followed: the component's class is loaded and must be an
			// Activity.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, next).setup().get();
			// One second of looper time lets the new screen load before it is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			screenshot(current);
		}
		System.out.println("screens written to " + screens.getAbsolutePath());
	}

	private void runServices(Application app) throws Exception {
		Intent intent;
		// Drains the queue, including starts queued by services created in this same loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			if (name == null) {
				// Implicit intents are resolved through the package manager. The first match wins,
				// and an intent with no match is dropped.
				List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
				name = found.isEmpty() ? null : found.get(0).serviceInfo.name;
			}
			if (name != null) {
				Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
				// Only onCreate and onStartCommand run; the service is not destroyed here.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
				System.out.println("service started: " + name);
			}
		}
	}

	private void screenshot(Activity act) throws Exception {
		View root = act.getWindow().getDecorView();
		// A decor view that has not been laid out measures 0, so 480 x 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The third shot of a SplashActivity, for example, is written as 03-SplashActivity.png.
		File out = new File(screens, String.format("%02d-%s.png", ++shot, act.getClass().getSimpleName()));
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screen " + shot + ": " + act.getClass().getName() + " -> " + out);
	}
}
