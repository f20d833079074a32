// Stand-in for the opoAPI backend: app config, advert, version, shops, feedback, stats.
package opostub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opostub.OpoServer.ApiError;
import opostub.OpoServer.Handler;
import opostub.OpoServer.Req;
import opostub.OpoStore.User;

import static opostub.OpoStore.o;

/**
 * The opoAPI's app part (stand-in, see {@link OpoServer}): app config, start-up advert, version check, app
 * info and push settings, the theme shop (catalogue, my themes, details, download reports), the slide shop
 * (template and music catalogues), feedback, the privacy-album password mail and the usage stats.
 * The shops sell what {@link ShopStock} made at start (album themes, a home theme the config names, slide
 * themes, templates, music); no advert is booked, so the start-up advert answers 404; the
 * newest version is this one (code 1, "1.0") until OpoServer.publishVersion publishes another; the config
 * names no share background.
 */
final class SysApi {

	static final int VERSION_CODE = 1;
	static final String VERSION_NAME = "1.0";

	/** user id -> the themes they reported as downloaded. */
	static final Map<String, Set<String>> myThemes = new HashMap<String, Set<String>>();

	private SysApi() {
	}

	static ShopStock.Tpl tpl(String id) throws ApiError {
		ShopStock.Tpl t = ShopStock.tpl(id);
		if (t == null) {
			throw new ApiError(404, "模板不存在");
		}
		return t;
	}

	static ShopStock.Item slide(String gid) throws ApiError {
		ShopStock.Item s = ShopStock.slide(gid);
		if (s == null) {
			throw new ApiError(404, "模板不存在");
		}
		return s;
	}

	static void count(String key) {
		Integer n = OpoStore.get().stats.get(key);
		OpoStore.get().stats.put(key, n == null ? 1 : n + 1);
	}

	/** Theme fields for a versionName: the shop's record, else just its name (the app's own default theme). */
	static JSONObject themeJson(String versionName) {
		ShopStock.Theme t = ShopStock.theme(versionName);
		if (t != null) {
			return ShopStock.json(t);
		}
		return o("name", "", "download", 0, "size", 0, "url", "", "useless", 0, "versionName", versionName,
				"versionCode", 0, "thumb", OpoStore.pic(""));
	}

	/** One page of theme records after the versionName nextId ("" = the first); nextId "" at the end. */
	static JSONObject themePage(List<String> names, String nextId) {
		JSONArray list = new JSONArray();
		int i = names.indexOf(nextId) + 1;
		for (; i < names.size() && list.length() < 10; i++) {
			list.put(themeJson(names.get(i)));
		}
		return o("nextId", i < names.size() ? names.get(i - 1) : "", "list", list);
	}

	/**
	 * One page of a slide shop list kept newest first, as SlideCoverRH and SlideMusicListRH page: typeId 0 is
	 * every type (the shop has one, 1), time 0 starts at the top, else after the item of that time; timeE is the
	 * next page's cursor, -1 at the end.
	 */
	static JSONObject timePage(Req r, List<ShopStock.Item> items, String name, boolean slides) {
		int typeId = r.qi("typeId", 0);
		int time = r.qi("time", 0);
		int limit = r.qi("limit", 15);
		JSONArray list = new JSONArray();
		int timeE = -1;
		for (ShopStock.Item it : items) {
			if ((typeId != 0 && typeId != 1) || (time != 0 && it.time >= time)) {
				continue;
			}
			if (list.length() == limit) {
				timeE = list.optJSONObject(limit - 1).optInt("time");
				break;
			}
			list.put(slides ? o("gid", it.id, "num", 1, "name", it.name, "typeId", 1, "time", it.time, "file",
					OpoStore.pic(it.key)) : o("name", it.name, "typeId", 1, "time", it.time, "file", OpoStore.pic(it.key)));
		}
		return o("timeE", timeE, name, list);
	}

	static void register() throws IOException {
		ShopStock.make();
		// OPOConfigRH
		OpoServer.on("GET", "/opoAPI/sys/p", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return o("uploadLimit", 16, "appTpl", OpoStore.pic(ShopStock.HOME_THEME), "shareTpl", OpoStore.pic(""));
			}
		});

		// StartUpRH
		OpoServer.on("GET", "/opoAPI/sys/startup", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				throw new ApiError(404, "暂无启动广告");
			}
		});

		// UpgradeRH: the newest version, its package at /files/opo_<name>.apk (OpoServer.publishVersion)
		OpoServer.on("GET", "/opoAPI/sys/v", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				OpoStore s = OpoStore.get();
				JSONArray logs = new JSONArray();
				if (s.versionCode == VERSION_CODE) {
					logs.put("当前已是最新版本");
				}
				return o("code", s.versionCode, "name", s.versionName, "url",
						OpoStore.fileUrl("opo_" + s.versionName + ".apk"), "time", s.versionTime, "logs", logs);
			}
		});

		// WechatRH
		OpoServer.on("GET", "/opoAPI/v2/app/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return o("wechat", "相册官方微信", "weibo", "相册官方微博");
			}
		});

		// PushSettingRH / PushSettingSetRH
		OpoServer.on("GET", "/opoAPI/v2/app/pushsetting", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				int[] p = r.user().appPush;
				return o("like", p[0], "comment", p[1], "pic", p[2], "album", p[3]);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/v2/app/pushsetting", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				int[] p = r.user().appPush;
				JSONObject j = r.json();
				p[0] = j.optInt("like", p[0]);
				p[1] = j.optInt("comment", p[1]);
				p[2] = j.optInt("pic", p[2]);
				p[3] = j.optInt("album", p[3]);
				return o();
			}
		});

		// ChoiceThemeRH: the shop
		OpoServer.on("GET", "/opoAPI/v2/themes", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				r.user();
				List<String> names = new ArrayList<String>();
				for (ShopStock.Theme t : ShopStock.themes) {
					names.add(t.versionName);
				}
				return themePage(names, r.q("nextId")).put("recommands", new JSONArray());
			}
		});

		// MyDetailsRH: my downloaded themes
		OpoServer.on("GET", "/opoAPI/v2/themes/local", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Set<String> mine = myThemes.get(r.user().id);
				return themePage(new ArrayList<String>(mine == null ? new LinkedHashSet<String>() : mine), r.q("nextId"));
			}
		});

		// ThemeDetailsRH (header versionName)
		OpoServer.on("GET", "/opoAPI/v2/themes/detail", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				r.user();
				ShopStock.Theme t = ShopStock.theme(r.header("versionName"));
				if (t == null) {
					throw new ApiError(404, "主题不存在");
				}
				JSONArray intro = new JSONArray();
				for (String p : t.pics) {
					intro.put(OpoStore.pic(p));
				}
				return o("downloadUrl", ShopStock.json(t).getString("url"), "intro", intro);
			}
		});

		// DeleteThemeRH: POST = downloaded, DELETE = removed (header versionName)
		OpoServer.on("POST|PUT|DELETE", "/opoAPI/v2/themes", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Set<String> mine = myThemes.get(u.id);
				if (mine == null) {
					mine = new LinkedHashSet<String>();
					myThemes.put(u.id, mine);
				}
				if (r.method.equals("DELETE")) {
					mine.remove(r.header("versionName"));
				} else if (r.header("versionName").length() > 0) {
					mine.add(r.header("versionName"));
					ShopStock.Theme t = ShopStock.theme(r.header("versionName"));
					if (t != null) {
						t.download++;
					}
				}
				return o();
			}
		});

		// slide shop: SlideCoverRH, SlideTypeListRH, SlideMusicTypeListRH, SlideMusicListRH, TemplateCoverRH,
		// TemplateConfRH, ShopSlideConfRH
		OpoServer.on("GET", "/opoAPI/slides/{}/templates", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return timePage(r, ShopStock.slides, "tplList", true);
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/{}/templateTypes", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return new JSONArray().put(o("id", 1, "type", "清新", "num", ShopStock.slides.size()));
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/musicTypes", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return new JSONArray().put(o("id", 1, "type", "轻音乐", "num", ShopStock.tracks.size()));
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/musics", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return timePage(r, ShopStock.tracks, "musicList", false);
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/templates/items/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return ShopStock.json(tpl(r.arg(0)));
			}
		});
		// every template goes with every slide theme
		OpoServer.on("GET", "/opoAPI/slides/templates/{}/items", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				slide(r.arg(0));
				JSONArray list = new JSONArray();
				for (ShopStock.Tpl t : ShopStock.tpls) {
					list.put(o("id", t.id, "file", OpoStore.pic(t.pics.get(0))));
				}
				return list;
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/templates/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				ShopStock.Item s = slide(r.arg(0));
				return o("gid", s.id, "title", s.name, "group", new JSONArray().put(ShopStock.json(s.tpl)));
			}
		});
		// the player's script of a template (SlideResDownloader, from slides.example): its pictures and texts
		OpoServer.on("GET", "/opoweb/player/src/slides/{}/{}.js", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject t = ShopStock.json(tpl(r.arg(0) + "_" + r.arg(1)));
				String js = "var tpl = " + o("tid", t.get("tid"), "pics", t.getJSONArray("res").length(), "texts",
						t.getJSONArray("text").length()) + ";\n";
				return new OpoServer.Raw(200, "application/javascript", js.getBytes(OpoServer.UTF8));
			}
		});

		// GiveAdviceRH
		OpoServer.on("*", "/opoAPI/feedback", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				String msg = r.json().optString("msg").trim();
				if (msg.length() == 0) {
					throw new ApiError(400, "反馈内容不能为空");
				}
				OpoStore.get().feedback.add(u.id + ": " + msg);
				return o();
			}
		});

		// FindPrivacyWordRH: the privacy album passwords mailed to their addresses (the stand-in keeps the mail)
		OpoServer.on("POST", "/opoAPI/mail/secretalbum", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				r.user();
				JSONArray list = r.json().optJSONArray("emailList");
				if (list == null || list.length() == 0) {
					throw new ApiError(400, "没有可发送的邮箱");
				}
				for (int i = 0; i < list.length(); i++) {
					OpoStore.get().mails.add(list.getJSONObject(i).toString());
					OpoServer.log("mail to " + list.getJSONObject(i).optString("email"));
				}
				return o();
			}
		});

		// ActionStatRH, PrivacyActionStatRH (a JSON array), TplUseStatRH
		OpoServer.on("*", "/opoAPI/stat/new", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONArray arr = r.jsonArray();
				for (int i = 0; i < arr.length(); i++) {
					count("sid_" + arr.getJSONObject(i).optInt("sid"));
				}
				return o();
			}
		});
		OpoServer.on("*", "/opoAPI/stat/slides", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONArray gids = r.json().optJSONArray("gids");
				for (int i = 0; gids != null && i < gids.length(); i++) {
					count("tpl_" + gids.optString(i));
				}
				return o();
			}
		});
		OpoServer.on("*", "/opoAPI/stat/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				count("act_" + r.arg(0));
				return o();
			}
		});
	}
}
