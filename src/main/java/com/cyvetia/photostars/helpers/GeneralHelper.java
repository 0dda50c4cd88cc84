/*
 * Holds one static date-difference helper.
 */
package com.cyvetia.photostars.helpers;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class GeneralHelper {

    /** Time from "from" to "to" in the given unit (negative when "to" is earlier). */
    public static long getDateDiff(DateTime from, DateTime to, TimeUnit unit) {
        long diffInMillis = to.getMillis() - from.getMillis();
        // convert truncates toward zero: 90,000 ms in MINUTES gives 1, and -90,000 ms gives -1.
        return unit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

}
