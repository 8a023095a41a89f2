package com.jalleno.promoincloud.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date comparisons by calendar day, ignoring the time of day.
 */
public class DateUtils {

    /**
     * True when date1 falls on an earlier day than date2.
     */
    public static boolean isBeforeDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR))
            return cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR);
        return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR);
    }
}
