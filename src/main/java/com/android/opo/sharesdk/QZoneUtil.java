/*
 * Declares an empty class with no fields or methods.
 */
package com.android.opo.sharesdk;

public class QZoneUtil {
}
