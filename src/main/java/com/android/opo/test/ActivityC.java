/*
 * Activity with no behaviour of its own; creation is handled entirely by ActivityA's onCreate.
 */
package com.android.opo.test;

import android.os.Bundle;

public class ActivityC extends ActivityA{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
