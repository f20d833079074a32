/*
 * Serves a file from the disk cache directory named by the key query parameter, as the archive key
 * returned by the download-info handler. The file is opened, then deleted, then streamed, so each
 * key can be fetched once.
 */
package com.android.opo.connect;

import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerPriDownLoadHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> params = HttpRequestParser.parse(request);
        String fileName = params.get("key");
        // keep only the last path segment so the key cannot leave the cache dir
        if (fileName != null)
            fileName = new File(fileName).getName();
        // A null key still builds a path ending in "null", which fails to open below.
        String mPath = FileMgr.getDiskFileCacheDir(this.context,"") + File.separator + fileName;
        // Opened before the delete so the stream already holds the file when its name is removed;
        // a missing file throws FileNotFoundException out of handle.
        FileInputStream fileInputStream = new FileInputStream(mPath);
        if(new File(mPath).exists())
            new File(mPath).delete();
        InputStreamEntity entity = new InputStreamEntity(fileInputStream, fileInputStream.available());
        response.setEntity(entity);
    }
}
