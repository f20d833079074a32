// Stand-in for the opoAPI backend: messages and album notices.
package opostub;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import opostub.OpoServer.ApiError;
import opostub.OpoServer.Handler;
import opostub.OpoServer.Req;
import opostub.OpoStore.Album;
import opostub.OpoStore.Msg;
import opostub.OpoStore.Notice;
import opostub.OpoStore.User;

import static opostub.OpoStore.o;

/**
 * The opoAPI's messages part (stand-in, see {@link OpoServer}): system messages and album invitations
 * (list, accept/refuse, delete), album notices ("trends": uploads, joins, comments, likes in my albums) and the
 * unread counts. A list that is fetched counts as read.
 */
final class MsgApi {

	private MsgApi() {
	}

	private static OpoStore s() {
		return OpoStore.get();
	}

	static int unreadSys(User u) {
		int n = 0;
		for (Msg m : s().msgs.values()) {
			if (m.toUid.equals(u.id) && m.type == 1 && !m.read) {
				n++;
			}
		}
		return n;
	}

	static int unreadInvites(User u) {
		int n = 0;
		for (Msg m : s().msgs.values()) {
			if (m.toUid.equals(u.id) && m.type == 2 && !m.read) {
				n++;
			}
		}
		return n;
	}

	static int unreadNotices(User u) {
		int n = 0;
		for (Notice x : s().notices) {
			if (x.toUid.equals(u.id) && !x.read) {
				n++;
			}
		}
		return n;
	}

	static void register() {
		// UnreadComRh
		OpoServer.on("GET", "/opoAPI/v2/msgs/main", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				return o("albumMsgs", unreadInvites(u), "sysMsgs", unreadSys(u), "albumNoticeMsgs", unreadNotices(u));
			}
		});

		// MessageRH: newest first, older than timeS (0 = from the top)
		OpoServer.on("GET", "/opoAPI/msgs", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				int time = r.qi("timeS", 0);
				int limit = r.qi("limit", 20);
				List<Msg> mine = new ArrayList<Msg>();
				for (Msg m : s().msgs.values()) {
					if (m.toUid.equals(u.id)) {
						mine.add(0, m);
					}
				}
				JSONArray arr = new JSONArray();
				int timeE = -1;
				int n = 0;
				boolean more = false;
				for (Msg m : mine) {
					if (time > 0 && m.time >= time) {
						continue;
					}
					if (n >= limit) {
						more = true;
						break;
					}
					User from = s().users.get(m.fromUid);
					Album a = s().albums.get(m.aid);
					arr.put(o("msgId", m.id, "read", m.read, "time", m.time, "msgType", m.type, "subType", m.subType,
							"subContent", m.subContent, "head", from == null ? OpoStore.pic("") : s().head(from),
							"content", m.content, "inviterId", m.fromUid, "aid", m.aid, "inviter",
							from == null ? "" : from.name, "albumName", a == null ? "" : a.name, "invitation",
							m.invitation));
					m.read = true;
					timeE = m.time;
					n++;
				}
				return o("timeE", more ? timeE : -1, "msgs", arr);
			}
		});

		// AcceptInvitateRH: {isAccept}
		OpoServer.on("*", "/opoAPI/msgs/{}/invitation", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Msg m = s().msgs.get(r.arg(0));
				if (m == null || !m.toUid.equals(u.id) || m.type != 2) {
					throw new ApiError(404, "邀请不存在");
				}
				if (m.invitation != 0) {
					throw new ApiError(409, "已处理过该邀请");
				}
				boolean accept = r.json().optBoolean("isAccept");
				if (accept) {
					Album a = s().albums.get(m.aid);
					if (a == null) {
						throw new ApiError(404, "相册已不存在");
					}
					AlbumApi.join(a, u);
				}
				m.invitation = accept ? 1 : 2;
				m.read = true;
				return o();
			}
		});

		// RemoveMessageRH
		OpoServer.on("DELETE", "/opoAPI/msgs/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				Msg m = s().msgs.get(r.arg(0));
				if (m == null || !m.toUid.equals(u.id)) {
					throw new ApiError(404, "消息不存在");
				}
				s().msgs.remove(m.id);
				return o();
			}
		});

		// DeleteMessageRh: all my system messages
		OpoServer.on("DELETE", "/opoAPI/v2/msgs/sys", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				for (Iterator<Msg> it = s().msgs.values().iterator(); it.hasNext(); ) {
					Msg m = it.next();
					if (m.toUid.equals(u.id) && m.type == 1) {
						it.remove();
					}
				}
				return o();
			}
		});

		// DeleteUnreadRh: docOwnType 2 = my album notices removed (the notices tab's "clear"; others: messages read)
		OpoServer.on("DELETE", "/opoAPI/v2/msgs/unread", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				if (r.qi("docOwnType", 2) == 2) {
					for (Iterator<Notice> it = s().notices.iterator(); it.hasNext(); ) {
						if (it.next().toUid.equals(u.id)) {
							it.remove();
						}
					}
				} else {
					for (Msg m : s().msgs.values()) {
						if (m.toUid.equals(u.id)) {
							m.read = true;
						}
					}
				}
				return o();
			}
		});

		// AlbumTrendsRH: newest first, older than time (0 = top); msgType 1 = new, 0 = seen
		OpoServer.on("GET", "/opoAPI/v2/msgs/albumnotice", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				int time = r.qi("time", 0);
				int limit = 20;
				JSONArray arr = new JSONArray();
				int timeE = -1;
				boolean more = false;
				for (int i = s().notices.size() - 1; i >= 0; i--) {
					Notice n = s().notices.get(i);
					if (!n.toUid.equals(u.id) || (time > 0 && n.time >= time)) {
						continue;
					}
					if (arr.length() >= limit) {
						more = true;
						break;
					}
					User from = s().users.get(n.fromUid);
					Album a = s().albums.get(n.aid);
					int userType = a == null || from == null || !a.members.containsKey(from.id) ? -1
							: a.members.get(from.id).userType;
					arr.put(o("type", n.type, "aid", n.aid, "time", n.time, "msg", n.msg, "msgType", n.read ? 0 : 1,
							"user", o("userId", n.fromUid, "userType", userType, "head",
									from == null ? OpoStore.pic("") : s().head(from))));
					n.read = true;
					timeE = n.time;
				}
				return o("timeE", more ? timeE : -1, "albumNotice", arr);
			}
		});

		// UpdateUnreadRH (notices seen, docOwnType 2) and UpdateAlbumTrendsRH: my album notices count as read
		OpoServer.on("PUT", "/opoAPI/v2/msgs/(unread|albumnotice)", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				for (Notice n : s().notices) {
					if (n.toUid.equals(u.id)) {
						n.read = true;
					}
				}
				return o();
			}
		});
	}
}
