package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * OrmLite open helper holding the schema upgrade steps. Each updateFromVersionN changes the
 * schema, then calls onUpgrade with oldVersion raised by one.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

	private void updateFromVersion110(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// BIGINT PRIMARY KEY is not a rowid alias in SQLite, so no id is generated and each row
		// keeps the id given on insert. IF NOT EXISTS lets this step rerun over existing tables
		// without changing their columns.
		String createTodoSQL = "CREATE TABLE IF NOT EXISTS `todo` " +
				"(`id` BIGINT PRIMARY KEY, `frequence_id` BIGINT NOT NULL, `code_type` VARCHAR NOT NULL, " +
				"`type_record_id` INTEGER, `element_id` BIGINT, " +
				"`zone_id` BIGINT, `surface_id` INTEGER, `meals_id` BIGINT, `active` TINYINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0)";
		db.execSQL(createTodoSQL);
		// execSQL runs a single statement, hence one call per index.
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_id_idx` ON `todo` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_frequence_id_idx` ON `todo` ( `frequence_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_type_record_id_idx` ON `todo` ( `type_record_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_element_id_idx` ON `todo` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_zone_id_idx` ON `todo` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_surface_id_idx` ON `todo` ( `surface_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_meals_id_idx` ON `todo` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_active_idx` ON `todo` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_updated_idx` ON `todo` ( `updated` )");

		String createTodoProfileSQL = "CREATE TABLE IF NOT EXISTS `todo_profile` " +
				"(`id` BIGINT PRIMARY KEY, `todo_id` BIGINT NOT NULL, `profile_id` INTEGER NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createTodoProfileSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_profile_id_idx` ON `todo_profile` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_profile_todo_id_idx` ON `todo_profile` ( `todo_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_profile_profile_id_idx` ON `todo_profile` ( `profile_id` )");

		String createTodoSectionSQL = "CREATE TABLE IF NOT EXISTS `todo_section` " +
				"(`id` BIGINT PRIMARY KEY, `todo_id` BIGINT NOT NULL, `section_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createTodoSectionSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_section_id_idx` ON `todo_section` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_section_todo_id_idx` ON `todo_section` ( `todo_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_section_section_id_idx` ON `todo_section` ( `section_id` )");

		String createTodoSiteSQL = "CREATE TABLE IF NOT EXISTS `todo_site` "
				+ "(`id` BIGINT PRIMARY KEY, `site_id` BIGINT NOT NULL, `todo_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createTodoSiteSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_site_id_idx` ON `todo_site` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_site_site_id_idx` ON `todo_site` ( `site_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_site_todo_id_idx` ON `todo_site` ( `todo_id` )");

		// idOnTablet is generated locally by AUTOINCREMENT, while idOnServer stays nullable. The
		// unique index on uuid makes an insert with a duplicate uuid fail. The same layout is used
		// by the tables below.
		String createTodoStatusSQL = "CREATE TABLE IF NOT EXISTS `todo_status` (" +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, " +
				"`todo_id` BIGINT NOT NULL, `last_run` VARCHAR, `next_run` VARCHAR, " +
				"`client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, " +
				"`active` TINYINT NOT NULL, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createTodoStatusSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_idOnTablet_idx` ON `todo_status` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_idOnServer_idx` ON `todo_status` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_status_uuid_idx` ON `todo_status` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_todo_id_idx` ON `todo_status` ( `todo_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_active_idx` ON `todo_status` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_status_updated_idx` ON `todo_status` ( `updated` )");

		String createTodoEventSQL = "CREATE TABLE IF NOT EXISTS `todo_event` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `todo_id` BIGINT NOT NULL, `uuid` VARCHAR NOT NULL, "
				+ "`frequence_id` BIGINT NOT NULL, `section_id` BIGINT, `start_date` VARCHAR NOT NULL, `end_date` VARCHAR NOT NULL, "
				+ "`todo_expected` INTEGER NOT NULL, `todo_done` INTEGER NOT NULL, `todo_type` VARCHAR NOT NULL, "
				+ "`type_record_id` INTEGER NOT NULL, `element_id` BIGINT, `zone_id` BIGINT, `surface_id` INTEGER, `meals_id` BIGINT, "
				+ "`client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `active` TINYINT NOT NULL, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createTodoEventSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_idOnTablet_idx` ON `todo_event` (`idOnTablet`)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_idOnServer_idx` ON `todo_event` (`idOnServer`)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_todo_id_idx` ON `todo_event` (`todo_id`)");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_uuid_idx` ON `todo_event` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_frequence_id_idx` ON `todo_event` ( `frequence_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_section_id_idx` ON `todo_event` ( `section_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_type_record_id_idx` ON `todo_event` ( `type_record_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_element_id_idx` ON `todo_event` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_zone_id_idx` ON `todo_event` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_surface_id_idx` ON `todo_event` ( `surface_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_meals_id_idx` ON `todo_event` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_active_idx` ON `todo_event` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_updated_idx` ON `todo_event` ( `updated` )");

		String createTodoEventStatusSQL = "CREATE TABLE IF NOT EXISTS `todo_event_status` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, "
				+ "`todo_event_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, "
				+ "`tablet_id` BIGINT NOT NULL, `creation_date` VARCHAR NOT NULL)";
		db.execSQL(createTodoEventStatusSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_status_idOnTablet_idx` ON `todo_event_status` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_status_idOnServer_idx` ON `todo_event_status` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_status_uuid_idx` ON `todo_event_status` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_status_todo_event_id_idx` ON `todo_event_status` ( `todo_event_id` )");

		String createTodoEventProfileSQL = "CREATE TABLE IF NOT EXISTS `todo_event_profile` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, "
				+ "`todo_event_id` BIGINT NOT NULL, `profile_id` INTEGER NOT NULL, `client_id` BIGINT NOT NULL)";
		db.execSQL(createTodoEventProfileSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnTablet_idx` ON `todo_event_profile` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnServer_idx` ON `todo_event_profile` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_uuid_idx` ON `todo_event_profile` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_todo_event_id_idx` ON `todo_event_profile` ( `todo_event_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_profile_id_idx` ON `todo_event_profile` ( `profile_id` )");

		String createTodoEventRecordSQL = "CREATE TABLE IF NOT EXISTS `todo_event_record` (" +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, " +
				"`todo_event_id` BIGINT NOT NULL, `todo_event_shared_uuid` VARCHAR NOT NULL, `record_id` BIGINT NOT NULL, " +
				"`client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL)";
		db.execSQL(createTodoEventRecordSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_idOnTablet_idx` ON `todo_event_record` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_idOnServer_idx` ON `todo_event_record` ( `idOnServer` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_record_uuid_idx` ON `todo_event_record` ( `uuid` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_todo_event_id_idx` ON `todo_event_record` ( `todo_event_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_record_record_id_idx` ON `todo_event_record` ( `record_id` )");

		String createElementSectionSQL = "CREATE TABLE " +
				"element_section (" +
				"    element_id INTEGER  NOT NULL," +
				"    section_id   BIGINT   NOT NULL," +
				"    idOnServer   BIGINT," +
				"    id           INTEGER  PRIMARY KEY AUTOINCREMENT," +
				"    active       SMALLINT NOT NULL" +
				")";
		db.execSQL(createElementSectionSQL);
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_id_idx` ON `element_section` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_idOnServer_idx` ON `element_section` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_element_id_idx` ON `element_section` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_section_id_idx` ON `element_section` ( `section_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_section_active_idx` ON `element_section` ( `active` )");

		// IF EXISTS lets these drops succeed when the tables are absent. Their rows are lost, and
		// nothing here copies them.
		String dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_element`";
		db.execSQL(dropOldTodoTypeTable);
		dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_type_record`";
		db.execSQL(dropOldTodoTypeTable);
		dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_zone`";
		db.execSQL(dropOldTodoTypeTable);
		dropOldTodoTypeTable = "DROP TABLE IF EXISTS `todo_list_zone_profiles`";
		db.execSQL(dropOldTodoTypeTable);

		// Rebuild the surface table through a temporary copy
		db.execSQL("ALTER TABLE `surface` RENAME TO `tmp_surface`");
		// The name is free only because the table was renamed just before. The copy and the drop
		// below must follow in that order.
		String createTableSurfaceSQL = "CREATE TABLE `surface` ( " +
				"`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`idOnServer` BIGINT, " +
				"`zone_id` INTEGER  NOT NULL, " +
				"`label` VARCHAR NOT NULL, " +
				"`description`  TEXT, " +
				"`editedDate` VARCHAR, " +
				"`updated` SMALLINT NOT NULL, " +
				"`barcode` VARCHAR, " +
				"`code_client` VARCHAR, " +
				"`tag` VARCHAR, " +
				"`active` SMALLINT NOT NULL)";
		db.execSQL(createTableSurfaceSQL);
		String insertIntoSurfaceSQL = "INSERT INTO `surface` (" +
				"`id`, `idOnServer`, `zone_id`, `label`, `description`, `editedDate`, `updated`, `barcode`, `code_client`, `tag`, `active`) " +
				"SELECT `id`, `idOnServer`, `zone_id`, `label`, `description`, `editedDate`, `updated`, `barcode`, `code_client`, `tag`, `active` FROM `tmp_surface`";
		db.execSQL(insertIntoSurfaceSQL);
		String dropTempTableSurface = "DROP TABLE `tmp_surface`";
		db.execSQL(dropTempTableSurface);

		// SQLite index names are shared across the whole database, and the old indexes moved with
		// the table to tmp_surface. These are therefore created only after that drop, since
		// earlier an IF NOT EXISTS could match a same-named index and skip the new table.
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_active_idx` ON `surface` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_updated_idx` ON `surface` ( `updated` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_zone_id_idx` ON `surface` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_barcode_idx` ON `surface` ( `barcode` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_code_client_idx` ON `surface` ( `code_client` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `surface_tag_idx` ON `surface` ( `tag` )");

		// Advances oldVersion by one and re-enters onUpgrade. An exception anywhere above
		// propagates before this call, so no later step runs.
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion111(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// SQLite needs a default when adding a NOT NULL column, and existing rows take 'STANDARD'.
		// This ALTER is not wrapped in a try, so an existing format column makes the step throw.
		String alterTypeRecordMultiInput = "ALTER TABLE `type_record` ADD COLUMN `format` VARCHAR NOT NULL DEFAULT 'STANDARD'";
		db.execSQL(alterTypeRecordMultiInput);
		// Rows with multiInput = 0 are set to MULTI_INPUT here. updateFromVersion114 and
		// updateFromVersion115 later reassign format from multiInput for both values.
		alterTypeRecordMultiInput = "update type_record set format = 'MULTI_INPUT' where multiInput = 0";
		db.execSQL(alterTypeRecordMultiInput);

		String alterControl = "ALTER TABLE `control` ADD COLUMN `title` VARCHAR";
		db.execSQL(alterControl);
		alterControl = "ALTER TABLE `control` ADD COLUMN `subtitle` VARCHAR";
		db.execSQL(alterControl);
		alterControl = "ALTER TABLE `control` ADD COLUMN `description` TEXT";
		db.execSQL(alterControl);

		String alterRecord = "ALTER TABLE `record` ADD COLUMN `title` VARCHAR";
		db.execSQL(alterRecord);
		alterRecord = "ALTER TABLE `record` ADD COLUMN `description` TEXT";
		db.execSQL(alterRecord);

		// These updates must follow the ADD COLUMN statements. A control whose typeCtrl_id matches
		// no type_control row gets NULL, which the nullable columns accept; the record updates
		// below behave the same way.
		String setupControl = "UPDATE control SET title = (SELECT tc.name FROM type_control tc WHERE control.typeCtrl_id = tc.id) ";
		db.execSQL(setupControl);
		setupControl = "UPDATE control SET subtitle = (SELECT tc.subtitle FROM type_control tc WHERE control.typeCtrl_id = tc.id)";
		db.execSQL(setupControl);
		setupControl = "UPDATE control SET description = (SELECT tc.description FROM type_control tc WHERE control.typeCtrl_id = tc.id)";
		db.execSQL(setupControl);
		String setupRecord = "UPDATE record SET title = (SELECT tr.name FROM type_record tr WHERE record.typeRecord_id = tr.id)";
		db.execSQL(setupRecord);
		setupRecord = "UPDATE record SET description = (SELECT tr.description FROM type_record tr WHERE record.typeRecord_id = tr.id)";
		db.execSQL(setupRecord);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion112(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// Wrapped so the step can run on a record table that already has format. Any failure
			// of the ALTER is logged at debug level and the step goes on to the update.
			String alterRecord = "ALTER TABLE `record` ADD COLUMN `format` VARCHAR NOT NULL DEFAULT 'STANDARD'";
			db.execSQL(alterRecord);
		}
		catch(Exception e) {
			mLogger.debug("format already exist on record table",
					new PlatformException(20, "mime_type already exist on record table", e));
		}

		// The WHERE EXISTS limits the update to records whose type_record has a non-null format
		// that differs. Without it, records with no matching type_record, or with a NULL type
		// format, would be set to NULL, which the NOT NULL column rejects. Those records keep
		// their current format, STANDARD by default.
		String setupRecord = "UPDATE record SET format = (SELECT d.format FROM type_record d WHERE record.typeRecord_id = d.id) WHERE EXISTS " +
				"(SELECT d.format FROM type_record d WHERE record.typeRecord_id = d.id AND record.format <> d.format AND d.format IS NOT NULL)";
		db.execSQL(setupRecord);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion113(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// Existing rows get NULL, not 0, because the column has no default. A failing ALTER is
			// logged and skipped, as in updateFromVersion112.
			String alterTodoEvent = "ALTER TABLE `todo_event` ADD COLUMN `is_deleted` TINYINT";
			db.execSQL(alterTodoEvent);
		}
		catch(Exception e) {
			mLogger.debug("is_deleted already exist on todo_event",
					new PlatformException(20, "is_deleted already exist on todo_event", e));
		}

		// This sits outside the try, so it needs is_deleted to exist. IF NOT EXISTS lets it run
		// again.
		String createIndexTodoEvent = "CREATE INDEX IF NOT EXISTS `todo_event_is_deleted_idx` ON `todo_event` ( `is_deleted` )";
		db.execSQL(createIndexTodoEvent);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion114(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// After this and updateFromVersion115, format follows multiInput: 1 gives MULTI_INPUT
			// and 0 gives STANDARD. Other values are left as they are.
			String alterTypeRecordMultiInput = "update type_record set format = 'MULTI_INPUT' where multiInput = 1";
			db.execSQL(alterTypeRecordMultiInput);
		}
		catch(Exception e) {
			// A type_record table without multiInput makes the update fail. That failure is logged
			// and format keeps its current values.
			mLogger.debug("This tablet has not multiInput column.",
					new PlatformException(20, "This tablet has not multiInput column.", e));
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion115(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		try {
			// Counterpart of updateFromVersion114 for multiInput = 0; rows with multiInput = 1 are
			// untouched.
			String alterTypeRecordMultiInput = "update type_record set format = 'STANDARD' where multiInput = 0";
			db.execSQL(alterTypeRecordMultiInput);
		}
		catch(Exception e) {
			mLogger.debug("This tablet has not multiInput column.",
					new PlatformException(20, "This tablet has not multiInput column.", e));
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}
}
