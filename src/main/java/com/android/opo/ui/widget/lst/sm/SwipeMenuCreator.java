/*
 * Single-method callback that is handed a SwipeMenu to act on.
 */
package com.android.opo.ui.widget.lst.sm;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
	
}
