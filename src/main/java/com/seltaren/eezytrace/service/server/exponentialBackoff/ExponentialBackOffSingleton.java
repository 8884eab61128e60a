/*
 * Keeps one process-wide map from BackOffKey to ExponentialBackOffValue and uses it to gate server
 * actions. put and stopService create or advance an entry using a per-type default delay read from
 * integer resources. canStart compares now with an entry's next try. stopService also restarts the
 * application's services through its backoff path. isGlobalError classifies failures.
 */
package com.seltaren.eezytrace.service.server.exponentialBackoff;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.NetworkException;
import com.seltaren.eezytrace.log.Logger;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class ExponentialBackOffSingleton {

    private static final Logger mLogger = Logger.getLogger(ExponentialBackOffSingleton.class);

    private static ExponentialBackOffSingleton instance = null;
    /**
     * Synchronized wrapper, so the single-call methods remove, find and get don't race with
     * writers. The read-then-write in put is guarded by put being synchronized.
     */
    private final Map<BackOffKey, ExponentialBackOffValue> map = Collections.synchronizedMap(new HashMap<BackOffKey, ExponentialBackOffValue>());

    private ExponentialBackOffSingleton() {
    }

    public static synchronized ExponentialBackOffSingleton getInstance() {
        if (instance == null)
            instance = new ExponentialBackOffSingleton();
        return instance;
    }

    public synchronized void put(BackOffKey backOffKey) {
        // An existing entry advances only once more than the type's default delay has passed since
        // its last try. Calls inside that window change nothing. Example: with a 60000 ms delay
        // and a last try 30000 ms ago, the entry is left as is.
        ExponentialBackOffValue exponentialBackOffValue = get(backOffKey);
        long defaultDelay = getDefaultDelayByServiceType(backOffKey.getExponentialBackoffKeyType());
        if (exponentialBackOffValue != null) {
            long timeBeetWithUpdateAndTry = new Date().getTime() - exponentialBackOffValue.getLastTry();
            if (timeBeetWithUpdateAndTry > defaultDelay) {
                exponentialBackOffValue.update(defaultDelay, backOffKey.getUuid());
            }
        } else {
            // A first call starts at error number 1.
            exponentialBackOffValue = new ExponentialBackOffValue(defaultDelay);
        }
        map.put(backOffKey, exponentialBackOffValue);
    }

    private long getDefaultDelayByServiceType(BackOffKey.ExponentialBackoffKeyType exponentialBackoffKeyType) {
        long delay;
        // Only CREATE, UPDATE, UPLOAD and DOWNLOADED have cases. Every type ending in SERVICE
        // falls to default, which uses the synchronization interval, as CREATE does. The result is
        // compared with millisecond differences.
        switch (exponentialBackoffKeyType) {
            case CREATE:
                delay = EezyTraceApplication.getInstance().getContext().getResources().getInteger(R.integer.timeBetweenTwoSynchronization);
                break;
            case UPDATE:
                delay = EezyTraceApplication.getInstance().getContext().getResources().getInteger(R.integer.timeBetweenTwoUpdate);
                break;
            case UPLOAD:
                delay = EezyTraceApplication.getInstance().getContext().getResources().getInteger(R.integer.timeBetweenTwoUpload);
                break;
            case DOWNLOADED:
                delay = EezyTraceApplication.getInstance().getContext().getResources().getInteger(R.integer.timeBetweenTwoDownload);
                break;
            default:
                delay = EezyTraceApplication.getInstance().getContext().getResources().getInteger(R.integer.timeBetweenTwoSynchronization);
                break;
        }
        return delay;
    }

    public void remove(BackOffKey backOffKey) {
        map.remove(backOffKey);
    }

    public boolean find(BackOffKey backOffKey) {
        return map.containsKey(backOffKey);
    }

    public ExponentialBackOffValue get(BackOffKey backOffKey) {
        return map.get(backOffKey);
    }

    public boolean canStart(ExponentialBackOffValue exponentialBackOffValue) {
        // True when no entry exists or the current time is strictly past the entry's next try.
        return ((exponentialBackOffValue == null) || (new Date().getTime() > exponentialBackOffValue.getNextTry()));
    }

    public void stopService(EezyTraceApplication application, BackOffKey backOffKey) {
        // Unlike put, this advances an existing entry regardless of how long ago its last try was.
        long defaultDelay = getDefaultDelayByServiceType(backOffKey.getExponentialBackoffKeyType());
        ExponentialBackOffValue exponentialBackOffValue = get(backOffKey);
        if (exponentialBackOffValue == null) {
            exponentialBackOffValue = new ExponentialBackOffValue(defaultDelay);
        } else {
            exponentialBackOffValue.update(defaultDelay, backOffKey.getUuid());
        }
        // An existing value was already changed in place, so the map shows it during these calls.
        // A newly created value appears only once the put below runs.
        application.setRequest(application.getRequest() + 1);
        application.cancelServices();
        application.startServiceFromExponentialBackOff();

        // update or create value backoff map
        Calendar calendar = GregorianCalendar.getInstance();
        mLogger.info("########### stop Service ExponentialBackOFF \n" + calendar.getTime().toString() + " ###########");

        map.put(backOffKey, exponentialBackOffValue);
    }

    public boolean isGlobalError(Exception e) {
        int codeException = -1;

        if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            return true;
        }

        if (e instanceof NetworkException)
            codeException = ((NetworkException) e).getCodeException();
        else if (e.getCause() instanceof NetworkException)
            codeException = ((NetworkException) e.getCause()).getCodeException();

        // The code comes from a NetworkException thrown directly or as the immediate cause, and
        // otherwise stays -1. Only 401, 404 and 500 return false. A 503, or an exception with no
        // NetworkException (code -1), returns true.
        switch (codeException) {
            case HttpURLConnection.HTTP_UNAUTHORIZED: //Unauthorized
            case HttpURLConnection.HTTP_NOT_FOUND: //Page not found
            case HttpURLConnection.HTTP_INTERNAL_ERROR: //Internal Server Error
                return false;
            default:
                return true;
        }
    }
}
