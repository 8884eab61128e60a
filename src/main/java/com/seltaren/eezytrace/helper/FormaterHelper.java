/*
 * Formats and converts dates, durations, numbers and temperatures for display, mostly by computing
 * the parts and passing them to Android string resources. The date helpers truncate calendars to
 * midnight in the default time zone, and getUTCDate turns a local day into midnight UTC by
 * formatting and reparsing it, which getDateFromCodeBare reuses after parsing a six-digit code.
 * Duration text comes from millisecond gaps: getTimeSpentByNotification splits the gap with
 * decomposeDiffInMillis, and getHourFromMilliseconds hands whole minutes to getHourFromMinutes.
 * The three date formats are static fields, so every caller shares them.
 */
package com.seltaren.eezytrace.helper;

import android.content.Context;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.common.enums.EnumTemperatureUnit;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Centralizes all formating of text fields
 * 
 */
public final class FormaterHelper {

	/**
	 * Formats in the default time zone; getUTCDate uses it to reduce a date to its day string.
	 */
	private static final SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Its time zone is set to UTC inside getUTCDate before each parse.
	 */
	private static final SimpleDateFormat dfUTC = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Parses the yyMMdd codes read by getDateFromCodeBare; it keeps the default time zone.
	 */
	private static final SimpleDateFormat dfUTCbarCode = new SimpleDateFormat("yyMMdd");

    public static boolean isNumeric(String str) {
        // The whole string must match: "-12.5" and "7" pass, while "12.", ".5", "+3" and "1e3"
        // fail.
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

	/**
	 * Calculate a hour in the day considering minutes
	 * 
	 * @param date
	 * @param timeMinutes
	 * @return the calendar set to the start of the day plus the minutes
	 */
	public static Calendar getCalendarFromDateAndMinutes(Date date, int timeMinutes) {
		// A null date keeps the current time, so the result is based on today.
		Calendar calendar = GregorianCalendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Minutes are added after truncating: 90 gives 01:30, 1500 rolls into the next day and
		// negative values go back into the previous day.
		calendar.add(Calendar.MINUTE, timeMinutes);

		return calendar;
	}

	public static String getMinutesFromMilliseconds(Context context, long milliseconds){
		// Rounds to the nearest second before splitting: 125,600 ms becomes 126 s, so 2 min and 6
		// s.
		int secs = (int) Math.round(milliseconds / 1000.0);

		int mins = secs / 60;
		secs = secs % 60;

		return context.getString(R.string.min_seconds, mins, secs);
	}

	public static String getHourFromMilliseconds (Context context, long milliseconds, Boolean roundSuperior){
		// toMinutes truncates, and roundSuperior adds one minute to any positive value, even an
		// exact one: 61,000 ms gives 1 without it and 2 with it, and 60,000 ms gives 2.
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
		if(roundSuperior != null && roundSuperior && milliseconds >0){
			minutes++;
		}
		return getHourFromMinutes(context, minutes);
	}

	/**
	 * transform time in seconds, to time in minutes
	 * @param seconds
	 * @return Long value representing minutes
	 */
	public static Long getMinutesFromSeconds(long seconds) {
		// Integer division truncates, so 119 seconds gives 1.
		return seconds / 60;
	}

	public static long getDaysBetweenTwoDates(Date dateBefore, Date dateAfter) {
		// The division truncates toward zero, so a 47-hour gap counts as 1 day. The result is
		// negative when dateAfter comes first.
		return getMillisBetweenTwoDates(dateBefore, dateAfter) / (1000 * 60 * 60 * 24);
	}

	public static long getMillisBetweenTwoDates(Date dateBefore, Date dateAfter) {
		return dateAfter.getTime() - dateBefore.getTime();
	}

	private static Map<TimeUnit, Long> decomposeDiffInMillis(long millis) {
		// EnumSet follows declaration order (NANOSECONDS to DAYS), and reversing it makes the
		// largest unit take its share first.
		List<TimeUnit> units = new ArrayList<TimeUnit>(EnumSet.allOf(TimeUnit.class));
		Collections.reverse(units);
		Map<TimeUnit, Long> result = new LinkedHashMap<TimeUnit, Long>();
		long millisRest = millis;
		for ( TimeUnit unit : units ) {
			// convert truncates, so each unit keeps its whole part and passes the rest down:
			// 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second.
			long diff = unit.convert(millisRest,TimeUnit.MILLISECONDS);
			long diffInMillisForUnit = unit.toMillis(diff);
			millisRest = millisRest - diffInMillisForUnit;
			result.put(unit,diff);
		}
		return result;
	}

	public static String getTimeSpentByNotification(Context context, Date dateCreation) {
		String timeSpentNotification = "";
		String hourString;
		Date currentDate;
		Calendar currentCalendar = GregorianCalendar.getInstance();
		currentDate = currentCalendar.getTime();

		// A creation date in the future gives a negative gap. No part is then above zero, so the
		// default text is returned.
		long millisTwoDates = getMillisBetweenTwoDates(dateCreation, currentDate);

		Map<TimeUnit, Long> result = decomposeDiffInMillis(millisTwoDates);
		long days = result.get(TimeUnit.DAYS);
		long hours = result.get(TimeUnit.HOURS);
		long minutes = result.get(TimeUnit.MINUTES);
		long seconds = result.get(TimeUnit.SECONDS);

		boolean hasDays = false;
		boolean hasHours = false;
		boolean hasMinutes = false;
		if(days > 0){
			hasDays = true;
			if(days > 1) {
				timeSpentNotification = context.getString(R.string.date_days, String.valueOf(days));
			} else {
				timeSpentNotification = context.getString(R.string.date_day, String.valueOf(days));
			}
		}

		if(hours > 0) {
			hasHours = true;
			if(hasDays){
				timeSpentNotification += " ";
			}
			if(hours > 1){
				timeSpentNotification += context.getString(R.string.date_hours, String.valueOf(hours));
			} else {
				timeSpentNotification += context.getString(R.string.date_hour, String.valueOf(hours));
			}
		}

		if(minutes > 0) {
			hasMinutes = true;
			if(hasDays || hasHours){
				timeSpentNotification += " ";
			}
			if(minutes > 1){
				timeSpentNotification += context.getString(R.string.date_minutes, String.valueOf(minutes));
			} else {
				timeSpentNotification += context.getString(R.string.date_minute, String.valueOf(minutes));
			}
		}

		if(seconds > 0) {
			// A gap of seconds only skips the detailed text and returns the default message at
			// once.
			if(!hasDays && !hasHours && !hasMinutes){
				return context.getString(R.string.alert_notification_time_default);
			}
			// Reaching this line means an earlier part was written, so the separator is always
			// needed.
			timeSpentNotification += " ";
			if(seconds > 1){
				timeSpentNotification += context.getString(R.string.date_seconds, String.valueOf(seconds));
			} else {
				timeSpentNotification += context.getString(R.string.date_second, String.valueOf(seconds));
			}
		}

		// The text is empty when the whole gap is under one second, exactly zero or negative.
		hourString = (!timeSpentNotification.isEmpty()) ? context.getString(R.string.alert_notification_time, timeSpentNotification) :
							context.getString(R.string.alert_notification_time_default);

		return hourString;
	}

	/**
	 * Get the start of the day which is 'toToday' days after the date given
	 * @param creationDate
	 * @param toToday
	 * @return the date at midnight
	 */
	public static Date getNextDays (Date creationDate, int toToday) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(creationDate);
		// The days are added before the time is cleared, so the result is midnight of the target
		// day in the default time zone.
		calendar.add(Calendar.DATE, toToday);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	/**
	 * return a date without time
	 * @param date
	 * @return date without time
	 */
	public static Date getJustDateWithoutTime(Date date) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		return calendar.getTime();
	}

	public static Date getUTCDate(Date localDate) {
		if (localDate != null) {
			// Formatting keeps only the local day. Parsing it with dfUTC then gives that day's
			// midnight in UTC, whatever the local hour was.
			String newdt = dfLocal.format(localDate);
			dfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return dfUTC.parse(newdt);
			} catch (ParseException e) {
				// Just return null
			}
		}
		// Reached for a null input or when the reparse fails.
		return null;
	}

	public static String getHourFromMinutes (Context context, long minutes){
		// Java division truncates toward zero, so -90 gives hour -1 and min -30. The negative
		// branch uses the absolute values and adds a leading "-" to show 1 h 30.
		int hour = (int) (minutes / 60);
		int min = (int) (minutes % 60) ;

		return (minutes < 0) ? "-" + context.getString(R.string.hour_min, Math.abs(hour), Math.abs(min)) : context.getString(R.string.hour_min, hour, min);
	}

    public static String getLocalTimeFromMinutes (Context context, long minutes){
        int hour = (int) (minutes / 60);
        int min = (int) (minutes % 60) ;
        Calendar calendar = GregorianCalendar.getInstance();
        // clear() removes the current date and time, so only the hour and minute set below are
        // formatted. Hours of 24 or more roll over, and the pattern decides what shows.
        calendar.clear();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_time_format),
                Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getLocalTimeFromHoursMinutes (Context context, int hour, int minute){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_time_format),
                Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

	public static String getShortDate(Context context, Date date) {
		String dateString = null;
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_short_format),
					Locale.getDefault());
			dateString = simpleDateFormat.format(date);
		}
		return dateString;
	}

	/**
	 * return a number as a string with '.' as decimal separator
	 * 
	 * @param number
	 * @param numberOfDigits : maximum number of digits after comma. null if as much as you want.
	 * @return a number as a string with '.' as decimal separator, empty if number is null
	 */
	public static String getNumberToString (Number number, Integer numberOfDigits) {
		String result = "";
		if (number != null) {
			// The "#" pattern adds no grouping separators. With 2 digits, 3.14159 becomes "3.14",
			// and the replace turns a locale's decimal comma into a dot.
			DecimalFormat df = new DecimalFormat("#");
			if (numberOfDigits != null)
				df.setMaximumFractionDigits(numberOfDigits);
			else
				df.setMaximumFractionDigits(Integer.MAX_VALUE);
			result = df.format(number).replace(",", ".");
		}
		return result;
	}

	public static Date getDateFromCodeBare (String date) throws ParseException {
		// Throws ParseException when the code does not begin with a valid yyMMdd value. Otherwise
		// it returns that day's midnight in UTC.
		return getUTCDate(dfUTCbarCode.parse(date));
	}

    public static Double convertToUnit(Double temperature, EnumTemperatureUnit unit){
        if(temperature != null) {
            // A null unit with a non-null temperature makes the switch throw NullPointerException.
            switch (unit) {
                case CELSIUS:
                    // The CELSIUS case converts a Fahrenheit input to Celsius: 212 gives 100.
                    // FAHRENHEIT does the reverse: 100 gives 212.
                    return (temperature - 32) / 1.8;
                case FAHRENHEIT:
                    return temperature * 1.8 + 32;
            }
        }
        // Returned for a null temperature and for any unit that no case handles.
        return null;
    }
}
