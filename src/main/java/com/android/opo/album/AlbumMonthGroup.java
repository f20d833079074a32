/*
 * Formats a "year-month" time as a month label, prefixed with the year when it differs from
 * currYear.
 */
package com.android.opo.album;

import android.content.Context;

import com.android.opo.R;

public class AlbumMonthGroup extends AlbumGroup {
	
	public String getFinalTime(Context context, int currYear) {
		String[] curDate = time.split("-");
		// Only the first two parts are parsed, so a day part, if present, is ignored.
		int[] intCurDate = 
			{Integer.parseInt(curDate[0]), Integer.parseInt(curDate[1])};
		String time = intCurDate[1] + context.getString(R.string.month);
		if (intCurDate[0] != currYear) 
			time = intCurDate[0] + context.getString(R.string.year) + 
				time;
		return time;
	}
	
}
