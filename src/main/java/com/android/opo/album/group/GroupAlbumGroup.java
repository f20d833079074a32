/*
 * Album group whose identity is its time, its owner id and an index. hashCode hashes the
 * concatenation of those same three values, so groups that are equal always share a hash code.
 */
package com.android.opo.album.group;

import com.android.opo.album.AlbumGroup;
import com.android.opo.home.Picture;

public class GroupAlbumGroup extends AlbumGroup {
    public String userId;
    public int index;// 防止时间相同的图片 添加index字段
    public Picture header; // 拥有者头像信息
    public String username = "";

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupAlbumGroup)) {
            return false;
        }
        GroupAlbumGroup oa = (GroupAlbumGroup) o;
        if (oa.time.equals(time) && oa.userId.equals(userId) && oa.index == index) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (time + userId + index).hashCode();
    }

}
