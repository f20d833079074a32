/*
 * Covers what HomeActivity does beyond switching tabs. That means the first-use guide and the bind
 * prompt, an upgrade through OPOService, intents and broadcasts sent by other screens, home themes
 * read from disk, the app lock, the system-album count and the offline album cache. Each test
 * starts from setUp's new backend user and builds HomeActivity through home(), which returns the
 * controller so a test can send it new intents. State that outlives a test, namely the published
 * version and the opo.server property, is restored in a finally block or in tearDown.
 */
package com.android.opo.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.OPOService;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.album.life.LifeAlbumActivity;
import com.android.opo.album.privacy.CreatePassWordActivity;
import com.android.opo.album.privacy.PrivacyAlbumActivity;
import com.android.opo.album.system.FakeMediaProvider;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.album.system.SystemAlbumTimeSortActivity;
import com.android.opo.creator.AlbumCreatorActivity;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.setting.AccountMangeActivity;
import com.android.opo.setting.LockScreenActivity;
import com.android.opo.splash.OPOConfig;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;

import opostub.OpoServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The home screen's own jobs beyond its tabs: the first-use guide and the one-time WeChat-bind
 * prompt, the upgrade on opening to a newer version published (prompt, download, installer), and the
 * album actions other screens send back to it.
 */
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * The user registered in setUp; tests use its token and userId for server calls, preference
	 * keys and cache paths.
	 */
	private UInfo me;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "secret12");
	}

	@After
	public void tearDown() {
		// Clears the server address that the offline-cache test sets, so later tests reach the
		// backend again.
		System.clearProperty("opo.server");
	}

	/**
	 * The controller is returned after setup, not just the activity, so tests can call newIntent
	 * on it; every open goes through isFromLogin.
	 */
	private static ActivityController<HomeActivity> home() {
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isFromLogin", true)).setup();
	}

	@Test
	public void firstUseGuide_thenBindWeChatPromptOnce() throws Exception {
		HomeActivity first = home().get();
		View guide = first.findViewById(R.id.image_guide_parent);
		// The guide shows on the very first open for this install.
		assertEquals(View.VISIBLE, guide.getVisibility());
		Backend.idleFor(200);
		// Three taps step through the guide and dismiss it.
		for (int i = 0; i < 3; i++) {
			guide.performClick();
		}
		assertEquals(View.GONE, guide.getVisibility());
		// The dismissal is stored as first_use_home in the device_data preferences, which is why
		// the next open skips the guide.
		assertTrue(OPOTools.getSharePreferences(first, "device_data").getBoolean("first_use_home", false));

		// On the second open the guide stays hidden and the latest dialog is the bind prompt.
		HomeActivity second = home().get();
		assertEquals(View.GONE, second.findViewById(R.id.image_guide_parent).getVisibility());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(second.getString(R.string.bind_we_chat_notice),
				((TextView) prompt.findViewById(R.id.sec_commit_content)).getText().toString());
		// Accepting the prompt leads to AccountMangeActivity.
		prompt.findViewById(R.id.sec_commit_right_btn).performClick();
		assertEquals(AccountMangeActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		// After the dialog record is reset, a third open shows no dialog at all, so the prompt
		// appears only once.
		ShadowDialog.reset();
		home();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void publishedVersion_promptDownloadsAndInstalls() throws Exception {
		// The package bytes are only compared after download, never installed, so any content
		// works.
		byte[] apk = "新版本安装包".getBytes("UTF-8");
		// The published code is one above the installed versionCode, which makes the server's
		// version newer.
		OpoServer.publishVersion(AppInfoMgr.get().versionCode + 1, "2.0", apk);
		try {
			// the service the splash screen starts, which downloads the package
			Robolectric.buildService(OPOService.class).create();
			HomeActivity act = home().get();
			// The upgrade prompt is the dialog the home screen shows once it learns of the newer
			// version.
			assertTrue(Backend.idleUntil(new Backend.Cond() {
				public boolean ok() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d != null && d.isShowing();
				}
			}));
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals(act.getString(R.string.new_version_tips),
					((TextView) prompt.findViewById(R.id.sec_commit_content)).getText().toString());
			prompt.findViewById(R.id.sec_commit_right_btn).performClick();
			final Application app = RuntimeEnvironment.getApplication();
			// The installer is started from the application, not the activity, so the
			// application's shadow is polled.
			assertTrue(Backend.idleUntil(new Backend.Cond() {
				public boolean ok() {
					return shadowOf(app).peekNextStartedActivity() != null;
				}
			}));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file name comes from the published versionName; "2.0" gives opo_2.0.apk in the
			// download directory.
			assertEquals(FileMgr.getDownloadPath() + "/opo_2.0.apk", install.getData().getPath());
			assertArrayEquals(apk, FileMgr.readFile(install.getData().getPath()));
		} finally {
			// Runs in finally so that a failed assertion does not leave a newer version published
			// for later tests; a null package goes with the installed version and name.
			OpoServer.publishVersion(AppInfoMgr.get().versionCode, AppInfoMgr.get().versionName, null);
		}
	}

	@Test
	public void albumThemeSetAndAlbumLeftElsewhere_homeFollows() throws Exception {
		final String albumId = Backend.call("POST", "/opoAPI/albums", me.token,
				new JSONObject().put("name", "家庭相册").toString()).getString("id");
		ActivityController<HomeActivity> c = home();
		final HomeActivity act = c.get();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return HomeJobTest.findText(act.getWindow().getDecorView(), "家庭相册") != null;
			}
		}));

		// a theme picked for the album in the theme shop
		c.newIntent(new Intent("act.album.settheme").putExtra("albumId", albumId).putExtra("versionName", "t7")
				.putExtra("type", 2));
		// A new intent with action act.album.settheme, the album id, versionName t7 and type 2
		// makes home open that group album with themeId set to t7.
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(GroupAlbumActivity.class.getName(), open.getComponent().getClassName());
		Album album = (Album) open.getSerializableExtra("album");
		assertEquals(albumId, album.id);
		assertEquals("t7", album.themeId);

		// the user left the album in its settings
		c.newIntent(new Intent("act.album.remove").putExtra("albumId", albumId));
		// After act.album.remove, a short idle lets home drop the row and rewrite its cached album
		// list.
		Backend.idleFor(200);
		assertNull(HomeJobTest.findText(act.getWindow().getDecorView(), "家庭相册"));
		// The cached album list in the user's home cache file must no longer mention the album.
		assertFalse(new String(FileMgr.readFile(FileMgr.getHomeAlbumLstCachePath(act, me.userId)), "UTF-8")
				.contains(albumId));
	}

	@Test
	public void lifeCardAndMoreMenu_openTheirScreens() throws Exception {
		// The life album's id and name come from the server's listing, so the test needs no
		// hard-coded value for them.
		final JSONObject lifeDoc = Backend.call("GET", "/opoAPI/v2/albums/new?time=0&width=1&height=1&mode=2&limit=21",
				me.token, null).getJSONObject("lifeDoc");
		final HomeActivity act = home().get();
		final TextView lifeName = (TextView) act.findViewById(R.id.life_album_name);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return lifeDoc.optString("albumName").equals(lifeName.getText().toString());
			}
		}));
		// the life album is the first default upload target
		assertEquals(lifeDoc.getString("albumId"),
				OPOTools.getSharePreferences(act, "user_account").getString("first_upload_album_id", ""));
		// The life card opens LifeAlbumActivity for a result, carrying the life album under the
		// album extra.
		act.findViewById(R.id.life_album_item).performClick();
		IntentForResult life = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(LifeAlbumActivity.class.getName(), life.intent.getComponent().getClassName());
		assertEquals(lifeDoc.getString("albumId"), ((Album) life.intent.getSerializableExtra("album")).id);

		// SystemAlbumGlobalData is initialised first, so the system-album entry has data to open.
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());
		// In the more menu, child 0 opens the system album, child 2 the album creator and child 1
		// the privacy album; each pick is followed by a second of idling before the menu is opened
		// again.
		act.findViewById(R.id.more_menu).performClick();
		((ViewGroup) act.findViewById(R.id.more_menu_parent)).getChildAt(0).performClick();
		assertEquals(SystemAlbumTimeSortActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		Backend.idleFor(1000);
		act.findViewById(R.id.more_menu).performClick();
		((ViewGroup) act.findViewById(R.id.more_menu_parent)).getChildAt(2).performClick();
		IntentForResult create = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(AlbumCreatorActivity.class.getName(), create.intent.getComponent().getClassName());
		Backend.idleFor(1000);
		act.findViewById(R.id.more_menu).performClick();
		((ViewGroup) act.findViewById(R.id.more_menu_parent)).getChildAt(1).performClick();
		IntentForResult priv = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CreatePassWordActivity.class.getName(), priv.intent.getComponent().getClassName());
		assertTrue(priv.intent.getBooleanExtra("isCreate", false));
		// Returning RESULT_OK with pw 2580 to the password request makes home open
		// PrivacyAlbumActivity with the same pw.
		shadowOf(act).receiveResult(priv.intent, Activity.RESULT_OK, new Intent().putExtra("pw", "2580"));
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(PrivacyAlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2580", open.getStringExtra("pw"));
	}

	@Test
	public void downloadedHomeTheme_recoloursTabsAndTitle() throws Exception {
		HomeActivity act = home().get();
		// the theme as OPOService's HomeThemeHandler leaves it: the config, then the unzipped folder
		OPOConfig config = new OPOConfig();
		// The theme folder is named by the decimal hashCode of this fileId under getHomeThemePath,
		// as the dir below is built.
		config.homeTheme.fileId = "home-theme-1";
		GlobalXUtil.get().config = config;
		JSONArray menu = new JSONArray();
		// Four tab entries, each with two icons, color_0 for the unselected text and color_1 for
		// the selected, as the assertions after the refresh show.
		for (int i = 0; i < 4; i++) {
			menu.put(new JSONObject().put("icon_0", "m" + i + "_0.png").put("icon_1", "m" + i + "_1.png")
					.put("color_0", "#777777").put("color_1", "#EE2200"));
		}
		File dir = new File(FileMgr.getHomeThemePath(act), String.valueOf("home-theme-1".hashCode()));
		dir.mkdirs();
		FileMgr.writeFile(new File(dir, "config.json").getPath(), new JSONObject().put("title", "#336699")
				.put("more_0", "more0.png").put("more_1", "more1.png").put("life", "life.png").put("priv", "priv.png")
				.put("menu_bg", "menu.png").put("menu", menu).toString().getBytes("UTF-8"));
		// The refresh broadcast makes home read the config and folder again; the idle lets that
		// finish.
		act.sendBroadcast(new Intent("act.home_theme.refresh"));
		Backend.idleFor(200);

		// The album tab is selected, so it takes color_1 and the find tab color_0, until a click
		// selects the find tab.
		assertEquals(Color.parseColor("#EE2200"), tabText(act, R.id.album_menu));
		assertEquals(Color.parseColor("#777777"), tabText(act, R.id.find_menu));
		act.findViewById(R.id.find_menu).performClick();
		assertEquals(Color.parseColor("#EE2200"), tabText(act, R.id.find_menu));
		// The title bar's background becomes the theme's title colour.
		assertEquals(Color.parseColor("#336699"),
				((ColorDrawable) act.findViewById(R.id.title_bar_parent).getBackground()).getColor());
	}

	@Test
	public void cachedHomeThemeWithoutItsMenu_homeOpensInItsOwnColours() throws Exception {
		// This config.json has no menu array, and it is written before home opens, so home reads
		// it at start.
		OPOConfig config = new OPOConfig();
		config.homeTheme.fileId = "home-theme-2";
		GlobalXUtil.get().config = config;
		File dir = new File(FileMgr.getHomeThemePath(RuntimeEnvironment.getApplication()),
				String.valueOf("home-theme-2".hashCode()));
		dir.mkdirs();
		FileMgr.writeFile(new File(dir, "config.json").getPath(), new JSONObject().put("title", "#336699")
				.put("more_0", "more0.png").put("more_1", "more1.png").put("life", "life.png").put("priv", "priv.png")
				.put("menu_bg", "menu.png").toString().getBytes("UTF-8"));
		HomeActivity act = home().get();
		// Without menu entries the tabs keep the app's own colours: main_color_one for the
		// selected tab and text_two for the others.
		assertEquals(act.getResources().getColor(R.color.main_color_one), tabText(act, R.id.album_menu));
		assertEquals(act.getResources().getColor(R.color.text_two), tabText(act, R.id.find_menu));
	}

	/**
	 * Reads the current text colour of the item_txt label inside the given tab.
	 */
	private static int tabText(HomeActivity act, int tab) {
		return ((TextView) act.findViewById(tab).findViewById(R.id.item_txt)).getCurrentTextColor();
	}

	@Test
	public void appLockAsksForCodeUnlessJustLoggedIn() throws Exception {
		// The app password is stored under the key made of userId followed by app_password in the
		// user_account preferences.
		OPOTools.getEditor(RuntimeEnvironment.getApplication(), "user_account")
				.putString(me.userId + "app_password", "3690").commit();
		HomeActivity fromLogin = home().get();
		// An open coming from login starts no activity, so no lock screen.
		assertNull(shadowOf(fromLogin).getNextStartedActivity());
		// An open without isFromLogin starts LockScreenActivity.
		HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(LockScreenActivity.class.getName(),
				shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phonePhotos_countedOnSystemAlbumTitle_whichOpensThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		for (int i = 0; i < 3; i++) {
			// Three photos, each one second older than the one before it, so the count on the
			// title should read 3.
			FakeMediaProvider.insertPhoto(new File(dcim, "Camera/p" + i + ".jpg"), System.currentTimeMillis() - i * 1000);
		}
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());
		HomeActivity act = home().get();
		final View title = act.findViewById(R.id.system_album_title_home);
		// The expected title is the system_album string followed directly by "(3)".
		final String expected = act.getString(R.string.system_album) + "(3)";
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return expected.equals(((TextView) title.findViewById(R.id.title_view_title)).getText().toString());
			}
		}));
		title.performClick();
		assertEquals(SystemAlbumTimeSortActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumCreatedElsewhere_listedAndOpened() throws Exception {
		final HomeActivity act = home().get();
		// The home screen is left idle before the broadcast arrives.
		Backend.idleFor(300);
		// as the album creator leaves it: the album made on the server, then the broadcast
		GroupAlbum album = new GroupAlbum();
		album.id = Backend.call("POST", "/opoAPI/albums", me.token, new JSONObject().put("name", "毕业旅行").toString())
				.getString("id");
		album.name = "毕业旅行";
		// The broadcast carries the album and upload true; home lists the album and opens it for
		// result 114, passing upload on.
		act.sendBroadcast(new Intent("act.home.create.album").putExtra("album", album).putExtra("upload", true));
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return HomeJobTest.findText(act.getWindow().getDecorView(), "毕业旅行") != null;
			}
		}));
		IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(GroupAlbumActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(114, open.requestCode);
		assertEquals(album.id, ((Album) open.intent.getSerializableExtra("album")).id);
		assertTrue(open.intent.getBooleanExtra("upload", false));
	}

	@Test
	public void albumListCached_shownWithoutNetwork() throws Exception {
		Backend.call("POST", "/opoAPI/albums", me.token, new JSONObject().put("name", "家庭相册").toString());
		final HomeActivity online = home().get();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return HomeJobTest.findText(online.getWindow().getDecorView(), "家庭相册") != null;
			}
		}));
		// no server answers now (nothing listens on port 1)
		System.setProperty("opo.server", "http://127.0.0.1:1");
		// With the server unreachable, this second open must still show the album and the second
		// name looked for, both from what the online open left behind.
		HomeActivity offline = home().get();
		Backend.idleFor(500);
		assertNotNull(HomeJobTest.findText(offline.getWindow().getDecorView(), "家庭相册"));
		assertNotNull(HomeJobTest.findText(offline.getWindow().getDecorView(), "生活相册"));
	}
}
