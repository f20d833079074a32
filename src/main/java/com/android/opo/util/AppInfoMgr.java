/*
 * Holds device and app facts for the whole process as a single instance. init builds it once from
 * a Context: display metrics, screen size, the channel id inside the installed APK, the package
 * version and the push token. get returns that instance, or null before init. The other methods
 * work from these values and the stored Context: dp/px conversion, network checks, the Wi-Fi IP,
 * placeholder colours, album cover sizes and storage totals.
 */
package com.android.opo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.opo.R;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfoMgr {
    public String versionName = "";
    public String phoneNum = "";
    public String imsi = "";
    public String imei = "";
    public String appName = "";
    public String pushToken = "";
    /**
     * These defaults stand until the constructor runs; fid is then replaced by the channel id.
     */
    public String cid = "1";
    public String fid = "0";
    public int screenWidth;
    public int screenHeight;
    public int densityDpi;
    public float density;
    /**
     * Taken from Display.getSize on API 13 and above; otherwise 0.
     */
    public int ratioWidth;
    public int ratioHeight;
    private int globalThemeVerCode = 0;

    public int getGlobalThemeVerCode() {
        return this.globalThemeVerCode;
    }

    private final String TAG = AppInfoMgr.class.getSimpleName();
    /**
     * Set once by init; get returns null until then.
     */
    private static AppInfoMgr _instance = null;
    private PackageManager mPackMgr;
    private PackageInfo mPackInfo;
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    public int versionCode;
    /**
     * These six colours are cycled by getPicLoadingColor.
     */
    private final int[] PIC_LOADING_COLORS = new int[]{R.color.pic_loading_1,
            R.color.pic_loading_2, R.color.pic_loading_3,
            R.color.pic_loading_4, R.color.pic_loading_5, R.color.pic_loading_6};

    @SuppressLint("NewApi")
    private AppInfoMgr(Context pContext) {
        // This Context is kept and used by every later lookup for the life of the instance.
        this.mContext = pContext;
        this.mDisplayMetrics = pContext.getResources().getDisplayMetrics();
        this.globalThemeVerCode = 102;
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = this.mDisplayMetrics.widthPixels;
        this.screenHeight = this.mDisplayMetrics.heightPixels;
        this.densityDpi = this.mDisplayMetrics.densityDpi;
        this.density = this.mDisplayMetrics.density;
        // Display.getSize needs API 13, so older devices keep ratio sizes of 0.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            this.ratioWidth = size.x;
            this.ratioHeight = size.y;
        } else {
            this.ratioWidth = 0;
            this.ratioHeight = 0;
        }
        this.fid = getChannelFM();
        Log.d(TAG, "fid:" + this.fid);
        Log.d(TAG, "screenWidth:" + this.screenWidth + ",screenHeight:" + this.screenHeight);
        // If the package lookup fails, versionName stays "" and versionCode stays 0.
        try {
            this.mPackMgr = pContext.getPackageManager();
            this.mPackInfo = this.mPackMgr.getPackageInfo(pContext.getPackageName(), 0);
            this.versionName = this.mPackInfo.versionName;
            this.versionCode = this.mPackInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.pushToken = XGPushConfig.getToken(pContext);
    }

    // Reads the channel id from a META-INF/mtchannel_<id> entry in the installed APK.
    private String getChannelFM() {
        String ret = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(this.mContext.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                // The first entry that starts with this prefix wins.
                if (entryName.startsWith("META-INF/mtchannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the archive whether the scan succeeded or threw.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // "META-INF/mtchannel_abc" splits into ["META-INF/mtchannel", "abc"] and gives "abc". When
        // no entry is found, ret is "", which splits into one element, so the result is "0". Only
        // the text between the first and second underscore is returned.
        String[] split = ret.split("_");
        return split != null && split.length >= 2 ? split[1] : "0";
    }

    public static void init(Context pContext) {
        // Later calls keep the first instance and ignore their Context.
        if (_instance == null) {
            _instance = new AppInfoMgr(pContext);
        }
    }

    public static AppInfoMgr get() {
        return _instance;
    }

    public int convertDip2Px(int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 and 15 dip give 22.5
        // + 0.5, which is 23.
        return (int) ((this.density * ((float) dip)) + 0.5f);
    }

    public int convertPx2Dip(int px) {
        // Integer division truncates: 45 px at 240 dpi gives 7200 / 240, which is 30 dip.
        return (px * 160) / this.densityDpi;
    }

    public boolean isConnected() {
        boolean netConnected = false;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) this.mContext.getSystemService("connectivity");
            if (connectMgr != null) {
                NetworkInfo info = connectMgr.getActiveNetworkInfo();
                // True only when an active network exists, reports connected and is in the
                // CONNECTED state. Any exception leaves the result false.
                if (!(info == null || !info.isConnected() || info.getState() != NetworkInfo.State.CONNECTED)) {
                    netConnected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netConnected;
    }

    public boolean isCanConnected(Context context) {
        if (context == null) {
            return false;
        }
        // The context argument is only null-checked; the lookup uses the stored mContext.
        ConnectivityManager connectMgr = (ConnectivityManager) this.mContext.getSystemService("connectivity");
        // Type 1 is Wi-Fi and type 0 is mobile. When Wi-Fi info exists, its availability alone
        // decides, and mobile is not consulted.
        NetworkInfo mWiFiNetworkInfo = connectMgr.getNetworkInfo(1);
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isAvailable();
        }
        NetworkInfo mMobileNewWorkInfo = connectMgr.getNetworkInfo(0);
        if (mMobileNewWorkInfo != null) {
            return mMobileNewWorkInfo.isAvailable();
        }
        return false;
    }

    private String intToIp(int i) {
        return new StringBuilder(String.valueOf(i & 255)).append(".").append((i >> 8) & 255).append(".").append((i >> 16) & 255).append(".").append((i >> 24) & 255).toString();
    }

    public String getIP() {
        String IP = null;
        WifiManager wifiManager = (WifiManager) this.mContext.getSystemService("wifi");
        // Returns null when Wi-Fi is disabled.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            IP = intToIp(wifiInfo.getIpAddress());
        }
        return IP;
    }

    public int getPicLoadingColor(int pos) {
        // pos wraps modulo six, so pos 7 uses the second colour.
        return this.mContext.getResources().getColor(this.PIC_LOADING_COLORS[pos % this.PIC_LOADING_COLORS.length]);
    }

    public Point getLifeAlbumCoverSize() {
        int padding = this.mContext.getResources().getDimensionPixelSize(R.dimen.home_album_padding);
        // Full width less the padding on both sides, at a 2.06:1 ratio. For a 1080 px screen with
        // 20 px padding, that is 1040 by 504.
        int width = get().screenWidth - (padding * 2);
        int height = (int) (((float) width) / 2.06f);
        return new Point(width, height);
    }

    public Point getGroupAlbumCoverSize() {
        int padding = this.mContext.getResources().getDimensionPixelSize(R.dimen.home_album_padding);
        // Two columns share the width left after three paddings. For 1080 px and 20 px padding,
        // that is 510 wide and 510 / 1.19, or 428, high.
        int width = (get().screenWidth - (padding * 3)) / 2;
        return new Point(width, (int) (((double) width) / 1.19d));
    }

    public String getPhoneName() {
        return Build.MODEL;
    }

    public String[] getMemoryInfo() {
        File path;
        // External storage is measured when it is mounted; otherwise the data directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = null;
        }
        if (path == null) {
            path = Environment.getDataDirectory();
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = (long) stat.getBlockSize();
        long totalBlocks = (long) stat.getBlockCount();
        long availableBlocks = (long) stat.getAvailableBlocks();
        // Block counts are multiplied in long before formatting. The array is {total, available}.
        String totalMemory = Formatter.formatFileSize(this.mContext, totalBlocks * blockSize);
        String availableMemory = Formatter.formatFileSize(this.mContext, availableBlocks * blockSize);
        return new String[]{totalMemory, availableMemory};
    }
}
