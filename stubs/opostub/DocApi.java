// Stand-in for the opoAPI backend: photos, comments, likes, slides, events.
package opostub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import opostub.OpoServer.ApiError;
import opostub.OpoServer.Handler;
import opostub.OpoServer.Req;
import opostub.OpoStore.Album;
import opostub.OpoStore.Comment;
import opostub.OpoStore.Doc;
import opostub.OpoStore.Event;
import opostub.OpoStore.User;

import static opostub.OpoStore.o;

/**
 * The opoAPI's photos part (stand-in, see {@link OpoServer}): upload records (a doc and a Qiniu key/token per
 * picture), details and edits, likes, comments and replies, favourites (to the life album or an event) and
 * shares (to a group album), top, album cover, report, delete, picture re-edit, slides (upload, conf, sharing
 * link and page) and the life events with their docs. The {type} segment of /docs/{type}/{id} is not needed:
 * ids are unique.
 */
final class DocApi {

	private DocApi() {
	}

	private static OpoStore s() {
		return OpoStore.get();
	}

	/** A doc the user may see: in an album they belong to, a public album or public life album, or their event. */
	static Doc visibleDoc(String id, User u) throws ApiError {
		Doc d = s().doc(id);
		if (d.albumId != null) {
			Album a = s().albums.get(d.albumId);
			if (a != null && !a.members.containsKey(u.id) && !a.isPublic
					&& !(a.life && s().users.get(a.adminId).lifePublic)) {
				throw new ApiError(403, "没有权限查看这张照片");
			}
		} else if (!d.ownerId.equals(u.id)) {
			throw new ApiError(403, "没有权限查看这张照片");
		}
		return d;
	}

	static Doc newDoc(User u, String albumId, int time, JSONObject loc, String desc) {
		Doc d = new Doc();
		d.id = s().newId("D");
		d.albumId = albumId;
		d.ownerId = u.id;
		d.key = "doc_" + d.id;
		d.uploaded = OpoStore.now();
		d.time = time > 0 ? time : d.uploaded;
		d.loc = loc == null ? new JSONObject() : loc;
		d.desc = desc == null ? "" : desc;
		s().docs.put(d.id, d);
		return d;
	}

	static Doc copyDoc(Doc from, User u, String albumId, String eventId, String desc) {
		Doc d = newDoc(u, albumId, from.time, from.loc, desc.length() > 0 ? desc : from.desc);
		d.eventId = eventId;
		d.key = from.key;
		d.type = from.type;
		d.slide = from.slide;
		return d;
	}

	static void touch(Album a, User u, int added) {
		a.time = s().tick();
		if (added > 0 && !a.life) {
			s().addNotice(a, u, 1, u.name + " 向相册“" + a.name + "”上传了" + added + "张照片");
		}
	}

	static String[] ids(String joined) {
		return joined.split(",");
	}

	static JSONObject details(Doc d, User u) throws Exception {
		String title = "";
		if (d.albumId != null && s().albums.containsKey(d.albumId)) {
			title = s().albums.get(d.albumId).name;
		} else if (d.eventId != null && s().events.containsKey(d.eventId)) {
			title = s().events.get(d.eventId).name;
		}
		User owner = s().users.get(d.ownerId);
		return o("title", title, "like", d.likes.size(), "hasLiked", d.likes.contains(u.id), "hasFav",
				d.favs.contains(u.id), "comments", d.comments.size(), "desc", d.desc, "id", d.id, "time", d.time,
				"downloadUrl", OpoStore.fileUrl(d.key), "owner", owner == null ? "" : owner.name, "loc",
				OpoStore.loc(d), "pic", OpoStore.pic(d.key));
	}

	static JSONObject comment(Comment c) {
		User u = s().users.get(c.uid);
		JSONObject o = o("cmtId", c.id, "time", c.time, "userId", c.uid, "name", u == null ? "" : u.name, "comment",
				c.text, "head", u == null ? OpoStore.pic("") : s().head(u), "cmtType", c.toUid == null ? 0 : 1);
		if (c.toUid != null) {
			User to = s().users.get(c.toUid);
			try {
				o.put("to", o("uid", c.toUid, "name", to == null ? "" : to.name));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return o;
	}

	static void addComment(Doc d, User u, String text, String toUid) throws ApiError {
		if (text.trim().length() == 0) {
			throw new ApiError(400, "评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = s().newId("C");
		c.uid = u.id;
		c.text = text;
		c.time = OpoStore.now();
		c.toUid = toUid;
		d.comments.add(c);
		Album a = d.albumId == null ? null : s().albums.get(d.albumId);
		if (a != null && !a.life) {
			s().addNotice(a, u, 3, u.name + " 评论了照片：" + text);
		}
	}

	static JSONObject eventJson(Event e, boolean withPics) throws Exception {
		List<Doc> docs = s().eventDocs(e.id);
		Doc first = docs.isEmpty() ? null : docs.get(0);
		JSONObject o = o("eventId", e.id, "eventName", e.name, "color", e.color, "desc", e.desc, "docType", 1,
				"type", 1, "loc", first == null ? o("name", "", "lat", 0, "lng", 0) : OpoStore.loc(first), "time",
				e.time, "count", docs.size(), "pic", OpoStore.pic(first == null ? "" : first.key));
		if (withPics) {
			o.put("pics", s().recentPics(docs, 4));
		}
		return o;
	}

	/** Events of a user, newest first, after a time cursor (0 = top); timeE -1 at the end. */
	static JSONObject eventPage(User u, int time, int limit, String order, boolean withPics) throws Exception {
		List<Event> list = new ArrayList<Event>();
		for (Event e : s().events.values()) {
			if (e.ownerId.equals(u.id)) {
				list.add(e);
			}
		}
		java.util.Collections.sort(list, new java.util.Comparator<Event>() {
			@Override
			public int compare(Event a, Event b) {
				return b.time != a.time ? b.time - a.time : b.created - a.created;
			}
		});
		boolean asc = "asc".equals(order);
		JSONArray arr = new JSONArray();
		int timeS = 0;
		int timeE = -1;
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Event e = list.get(asc ? list.size() - 1 - i : i);
			if (time > 0 && (asc ? e.time <= time : e.time >= time)) {
				continue;
			}
			if (count >= limit) {
				break;
			}
			if (count == 0) {
				timeS = e.time;
			}
			arr.put(eventJson(e, withPics));
			timeE = e.time;
			count++;
		}
		return o("timeS", timeS, "timeE", timeE, "list", arr);
	}

	/** EventChildrenRH / AllLifeEventRH: a page of docs (cursor docId, else the time). */
	static JSONObject childPage(Req r, List<Doc> all, String name, User u, boolean event) throws Exception {
		String order = r.q("order");
		String cursor = r.q("docId");
		int limit = r.qi("limit", 18);
		int time = r.qi("time", 0);
		if (cursor.length() == 0 && time > 0) {
			for (Doc d : all) {
				if (d.time < time) {
					break;
				}
				cursor = d.id;
			}
			if (order.length() == 0) {
				order = "desc";
			}
		}
		OpoStore.Page<Doc> p = OpoStore.page(all, order.length() == 0 ? "" : order, cursor, limit, OpoStore.DOC_KEY);
		JSONArray arr = new JSONArray();
		for (Doc d : p.items) {
			JSONObject o = s().docJson(d, u);
			if (event) {
				Event e = s().events.get(d.eventId);
				o.put("eventDocId", d.id);
				o.put("eventId", d.eventId == null ? "" : d.eventId);
				o.put("eventName", e == null ? "" : e.name);
			}
			arr.put(o);
		}
		return o("timeS", p.timeS, "timeE", p.idE.length() == 0 ? -1 : p.timeE, "name", name, "nextDocId", p.idE,
				event ? "eventDocList" : "albumDocList", arr);
	}

	static Event myEvent(String id, User u) throws ApiError {
		Event e = s().events.get(id);
		if (e == null) {
			throw new ApiError(404, "时光记不存在");
		}
		if (!e.ownerId.equals(u.id)) {
			throw new ApiError(403, "没有权限");
		}
		return e;
	}

	/**
	 * SlideUploadRH: every local file in the slide (an object with fileId and path) gets a key and token, one per
	 * fileId, and each such object the file's url.
	 */
	static void slideFiles(Object node, JSONObject answer, JSONArray keysOut) throws Exception {
		if (node instanceof JSONObject) {
			JSONObject j = (JSONObject) node;
			String fileId = j.optString("fileId", "");
			String path = j.optString("path", "");
			if (fileId.length() > 0 && path.length() > 0) {
				if (!answer.has(fileId)) {
					String key = s().newId("slide_");
					answer.put(fileId, o("url", key, "uploadToken", QiniuStub.token(key)));
					keysOut.put(key);
				}
				j.put("url", OpoStore.fileUrl(answer.getJSONObject(fileId).getString("url")));
			}
			Iterator<String> it = j.keys();
			List<String> names = new ArrayList<String>();
			while (it.hasNext()) {
				names.add(it.next());
			}
			for (String n : names) {
				slideFiles(j.opt(n), answer, keysOut);
			}
		} else if (node instanceof JSONArray) {
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++) {
				slideFiles(a.opt(i), answer, keysOut);
			}
		}
	}

	static void register() {
		// UploadPhotoRH: {desc, pics[{time, loc}]} -> [{url (key), uploadToken, docId}], the reply in reverse
		// order of pics (the app reads it last-to-first and pairs it with its photos in order)
		Handler upload = new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = r.args.isEmpty() ? s().lifeAlbum(u) : s().memberAlbum(r.arg(0), u);
				if (!a.life && a.upload == 0 && !u.id.equals(a.adminId)) {
					throw new ApiError(403, "管理员未开放上传权限");
				}
				JSONObject j = r.json();
				JSONArray pics = j.optJSONArray("pics");
				if (pics == null || pics.length() == 0) {
					throw new ApiError(400, "没有要上传的照片");
				}
				JSONArray out = new JSONArray();
				for (int i = pics.length() - 1; i >= 0; i--) {
					JSONObject p = pics.getJSONObject(i);
					Doc d = newDoc(u, a.id, p.optInt("time"), p.optJSONObject("loc"), j.optString("desc"));
					out.put(o("url", d.key, "uploadToken", QiniuStub.token(d.key), "docId", d.id));
				}
				touch(a, u, pics.length());
				return out;
			}
		};
		OpoServer.on("*", "/api/albums/{}/docs/new", upload);
		OpoServer.on("*", "/api/v2/albums/life", upload);

		// PhotoDetailsRH / ModifyPhotoRH
		OpoServer.on("GET", "/opoAPI/docs/{}/{}/details", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				return details(visibleDoc(r.arg(1), u), u);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/docs/{}/{}/details", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Doc d = s().doc(r.arg(1));
				if (!d.ownerId.equals(u.id)) {
					throw new ApiError(403, "只能修改自己的照片");
				}
				JSONObject j = r.json();
				d.desc = j.optString("desc", d.desc);
				if (j.has("time")) {
					d.time = j.optInt("time", d.time);
				}
				if (j.optJSONObject("loc") != null) {
					d.loc = j.optJSONObject("loc");
				}
				return o();
			}
		});

		// DoLikeRH
		OpoServer.on("*", "/opoAPI/docs/{}/{}/like", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Doc d = visibleDoc(r.arg(1), u);
				if (d.likes.add(u.id)) {
					Album a = d.albumId == null ? null : s().albums.get(d.albumId);
					if (a != null && !a.life) {
						s().addNotice(a, u, 4, u.name + " 赞了一张照片");
					}
				}
				return o();
			}
		});

		// AlreadyCommentListRH / DoCommentRH / DeleteCommitRH / ReplyCommentRH
		OpoServer.on("GET", "/opoAPI/docs/{}/{}/comments", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Doc d = visibleDoc(r.arg(1), u);
				int time = r.qi("time", 0);
				int limit = r.qi("limit", 20);
				JSONArray arr = new JSONArray();
				int timeE = -1;
				int n = 0;
				for (int i = d.comments.size() - 1; i >= 0; i--) {
					Comment c = d.comments.get(i);
					if (time > 0 && c.time >= time) {
						continue;
					}
					if (n >= limit) {
						break;
					}
					arr.put(comment(c));
					timeE = c.time;
					n++;
				}
				if (n < limit) {
					timeE = -1;
				}
				return o("timeE", timeE, "curTime", (long) OpoStore.now(), "comments", arr, "pic", details(d, u));
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/docs/{}/{}/comments", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				addComment(visibleDoc(r.arg(1), u), u, r.json().optString("comment"), null);
				return o();
			}
		});
		OpoServer.on("*", "/api/docs/{}/{}/recomments", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				addComment(visibleDoc(r.arg(1), u), u, j.optString("comment"), s().user(j.optString("to")).id);
				return o();
			}
		});
		OpoServer.on("DELETE", "/opoAPI/docs/{}/{}/comments/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Doc d = s().doc(r.arg(1));
				for (Iterator<Comment> it = d.comments.iterator(); it.hasNext(); ) {
					Comment c = it.next();
					if (c.id.equals(r.arg(2))) {
						if (!c.uid.equals(u.id) && !d.ownerId.equals(u.id)) {
							throw new ApiError(403, "只能删除自己的评论");
						}
						it.remove();
						return o();
					}
				}
				throw new ApiError(404, "评论不存在");
			}
		});

		// ReportRH
		OpoServer.on("*", "/api/docs/{}/{}/report", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				visibleDoc(r.arg(1), r.user()).reports++;
				return o();
			}
		});

		// SetTopRH / UnsetTopRH
		OpoServer.on("*", "/api/docs/{}/{}/top", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Doc d = s().doc(r.arg(1));
				adminOrOwner(d, r.user());
				d.topTime = s().tick();
				return o();
			}
		});
		OpoServer.on("*", "/opoAPI/docs/{}/{}/untop", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Doc d = s().doc(r.arg(1));
				adminOrOwner(d, r.user());
				d.topTime = 0;
				return o();
			}
		});

		// SetCoverRH: the doc becomes its album's cover
		OpoServer.on("*", "/api/docs/{}/{}/albumcover", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Doc d = s().doc(r.arg(1));
				Album a = s().album(d.albumId == null ? "" : d.albumId);
				if (!u.id.equals(a.adminId)) {
					throw new ApiError(403, "只有管理员可以设置封面");
				}
				a.coverKey = d.key;
				return o("cover", OpoStore.pic(d.key));
			}
		});

		// RemoveRH
		OpoServer.on("DELETE", "/api/docs/{}/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Doc d = s().doc(r.arg(1));
				adminOrOwner(d, r.user());
				s().docs.remove(d.id);
				return o();
			}
		});

		// PictureEditRH: a new key for the edited picture of a doc
		OpoServer.on("POST|PUT", "/opoAPI/docs/{}/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Doc d = s().doc(r.arg(1));
				if (!d.ownerId.equals(u.id)) {
					throw new ApiError(403, "只能编辑自己的照片");
				}
				d.key = s().newId("doc_" + d.id + "_");
				return o("uploadToken", QiniuStub.token(d.key), "key", d.key, "pic", OpoStore.topPic(d.key),
						"detailPic", OpoStore.pic(d.key), "downloadUrl", OpoStore.fileUrl(d.key));
			}
		});

		// DoCollectRH / ShareToLifeRH: docs -> the life album ({eventId:""}) or an event
		OpoServer.on("*", "/opoAPI/docs/{}/{}/fav", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				String eventId = j.optString("eventId");
				Album life = s().lifeAlbum(u);
				if (eventId.length() > 0) {
					myEvent(eventId, u);
				}
				int n = 0;
				for (String id : ids(r.arg(1))) {
					Doc d = visibleDoc(id, u);
					d.favs.add(u.id);
					copyDoc(d, u, eventId.length() > 0 ? null : life.id, eventId.length() > 0 ? eventId : null,
							j.optString("desc"));
					n++;
				}
				if (eventId.length() == 0) {
					touch(life, u, n);
				}
				return o();
			}
		});

		// DoShareRH / ShareToGroupRH: docs -> a group album
		OpoServer.on("*", "/opoAPI/docs/{}/{}/share", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				Album a = s().memberAlbum(j.optString("albumId"), u);
				int n = 0;
				for (String id : ids(r.arg(1))) {
					copyDoc(visibleDoc(id, u), u, a.id, null, j.optString("desc"));
					n++;
				}
				touch(a, u, n);
				return o();
			}
		});

		// SlideCommitRH (both): a share link for a doc
		OpoServer.on("*", "/opoAPI/slides/sharing/{}/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Doc d = visibleDoc(r.arg(1), r.user());
				return o("link", OpoServer.baseUrl() + "/share/" + d.id);
			}
		});

		// the link above: a plain page that names the slide and shows its pictures (no player)
		OpoServer.on("GET", "/share/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Doc d = s().doc(r.arg(0));
				if (d.slide == null) {
					throw new ApiError(404, "这不是幻灯片");
				}
				String title = html(d.slide.optString("title"));
				StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h1>" + title + "</h1><p>" + html(d.desc) + "</p>");
				Set<String> pics = new LinkedHashSet<String>();
				JSONObject cover = d.slide.optJSONObject("cover");
				pics.add(cover == null ? "" : cover.optString("url"));
				JSONArray group = d.slide.optJSONArray("group");
				for (int i = 0; group != null && i < group.length(); i++) {
					JSONArray res = group.getJSONObject(i).optJSONArray("res");
					for (int k = 0; res != null && k < res.length(); k++) {
						JSONObject pic = res.getJSONObject(k).optJSONObject("pic");
						pics.add(pic == null ? "" : pic.optString("url"));
					}
				}
				for (String url : pics) {
					if (url.startsWith(OpoServer.baseUrl() + "/files/")) {
						b.append("<img src=\"").append(html(url)).append("\">");
					}
				}
				return new OpoServer.Raw(200, "text/html; charset=utf-8", b.append("</body></html>").toString()
						.getBytes(OpoServer.UTF8));
			}
		});

		// SlideUploadRH: {time, loc, slides} -> {<fileId>: {url, uploadToken}..., docId}
		Handler slideUpload = new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				boolean toAlbum = r.path.contains("/albums/");
				Album a = toAlbum ? s().memberAlbum(r.arg(0), u) : null;
				if (!toAlbum) {
					myEvent(r.arg(0), u);
				}
				JSONObject j = r.json();
				JSONObject slide = j.optJSONObject("slides");
				if (slide == null) {
					throw new ApiError(400, "缺少幻灯片内容");
				}
				JSONObject answer = new JSONObject();
				JSONArray keys = new JSONArray();
				slideFiles(slide, answer, keys);
				Doc d = newDoc(u, toAlbum ? a.id : null, j.optInt("time"), j.optJSONObject("loc"), slide.optString("desc"));
				d.eventId = toAlbum ? null : r.arg(0);
				d.type = 2;
				d.slide = slide;
				JSONObject cover = slide.optJSONObject("cover");
				String coverUrl = cover == null ? "" : cover.optString("url");
				String base = OpoServer.baseUrl() + "/files/";
				d.key = coverUrl.startsWith(base) ? coverUrl.substring(base.length())
						: keys.length() > 0 ? keys.getString(0) : "";
				if (a != null) {
					touch(a, u, 1);
				}
				answer.put("docId", d.id);
				return answer;
			}
		};
		OpoServer.on("*", "/opoAPI/albums/{}/slides", slideUpload);
		OpoServer.on("*", "/opoAPI/events/{}/slides", slideUpload);

		// UserSlideConfRH
		OpoServer.on("GET", "/opoAPI/slides/docs/{}/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Doc d = visibleDoc(r.arg(1), r.user());
				if (d.slide == null) {
					throw new ApiError(404, "这不是幻灯片");
				}
				return d.slide;
			}
		});

		// events: LifeEventRH (header userId), GetEventListRH, CreateLifeEventRH, detail/settings, docs
		OpoServer.on("GET", "/opoAPI/events/main", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User me = r.user();
				User u = r.header("userId").length() == 0 ? me : s().user(r.header("userId"));
				if (u != me && !u.lifePublic) {
					throw new ApiError(403, "对方的时光记未公开");
				}
				return eventPage(u, r.qi("time", 0), r.qi("limit", 8), r.q("order"), false);
			}
		});
		OpoServer.on("GET", "/opoAPI/events", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return eventPage(r.user(), r.qi("timeS", 0), r.qi("limit", 20), "desc", true);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/events", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				if (j.optString("name").trim().length() == 0) {
					throw new ApiError(400, "名称不能为空");
				}
				Event e = new Event();
				e.id = s().newId("E");
				e.ownerId = u.id;
				e.name = j.optString("name").trim();
				e.desc = j.optString("desc");
				e.created = s().tick();
				e.time = j.optInt("time", e.created);
				e.color = e.created % 8;
				s().events.put(e.id, e);
				return o("id", e.id);
			}
		});
		OpoServer.on("GET", "/opoAPI/events/{}/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Event e = myEvent(r.arg(0), r.user());
				return o("name", e.name, "time", e.time, "desc", e.desc);
			}
		});
		OpoServer.on("POST|PUT", "/opoAPI/events/{}/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Event e = myEvent(r.arg(0), r.user());
				JSONObject j = r.json();
				e.name = j.optString("name", e.name);
				e.desc = j.optString("desc", e.desc);
				e.time = j.optInt("time", e.time);
				return o();
			}
		});
		OpoServer.on("GET", "/opoAPI/events/all/docs", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				List<Doc> all = new ArrayList<Doc>();
				for (Doc d : s().docs.values()) {
					if (d.eventId != null && d.ownerId.equals(u.id)) {
						all.add(d);
					}
				}
				OpoStore.sortDocs(all);
				return childPage(r, all, "全部", u, true);
			}
		});
		OpoServer.on("GET", "/opoAPI/events/{}/docs", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Event e = s().events.get(r.arg(0));
				if (e == null) {
					throw new ApiError(404, "时光记不存在");
				}
				User owner = s().users.get(e.ownerId);
				if (owner != u && !owner.lifePublic) {
					throw new ApiError(403, "没有权限");
				}
				return childPage(r, s().eventDocs(e.id), e.name, u, true);
			}
		});
		// EventChildrenRH type 2
		OpoServer.on("GET", "/opoAPI/albums/{}/docs", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Album a = s().album(r.arg(0));
				if (!a.isPublic) {
					s().memberAlbum(a.id, u);
				}
				return childPage(r, s().albumDocs(a.id, null), a.name, u, false);
			}
		});
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void adminOrOwner(Doc d, User u) throws ApiError {
		Album a = d.albumId == null ? null : s().albums.get(d.albumId);
		if (!d.ownerId.equals(u.id) && (a == null || !u.id.equals(a.adminId))) {
			throw new ApiError(403, "只有上传者或管理员可以这样做");
		}
	}
}
