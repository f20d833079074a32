/*
 * Opens the file and streams it through an UploadStream whose isCancelled asks this object's
 * isCancelled, so a subclass can stop the transfer between buffers. The multipart part is named
 * after the file. The input stream is closed in every case, and false is returned if the file
 * cannot be opened.
 */
package com.android.opo.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

//同步上传一个文件（multipart/form-data，params为表单字段），子类可重写isCancelled中止
public class UploadFile {
	private File file;
	private String url;
	private Map<String, String> params;

	public UploadFile(String path, String url, Map<String, String> params) {
		this(new File(path), url, params);
	}

	public UploadFile(File file, String url, Map<String, String> params) {
		this.file = file;
		this.url = url;
		this.params = params;
	}

	protected boolean isCancelled() {
		return false;
	}

	public boolean upload(String fieldName) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			UploadStream uploader = new UploadStream(in, url, params) {
				@Override
				protected boolean isCancelled() {
					return UploadFile.this.isCancelled();
				}
			};
			uploader.fileName = file.getName();
			return uploader.upload(fieldName);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			OPODownloader.close(in, null);
		}
	}
}
