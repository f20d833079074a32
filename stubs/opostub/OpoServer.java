// Stand-in for the app's backend hosts (opoAPI, Qiniu upload/download, Baidu map and HeWeather web APIs): the HTTP server and router.
package opostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's whole backend: the "opoAPI" at the placeholder hosts (api.example, opo.example,
 * photos.example, service.example, api.service.example, api.server.example, api.albumservice.example,
 * albums-api.example, api.albums.example, api.photoapp.example, photo-api.example, backend.example ...),
 * Qiniu's upload host and file download URLs, Baidu's map web APIs and the HeWeather API.
 *
 * One small HTTP/1.1 server (a plain socket server, one request per connection: the JDK's HttpServer would
 * rewrite the answer header "X-Reqid" that the Qiniu SDK looks for case-sensitively) on 127.0.0.1, any free port. The app's net layer sends every request here when the system
 * property "opo.server" holds {@link #start()}'s answer; the request keeps its path and query, the host is lost,
 * so requests are told apart by method and path (a doubled "//" counts as one "/").
 * Answers are JSON; a failure is a non-2xx status with {"code":status,"msg":"..."}; an unknown path is 404.
 * Data lives in memory ({@link OpoStore}) for the life of the process.
 */
public final class OpoServer {

	static final Charset UTF8 = Charset.forName("UTF-8");

	private static ServerSocket server;
	private static ExecutorService executor;
	private static String baseUrl;

	private static final List<Route> routes = new ArrayList<Route>();

	private OpoServer() {
	}

	/** Starts the server once (later calls return the same address); answers e.g. http://127.0.0.1:34567 */
	public static synchronized String start() {
		if (server != null) {
			return baseUrl;
		}
		try {
			routes.clear();
			UserApi.register();
			AlbumApi.register();
			DocApi.register();
			MsgApi.register();
			SysApi.register();
			QiniuStub.register();
			MapWeatherStub.register();
			final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "opostub");
					t.setDaemon(true);
					return t;
				}
			});
			final ExecutorService pool = executor;
			Thread acceptor = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!ss.isClosed()) {
						try {
							final Socket socket = ss.accept();
							pool.execute(new Runnable() {
								@Override
								public void run() {
									serve(socket);
								}
							});
						} catch (IOException e) {
							// the socket failed or was closed
						}
					}
				}
			}, "opostub-accept");
			acceptor.setDaemon(true);
			acceptor.start();
			server = ss;
			baseUrl = "http://127.0.0.1:" + ss.getLocalPort();
			log("started at " + baseUrl);
			return baseUrl;
		} catch (IOException e) {
			throw new IllegalStateException("opostub: cannot start", e);
		}
	}

	/** The address given out by start(), or null when not running. */
	public static synchronized String baseUrl() {
		return baseUrl;
	}

	/** The last SMS code "sent" to a mobile (the stand-in sends no SMS: it logs the code and keeps it here). */
	public static String smsCode(String mobile) {
		synchronized (OpoStore.LOCK) {
			return OpoStore.get().lastSmsCode.get(mobile);
		}
	}

	/**
	 * Publishes an app version: from now on the version check (/opoAPI/sys/v) answers it, and its package (null:
	 * none) is served from the file store at /files/opo_<name>.apk.
	 */
	public static void publishVersion(int code, String name, byte[] apk) {
		synchronized (OpoStore.LOCK) {
			OpoStore s = OpoStore.get();
			s.versionCode = code;
			s.versionName = name;
			s.versionTime = OpoStore.now();
			QiniuStub.put("opo_" + name + ".apk", apk);
		}
	}

	static void log(String msg) {
		System.out.println("[opostub] " + msg);
	}

	// ------------------------------------------------------------------ routing

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final class Route {
		final String method; // "*" = any method
		final Pattern pattern;
		final Handler handler;

		Route(String method, Pattern pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	/**
	 * Registers a route. spec is a path where "{}" stands for one segment; methods is "GET", "POST", "DELETE",
	 * a list like "POST|PUT", or "*" for any method (handlers whose method the app leaves to its default).
	 * The first route that matches wins.
	 */
	static void on(String methods, String spec, Handler h) {
		String regex = "^" + spec.replace("{}", "([^/]+)") + "/?$";
		for (String m : methods.split("\\|")) {
			routes.add(new Route(m, Pattern.compile(regex), h));
		}
	}

	static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		ApiError(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** A raw answer (files, HTML) instead of JSON. */
	static final class Raw {
		final int status;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();

		Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	static final class Req {
		final String method;
		final String path;
		final Map<String, String> query;
		final Map<String, String> headers;
		final byte[] bodyBytes;
		final List<String> args = new ArrayList<String>();
		private JSONObject json;

		Req(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.bodyBytes = body;
		}

		String arg(int i) {
			return args.get(i);
		}

		String body() {
			return new String(bodyBytes, UTF8);
		}

		String header(String name) {
			String v = headers.get(name);
			return v == null ? "" : v;
		}

		String q(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}

		int qi(String name, int def) {
			try {
				return Integer.parseInt(q(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The body as a JSON object ({} when empty); 400 when it is not one. */
		JSONObject json() throws ApiError {
			if (json == null) {
				String b = body().trim();
				if (b.length() == 0) {
					json = new JSONObject();
				} else {
					try {
						json = new JSONObject(b);
					} catch (JSONException e) {
						throw new ApiError(400, "请求格式错误");
					}
				}
			}
			return json;
		}

		JSONArray jsonArray() throws ApiError {
			try {
				return new JSONArray(body().trim());
			} catch (JSONException e) {
				throw new ApiError(400, "请求格式错误");
			}
		}

		/** The user the header "token" belongs to; 401 otherwise. */
		OpoStore.User user() throws ApiError {
			OpoStore.User u = OpoStore.get().userByToken(header("token"));
			if (u == null) {
				throw new ApiError(401, "登录已失效，请重新登录");
			}
			return u;
		}
	}

	// ------------------------------------------------------------------ dispatch

	/** Reads one request from the socket, answers it and closes the connection. */
	private static void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line = readLine(in);
			if (line == null || line.length() == 0) {
				socket.close();
				return;
			}
			String[] parts = line.split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			String h;
			while ((h = readLine(in)) != null && h.length() > 0) {
				int i = h.indexOf(':');
				if (i > 0) {
					headers.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
				}
			}
			OutputStream out = socket.getOutputStream();
			if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF8));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			dispatch(parts[0].toUpperCase(), parts.length > 1 ? parts[1] : "/", headers, body, out);
			out.flush();
		} catch (IOException e) {
			log("connection error: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// gone
			}
		}
	}

	private static void dispatch(String method, String uri, Map<String, String> headers, byte[] body,
			OutputStream os) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		Map<String, String> extraHeaders = null;
		int q = uri.indexOf('?');
		String path = q < 0 ? uri : uri.substring(0, q);
		String rawQuery = q < 0 ? null : uri.substring(q + 1);
		try {
			path = path.replaceAll("/{2,}", "/");
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			Req req = new Req(method, path, parseQuery(rawQuery), headers, body);
			Object result = null;
			boolean found = false;
			boolean pathKnown = false;
			for (Route r : routes) {
				Matcher m = r.pattern.matcher(path);
				if (!m.matches()) {
					continue;
				}
				pathKnown = true;
				if (!r.method.equals("*") && !r.method.equals(method)) {
					continue;
				}
				for (int i = 1; i <= m.groupCount(); i++) {
					req.args.add(m.group(i));
				}
				synchronized (OpoStore.LOCK) {
					result = r.handler.handle(req);
				}
				found = true;
				break;
			}
			if (!found) {
				throw new ApiError(pathKnown ? 405 : 404, (pathKnown ? "不支持的请求方法: " : "没有这个接口: ")
						+ method + " " + path);
			}
			if (result instanceof Raw) {
				Raw raw = (Raw) result;
				status = raw.status;
				type = raw.contentType;
				out = raw.body;
				extraHeaders = raw.headers;
			} else {
				out = (result == null ? "{}" : result.toString()).getBytes(UTF8);
			}
		} catch (ApiError e) {
			status = e.status;
			out = errorBody(e.status, e.getMessage()).getBytes(UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = errorBody(500, "服务器内部错误: " + e).getBytes(UTF8);
		}
		log(method + " " + uri + " -> " + status);
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("Content-Type", type);
		h.put("Content-Length", String.valueOf(out.length));
		h.put("Connection", "close");
		if (extraHeaders != null) {
			h.putAll(extraHeaders);
		}
		StringBuilder sb = new StringBuilder("HTTP/1.1 " + status + " " + reason(status) + "\r\n");
		for (Map.Entry<String, String> e : h.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		sb.append("\r\n");
		os.write(sb.toString().getBytes(UTF8));
		if (!method.equals("HEAD")) {
			os.write(out);
		}
	}

	private static String reason(int status) {
		switch (status) {
			case 200:
				return "OK";
			case 400:
				return "Bad Request";
			case 401:
				return "Unauthorized";
			case 403:
				return "Forbidden";
			case 404:
				return "Not Found";
			case 405:
				return "Method Not Allowed";
			case 409:
				return "Conflict";
			default:
				return "Error";
		}
	}

	/** One header line (ISO-8859-1, without CRLF); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				bos.write(c);
			}
		}
		if (c < 0 && bos.size() == 0) {
			return null;
		}
		return new String(bos.toByteArray(), "ISO-8859-1");
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
			while (true) {
				String size = readLine(in);
				int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while ((size = readLine(in)) != null && size.length() > 0) {
						// trailers
					}
					break;
				}
				copy(in, bos, n);
				readLine(in);
			}
		} else if (headers.get("Content-Length") != null) {
			copy(in, bos, Integer.parseInt(headers.get("Content-Length").trim()));
		}
		return bos.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream bos, int n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int r = in.read(buf, 0, Math.min(buf.length, n));
			if (r < 0) {
				throw new IOException("body cut short");
			}
			bos.write(buf, 0, r);
			n -= r;
		}
	}

	static String errorBody(int status, String msg) {
		try {
			JSONObject o = new JSONObject();
			o.put("code", status);
			o.put("msg", msg);
			return o.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}
}
