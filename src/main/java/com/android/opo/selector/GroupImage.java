package com.android.opo.selector;

import com.android.opo.home.Picture;

/**
 * One folder (or city) of local pictures: its name, cover and count. Lists sort by count,
 * largest first, so the "all" folder, which counts every picture, comes first.
 */
public class GroupImage implements Comparable<GroupImage> {
    public String folderName;
    public Picture picture = new Picture();
    public int imageCounts;
    public String topImageDetailPath;
    // 封面的旋转角度,-1表示未读取
    public int degree = -1;

    @Override
    public int compareTo(GroupImage another) {
        return another.imageCounts - imageCounts;
    }
}
