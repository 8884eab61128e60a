package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

	/**
	 * Schema step from version 78: rebuilds the section link tables with camelCase id columns,
	 * moves shared tables under a core_ prefix, adds active flags and uuid columns, then fills
	 * synchro data. Statements run in order and later ones depend on earlier ones, e.g. core_file
	 * must exist before its uuid column is added.
	 */
	private void updateFromVersion78(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
		throws SQLException, PlatformException {
		String newTableName;

		// Added without a default, so every existing anomaly_reason row gets a NULL client_id.
		database.execSQL("ALTER TABLE `anomaly_reason` ADD COLUMN `client_id` BIGINT");
		
		/************
		 * MEALS_SECTION --> add 'idOnTablet' colmn.
		 */
		newTableName = "meals_section";
		// SQLite cannot rename columns or change a primary key in place, so each table is renamed
		// to tmp_, rebuilt and copied back.
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName
				+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `meals_id` BIGINT, `section_id` BIGINT, `active` SMALLINT NOT NULL)");
		// Old id_on_tablet values are kept as idOnTablet, so rows in other tables that point at
		// them still match.
		database.execSQL("INSERT INTO `" + newTableName + "`(`idOnServer`, `idOnTablet`, `meals_id`, `section_id`, `active`) SELECT `id_on_server`, `id_on_tablet`, `meals_id`, `section_id`, `active` FROM `tmp_" + newTableName + "`");
		// The indexes went with the renamed tmp_ table and are dropped here. They are created
		// after this line because creating them earlier would clash with the names still held by
		// tmp_.
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `meals_section_section_idx` ON `meals_section` ( `section_id` )");
		database.execSQL("CREATE INDEX `meals_section_meals_idx` ON `meals_section` ( `meals_id` )");
		database.execSQL("CREATE INDEX `meals_section_id_idx` ON `meals_section` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `meals_section_active_idx` ON `meals_section` ( `active` )");

		/************
		 * RESIDUAL_SECTION --> add 'idOnTablet' colmn.
		 */
		newTableName = "residual_section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName
				+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `residual_id` BIGINT, `section_id` BIGINT, `active` SMALLINT NOT NULL)");
		database.execSQL("INSERT INTO `" + newTableName + "`(`idOnServer`, `idOnTablet`, `residual_id`, `section_id`, `active`) SELECT `id_on_server`, `id_on_tablet`, `residual_id`, `section_id`, `active` FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `residual_section_section_idx` ON `residual_section` ( `section_id` )");
		database.execSQL("CREATE INDEX `residual_section_residual_idx` ON `residual_section` ( `residual_id` )");
		database.execSQL("CREATE INDEX `residual_section_id_idx` ON `residual_section` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `residual_section_active_idx` ON `residual_section` ( `active` )");
		
		/************
		 * THING_SECTION --> add 'idOnTablet' colmn.
		 */
		newTableName = "thing_section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName
				+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `thing_id` BIGINT, `section_id` BIGINT, `active` SMALLINT NOT NULL)");
		database.execSQL("INSERT INTO `" + newTableName + "`(`idOnServer`, `idOnTablet`, `thing_id`, `section_id`, `active`) SELECT `id_on_server`, `id_on_tablet`, `thing_id`, `section_id`, `active` FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `thing_section_thing_idx` ON `thing_section` ( `thing_id` )");
		database.execSQL("CREATE INDEX `thing_section_section_idx` ON `thing_section` ( `section_id` )");
		database.execSQL("CREATE INDEX `thing_section_id_idx` ON `thing_section` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `thing_section_active_idx` ON `thing_section` ( `active` )");
		
		/************
		 * ADD CORE_ prefix to concerned tables tables
		 */
		
		newTableName = "client";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `core_" + newTableName
				+ "` (`id` BIGINT PRIMARY KEY, `code` VARCHAR NOT NULL, `name` VARCHAR NOT NULL, `description` TEXT, `active` SMALLINT NOT NULL)");
		// The old table has no active column, so every copied client is set to active = 1.
		database.execSQL("INSERT INTO `core_" + newTableName + "`(`id`, `code`, `name`, `description`, `active`) SELECT `id`, `code`, `name`, `description`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `client_id_idx` ON `core_client` ( `id` )");
		
		newTableName = "profile";
		// A plain rename keeps the columns, rows and indexes as they are; only tables that gain a
		// column are rebuilt.
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "profile_right";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "rights";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		
		newTableName = "site";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `core_" + newTableName
				+ "` (`client_id` BIGINT NOT NULL, `code` VARCHAR NOT NULL, `description` TEXT, `site_father_id` BIGINT, `group_id` BIGINT, `name` VARCHAR NOT NULL, `site_type_id` INTEGER NOT NULL, `revision` BIGINT, `id` BIGINT NOT NULL PRIMARY KEY, `calendar_id` BIGINT, `active` SMALLINT NOT NULL)");
		// As with client, every copied site gets active = 1.
		database.execSQL("INSERT INTO `core_" + newTableName + "` (`client_id`, `code`, `description`, `site_father_id`, `group_id`, `name`, `site_type_id`, `revision`, `id`, `calendar_id`, `active`) SELECT `client_id`, `code`, `description`, `site_father_id`, `group_id`, `name`, `site_type_id`, `revision`, `id`, `calendar_id`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `site_id_idx` ON `core_site` ( `id` )");
		
		newTableName = "sites_grouping";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "tablet";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "user";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "user_right";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		newTableName = "user_section";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `core_" + newTableName + "`");
		
		/************
		 * Add Active flag to "GED" and "GED_TOPIC" tables
		 */
		newTableName = "ged";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName + "` (`description` TEXT, `dirname` VARCHAR NOT NULL, `name` VARCHAR NOT NULL, `isHelp` SMALLINT NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)");
		// Existing documents and topics all become active = 1.
		database.execSQL("INSERT INTO `" + newTableName + "` (`description`, `dirname`, `name`, `isHelp`, `id`, `active`) SELECT `description`, `dirname`, `name`, `isHelp`, `id`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `ged_id_idx` ON `ged` ( `id` )");
		
		newTableName = "ged_topic";
		database.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
		database.execSQL("CREATE TABLE `" + newTableName + "` (`description` TEXT, `dirname` VARCHAR NOT NULL, `ged_id` BIGINT NOT NULL, `name` VARCHAR NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)");
		database.execSQL("INSERT INTO `" + newTableName + "` (`description`, `dirname`, `ged_id`, `name`, `id`, `active`) SELECT `description`, `dirname`, `ged_id`, `name`, `id`, 1 FROM `tmp_" + newTableName + "`");
		database.execSQL("DROP TABLE `tmp_" + newTableName + "`");
		database.execSQL("CREATE INDEX `ged_topic_id_idx` ON `ged_topic` ( `id` )");
		database.execSQL("CREATE INDEX `ged_topic_ged_idx` ON `ged_topic` ( `ged_id` )");
		
		// With true, rows not yet on the server get a uuid at once. With false, every existing row
		// keeps a NULL uuid.
		addUuidColumn(database, "record", true);
		addUuidColumn(database, "control", true);
		addUuidColumn(database, "control_response", true);
		addUuidColumn(database, "nc_interne", true);
		addUuidColumn(database, "nc_interne_actions_correctives", false);
		addUuidColumn(database, "anomaly_sheet", true);
		addUuidColumn(database, "anomaly_sheet_reason", false);
		addUuidColumn(database, "ctrl_element", true);
		addUuidColumn(database, "eezy_error", true);
		addUuidColumn(database, "element", true);
		addUuidColumn(database, "core_file", true);
		addUuidColumn(database, "meals", true);
		addUuidColumn(database, "residual", true);
		addUuidColumn(database, "thing", true);
		addUuidColumn(database, "meals_section", false);
		addUuidColumn(database, "residual_section", false);
		addUuidColumn(database, "thing_section", false);
		addUuidColumn(database, "product_tracking", true);
		
		// Must run before addSynchroParam, which inserts into intern_synchro_param.
		TableUtils.createTableIfNotExists(connectionSource, SynchroParam.class);
		
		// SQLite needs a non-null DEFAULT to add a NOT NULL column to a table that already has
		// rows. Every existing zone starts at 0 until addSynchroParam marks some of them.
		database.execSQL("ALTER TABLE `zone` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0");
		
		addSynchroParam(database);
		
        // Passes oldVersion+1 back to onUpgrade. This must stay the last statement, after all of
        // this step's changes.
        onUpgrade(database,  connectionSource,  oldVersion+1,  newVersion);
	}
	
	// Adds a unique uuid column; when data is set, rows not yet on the server get a random uuid.
	private void addUuidColumn(SQLiteDatabase db, String tableName, boolean data) {
		db.execSQL("ALTER TABLE `" + tableName + "` ADD COLUMN `uuid` VARCHAR");
		// SQLite lets a UNIQUE index hold many NULLs, so rows left without a uuid do not conflict.
		db.execSQL("CREATE UNIQUE INDEX " + tableName + "_uuid_idx ON " + tableName + "(uuid)");
		
		if (data) {
			// A row counts as not on the server when idOnServer is NULL or 0. Rows that already
			// have a uuid are skipped.
			Cursor c = db.rawQuery("Select idOnTablet from `" + tableName + "` where (idOnServer is null or idOnServer = 0) and uuid is null", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()) {
					// Rows with no idOnTablet cannot be targeted by the update below, so they are
					// left without a uuid.
					if (!c.isNull(0)) {
						int idOnTablet = c.getInt(0);
						ContentValues cv = new ContentValues();
						cv.put("uuid", UUID.randomUUID().toString());
						db.update(tableName, cv, "idOnTablet=?", new String[] { Integer.toString(idOnTablet) } );
					}
					c.moveToNext();
				}
			}
			c.close();
		}
	}
	
	/**
	 * For each record not yet on the server that points at an unsynced meals, residual, thing,
	 * element or ctrl_element row, stores one (type, param_id, record_id) row. It then flags the
	 * zones of records that have sectioned control responses. Here only a NULL idOnServer counts
	 * as unsynced.
	 */
	private void addSynchroParam(SQLiteDatabase db) {
		
		// The inner join drops records whose meals_id is NULL or points at no row.
		Cursor c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, meals m where r.meals_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.MEALS.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, residual m where r.residual_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.RESIDUAL.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, thing m where r.thing_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.THING.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		c = db.rawQuery("select r.idOnTablet, m.idOnTablet from record r, element m where r.element_id = m.idOnTablet and r.idOnServer is null and m.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.ELEMENT.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		// Walks record -> control -> control_response -> ctrl_element. One row is inserted per
		// matching response, so a record can get the same ctrl_element several times.
		c = db.rawQuery("select r.idOnTablet, ce.idOnTablet from record r, control c, control_response cr, ctrl_element ce where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.ctrl_element_id = ce.idOnTablet and ce.idOnServer is null and r.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long recordIdOnTablet = c.getLong(0);
					long param_id = c.getLong(1);
					ContentValues cv = new ContentValues();
					cv.put("param_type", SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT.name());
					cv.put("param_id", param_id);
					cv.put("record_id", recordIdOnTablet);
					db.insert("intern_synchro_param", null, cv);
				}
				c.moveToNext();
			}
		}
		c.close();
		
		// A zone hit by several responses is updated several times with the same value.
		c = db.rawQuery("select r.zone_id from record r, control c, control_response cr where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.section_id is not null and r.idOnServer is null;", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				if (!c.isNull(0)) {
					long zone_id = c.getLong(0);
					ContentValues cv = new ContentValues();
					cv.put("updated", 1);
					// Relies on the updated column added before this method is called.
					db.update("zone", cv, "id=?", new String[] { Long.toString(zone_id) } );
				}
				c.moveToNext();
			}
		}
		c.close();
	}
	
	private void updateFromVersion79(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
		throws SQLException, PlatformException {
		// The NOT NULL column needs its DEFAULT 0, so existing core_tablet rows read 0.
		database.execSQL("ALTER TABLE `core_tablet` ADD COLUMN `upgradeRequired` TINYINT NOT NULL DEFAULT 0");
		database.execSQL("ALTER TABLE `core_tablet` ADD COLUMN `upgradeRequiredDate` VARCHAR NULL");
        onUpgrade(database,  connectionSource,  oldVersion+1,  newVersion);
	}
	
	/**
	 * Rebuilds nc_interne_actions_correctives so the old id becomes idOnTablet and the idOnServer
	 * column is added.
	 */
	private void updateFromVersion80(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
			throws SQLException, PlatformException {
			
			String newTableName = "nc_interne_actions_correctives";
			
			db.execSQL("ALTER TABLE `" + newTableName + "` RENAME TO `tmp_" + newTableName + "`");
			
			db.execSQL("CREATE TABLE `" + newTableName
					+ "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `action_corrective_id` BIGINT, `nc_interne_id` BIGINT, `uuid` VARCHAR)");
			
			// idOnServer is not copied, so every existing row ends up with a NULL idOnServer. uuid
			// comes from the column added in version 78.
			db.execSQL("INSERT INTO `" + newTableName
					+ "`(`idOnTablet`, `action_corrective_id`, `nc_interne_id`, `uuid`) SELECT `id`, `action_corrective_id`, `nc_interne_id`, `uuid` FROM `tmp_" + newTableName + "`");
			
			db.execSQL("DROP TABLE `tmp_" + newTableName + "`");
			
			// The uuid index from version 78 was dropped with the tmp_ table and is created again
			// here.
			db.execSQL("CREATE UNIQUE INDEX " + newTableName + "_uuid_idx ON " + newTableName + "(uuid)");
			db.execSQL("CREATE INDEX " + newTableName + "_action_idx ON " + newTableName + "(action_corrective_id)");
			db.execSQL("CREATE UNIQUE INDEX " + newTableName + "_idOnTablet_idx ON " + newTableName + "(idOnTablet)");
			db.execSQL("CREATE INDEX " + newTableName + "_nc_interne_idx ON " + newTableName + "(nc_interne_id)");
			
	        onUpgrade(db,  connectionSource,  oldVersion+1,  newVersion);
	}
	
	private void updateFromVersion81(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
			throws SQLException, PlatformException {
			
			// Existing files all get 'image/jpeg' from the DEFAULT, and the next statement changes
			// some of them.
			db.execSQL("ALTER TABLE `core_file` ADD COLUMN `mime_type` VARCHAR NOT NULL DEFAULT 'image/jpeg'");
			
			// SQLite LIKE ignores ASCII case by default, so names ending in ".PNG" match too.
			db.execSQL("UPDATE `core_file` set `mime_type` = 'application/octet-stream' where name like '%.png'");
			
	        onUpgrade(db,  connectionSource,  oldVersion+1,  newVersion);
	}
}
