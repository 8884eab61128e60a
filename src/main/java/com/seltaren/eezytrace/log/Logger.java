package com.seltaren.eezytrace.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.CacheException;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.EezyErrorDao;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.MultiProductFlavorsHelper;
import com.seltaren.eezytrace.models.core.EezyError;
import com.seltaren.eezytrace.service.remote.RemoteService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application Logger, handle the log saving into a file and sending to the
 * remote log service. 5 levels are proposed : error, warn, info, debug,
 * trace. As unique parameter, it is needed to provide the name of the trace.
 * You can provide a class and the name will be the name of the class, or
 * simply a string that informs you about which part of the code you are
 * working on.
 */
public class Logger {

	/**
	 * Different levels of log. For an application in Production, best practice
	 * could be to stay on the error level.
	 */
	public static final String ERROR_LEVEL = "error";
	public static final String WARN_LEVEL = "warn";
	public static final String INFO_LEVEL = "info";
	public static final String DEBUG_LEVEL = "debug";
	public static final String TRACE_LEVEL = "trace";
	/**
	 * name of the trace (usually the name of the class) for debugging &
	 * understanding log
	 */
	private String tag;
	/**
	 * current level (can be the 5 values)
	 */
	private static final String LEVEL = EezyTraceApplication.getInstance().getLogLevel();
	// if we log in the file or not (TRUE or FALSE)
	private static final boolean LOG_IN_FILE = EezyTraceApplication.getInstance().logInFile();
	// if we send the log to the remote log service
	private static final boolean LOG_REMOTE = EezyTraceApplication.getInstance().logRemote();

	/**
	 * Day-first pattern with milliseconds, shared by every logger and used only by format() for
	 * the line prefix.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault());
	// Name of the logging file
	private static final String LOG_FILE = MultiProductFlavorsHelper.getLogFile();
	// Name of the logging directory
	private static final String LOG_DIR = MultiProductFlavorsHelper.getDirectory();

	/**
	 * Static and shared, so each new Logger re-runs initLogFile and reassigns it, and all
	 * instances append to the same file. It stays null while LOG_IN_FILE is false, and writeLog
	 * then never touches it.
	 */
	private static File mLogFile;

	/**
	 * Create a logger
	 * 
	 * @param cl
	 *            class of the logger. If null then the class name of the
	 *            current Thread is taken
	 */
	private Logger(Class<?> cl) {
		// With no class, the tag is the runtime class name of the current Thread object, not the
		// thread's name.
		this.tag = (cl == null ? Thread.currentThread().getClass() : cl).getName();
		initLogFile();
	}

	/**
	 * Create a logger
	 * 
	 * @param tag
	 *            name of the logger. If null or empty then the class name of
	 *            the current Thread is taken
	 */
	private Logger(String tag) {
		// Same fallback as the class constructor, applied to both null and "".
		this.tag = tag == null || "".equals(tag) ? Thread.currentThread().getClass().getName() : tag;
		initLogFile();
	}

	/**
	 * Create the log file if not exists
	 */
	private void initLogFile() {
		if (LOG_IN_FILE) {
			try {
				// On failure the exception is only printed and mLogFile keeps its previous value,
				// possibly null. Building a logger never throws.
				File directoryLog = FileHelper.createDirectory(Environment.getExternalStorageDirectory(), LOG_DIR);
				mLogFile = new File(directoryLog, LOG_FILE);
				if (!mLogFile.exists()) {
					mLogFile.createNewFile();
				}
			} catch (CacheException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new instance is created on every call; loggers are not cached.
	 */
	public static Logger getLogger(Class<?> cl) {
		return new Logger(cl);
	}

	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	/**
	 * Check if the log can be written
	 * 
	 * @param level
	 *            level of the log to print
	 * @return true if the log can be saved/sent, false otherwise
	 */
	private boolean canWriteLog(String level) {
		// The configured LEVEL lets its own level and every more severe one through. For example,
		// "info" passes error, warn and info and rejects debug and trace. Case is ignored on both
		// sides. An unknown LEVEL lets nothing through, and a null level argument throws.
		boolean canWrite = false;
		if (LEVEL.equalsIgnoreCase(ERROR_LEVEL)) {
			if (level.equalsIgnoreCase(ERROR_LEVEL)) {
				canWrite = true;
			}
		} else if (LEVEL.equalsIgnoreCase(WARN_LEVEL)) {
			if (level.equalsIgnoreCase(ERROR_LEVEL) || level.equalsIgnoreCase(WARN_LEVEL)) {
				canWrite = true;
			}
		} else if (LEVEL.equalsIgnoreCase(INFO_LEVEL)) {
			if (level.equalsIgnoreCase(ERROR_LEVEL) || level.equalsIgnoreCase(WARN_LEVEL) || level.equalsIgnoreCase(INFO_LEVEL)) {
				canWrite = true;
			}
		} else if (LEVEL.equalsIgnoreCase(DEBUG_LEVEL)) {
			if (level.equalsIgnoreCase(ERROR_LEVEL) || level.equalsIgnoreCase(WARN_LEVEL) || level.equalsIgnoreCase(INFO_LEVEL)
					|| level.equalsIgnoreCase(DEBUG_LEVEL)) {
				canWrite = true;
			}
		} else if (LEVEL.equalsIgnoreCase(TRACE_LEVEL)) {
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * Same value for every instance, read once when the class loads.
	 */
	public String getLevel() {
		return LEVEL;
	}

	/**
	 * Show the message in a pop up to the user
	 * 
	 * @param context
	 *            the context
	 * @param message
	 *            current message to show
	 */
	private void showToUser(Context context, String message) {
		// A null context means log only, with no toast. Toast.makeText needs a thread with a
		// Looper, normally the main thread.
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Log a message at level trace
	 * 
	 * @param message
	 */
	public void trace(String message) {
		if (canWriteLog(TRACE_LEVEL)) {
			Log.v(tag, message);
			writeLog(message, TRACE_LEVEL);
		}
	}

	/**
	 * Log a message at level trace and show a pop-up to the user
	 * 
	 * @param message
	 */
	public void trace(Context context, String message) {
		// The toast is shown even when the level filter drops the message. The same holds for
		// every Context overload except error(Context, String).
		trace(message);
		showToUser(context, message);
	}

	/**
	 * Log a message at level trace
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void trace(String message, PlatformException t) {
		// t must not be null, because writeLog prints its stack trace unconditionally.
		if (canWriteLog(TRACE_LEVEL)) {
			Log.v(tag, message, t);
			writeLog(message, t, TRACE_LEVEL);
		}
	}

	/**
	 * Log a message at level trace and show a pop-up to the user
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void trace(Context context, String message, PlatformException t) {
		trace(message, t);
		showToUser(context, message);
	}

	/**
	 * Log a message at level debug
	 * 
	 * @param message
	 */
	public void debug(String message) {
		if (canWriteLog(DEBUG_LEVEL)) {
			Log.d(tag, message);
			writeLog(message, DEBUG_LEVEL);
		}
	}

	/**
	 * Log a message at level debug and show a pop-up to the user
	 * 
	 * @param message
	 */
	public void debug(Context context, String message) {
		debug(message);
		showToUser(context, message);
	}

	/**
	 * Log a message at level debug
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void debug(String message, PlatformException t) {
		if (canWriteLog(DEBUG_LEVEL)) {
			Log.d(tag, message, t);
			writeLog(message, t, DEBUG_LEVEL);
		}
	}

	/**
	 * Log a message at level debug and show a pop-up to the user
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void debug(Context context, String message, PlatformException t) {
		debug(message, t);
		showToUser(context, message);
	}

	/**
	 * Log a message at level info
	 * 
	 * @param message
	 */
	public void info(String message) {
		if (canWriteLog(INFO_LEVEL)) {
			Log.i(tag, message);
			writeLog(message, INFO_LEVEL);
		}
	}

	/**
	 * Log a message at level info and show a pop-up to the user
	 * 
	 * @param message
	 */
	public void info(Context context, String message) {
		info(message);
		showToUser(context, message);
	}

	/**
	 * Log a message at level info
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void info(String message, PlatformException t) {
		if (canWriteLog(INFO_LEVEL)) {
			Log.i(tag, message, t);
			writeLog(message, t, INFO_LEVEL);
		}
	}

	/**
	 * Log a message at level info and show a pop-up to the user
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void info(Context context, String message, PlatformException t) {
		info(message, t);
		showToUser(context, message);
	}

	/**
	 * Log a message at level warn
	 * 
	 * @param message
	 */
	public void warn(String message) {
		if (canWriteLog(WARN_LEVEL)) {
			Log.w(tag, message);
			writeLog(message, WARN_LEVEL);
		}
	}

	/**
	 * Log a message at level warn and show a pop-up to the user
	 * 
	 * @param message
	 */
	public void warn(Context context, String message) {
		warn(message);
		showToUser(context, message);
	}

	/**
	 * Log a message at level warn
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void warn(String message, PlatformException t) {
		if (canWriteLog(WARN_LEVEL)) {
			Log.w(tag, message, t);
			writeLog(message, t, WARN_LEVEL);
		}
	}

	/**
	 * Log a message at level warn and show a pop-up to the user
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void warn(Context context, String message, PlatformException t) {
		warn(message, t);
		showToUser(context, message);
	}

	/**
	 * Log a message at level error
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void error(String message, PlatformException t) {
		if (canWriteLog(ERROR_LEVEL)) {
			Log.e(tag, message, t);
			writeLog(message, t, ERROR_LEVEL);
		}
	}

	/**
	 * Log a message at level error and show a pop-up to the user
	 * 
	 * @param message
	 */
	public void error(Context context, String message) {
		// Here the toast is shown only when the error level passes the filter.
		if (canWriteLog(ERROR_LEVEL)) {
			Log.e(tag, message);
			writeLog(message, ERROR_LEVEL);
			showToUser(context, message);
		}
	}

	/**
	 * Log a message at level error and show a pop-up to the user
	 * 
	 * @param message
	 * @param t
	 *            exception to print
	 */
	public void error(Context context, String message, PlatformException t) {
		error(message, t);
		showToUser(context, message);
	}

	/**
	 * Write the log into the log file without throwable/exception.
	 * 
	 * @param message
	 *            message to write
	 * @param level
	 *            level of the log
	 */
	public void writeLog(String message, String level) {

		// File errors are swallowed so that logging never throws into the caller. The size check
		// runs before each append, and the FileWriter opens in append mode.
		if (LOG_IN_FILE && mLogFile != null) {
			// log the error into a local file
			FileWriter fw = null;
			try {
				FileHelper.verifyLogFileSize(mLogFile);
				fw = new FileWriter(mLogFile, true);
				fw.write(format(message, level));
				fw.flush();
			} catch (IOException | PlatformException e) {
				// Do nothing
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The remote send does not depend on the file branch and still runs if the file write
		// failed. A null service silently skips it.
		if (LOG_REMOTE) {
			// log the error remotely
			RemoteService service = RemoteService.getInstance();
			if (service != null) {
				service.log(message, level);
			}
		}
	}

	/**
	 * Write Log and trace stack into the log file
	 * 
	 * @param message
	 *            message to write
	 * @param t
	 *            about the error
	 * @param level
	 *            level of the log
	 */
	public void writeLog(String message, PlatformException t, String level) {

		if (LOG_IN_FILE && mLogFile != null) {
			// log the error into a local file
			FileWriter fw = null;
			PrintWriter pw = null;
			try {
				FileHelper.verifyLogFileSize(mLogFile);
				fw = new FileWriter(mLogFile, true);
				// File layout: the formatted header line, then the stack trace, then a blank line
				// as separator.
				fw.write(format(message, level));
				pw = new PrintWriter(fw, true);
				t.printStackTrace(pw);
				fw.write("\n");
				fw.flush();
			} catch (IOException | PlatformException e) {
				// Do nothing
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (pw != null) {
					pw.close();
				}
			}
		}
		if (LOG_REMOTE) {
			// log the error remotely
			RemoteService service = RemoteService.getInstance();
			if (service != null) {
				// The remote payload is the raw message, ":\n" and the full stack trace, without
				// the timestamp/tag header used in the file.
				StringWriter errors = new StringWriter();
				t.printStackTrace(new PrintWriter(errors));
				service.log(message + ":\n" + errors.toString(), level);
			}
		}
	}

	private String format(String message, String level) {

		// Produces "<timestamp> - [<tag>] - [<level>] - <message>\n". 1000 is only the initial
		// capacity; longer messages grow the builder.
		StringBuilder builder = new StringBuilder(1000);
		synchronized (df) {
			builder.append(df.format(new Date(System.currentTimeMillis()))).append(" - ");
		}
		builder.append("[").append(tag).append("] - ");
		builder.append("[").append(level).append("] - ");
		builder.append(message);
		builder.append("\n");
		return builder.toString();
	}

	/**
	 * Save the error and throwable into the database for further investigation.
	 * Some error codes are skipped.
	 * 
	 * @param message
	 * @param t
	 *            about the error
	 */
	private void saveErrorInDatabase(String message, PlatformException t) {
		if (t.getCodeException() != CodeException.NETWORK_NO_SERVER_CONNEXION
				&& t.getCodeException() != CodeException.NETWORK_NO_CONNEXION
				&& t.getCodeException() != CodeException.NO_TABLET_EXCEPTION
				&& t.getCodeException() != HttpURLConnection.HTTP_BAD_GATEWAY
				&& t.getCodeException() != HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
			EezyErrorDao eezyDao = EezyErrorDao.getInstance();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				eezyDao.createOrUpdate(new EezyError(message, sw.toString(), t.getCodeException()));
			} catch (DatabaseException e) {
				// Write log
				writeLog(message, e, ERROR_LEVEL);
			}
		}
	}
}
