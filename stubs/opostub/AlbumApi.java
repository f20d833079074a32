// Stand-in for the opoAPI backend: albums.
package opostub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import opostub.OpoServer.ApiError;
import opostub.OpoServer.Handler;
import opostub.OpoServer.Req;
import opostub.OpoStore.Album;
import opostub.OpoStore.Doc;
import opostub.OpoStore.Member;
import opostub.OpoStore.User;

import static opostub.OpoStore.o;

/**
 * The opoAPI's albums part (stand-in, see {@link OpoServer}): the home lists, the life album and group albums
 * (create, settings, authority, members, admin change, invitations and invitation codes, public albums, cover,
 * notice, push settings, themes) and the day and month photo lists with their cursors.
 */
final class AlbumApi {

	static final int CODE_LIFETIME = 7 * 24 * 3600;

	private AlbumApi() {
	}

	private static OpoStore s() {
		return OpoStore.get();
	}

	/** Photos others added to an album since the user last opened it. */
	static int newPics(Album a, User u) {
		Member m = a.members.get(u.id);
		int since = m == null ? 0 : Math.max(m.lastSeen, m.joined);
		int n = 0;
		for (Doc d : s().albumDocs(a.id, null)) {
			if (d.uploaded > since && !d.ownerId.equals(u.id)) {
				n++;
			}
		}
		return n;
	}

	/** The group album fields of the home and simple lists. */
	static JSONObject homeAlbum(Album a, User u) throws Exception {
		Member m = a.members.get(u.id);
		JSONObject o = o("albumId", a.id, "albumName", a.name, "desc", a.desc, "docNum",
				s().albumDocs(a.id, null).size(), "tagFlag", a.tag.length() > 0 ? 1 : 0, "versionName", a.theme,
				"cover", OpoStore.pic(s().coverKey(a)), "userNum", a.members.size(), "newPic", newPics(a, u),
				"userType", m == null ? -1 : m.userType, "time", a.time, "albumType", a.life ? 1 : 2, "themeName",
				a.theme);
		return o;
	}

	static JSONObject lifeHome(User u) throws Exception {
		Album a = s().lifeAlbum(u);
		List<Doc> docs = s().albumDocs(a.id, null);
		return o("albumId", a.id, "albumName", a.name, "desc", a.desc, "docNum", docs.size(), "time", a.time,
				"versionName", a.theme, "cover", s().recentPics(docs, 4), "albumType", 1);
	}

	/** Group albums of the user after the time cursor (0 = from the top); timeE -1 at the end. */
	static JSONObject albumPage(User u, int time, int limit, String key, boolean typed) throws Exception {
		List<Album> list = s().groupAlbumsOf(u);
		JSONArray arr = new JSONArray();
		int last = -1;
		int i = 0;
		for (; i < list.size(); i++) {
			Album a = list.get(i);
			if (time > 0 && a.time >= time) {
				continue;
			}
			if (arr.length() >= limit) {
				break;
			}
			arr.put(homeAlbum(a, u));
			last = a.time;
		}
		JSONObject o = o("timeE", i < list.size() ? last : -1, key, arr, "albumNum", list.size());
		if (typed && time == 0) {
			JSONArray withLife = new JSONArray();
			JSONObject life = lifeHome(u);
			life.put("cover", OpoStore.pic(s().coverKey(s().lifeAlbum(u)))); // HomeAlbumRH reads one cover
			withLife.put(life);
			for (int k = 0; k < arr.length(); k++) {
				withLife.put(arr.get(k));
			}
			o.put(key, withLife);
		}
		return o;
	}

	static Member join(Album a, User u) {
		Member m = a.members.get(u.id);
		if (m == null) {
			m = new Member();
			m.joined = OpoStore.now();
			a.members.put(u.id, m);
			a.time = s().tick();
			s().addNotice(a, u, 2, u.name + " 加入了相册“" + a.name + "”");
		}
		return m;
	}

	static void leave(Album a, User u, User by) throws ApiError {
		if (!a.members.containsKey(u.id)) {
			throw new ApiError(404, "该用户不是相册成员");
		}
		a.members.remove(u.id);
		if (u.id.equals(a.adminId)) {
			if (a.members.isEmpty()) {
				s().albums.remove(a.id);
				return;
			}
			a.adminId = a.members.keySet().iterator().next();
			a.members.get(a.adminId).userType = 1;
		}
		s().addNotice(a, by, 5, u == by ? u.name + " 退出了相册“" + a.name + "”"
				: u.name + " 被移出了相册“" + a.name + "”");
	}

	static JSONObject theme(String versionName) {
		if (versionName == null || versionName.length() == 0) {
			return null;
		}
		return SysApi.themeJson(versionName);
	}

	/** Album (list) fields the day list answers on its first page. */
	static void putListFields(JSONObject o, Album a, User u) throws Exception {
		o.put("cover", OpoStore.pic(s().coverKey(a)));
		o.put("docNum", s().albumDocs(a.id, null).size());
		o.put("name", a.name);
		o.put("desc", a.desc);
		o.put("memberNum", a.members.size());
		o.put("upload", a.upload);
		o.put("tag", a.tag);
		o.put("tagFlag", a.tag.length() > 0 ? 1 : 0);
		o.put("isPublic", a.life ? s().users.get(a.adminId).lifePublic : a.isPublic);
		o.put("state", a.life ? (s().users.get(a.adminId).lifePublic ? 1 : 0) : (a.isPublic ? 1 : 0));
		o.put("albumNotice", a.notice);
	}

	static JSONObject dayList(Req r, Album a, User viewer, String ownerFilter, String key) throws Exception {
		List<Doc> all = s().albumDocs(a.id, ownerFilter);
		OpoStore.Page<Doc> p = OpoStore.page(all, r.q("order"), r.q("nextId"), r.qi("limit", 21), OpoStore.DOC_KEY);
		JSONArray arr = new JSONArray();
		for (Doc d : p.items) {
			arr.put(s().docJson(d, viewer));
		}
		JSONObject o = o("idS", p.idS, "idE", p.idE, "timeS", p.timeS, "timeE", p.timeE, "versionName", a.theme,
				key, arr);
		putListFields(o, a, viewer);
		Member m = a.members.get(viewer.id);
		if (m != null && r.q("order").length() == 0) {
			m.lastSeen = OpoStore.now();
		}
		return o;
	}

	/** Month list: one entry per day (its newest photo, the day's count), paged by day like the day list. */
	static JSONObject monthList(Req r, Album a, String ownerFilter) throws Exception {
		List<Doc> all = s().albumDocs(a.id, ownerFilter);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		final Map<String, List<Doc>> days = new LinkedHashMap<String, List<Doc>>();
		for (Doc d : all) {
			String day = f.format(new Date(d.time * 1000L));
			if (!days.containsKey(day)) {
				days.put(day, new ArrayList<Doc>());
			}
			days.get(day).add(d);
		}
		List<List<Doc>> dayList = new ArrayList<List<Doc>>(days.values());
		// cursors: dayFormat is the time of a boundary day (its newest photo), nextId a photo to start at
		String cursor = "";
		int dayFormat = r.qi("dayFormat", 0);
		for (List<Doc> day : dayList) {
			for (Doc d : day) {
				if (d.id.equals(r.q("nextId")) && r.q("order").length() == 0
						|| dayFormat > 0 && r.q("order").length() > 0 && day.get(0).time == dayFormat) {
					cursor = day.get(0).id;
				}
			}
		}
		OpoStore.Page<List<Doc>> p = OpoStore.page(dayList, r.q("order"), cursor, r.qi("limit", 30),
				new OpoStore.Keyed<List<Doc>>() {
					@Override
					public String id(List<Doc> t) {
						return t.get(0).id;
					}

					@Override
					public int time(List<Doc> t) {
						return t.get(0).time;
					}
				});
		JSONArray arr = new JSONArray();
		for (List<Doc> day : p.items) {
			Doc d = day.get(0);
			arr.put(o("pic", OpoStore.pic(d.key), "time", d.time, "count", day.size(), "id", d.id));
		}
		// -1 = no more days on that side (AlbumActivity.albumMonthRequest)
		return o("timeS", p.idS.length() == 0 ? -1 : p.timeS, "timeE", p.idE.length() == 0 ? -1 : p.timeE, "idS",
				p.idS, "idE", p.idE, "docList", arr);
	}

	static User lifeOwner(Req r) throws ApiError {
		User me = r.user();
		String uid = r.header("userId");
		if (uid.length() == 0 || uid.equals(me.id)) {
			return me;
		}
		User u = s().user(uid);
		if (!u.lifePublic) {
			throw new ApiError(403, "对方的生活相册未公开");
		}
		return u;
	}

	static void register() {
		// HomeRh
		OpoServer.on("GET", "/opoAPI/v2/albums/new", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject o = albumPage(u, r.qi("time", 0), r.qi("limit", 21), "albumDoc", false);
				if (r.qi("time", 0) == 0) {
					o.put("lifeDoc", lifeHome(u));
				}
				return o;
			}
		});

		// HomeAlbumRH: life album first (albumType 1), then group albums
		OpoServer.on("GET", "/opoAPI/v2/albums", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return albumPage(r.user(), r.qi("time", 0), 21, "albumDoc", true);
			}
		});

		// MetreEventRH
		OpoServer.on("GET", "/opoAPI/albums/main", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONArray arr = new JSONArray();
				for (Album a : s().groupAlbumsOf(u)) {
					arr.put(o("albumId", a.id, "albumName", a.name, "desc", a.desc, "docNum",
							s().albumDocs(a.id, null).size(), "userNum", a.members.size(), "type", 2, "time", a.time,
							"isPublic", a.isPublic, "pic", OpoStore.pic(s().coverKey(a))));
				}
				return o("albumDoc", arr);
			}
		});

		// SimpleAlbumListRH: filter 1 = only albums I may upload to
		OpoServer.on("GET", "/opoAPI/v2/albums/simple", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject page = albumPage(u, r.qi("time", 0), 20, "albums", false);
				JSONArray in = page.getJSONArray("albums");
				JSONArray out = new JSONArray();
				for (int i = 0; i < in.length(); i++) {
					Album a = s().albums.get(in.getJSONObject(i).getString("albumId"));
					if (r.qi("filter", 0) == 1 && a.upload == 0 && !u.id.equals(a.adminId)) {
						continue;
					}
					out.put(in.get(i));
				}
				return o("timeE", page.get("timeE"), "albums", out);
			}
		});

		// CreateAlbumRH
		OpoServer.on("POST|PUT", "/opoAPI/albums", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				String name = j.optString("name").trim();
				if (name.length() == 0) {
					throw new ApiError(400, "相册名称不能为空");
				}
				Album a = new Album();
				a.id = s().newId("A");
				a.name = name;
				a.desc = j.optString("desc");
				a.isPublic = j.optBoolean("isPublic", false);
				a.tag = j.optString("tag");
				a.upload = j.optInt("uploadPermit", 1);
				a.adminId = u.id;
				a.created = s().tick();
				a.time = a.created;
				Member m = new Member();
				m.userType = 1;
				m.joined = OpoStore.now();
				a.members.put(u.id, m);
				s().albums.put(a.id, a);
				return o("id", a.id);
			}
		});

		// AlbumDetailRH
		OpoServer.on("GET", "/opoAPI/albums/{}/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().album(r.arg(0));
				if (!a.isPublic) {
					s().memberAlbum(a.id, u);
				}
				JSONArray users = new JSONArray();
				JSONArray members = s().members(a);
				for (int i = 0; i < members.length(); i++) {
					JSONObject m = members.getJSONObject(i);
					users.put(o("userId", m.get("userId"), "name", m.get("name"), "head", m.get("head")));
				}
				return o("name", a.name, "desc", a.desc, "docNum", s().albumDocs(a.id, null).size(), "public",
						a.isPublic, "users", users);
			}
		});

		// AlbumSettingRH, GroupAlbumNameDescSetRH: {name, desc}
		OpoServer.on("POST|PUT", "/opoAPI/albums/{}/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Album a = s().adminAlbum(r.arg(0), r.user());
				JSONObject j = r.json();
				String name = j.optString("name", a.name).trim();
				if (name.length() == 0) {
					throw new ApiError(400, "相册名称不能为空");
				}
				a.name = name;
				a.desc = j.optString("desc", a.desc);
				a.time = s().tick();
				return o();
			}
		});

		// GroupAlbumDetailRH
		OpoServer.on("GET", "/opoAPI/v2/albums/group/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().album(r.q("albumId"));
				if (!a.isPublic) {
					s().memberAlbum(a.id, u);
				}
				Member m = a.members.get(u.id);
				return o("coverType", a.coverKey.length() > 0 ? 1 : 0, "cover", OpoStore.pic(s().coverKey(a)),
						"name", a.name, "desc", a.desc, "docNum", s().albumDocs(a.id, null).size(), "isPublic",
						a.isPublic, "push", m == null ? 0 : m.push[3], "annoucement", a.notice, "tag", a.tag,
						"theme", theme(a.theme), "upload", a.upload, "member", a.members.size(), "userType",
						m == null ? -1 : m.userType, "users", s().members(a));
			}
		});

		// GroupAlbumAuthSetRH: {type 0 visibility | 1 member upload, act}
		OpoServer.on("*", "/opoAPI/v2/albums/group/auth", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Album a = s().adminAlbum(r.q("albumId"), r.user());
				JSONObject j = r.json();
				Object act = j.opt("act");
				boolean on = act instanceof Boolean ? (Boolean) act : j.optInt("act") != 0;
				if (j.optInt("type") == 1) {
					a.upload = on ? 1 : 0;
				} else {
					a.isPublic = on;
				}
				return o();
			}
		});

		// GroupAlbumChAdminRH
		OpoServer.on("*", "/opoAPI/v2/albums/group/admin", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Album a = s().adminAlbum(r.q("albumId"), r.user());
				Member next = a.members.get(r.q("nextAdminId"));
				if (next == null) {
					throw new ApiError(404, "该用户不是相册成员");
				}
				a.members.get(a.adminId).userType = 0;
				next.userType = 1;
				a.adminId = r.q("nextAdminId");
				return o();
			}
		});

		// GroupAlbumMemberRH
		OpoServer.on("GET", "/opoAPI/v2/albums/group/member", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return s().members(s().memberAlbum(r.q("albumId"), r.user()));
			}
		});

		// RemoveMemberListRH: {albumId, userIds[]}
		OpoServer.on("POST", "/opoAPI/v2/albums/group/members", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User me = r.user();
				JSONObject j = r.json();
				Album a = s().adminAlbum(j.optString("albumId"), me);
				JSONArray ids = j.optJSONArray("userIds");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					leave(a, s().user(ids.getString(i)), me);
				}
				return o();
			}
		});

		// RemoveMemberRH: the admin removes someone, or a member leaves
		OpoServer.on("DELETE", "/opoAPI/albums/{}/members/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User me = r.user();
				Album a = s().memberAlbum(r.arg(0), me);
				if (!me.id.equals(r.arg(1)) && !me.id.equals(a.adminId)) {
					throw new ApiError(403, "只有管理员可以移除成员");
				}
				leave(a, s().user(r.arg(1)), me);
				return o();
			}
		});

		// GroupAlbumNoticeRH / GroupAlbumNoticeEditRH
		OpoServer.on("GET", "/opoAPI/v2/albums/group/annoucement", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return o("annoucement", s().memberAlbum(r.q("albumId"), r.user()).notice);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/v2/albums/group/annoucement", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().adminAlbum(r.q("albumId"), u);
				a.notice = r.json().optString("annoucement");
				if (a.notice.length() > 0) {
					s().addNotice(a, u, 6, "相册“" + a.name + "”有新公告：" + a.notice);
				}
				return o();
			}
		});

		// GroupAlbumPushGetRH / GroupAlbumPushSetRH
		OpoServer.on("GET", "/opoAPI/v2/albums/group/pushsetting", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				int[] p = s().memberAlbum(r.q("albumId"), u).members.get(u.id).push;
				return o("like", p[0], "comment", p[1], "upload", p[2], "album", p[3]);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/v2/albums/group/pushsetting", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				int[] p = s().memberAlbum(r.q("albumId"), u).members.get(u.id).push;
				JSONObject j = r.json();
				p[0] = j.optInt("like", p[0]);
				p[1] = j.optInt("comment", p[1]);
				p[2] = j.optInt("upload", p[2]);
				p[3] = j.optInt("album", p[3]);
				return o();
			}
		});

		// GenInvitedCodeRH (both): the album's invitation code; reset=1 makes a new one
		OpoServer.on("*", "/opoAPI/albums/{}/code", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Album a = s().memberAlbum(r.arg(0), r.user());
				if (a.code.length() == 0 || r.qi("reset", 0) == 1
						|| OpoStore.now() - a.codeTime >= CODE_LIFETIME) {
					a.code = String.format("%06d", OpoStore.RANDOM.nextInt(1000000));
					a.codeTime = OpoStore.now();
				}
				String link = "http://invite.example/" + a.code;
				// the scanner (InputInvideCodeActivity.getKey) takes key= minus its first 32 characters
				return o("code", a.code, "link", link, "expire", CODE_LIFETIME - (OpoStore.now() - a.codeTime),
						"qrCode", link + "?key=" + OpoStore.md5(a.id) + a.code);
			}
		});

		// InputInvideCodeConfirmRh (no token)
		OpoServer.on("GET", "/opoAPI/albums/code/{}/detail", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Album a = byCode(r.arg(0));
				User admin = s().users.get(a.adminId);
				return o("albumName", a.name, "inviter", admin.name, "head", OpoStore.fileUrl(admin.headKey),
						"albumId", a.id, "pics", s().recentPics(s().albumDocs(a.id, null), 4));
			}
		});

		// SendInvCodeRH / JoinAlbumByCodeRH: 403 = already a member
		OpoServer.on("*", "/opoAPI/albums/code/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = byCode(r.arg(0));
				if (a.members.containsKey(u.id)) {
					throw new ApiError(403, "你已经是该相册的成员");
				}
				join(a, u);
				return o();
			}
		});

		// SendInvitationRH: {userId:[...]} -> an invitation message to each
		OpoServer.on("*", "/opoAPI/albums/{}/invitation", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().memberAlbum(r.arg(0), u);
				JSONArray ids = r.json().optJSONArray("userId");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					User to = s().user(ids.getString(i));
					if (a.members.containsKey(to.id)) {
						continue;
					}
					OpoStore.Msg m = s().addMsg(to.id, 2, u.name + " 邀请你加入相册“" + a.name + "”");
					m.fromUid = u.id;
					m.aid = a.id;
				}
				return o();
			}
		});

		// FindRH (public albums, optionally one user's) and JoinAlbumRH
		OpoServer.on("GET", "/opoAPI/v2/albums/group/public", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				List<Album> list = new ArrayList<Album>();
				for (Album a : s().albums.values()) {
					if (!a.life && a.isPublic && (r.q("userId").length() == 0 || a.members.containsKey(r.q("userId")))) {
						list.add(a);
					}
				}
				OpoStore.sortAlbums(list);
				int time = r.qi("time", 0);
				int limit = r.qi("limit", 20);
				JSONArray arr = new JSONArray();
				// one user's albums (a member's profile) start with his life album when it is public
				if (r.q("userId").length() > 0 && time == 0 && s().user(r.q("userId")).lifePublic) {
					Album life = s().lifeAlbum(s().user(r.q("userId")));
					arr.put(o("albumType", 1, "albumId", life.id, "name", life.name, "desc", life.desc, "docNum",
							s().albumDocs(life.id, null).size(), "cover", OpoStore.pic(s().coverKey(life))));
				}
				int last = -1;
				int i = 0;
				for (; i < list.size(); i++) {
					Album a = list.get(i);
					if (time > 0 && a.time >= time) {
						continue;
					}
					if (arr.length() >= limit) {
						break;
					}
					Member m = a.members.get(u.id);
					List<Doc> docs = s().albumDocs(a.id, null);
					arr.put(o("albumType", 2, "albumId", a.id, "name", a.name, "desc", a.desc, "docNum", docs.size(),
							"userNum", a.members.size(), "userType", m == null ? -1 : m.userType, "pics",
							s().recentPics(docs, 4), "cover", OpoStore.pic(s().coverKey(a))));
					last = a.time;
				}
				return o("timeE", i < list.size() ? last : -1, "list", arr);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/v2/albums/group/public", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().album(r.q("albumId"));
				if (!a.isPublic) {
					throw new ApiError(403, "该相册未公开");
				}
				join(a, u);
				return o();
			}
		});

		// AlbumDetailCoverRH
		OpoServer.on("GET", "/opoAPI/v2/albums/cover", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return OpoStore.pic(s().coverKey(s().memberAlbum(r.q("albumId"), r.user())));
			}
		});

		// SetLocalCoverRH: a key and token for a cover picture from the phone
		Handler localCover = new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = r.args.isEmpty() ? s().lifeAlbum(u) : s().adminAlbum(r.arg(0), u);
				a.coverKey = s().newId("cover_" + a.id + "_");
				return o("url", a.coverKey, "uploadToken", QiniuStub.token(a.coverKey), "downloadUrl",
						OpoStore.fileUrl(a.coverKey));
			}
		};
		OpoServer.on("*", "/opoAPI/v2/albums/life/cover", localCover);
		OpoServer.on("*", "/opoAPI/albums/{}/cover", localCover);

		// UnsetCoverRH: back to the newest photo; result "url?fileId"
		OpoServer.on("*", "/opoAPI/albums/{}/cover/default", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().albums.containsKey(r.arg(0)) ? s().adminAlbum(r.arg(0), u) : s().lifeAlbum(u);
				a.coverKey = "";
				String key = s().coverKey(a);
				return o("result", OpoStore.fileUrl(key) + "?" + key);
			}
		});

		// life album: LifeAlbumDetaiRH, name, desc, auth, push settings, theme
		OpoServer.on("GET", "/opoAPI/v2/albums/life/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().lifeAlbum(u);
				return o("cover", OpoStore.pic(s().coverKey(a)), "docNum", s().albumDocs(a.id, null).size(), "name",
						a.name, "desc", a.desc, "state", u.lifePublic ? 1 : 0, "theme", theme(a.theme));
			}
		});
		// PostUseThemeRH (group) and PostMoreUseThemeRH
		OpoServer.on("*", "/opoAPI/v2/albums/group/theme", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				s().adminAlbum(r.q("albumId"), r.user()).theme = r.json().optString("versionName");
				return o();
			}
		});
		OpoServer.on("*", "/opoAPI/v2/albums/theme", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				String v = j.optString("versionName");
				if (j.optInt("lifeTheme") == 1) {
					s().lifeAlbum(u).theme = v;
				}
				JSONArray ids = j.optJSONArray("albumIds");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					s().adminAlbum(ids.getString(i), u).theme = v;
				}
				return o();
			}
		});

		// day lists: GroupAlbumDayRH (albumUserId = one uploader), LifeAlbumDayRH (header userId)
		OpoServer.on("GET", "/opoAPI/v2/albums/group/day", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().album(r.q("albumId"));
				if (!a.isPublic) {
					s().memberAlbum(a.id, u);
				}
				return dayList(r, a, u, r.q("albumUserId"), "albumDocList");
			}
		});
		OpoServer.on("GET", "/opoAPI/v2/albums/life/day", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User viewer = r.user();
				User owner = lifeOwner(r);
				return dayList(r, s().lifeAlbum(owner), viewer, null, "lifeDocList");
			}
		});

		// month lists
		OpoServer.on("GET", "/opoAPI/v2/albums/group/month/new", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().album(r.q("albumId"));
				if (!a.isPublic) {
					s().memberAlbum(a.id, u);
				}
				return monthList(r, a, r.q("albumUserId"));
			}
		});
		OpoServer.on("GET", "/opoAPI/v2/albums/life/month/new", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return monthList(r, s().lifeAlbum(lifeOwner(r)), null);
			}
		});

		// life album settings: name, desc, auth, theme, pushsetting (after the day/month routes it would shadow)
		OpoServer.on("*", "/opoAPI/v2/albums/life/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().lifeAlbum(u);
				String what = r.arg(0);
				JSONObject j = r.json();
				if (what.equals("name")) {
					if (j.optString("data").trim().length() == 0) {
						throw new ApiError(400, "相册名称不能为空");
					}
					a.name = j.optString("data").trim();
				} else if (what.equals("desc")) {
					a.desc = j.optString("data");
				} else if (what.equals("auth")) {
					u.lifePublic = !"0".equals(j.optString("data"));
				} else if (what.equals("theme")) {
					a.theme = j.optString("versionName");
				} else if (what.equals("pushsetting")) {
					Member m = a.members.get(u.id);
					if (r.method.equals("GET")) {
						return o("like", m.push[0], "comment", m.push[1]);
					}
					m.push[0] = j.optInt("like", m.push[0]);
					m.push[1] = j.optInt("comment", m.push[1]);
				} else {
					throw new ApiError(404, "没有这个接口: " + r.method + " " + r.path);
				}
				return o();
			}
		});

	}

	static Album byCode(String code) throws ApiError {
		for (Album a : s().albums.values()) {
			if (!a.life && a.code.equals(code) && OpoStore.now() - a.codeTime < CODE_LIFETIME) {
				return a;
			}
		}
		throw new ApiError(404, "邀请码无效或已过期");
	}
}
