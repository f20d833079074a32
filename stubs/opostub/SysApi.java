// Stand-in for the opoAPI backend: app config, advert, version, shops, feedback, stats.
package opostub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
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
 * The stand-in's shops hold no themes, templates or music (those are art packages it does not have), so their
 * lists are empty and their details answer 404; no advert is booked, so the start-up advert answers 404; the
 * newest version is this one (code 1, "1.0") until OpoServer.publishVersion publishes another; the config
 * names no home theme or share background.
 */
final class SysApi {

	static final int VERSION_CODE = 1;
	static final String VERSION_NAME = "1.0";

	/** user id -> the themes they reported as downloaded. */
	static final Map<String, Set<String>> myThemes = new HashMap<String, Set<String>>();

	private SysApi() {
	}

	static void count(String key) {
		Integer n = OpoStore.get().stats.get(key);
		OpoStore.get().stats.put(key, n == null ? 1 : n + 1);
	}

	/** Theme fields for a versionName (the shop has no records: just its name). */
	static JSONObject themeJson(String versionName) {
		return o("name", "", "download", 0, "size", 0, "url", "", "useless", 0, "versionName", versionName,
				"versionCode", 0, "thumb", OpoStore.pic(""));
	}

	static void register() {
		// OPOConfigRH
		OpoServer.on("GET", "/opoAPI/sys/p", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return o("uploadLimit", 16, "appTpl", OpoStore.pic(""), "shareTpl", OpoStore.pic(""));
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
				return o("nextId", "", "recommands", new JSONArray(), "list", new JSONArray());
			}
		});

		// MyDetailsRH: my downloaded themes
		OpoServer.on("GET", "/opoAPI/v2/themes/local", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONArray list = new JSONArray();
				Set<String> mine = myThemes.get(r.user().id);
				if (mine != null) {
					for (String v : mine) {
						list.put(themeJson(v));
					}
				}
				return o("nextId", "", "list", list);
			}
		});

		// ThemeDetailsRH (header versionName)
		OpoServer.on("GET", "/opoAPI/v2/themes/detail", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				r.user();
				throw new ApiError(404, "主题不存在");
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
				}
				return o();
			}
		});

		// slide shop: SlideCoverRH, SlideTypeListRH, SlideMusicTypeListRH, SlideMusicListRH, TemplateCoverRH,
		// TemplateConfRH, ShopSlideConfRH
		OpoServer.on("GET", "/opoAPI/slides/{}/templates", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return o("timeE", -1, "tplList", new JSONArray());
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/{}/templateTypes", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return new JSONArray();
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/musicTypes", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return new JSONArray();
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/musics", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return o("timeE", -1, "musicList", new JSONArray());
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/templates/items/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				throw new ApiError(404, "模板不存在");
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/templates/{}/items", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				throw new ApiError(404, "模板不存在");
			}
		});
		OpoServer.on("GET", "/opoAPI/slides/templates/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				throw new ApiError(404, "模板不存在");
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
