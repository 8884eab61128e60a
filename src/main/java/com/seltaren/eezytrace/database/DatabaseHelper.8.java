package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

	/**
	 * Creates the alert tables. It expects none of the alert_event, alert_event_user or
	 * alert_status tables to exist yet: their CREATE INDEX statements have no IF NOT EXISTS, so an
	 * index that already exists makes execSQL throw and stops the upgrade.
	 */
	private void updateFromVersion91(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		String createAlertEvent = "CREATE TABLE IF NOT EXISTS `alert_event` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR, `alert_param_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `section_id` BIGINT, `tablet_id` BIGINT NOT NULL, `expiry_date` VARCHAR, `creation_date` VARCHAR NOT NULL, `result` VARCHAR, `message` VARCHAR, `active` TINYINT NOT NULL, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createAlertEvent);
		// uuid can be NULL. SQLite treats NULLs as distinct in a unique index, so any number of
		// rows without a uuid are allowed, but two rows may not share a uuid.
		db.execSQL("CREATE UNIQUE INDEX `alert_event_uuid_idx` ON `alert_event` (`uuid`)");
		db.execSQL("CREATE INDEX `alert_event_updated_idx` ON `alert_event` (`updated`)");
		db.execSQL("CREATE INDEX `alert_event_id_idx` ON `alert_event` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX `alert_event_section_id_idx` ON `alert_event` ( `section_id` )");
		db.execSQL("CREATE INDEX `alert_event_alert_param_id_idx` ON `alert_event` ( `alert_param_id` )");

		String createAlertEventUser = "CREATE TABLE IF NOT EXISTS `alert_event_user` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR, `alert_event_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `section_id` BIGINT, `tablet_id` BIGINT NOT NULL, `user_id` BIGINT NOT NULL, `acknowledge_date` VARCHAR NOT NULL)";
		db.execSQL(createAlertEventUser);
		db.execSQL("CREATE UNIQUE INDEX alert_event_user_uuid_idx ON alert_event_user (uuid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_id_idx` ON `alert_event_user` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_alert_event_id_idx` ON `alert_event_user` ( `alert_event_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_section_id_idx` ON `alert_event_user` ( `section_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_user_id_idx` ON `alert_event_user` ( `user_id` )");

		String createAlertNotificationProfiles = "CREATE TABLE IF NOT EXISTS `alert_notification_profiles` (`id` BIGINT PRIMARY KEY, `alert_notifications_id` BIGINT NOT NULL, `profile_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertNotificationProfiles);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notification_profiles_id_idx` ON `alert_notification_profiles` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notification_profiles_alert_notifications_id_idx` ON `alert_notification_profiles` ( `alert_notifications_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notification_profiles_profile_id_idx` ON `alert_notification_profiles` ( `profile_id` )");

		String createAlertParam = "CREATE TABLE IF NOT EXISTS `alert_param` (`id` BIGINT PRIMARY KEY, `inhibit` TINYINT NOT NULL, `code_type` VARCHAR NOT NULL, `severity` VARCHAR, `frequency` VARCHAR, `minutes` SMALLINT, `hour` SMALLINT, `dow` SMALLINT, `dom` SMALLINT, `instantly` TINYINT NOT NULL, `parameters` VARCHAR, `notification_message` VARCHAR, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertParam);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_id_idx` ON `alert_param` ( `id` )");

		String createAlertSections = "CREATE TABLE IF NOT EXISTS `alert_sections` (`id` BIGINT PRIMARY KEY, `alert_param_id` BIGINT NOT NULL, `section_id` BIGINT NOT NULL, `inhibit` TINYINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertSections);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sections_id_idx` ON `alert_sections` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sections_alert_param_id_idx` ON `alert_sections` ( `alert_param_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sections_section_id_idx` ON `alert_sections` ( `section_id` )");

		String createAlertSites = "CREATE TABLE IF NOT EXISTS `alert_sites` (`id` BIGINT PRIMARY KEY, `site_id` BIGINT NOT NULL, `alert_param_id` BIGINT NOT NULL, `inhibit` TINYINT NOT NULL, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertSites);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sites_id_idx` ON `alert_sites` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sites_site_id_idx` ON `alert_sites` ( `site_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_sites_alert_param_id_idx` ON `alert_sites` ( `alert_param_id` )");

		String createAlertNotifications = "CREATE TABLE IF NOT EXISTS `alert_notifications` (`id` BIGINT PRIMARY KEY, `alert_param_id` BIGINT NOT NULL, `code` VARCHAR NOT NULL, `parameters` VARCHAR, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertNotifications);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notifications_id_idx` ON `alert_notifications` ( `id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_notifications_alert_param_id_idx` ON `alert_notifications` ( `alert_param_id` )");

		String createAlertStatus = "CREATE TABLE IF NOT EXISTS `alert_status` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR, `alert_param_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `last_run` VARCHAR, `next_run` VARCHAR, `updated` SMALLINT NOT NULL DEFAULT 0)";
		db.execSQL(createAlertStatus);
		db.execSQL("CREATE UNIQUE INDEX alert_status_uuid_idx ON alert_status (uuid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_id_idx` ON `alert_status` ( `idOnTablet` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_alert_param_id_idx` ON `alert_status` ( `alert_param_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_updated_idx` ON `alert_status` ( `updated` )");

		// Calls onUpgrade again with the version one higher, so the next step runs against the
		// schema this step leaves. Every updateFromVersion method ends this way.
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion92(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		String createCoreNodeSectionTable = "CREATE TABLE IF NOT EXISTS `core_node_section` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `node_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL, `active` SMALLINT NOT NULL)";
		db.execSQL(createCoreNodeSectionTable);
		db.execSQL("CREATE INDEX `core_node_section_id_idx` ON `core_node_section` ( `id` )");
		db.execSQL("CREATE INDEX `core_node_section_node_id_idx` ON `core_node_section` ( `node_id` )");
		db.execSQL("CREATE INDEX `core_node_section_section_id_idx` ON `core_node_section` ( `section_id` )");
		db.execSQL("CREATE INDEX `core_node_section_active_idx` ON `core_node_section` ( `active` )");
		// Adding the column can fail when the database already has it. Any exception here is
		// logged at debug level and skipped, so the rest of the upgrade still runs.
		try {
			db.execSQL("ALTER TABLE `core_node` ADD COLUMN `type_record_id` BIGINT ");
		} catch (Exception e) {
			mLogger.debug("type_record_id already exist on core_node table", new PlatformException(20, "type_record_id already exist on core_node table", e));
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion93(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// None of these drops use IF EXISTS, so all three tables must be present or this step
		// throws.
		db.execSQL("DROP TABLE `ged_document`");
		db.execSQL("DROP TABLE `ged_topic`");
		db.execSQL("DROP TABLE `ged`");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Rebuilds alert_param without instantly. The values in that column are dropped, not copied
	 * into alert_status.
	 */
	private void updateFromVersion94(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// Remove instantly column in alert_param
		db.execSQL("ALTER TABLE `alert_param` RENAME TO `tmp_alert_param`");
		String createAlertParam = "CREATE TABLE IF NOT EXISTS `alert_param` (`id` BIGINT PRIMARY KEY, `inhibit` TINYINT NOT NULL, `code_type` VARCHAR NOT NULL, `severity` VARCHAR, `frequency` VARCHAR, `minutes` SMALLINT, `hour` SMALLINT, `dow` SMALLINT, `dom` SMALLINT, `parameters` VARCHAR, `notification_message` VARCHAR, `active` TINYINT NOT NULL)";
		db.execSQL(createAlertParam);
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_id_idx` ON `alert_param` ( `id` )");
		db.execSQL("INSERT INTO `alert_param`(`id`, `inhibit`, `code_type`, `severity`, `frequency`, `minutes`, `hour`, `dow`, `dom`, `parameters`, `notification_message`, `active`) SELECT `id`, `inhibit`, `code_type`, `severity`, `frequency`, `minutes`, `hour`, `dow`, `dom`, `parameters`, `notification_message`, `active` FROM `tmp_alert_param`");
		// Dropping the renamed copy also drops any index that moved with it during the rename.
		db.execSQL("DROP TABLE `tmp_alert_param`");

		// Add updated column in alert_param
		db.execSQL("ALTER TABLE `alert_param` ADD COLUMN `updated` TINYINT NOT NULL DEFAULT 0");

		// Add instantly column in alert_status
		db.execSQL("ALTER TABLE `alert_status` ADD COLUMN `instantly` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_instantly_idx` ON `alert_status` ( `instantly` )");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Moves filter_condition to the new compare values. REGEX conditions are deleted, not
	 * converted. DIFFERENT becomes EXCLUDE, and rows with any other value are left as they are.
	 */
	private void updateFromVersion95(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// delete regex
		db.execSQL("DELETE FROM `filter_condition` WHERE `compare` = 'REGEX'");

		// rename different into exclude
		db.execSQL("UPDATE `filter_condition` SET `compare` = 'EXCLUDE' where `compare` = 'DIFFERENT'");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}
}
