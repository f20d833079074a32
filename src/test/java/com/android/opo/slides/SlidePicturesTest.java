/*
 * Builds a server-side album of photos, a slide conf from the shop's first template, and the slide
 * player, then drives the player's picker buttons. Each picker activity is built from the intent
 * the previous screen started and is waited on with Backend.idleUntil. Results are checked by
 * reading the slide conf back from disk through conf(). store puts a 64x48 JPEG through the app's
 * upload manager, so each photo saved into the slide must decode 64 pixels wide.
 */
package com.android.opo.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.group.GroupAlbumTest;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.selector.PictureSelectorItemViewHolder;
import com.android.opo.ui.widget.lst.PullToRefreshListView;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import opostub.OpoServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import org.cocos2dx.javascript.AppActivity;

/**
 * The slide's pictures from the photos of the album the slide was started from, as the player opens
 * the pickers: one picture replaced through the full-screen preview, and all pictures filled in order,
 * with and without an avatar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidePicturesTest {

	/**
	 * Set by openPlayer; the tests use its token and name.
	 */
	private UInfo me;
	/**
	 * The player opened by openPlayer; button() searches its views.
	 */
	private AppActivity player;

	@After
	public void tearDown() {
		// System properties are JVM-wide, so the server property is cleared here to keep it from
		// carrying into the next test.
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void replacesOnePictureThroughThePreview() throws Exception {
		openPlayer(2);
		// The first picture's id is kept to show that replacing picture 2 leaves picture 1 alone.
		String shopPicture = conf().lstTpl.get(0).lstImage.get(0).id;
		button("第1页 图片2").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ch_pic_btn).performClick();
		ShadowActivity.IntentForResult toSimple = shadowOf(player).getNextStartedActivityForResult();
		// The intent must carry picIdx 1, the zero-based index of picture 2.
		assertEquals(1, toSimple.intent.getIntExtra("picIdx", -1));
		SlideSimplePictureSelectorActivity simple = Robolectric.buildActivity(SlideSimplePictureSelectorActivity.class,
				toSimple.intent).setup().get();
		List<AlbumDoc> docs = waitForPhotos(simple, 2);

		// Tapping a photo opens the full-screen preview for result rather than choosing the photo
		// directly.
		photo(simple, 1).performClick();
		ShadowActivity.IntentForResult toPreview = shadowOf(simple).getNextStartedActivityForResult();
		final SlidePictureHDActivity preview = Robolectric.buildActivity(SlidePictureHDActivity.class, toPreview.intent)
				.setup().get();
		// The preview's select toggle ticks the photo, and the count button confirms, which must
		// finish the preview with RESULT_OK.
		preview.findViewById(R.id.pic_is_select).performClick();
		preview.findViewById(R.id.sel_picture_count).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return preview.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// The preview's result is handed to the picker by hand, and the picker must then finish at
		// once with RESULT_OK.
		shadowOf(simple).receiveResult(toPreview.intent, Activity.RESULT_OK, null);
		assertTrue(simple.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(simple).getResultCode());

		AlbumDoc chosen = docs.get(1);
		assertEquals(shopPicture, conf().lstTpl.get(0).lstImage.get(0).id);
		TemplateConf.Image image = conf().lstTpl.get(0).lstImage.get(1);
		assertEquals(chosen.detailPic.fileId, image.id);
		assertEquals(chosen.detailPic.url, image.url);
		assertEquals(chosen.degree, image.degree);
		// openPlayer set each crop edge of this picture to 10, so a sum of 0 shows the crop was
		// reset for the new photo.
		assertEquals(0, image.startX + image.startY + image.endX + image.endY);
		// The saved file is the downloaded photo, which store made 64 pixels wide.
		assertEquals(64, BitmapFactory.decodeFile(image.path).getWidth());
	}

	@Test
	public void fillsThePicturesInOrder() throws Exception {
		openPlayer(2);
		// the user's avatar, as the profile screen leaves it
		JSONObject head = Backend.call("POST", "/opoAPI/self/info/head", me.token, "{}");
		// The avatar bytes are uploaded under the key the server returned, using its uploadToken.
		store(head.getString("url"), head.getString("uploadToken"));
		// The logged-in user in UserMgr gets the avatar's key and download url, which the fill
		// must copy into the slide.
		UserMgr.get().uInfo.header.fileId = head.getString("url");
		UserMgr.get().uInfo.header.url = head.getString("downloadUrl");

		List<AlbumDoc> docs = fillFromTheAlbum();
		Slide slide = conf();
		// Photos are ticked second, then first, and they fill the pictures in tick order: picture
		// 0 gets photo 1, and picture 1 gets photo 0.
		assertEquals(docs.get(1).detailPic.fileId, slide.lstTpl.get(0).lstImage.get(0).id);
		assertEquals(docs.get(0).detailPic.fileId, slide.lstTpl.get(0).lstImage.get(1).id);
		assertEquals(64, BitmapFactory.decodeFile(slide.lstTpl.get(0).lstImage.get(1).path).getWidth());
		// The slide must also take the user's name as auther and the avatar's key as its header
		// id.
		assertEquals(me.name, slide.auther);
		assertEquals(head.getString("url"), slide.header.id);
	}

	@Test
	public void fillsThePicturesForAUserWithoutAnAvatar() throws Exception {
		openPlayer(2);
		List<AlbumDoc> docs = fillFromTheAlbum();
		Slide slide = conf();
		// With no avatar set, the slide's header stays null and the pictures still fill.
		assertNull(slide.header);
		assertEquals(docs.get(1).detailPic.fileId, slide.lstTpl.get(0).lstImage.get(0).id);
	}

	/**
	 * From the player, 从相册依次填入图片: ticks the album's second photo, then its first, and taps 完成;
	 * the picker finishes with RESULT_OK. Answers the photos as shown.
	 */
	private List<AlbumDoc> fillFromTheAlbum() {
		// The button is found by its label among the player's buttons.
		button("从相册依次填入图片").performClick();
		Intent toFill = shadowOf(player).getNextStartedActivityForResult().intent;
		final SlidePictureSelectorActivity fill = Robolectric.buildActivity(SlidePictureSelectorActivity.class, toFill)
				.setup().get();
		List<AlbumDoc> docs = waitForPhotos(fill, 2);
		// Tick order matters here: photo 1 first, then photo 0.
		photo(fill, 1).performClick();
		photo(fill, 0).performClick();
		fill.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return fill.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
		return docs;
	}

	/**
	 * A group album holding n photos (their bytes on the Qiniu stand-in), a slide started from it, and
	 * the player open on it.
	 */
	private void openPlayer(int n) throws Exception {
		Backend.start();
		me = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		// The album id is reused for the docs call and for the dataCache keys the slide screens
		// read.
		String albumId = Backend.call("POST", "/opoAPI/albums", me.token, new JSONObject().put("name", "毕业").toString())
				.getString("id");
		JSONArray pics = new JSONArray();
		for (int i = 0; i < n; i++) {
			// Each photo record's time is 60 seconds after the one before it.
			pics.put(new JSONObject().put("time", 1500000000 + i * 60));
		}
		// The docs call goes over raw HTTP through post; the answer is an array giving a storage
		// url and an uploadToken for each photo, read back by the same index.
		JSONArray up = new JSONArray(post("/api/albums/" + albumId + "/docs/new",
				new JSONObject().put("desc", "").put("pics", pics).toString()));
		for (int i = 0; i < n; i++) {
			store(up.getJSONObject(i).getString("url"), up.getJSONObject(i).getString("uploadToken"));
		}
		Context context = RuntimeEnvironment.getApplication();
		SystemAlbumGlobalData.init(context); // as OPOService does at start
		// as the album's menu leaves them before it opens the slides
		OPOTools.getEditor(context, "dataCache").putInt("currentType", 2).putString("currentId", albumId)
				.putString("name", "毕业").commit();

		// the shop's first slide theme, as SelectSlideActivity takes it, its second picture cropped
		Slide slide = new Slide();
		// Slide.set fills the slide from the template JSON the server returns for template 1.
		slide.set(Backend.call("GET", "/opoAPI/slides/templates/1", me.token, null));
		TemplateConf.Image cropped = slide.lstTpl.get(0).lstImage.get(1);
		// Every crop edge of picture 2 is set to 10, a non-zero crop that the replace test expects
		// to see reset.
		cropped.startX = cropped.startY = cropped.endX = cropped.endY = 10;
		OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);
		// The player is built only after the conf is on disk, so it opens on this slide.
		player = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Puts a 64x48 picture on the Qiniu stand-in under key, through the app's upload manager. */
	private static void store(String key, String token) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// The completion handler writes into a one-element array, because an anonymous class
		// cannot assign a local variable.
		final boolean[] stored = new boolean[1];
		GlobalXUtil.get().getUploadMgr().put(jpeg.toByteArray(), key, token, new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info, JSONObject res) {
				// An upload that is not OK leaves the flag false, so the wait below cannot succeed
				// and its assert fails.
				stored[0] = info.isOK();
			}
		}, null);
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return stored[0];
			}
		}));
	}

	private static String post(String path, String body) throws Exception {
		// OpoServer.start() gives the base URL the path is appended to, and the request carries
		// the logged-in user's token in a header named token.
		HttpURLConnection c = (HttpURLConnection) new URL(OpoServer.start() + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("token", UserMgr.get().uInfo.token);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// Scanner with the start-of-input delimiter returns the whole body as one token; an empty
		// body would make next() throw.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private static Slide conf() {
		// The conf is read from disk on every call, so the asserts see what the activities wrote,
		// not a copy held in memory.
		return OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(RuntimeEnvironment.getApplication()), Slide.class);
	}

	private Button button(String text) {
		// The buttons sit two levels under the content view, in the first child of its first
		// child. Every child there is cast to Button, and a label that is not found ends in an
		// AssertionError.
		ViewGroup list = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		list = (ViewGroup) list.getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((Button) list.getChildAt(i)).getText().toString().equals(text)) {
				return (Button) list.getChildAt(i);
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Waits until the picker shows the album's n photos; answers them as shown. */
	private static List<AlbumDoc> waitForPhotos(Activity picker, final int n) {
		final ListView list = ((PullToRefreshListView) picker.findViewById(R.id.net_list_view)).getRefreshableView();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				// The count comes from the adapter's data, polled until all n photos have loaded.
				return GroupAlbumTest.shownDocs(list.getAdapter()).size() == n;
			}
		}));
		return GroupAlbumTest.shownDocs(list.getAdapter());
	}

	/** The shown photo i (rows of three). */
	private static View photo(Activity picker, int i) {
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.net_list_view)).getRefreshableView();
		// Rows hold three photos each: photo i sits in row i / 3 after the headers, in slot i % 3,
		// so photo 4 is in row 1, slot 1.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i / 3, null, list);
		return ((PictureSelectorItemViewHolder) row.getTag()).photoArray[i % 3];
	}
}
