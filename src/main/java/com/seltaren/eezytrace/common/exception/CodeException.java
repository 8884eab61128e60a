/*
 * Holds the numeric codes that PlatformException and its subtypes carry, grouped by area such as
 * database, network, session, files, synchronization, cache, HTTP and inter-tablet exchange. The
 * values are bare int constants rather than an enum, so an exception constructor accepts any int,
 * and callers branch by comparing getCodeException() against these fields. Most groups take their
 * own block of numbers, for example the 20s for database and the 40s for network.
 */
package com.seltaren.eezytrace.common.exception;

public final class CodeException {

	// Standard exception.
	public static final int STANDARD_EXCEPTION = 1;
	public static final int STANDARD_NOT_IMPLEMENTED = 2;

	// In case there is no tablet to sync...
	public static final int NO_TABLET_EXCEPTION = 3;

	// Unauthorization exception.
	public static final int AUTHORIZATION_SIGNATURE = 30;

	// Object exception.
	public static final int OBJECT_NULL = 120;

	// Exceptions for the parametrage.
	public static final int BAD_PARAMETRAGE = 130;

	// Database Exceptions.
	public static final int DATABASE_STANDARD = 20;
	/**
	 * Database codes run from 20 to 26 but are not declared in numeric order, so go by the value,
	 * not the position.
	 */
	public static final int DATABASE_CREATE_OR_UPDATE = 22;
	public static final int DATABASE_DELETE = 21;
	public static final int DATABASE_SEARCH = 24;
	public static final int DATABASE_UPDATE = 23;
	public static final int DATABASE_NO_TABLET = 25;
	public static final int DATABASE_PURGE = 26;

	// Network Exceptions.
	public static final int NETWORK_STANDARD = 40;
	/**
	 * Network failures use 40 to 45, with NETWORK_STANDARD (40) as the general case.
	 */
	public static final int NETWORK_NOT_EXIST = 41;
	public static final int NETWORK_NO_CONNEXION = 42;
	public static final int NETWORK_NO_PROTOCOLE = 43;
	public static final int NETWORK_BAD_URL = 44;
	public static final int NETWORK_NO_SERVER_CONNEXION = 45;

	// Init/Check User application data.
	public static final int UI_NOT_NULL = 50;
	public static final int UI_NOT_EXISTS = 51;

	public static final int UI_TABLET_INIT = 52;
	public static final int UI_TABLET_UPDATE = 52;
	public static final int UI_TABLET_ALREADY_INITIALIZED = 53;
	public static final int UI_TABLET_ANOTHER_INIT = 54;

	public static final int UI_OBJECT_BAD_TYPE = 55;
	public static final int UI_OBJECT_UNKNOWN = 56;
	public static final int UI_OBJECT_UNMANAGED = 57;

	// Session Exceptions.
	public static final int SESSION_NO_USER = 60;
	/**
	 * Session codes 60 to 68 each stand for one item that the session lacks.
	 */
	public static final int SESSION_NO_RECORD = 61;
	public static final int SESSION_NO_PROCESSUS = 62;
	public static final int SESSION_NO_TYPE_RECORD = 63;
	public static final int SESSION_NO_PROFILE = 64;
	public static final int SESSION_NO_ELEMENT = 65;
	public static final int SESSION_NO_TABLET = 66;
	public static final int SESSION_NO_SUPPLIER = 67;
	public static final int SESSION_NO_SECTION = 68;

	// File Exceptions.
	public static final int FILE_CREATION_ERROR = 70;
	public static final int FILE_CLEAR_ERROR = 71;
	public static final int FILE_READ_ERROR = 72;

	// Associated application Exceptions.
	public static final int NO_PDF_READER = 73;
	public static final int NO_VIDEO_READER = 74;

	// Synchronization Exceptions.
	public static final int SYNCHRONIZE_ERROR = 75;
	/**
	 * Synchronization takes 75 to 78, right after the file and reader codes 70 to 74.
	 */
	public static final int PURGE_ERROR = 76;
	public static final int DOWNLOAD_ERROR = 77;
	public static final int UPLOAD_ERROR = 78;

	// Camera Exceptions.
	public static final int CAMERA_ERROR = 82;

	// IO Exceptions.
	public static final int IO_ERROR = 80;

	// Print Exceptions.
	public static final int PRINT_ERROR = 81;

	// Cache Exceptions.
	public static final int CACHE_STANDARD = 90;
	public static final int CACHE_CREATION_ERROR = 91;
	public static final int CACHE_EXTERNAL_STORAGE_NOT_WRITABLE = 92;
	public static final int CACHE_EXTERNAL_STORAGE_NOT_READABLE = 93;

	public static final int THREAD_INTERRUPED = 110;

	/*
	 * Other Exceptions
	 */
	public static final int TODO_UNMANAGED = 100;

	// HTTP Status
	public static final int HTTP_STATUS_UNSUPPORTED_TYPE = 415;
	/**
	 * 415 and 426 equal the HTTP status numbers for Unsupported Media Type and Upgrade Required.
	 */
	public static final int HTTP_STATUS_UPGRADE_REQUIRED = 426;
	public static final int HTTP_CODE_FILE_NOT_FOUND = 460;

	// Bluetooth
	public static final int BLUETOOTH_DISABLE_ERROR = 416;

	// Inter tablet data exchange
	public static final int INTER_TABLET_CLIENT_CONNEXION_ERROR = 417;
	/**
	 * Inter-tablet codes span 417 to 421, sharing the 400 range with the HTTP and Bluetooth
	 * values, and are not declared in numeric order.
	 */
	public static final int INTER_TABLET_SERVER_CONNEXION_ERROR = 420;
	public static final int INTER_TABLET_MESSAGE_SERIALIZATON = 418;
	public static final int INTER_TABLET_MESSAGE_DESERIALIZATION = 419;
	public static final int INTER_TABLET_DISCOVRY_SERVICE_ERROR = 421;

}
