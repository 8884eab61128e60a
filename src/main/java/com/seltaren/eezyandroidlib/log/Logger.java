package com.seltaren.eezyandroidlib.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.bean.EezyError;
import com.seltaren.eezyandroidlib.database.dao.EezyErrorDao;
import com.seltaren.eezyandroidlib.exception.CacheException;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.helper.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The static settings must be set before a logger is used. LEVEL must be non-null before the first
 * log call, or the level check throws. LOG_IN_FILE is read both when a logger is created and on
 * every write.
 */
public class Logger {

	public static boolean LOG_IN_FILE;
	public static String LEVEL;
	public static String LOG_FILE;
	public static String LOG_DIR;
	
	// Levels de log
	public static final String TRACE_LEVEL = "trace";
	public static final String DEBUG_LEVEL = "debug";
	public static final String INFO_LEVEL = "info";
	public static final String WARN_LEVEL = "warn";
	public static final String ERROR_LEVEL = "error";

	/**
	 * Each file entry starts with a timestamp in this pattern, in the device default locale.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault());

	// tag used in the log file
	private String tag;

	// log file
	private static File mLogFile;

	/**
	 * Instantiates a new logger.
	 *
	 * @param cl
	 *          the class
	 */
	private Logger(Class<?> cl) {
		super();
		// With no class given, the tag is the name of the current thread's class, not the thread's
		// own name.
		tag = (cl != null ? cl : Thread.currentThread().getClass()).getName();
		initLogFile();
	}

	/**
	 * Instantiates a new logger.
	 *
	 * @param tagLogger
	 *          the tag of logger
	 */
	private Logger(String tagLogger) {
		super();
		// A null or empty tag falls back the same way as a null class.
		tag = (tagLogger != null && !"".equals(tagLogger)) ? tagLogger : Thread.currentThread().getClass().getName();
		initLogFile();
	}

	/**
	 * Initialize the log file
	 */
	private void initLogFile() {
		// The file is resolved only if LOG_IN_FILE is already true when the logger is built.
		// Setting it later does not create the file.
		if (LOG_IN_FILE) {
			try {
				// The log directory is created under external storage, so the app needs storage
				// access for file logging.
				File dirInSD = FileHelper.createDirectory(Environment.getExternalStorageDirectory(), LOG_DIR);
				// The file field is static, so each new logger replaces it, and all loggers write
				// to the file resolved last.
				mLogFile = new File(dirInSD, LOG_FILE);
				if (!mLogFile.exists()) {
					mLogFile.createNewFile();
				}
			} catch (CacheException | IOException e) {
				// Failures are only printed. The shared file then keeps whatever an earlier logger
				// set, if any.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the logger given a class.
	 *
	 * @param cl
	 *          the class
	 */
	public final static Logger getLogger(Class<?> cl) {
		return new Logger(cl);
	}

	/**
	 * Gets the logger given a tag.
	 *
	 * @param tag
	 *          the tag like class
	 */
	public final static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	/**
	 * Can trace log.
	 *
	 * @param level
	 *          the log level
	 * @return true : la trace est à écrire dans les logs false : la trace n'est pas à écrire dans les logs
	 */
	private boolean canWriteLog(String level) {
		// Levels are ranked error < warn < info < debug < trace, compared case-insensitively. A
		// message is written when its level is at or above the configured threshold. An
		// unrecognised LEVEL writes nothing, and trace writes everything.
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
			if (level.equalsIgnoreCase(ERROR_LEVEL) || level.equalsIgnoreCase(WARN_LEVEL) || level.equalsIgnoreCase(INFO_LEVEL) || level.equalsIgnoreCase(DEBUG_LEVEL)) {
				canWrite = true;
			}
		} else if (LEVEL.equalsIgnoreCase(TRACE_LEVEL)) {
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * Gets the log level
	 */
	public String getLevel() {
		return LEVEL;
	}

	/**
	 * The toast is shown even when the level filter drops the message. Toast needs a thread with a
	 * Looper, usually the main thread.
	 */
	private void showToUser(Context context, String message){
	if (context != null){
			 Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Trace a message.
	 *
	 * @param message
	 *          the message
	 */
	public void trace(String message) {
		if (canWriteLog(TRACE_LEVEL)) {
			Log.v(tag, message);
			writeLog(message, TRACE_LEVEL);
		}
	}

	/**
	 * Trace a message.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 */
	public void trace(Context context, String message) {
		trace(message);
		showToUser(context, message);
	}

	/**
	 * Trace a message and useful exception for debug.
	 *
	 * @param message
	 *          the message
	 * @param t
	 *          the exception
	 */
	public void trace(String message, Throwable t) {
		if (canWriteLog(TRACE_LEVEL)) {
			Log.v(tag, message, t);
			writeLog(message, t, TRACE_LEVEL);
		}
	}

	/**
	 * Trace a message and useful exception for debug.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 * @param t
	 *          the exception
	 */
	public void trace(Context context, String message, Throwable t) {
		trace(message,t);
		showToUser(context, message);
	}

	/**
	 * Debug a message.
	 *
	 * @param message
	 *          the message
	 */
	public void debug(String message) {
		if (canWriteLog(DEBUG_LEVEL)) {
			Log.d(tag, message);
			writeLog(message, DEBUG_LEVEL);
		}
	}

	/**
	 * Debug a message.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 */
	public void debug(Context context, String message) {
		debug(message);
		showToUser(context, message);
	}

	/**
	 * Debug a message and useful exception for debug.
	 *
	 * @param message
	 *          the message
	 * @param t
	 *          the exception
	 */
	public void debug(String message, Throwable t) {
		if (canWriteLog(DEBUG_LEVEL)) {
			Log.d(tag, message, t);
			writeLog(message, t, DEBUG_LEVEL);
		}
	}

	/**
	 * Debug a message and useful exception for debug.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 * @param t
	 *          the exception
	 */
	public void debug(Context context, String message, Throwable t) {
		debug(message, t);
		showToUser(context, message);
	}

	/**
	 * Info a message.
	 *
	 * @param message
	 *          the message
	 */
	public void info(String message) {
		if (canWriteLog(INFO_LEVEL)) {
			Log.i(tag, message);
			writeLog(message, INFO_LEVEL);
		}
	}

	/**
	 * Info a message.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 */
	public void info(Context context, String message) {
		info(message);
		showToUser(context, message);
	}

	/**
	 * Info a message and useful exception for debug.
	 *
	 * @param message
	 *          the message
	 * @param t
	 *          the exception
	 */
	public void info(String message, Throwable t) {
		if (canWriteLog(INFO_LEVEL)) {
			Log.i(tag, message, t);
			writeLog(message, t, INFO_LEVEL);
		}
	}

	/**
	 * Info a message and useful exception for debug.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 * @param t
	 *          the exception
	 */
	public void info(Context context, String message, Throwable t) {
		info(message, t);
		showToUser(context, message);
	}

	/**
	 * Log the warning message.
	 *
	 * @param message
	 *          the warning message
	 */
	public void warn(String message) {
		if (canWriteLog(WARN_LEVEL)) {
			Log.w(tag, message);
			writeLog(message, WARN_LEVEL);
		}
	}

	/**
	 * Log the warning message.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the message
	 */
	public void warn(Context context, String message) {
		warn(message);
		showToUser(context, message);
	}

	/**
	 * Log the warning message and a useful exception for debug.
	 *
	 * @param message
	 *          the warning message
	 * @param t
	 *          the exception
	 */
	public void warn(String message, Throwable t) {
		if (canWriteLog(WARN_LEVEL)) {
			Log.w(tag, message, t);
			writeLog(message, t, WARN_LEVEL);
		}
	}

	/**
	 * Log the warning message and a useful exception for debug.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the warning message
	 * @param t
	 *          the exception
	 */
	public void warn(Context context, String message, Throwable t) {
		warn(message, t);
		showToUser(context, message);
	}

	/**
	 * Log the error message.
	 *
	 * @param message
	 *          the error message
	 */
	public void error(String message, PlatformException pe) {
		// Error messages pass the filter at every recognised LEVEL.
		if (canWriteLog(ERROR_LEVEL)) {
			Log.e(tag, message, pe);
			writeLog(message, pe, ERROR_LEVEL);
		}
	}

	/**
	 * Log the error message.
	 *
	 * @param context
	 *          the context
	 * @param message
	 *          the error message
	 */
	public void error(Context context, String message, PlatformException pe) {
		error(message, pe);
		showToUser(context, message);
	}

	/**
	 * Write log message given the level
	 *
	 * @param message
	 *          the message
	 * @param level
	 *          the log level (error, warning,...)
	 */
	public void writeLog(String message, String level) {
		if (LOG_IN_FILE && mLogFile != null) {
			FileWriter fw = null;
			try {
				// The size check runs before the file is opened for append.
				FileHelper.verifyLogFileSize(mLogFile);
				// Append mode keeps earlier entries, and each call opens and closes the file
				// again.
				fw = new FileWriter(mLogFile, true);
				fw.write(format(message, level));
				fw.flush();
			} catch (IOException | PlatformException e) {
				// Nothing to do ! impossible to log in file...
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
	}

	/**
	 * Write in the log file given a message, an exception and level
	 *
	 * @param message
	 *          the message
	 * @param throwable
	 *          the exception
	 * @param level
	 *          the log level (error, warning,...)
	 */
	public void writeLog(String message, Throwable throwable, String level) {
		// throwable must be non-null. Its stack trace goes right after the formatted line,
		// followed by an empty line.
		if (LOG_IN_FILE && mLogFile != null) {
			FileWriter fw = null;
			PrintWriter pw = null;
			try {
				FileHelper.verifyLogFileSize(mLogFile);
				fw = new FileWriter(mLogFile, true);
				fw.write(format(message, level));
				// --- exception
				pw = new PrintWriter(fw, true);
				throwable.printStackTrace(pw);
				fw.write("\n");
				fw.flush();
			} catch (IOException | PlatformException e) {
				// Nothing to do ! impossible to log in file...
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
	}

	/**
	 * Format a string to be logged
	 *
	 * @param message
	 *          the message
	 * @param level
	 *          the log level
	 * @return the string to be logged
	 */
	private String format(String message, String level) {
		// Produces "dd/MM/yyyy HH:mm:ss.SSS - [tag] - [level] - message", ending with a newline.
		StringBuilder builder = new StringBuilder(1000);

		// --- date
		synchronized (df) {
			builder.append(df.format(new Date(System.currentTimeMillis()))).append(" - ");
		}
		// --- tag
		builder.append("[").append(tag).append("] - ");
		// --- level
		builder.append("[").append(level).append("] - ");
		// --- message
		builder.append(message);

		builder.append("\n");
		return builder.toString();
	}

	/**
	 * Save error in database
	 *
	 * @param message
	 *          the error message
	 * @param pe
	 *          the exception
	 */
	@SuppressWarnings("unused")
	private void saveErrorInDatabase(String message, PlatformException pe){
		if (pe.getCodeException() != 45
			&& pe.getCodeException() != 42
			&& pe.getCodeException() != 4
		    && pe.getCodeException() != 502
		    && pe.getCodeException() != 504) {

			EezyErrorDao eezyDao = EezyErrorDao.getInstance();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				pe.printStackTrace(pw);
				EezyError error = new EezyError(message, sw.toString(),pe.getCodeException());
				eezyDao.createOrUpdate(error);
			} catch (DatabaseException e) {
				writeLog(message, e, ERROR_LEVEL);
			}
		}
	}

}
