/*
 * Counts the positions at which two 64-element string arrays differ, a Hamming distance, comparing
 * entries with TextUtils.equals; returns -1 unless both arrays hold exactly 64 entries.
 */
package com.android.opo.clearlike;

import android.text.TextUtils;

public class ClearLikeUtils {

	public static int HanmingDistance(String[] duplicate_filter1, String[] duplicate_filter2) {
		int diff_cnt = 0;
		int cnt = duplicate_filter1.length;
		if (cnt == 64 && duplicate_filter2.length == 64) {
			for (int i = 0; i < cnt; i++) {
				if (!TextUtils.equals(duplicate_filter1[i], duplicate_filter2[i])) {
					diff_cnt++;
				}
			}
			return diff_cnt;
		} else {
			return -1;
		}
	}
}
