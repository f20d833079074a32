/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. It writes one text part per
 * params entry, then one octet-stream part named fieldName/fileName that holds bytes from the
 * stream, then the closing boundary. The result is true only for a 2xx status, and isClientError
 * is always set to its opposite, including on cancel.
 */
package com.android.opo.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

//同步上传一段数据流（multipart/form-data，params为表单字段）；
//分片上传时（params含currentLength）只发currentLength字节。子类可重写isCancelled中止
public class UploadStream {
	private static final String BOUNDARY = "----OPOFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";
	private InputStream in;
	private String url;
	private Map<String, String> params;
	String fileName = "data";
	// 上传没有成功（发送出错或服务器拒绝）
	public boolean isClientError;

	public UploadStream(InputStream in, String url, Map<String, String> params) {
		this.in = in;
		this.url = url;
		this.params = params;
	}

	protected boolean isCancelled() {
		return false;
	}

	public boolean upload(String fieldName) {
		HttpURLConnection conn = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(RequestHandler.getServerURL(url)).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Chunked mode sends the body as it is written, so its length need not be known up
			// front or buffered in memory.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.writeBytes("--" + BOUNDARY + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=utf-8" + LINE_END + LINE_END);
					// Values go out as UTF-8 bytes because writeBytes keeps only the low byte of
					// each char and would mangle non-ASCII text.
					out.write(entry.getValue().getBytes("utf-8"));
					out.writeBytes(LINE_END);
				}
			}
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END)
					.getBytes("utf-8"));
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			// -1 means read to the end of the stream. For example, currentLength 20000 reads 8192,
			// 8192 and then 3616 bytes and stops at 0, leaving the rest of the stream unread.
			long remain = -1;
			if (params != null && params.containsKey("currentLength")) {
				remain = Long.parseLong(params.get("currentLength"));
			}
			byte[] buffer = new byte[8192];
			int len;
			while (remain != 0 && (len = in.read(buffer, 0, remain < 0 ? buffer.length : (int) Math.min(buffer.length, remain))) != -1) {
				// The cancel check comes after a read and before the write; the connection is
				// still disconnected in finally.
				if (isCancelled()) {
					isClientError = true;
					return false;
				}
				out.write(buffer, 0, len);
				if (remain > 0) {
					remain -= len;
				}
			}
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();
			// The reply is read only here, after the whole body has been sent.
			int status = conn.getResponseCode();
			success = status >= 200 && status < 300;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		isClientError = !success;
		return success;
	}
}
