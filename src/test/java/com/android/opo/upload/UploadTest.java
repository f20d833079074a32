package com.android.opo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.Backend;
import com.android.opo.login.UInfo;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.widget.lst.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Uploading a local photo: the upload screen has no destination yet, so "upload" opens the album
 * picker; after choosing the group album, "upload" sends the photo, which the album then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@After
	public void tearDown() {
		System.clearProperty(RequestHandler.SERVER_PROPERTY);
	}

	@Test
	public void uploadsALocalPhotoIntoTheChosenAlbum() throws Exception {
		Backend.start();
		UInfo u = Backend.registerAndLogin(Backend.newMobile(), "abc123");
		String albumId = Backend.call("POST", "/opoAPI/albums", u.token, new JSONObject().put("name", "旅行").toString())
				.getString("id");
		SystemAlbumGlobalData.init(RuntimeEnvironment.getApplication());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		AlbumDoc doc = new AlbumDoc();
		doc.detailPic.url = photo.getAbsolutePath();
		doc.time = doc.picTime = (int) (System.currentTimeMillis() / 1000);
		ArrayList<AlbumDoc> pics = new ArrayList<AlbumDoc>();
		pics.add(doc);
		final UploadActivity act = Robolectric.buildActivity(UploadActivity.class,
				new Intent().putExtra("pic_list", pics)).setup().get();
		act.findViewById(R.id.title_right_txt).performClick();

		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		UploadSimpleAlbumListActivity picker = Robolectric.buildActivity(UploadSimpleAlbumListActivity.class,
				pick.intent).setup().get();
		final ListView list = ((PullToRefreshListView) picker.findViewById(R.id.pull_list_view))
				.getRefreshableView();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return list.getCount() > list.getHeaderViewsCount();
			}
		}));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		act.findViewById(R.id.title_right_txt).performClick();
		assertTrue(Backend.idleUntil(new Backend.Cond() {
			public boolean ok() {
				return act.isFinishing();
			}
		}));

		JSONArray albums = Backend.call("GET", "/opoAPI/v2/albums", u.token, null).getJSONArray("albumDoc");
		JSONObject album = null;
		for (int i = 0; i < albums.length(); i++) {
			if (albums.getJSONObject(i).getString("albumId").equals(albumId)) {
				album = albums.getJSONObject(i);
			}
		}
		assertNotNull(album);
		assertEquals(1, album.getInt("docNum"));
		InputStream in = new URL(album.getJSONObject("cover").getString("url")).openStream();
		assertEquals(64, ImageIO.read(in).getWidth());
		in.close();
	}
}
