/*
 * Returns one privacy-album image as a JPEG scaled to the requested width and height. It finds the
 * item by scanning handler's cursor for the row whose detailPic url equals fileId. The image is
 * rotated by the stored degree before encoding. Any failure during decoding or encoding turns the
 * reply into 500; if no row matches or the file is missing, no body is set.
 */
package com.android.opo.connect;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerPriDetailsPicHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> params = HttpRequestParser.parse(request);
        String mPass = params.get("privPw");
        String url = params.get("fileId");
        int mWidth = 0;
        int mHeight = 0;
        // If width or height is absent or not a number, parsing stops and the unparsed value stays
        // 0; a good width with a bad height gives width N, height 0.
        try{
            mWidth = Integer.valueOf(params.get("width"));
            mHeight = Integer.valueOf(params.get("height"));
        }catch (Exception e)
        {

        }
        //获取某图片的信息
        Cursor cursor = handler.getCursor(mPass);
        // The scan does not stop at the first match; every row is read.
        while (cursor.moveToNext()) {
            AlbumDoc doc = handler.getDayDocByCursor(cursor, mPass);
            if(doc.detailPic.url.equals(url)) {
                String mPath = FileMgr.getPrivacyAlbumDocDir(this.context, UserMgr.get().uInfo.userId, mPass) + File.separator
                        + doc.detailPic.url;
                if (new File(mPath).exists()) {
                    try {
                        // A null bitmap leaves the response without a body and without an error
                        // status.
                        Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(mPath, mWidth, mHeight);
                        if (bitmap != null) {
                            int degree = doc.degree;
                            if (degree > 0)
                                bitmap = OPOTools.rotateBitmap(bitmap, degree);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Quality 100 re-encodes at full JPEG quality, so the body size
                            // follows the scaled dimensions, not the source file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                            // The whole JPEG is buffered in memory first, so available() gives its
                            // exact length.
                            response.setEntity(new InputStreamEntity(isBm, isBm.available()));
                            bitmap.recycle();
                        }
                    }catch (Throwable e)
                    {
                        // Catching Throwable also covers OutOfMemoryError from decoding a large
                        // image.
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }
                }
            }
        }
        cursor.close();
    }
}
