/*
 * Stand-in for com.umeng.socialize.Config of the Umeng share SDK (not served): whether the SDK shows
 * its own progress dialog, and that dialog.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static boolean dialogSwitch = true;
    public static Dialog dialog;
}
