/*
 * Holds one entry's retry state: an error count, the last try time and the next allowed try, in
 * epoch milliseconds. calculateNexTry scales the default delay by a rounded power of the
 * multiplier and adds jitter. The constructor and update use it to set the next try, and update
 * resets the count to 1 once a delay would pass the cap.
 */
package com.seltaren.eezytrace.service.server.exponentialBackoff;

import com.seltaren.eezytrace.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ExponentialBackOffValue {

    // 30 minute maximum
    public final static Long MAX_ELAPSED_TIME_MILLIS = 1800000L;

    // 1.5x multiplier per retry
    public final static Double DEFAULT_MULTIPLIER = 1.5;

    private static final Logger mLogger = Logger.getLogger(ExponentialBackOffValue.class);
    private static final int high = 1000;
    private static final int low = 1;
    // number of retry
    private int errorNumber = 1;
    // Next time if there is an error
    private Double nextTry;
    //  last call time
    private Long lastTry = (new Date()).getTime();

    // Compute the next time if there is an error
    public static double calculateNexTry(long defaultNexTry, double multiplier, int errorNumber) {
        Random rand = new Random();
        // nextInt(999) + 1 yields a jitter of 1 to 999 ms.
        int jitter = rand.nextInt(high - low) + low;
        // Only the rounded power is cast to int, then multiplied by the long delay. With 600000
        // ms, error 2 gives round(2.25) = 2, so 1200000 plus jitter. Error 3 gives round(3.375) =
        // 3, so 1800000 plus jitter.
        return (int) Math.round(Math.pow(multiplier, errorNumber)) * defaultNexTry + jitter;
    }

    void update(long defaultDelaybyTypeOfAction, String message) {
        errorNumber++;
        lastTry = (new Date()).getTime();

        // With 600000 ms, error 2 stays under the cap and is added to the previous next try, not
        // to now. Error 3 exceeds it, so the next try becomes now plus about 1200000.
        if (calculateNexTry(defaultDelaybyTypeOfAction, DEFAULT_MULTIPLIER, errorNumber) > ExponentialBackOffValue.MAX_ELAPSED_TIME_MILLIS) {
            errorNumber = 1;
            nextTry = lastTry + calculateNexTry(defaultDelaybyTypeOfAction, DEFAULT_MULTIPLIER, errorNumber);
        } else {
            nextTry = nextTry + calculateNexTry(defaultDelaybyTypeOfAction, DEFAULT_MULTIPLIER, errorNumber);
        }
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
        Calendar calendardate = Calendar.getInstance();
        calendardate.setTimeInMillis(Math.round(nextTry));
        mLogger.info(message + "      -------update map ExponentialBackOFF create next try: = " + formatter.format(calendardate.getTime()));

        mLogger.info("########### updateExponentialBackOffValue map ExponentialBackOFF error:" + errorNumber + "--" + calendardate.getTime().toString() + " next try " + calculateNexTry(defaultDelaybyTypeOfAction, DEFAULT_MULTIPLIER, errorNumber) + " ###########");
    }

    Double getNextTry() {
        return nextTry;
    }

    Long getLastTry() {
        return lastTry;
    }

    public ExponentialBackOffValue(long defaultDelay) {
        // Field initializers have already set lastTry to now. The first delay is therefore
        // round(1.5) = 2 times the default delay plus jitter.
        nextTry = lastTry + calculateNexTry(defaultDelay, DEFAULT_MULTIPLIER, errorNumber);
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
        Calendar calendardate = Calendar.getInstance();
        calendardate.setTimeInMillis(Math.round(nextTry));
        mLogger.info("########### create map ExponentialBackOFF create next try: = " + formatter.format(calendardate.getTime()));
    }
}
