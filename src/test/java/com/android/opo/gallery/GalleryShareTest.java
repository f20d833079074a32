/*
 * Robolectric tests for the share card made from a gallery photo. Each test gets its gallery from
 * a new GalleryInfoTest instance's openGallery, whose picture JSON decides whether the photo has a
 * place. openEditor then taps the top-bar button and builds SharePictureEditorActivity from the
 * intent it started. The address and weather selectors are built the same way, and their results
 * are handed back with receiveResult, as the framework would. Publishing starts
 * SharePictureResultActivity, and its right_ic_1 button saves the card as a PNG into
 * FileMgr.getPictureDownPath, where pngs() counts them. Tests that save mark external storage as
 * mounted first.
 */
package com.android.opo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.home.Address;
import com.android.opo.login.Backend;
import com.android.opo.util.FileMgr;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share-card editor opened from the gallery's top bar: the photo's place and the weather there are
 * looked up, a nearby place and another weather are picked, and the published card is saved on close.
 * A photo without a place (no device location here) makes a card without weather, and the weather can be picked.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {

	/**
	 * Text of a row's title view; it stays empty until a value has been looked up or picked.
	 */
	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * The gallery's top-bar button starts the editor, and the editor is built from exactly that
	 * intent.
	 */
	private SharePictureEditorActivity openEditor(GalleryActivity gallery) {
		gallery.findViewById(R.id.gallery_colse).performClick();
		Intent toEditor = shadowOf(gallery).getNextStartedActivity();
		return Robolectric.buildActivity(SharePictureEditorActivity.class, toEditor).setup().get();
	}

	/** The editor's publish button, once it is enabled. */
	private static View publishButton(SharePictureEditorActivity editor) {
		// Publishing is only possible once the button is enabled, so this waits for that before
		// returning it.
		final View publish = editor.findViewById(R.id.title_right_txt);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return publish.isEnabled();
			}
		}));
		return publish;
	}

	/** Taps the first weather of group g in the selector the editor opened, and hands its answer back. */
	private void pickWeather(SharePictureEditorActivity editor, int g) {
		// g picks a weather group and the first child of that group is tapped; group 1 yields the
		// text checked in the first test and group 0 the one checked in the second.
		editor.findViewById(R.id.weather_parent).performClick();
		Intent toWeather = shadowOf(editor).getNextStartedActivity();
		WeatherSelectorActivity sel = Robolectric.buildActivity(WeatherSelectorActivity.class, toWeather).setup().get();
		ExpandableListView grid = (ExpandableListView) sel.findViewById(R.id.grid_view);
		// The child row is built fresh with no recycled view, as the list would build it.
		View row = grid.getExpandableListAdapter().getChildView(g, 0, false, null, grid);
		row.findViewById(R.id.parent_1).performClick();
		// The selector finishes itself right after the tap, so its result is already set when it
		// is handed back.
		assertTrue(sel.isFinishing());
		shadowOf(editor).receiveResult(toWeather, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	@Test
	public void placeAndWeatherPickedThenCardSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryInfoTest t = new GalleryInfoTest();
		// The pic carries coordinates but an empty name, so the editor has to look up the place
		// and the weather there itself.
		GalleryActivity gallery = t.openGallery(new JSONObject().put("time", 1500000000)
				.put("loc", new JSONObject().put("name", "").put("lat", 30.26).put("lng", 120.15)));
		final SharePictureEditorActivity editor = openEditor(gallery);
		final View weatherRow = editor.findViewById(R.id.weather_parent);
		final View addrRow = editor.findViewById(R.id.address_parent);
		// Both lookups are done once the weather row shows text; the address row is only checked
		// after that.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return title(weatherRow).length() > 0;
			}
		}));
		// The place looked up from the coordinates 30.26, 120.15 must start with this city name.
		assertTrue(title(addrRow).startsWith("杭州市"));

		addrRow.performClick();
		Intent toAddr = shadowOf(editor).getNextStartedActivity();
		AddressSelectorActivity addrSel = Robolectric.buildActivity(AddressSelectorActivity.class, toAddr).setup().get();
		final ListView places = (ListView) addrSel.findViewById(R.id.list_view);
		// The selector loads nearby places asynchronously, so the test waits until the list has at
		// least one.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return places.getAdapter().getCount() > 0;
			}
		}));
		View first = places.getAdapter().getView(0, null, places);
		String place = ((TextView) first.findViewById(R.id.name)).getText().toString();
		first.performClick();
		// Handing back the selector's result is what updates the editor's address row with the
		// picked place.
		shadowOf(editor).receiveResult(toAddr, shadowOf(addrSel).getResultCode(), shadowOf(addrSel).getResultIntent());
		assertEquals(place, title(addrRow));

		pickWeather(editor, 1);
		assertEquals("小雨", title(weatherRow));
		((EditText) editor.findViewById(R.id.desc_edit)).setText("西湖边");
		View publish = publishButton(editor);
		publish.performClick();
		Intent toCard = shadowOf(editor).getNextStartedActivity();
		final SharePictureResultActivity card = Robolectric.buildActivity(SharePictureResultActivity.class, toCard)
				.setup().get();
		// The card shows the typed description, the picked place and the picked weather.
		assertEquals("西湖边", ((TextView) card.findViewById(R.id.desc)).getText().toString());
		assertEquals(place, ((TextView) card.findViewById(R.id.address)).getText().toString());
		// The weather text on the card is followed by one more character added after it.
		assertEquals("小雨\u4e28", ((TextView) card.findViewById(R.id.weather_desc)).getText().toString());
		// Lets queued work on the card run before saving.
		Backend.idleFor(200);
		card.findViewById(R.id.right_ic_1).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return card.isFinishing();
			}
		}));
		// A saved card finishes with result code 1000, and the editor finishes when it receives
		// that code.
		assertEquals(1000, shadowOf(card).getResultCode());
		File[] pngs = new File(FileMgr.getPictureDownPath()).listFiles();
		boolean saved = false;
		// Any non-empty PNG in the folder counts as the saved card.
		for (File f : pngs) {
			saved |= f.getName().endsWith(".png") && f.length() > 0;
		}
		assertTrue(saved);
		shadowOf(editor).receiveResult(toCard, 1000, null);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void photoWithoutPlace_weatherStillPicked() throws Exception {
		GalleryInfoTest t = new GalleryInfoTest();
		// Without loc in the pic, and with no device location here, no weather can be looked up.
		GalleryActivity gallery = t.openGallery(new JSONObject().put("time", 1500000000));
		SharePictureEditorActivity editor = openEditor(gallery);
		Backend.idleFor(300);
		final View weatherRow = editor.findViewById(R.id.weather_parent);
		// After the idle time the weather row is still empty, which shows no lookup filled it.
		assertEquals("", title(weatherRow));
		// a card without weather still offers every share target
		View publish = publishButton(editor);
		publish.performClick();
		SharePictureResultActivity card = Robolectric.buildActivity(SharePictureResultActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		// Even without weather, the share targets stay visible while the weather icon is hidden
		// but keeps its space.
		assertEquals(View.VISIBLE, card.findViewById(R.id.wechat_parent).getVisibility());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.weather_icon).getVisibility());
		// Weather can still be chosen by hand afterwards.
		pickWeather(editor, 0);
		assertEquals("晴", title(weatherRow));
	}

	@Test
	public void photoWithoutPlace_placesFoundAroundTheDeviceLocation() throws Exception {
		GalleryInfoTest t = new GalleryInfoTest();
		SharePictureEditorActivity editor = openEditor(t.openGallery(new JSONObject().put("time", 1500000000)));
		Backend.idleFor(300);
		editor.findViewById(R.id.address_parent).performClick();
		AddressSelectorActivity addrSel = Robolectric.buildActivity(AddressSelectorActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		// the device location, as the location SDK hands it over
		Address here = new Address();
		here.lat = 30.26;
		here.lng = 120.15;
		here.district = "西湖区";
		// Hands the selector a device location directly, in the form the location callback
		// delivers it, so nearby places are searched around these coordinates.
		addrSel.getAddress(here);
		final ListView places = (ListView) addrSel.findViewById(R.id.list_view);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return places.getAdapter().getCount() > 0;
			}
		}));
		View first = places.getAdapter().getView(0, null, places);
		assertEquals("西湖", ((TextView) first.findViewById(R.id.name)).getText().toString());
		first.performClick();
		// The picked place comes back as an AlbumDoc in the albumDoc extra, carrying the place's
		// name and the coordinates that were searched.
		AlbumDoc picked = (AlbumDoc) shadowOf(addrSel).getResultIntent().getSerializableExtra("albumDoc");
		assertEquals("西湖", picked.address.name);
		// Coordinates are compared with a tolerance of 1e-9 because they are doubles.
		assertEquals(30.26, picked.address.lat, 1e-9);
		assertEquals(120.15, picked.address.lng, 1e-9);
	}

	@Test
	public void twoCardsInOneMinute_bothSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryInfoTest t = new GalleryInfoTest();
		SharePictureEditorActivity editor = openEditor(t.openGallery(new JSONObject().put("time", 1500000000)));
		View publish = publishButton(editor);
		// Counting the PNGs already present makes the check independent of cards left by earlier
		// tests in the same folder.
		int before = pngs();
		// Two cards are published and saved one right after the other from the same editor, each
		// from a new result screen.
		for (String desc : new String[] {"第一张", "第二张"}) {
			((EditText) editor.findViewById(R.id.desc_edit)).setText(desc);
			publish.performClick();
			final SharePictureResultActivity card = Robolectric.buildActivity(SharePictureResultActivity.class,
					shadowOf(editor).getNextStartedActivity()).setup().get();
			Backend.idleFor(200);
			card.findViewById(R.id.right_ic_1).performClick();
			assertTrue(Backend.idleUntil(new Backend.Cond() {
				public boolean ok() {
					return card.isFinishing();
				}
			}));
		}
		// Exactly two more PNGs show that the second save did not overwrite the first.
		assertEquals(before + 2, pngs());
	}

	@Test
	public void picturesFolderGone_cardStaysAndSaveFailShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryInfoTest t = new GalleryInfoTest();
		SharePictureEditorActivity editor = openEditor(t.openGallery(new JSONObject().put("time", 1500000000)));
		View publish = publishButton(editor);
		publish.performClick();
		final SharePictureResultActivity card = Robolectric.buildActivity(SharePictureResultActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		Backend.idleFor(200);
		// Deleting the pictures folder after the card is built makes the save fail when it runs.
		FileUtils.deleteDirectory(new File(FileMgr.getPictureDownPath()));
		card.findViewById(R.id.right_ic_1).performClick();
		final String fail = card.getString(R.string.save_fail);
		// The wait ends on whichever comes first, the card finishing or the save-fail toast, so a
		// card that closes anyway is caught below.
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return card.isFinishing() || ShadowToast.getLatestToast() != null && fail.equals(((TextView)
						ShadowToast.getLatestToast().getView().findViewById(R.id.txt_prompt)).getText().toString());
			}
		}));
		// After a failed save the card stays open, so the user can try again.
		assertFalse(card.isFinishing());
	}

	/** The saved cards in the phone's pictures. */
	private static int pngs() {
		int n = 0;
		// listFiles returns null when the folder does not exist, which makes this loop throw.
		for (File f : new File(FileMgr.getPictureDownPath()).listFiles()) {
			if (f.getName().endsWith(".png") && f.length() > 0) {
				n++;
			}
		}
		return n;
	}
}
