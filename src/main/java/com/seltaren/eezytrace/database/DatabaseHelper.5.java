package com.seltaren.eezytrace.database;
import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite open helper holding the schema steps from version 60 to 76. Each updateFromVersionN
 * applies one step and calls onUpgrade again with from advanced by one and to unchanged.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

	/**
	 * Adds an index on record.creationDate.
	 */
	private void updateFromVersion60(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// CREATE INDEX has no IF NOT EXISTS here, so it throws when the index is already present.
		// The error is logged and the upgrade continues.
		try {
			database.execSQL("CREATE INDEX `record_creation_date_idx` ON `record` ( `creationDate` )");
		} catch (Exception e) {
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion61(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// All of these statements share one try block, so the first CREATE INDEX that throws skips
		// every statement after it. For example, if zone_active_idx already exists, none of the
		// other indexes in this list are created.
		try {
			database.execSQL("CREATE INDEX `zone_active_idx` ON `zone` ( `active` )");
			database.execSQL("CREATE INDEX `surface_active_idx` ON `surface` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_active_idx` ON `type_record` ( `active` )");
			database.execSQL("CREATE INDEX `type_control_active_idx` ON `type_control` ( `active` )");
			database.execSQL("CREATE INDEX `feedstock_active_idx` ON `feedstock` ( `active` )");
			database.execSQL("CREATE INDEX `meals_active_idx` ON `meals` ( `active` )");
			database.execSQL("CREATE INDEX `residual_active_idx` ON `residual` ( `active` )");
			database.execSQL("CREATE INDEX `thing_active_idx` ON `thing` ( `active` )");
			database.execSQL("CREATE INDEX `element_active_idx` ON `element` ( `active` )");
			database.execSQL("CREATE INDEX `user_active_idx` ON `user` ( `active` )");
			database.execSQL("CREATE INDEX `user_section_active_idx` ON `user_section` ( `active` )");
			database.execSQL("CREATE INDEX `user_right_active_idx` ON `user_right` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_sections_active_idx` ON `type_record_sections` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_profiles_active_idx` ON `type_record_profiles` ( `active` )");
			database.execSQL("CREATE INDEX `type_record_actions_correctives_active_idx` ON `type_record_actions_correctives` ( `active` )");
			database.execSQL("CREATE INDEX `tablet_alert_active_idx` ON `tablet_alert` ( `active` )");
			database.execSQL("CREATE INDEX `supplier_active_idx` ON `supplier` ( `active` )");
			database.execSQL("CREATE INDEX `section_active_idx` ON `section` ( `active` )");
			database.execSQL("CREATE INDEX `right_active_idx` ON `rights` ( `active` )");
			database.execSQL("CREATE INDEX `processus_active_idx` ON `processus` ( `active` )");
			database.execSQL("CREATE INDEX `profile_active_idx` ON `profile` ( `active` )");
			database.execSQL("CREATE INDEX `profile_right_active_idx` ON `profile_right` ( `active` )");
			database.execSQL("CREATE INDEX `meals_section_active_idx` ON `meals_section` ( `active` )");
			database.execSQL("CREATE INDEX `thing_section_active_idx` ON `thing_section` ( `active` )");
			database.execSQL("CREATE INDEX `icon_active_idx` ON `core_icon` ( `active` )");
			database.execSQL("CREATE INDEX `ged_document_active_idx` ON `ged_document` ( `active` )");
			database.execSQL("CREATE INDEX `frequence_active_idx` ON `frequence` ( `active` )");
			database.execSQL("CREATE INDEX `feedstock_section_active_idx` ON `feedstock_section` ( `active` )");
			database.execSQL("CREATE INDEX `element_list_active_idx` ON `element_list` ( `active` )");
			database.execSQL("CREATE INDEX `control_element_list_active_idx` ON `ctrl_element_list` ( `active` )");
			database.execSQL("CREATE INDEX `control_element_active_idx` ON `ctrl_element` ( `active` )");
			database.execSQL("CREATE INDEX `alert_active_idx` ON `alert` ( `active` )");
			database.execSQL("CREATE INDEX `action_corrective_active_idx` ON `action_corrective` ( `active` )");
			database.execSQL("CREATE INDEX `anomaly_reason_active_idx` ON `anomaly_reason` ( `active` )");
			database.execSQL("CREATE INDEX `filter_list_active_idx` ON `filter_list` ( `active` )");
			database.execSQL("CREATE INDEX `filter_active_idx` ON `filter` ( `active` )");
			database.execSQL("CREATE INDEX `filter_condition_active_idx` ON `filter_condition` ( `active` )");
		} catch (Exception e) {
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion62(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		try {
			database.execSQL("CREATE INDEX `type_record_position_idx` ON `type_record` ( `position` )");
		} catch (Exception e) {
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion63(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// SQLite's ALTER TABLE cannot change a column constraint, so the table is rebuilt. It is
		// renamed aside, recreated under the original name, filled by copying, and the old copy is
		// dropped. The rename must come first because the new table reuses the name.
		database.execSQL("ALTER TABLE `product_tracking` RENAME TO `tmp_product_tracking`");


		String createProductTrackingSQL = "CREATE TABLE `product_tracking` (" +
				"`client_id` INTEGER NOT NULL, " +
				"`date_close` VARCHAR, " +
				"`date_dlc_supplier` VARCHAR, " +
				"`date_dlv_calculate` VARCHAR, " +
				"`date_dlv_category` VARCHAR, " +
				"`date_open` VARCHAR NOT NULL, " +
				"`idOnServer` BIGINT, " +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`limit_orange` DOUBLEPRECISION, " +
				"`limit_red` DOUBLEPRECISION, " +
				"`lot` VARCHAR, " +
				"`meals_id` BIGINT NOT NULL, " +
				"`record_close_id` BIGINT, " +
				"`record_open_id` BIGINT NOT NULL, " +
				"`section_id` INTEGER, " +
				"`site_id` INTEGER NOT NULL, " +
				"`state` VARCHAR, " +
				"`tablet_id` INTEGER NOT NULL, " +
				"`user_open_id` INTEGER NOT NULL, " +
				"`user_close_id` INTEGER, " +
				"`updated` SMALLINT NOT NULL DEFAULT 0)";

		// A failure to create the table is only logged. The INSERT below then runs against
		// whatever product_tracking exists.
		try {
			database.execSQL(createProductTrackingSQL);
		} catch (Exception e) {
			mLogger.debug("updateFromVersion63 ProductTracking sectionId NULL to NOT NULL", new PlatformException(20, "product_tracking update constraint section_id", e));
		}
		// The column list is explicit and includes idOnTablet, so existing rows keep their primary
		// keys. AUTOINCREMENT then continues above the largest copied id.
		database.execSQL("INSERT INTO `product_tracking` (`client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated`)  SELECT  `client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated` FROM tmp_product_tracking");
		// The old table is dropped only after the copy, so the rows are held in
		// tmp_product_tracking until then.
		database.execSQL("DROP TABLE `tmp_product_tracking`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion64(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// Rows with a null state are set to ON_GOING first, because the rebuilt table declares
		// state NOT NULL and the copy below would fail on any null row.
		database.execSQL("update product_tracking set state = 'ON_GOING' where state is null");
		// This rebuild follows the same steps as updateFromVersion63, with state now NOT NULL.
		database.execSQL("ALTER TABLE `product_tracking` RENAME TO `tmp_product_tracking`");

		String createProductTrackingSQL = "CREATE TABLE `product_tracking` (" +
				"`client_id` INTEGER NOT NULL, " +
				"`date_close` VARCHAR, " +
				"`date_dlc_supplier` VARCHAR, " +
				"`date_dlv_calculate` VARCHAR, " +
				"`date_dlv_category` VARCHAR, " +
				"`date_open` VARCHAR NOT NULL, " +
				"`idOnServer` BIGINT, " +
				"`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`limit_orange` DOUBLEPRECISION, " +
				"`limit_red` DOUBLEPRECISION, " +
				"`lot` VARCHAR, " +
				"`meals_id` BIGINT NOT NULL, " +
				"`record_close_id` BIGINT, " +
				"`record_open_id` BIGINT NOT NULL, " +
				"`section_id` INTEGER, " +
				"`site_id` INTEGER NOT NULL, " +
				"`state` VARCHAR NOT NULL, " +
				"`tablet_id` INTEGER NOT NULL, " +
				"`user_open_id` INTEGER NOT NULL, " +
				"`user_close_id` INTEGER, " +
				"`updated` SMALLINT NOT NULL DEFAULT 0)";

		try {
			database.execSQL(createProductTrackingSQL);
		} catch (Exception e) {
			mLogger.debug("updateFromVersion64 ProductTracking state NULL to NOT NULL", new PlatformException(20, "product_tracking update constraint state", e));
		}
		database.execSQL("INSERT INTO `product_tracking` (`client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated`)  SELECT  `client_id`, `date_close`, `date_dlc_supplier`, `date_dlv_calculate`, `date_dlv_category`, `date_open`, `idOnServer`, `idOnTablet`, `limit_orange`, `limit_red`, `lot`, `meals_id`, `record_close_id`, `record_open_id`, `section_id`, `site_id`, `state`, `tablet_id`, `user_open_id`, `user_close_id`, `updated` FROM tmp_product_tracking");
		database.execSQL("DROP TABLE `tmp_product_tracking`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	/**
	 * Each index has its own try block, so an existing control_response_surface_idx does not stop
	 * control_response_section_idx from being created.
	 */
	private void updateFromVersion65(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		try {
			database.execSQL("CREATE INDEX `control_response_surface_idx` ON `control_response` ( `surface_id` )");
		} catch (Exception e) {
			mLogger.debug("control_response_surface_idx already exist on control_response table", new PlatformException(20, "control_response_surface_idx already exist on control_response table", e));
		}
		try {
			database.execSQL("CREATE INDEX `control_response_section_idx` ON `control_response` ( `section_id` )");
		} catch (Exception e) {
			mLogger.debug("control_response_section_idx already exist on control_response table", new PlatformException(20, "control_response_section_idx already exist on control_response table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion66(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// Each ADD COLUMN runs without a guard. If the column already exists, the exception leaves
		// this method and the later steps are not reached.
		database.execSQL("ALTER TABLE `type_control` ADD COLUMN `conformity_level` VARCHAR");
		database.execSQL("ALTER TABLE `control` ADD COLUMN `conformity_level` VARCHAR");
		// SQLite requires a default when ALTER TABLE adds a NOT NULL column; the default fills the
		// existing rows.
		database.execSQL("ALTER TABLE `type_record_actions_correctives` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		database.execSQL("ALTER TABLE `nc_interne` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion67(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {

		// New columns are nullable without a default, so existing meals, residual, thing and
		// feedstock rows get null.
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `min_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `max_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `tolerance` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `meals` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		database.execSQL("ALTER TABLE `residual` ADD COLUMN `min_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `residual` ADD COLUMN `max_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `residual` ADD COLUMN `tolerance` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `residual` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		database.execSQL("ALTER TABLE `thing` ADD COLUMN `min_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `thing` ADD COLUMN `max_value` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `thing` ADD COLUMN `tolerance` DOUBLE PRECISION NULL");
		database.execSQL("ALTER TABLE `thing` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		database.execSQL("ALTER TABLE `feedstock` ADD COLUMN `dlc_secondaire` INTEGER NULL");

		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	/**
	 * Repeats the columns added in updateFromVersion66, but each ALTER has its own try block. A
	 * "duplicate column" error on one table is logged and the rest still run. In
	 * updateFromVersion66 the same statements are unguarded, so any error there propagates.
	 */
	private void updateFromVersion68(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		try {
			database.execSQL("ALTER TABLE `type_control` ADD COLUMN `conformity_level` VARCHAR");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on type_control table", new PlatformException(20, "conformity_level already exist on type_control table", e));
		}
		try {
			database.execSQL("ALTER TABLE `control` ADD COLUMN `conformity_level` VARCHAR");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on control table", new PlatformException(20, "conformity_level already exist on control table", e));
		}
		try {
			database.execSQL("ALTER TABLE `type_record_actions_correctives` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on type_record_actions_correctives table", new PlatformException(20, "conformity_level already exist on type_record_actions_correctives table", e));
		}
		try {
			database.execSQL("ALTER TABLE `nc_interne` ADD COLUMN `conformity_level` VARCHAR NOT NULL DEFAULT `NC_MAJOR`");
		} catch (Exception e) {
			mLogger.debug("conformity_level already exist on nc_interne table", new PlatformException(20, "conformity_level already exist on nc_interne table", e));
		}
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion69(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		// Renames the stored format value DLV_RETAIL_SECONDAIRE to CALENDAR_DLV_RETAIL_SECONDAIRE;
		// rows with any other format are untouched.
		database.execSQL("UPDATE `type_control` SET `format` = 'CALENDAR_DLV_RETAIL_SECONDAIRE' where `format` = 'DLV_RETAIL_SECONDAIRE'");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion70(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		// migrate temperature control
		database.execSQL("UPDATE `type_control` SET `conformity_level` = 'NC_MAJOR' where `format` = 'HEURE_TEMP' OR `format`= 'TEMPERATURE'");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	/**
	 * Controls are matched through their type_control's format, not its conformity_level, so this
	 * step does not depend on the values set in updateFromVersion70.
	 */
	private void updateFromVersion71(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) {
		// migrate temperature controls
		database.execSQL("UPDATE `control` SET `conformity_level` = 'NC_MAJOR' WHERE `typeCtrl_id` IN ( SELECT `id` FROM `type_control` " +
				"WHERE `format` = 'HEURE_TEMP' OR `format`= 'TEMPERATURE')");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion72(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// The unit comes from the app's string resources, so the stored text follows the device
		// configuration at upgrade time. It is inlined between single quotes, so the resource must
		// not contain a single quote.
		String temperatureUnit = EezyTraceApplication.getInstance().getContext().getString(R.string.temperature_unit);
		// Only responses whose type_response_id is one of the three listed values are overwritten.
		database.execSQL("UPDATE `control_response` SET `textResponse` = '" + temperatureUnit + "' " +
				"WHERE `type_response_id` IN ('8','18','21')");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion73(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// createTableIfNotExists makes this step harmless when the node table is already there.
		TableUtils.createTableIfNotExists(connectionSource, Node.class);
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion74(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {
		// NOT NULL with a default, so existing type_control and control rows get CONTROL as their
		// phase.
		database.execSQL("ALTER TABLE `type_control` ADD COLUMN `phase` VARCHAR NOT NULL DEFAULT `CONTROL`");
		database.execSQL("ALTER TABLE `control` ADD COLUMN `phase` VARCHAR NOT NULL DEFAULT `CONTROL`");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}


	private void updateFromVersion75(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {

		// drop old table
		TableUtils.dropTable(connectionSource, TypeAction.class, true);

		// recreate table
		String createTypeActionSQL = "CREATE TABLE `type_action` (" +
				"`id` BIGINT PRIMARY KEY, " +
				"`action_type` VARCHAR NOT NULL, " +
				"`position` INTEGER NOT NULL, " +
				"`phase` VARCHAR NOT NULL, " +
				"`moment_phase` VARCHAR NOT NULL, " +
				"`type_record_id` INTEGER NOT NULL, " +
				"`active` TINYINT NOT NULL)";

		database.execSQL(createTypeActionSQL);
		database.execSQL("CREATE INDEX `type_action_id_idx` ON `type_action` ( `id` )");
		database.execSQL("CREATE INDEX `type_action_type_record_id_idx` ON `type_action` ( `type_record_id` )");
		database.execSQL("CREATE INDEX `type_action_active_idx` ON `type_action` ( `active` )");
		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

	private void updateFromVersion76(SQLiteDatabase database, ConnectionSource connectionSource, int from, int to) throws SQLException, PlatformException {

		// The calendar tables are created before the calendar_id columns are added. The create
		// calls are idempotent, but the ALTERs below are not.
		TableUtils.createTableIfNotExists(connectionSource, WorkCalendar.class);
		TableUtils.createTableIfNotExists(connectionSource, WorkCalendarException.class);
		TableUtils.createTableIfNotExists(connectionSource, WorkingDay.class);

		// calendar_id has no default, so existing site and section rows keep null until a calendar
		// is assigned.
		database.execSQL("ALTER TABLE `site` ADD COLUMN `calendar_id` BIGINT ");
		database.execSQL("ALTER TABLE `section` ADD COLUMN `calendar_id` BIGINT ");

		// call next logic
		onUpgrade(database, connectionSource, from + 1, to);
	}

}
