package com.android.opo.ui.dialog;

/**
 * Array helper of the date picker dialog.
 */
public class CVArrays {

    /**
     * Copies original[from..to), padding with null where to passes the end, like
     * java.util.Arrays.copyOfRange.
     */
    public static String[] copyOfRange(String[] original, int from, int to) {
        int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        String[] copy = new String[newLength];
        System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
        return copy;
    }
}
