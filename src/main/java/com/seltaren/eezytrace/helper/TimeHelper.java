package com.seltaren.eezytrace.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time Helper.
 */
public final class TimeHelper {

    private TimeHelper() {
    }

    /**
     * @return the current date of the tablet.
     */
    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Clears the time of the given calendar (midnight of its day) and returns it.
     */
    public static Calendar setCalendarWithoutTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * @return the date written with the given {@link SimpleDateFormat} pattern.
     */
    public static String getStringDateWithPattern(Date date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
