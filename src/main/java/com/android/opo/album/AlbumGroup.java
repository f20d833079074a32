/*
 * A dated list group whose time string "year-month-day" is turned into a localized label that
 * leaves out the year for the current year. Equality and hashing both use time alone.
 */
package com.android.opo.album;

import android.content.Context;

import com.android.opo.OPONode;
import com.android.opo.R;

public class AlbumGroup extends OPONode {
	
	public String time;
	
	public String getFinalTime(Context context, int currYear) {
		// Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException.
		String[] curDate = time.split("-");
		int[] intCurDate = 
			{Integer.parseInt(curDate[0]), Integer.parseInt(curDate[1]), 
				Integer.parseInt(curDate[2])};
		String time = context.getString(R.string.format_m_d, 
				intCurDate[1], intCurDate[2]);
		
		if (intCurDate[0] != currYear) 
			time = context.getString(R.string.format_y_m_d, 
					intCurDate[0], intCurDate[1], intCurDate[2]);
		return time;
	}
	
	public boolean equals(Object o) {
		// A null time on this group throws NullPointerException here and in hashCode.
		if (o == null || !(o instanceof AlbumGroup)) return false;
		AlbumGroup group = (AlbumGroup) o;
		return group.time.equals(this.time)? true : false;
	}
	
	public int hashCode() {
		return time.hashCode();
	}
	
}
