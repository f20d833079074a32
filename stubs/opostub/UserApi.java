// Stand-in for the opoAPI backend: users, login, tokens, profile.
package opostub;

import org.json.JSONArray;
import org.json.JSONObject;

import opostub.OpoServer.ApiError;
import opostub.OpoServer.Handler;
import opostub.OpoServer.Req;
import opostub.OpoStore.Album;
import opostub.OpoStore.User;

import static opostub.OpoStore.o;

/**
 * The opoAPI's users part (stand-in, see {@link OpoServer}): SMS codes, registration, the per-mobile secret and
 * the md5(md5(pw)+secret) login, WeChat login/bind, tokens and their refresh, profile, avatar, password,
 * mobile binding, friends, user search, the PC transmission key, client push token and user stats.
 * The stand-in sends no SMS: a code is logged and kept for {@link OpoServer#smsCode(String)}.
 * Passwords are kept as md5 (lower-case hex of UTF-8), as ModifyPWRH sends them.
 */
final class UserApi {

	/** The salt RefreshTokenRH signs the refresh token with (the code's placeholder). */
	private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

	private UserApi() {
	}

	private static OpoStore s() {
		return OpoStore.get();
	}

	static void register() {
		// VerCodeRH: type 0 register, 1 find password (no token); /authcode with token: 2 bind or change mobile
		Handler code = new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				int type = Integer.parseInt(r.arg(0));
				String mobile = r.arg(1);
				if (r.path.contains("/authcode/")) {
					r.user();
				}
				if (!mobile.matches("1\\d{10}")) {
					throw new ApiError(400, "手机号格式不正确");
				}
				User u = s().userByMobile(mobile);
				if (type == 0 && u != null) {
					throw new ApiError(409, "该手机号已注册");
				}
				if (type == 1 && u == null) {
					throw new ApiError(404, "该手机号未注册");
				}
				if (type == 2 && u != null) {
					throw new ApiError(409, "该手机号已被其他帐号使用");
				}
				String c = String.format("%06d", OpoStore.RANDOM.nextInt(1000000));
				s().smsCodes.put(mobile + "/" + type, c);
				s().lastSmsCode.put(mobile, c);
				OpoServer.log("短信验证码 " + mobile + " (类型 " + type + "): " + c);
				return o();
			}
		};
		OpoServer.on("*", "/opoAPI/self/code/{}/{}", code);
		OpoServer.on("*", "/opoAPI/self/authcode/{}/{}", code);

		// RegisterRH
		OpoServer.on("*", "/service/self/registration", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject j = r.json();
				String mobile = j.optString("mobile");
				String pw = j.optString("pw");
				checkCode(mobile, 0, j.optString("code"));
				if (s().userByMobile(mobile) != null) {
					throw new ApiError(409, "该手机号已注册");
				}
				if (pw.length() == 0) {
					throw new ApiError(400, "请输入密码");
				}
				User u = s().newUser(mobile);
				u.pwMd5 = OpoStore.md5(pw);
				u.bDay = j.optInt("bDay");
				u.pushToken = j.optString("pushToken");
				s().issueTokens(u);
				s().addMsg(u.id, 1, "欢迎使用相册，快去创建你的第一个相册吧");
				return o("userId", u.id, "token", u.token, "name", u.name, "bDay", u.bDay, "sex", u.sex,
						"refleshToken", u.refreshToken);
			}
		});

		// SecretRH: a fresh one-time secret for the mobile's next login
		OpoServer.on("*", "/service/self/secret/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = s().userByMobile(r.arg(0));
				if (u == null) {
					throw new ApiError(404, "该手机号未注册");
				}
				u.secret = OpoStore.randomHex(8);
				return o("secret", u.secret);
			}
		});

		// LoginRH: pw = md5(md5(password) + secret); 401 = wrong password (LoginRH.handle401)
		OpoServer.on("*", "/opoAPI/self/login", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject j = r.json();
				User u = s().userByMobile(j.optString("mobile"));
				if (u == null) {
					throw new ApiError(404, "该手机号未注册");
				}
				String given = j.optString("pw");
				boolean ok = u.secret.length() > 0 && (given.equalsIgnoreCase(OpoStore.md5(u.pwMd5 + u.secret))
						|| given.equalsIgnoreCase(OpoStore.md5(u.pwMd5.toUpperCase() + u.secret)));
				if (!ok) {
					throw new ApiError(401, "密码错误");
				}
				u.secret = "";
				u.pushToken = j.optString("pushToken", u.pushToken);
				s().issueTokens(u);
				return loginAnswer(u);
			}
		});

		// FindPWRH: new (plain) password with an SMS code of type 1, then logged in
		OpoServer.on("*", "/opoAPI/self/password", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject j = r.json();
				String mobile = j.optString("mobile");
				checkCode(mobile, 1, j.optString("code"));
				User u = s().userByMobile(mobile);
				if (u == null) {
					throw new ApiError(404, "该手机号未注册");
				}
				if (j.optString("pw").length() == 0) {
					throw new ApiError(400, "请输入密码");
				}
				u.pwMd5 = OpoStore.md5(j.optString("pw"));
				u.pwInit = true;
				s().issueTokens(u);
				return loginAnswer(u);
			}
		});

		// ModifyPWRH: {pwd: md5(old) or "", newPwd: md5(new)}
		OpoServer.on("*", "/opoAPI/self/password2", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				String old = j.optString("pwd");
				if (u.pwInit && !old.equalsIgnoreCase(u.pwMd5)) {
					throw new ApiError(403, "原密码错误");
				}
				if (j.optString("newPwd").length() == 0) {
					throw new ApiError(400, "请输入新密码");
				}
				u.pwMd5 = j.optString("newPwd").toLowerCase();
				u.pwInit = true;
				s().issueTokens(u);
				return o("userId", u.id, "token", u.token, "refleshToken", u.refreshToken);
			}
		});

		// RefreshTokenRH: headers token, refleshToken, sign = md5(refleshToken + salt)
		OpoServer.on("*", "/service/self/reflesh", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				String refresh = r.header("refleshToken");
				User u = null;
				for (User x : s().users.values()) {
					if (refresh.length() > 0 && refresh.equals(x.refreshToken)) {
						u = x;
					}
				}
				if (u == null || !r.header("sign").equalsIgnoreCase(OpoStore.md5(refresh + SIGN_SALT))) {
					throw new ApiError(401, "登录已失效，请重新登录");
				}
				s().issueTokens(u);
				return o("token", u.token, "refleshToken", u.refreshToken);
			}
		});

		// UInfoRH
		OpoServer.on("GET", "/service/self/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				return uinfo(r.user());
			}
		});

		// BaseUInfoEditRH
		OpoServer.on("POST|PUT", "/opoAPI/self/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				String name = j.optString("name", u.name).trim();
				if (name.length() == 0) {
					throw new ApiError(400, "昵称不能为空");
				}
				u.name = name;
				u.bDay = j.optInt("bDay", u.bDay);
				u.sex = j.optInt("sex", u.sex);
				u.lifePublic = j.optBoolean("lifePublic", u.lifePublic);
				return o();
			}
		});

		// UploadHeaderRH: a key and token for the new avatar; the avatar is that key from now on
		OpoServer.on("*", "/opoAPI/self/info/head", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				u.headKey = s().newId("head_" + u.id + "_");
				return o("url", u.headKey, "uploadToken", QiniuStub.token(u.headKey), "downloadUrl",
						OpoStore.fileUrl(u.headKey));
			}
		});

		// HomePageInfoRH
		OpoServer.on("GET", "/opoAPI/self/main", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				int unreadAlbums = 0;
				for (Album a : s().groupAlbumsOf(u)) {
					if (AlbumApi.newPics(a, u) > 0) {
						unreadAlbums++;
					}
				}
				int unreadLife = AlbumApi.newPics(s().lifeAlbum(u), u);
				return o("unreadLifeNum", unreadLife, "unreadAlbumNum", unreadAlbums, "newMsgNum",
						MsgApi.unreadSys(u) + MsgApi.unreadInvites(u) > 0, "head", s().head(u), "bg",
						OpoStore.pic(u.bgKey));
			}
		});

		// LogoutRH
		OpoServer.on("*", "/opoAPI/self/logout", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				s().tokens.remove(u.token);
				u.token = "";
				u.refreshToken = "";
				return o();
			}
		});

		// ClientPushRH
		OpoServer.on("*", "/opoAPI/self/clientpush", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				r.user().pushToken = r.json().optString("pushToken");
				return o();
			}
		});

		// BindMobileRH: {mobile, code} with an SMS code of type 2
		OpoServer.on("*", "/opoAPI/self/authcode", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				String mobile = j.optString("mobile");
				checkCode(mobile, 2, j.optString("code"));
				User other = s().userByMobile(mobile);
				if (other != null && other != u) {
					throw new ApiError(409, "该手机号已被其他帐号使用");
				}
				u.mobile = mobile;
				return o();
			}
		});

		// WechatLoginRH and WeChatBindRh: the openid is the account (new on first use)
		Handler wechat = new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject j = r.json();
				String openid = j.optString("openid");
				if (openid.length() == 0) {
					throw new ApiError(400, "微信授权失败");
				}
				boolean bind = r.path.endsWith("/bind");
				User u = null;
				for (User x : s().users.values()) {
					if (openid.equals(x.openid)) {
						u = x;
					}
				}
				boolean newUser = false;
				if (bind) {
					User me = r.user();
					if (u != null && u != me) {
						throw new ApiError(409, "该微信已绑定其他帐号");
					}
					u = me;
					u.openid = openid;
				} else if (u == null) {
					u = s().newUser("");
					u.openid = openid;
					u.loginType = 1;
					u.pwInit = false;
					newUser = true;
				}
				u.pushToken = j.optString("pushToken", u.pushToken);
				if (!bind) {
					s().issueTokens(u);
				}
				String key = s().newId("head_" + u.id + "_");
				if (newUser) {
					u.headKey = key;
				}
				return o("token", u.token, "newUser", newUser, "uploadToken", QiniuStub.token(key), "downloadUrl",
						OpoStore.fileUrl(key), "url", key, "refleshToken", u.refreshToken, "tid", u.tid, "key",
						u.key);
			}
		};
		OpoServer.on("*", "/opoAPI/self/wechat/login", wechat);
		OpoServer.on("*", "/opoAPI/self/wechat/bind", wechat);

		// FriendListRH: everyone sharing a group album with me
		OpoServer.on("GET", "/api/self/friends", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONArray arr = new JSONArray();
				for (String id : s().friendsOf(r.user())) {
					User f = s().users.get(id);
					arr.put(o("userId", f.id, "name", f.name, "head", s().head(f)));
				}
				return arr;
			}
		});

		// FriendDetailsRH
		OpoServer.on("GET", "/opoAPI/users/{}/info", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User me = r.user();
				User u = s().user(r.arg(0));
				JSONArray recent = new JSONArray();
				if (u.lifePublic || u == me) {
					recent = s().recentPics(s().albumDocs(u.lifeAlbumId, null), 4);
				}
				return o("userId", u.id, "incrId", String.valueOf(u.incrId), "bDay", u.bDay, "name", u.name,
						"alias", "", "lifePublic", u.lifePublic, "head", s().head(u), "lifeRecent", recent);
			}
		});

		// SearchUserRH / SearchUserInWorldRH: by user id, number id or mobile; userType -1 = not in albumId
		OpoServer.on("GET", "/opoAPI/users", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				r.user();
				String k = r.q("userIdOrMobile").trim();
				Album a = r.q("albumId").length() > 0 ? s().albums.get(r.q("albumId")) : null;
				JSONArray arr = new JSONArray();
				for (User u : s().users.values()) {
					if (k.length() > 0 && (k.equals(u.id) || k.equals(u.mobile)
							|| k.equals(String.valueOf(u.incrId)))) {
						arr.put(s().member(u, a));
					}
				}
				return arr;
			}
		});

		// TransmissionRh: the PC assistant's connection id and key (kept, or made new)
		OpoServer.on("POST", "/opoAPI/v2/transmission", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				User u = r.user();
				JSONObject j = r.json();
				if (!j.optString("key").equals(u.key)) {
					u.tid = s().nextIncr();
					u.key = OpoStore.randomHex(8);
				}
				return o("tid", u.tid, "key", u.key, "webUrl", OpoServer.baseUrl() + "/pc/" + u.tid);
			}
		});

		// TransmissionRefreshRh (no token): a new key for the old one
		OpoServer.on("POST", "/opoAPI/v2/transmission/reflesh", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				String key = r.json().optString("key");
				for (User u : s().users.values()) {
					if (key.length() > 0 && key.equals(u.key)) {
						u.tid = s().nextIncr();
						u.key = OpoStore.randomHex(8);
						return o("tid", u.tid, "key", u.key);
					}
				}
				throw new ApiError(404, "连接已失效");
			}
		});

		// UserActionStat
		OpoServer.on("*", "/opoAPI/self/stat/{}", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				SysApi.count("user_act_" + r.arg(0));
				return o();
			}
		});
	}

	static void checkCode(String mobile, int type, String code) throws ApiError {
		String want = s().smsCodes.get(mobile + "/" + type);
		if (want == null || !want.equals(code)) {
			throw new ApiError(400, "验证码错误");
		}
		s().smsCodes.remove(mobile + "/" + type);
	}

	private static JSONObject loginAnswer(User u) {
		return o("userId", u.id, "token", u.token, "refleshToken", u.refreshToken, "tid", u.tid, "key", u.key);
	}

	static JSONObject uinfo(User u) {
		return o("userId", u.id, "incrId", String.valueOf(u.incrId), "name", u.name, "bDay", u.bDay, "sex", u.sex,
				"mobile", u.mobile, "loginType", u.loginType, "trdNickName", u.trdNickName, "pwdInit", u.pwInit,
				"head", s().head(u), "key", u.key, "tid", u.tid, "docNum",
				s().albumDocs(u.lifeAlbumId, null).size(), "friends", s().friendsOf(u).size(), "token", u.token,
				"refleshToken", u.refreshToken, "authId", u.authId, "lifePublic", u.lifePublic, "bg",
				OpoStore.pic(u.bgKey));
	}
}
