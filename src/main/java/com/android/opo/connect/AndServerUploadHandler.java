/*
 * Handles a PC upload of one picture. It reads the fileName parameter and writes the request body
 * under that name in the picture download directory. It then asks the media scanner to index the
 * file, broadcasts act.home_upload and answers with a success JSON.
 */
package com.android.opo.connect;

import android.content.Intent;
import android.media.MediaScannerConnection;

import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

/**
 * PC端把一张图片传到手机:POST包体为文件内容,?fileName=为文件名,保存到手机相册目录
 */
public class AndServerUploadHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> map = HttpRequestParser.parse(request);
        String fileName = map.get("fileName");
        // A missing fileName, or a request without a body entity, gets 400 with an error message
        // before any file is created.
        if (fileName == null || !(request instanceof HttpEntityEnclosingRequest)) {
            response(HttpStatus.SC_BAD_REQUEST, setResultError("参数错误").toString(), response);
            return;
        }
        // keep only the file name so the upload cannot leave the picture directory
        fileName = new File(fileName).getName();
        File file = new File(FileMgr.getPictureDownPath(), fileName);
        HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
        // A file with the same name is overwritten. If writing the entity throws, the stream is
        // still closed and the IOException goes on to the caller.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            entity.writeTo(fos);
        } finally {
            fos.close();
        }
        // Scanning the new path lets the media store list the picture.
        MediaScannerConnection.scanFile(this.context, new String[]{file.getAbsolutePath()}, null, null);
        Intent intent = new Intent("act.home_upload");
        this.context.sendBroadcast(intent);
        response(HttpStatus.SC_OK, setResultOK().toString(), response);
    }
}
