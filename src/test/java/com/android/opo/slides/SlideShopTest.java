/*
 * Drives the slide flow end to end under Robolectric against the Backend helper. openPlayer logs a
 * fresh user in, seeds the cached album type, id and name, picks the first theme in
 * SelectSlideActivity and builds AppActivity from the intent that screen starts. Each test then
 * reads the slide conf back from the file FileMgr.getSlideConfFile names, so the assertions check
 * what the activities saved to disk rather than their in-memory state. Backend.idleUntil polls
 * until downloads and callbacks have finished, and button and tap find the player's controls by
 * their label.
 */
package com.android.opo.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.opo.R;
import com.android.opo.login.Backend;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The slide shop on the backend stand-in: a slide theme picked from the shop is downloaded and played;
 * the player inserts a shop template before its first page; a shop track becomes the slide's music.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShopTest {

	/**
	 * Robolectric's application, used for the preferences, the conf file and the slide code path,
	 * so the seeded entries and the files the activities write are read back from the same
	 * sandbox.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Logged in, the first slide theme picked from the shop as the life album's menu opens it; answers the player. */
	private AppActivity openPlayer() throws Exception {
		Backend.start();
		Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// commit writes synchronously, so these entries are stored before SelectSlideActivity is
		// built on the next line.
		OPOTools.getEditor(context, "dataCache").putInt("currentType", 1).putString("currentId", "")
				.putString("name", "生活").commit();
		final SelectSlideActivity select = Robolectric.buildActivity(SelectSlideActivity.class).setup().get();
		final ListView list = pageList(select);
		// The list fills asynchronously; waiting until rows() counts at least one data row keeps
		// the first-row lookup below away from an empty adapter.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return rows(list) > 0;
			}
		}));
		// Builds a fresh view for the first data row, the position just after the headers, and
		// clicks its first picture cell, as a tap on the first theme would.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_pic_1_parent)
				.performClick();
		// The select screen finishes only once its work is done and the player has been started,
		// so the intent is ready below.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return select.isFinishing();
			}
		}));
		// Robolectric records started intents instead of launching them; replaying this one
		// through buildActivity gives the player the same extras a real launch would.
		Intent toPlayer = shadowOf(select).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), toPlayer.getComponent().getClassName());
		return Robolectric.buildActivity(AppActivity.class, toPlayer).setup().get();
	}

	/**
	 * Idles 100 ms so the ViewPager has created its pages, then takes the list inside page 0; the
	 * cast fails if that page is not a PullToRefreshListView.
	 */
	private static ListView pageList(Activity act) {
		Backend.idleFor(100);
		ViewPager pager = (ViewPager) act.findViewById(R.id.view_page);
		return ((PullToRefreshListView) pager.getChildAt(0)).getRefreshableView();
	}

	/**
	 * Counts data rows only: a null adapter gives 0, and header and footer views are subtracted,
	 * e.g. 5 adapter entries with 1 header and 1 footer give 3.
	 */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The player's button with that text. */
	private static View button(AppActivity player, String text) {
		// The content root's first child is a ScrollView whose single child holds the buttons; the
		// casts throw if that layout changes.
		ViewGroup buttons = (ViewGroup) ((ScrollView) ((ViewGroup) player.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
				return buttons.getChildAt(i);
			}
		}
		// Throwing AssertionError makes a bare call to button an assertion that the player shows
		// that label.
		throw new AssertionError("no button " + text);
	}

	/** Taps the player's button with that text; answers the screen it opens. */
	private static Intent tap(AppActivity player, String text) {
		button(player, text).performClick();
		return shadowOf(player).getNextStartedActivity();
	}

	/**
	 * Reads from disk on each call, so it sees whatever the activities last wrote.
	 */
	private Slide conf() {
		return OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(context), Slide.class);
	}

	@Test
	public void pickedThemeIsDownloadedAndPlayed() throws Exception {
		AppActivity player = openPlayer();
		Slide slide = conf();
		assertEquals("preview", slide.mode);
		assertEquals(1, slide.lstTpl.size());
		TemplateConf page = slide.lstTpl.get(0);
		assertEquals(2, page.lstImage.size());
		for (TemplateConf.Image image : page.lstImage) {
			// A non-empty file shows the picture was downloaded; File.length is 0 for a missing
			// file too.
			assertTrue(new File(image.path).length() > 0);
		}
		assertTrue(new File(FileMgr.getSlideCodePath(context, "tpl", "1")).length() > 0);
		// Both calls only assert that the player built buttons for the page's second picture and
		// first text.
		button(player, "第1页 图片2");
		button(player, "第1页 文字1");
	}

	@Test
	public void templateInsertedBeforeTheFirstPage() throws Exception {
		AppActivity player = openPlayer();
		// tap returns the intent the player started, which becomes SelectTplActivity's intent.
		final SelectTplActivity select = Robolectric.buildActivity(SelectTplActivity.class,
				tap(player, "在第1页前插入模板")).setup().get();
		final ListView list = ((PullToRefreshListView) select.findViewById(R.id.list_view)).getRefreshableView();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return rows(list) > 0;
			}
		}));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_pic_2_parent)
				.performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return select.isFinishing();
			}
		}));
		// RESULT_OK tells the player the insert succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Slide slide = conf();
		assertEquals(2, slide.lstTpl.size());
		// The new template at index 0 and the original page at index 1 show the insert went before
		// the first page.
		assertEquals("tpl_2", slide.lstTpl.get(0).id);
		assertEquals("tpl_1", slide.lstTpl.get(1).id);
		assertTrue(new File(slide.lstTpl.get(0).lstImage.get(1).path).length() > 0);
	}

	@Test
	public void trackChosenAsTheSlidesMusic() throws Exception {
		AppActivity player = openPlayer();
		final SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class, tap(player, "选择音乐"))
				.setup().get();
		final ListView list = pageList(select);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return rows(list) == 2;
			}
		}));
		// Header count + 1 is the second data row; the wait above required exactly two rows, so
		// this is the last track.
		final SlideMusic track = (SlideMusic) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// mapDownloader holds the track's id while it downloads, so its removal marks the
				// download as done.
				return !select.mapDownloader.containsKey(track.id);
			}
		}));
		// The title bar's right text confirms the choice; the screen must be finishing right after
		// the click, with no idling.
		select.findViewById(R.id.title_right_txt).performClick();
		assertTrue(select.isFinishing());

		assertEquals("晚风", track.name);
		SlideMusic music = conf().music;
		assertEquals(track.id, music.id);
		// The whole track is read from the path saved in the conf, so a missing or empty download
		// fails here.
		byte[] mp3 = Files.readAllBytes(new File(music.path).toPath());
		assertTrue(mp3.length > 1000);
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xE0, mp3[1] & 0xE0); // an MPEG audio frame
	}
}
