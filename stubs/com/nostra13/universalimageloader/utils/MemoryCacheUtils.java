/*
 * Stands in for Universal-Image-Loader 1.9.5's MemoryCacheUtils (replacing the served class, as
 * target/classes comes first on the class path), with the two members the library calls. The only
 * change: the comparator behind denyCacheImageMultipleSizesInMemory() (which the app configures)
 * folds only the keys generateKey makes ("<uri>_<width>x<height>") to their URI. The app's own cache
 * keys (a fileId such as "f1", or "f1_thumb") are compared whole: 1.9.5 cut every key at its last
 * "_", which throws for a key without one and would make "f1_thumb" and "f1_cover" one picture.
 */
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Comparator;

public final class MemoryCacheUtils {

    private static final String URI_AND_SIZE_SEPARATOR = "_";
    private static final String WIDTH_AND_HEIGHT_SEPARATOR = "x";

    private MemoryCacheUtils() {
    }

    public static String generateKey(String imageUri, ImageSize targetSize) {
        return new StringBuilder(imageUri).append(URI_AND_SIZE_SEPARATOR).append(targetSize.getWidth())
                .append(WIDTH_AND_HEIGHT_SEPARATOR).append(targetSize.getHeight()).toString();
    }

    public static Comparator<String> createFuzzyKeyComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return imageUri(key1).compareTo(imageUri(key2));
            }
        };
    }

    private static String imageUri(String key) {
        return key.matches(".*_\\d+x\\d+") ? key.substring(0, key.lastIndexOf(URI_AND_SIZE_SEPARATOR)) : key;
    }
}
