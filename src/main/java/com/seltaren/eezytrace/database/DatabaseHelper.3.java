package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.PasswordInfo;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Holds the schema and data migration steps, one method per source version. Each method assumes
 * the table names and columns left by the steps before it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);


    private void updateFromVersion32(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // All four statements share one try. The first failure, such as a column that already
        // exists, skips the remaining ones, is only logged, and the upgrade carries on.
        try {
            TableUtils.createTableIfNotExists(connectionSource, File.class);
            String sql = "ALTER TABLE `controlresponse` ADD COLUMN `file_id` INTEGER NULL";
            db.execSQL(sql);

            String sql2 = "ALTER TABLE `nc_interne` ADD COLUMN `file1_id` INTEGER NULL";
            db.execSQL(sql2);

            String sql3 = "ALTER TABLE `nc_interne` ADD COLUMN `file2_id` INTEGER NULL";
            db.execSQL(sql3);

            String sql4 = "ALTER TABLE `nc_interne` ADD COLUMN `file3_id` INTEGER NULL";
            db.execSQL(sql4);
        } catch (Exception e) {
            mLogger.debug("insert new ncInterne fields", new PlatformException(20, "insert new ncInterne Fields", e));
        }

        // Every step ends by re-entering onUpgrade one version higher, e.g. oldVersion 32 becomes
        // 33. This call stays last so a step's changes are in place before the next runs.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    //Ajout de "Non Conformité avec ncInterne" aux états d'un record
    private void updateFromVersion33(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
        try {
            // The state gets the fixed id 10 so the UPDATE below can point records at it. If the
            // row already exists, the error is only logged.
            String sql = "INSERT INTO `recordstate` (`label`, `id`) VALUES ('Non Conformité avec ncInterne', 10)";
            db.execSQL(sql);
        } catch (Exception e) {
            mLogger.debug("insert new state of record", new PlatformException(20, "insert new state of record", e));
        }
        // This sits outside the try, so it runs even when the insert failed and its own failure
        // propagates. Records in state 1 that have an nc_interne link move to state 10.
        String sql = "update record set state_id = 10 where state_id = 1 and nc_interne_id is not null";
        db.execSQL(sql);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion34(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        try {
            // Any failure here, not only an existing index, is logged with the message below and
            // the upgrade continues.
            String eezyError_idOnServer_idx = "CREATE INDEX eezy_error_idOnServer_idx ON eezyerror(idOnServer)";
            db.execSQL(eezyError_idOnServer_idx);
        } catch(Exception ignore) {
            mLogger.debug("INDEX eezy_error_idOnServer_idx already exists");
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion35(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // Only records whose idOnServer is in this fixed list are flagged. Ids not in the table
        // simply match nothing.
        String concat = "update record set updated = 1 where idOnServer in ( 652241, 652242, 652562, 652563, 652564, 652565, 652566, 652568, 652578, 652579, 652581, 652582, 652583, 652584, 652585, 652592, 652594, 652595, 652597, 652602, 652603, 652713, 652714, 652715, 652716, 652721, 652732, 652733, 652734, 652735, 652736, 652737, 653609, 653610, 653611, 653612, 653613, 653614, 653615, 653616, 653617, 653618, 655529, 658314)";
        db.execSQL(concat);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion36(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // SQLite only accepts NOT NULL in ADD COLUMN with a non-null default. Existing rows get 0.
        String alter = "ALTER TABLE `elementlist` ADD COLUMN `searchable` TINYINT NOT NULL DEFAULT 0";
        db.execSQL(alter);

        // A row whose `code` is NULL makes NOT IN yield NULL, so it keeps 0, as do the four listed
        // codes.
        String param = "UPDATE `elementlist` SET `searchable` = 1 WHERE `code` NOT IN ('FEEDSTOCK','ZONE_STANDARD','ZONE_STOCKAGE','FREQUENCE')";
        db.execSQL(param);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion37(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Outside the try: if this ALTER fails, the exception propagates and no later step runs.
        String alter = "ALTER TABLE `typerecord` ADD COLUMN `showAllElement` TINYINT NOT NULL DEFAULT 0";
        db.execSQL(alter);

        try {
            // Inserted without an id. A failure is only logged.
            String sql = "INSERT INTO `typezone` (`label`) VALUES ('Mobile')";
            db.execSQL(sql);
        } catch (Exception e) {
            mLogger.debug("insert new type of zone", new PlatformException(20, "insert new type of zone", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion38(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // Both statements share one try, so if the ALTER fails the insert of response type 16 is
        // skipped.
        try {
            String alter = "ALTER TABLE `controlresponse` ADD COLUMN `section_id` BIGINT NULL";
            db.execSQL(alter);

            String insert = "INSERT INTO `typeresponse` (`label`, `id`) VALUES ('SECTION', 16)";
            db.execSQL(insert);
        } catch (Exception e) {
            mLogger.debug("insert new type of response", new PlatformException(20, "insert new type of response", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion39(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `label_short` VARCHAR NULL");
        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `main` TINYINT NOT NULL DEFAULT 0");
        // Only these three codes get a short label. Other rows keep NULL, and every row has `main`
        // = 0 from the default above.
        db.execSQL("UPDATE `frequence` SET `label_short` = 'M' WHERE `code` = 'MENSUEL'");
        db.execSQL("UPDATE `frequence` SET `label_short` = 'H' WHERE `code` = 'HEBDOMADAIRE'");
        db.execSQL("UPDATE `frequence` SET `label_short` = 'Q' WHERE `code` = 'QUOTIDIEN'");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion40(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // From here on, tables carry underscored names and every later step uses them. Any rename
        // that fails throws, leaving the remaining renames and steps undone.
        db.execSQL("ALTER TABLE `geddocument` RENAME TO `ged_document`");
        db.execSQL("ALTER TABLE `eezyerror` RENAME TO `eezy_error`");
        db.execSQL("ALTER TABLE `gedtopic` RENAME TO `ged_topic`");
        db.execSQL("ALTER TABLE `typerecord` RENAME TO `type_record`");
        db.execSQL("ALTER TABLE `typecontrol` RENAME TO `type_control`");
        db.execSQL("ALTER TABLE `recordstate` RENAME TO `record_state`");
        db.execSQL("ALTER TABLE `anomalysheet` RENAME TO `anomaly_sheet`");
        db.execSQL("ALTER TABLE `elementlist` RENAME TO `element_list`");
        db.execSQL("ALTER TABLE `typezone` RENAME TO `type_zone`");
        db.execSQL("ALTER TABLE `sitetype` RENAME TO `site_type`");
        db.execSQL("ALTER TABLE `sitesgrouping` RENAME TO `sites_grouping`");
        db.execSQL("ALTER TABLE `controlstate` RENAME TO `control_state`");
        db.execSQL("ALTER TABLE `anomalyreason` RENAME TO `anomaly_reason`");
        db.execSQL("ALTER TABLE `controlresponse` RENAME TO `control_response`");
        db.execSQL("ALTER TABLE `controlelementlist` RENAME TO `ctrl_element_list`");
        db.execSQL("ALTER TABLE `controlelement` RENAME TO `ctrl_element`");

        db.execSQL("ALTER TABLE `typeresponse` RENAME TO `type_response`");
        db.execSQL("ALTER TABLE `typeanomalyreason` RENAME TO `type_anomaly_reason`");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion41(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // These columns are nullable with no default, so existing rows get NULL. The same holds in
        // step 42 for `record`.
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `control_time` VARCHAR");
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `start_temperature` DOUBLE");
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `stop_temperature` DOUBLE");
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `category_id` BIGINT");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion42(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `record` ADD COLUMN `control_time` VARCHAR");
        db.execSQL("ALTER TABLE `record` ADD COLUMN `start_temperature` DOUBLE");
        db.execSQL("ALTER TABLE `record` ADD COLUMN `stop_temperature` DOUBLE");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion43(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        try {
            String insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('THRESHOLD', 17)";
            db.execSQL(insert);
        } catch (Exception e) {
            mLogger.debug("insert new type of response", new PlatformException(20, "insert new type of response", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion46(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // No schema or data change here; this step only advances the version.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion47(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Existing users get NULL here until linked to a PasswordInfo row.
        String alter = "ALTER TABLE `user` ADD COLUMN `passwordTablet_id` INTEGER";
        db.execSQL(alter);
        TableUtils.createTableIfNotExists(connectionSource, PasswordInfo.class);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion48(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Removes every row of `eezy_error`, whatever its state.
        String delete = "DELETE FROM `eezy_error`";
        db.execSQL(delete);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion49(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Renaming frees the name, so createTableIfNotExists builds `zone` from the Zone model
        // instead of finding the old table and doing nothing.
        db.execSQL("ALTER TABLE `zone` RENAME TO `tmp_zone`");
        TableUtils.createTableIfNotExists(connectionSource, Zone.class);
        // Rows keep their ids. `updated` is forced to 0 for every copied row, and any column not
        // listed takes the new table's default.
        db.execSQL("INSERT INTO `zone` (`id`, `label`, `description`, `site_id`, `zone_type_id`, `section_id`, `temperatureMin`, `temperatureMax`, `tolerance`, `editedDate`, `active`,`updated`) SELECT `id`, `label`, `description`, `site_id`, `zone_type_id`, `section_id`, `temperatureMin`, `temperatureMax`, `tolerance`, `editedDate`, `active`, 0 FROM tmp_zone");
        db.execSQL("DROP TABLE `tmp_zone`");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion53(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // Flags records that have an idOnServer, are in state 5, 6, 8 or 9, and have an anomaly
        // sheet pointing at their idOnTablet.
        String concat = "update record set updated = 1 where idOnServer is not null and state_id in (5,6,8,9) and idOnTablet in (select record_id from anomaly_sheet)";
        db.execSQL(concat);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion54(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `control_time` VARCHAR");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `control_time` VARCHAR");
        // The rename must come first: createTableIfNotExists would otherwise find `type_record`
        // still present and keep its old structure.
        db.execSQL("ALTER TABLE `type_record` RENAME TO `tmp_type_record`");
        TableUtils.createTableIfNotExists(connectionSource, TypeRecord.class);
        // Only the listed columns are copied. control_time, start_temperature and stop_temperature
        // from step 41 are not in the list, so their values on existing rows are lost, while ids,
        // category_id and the other listed fields carry over.
        db.execSQL("INSERT INTO `type_record` (`anomalySheet`, `category_id`, `creationDate`, `description`, `element_list_id`, `icon`, `id`, `multiInput`, `name`, `nc_message`, `position`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active`)  SELECT  `anomalySheet`, `category_id`, `creationDate`, `description`, `element_list_id`, `icon`, `id`, `multiInput`, `name`, `nc_message`, `position`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active` FROM tmp_type_record");
        db.execSQL("DROP TABLE `tmp_type_record`");

        // The eight inserts share one try. The first one that fails skips the remaining ids up to
        // 25, and the error is only logged.
        try {
            String insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_START_TEMPERATURE', 18)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_START_HOUR', 19)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_START_CONFORMITY', 20)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_STOP_TEMPERATURE', 21)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_STOP_HOUR', 22)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_STOP_CONFORMITY', 23)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_RESULT_HOUR', 24)";
            db.execSQL(insert);

            insert = "INSERT INTO `type_response` (`label`, `id`) VALUES ('VALIDATION_RESULT_CONFORMITY', 25)";
            db.execSQL(insert);

        } catch (Exception e) {
            mLogger.debug("insert new type of response", new PlatformException(20, "insert new type of response", e));
        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }


    private void updateFromVersion55(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `warning_time` VARCHAR");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `warning_time` VARCHAR");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }


    private void updateFromVersion56(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {


        // NOT NULL needs the default, so existing rows get 0 in both tables.
        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `visible_in_history` TINYINT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `visible_in_history` TINYINT NOT NULL DEFAULT 0");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion57(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // column code_client and tag

        // feedstock
        db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `tag` VARCHAR");

        // residual
        db.execSQL("ALTER TABLE `residual` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `residual` ADD COLUMN `tag` VARCHAR");

        // meals
        db.execSQL("ALTER TABLE `meals` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `meals` ADD COLUMN `tag` VARCHAR");

        // thing
        db.execSQL("ALTER TABLE `thing` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `thing` ADD COLUMN `tag` VARCHAR");

        // zone: a failure here is only logged
        try {
            // If the `code_client` ALTER fails, the `tag` ALTER is not attempted.
            db.execSQL("ALTER TABLE `zone` ADD COLUMN `code_client` VARCHAR");
            db.execSQL("ALTER TABLE `zone` ADD COLUMN `tag` VARCHAR");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `zone` ADD COLUMN `code_client`", new PlatformException(20, "ALTER TABLE `zone` ADD COLUMN `code_client`", e));
        }

        // frequence
        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `frequence` ADD COLUMN `tag` VARCHAR");

        // element
        db.execSQL("ALTER TABLE `element` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `element` ADD COLUMN `tag` VARCHAR");

        // supplier
        db.execSQL("ALTER TABLE `supplier` ADD COLUMN `code_client` VARCHAR");
        db.execSQL("ALTER TABLE `supplier` ADD COLUMN `tag` VARCHAR");

        // value column for ctrl_element
        db.execSQL("ALTER TABLE `ctrl_element` ADD COLUMN `value` DOUBLE");

        // create tables for filters
        TableUtils.createTableIfNotExists(connectionSource, FilterCondition.class);
        TableUtils.createTableIfNotExists(connectionSource, Filter.class);
        TableUtils.createTableIfNotExists(connectionSource, FilterList.class);

        // create table for product tracking
        TableUtils.createTableIfNotExists(connectionSource, ProductTracking.class);

        // new fields in TypeRecord for filters and display format
        try {
            // Each of these three columns has its own try, so one failing ALTER does not skip the
            // others. The untried ALTERs elsewhere in this method throw on failure.
            db.execSQL("ALTER TABLE `type_record` ADD COLUMN `filter_list_id` BIGINT");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `type_record` ADD COLUMN `filter_list_id`", new PlatformException(20, "ALTER TABLE `type_record` ADD COLUMN `filter_list_id`", e));
        }
        try {
            db.execSQL("ALTER TABLE `type_record` ADD COLUMN `filter_supplier_list_id` BIGINT");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `type_record` ADD COLUMN `filter_supplier_list_id`", new PlatformException(20, "ALTER TABLE `type_record` ADD COLUMN `filter_supplier_list_id`", e));
        }
        try {
            db.execSQL("ALTER TABLE `type_record` ADD COLUMN `display_format` VARCHAR");
        } catch(Exception e) {
            mLogger.debug("ALTER TABLE `type_record` ADD COLUMN `display_format`", new PlatformException(20, "ALTER TABLE `type_record` ADD COLUMN `display_format`", e));
        }

        // filter columns on record
        db.execSQL("ALTER TABLE `record` ADD COLUMN `filter_id` BIGINT");
        db.execSQL("ALTER TABLE `record` ADD COLUMN `filter_supplier_id` BIGINT");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }


    // Set migration for searchable element list
    private void updateFromVersion58(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // rename the element_list table so it can be rebuilt
        db.execSQL("ALTER TABLE `element_list` RENAME TO `tmp_element_list`");
        // This must follow the rename for the same reason. The copy below moves each list's
        // `searchable` flag from step 36 into `add_element`.
        TableUtils.createTableIfNotExists(connectionSource, ElementList.class);

        // copy all data with the new structure
        db.execSQL("INSERT INTO `element_list` (`code`, `label`, `description`, `dlc_secondaire`, `client_id`, `max_value`, `min_value`, `tolerance`, `add_element`, `id`, `active`)  SELECT  `code`, `label`, `description`, `dlc_secondaire`, `client_id`, `max_value`, `min_value`, `tolerance`, `searchable`, `id`, `active` FROM tmp_element_list");

        // drop the "tmp" table
        db.execSQL("DROP TABLE `tmp_element_list`");

        // new add_element column in ctrl_element_list
        db.execSQL("ALTER TABLE `ctrl_element_list` ADD COLUMN `add_element` TINYINT NOT NULL DEFAULT 1");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }


}
