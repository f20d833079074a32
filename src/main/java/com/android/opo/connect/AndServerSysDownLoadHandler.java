/*
 * Sends a file from the disk cache directory named by the key query and then deletes it, so each
 * key can be fetched once; the key is the zip name returned by the download info handler.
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

public class AndServerSysDownLoadHandler extends AndServerBaseHandler {


    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> map = HttpRequestParser.parse(request);
        String key = map.get("key");
        // keep only the file name so the key cannot leave the cache directory
        if (key != null) {
            key = new File(key).getName();
        }
        String filePath = FileMgr.getDiskFileCacheDir(this.context,"") + File.separator + key;
        // The stream is opened before the file is deleted; on Android's Linux file system the open
        // stream can still read the removed file, and a missing file throws FileNotFoundException
        // out of handle.
        FileInputStream inputStream = new FileInputStream(filePath);
        if(new File(filePath).exists()){
            new File(filePath).delete();
        }
        response.setEntity(new InputStreamEntity(inputStream, inputStream.available()));

    }

}
