package com.android.opo.test;

import android.app.Activity;

/**
 * Base of the test activities ActivityB/C/D (nothing starts them).
 */
public class ActivityA extends Activity {
}
