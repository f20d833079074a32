/*
 * Downloads the URL, resolved through RequestHandler.getServerURL, into path on the calling
 * thread, after creating the parent directories. Only a 2xx reply is written. isCancelled is
 * checked before each buffer is written, and a cancel, an IO error or a non-2xx status returns
 * false.
 */
package com.android.opo.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//同步下载url到本地文件，子类可重写isCancelled中止
public class DownloadFile {
	private String url;
	private String path;

	public DownloadFile(String url, String path) {
		this.url = url;
		this.path = path;
	}

	protected boolean isCancelled() {
		return false;
	}

	public boolean download() {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(RequestHandler.getServerURL(url)).openConnection();
			int status = conn.getResponseCode();
			if (status >= 200 && status < 300) {
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (isCancelled()) {
						break;
					}
					out.write(buffer, 0, len);
				}
				// Checked again after the loop, so a cancel at the last read still reports
				// failure.
				success = !isCancelled();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			OPODownloader.close(in, out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// out is only non-null once the file was opened, so a partial file is deleted while a
		// non-2xx reply leaves an existing file alone.
		if (!success && out != null) {
			file.delete();
		}
		return success;
	}
}
