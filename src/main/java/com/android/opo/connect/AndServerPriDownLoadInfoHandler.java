/*
 * Packs selected privacy-album files into a zip in the disk cache and replies with the key that
 * AndServerPriDownLoadHandler accepts. It looks up each requested id, temporarily renames the
 * found files to dated sequence names so entries in the zip are ordered and readable, builds the
 * zip, and then renames every file back. pathArr and oldArr are kept index-aligned so the restore
 * pass can pair each new name with its old one.
 */
package com.android.opo.connect;

import android.database.Cursor;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPriDownLoadInfoHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String result = HttpRequestParser.getContentForPost(request);
        String [] fileIds = new String[]{};
        String privPw = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            privPw = jsonObject.getString("privPw");
            String tmp_FileIds = jsonObject.getString("fileIds");
            fileIds = tmp_FileIds.split(",");
        } catch (JSONException e) {
            // On a bad body the id list stays empty and privPw stays "", so no files are zipped.
            e.printStackTrace();
        }
        List<String> pathArr = new ArrayList<>();
        List<String> oldArr = new ArrayList<>(); // 用来备份文件名称,防止打包之前名称错乱,打包完毕之后再重新换回去
        Cursor cursor = handler.getCursor(privPw);
        for (String mid : fileIds) {
            // The cursor is rewound for each id so every id searches all rows; the break stops at
            // the first existing match.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AlbumDoc doc = handler.getDayDocByCursor(cursor, privPw);
                if (doc.detailPic.url.equals(mid)) {
                    String mPath = FileMgr.getPrivacyAlbumDocDir(this.context, UserMgr.get().uInfo.userId, privPw) + File.separator
                            + doc.detailPic.url;
                    if(new File(mPath).exists()) {
                        oldArr.add(mPath);
                        pathArr.add(mPath);
                        cursor.moveToPosition(-1);
                        break;
                    }
                }
            }
        }
        cursor.close();
        // Seconds since the epoch, used both for the dated name prefix and for the key.
        int curTime = (int) (System.currentTimeMillis() / 1000);
        String timeStr = OPOTools.convertTimeStamp2TimeStr(curTime, "yyyyMMdd-");
        // 对所有的文件进行重命名
        String mRename = "";
        for (int i = 0; i < pathArr.size(); i++)
        {
            mRename = pathArr.get(i);
            File curFile = new File(mRename);
            // Strips the file name from the path to leave its directory; replace removes every
            // occurrence of that name, not only the last segment.
            String mBase = mRename.replace(curFile.getName(), "");
            // Zero-pads to three digits: i=0 gives prefix+"001.png", i=9 gives "010.png", i=99
            // gives "100.png".
            if(i < 9)
                mRename = mBase + timeStr + "00" + (i + 1) + ".png";
            else if(i < 99)
                mRename = mBase + timeStr + "0" + (i + 1) + ".png";
            else
                mRename = mBase + timeStr + (i + 1) + ".png";
            // pathArr takes the new name whether or not renameTo succeeded.
            curFile.renameTo(new File(mRename));
            pathArr.set(i, mRename);
        }
        // 创建一个zip压缩包
        String mKey = String.valueOf(String.valueOf(curTime).hashCode());
        // If MakeZip returns false, no status or body is set.
        if(FileMgr.MakeZip(pathArr, FileMgr.getDiskFileCacheDir(this.context,"") + File.separator + mKey))
            response(200, getJsonObj(mKey), response);
        // 所有pathArr中的名称换回原名称
        String preZipName = "";
        // Runs whether or not the zip was made, so files always go back to the names stored in
        // oldArr.
        for (int i = 0; i < pathArr.size(); i++)
        {
            mRename = pathArr.get(i);
            File curFile = new File(mRename);
            preZipName = oldArr.get(i);
            curFile.renameTo(new File(preZipName));
        }
    }

    private String getJsonObj(String key)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
