/*
 * Starts the system package installer for a downloaded APK file by sending a VIEW intent with the
 * APK MIME type through the stored Context.
 */
package com.android.opo.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallApk {

    private Context mContext;

    public InstallApk(Context pContext) {
        mContext = pContext;
    }

    public void install(String pAPKFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(pAPKFilePath)), "application/vnd.android.package-archive");
        // NEW_TASK is required when the stored Context is not an Activity; without it
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * Unlike the path overload, this sets no NEW_TASK flag, so it needs an Activity context.
     */
    public void install(File pAPKFile) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setDataAndType(Uri.fromFile(pAPKFile), "application/vnd.android.package-archive");
        mContext.startActivity(mIntent);
    }
    
}
