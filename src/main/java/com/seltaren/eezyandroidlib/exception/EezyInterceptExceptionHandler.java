package com.seltaren.eezyandroidlib.exception;

import android.content.Context;

import com.seltaren.eezyandroidlib.log.Logger;

/**
 * Class to intercept uncaught Exceptions.
 * Logs them, calls redirectionActivity(), then passes them to the previous default handler.
 *
 */
public abstract class EezyInterceptExceptionHandler implements  Thread.UncaughtExceptionHandler {

    private static final Logger mLogger = Logger.getLogger(EezyInterceptExceptionHandler.class);

    protected Context mContext;

    private Thread.UncaughtExceptionHandler mExceptionHandler;

    public EezyInterceptExceptionHandler(Context context) {
        mContext = context;
        // Captures the handler that is default at construction time, so it must be built before it
        // replaces that default.
        mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        mLogger.error("Intercepted Exception", new PlatformException(1, "standard exception", exception));
        mLogger.error(mContext, "Intercepted Exception", new PlatformException(1, "standard exception", exception));
        // redirectionActivity() is called first, then the previous handler, if any, runs.
        redirectionActivity();
        if (mExceptionHandler != null) {
            mExceptionHandler.uncaughtException(thread, exception);
        }
    }

    protected abstract void redirectionActivity();

}
