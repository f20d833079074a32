// Stand-in for the opoAPI backend's database: its in-memory data and JSON shapes.
package opostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's data, kept in memory (see {@link OpoServer}): users, albums (one life album per user
 * and group albums), photos ("docs"), comments, events, messages and album notices, plus the JSON shapes the
 * app's handlers read for them. All access happens under {@link #LOCK}.
 */
final class OpoStore {

	static final Object LOCK = new Object();
	private static final OpoStore INSTANCE = new OpoStore();
	static final SecureRandom RANDOM = new SecureRandom();

	static OpoStore get() {
		return INSTANCE;
	}

	// ------------------------------------------------------------------ records

	static final class User {
		String id;
		int incrId;
		String mobile = "";
		String pwMd5 = "";
		String secret = "";
		String name = "";
		int bDay;
		int sex;
		boolean lifePublic = true;
		boolean pwInit = true;
		int loginType;
		String openid = "";
		String trdNickName = "";
		String headKey = "";
		String bgKey = "";
		String token = "";
		String refreshToken = "";
		String pushToken = "";
		int tid;
		String key = "";
		String lifeAlbumId;
		int[] appPush = {1, 1, 1, 1}; // like, comment, pic, album
		String authId = "";
	}

	static final class Member {
		int userType; // 1 admin, 0 member
		int joined;
		int lastSeen;
		int[] push = {1, 1, 1, 1}; // like, comment, upload, album
	}

	static final class Album {
		String id;
		boolean life;
		String name = "";
		String desc = "";
		boolean isPublic;
		String tag = "";
		int upload = 1; // members may upload
		String adminId;
		final LinkedHashMap<String, Member> members = new LinkedHashMap<String, Member>();
		String notice = "";
		String theme = "";
		String coverKey = ""; // a picture set as cover; "" = the newest photo
		int created;
		int time; // last change, the home list's order and cursor
		String code = "";
		int codeTime;
	}

	static final class Comment {
		String id;
		String uid;
		String text;
		int time;
		String toUid; // null: not a reply
	}

	static final class Doc {
		String id;
		String albumId; // null for a doc kept in an event
		String eventId;
		String ownerId;
		String key; // Qiniu key of the picture
		int type = 1; // 1 photo, 2 slides, 3 video
		int time; // taken time (the upload record's): the docs' "time" and "picTime", the lists' order
		int uploaded; // upload time
		JSONObject loc = new JSONObject();
		String desc = "";
		int topTime; // 0 not pinned, else when pinned: the pinned docs' order (answered as top 1)
		final Set<String> likes = new LinkedHashSet<String>();
		final Set<String> favs = new LinkedHashSet<String>();
		final List<Comment> comments = new ArrayList<Comment>();
		JSONObject slide; // type 2
		int reports;
	}

	static final class Event {
		String id;
		String ownerId;
		String name = "";
		String desc = "";
		int time;
		int color;
		int created;
	}

	static final class Msg {
		String id;
		String toUid;
		int type; // 1 system, 2 invitation
		int subType;
		String content = "";
		String subContent = "";
		String fromUid = "";
		String aid = "";
		int time;
		boolean read;
		int invitation; // 0 open, 1 accepted, 2 refused
	}

	static final class Notice {
		String toUid;
		int type; // 1 upload, 2 join, 3 comment, 4 like, 5 leave
		String aid;
		int time;
		String msg;
		String fromUid;
		boolean read;
	}

	// ------------------------------------------------------------------ tables

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>(); // mobile/type -> code
	final Map<String, String> lastSmsCode = new HashMap<String, String>(); // mobile -> code
	final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
	final Map<String, Event> events = new LinkedHashMap<String, Event>();
	final Map<String, Msg> msgs = new LinkedHashMap<String, Msg>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<String, Integer> stats = new LinkedHashMap<String, Integer>();
	final List<String> feedback = new ArrayList<String>();
	final List<String> mails = new ArrayList<String>();
	int versionCode = SysApi.VERSION_CODE; // the version check's answer: the app's own until one is published
	String versionName = SysApi.VERSION_NAME;
	int versionTime = now();
	private int seq = 10000;
	private int lastTick;

	// ------------------------------------------------------------------ helpers

	String newId(String prefix) {
		return prefix + (++seq);
	}

	int nextIncr() {
		return ++seq;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** A strictly rising second count, so list cursors never tie. */
	int tick() {
		int t = now();
		if (t <= lastTick) {
			t = lastTick + 1;
		}
		lastTick = t;
		return t;
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(OpoServer.UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	User userByToken(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		String id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	User user(String id) throws OpoServer.ApiError {
		User u = users.get(id);
		if (u == null) {
			throw new OpoServer.ApiError(404, "用户不存在");
		}
		return u;
	}

	/** Gives the user a fresh token and refresh token (the old ones stop working). */
	void issueTokens(User u) {
		tokens.remove(u.token);
		u.token = randomHex(16);
		u.refreshToken = randomHex(16);
		tokens.put(u.token, u.id);
	}

	User newUser(String mobile) {
		User u = new User();
		u.incrId = nextIncr();
		u.id = String.valueOf(u.incrId);
		u.mobile = mobile;
		u.name = "用户" + u.incrId;
		u.tid = nextIncr();
		u.key = randomHex(8);
		Album life = new Album();
		life.id = "L" + u.id;
		life.life = true;
		life.name = "生活相册";
		life.adminId = u.id;
		life.created = tick();
		life.time = life.created;
		Member m = new Member();
		m.userType = 1;
		m.joined = now();
		life.members.put(u.id, m);
		albums.put(life.id, life);
		u.lifeAlbumId = life.id;
		users.put(u.id, u);
		return u;
	}

	Album album(String id) throws OpoServer.ApiError {
		Album a = albums.get(id);
		if (a == null) {
			throw new OpoServer.ApiError(404, "相册不存在");
		}
		return a;
	}

	/** A group album the user belongs to; 404 / 403 otherwise. */
	Album memberAlbum(String id, User u) throws OpoServer.ApiError {
		Album a = album(id);
		if (!a.members.containsKey(u.id)) {
			throw new OpoServer.ApiError(403, "你不是该相册的成员");
		}
		return a;
	}

	Album adminAlbum(String id, User u) throws OpoServer.ApiError {
		Album a = memberAlbum(id, u);
		if (!u.id.equals(a.adminId)) {
			throw new OpoServer.ApiError(403, "只有管理员可以这样做");
		}
		return a;
	}

	Album lifeAlbum(User u) {
		return albums.get(u.lifeAlbumId);
	}

	Doc doc(String id) throws OpoServer.ApiError {
		Doc d = docs.get(id);
		if (d == null) {
			throw new OpoServer.ApiError(404, "照片不存在");
		}
		return d;
	}

	/** Docs of an album, newest upload first, top ones ahead. */
	List<Doc> albumDocs(String albumId, String ownerFilter) {
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : docs.values()) {
			if (albumId.equals(d.albumId) && (ownerFilter == null || ownerFilter.length() == 0
					|| ownerFilter.equals(d.ownerId))) {
				list.add(d);
			}
		}
		sortDocs(list);
		return list;
	}

	List<Doc> eventDocs(String eventId) {
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : docs.values()) {
			if (eventId.equals(d.eventId)) {
				list.add(d);
			}
		}
		sortDocs(list);
		return list;
	}

	static void sortDocs(List<Doc> list) {
		Collections.sort(list, new Comparator<Doc>() {
			@Override
			public int compare(Doc a, Doc b) {
				if (a.topTime != b.topTime) {
					return b.topTime - a.topTime;
				}
				if (a.time != b.time) {
					return b.time - a.time;
				}
				return b.id.compareTo(a.id);
			}
		});
	}

	/** The albums (group ones) a user belongs to, most recently changed first. */
	List<Album> groupAlbumsOf(User u) {
		List<Album> list = new ArrayList<Album>();
		for (Album a : albums.values()) {
			if (!a.life && a.members.containsKey(u.id)) {
				list.add(a);
			}
		}
		sortAlbums(list);
		return list;
	}

	static void sortAlbums(List<Album> list) {
		Collections.sort(list, new Comparator<Album>() {
			@Override
			public int compare(Album a, Album b) {
				return b.time - a.time;
			}
		});
	}

	/** Everyone who shares a group album with the user. */
	Set<String> friendsOf(User u) {
		Set<String> set = new LinkedHashSet<String>();
		for (Album a : groupAlbumsOf(u)) {
			set.addAll(a.members.keySet());
		}
		set.remove(u.id);
		return set;
	}

	void addNotice(Album a, User from, int type, String msg) {
		int t = now();
		for (String uid : a.members.keySet()) {
			if (uid.equals(from.id)) {
				continue;
			}
			Notice n = new Notice();
			n.toUid = uid;
			n.type = type;
			n.aid = a.id;
			n.time = t;
			n.msg = msg;
			n.fromUid = from.id;
			notices.add(n);
		}
	}

	Msg addMsg(String toUid, int type, String content) {
		Msg m = new Msg();
		m.id = newId("M");
		m.toUid = toUid;
		m.type = type;
		m.content = content;
		m.time = now();
		msgs.put(m.id, m);
		return m;
	}

	// ------------------------------------------------------------------ JSON shapes

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static String fileUrl(String key) {
		if (key == null || key.length() == 0) {
			return "";
		}
		return OpoServer.baseUrl() + "/files/" + key;
	}

	/** {url, fileId} of a stored file ("" for none). */
	static JSONObject pic(String key) {
		return o("url", fileUrl(key), "fileId", key == null ? "" : key);
	}

	static JSONObject topPic(String key) {
		JSONObject p = pic(key);
		try {
			p.put("topUrl", fileUrl(key));
			p.put("topFileId", key == null ? "" : key);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	JSONObject head(User u) {
		return pic(u.headKey);
	}

	/** GroupAlbumMember: {incrId, userId, head, name, sex, userType}. */
	JSONObject member(User u, Album a) {
		int type = -1;
		if (a != null && a.members.containsKey(u.id)) {
			type = a.members.get(u.id).userType;
		}
		return o("incrId", u.incrId, "userId", u.id, "head", head(u), "name", u.name, "sex", u.sex,
				"userType", type);
	}

	JSONArray members(Album a) {
		JSONArray arr = new JSONArray();
		List<String> ids = new ArrayList<String>(a.members.keySet());
		ids.remove(a.adminId);
		ids.add(0, a.adminId);
		for (String id : ids) {
			User u = users.get(id);
			if (u != null) {
				arr.put(member(u, a));
			}
		}
		return arr;
	}

	/** The cover key of an album: the one set, else the newest photo's. */
	String coverKey(Album a) {
		if (a.coverKey.length() > 0) {
			return a.coverKey;
		}
		for (Doc d : albumDocs(a.id, null)) {
			if (d.key != null) {
				return d.key;
			}
		}
		return "";
	}

	JSONArray recentPics(List<Doc> list, int max) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size() && i < max; i++) {
			arr.put(pic(list.get(i).key));
		}
		return arr;
	}

	static JSONObject loc(Doc d) {
		JSONObject l = d.loc;
		return o("name", l.optString("name", ""), "lat", l.optDouble("lat", 0), "lng",
				l.optDouble("lng", 0), "city", l.optString("city", ""), "district",
				l.optString("district", ""), "street", l.optString("street", ""));
	}

	/** AlbumDoc and EventChildBase fields of a doc. */
	JSONObject docJson(Doc d, User viewer) {
		User owner = users.get(d.ownerId);
		JSONObject o = o("docId", d.id, "id", d.id, "like", d.likes.size(), "comment", d.comments.size(),
				"downloadUrl", fileUrl(d.key), "picTime", d.time, "width", QiniuStub.width(d.key),
				"height", QiniuStub.height(d.key), "type", d.type, "time", d.time, "desc", d.desc,
				"pic", topPic(d.key), "loc", loc(d), "detailPic", pic(d.key), "degree", 0,
				"albumDocId", d.id, "userId", d.ownerId, "userName", owner == null ? "" : owner.name,
				"top", d.topTime > 0 ? 1 : 0, "head", owner == null ? pic("") : head(owner), "fav",
				viewer != null && d.favs.contains(viewer.id));
		return o;
	}

	/**
	 * One page of a list ordered newest first, for the day/month lists: order "" starts at the top (or at the
	 * doc nextId), "desc" goes on after nextId (older), "asc" goes back before nextId (newer, nearest first).
	 * Answers {items, idS, idE, timeS, timeE}: idS/idE are the cursors for the newer/older side, "" at an end.
	 */
	static final class Page<T> {
		List<T> items = new ArrayList<T>();
		String idS = "";
		String idE = "";
		int timeS;
		int timeE;
	}

	interface Keyed<T> {
		String id(T t);

		int time(T t);
	}

	static <T> Page<T> page(List<T> all, String order, String nextId, int limit, Keyed<T> k) {
		Page<T> p = new Page<T>();
		if (limit <= 0) {
			limit = 20;
		}
		int at = -1;
		for (int i = 0; i < all.size(); i++) {
			if (k.id(all.get(i)).equals(nextId)) {
				at = i;
				break;
			}
		}
		if ("asc".equals(order)) {
			int end = at < 0 ? 0 : at; // exclusive
			int start = Math.max(0, end - limit);
			for (int i = end - 1; i >= start; i--) {
				p.items.add(all.get(i));
			}
			if (!p.items.isEmpty()) {
				T last = p.items.get(p.items.size() - 1);
				p.idE = start > 0 ? k.id(last) : "";
				p.timeE = k.time(last);
				p.idS = k.id(p.items.get(0));
				p.timeS = k.time(p.items.get(0));
			}
			return p;
		}
		int start;
		if ("desc".equals(order)) {
			// no nextId: the first page, from the newest (a member's photos in his profile ask so)
			start = at < 0 ? (nextId == null || nextId.length() == 0 ? 0 : all.size()) : at + 1;
		} else {
			start = at < 0 ? 0 : at;
		}
		int end = Math.min(all.size(), start + limit);
		for (int i = start; i < end; i++) {
			p.items.add(all.get(i));
		}
		if (!p.items.isEmpty()) {
			p.idS = start > 0 ? k.id(p.items.get(0)) : "";
			p.timeS = k.time(p.items.get(0));
			T last = p.items.get(p.items.size() - 1);
			p.idE = end < all.size() ? k.id(last) : "";
			p.timeE = k.time(last);
		}
		return p;
	}

	static final Keyed<Doc> DOC_KEY = new Keyed<Doc>() {
		@Override
		public String id(Doc d) {
			return d.id;
		}

		@Override
		public int time(Doc d) {
			return d.time;
		}
	};
}
