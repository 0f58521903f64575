/*
 * Converts a Date, Calendar, parsable date string or Long to epoch milliseconds; null or any other
 * type yields Long.MIN_VALUE.
 */
package com.esri.core.internal.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final long toMillis(Object o) {
        long ret = Long.MIN_VALUE;
        if (o != null) {
            if (o instanceof Date) {
                Date dt = (Date) o;
                ret = dt.getTime();
            } else if (o instanceof Calendar) {
                Calendar cal = (Calendar) o;
                ret = cal.getTimeInMillis();
            } else  if (o instanceof String) {
                String strDate = (String) o;
                // The deprecated Date(String) constructor throws IllegalArgumentException for
                // unparsable text, and that exception reaches the caller.
                Date dt = new Date(strDate);
                ret = dt.getTime();
            } else if (o instanceof Long) {
                ret = (Long) o;
            }
        }
        return ret;
    }
    
}
