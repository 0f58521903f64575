/*
 * Static helpers that treat null and zero-length arrays as empty, join elements with a delimiter,
 * and test strings for being null or whitespace only.
 */
package com.esri.core.internal.util;

public class ArrayUtils {
    
    public static final <T> boolean isEmpty(T[] arr) {
        return arr == null || arr.length == 0;
    }
    
    public static final boolean isEmpty(int[] arr) {
        return arr == null || arr.length == 0;
    }
    
    public static final <T> String join(T[] arr, String delim) {
        if (isEmpty(arr)) return "";
        StringBuilder retBuilder = new StringBuilder();
        int idx = 0;
        for (T each : arr) {
            // delim precedes every element but the first: {a, b} with "," gives a,b.
            retBuilder.append(idx++ == 0 ? "" : delim).append(String.valueOf(each));
        }
        return retBuilder.toString();
    }
    
    public static final String join(int[] arr, String delim) {
        if (isEmpty(arr)) return "";
        int maxIdx = arr.length-1;
        StringBuilder b = new StringBuilder();
        // Returns after the last element, so there is no trailing delimiter: {1, 2} with "-" gives
        // 1-2.
        for (int i=0; ; i++) {
            b.append(arr[i]);
            if (i == maxIdx)
                return b.toString();
            b.append(delim);
        }
    }
    
    
    public static final boolean isBlank(String str) {
        if (str == null || str.trim().length() <= 0) return true;
        return false;
    }

}
