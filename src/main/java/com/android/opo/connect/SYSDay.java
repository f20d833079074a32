/*
 * Plain data for one listed item: file id, time, size, type and video duration.
 */
package com.android.opo.connect;

/**
 * 按天列出的一张系统或隐私相册图片(视频),供PC端浏览
 */
public class SYSDay {
    public String fileId;
    public long time;
    public int width;
    public int height;
    public int fileType;//0图片,1视频
    public long duration;
}
