// Stand-in for the opoAPI backend's shop stock: album and home themes, slide themes, templates and music, made at start.
package opostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import static opostub.OpoStore.o;
import static opostub.OpoStore.pic;

/**
 * What the shops of the stand-in ({@link SysApi}) hold, made once at start from what the project has, drawing
 * and fetching nothing; every file goes to the file store ({@link QiniuStub}, GET /files/{key}).
 * - 2 album themes and 1 home theme: the default theme's package (src/main/assets/theme/20002, read from the
 *   working folder, the project's root) under new names, with its colours changed in config.json. An album
 *   theme's zip holds one top folder named after its versionName; the home theme's zip holds its files at the top,
 *   its config naming the default theme's pictures. A theme's thumb and intro pictures are copies of its pictures.
 * - 2 templates of two pictures (plain solid PNGs) and one text each, and 2 slide themes that open with one of them.
 * - 2 music tracks: two-second tones encoded to MP3 with jump3r.
 * Slide themes and tracks carry a "time", newest first: the shop lists page on it.
 */
final class ShopStock {

	static final String HOME_THEME = "shop/home_theme.zip";

	static final class Theme {
		String versionName;
		String name;
		double size; // MB
		int download;
		final List<String> pics = new ArrayList<String>(); // file keys of the intro pictures; the first is the thumb
	}

	static final class Tpl {
		String id;
		String tid; // "<fold>_<file>": the player's script
		String text;
		final List<String> pics = new ArrayList<String>(); // file keys; the first is the cover
	}

	/** A slide theme (id is its gid; it opens with tpl, whose cover it shows) or a music track (key is its MP3). */
	static final class Item {
		final int id;
		final String name;
		final int time;
		final String key;
		final Tpl tpl;

		Item(int id, String name, int time, String key, Tpl tpl) {
			this.id = id;
			this.name = name;
			this.time = time;
			this.key = key;
			this.tpl = tpl;
		}
	}

	static final List<Theme> themes = new ArrayList<Theme>();
	static final List<Tpl> tpls = new ArrayList<Tpl>();
	static final List<Item> slides = new ArrayList<Item>();
	static final List<Item> tracks = new ArrayList<Item>();

	private ShopStock() {
	}

	static synchronized void make() throws IOException {
		if (!themes.isEmpty()) {
			return;
		}
		File dir = new File("src/main/assets/theme/20002");
		try {
			JSONObject conf = new JSONObject(new String(Files.readAllBytes(new File(dir, "config.json").toPath()),
					OpoServer.UTF8));
			theme(dir, conf, "20003", "薄荷", "#EAF6EF", "#3AAE6F");
			theme(dir, conf, "20004", "樱桃", "#FBEEF1", "#E0567A");
			JSONArray menu = new JSONArray();
			for (int i = 0; i < 4; i++) {
				menu.put(o("icon_0", "top_ic", "icon_1", "notice_ic", "color_0",
						conf.getJSONArray("menus").getJSONObject(0).getString("text_color"), "color_1", "#F08A24"));
			}
			QiniuStub.files.put(HOME_THEME, zip(dir, "", o("title", "#F08A24", "more_0", "menu_upload", "more_1",
					"menu_camera", "life", "cover_bg", "priv", "setting_ic", "menu_bg", "cover_bg", "menu", menu)));
		} catch (JSONException e) {
			throw new IOException(e);
		}

		int now = OpoStore.now();
		tpl("1", "春天来了", 0x8BC34A, 0xCDDC39);
		tpl("2", "夏日时光", 0x03A9F4, 0xFFC107);
		slides.add(new Item(1, "春日", now, tpls.get(0).pics.get(0), tpls.get(0)));
		slides.add(new Item(2, "夏日", now - 1, tpls.get(1).pics.get(0), tpls.get(1)));
		tracks.add(new Item(1, "晨光", now, track(440), null));
		tracks.add(new Item(2, "晚风", now - 1, track(330), null));
	}

	/** An album theme: the default theme's files, config.json under a new versionName, name and colours. */
	private static void theme(File dir, JSONObject conf, String versionName, String name, String bg, String bar)
			throws IOException, JSONException {
		Theme t = new Theme();
		t.versionName = versionName;
		t.name = name;
		JSONObject c = new JSONObject(conf.toString()).put("versionName", versionName).put("name", name)
				.put("desc", name + "主题").put("bg", bg).put("title_bar_color", bar);
		byte[] zip = zip(dir, versionName + "/", c);
		t.size = Math.ceil(zip.length / 10485.76) / 100;
		QiniuStub.files.put("shop/theme_" + versionName + ".zip", zip);
		for (String p : new String[]{"cover_bg", "top_ic"}) {
			String key = "shop/theme_" + versionName + "_" + p;
			QiniuStub.files.put(key, Files.readAllBytes(new File(dir, p).toPath()));
			t.pics.add(key);
		}
		themes.add(t);
	}

	/** A zip of the folder's pictures and the given config.json, each under the prefix. */
	private static byte[] zip(File dir, String prefix, JSONObject conf) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		String[] names = dir.list();
		Arrays.sort(names);
		for (String n : names) {
			zos.putNextEntry(new ZipEntry(prefix + n));
			zos.write(n.equals("config.json") ? conf.toString().getBytes(OpoServer.UTF8)
					: Files.readAllBytes(new File(dir, n).toPath()));
			zos.closeEntry();
		}
		zos.close();
		return bos.toByteArray();
	}

	private static void tpl(String id, String text, int... colours) throws IOException {
		Tpl t = new Tpl();
		t.id = id;
		t.tid = "tpl_" + id;
		t.text = text;
		for (int i = 0; i < colours.length; i++) {
			BufferedImage img = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 500; y++) {
					img.setRGB(x, y, colours[i]);
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bos);
			String key = "shop/" + t.tid + "_" + i + ".png";
			QiniuStub.files.put(key, bos.toByteArray());
			t.pics.add(key);
		}
		tpls.add(t);
	}

	/** Two seconds of a sine tone, 16-bit mono at 8 kHz, as a 16 kbps MP3; answers its file key. */
	private static String track(int hz) {
		LameEncoder encoder = new LameEncoder(new AudioFormat(8000, 16, 1, true, false), 16,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int n = 0; n < 16000;) {
			int len = 0;
			for (; len + 1 < pcm.length && n < 16000; len += 2, n++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
				pcm[len] = (byte) s;
				pcm[len + 1] = (byte) (s >> 8);
			}
			bos.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
		}
		bos.write(mp3, 0, encoder.encodeFinish(mp3));
		encoder.close();
		String key = "shop/music_" + hz + ".mp3";
		QiniuStub.files.put(key, bos.toByteArray());
		return key;
	}

	static Theme theme(String versionName) {
		for (Theme t : themes) {
			if (t.versionName.equals(versionName)) {
				return t;
			}
		}
		return null;
	}

	static Tpl tpl(String id) {
		for (Tpl t : tpls) {
			if (t.id.equals(id) || t.tid.equals(id)) {
				return t;
			}
		}
		return null;
	}

	static Item slide(String gid) {
		for (Item s : slides) {
			if (String.valueOf(s.id).equals(gid)) {
				return s;
			}
		}
		return null;
	}

	/** Theme fields (ChoiceThemeRH, MyDetailsRH, an album's theme). */
	static JSONObject json(Theme t) {
		return o("name", t.name, "download", t.download, "size", t.size, "url",
				OpoStore.fileUrl("shop/theme_" + t.versionName + ".zip"), "useless", 0, "versionName", t.versionName,
				"versionCode", 1, "thumb", pic(t.pics.get(0)));
	}

	/** A template's conf (TemplateConfRH): its pictures, its text and its cover as the thumb. */
	static JSONObject json(Tpl t) {
		JSONArray res = new JSONArray();
		for (String p : t.pics) {
			res.put(o("pic", pic(p)));
		}
		JSONArray text = new JSONArray();
		text.put(o("text", t.text));
		return o("tid", t.tid, "res", res, "text", text, "thumb", pic(t.pics.get(0)));
	}
}
