/*
 * Checks where SplashActivity goes after its delay for three stored states: no is_guided flag,
 * guided but logged out, and a registered login. routeOf asserts that nothing has started early,
 * advances the main looper past the delay and returns the route's intent. The last test pauses and
 * resumes the splash partway through the delay and checks that the route starts only once.
 */
package com.android.opo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.android.opo.R;
import com.android.opo.guide.GuideActivity;
import com.android.opo.home.HomeActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.util.OPOTools;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher's routing after its 3 s: first run -> guide (whose last page leads to the login
 * chooser), guided and logged out -> login chooser, logged in -> home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts the Backend before building any activity.
		Backend.start();
	}

	/**
	 * Requires no start yet, idles 3100 ms (just past the 3 s delay), requires the splash to be
	 * finishing, and returns the next started intent.
	 */
	private Intent routeOf(SplashActivity splash) {
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRun_guide_thenLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the service is asked for through its action
		assertEquals("com.android.opo.SERVICE", shadowOf(splash).getNextStartedService().getAction());
		Intent next = routeOf(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps straight to the last guide page without animation, the page whose click leads to
		// login.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// Idling lets the page change settle before the click.
		Backend.idle();
		guide.findViewById(R.id.page_parent).performClick();
		assertEquals(LoginV2Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The guide stores the flag, so the next launch routes past the guide.
		assertTrue(OPOTools.getSharePreferences(guide, "device_data").getBoolean("is_guided", false));
	}

	@Test
	public void guidedLoggedOut_login() {
		OPOTools.getEditor(org.robolectric.RuntimeEnvironment.getApplication(), "device_data").putBoolean("is_guided", true).commit();
		Intent next = routeOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(LoginV2Activity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedIn_home() throws Exception {
		OPOTools.getEditor(org.robolectric.RuntimeEnvironment.getApplication(), "device_data").putBoolean("is_guided", true).commit();
		// A registered login is what turns the route to home instead of login.
		Backend.registerAndLogin(Backend.newMobile(), "secret12");
		Intent next = routeOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leftAndBackDuringTheDelay_guideStartedOnce() {
		ActivityController<SplashActivity> ctrl = Robolectric.buildActivity(SplashActivity.class).setup();
		// Leaves after 1 s of the 3 s delay and comes back; routeOf then idles another 3.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		ctrl.pause().stop().restart().start().resume();
		Intent next = routeOf(ctrl.get());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// Another full delay with no new start shows that the paused and resumed splash scheduled
		// its route only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(null, shadowOf(ctrl.get()).getNextStartedActivity());
	}
}
