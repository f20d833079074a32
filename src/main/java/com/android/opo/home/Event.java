/*
 * Holds the fields shared by every home-screen item and orders items newest first by their sort
 * time, so sorting a list of them puts the latest entry at the top.
 */
package com.android.opo.home;

import com.android.opo.OPONode;

import java.io.Serializable;

public class Event extends OPONode implements Serializable, Comparable<Event> {

	private static final long serialVersionUID = 1L;

	public String id = ""; // 包括时光记和共享相册,以及空间作品，所有Event的统一Id
	
	public String name = "";

	public int type; // 1：时光记 ；2：相册 ；3：空间他人时光记
	
	public int time; // 排序所用的时间
	
	public String picURL = ""; // 当前文档的封面图的URL
	
	public String picFileId = ""; // 当前文档的封面图的文件Id
	
	public String desc = ""; // 时光记/相册描述
	
	public static final int TYPE_ONE_LIFE = 1;
	public static final int TYPE_ONE_METRE = 2;
	public static final int TYPE_ONE_LIFE_OTHERS = 3;

	// 按时间倒序排列
	@Override
	public int compareTo(Event another) {
		// A larger time sorts earlier, e.g. times 200 and 100 compare as -1, so 200 is placed
		// first; equal times return 0.
		if (this.time > another.time) {
			return -1;
		} else if (this.time < another.time) {
			return 1;
		}
		return 0;
	}

}
