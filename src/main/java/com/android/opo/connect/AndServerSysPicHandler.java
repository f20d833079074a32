/*
 * Sends a sized thumbnail of a media store photo, or of a video's first frame, as a JPEG at
 * quality 60, and logs the time spent. The query gives fileId, the path, fileType, 1 for video,
 * and the wanted width and height, and only a path that FileMgr.isMediaFile accepts is read. A
 * video's frame is made once and kept under video_img_cache, named by the path's hashCode, and the
 * cached image is then decoded like a photo.
 */
package com.android.opo.connect;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerSysPicHandler extends AndServerBaseHandler {
    private static final String TAG = AndServerSysPicHandler.class.getSimpleName();

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        long startTime = System.currentTimeMillis();
        Map<String, String> map = HttpRequestParser.parse(request);
        String fileId = map.get("fileId");
        String fileType = null;
        int width = 0;
        int height = 0;
        int ftype = 0;
        // ftype stays 0, a photo, when the value is missing or not a number.
        try {
            fileType = map.get("fileType");
            ftype = Integer.valueOf(map.get("fileType"));
        }catch (Exception e){

        }
        // Sizes default to 0 when unreadable; if only height fails, width keeps its parsed value.
        try {
            width = Integer.valueOf(map.get("width"));
            height = Integer.valueOf(map.get("height"));
        }catch (Exception e){

        }
        // only a photo or video of the phone's media store is sent
        if(FileMgr.isExistSDCard() && FileMgr.isMediaFile(this.context.getContentResolver(), fileId, ftype == 1)) {
            if (ftype == 1) {
                String filePath = FileMgr.getDiskFileCacheDir(this.context, "video_img_cache") + File.separator + fileId.hashCode();
                // Later requests for the same video reuse the saved frame.
                if (!new File(filePath).exists()) {
                    Bitmap bitmap = OPOTools.getVideoThumbnail(fileId);
                    OPOTools.saveBitmap(this.context, bitmap, filePath);
                }
                fileId = filePath;
            }

            if (new File(fileId).exists()) {
                Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(fileId, width, height);
                // A null decode leaves the response with no body.
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                    response.setEntity(new InputStreamEntity(isBm, isBm.available()));
                    bitmap.recycle();
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG,"耗时："+(endTime - startTime));

    }

}
