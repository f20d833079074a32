// Stand-in for Qiniu cloud storage (upload host and file URLs) as qiniu-android-sdk 7.0.9 uses it.
package opostub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Qiniu cloud storage as com.qiniu:qiniu-android-sdk 7.0.9 uses it: the form upload (a multipart
 * POST of the fields token, key, crc32 and file to the zone's "up" address, here POST / ) and the download URLs
 * of the stored files (GET /files/{key}). Upload tokens are made by {@link #token(String)} for the keys the
 * opoAPI part hands out, in the form the SDK parses (accessKey:sign:urlsafe-base64 of {"scope","deadline"});
 * an upload with any other token is refused. Every answer carries the X-Reqid header the SDK's isOK() needs.
 * Files are kept in memory. The SDK's chunked upload (mkblk/bput/mkfile, files above putThreshold) is not
 * served: the app's UploadManager is configured with a putThreshold above any file.
 */
final class QiniuStub {

	private static final Map<String, String> tokens = new HashMap<String, String>(); // token -> key
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private QiniuStub() {
	}

	static void register() {
		OpoServer.on("POST", "/", new OpoServer.Handler() {
			@Override
			public Object handle(OpoServer.Req r) throws Exception {
				return upload(r);
			}
		});
		OpoServer.on("GET|HEAD", "/files/(.+)", new OpoServer.Handler() {
			@Override
			public Object handle(OpoServer.Req r) throws Exception {
				byte[] b = files.get(r.arg(0));
				if (b == null) {
					throw new OpoServer.ApiError(404, "文件不存在");
				}
				return new OpoServer.Raw(200, contentType(b), b);
			}
		});
	}

	/** An upload token for one key, valid for an hour. */
	static String token(String key) {
		int deadline = OpoStore.now() + 3600;
		String policy = OpoStore.o("scope", "opo:" + key, "deadline", deadline).toString();
		String encoded = b64(policy.getBytes(OpoServer.UTF8));
		String token = "opostub:" + b64(OpoStore.md5(encoded).getBytes(OpoServer.UTF8)) + ":" + encoded;
		tokens.put(token, key);
		return token;
	}

	/** Stores a file as an upload would (the packages OpoServer.publishVersion publishes). */
	static void put(String key, byte[] data) {
		files.put(key, data);
	}

	static boolean has(String key) {
		return key != null && files.containsKey(key);
	}

	private static Object upload(OpoServer.Req r) throws Exception {
		String reqId = OpoStore.randomHex(8);
		Map<String, byte[]> parts = multipart(r);
		String token = str(parts.get("token"));
		String key = str(parts.get("key"));
		byte[] data = parts.get("file");
		String allowed = tokens.get(token);
		OpoServer.Raw raw;
		if (allowed == null) {
			raw = json(401, OpoStore.o("error", "bad token"));
		} else if (data == null) {
			raw = json(400, OpoStore.o("error", "file is empty"));
		} else {
			if (key.length() == 0) {
				key = allowed;
			}
			if (!key.equals(allowed)) {
				raw = json(401, OpoStore.o("error", "key doesn't match with scope"));
			} else {
				files.put(key, data);
				OpoServer.log("qiniu stored " + key + " (" + data.length + " bytes)");
				raw = json(200, OpoStore.o("hash", OpoStore.md5(new String(data, "ISO-8859-1")), "key", key));
			}
		}
		raw.headers.put("X-Reqid", reqId);
		return raw;
	}

	private static OpoServer.Raw json(int status, JSONObject o) {
		return new OpoServer.Raw(status, "application/json", o.toString().getBytes(OpoServer.UTF8));
	}

	private static String str(byte[] b) {
		return b == null ? "" : new String(b, OpoServer.UTF8);
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(OpoServer.Req r) throws OpoServer.ApiError {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String ct = r.header("Content-Type");
		int bi = ct.indexOf("boundary=");
		if (bi < 0) {
			throw new OpoServer.ApiError(400, "not multipart");
		}
		String boundary = ct.substring(bi + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		byte[] body = r.bodyBytes;
		byte[] delim = ("--" + boundary).getBytes(OpoServer.UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(OpoServer.UTF8), start);
			if (headEnd < 0) {
				break;
			}
			String heads = new String(body, start, headEnd - start, OpoServer.UTF8);
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			int ni = heads.indexOf("name=\"");
			if (ni >= 0) {
				String name = heads.substring(ni + 6, heads.indexOf('"', ni + 6));
				parts.put(name, data);
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String b64(byte[] b) {
		return java.util.Base64.getUrlEncoder().encodeToString(b);
	}

	private static String contentType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		return "application/octet-stream";
	}

	static int width(String key) {
		return size(key)[0];
	}

	static int height(String key) {
		return size(key)[1];
	}

	/** Width and height read from a stored PNG or JPEG header; 0,0 when unknown. */
	private static int[] size(String key) {
		byte[] b = key == null ? null : files.get(key);
		if (b == null) {
			return new int[]{0, 0};
		}
		if (contentType(b).equals("image/png") && b.length > 24) {
			return new int[]{be32(b, 16), be32(b, 20)};
		}
		if (contentType(b).equals("image/jpeg")) {
			int i = 2;
			while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
				int marker = b[i + 1] & 0xff;
				int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
				if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
					int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
					int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
					return new int[]{w, h};
				}
				i += 2 + len;
			}
		}
		return new int[]{0, 0};
	}

	private static int be32(byte[] b, int i) {
		return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
	}
}
