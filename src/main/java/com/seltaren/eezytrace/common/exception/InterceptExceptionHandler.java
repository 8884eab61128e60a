/*
 * Uncaught-exception handler that wraps the throwable in a PlatformException with
 * STANDARD_EXCEPTION and logs it twice. It then reopens the users screen and hands the original
 * throwable to whatever default handler existed when this handler was built.
 */
package com.seltaren.eezytrace.common.exception;

import android.content.Context;

import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.log.Logger;

public class InterceptExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger mLogger = Logger.getLogger(InterceptExceptionHandler.class);
	private Thread.UncaughtExceptionHandler mExceptionHandler;
	private Context mContext;

	public InterceptExceptionHandler(Context context) {
		mContext = context;
		// Read before this instance becomes the default, which lets uncaughtException chain to the
		// earlier handler instead of to itself.
		mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {

		PlatformException p = new PlatformException(CodeException.STANDARD_EXCEPTION, "Intercepted exception",
				exception);
		mLogger.error("Intercepted Exception", p);
		mLogger.error(mContext, "Intercepted Exception", p);

		// Go back to the users screen.
		mContext.startActivity(IntentHelper.getUsersIntent(mContext, false));

		// Delegate to the previous default handler, if any.
		if (mExceptionHandler != null) {
			mExceptionHandler.uncaughtException(thread, exception);
		}
	}

}
