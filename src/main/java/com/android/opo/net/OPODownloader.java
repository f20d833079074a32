/*
 * AsyncTask form of the same download. doInBackground streams the URL to path in 8 KB reads and
 * publishes progress only when the whole percent changes. It returns true only for a complete 2xx
 * download that was not cancelled. After a failure that happens once the file is opened, the file
 * is deleted. close is also used by DownloadFile.
 */
package com.android.opo.net;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//异步下载url到本地文件，进度按百分比发布，结果为是否成功
public class OPODownloader extends AsyncTask<Void, Integer, Boolean> {
	private String url;
	private String path;

	public OPODownloader(String url, String path) {
		this.url = url;
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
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
				long total = conn.getContentLength();
				long count = 0;
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				int percent = -1;
				while ((len = in.read(buffer)) != -1) {
					if (isCancelled()) {
						break;
					}
					out.write(buffer, 0, len);
					count += len;
					// Progress needs a known length; getContentLength gives -1 without that
					// header, so nothing is published. Example: 1,000,000 of 4,000,000 bytes gives
					// 25, published once.
					if (total > 0 && (int) (count * 100 / total) != percent) {
						percent = (int) (count * 100 / total);
						publishProgress(percent);
					}
				}
				success = !isCancelled();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in, out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!success && out != null) {
			file.delete();
		}
		return success;
	}

	/**
	 * Either stream may be null; an IOException while closing is only printed.
	 */
	static void close(InputStream in, OutputStream out) {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
