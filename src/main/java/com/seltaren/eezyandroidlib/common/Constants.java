package com.seltaren.eezyandroidlib.common;

/**
 * String keys and codes shared between the code that sends a value and the code that reads it.
 * Both sides must use the same constant, so changing a value here changes it on both ends.
 */
public final class Constants
{
	/** Name for the camera file */
	public static final String	FILE_CAMERA							= "fileCamera";
	/** Name for file extension of the camera */
	public static final String	PHOTO_EXTENSION						= ".jpg";
	/** Name of camera fragment */
	public static final String	CAMERA_FRAGMENT						= "camera_fragment";

	/* Extra to retrieve code tablet and secret code */
	public static final String	FRAGMENT_EXTRA_CODE_TABLET			= "CodeTablet";
	public static final String	FRAGMENT_EXTRA_CODE_SECRET			= "CodeSecret";

	public static final String	FRAGMENT_EXTRA_TEXT_ENTRY_MODIFY	= "isModify";
	/** Parameters for dialog text entry */
	public static final String	FRAGMENT_EXTRA_TEXT_ENTRY_NOTE		= "noteString";
	public static final String	FRAGMENT_EXTRA_TEXT_ENTRY_LIMIT		= "isLimit";
	public static final String	FRAGMENT_EXTRA_TEXT_ENTRY_LIMIT_LENGTH	= "length";
	public static final String	DIALOG_TEXT_ENTRY_POPIN				= "TextEntryDialog";

	/**
	 * Result code for the camera response. It must stay distinct from any other result code the
	 * same caller checks.
	 */
	public static final int		RESULTCODE_CAMERA_RESPONSE			= 11;
	public static final String	RESPONSE_CAMERA						= "camera";
	public static final String	ORIENTATION_CAMERA					= "orientationCamera";

	/**
	 * 10 * 1000 = 10000, written as a product so the count of thousands stays readable.
	 */
	public static final int		CONNECTION_TIME_OUT					= 10 * 1000;

	public static final String	FRAGMENT_EXTRA_SITE_URL				= "SiteURL";
}
