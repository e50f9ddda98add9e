/*
 * Local-time formatting for stored records and the same-day check of the popup counter.
 */
package com.lanrato.riversdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The time as yyyy-MM-dd HH:mm:ss, which sorts as text in time order.
     */
    public static String getFormatTime(long timeMillis) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(timeMillis));
    }

    public static String geCurrentFormatTime() {
        return getFormatTime(System.currentTimeMillis());
    }

    /**
     * Whether the moment falls on the current local calendar day.
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
