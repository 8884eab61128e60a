package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);


	private void updateFromVersion82(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// TABLE `nc_interne_actions_correctives`
		Cursor cursor = database.rawQuery("Select idOnTablet from `nc_interne_actions_correctives` where (idOnServer is null or idOnServer = 0) and uuid is null", null);
		// An empty result skips the loop; the cursor is closed either way.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				// Rows with a null `idOnTablet` are skipped, since the update below could not
				// address them.
				if (!cursor.isNull(0)) {
					// The id is read as an int, so `idOnTablet` values must fit in 32 bits to
					// match the row on update.
					int id = cursor.getInt(0);
					ContentValues cv = new ContentValues();
					// Each row gets its own random UUID, so rerunning assigns new values only to
					// rows still without one.
					cv.put("uuid",UUID.randomUUID().toString());
					database.update("nc_interne_actions_correctives", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		// TABLE `anomaly_sheet_reason`
		String AnomalySheetReasonTable = "anomaly_sheet_reason";
		// SQLite's ALTER TABLE cannot change existing columns, so the table is rebuilt: rename it,
		// create the new shape, copy the rows, drop the copy. Every step must succeed in this
		// order, or both tables are left behind.
		database.execSQL("ALTER TABLE `" + AnomalySheetReasonTable + "` RENAME TO `tmp_" + AnomalySheetReasonTable + "`");
		String CREATE_theTableAnomalySheetReason = "CREATE TABLE `" + AnomalySheetReasonTable + "` (`idOnServer` BIGINT, `idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `anomaly_sheet_id` BIGINT, `anomaly_reason_id` BIGINT, `uuid` VARCHAR)";
		database.execSQL(CREATE_theTableAnomalySheetReason);
		// The old `id` values are copied into `idOnTablet`, so local ids survive the rebuild.
		// `idOnServer` is not copied and is null in every copied row, and AUTOINCREMENT continues
		// above the highest copied id.
		database.execSQL("INSERT INTO `" + AnomalySheetReasonTable + "`(`idOnTablet`, `anomaly_sheet_id`, `anomaly_reason_id`, `uuid`) SELECT `id`, `anomaly_sheet_id`, `anomaly_reason_id`, `uuid` FROM `tmp_" + AnomalySheetReasonTable + "`");
		database.execSQL("DROP TABLE `tmp_" + AnomalySheetReasonTable + "`");
		// The indexes are created only after the temporary table is dropped. Indexes follow a
		// renamed table in SQLite, so any old index with one of these names is removed only by
		// that DROP.
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_sheet_idx` ON `anomaly_sheet_reason` ( `anomaly_sheet_id` )");
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_reason_idx` ON `anomaly_sheet_reason` ( `anomaly_reason_id` )");
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_id_idx` ON `anomaly_sheet_reason` ( `idOnTablet` )");
		database.execSQL("CREATE INDEX `anomaly_sheet_reason_uuid_idx` ON `anomaly_sheet_reason` ( `uuid` )");
		// Because the rebuild left `idOnServer` null, this picks up every copied row whose uuid is
		// still null, not only rows created on the tablet.
		cursor = database.rawQuery("Select idOnTablet from `anomaly_sheet_reason` where (idOnServer is null or idOnServer = 0) and uuid is null", null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					int id = cursor.getInt(0);
					ContentValues cv = new ContentValues();
					cv.put("uuid",UUID.randomUUID().toString());
					database.update("anomaly_sheet_reason", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		// Each step hands back to onUpgrade with oldVersion + 1, so steps run one after another
		// until newVersion. A step that throws stops the chain at that version.
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion83(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// NOT NULL columns added by ALTER TABLE need a default. 0 leaves every existing row not
		// flagged as updated.
		String ALTER_Meals = "ALTER TABLE `meals` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Meals);

		String ALTER_Residual = "ALTER TABLE `residual` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Residual);

		String ALTER_Thing = "ALTER TABLE `thing` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Thing);

		String ALTER_Element = "ALTER TABLE `element` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Element);

		String ALTER_Ctrl_Element = "ALTER TABLE `ctrl_element` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(ALTER_Ctrl_Element);

		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion84(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// Old literal type names are rewritten to the string form of the EnumTypeFile constants.
		// Rows already holding other values are left as they are.
		String updateAudio = "update core_file set type = '" + EnumTypeFile.CONTROL_RESPONSE_AUDIO + "' where type = 'AUDIO'";
		database.execSQL(updateAudio);
		String updatePhoto = "update core_file set type = '" + EnumTypeFile.CONTROL_RESPONSE_PHOTO + "' where type = 'PHOTO'";
		database.execSQL(updatePhoto);
		String updateSignature = "update core_file set type = '" + EnumTypeFile.CONTROL_RESPONSE_SIGNATURE + "' where type = 'SIGNATURE'";
		database.execSQL(updateSignature);
		String updatePhotoNC = "update core_file set type = '" + EnumTypeFile.NC_INTERNE_PHOTO + "' where type = 'nc_interne_photo'";
		database.execSQL(updatePhotoNC);

		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion85(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// `path` starts null for every file. The two passes below fill it only for files reachable
		// from a record.
		String addColumnCoreFile = "ALTER TABLE `core_file` ADD COLUMN `path` VARCHAR";
		database.execSQL(addColumnCoreFile);

		// set path value for nc_interne file
		Cursor cursor = database.rawQuery("select r.idOnTablet, f.idOnTablet, f.name from record r, core_file f, nc_interne nc where r.nc_interne_id = nc.idOnTablet and (nc.file1_id = f.idOnTablet or nc.file2_id = f.idOnTablet or nc.file3_id = f.idOnTablet)",null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					long record = cursor.getLong(0);
					long fileId = cursor.getLong(1);
					String fileName = cursor.getString(2);
					ContentValues cv = new ContentValues();
					// The path is built as "/" + record id + "/" + file name, for example record
					// 12 and "a.jpg" give "/12/a.jpg".
					cv.put("path", "/" + record + "/" + fileName);
					database.update("core_file", cv, "idOnTablet=?", new String[]{Long.toString(fileId)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		// set path value for control_response file
		cursor = database.rawQuery("select r.idOnTablet, f.idOnTablet, f.name from record r, core_file f, control c, control_response cr where r.idOnTablet = c.record_id and c.idOnTablet = cr.control_id and cr.file_id = f.idOnTablet;",null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					long record = cursor.getLong(0);
					long fileId = cursor.getLong(1);
					String fileName = cursor.getString(2);
					ContentValues cv = new ContentValues();
					cv.put("path", "/" + record + "/" + fileName);
					database.update("core_file", cv, "idOnTablet=?", new String[]{Long.toString(fileId)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		//finally
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion86(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		String addColumnCoreFile = "ALTER TABLE `core_file` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(addColumnCoreFile);
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion87(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		// Existing icons start as not downloaded, with no hash or mime type.
		String addColumnCoreFile = "ALTER TABLE `core_icon` ADD COLUMN `downloaded` SMALLINT NOT NULL DEFAULT 0";
		database.execSQL(addColumnCoreFile);
		addColumnCoreFile = "ALTER TABLE `core_icon` ADD COLUMN `hash` VARCHAR";
		database.execSQL(addColumnCoreFile);
		addColumnCoreFile = "ALTER TABLE `core_icon` ADD COLUMN `mime_type` VARCHAR";
		database.execSQL(addColumnCoreFile);

		String TypeRecordTable = "type_record";
		database.execSQL("ALTER TABLE `" + TypeRecordTable + "` RENAME TO `tmp_" + TypeRecordTable + "`");
		// Every NOT NULL column here must already be non-null in the old rows, or the copy below
		// fails.
		String CREATE_TypeRecordTable = "CREATE TABLE `" + TypeRecordTable + "` (`category_id` BIGINT, `creationDate` VARCHAR NOT NULL, `description` TEXT, `display_format` VARCHAR, `element_list_id` BIGINT, `filter_list_id` BIGINT, `filter_supplier_list_id` BIGINT, `icon_id` BIGINT, `name` VARCHAR NOT NULL, `nc_message` TEXT, `processus_id` BIGINT NOT NULL, `showSummary` SMALLINT NOT NULL, `showSupplier` SMALLINT NOT NULL, `to_validate_on_nc` SMALLINT, `showAllElement` SMALLINT NOT NULL, `showActionCorrectiveInTab` SMALLINT, `printable` SMALLINT NOT NULL, `position` INTEGER NOT NULL, `multiInput` SMALLINT, `anomalySheet` SMALLINT, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)";
		database.execSQL(CREATE_TypeRecordTable);
		// `icon_id` is a new column and is not in the copy list, so it is null for every existing
		// type_record.
		database.execSQL("INSERT INTO `" + TypeRecordTable + "`( `category_id`, `creationDate`, `description`, `display_format`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `name`, `nc_message`, `processus_id`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `showAllElement`, `showActionCorrectiveInTab`, `printable`, `position`, `multiInput`, `anomalySheet`, `id`, `active`) SELECT  `category_id`, `creationDate`, `description`, `display_format`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `name`, `nc_message`, `processus_id`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `showAllElement`, `showActionCorrectiveInTab`, `printable`, `position`, `multiInput`, `anomalySheet`, `id`, `active` FROM `tmp_" + TypeRecordTable + "`");
		database.execSQL("DROP TABLE `tmp_" + TypeRecordTable + "`");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_processus_idx` ON `" + TypeRecordTable + "` ( `processus_id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_id_idx` ON `" + TypeRecordTable + "` ( `id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_element_list_idx` ON `" + TypeRecordTable + "` ( `element_list_id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_position_idx` ON `" + TypeRecordTable + "` ( `position` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_active_idx` ON `" + TypeRecordTable + "` ( `active` )");

		TypeRecordTable = "type_control";
		database.execSQL("ALTER TABLE `" + TypeRecordTable + "` RENAME TO `tmp_" + TypeRecordTable + "`");
		CREATE_TypeRecordTable = "CREATE TABLE `" + TypeRecordTable + "` (`comparison` VARCHAR, `conformity_level` VARCHAR, `ctrl_element_list_id` BIGINT, `control_time` BIGINT, `creationDate` VARCHAR NOT NULL, `description` TEXT, `format` VARCHAR NOT NULL, `formula` VARCHAR, `icon_id` BIGINT, `warning_time` BIGINT, `maxValue` DOUBLEPRECISION, `minValue` DOUBLEPRECISION, `name` VARCHAR NOT NULL, `phase` VARCHAR NOT NULL, `typeRecord_id` BIGINT NOT NULL, `tolerance` DOUBLEPRECISION, `printableName` VARCHAR, `result` VARCHAR, `printable` SMALLINT NOT NULL, `position` INTEGER, `visible_in_history` SMALLINT NOT NULL, `mandatory` SMALLINT NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)";
		database.execSQL(CREATE_TypeRecordTable);
		// `icon_id` is omitted from the copy here too, so existing type_control rows start with no
		// icon.
		database.execSQL("INSERT INTO `" + TypeRecordTable + "`( `comparison`, `conformity_level`, `ctrl_element_list_id`, `control_time`, `creationDate`, `description`, `format`, `formula`, `warning_time`, `maxValue`, `minValue`, `name`, `phase`, `typeRecord_id`, `tolerance`, `printableName`, `result`, `printable`, `position`, `visible_in_history`, `mandatory`, `id`, `active`) SELECT  `comparison`, `conformity_level`, `ctrl_element_list_id`, `control_time`, `creationDate`, `description`, `format`, `formula`, `warning_time`, `maxValue`, `minValue`, `name`, `phase`, `typeRecord_id`, `tolerance`, `printableName`, `result`, `printable`, `position`, `visible_in_history`, `mandatory`, `id`, `active` FROM `tmp_" + TypeRecordTable + "`");
		database.execSQL("DROP TABLE `tmp_" + TypeRecordTable + "`");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_format_idx` ON `" + TypeRecordTable + "` ( `format` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_id_idx` ON `" + TypeRecordTable + "` ( `id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_typeRecord_idx` ON `" + TypeRecordTable + "` ( `typeRecord_id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_position_idx` ON `" + TypeRecordTable + "` ( `position` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_active_idx` ON `" + TypeRecordTable + "` ( `active` )");

		TypeRecordTable = "processus";
		database.execSQL("ALTER TABLE `" + TypeRecordTable + "` RENAME TO `tmp_" + TypeRecordTable + "`");
		// the old orderProcessus column is copied into position
		CREATE_TypeRecordTable = "CREATE TABLE `" + TypeRecordTable + "` (`code` VARCHAR NOT NULL, `color` VARCHAR NOT NULL, `icon_id` BIGINT, `label` VARCHAR NOT NULL, `position` INTEGER NOT NULL, `id` BIGINT NOT NULL PRIMARY KEY, `active` SMALLINT NOT NULL)";
		database.execSQL(CREATE_TypeRecordTable);
		// The old `orderProcessus` values land in `position`, which is NOT NULL. `icon_id` starts
		// null.
		database.execSQL("INSERT INTO `" + TypeRecordTable + "`( `code`, `color`, `label`, `position`, `id`, `active`) SELECT  `code`, `color`, `label`, `orderProcessus`, `id`, `active` FROM `tmp_" + TypeRecordTable + "`");
		database.execSQL("DROP TABLE `tmp_" + TypeRecordTable + "`");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_id_idx` ON `" + TypeRecordTable + "` ( `id` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_position_idx` ON `" + TypeRecordTable + "` ( `position` )");
		database.execSQL("CREATE INDEX `" + TypeRecordTable + "_active_idx` ON `" + TypeRecordTable + "` ( `active` )");

		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * Fills in the uuids still missing in all synchronised tables, including rows already known to
	 * the server.
	 */
	private void updateFromVersion88(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		// TABLE `record`
		setUuidValue(database, "record");
		// TABLE `control`
		setUuidValue(database, "control");
		// TABLE `control_response`
		setUuidValue(database, "control_response");
		// TABLE `nc_interne`
		setUuidValue(database, "nc_interne");
		// TABLE `nc_interne_actions_correctives`
		setUuidValue(database, "nc_interne_actions_correctives");
		// TABLE `anomaly_sheet`
		setUuidValue(database, "anomaly_sheet");
		// TABLE `anomaly_sheet_reason`
		setUuidValue(database, "anomaly_sheet_reason");
		// TABLE `product_tracking`
		setUuidValue(database, "product_tracking");

		//finally update version
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}

    private void updateFromVersion89(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
        // DEFAULT 1 marks every existing grouping as active.
        String addColumnCoreSiteGrouping = "ALTER TABLE `core_sites_grouping` ADD COLUMN `active` SMALLINT NOT NULL DEFAULT 1";
        // SQLite refuses to add a column that already exists. That failure is only logged, so the
        // step also passes on databases that already have `active`.
        try {
            database.execSQL(addColumnCoreSiteGrouping);
        } catch (Exception exception) {
            mLogger.debug("active already exist on core_sites_grouping table", new PlatformException(20, "active already exist on core_sites_grouping table", exception));
        }

        // finally update version
        onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
    }

	/**
	 * Gives a fresh random UUID to every row of tableName whose uuid is null, whatever its
	 * `idOnServer`. The table must have `idOnTablet` and `uuid` columns. tableName is pasted into
	 * the SQL as given.
	 */
	private void setUuidValue(SQLiteDatabase database, String tableName) {

		Cursor cursor = database.rawQuery("Select idOnTablet from `" + tableName + "` where uuid is null", null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if (!cursor.isNull(0)) {
					int id = cursor.getInt(0);
					ContentValues cv = new ContentValues();
					cv.put("uuid",UUID.randomUUID().toString());
					database.update(tableName, cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	private void updateFromVersion90(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // ajout colonnes
        String ADD_PRINTER_ELEMENT_COLUMN_TO_TYPE_RECORD = "ALTER TABLE `type_record` ADD COLUMN `print_element` SMALLINT NOT NULL DEFAULT 0 ";
        // The column is added without a guard, so this step fails if `print_element` already
        // exists.
        database.execSQL(ADD_PRINTER_ELEMENT_COLUMN_TO_TYPE_RECORD);

        String ADD_PRINTER_SUPPLIER_COLUMN_TO_TYPE_RECORD = "ALTER TABLE `type_record` ADD COLUMN `print_supplier` SMALLINT NOT NULL DEFAULT 0 ";
        database.execSQL(ADD_PRINTER_SUPPLIER_COLUMN_TO_TYPE_RECORD);

        // create table
        String SITE_PRINTER = "CREATE TABLE IF NOT EXISTS `site_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL CHECK (`printer_type`  in ('BROTHER_QL_720','EPSON_LW_600P','BROTHER_TD_2120N_BLUETOOTH')) , `site_id` BIGINT, `active` SMALLINT NOT NULL)";
        // The tables use IF NOT EXISTS but the indexes do not, so this step expects the indexes to
        // be absent.
        database.execSQL(SITE_PRINTER);
        database.execSQL("CREATE INDEX `site_printer_id_idx` ON `site_printer` ( `id` )");
        database.execSQL("CREATE INDEX `site_printer_section_id_idx` ON `site_printer` ( `site_id` )");


        String SECTION_PRINTER = "CREATE TABLE IF NOT EXISTS `section_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL CHECK (`printer_type`  in ('BROTHER_QL_720','EPSON_LW_600P','BROTHER_TD_2120N_BLUETOOTH')) , `section_id` BIGINT, `active` SMALLINT NOT NULL)";
        database.execSQL(SECTION_PRINTER);
        database.execSQL("CREATE INDEX `section_printer_id_idx` ON `section_printer` ( `id` )");
        database.execSQL("CREATE INDEX `section_printer_section_id_idx` ON `section_printer` ( `section_id` )");


        // The `downloaded`, `is_delete` and `check_sum` defaults of 0 apply to rows inserted
        // without those values.
        String PRINTER_TEMPLATE = "CREATE TABLE IF NOT EXISTS `printer_template` (`id` BIGINT PRIMARY KEY, `name` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL CHECK (`printer_type`  in ('BROTHER_QL_720','EPSON_LW_600P','BROTHER_TD_2120N_BLUETOOTH')) , `active` SMALLINT NOT NULL, `template_file_path` VARCHAR , `mime_type` VARCHAR , `hash` VARCHAR , `downloaded` TINYINT  NOT NULL DEFAULT 0, `is_delete` TINYINT NOT NULL DEFAULT 0 , `template_server_file_path` VARCHAR ,`check_sum` BIGINT NOT NULL DEFAULT 0, "+"`paper_format`VARCHAR )";
        database.execSQL(PRINTER_TEMPLATE);
        database.execSQL("CREATE INDEX `printer_template_id_idx` ON `printer_template` ( `id` )");


        String TYPE_RECORD_PRINTER_TEMPLATE = "CREATE TABLE  IF NOT EXISTS `type_record_printer_template` (`id` BIGINT PRIMARY KEY, `site_id` BIGINT, `section_id` BIGINT, `type_record_id` INTEGER, `printer_template_id` BIGINT, `active` SMALLINT NOT NULL)";
        database.execSQL(TYPE_RECORD_PRINTER_TEMPLATE);
        database.execSQL("CREATE INDEX `type_record_printer_template_id_idx` ON `type_record_printer_template` ( `id` )");
        database.execSQL("CREATE INDEX `type_record_printer_template_site_id_idx` ON `type_record_printer_template` ( `site_id` )");
        database.execSQL("CREATE INDEX `type_record_printer_template_section_id_idx` ON `type_record_printer_template` ( `section_id` )");
        database.execSQL("CREATE INDEX `type_record_printer_template_type_record_id_idx` ON `type_record_printer_template` ( `type_record_id` )");

		/* INCREMENT FOR FUTURE UPDATE */
		onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
	}
}
