package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.common.enums.EnumAttendanceState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite open helper. The methods shown are schema migration steps, and each one raises
 * oldVersion by one before handing back to onUpgrade.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);
    
    private void updateFromVersion133(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Dropping and recreating discards every existing attendance row. Nothing is copied
        // across.
        db.execSQL("DROP TABLE `attendance`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `record_pre_attendance_id` BIGINT, `record_attendance_id` BIGINT, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT NOT NULL, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT, `user_attendance_id` BIGINT NOT NULL, `date_attendance` VARCHAR NOT NULL, `user_pre_attendance_id` BIGINT, `date_pre_attendance` VARCHAR)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_pre_attendance_id_idx` ON `attendance` ( `record_pre_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `record_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
        // Each step ends by calling onUpgrade with oldVersion + 1 (for example 133 becomes 134)
        // and the same newVersion, so the steps chain one after another. An exception in any step
        // stops the chain and propagates out of it.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion134(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // SQLite cannot change a column constraint in place, so the table is rebuilt by rename,
        // create, copy and drop. The only change from the layout built in updateFromVersion133 is
        // that `attendance_id` may now be NULL. idOnTablet is copied explicitly so existing local
        // ids stay the same.
        db.execSQL("ALTER TABLE `attendance` RENAME TO `tmp_attendance`");
        db.execSQL(" CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `record_pre_attendance_id` BIGINT, `record_attendance_id` BIGINT, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT, `user_attendance_id` BIGINT NOT NULL, `date_attendance` VARCHAR NOT NULL, `user_pre_attendance_id` BIGINT, `date_pre_attendance` VARCHAR)");
        
        db.execSQL("INSERT INTO `attendance` (`idOnTablet`, `idOnServer`, `uuid`, `record_pre_attendance_id`, `record_attendance_id`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`, `user_attendance_id`, `date_attendance`, `user_pre_attendance_id`, `date_pre_attendance`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `record_pre_attendance_id`, `record_attendance_id`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`, `user_attendance_id`, `date_attendance`, `user_pre_attendance_id`, `date_pre_attendance` FROM tmp_attendance");
        db.execSQL("DROP TABLE `tmp_attendance`");
        // A renamed table keeps its indexes under their old names, so indexes are rebuilt only
        // after `tmp_attendance` is dropped. If they were created earlier, each IF NOT EXISTS
        // would find the old name and do nothing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_pre_attendance_id_idx` ON `attendance` ( `record_pre_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `record_attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion135(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Existing type_action rows get NULL in `expression`. ADD COLUMN fails if the column
        // already exists, so this step cannot run twice on the same database.
        db.execSQL("ALTER TABLE `type_action` ADD COLUMN `expression` VARCHAR");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion136(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Index names are shared across the whole schema, so this name must be freed before line
        // 81 reuses it for `attendance_record`. Without the drop, IF NOT EXISTS there would
        // quietly create nothing.
        db.execSQL("DROP INDEX IF EXISTS `attendance_record_attendance_id_idx`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance_record` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `record_id` INTEGER NOT NULL, `attendance_id` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_idOnServer_idx` ON `attendance_record` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_record_uuid_idx` ON `attendance_record` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_record_id_idx` ON `attendance_record` ( `record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance_record` ( `attendance_id` )");

        // This copy must run before `attendance` is rebuilt below, because the new table has no
        // `record_attendance_id` column. Each attendance row's uuid is reused, and
        // `attendance_uuid_idx` keeps those unique, so the unique index on
        // `attendance_record.uuid` holds.
        Cursor cursor = db.rawQuery("Select idOnTablet, uuid, record_attendance_id from `attendance` where record_attendance_id is not null", null);
        
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // `attendanceId` holds the attendance row's idOnTablet, not its `attendance_id`
                // column. That local id is what goes into `attendance_record.attendance_id`.
                int attendanceId = cursor.getInt(0);
                String uuid = cursor.getString(1);
                int record = cursor.getInt(2);

                ContentValues cv = new ContentValues();
                
                cv.put("uuid", uuid);
                cv.put("record_id", record);
                cv.put("attendance_id", attendanceId);
                
                db.insert("attendance_record",  null, cv);
                
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Removing columns needs a full rebuild. Only the columns named in the INSERT survive, so
        // the values of `record_pre_attendance_id`, `record_attendance_id`, `user_attendance_id`,
        // `date_attendance`, `user_pre_attendance_id` and `date_pre_attendance` are lost from here
        // on.
        db.execSQL("ALTER TABLE `attendance` RENAME TO `tmp_attendance`");
        db.execSQL(" CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT)");
        
        db.execSQL("INSERT INTO `attendance` (`idOnTablet`, `idOnServer`, `uuid`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `consommation_date`, `institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, `checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id` FROM tmp_attendance");
        db.execSQL("DROP TABLE `tmp_attendance`");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_institution_id_idx` ON `attendance` ( `institution_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_prestation_id_idx` ON `attendance` ( `prestation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_attendance_id_idx` ON `attendance` ( `attendance_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_guest_id_idx` ON `attendance` ( `guest_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_variant_id_idx` ON `attendance` ( `variant_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_reservation_id_idx` ON `attendance` ( `reservation_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_record_client_id_idx` ON `attendance` ( `client_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion137(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Rebuilt the same way as `attendance`. The INSERT column list and the SELECT list are
        // paired by position, not by name, so both must keep the same order.
        db.execSQL("ALTER TABLE `type_record` RENAME TO `tmp_type_record`");
        db.execSQL("CREATE TABLE `type_record` " +
                "(`category_id` BIGINT , " +
                "`creationDate` VARCHAR NOT NULL , " +
                "`description` TEXT , " +
                "`format` VARCHAR NOT NULL , " +
                "`icon_id` BIGINT , " +
                "`name` VARCHAR NOT NULL , " +
                "`nc_message` TEXT , " +
                "`processus_id` BIGINT , " +
                "`showSummary` SMALLINT NOT NULL, " +
                "`to_validate_on_nc` SMALLINT , " +
                "`showActionCorrectiveInTab` SMALLINT , " +
                "`printable` SMALLINT NOT NULL , " +
                "`position` INTEGER NOT NULL , " +
                "`controllable` SMALLINT NOT NULL , " +
                "`anomalySheet` SMALLINT , " +
                "`id` BIGINT NOT NULL , " +
                "`active` SMALLINT NOT NULL , " +
                "PRIMARY KEY (`id`)) ");
        
        db.execSQL("INSERT INTO `type_record` " +
                "(`anomalySheet`, `category_id`, `creationDate`, `description`, "
                + "`format`, `icon_id`, `name`, `nc_message`, `position`, `printable`, "
                + "`processus_id`, `showActionCorrectiveInTab`, `showSummary`, "
                + "`to_validate_on_nc`, `active`, `controllable`, `id`) "
                + "SELECT `anomalySheet`, `category_id`, `creationDate`, `description`,"
                + " `format`, `icon_id`, `name`, `nc_message`, `position`, `printable`,"
                + " `processus_id`, `showActionCorrectiveInTab`, `showSummary`,"
                + " `to_validate_on_nc`, `active`, `controllable`, `id` FROM `tmp_type_record`");

        db.execSQL("DROP TABLE `tmp_type_record`");
        // These statements have no IF NOT EXISTS. They succeed only because dropping
        // `tmp_type_record` just above removed the old indexes that carried these names.
        db.execSQL("CREATE INDEX `type_record_processus_id_idx` ON `type_record` ( `processus_id` )");
        db.execSQL("CREATE INDEX `type_record_id_idx` ON `type_record` ( `id` )");
        db.execSQL("CREATE INDEX `type_record_active_idx` ON `type_record` ( `active` )");
        db.execSQL("CREATE INDEX `type_record_position_idx` ON `type_record` ( `position` )");
        db.execSQL("CREATE INDEX `type_record_icon_id_idx` ON `type_record` ( `icon_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion138(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
            db.execSQL("ALTER TABLE `attendance` RENAME TO `tmp_attendance`");
            db.execSQL(" CREATE TABLE IF NOT EXISTS `attendance` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `state` VARCHAR NOT NULL, `consommation_date` VARCHAR NOT NULL, `institution_id` BIGINT NOT NULL, `prestation_id` BIGINT NOT NULL, `attendance_id` BIGINT, `guest_id`  BIGINT NOT NULL, `variant_id` BIGINT, `reservation_id` BIGINT, `checked` TINYINT NOT NULL DEFAULT 0, `client_id` BIGINT NOT NULL, `updated` TINYINT NOT NULL DEFAULT 0, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `section_id` BIGINT)");
            // `state` is NOT NULL with no default, so every migrated row is given the name of
            // EnumAttendanceState.ATTENDANCE as a string literal. Without a value here the copy
            // would fail on the first row.
            db.execSQL("INSERT INTO `attendance` (`idOnTablet`, `idOnServer`, `uuid`, `state`, `consommation_date`, "
                    + "`institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, "
                    + "`checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id`) "
                    + "SELECT `idOnTablet`, `idOnServer`, `uuid`, '"+EnumAttendanceState.ATTENDANCE.name()+"', `consommation_date`, "
                    + "`institution_id`, `prestation_id`, `attendance_id`, `guest_id`, `variant_id`, `reservation_id`, "
                    + "`checked`, `client_id`, `updated`, `site_id`, `tablet_id`, `section_id` FROM tmp_attendance");
            db.execSQL("DROP TABLE `tmp_attendance`");
            // Index names move from the `attendance_record_` prefix to `attendance_`. The old ones
            // went away with `tmp_attendance`, so the two sets never exist together on this table.
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `attendance_uuid_idx` ON `attendance` ( `uuid` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_institution_id_idx` ON `attendance` ( `institution_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_prestation_id_idx` ON `attendance` ( `prestation_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_attendance_id_idx` ON `attendance` ( `attendance_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_guest_id_idx` ON `attendance` ( `guest_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_variant_id_idx` ON `attendance` ( `variant_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_reservation_id_idx` ON `attendance` ( `reservation_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_client_id_idx` ON `attendance` ( `client_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_site_id_idx` ON `attendance` ( `site_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_tablet_id_idx` ON `attendance` ( `tablet_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_section_id_idx` ON `attendance` ( `section_id` )");
            db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_state_idx` ON `attendance` ( `state` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion139(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        // Existing control_response rows get NULL in `jsonResponse`. As with any ADD COLUMN,
        // running this twice fails.
        db.execSQL("ALTER TABLE `control_response` ADD COLUMN `jsonResponse` VARCHAR NULL");
        
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
        
    }

    private void updateFromVersion140(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        //If a local meals section duplicates one that exists on the server, we delete the local one.
        String sql = "select distinct ms1.id FROM meals_section ms1 join "
                + "meals_section ms2 on (ms1.meals_id = ms2.meals_id and ms1.section_id = ms2.section_id) where "
                + "ms2.idOnServer > 0 and ms1.idOnServer is null";
        // A local row is one whose idOnServer is null. It is deleted only when a row with
        // idOnServer > 0 has the same meals_id and section_id. Rows whose idOnServer is 0 or
        // negative never count as the server copy. DISTINCT stops a local row from being listed
        // twice when it matches several server rows.
        Cursor cursor =db.rawQuery(sql, null);
        
        // An empty result skips the loop, and the cursor is still closed below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                int id = cursor.getInt(0);
                db.delete("meals_section", "id=?", new String[] {Integer.toString(id)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
    
    private void updateFromVersion141(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion)
            throws SQLException, PlatformException {
        
        // Any exception from addUuidColumn is only logged at debug level and then swallowed. The
        // upgrade goes on to the next version even if the uuid column or its unique index was not
        // created.
        try{
            addUuidColumn(db, "recipe_produced", true);

        } catch (Exception e) {
            mLogger.debug("problem to create unique index on uuid", 
                    new PlatformException(20, "problem to create unique index on uuid", e));
        }
        
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
   }
}
