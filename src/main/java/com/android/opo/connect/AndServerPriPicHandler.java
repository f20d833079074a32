/*
 * Serves one picture from the private album as a JPEG body at quality 80. The password from the
 * query selects the private album rows through the shared handler, and each row is turned into an
 * AlbumDoc. The row whose detail picture url equals fileId is read from the user's privacy folder,
 * scaled toward the requested size and turned by its stored degree.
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
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerPriPicHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> map = HttpRequestParser.parse(request);
        String pwd = map.get("privPw");
        String fileId = map.get("fileId");
        int width = 0;
        int height = 0;
        // Both sizes stay 0 when missing or not a number; if only height fails, width keeps its
        // parsed value, and the sampled decode gets whatever was read.
        try {
            width = Integer.valueOf(map.get("width"));
            height = Integer.valueOf(map.get("height"));
        } catch (Exception e) {

        }
        Cursor cursor = handler.getCursor(pwd);
        // The loop does not stop at a match, so every matching row sets the entity again and the
        // last one wins; with no match no entity is set.
        while (cursor.moveToNext()) {
            AlbumDoc doc = handler.getDayDocByCursor(cursor, pwd);
            if(doc.detailPic.url.equals(fileId)){
                String localPath = FileMgr.getPrivacyAlbumDocDir(this.context, UserMgr.get().uInfo.userId, pwd) + File.separator + doc.detailPic.url;
                if(new File(localPath).exists()){
                    Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(localPath, width, height);
                    if(bitmap != null){
                        int degree = doc.degree;
                        if(degree > 0){
                            bitmap = OPOTools.rotateBitmap(bitmap, degree);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                        response.setEntity(new InputStreamEntity(isBm, isBm.available()));
                        bitmap.recycle();
                    }
                }
            }
        }
        cursor.close();
    }
}
