package com.seltaren.eezytrace.helper;

import com.seltaren.eezytrace.BuildConfig;
import com.seltaren.eezytrace.common.enums.EnumProductFlavorsEezytrace;

/**
 * Multiflavors module.
 */
public class MultiProductFlavorsHelper {

	/**
	 * Name of the db in dev flavor.
	 */
	private static final String DATABASE_NAME_DEV_MULTI = "eezytrace_dev.db";

	/**
	 * Name of the db in integ flavor.
	 */
	private static final String DATABASE_NAME_INTEG_MULTI = "eezytrace_integ.db";

	/**
	 * Name of the db in valid flavor.
	 */
	private static final String DATABASE_NAME_VALID_MULTI = "eezytrace_valid.db";

    /**
     * Name of the db in demo flavor.
     */
    private static final String DATABASE_NAME_DEMO_MULTI = "eezytrace_demo.db";

	/**
	 * Name of the data db.
	 */
	private static final String DATABASE_NAME = "eezytrace.db";

	/**
	 * Name of the eezytrace directory.
	 */
	private static final String EEZYTRACE_DIRECTORY = "eezytrace";

	/**
	 * Name of the eezyTrace logs file.
	 */
	private static final String EEZYTRACE_LOG_FILE = "eezytrace.log";

	/**
	 * Name of the valid eezytrace directory.
	 */
	private static final String EEZYTRACE_VALID_DIRECTORY = "eezytrace_valid";

	/**
	 * Name of the valid eezyTrace logs file.
	 */
	private static final String EEZYTRACE_VALID_LOG_FILE = "eezytrace_valid.log";

	/**
	 * Name of the dev eezytrace directory.
	 */
	private static final String EEZYTRACE_DEV_DIRECTORY = "eezytrace_dev";

	/**
	 * Name of the dev eezyTrace logs file.
	 */
	private static final String EEZYTRACE_DEV_LOG_FILE = "eezytrace_dev.log";

	/**
	 * Name of the integ eezytrace directory.
	 */
	private static final String EEZYTRACE_INTEG_DIRECTORY = "eezytrace_integ";

	/**
	 * Name of the integ eezyTrace logs file.
	 */
	private static final String EEZYTRACE_INTEG_LOG_FILE = "eezytrace_integ.log";

    /**
     * Name of the demo eezytrace directory.
     */
    private static final String EEZYTRACE_DEMO_DIRECTORY = "eezytrace_demo";

    /**
     * Name of the demo eezyTrace logs file.
     */
    private static final String EEZYTRACE_DEMO_LOG_FILE = "eezytrace_demo.log";

	/**
	 * Get the name of the eezytrace directory according to the flavors.
	 * 
	 * @return the name of the directory
	 */
	public static String getDirectory() {

		// This default applies to any flavor not matched below.
		String directory = EEZYTRACE_DIRECTORY;

		// Enum constant names are compared to BuildConfig.FLAVOR, so they must match the build
		// flavor names exactly, case included.
		if (EnumProductFlavorsEezytrace.dev.name().equals(BuildConfig.FLAVOR)) {

			directory = EEZYTRACE_DEV_DIRECTORY;
		} else if (EnumProductFlavorsEezytrace.valid.name().equals(BuildConfig.FLAVOR)) {

			directory = EEZYTRACE_VALID_DIRECTORY;
		} else if (EnumProductFlavorsEezytrace.integ.name().equals(BuildConfig.FLAVOR)) {

			directory = EEZYTRACE_INTEG_DIRECTORY;
		} else if (EnumProductFlavorsEezytrace.demo_multi.name().equals(BuildConfig.FLAVOR)) {

            directory = EEZYTRACE_DEMO_DIRECTORY;
        }

		return directory;
	}

	/**
	 * Get the name of the data db according to the flavors.
	 * 
	 * @return the name of the data db
	 */
	public static String getDatabaseName() {

		// Holds the database file name. Each flavor gets its own file, so keep the branches of all
		// three methods in step when adding a flavor.
		String directory = DATABASE_NAME;

		if (EnumProductFlavorsEezytrace.dev.name().equals(BuildConfig.FLAVOR)) {

			directory = DATABASE_NAME_DEV_MULTI;
		} else if (EnumProductFlavorsEezytrace.valid.name().equals(BuildConfig.FLAVOR)) {

			directory = DATABASE_NAME_VALID_MULTI;
		} else if (EnumProductFlavorsEezytrace.integ.name().equals(BuildConfig.FLAVOR)) {

			directory = DATABASE_NAME_INTEG_MULTI;
		} else if (EnumProductFlavorsEezytrace.demo_multi.name().equals(BuildConfig.FLAVOR)) {

            directory = DATABASE_NAME_DEMO_MULTI;
        }

		return directory;
	}

	/**
	 * Get the name of the log file according to the flavors.
	 * 
	 * @return the name of the log file
	 */
	public static String getLogFile() {

		String directory = EEZYTRACE_LOG_FILE;

		if (EnumProductFlavorsEezytrace.dev.name().equals(BuildConfig.FLAVOR)) {

			directory = EEZYTRACE_DEV_LOG_FILE;
		} else if (EnumProductFlavorsEezytrace.valid.name().equals(BuildConfig.FLAVOR)) {

			directory = EEZYTRACE_VALID_LOG_FILE;
		} else if (EnumProductFlavorsEezytrace.integ.name().equals(BuildConfig.FLAVOR)) {

			directory = EEZYTRACE_INTEG_LOG_FILE;
		} else if (EnumProductFlavorsEezytrace.demo_multi.name().equals(BuildConfig.FLAVOR)) {

            directory = EEZYTRACE_DEMO_LOG_FILE;
        }

		return directory;
	}
}
