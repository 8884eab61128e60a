package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.app.helper.FixHelper;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Holds one upgrade step per schema version. Each updateFromVersionN handles the change away from
 * version N and then goes on to the next one.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

    private void updateFromVersion142(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // SQLite's ALTER TABLE cannot change the columns or constraints of an existing table, so
        // the table is renamed, rebuilt under its old name, refilled and the copy dropped.
        // Existing idOnTablet values are copied as they are, so rows keep their ids and any rows
        // that point at them stay valid.
        db.execSQL("ALTER TABLE `recipe_produced` RENAME TO `tmp_recipe_produced`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe_produced` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`idOnServer` BIGINT," +
                "`label` VARCHAR NOT NULL," +
                "`recipe_record_id` BIGINT NOT NULL ," +
                "`recipe_id` BIGINT ," +
                "`creation_date` VARCHAR NOT NULL," +
                "`quantity` DOUBLE PRECISION," +
                "`recipe_dlc` VARCHAR  NOT NULL," +
                "`section_id` INTEGER," +
                "`site_id` INTEGER NOT NULL," +
                "`client_id` INTEGER NOT NULL," +
                "`tablet_id` INTEGER NOT NULL," +
                "`user_id` INTEGER NOT NULL)");

        // Both column lists are matched by position, not by name, so a column added to one list
        // must be added at the same place in the other.
        db.execSQL("INSERT INTO `recipe_produced` (" +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`label`," +
                "`recipe_record_id`," +
                "`recipe_id`," +
                "`creation_date`," +
                "`quantity`," +
                "`recipe_dlc`," +
                "`section_id`, " +
                "`site_id`, " +
                "`client_id`, " +
                "`tablet_id`, " +
                "`user_id`" +
                ") SELECT " +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`label`," +
                "`recipe_record_id`," +
                "`recipe_id`," +
                "`creation_date`," +
                "`quantity`," +
                "`recipe_dlc`," +
                "`section_id`," +
                "`site_id`, " +
                "`client_id`, " +
                "`tablet_id`, " +
                "`user_id` FROM tmp_recipe_produced");
        db.execSQL("DROP TABLE `tmp_recipe_produced`");
        // Runs after the copy and drop, so it works on the rebuilt table that already holds the
        // old rows.
        addUuidColumn(db,"recipe_produced", true);
        // Renaming a table moves its indexes with it and dropping the copy removes them, so the
        // indexes have to be created again on the rebuilt table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_idOnServer_idx` ON `recipe_produced` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_record_id_idx` ON `recipe_produced` ( `recipe_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_id_idx` ON `recipe_produced` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_section_id_idx` ON `recipe_produced` ( `section_id` )");

        db.execSQL("ALTER TABLE `ingredient_used` RENAME TO `tmp_ingredient_used`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`idOnServer` BIGINT," +
                "`name` VARCHAR NOT NULL," +
                "`recipe_produced_id` BIGINT NOT NULL ," +
                "`ingredient_id` BIGINT NOT NULL ," +
                "`parent_record_id` BIGINT NOT NULL," +
                "`quantity` INTEGER NOT NULL," +
                "`dlc` VARCHAR NOT NULL," +
                "`quantity_final` DOUBLE PRECISION NOT NULL," +
                "`batch_number` VARCHAR," +
                "`percentage` DOUBLE PRECISION," +
                "`unit` VARCHAR NOT NULL)");

        // batch_number exists only in the new table and is not copied, so every row carried over
        // has it as NULL.
        db.execSQL("INSERT INTO `ingredient_used` (" +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`name`," +
                "`recipe_produced_id`," +
                "`ingredient_id`," +
                "`parent_record_id`," +
                "`quantity`," +
                "`dlc`," +
                "`quantity_final`," +
                "`percentage`, " +
                "`unit`" +
                ") SELECT " +
                "`idOnTablet`," +
                "`idOnServer`," +
                "`name`," +
                "`recipe_produced_id`," +
                "`ingredient_id`," +
                "`parent_record_id`," +
                "`quantity`," +
                "`dlc`," +
                "`quantity_final`," +
                "`percentage`, " +
                "`unit` FROM tmp_ingredient_used");
        db.execSQL("DROP TABLE `tmp_ingredient_used`");
        addUuidColumn(db,"ingredient_used", true);
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");

        // Every step ends with this call with the version one higher, so a device several versions
        // behind runs each step in turn, in version order.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion143(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // This same call is made again at 146, 153 and 154. A device upgrading from 142 all the
        // way past 154 therefore runs it four times, once for each of those steps.
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion144(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Added with no default so that rows the two passes below do not set remain NULL. The
        // second pass depends on this.
        db.execSQL("ALTER TABLE `attendance` ADD COLUMN `last_modified_date` VARCHAR");
        //On valorise les données, pour cela on recherche la plus grande date de record pour chaque attendance
        Cursor cursor = db.rawQuery(
                "select max(r.endDate), attendance_id from attendance_record ar, record r " +
                        "where ar.record_id = r.idOnTablet GROUP by ar.attendance_id ORDER by ar.attendance_id, r.endDate desc",
                null
        );
        // An empty result skips the loop, so a device with no attendance records only goes through
        // the second pass.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String date = cursor.getString(0);
                // idOnTablet is read as an int and bound back as text for the where clause.
                int id = cursor.getInt(1);
                ContentValues cv = new ContentValues();
                cv.put("last_modified_date", date);
                db.update("attendance", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
                cursor.moveToNext();
            }
        }
        // Closed before the cursor variable is used again, so the first cursor is released.
        cursor.close();

        //Pour ceux qui n'ont pas de record, on initialise la valeur avec la date de conso
        cursor = db.rawQuery(
                "select idOnTablet, consommation_date from attendance where last_modified_date is null",
                null
        );
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                String date = cursor.getString(1);
                ContentValues cv = new ContentValues();
                cv.put("last_modified_date", date);
                db.update("attendance", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion145(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Only rows at 26 are changed. Running the update again finds nothing to change.
        db.execSQL("update control_response  set type_response_id = 8 where type_response_id =26");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion146(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion147(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // These columns are nullable, so the rows that already exist get NULL in each of them.
        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `code` VARCHAR ");
        db.execSQL("ALTER TABLE `type_control` ADD COLUMN `init_expression` VARCHAR ");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `code` VARCHAR ");
        db.execSQL("ALTER TABLE `control` ADD COLUMN `init_expression` VARCHAR ");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion148(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Each ADD COLUMN is wrapped so that a column that already exists does not stop the step.
        // The catch takes any exception, logs it at debug level and goes on to the next statement.
        try {
            db.execSQL("ALTER TABLE `control` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on control", new PlatformException(20, "max_tolerance already exist control ", e));
        }
        try {
            db.execSQL("ALTER TABLE `control` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on control", new PlatformException(20, "min_tolerance already exist control ", e));

        }
        // Called only after both tolerance columns of the table have been added. The arguments are
        // the id column, the table, then the max source column before the min one. control is
        // keyed by idOnTablet and every other table here by id.
        dataRecoveryMinMaxToleranceColumn(db, "idOnTablet", "control", "maxValue", "minValue");


        try {
            db.execSQL("ALTER TABLE `type_control` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on type_control", new PlatformException(20, "max_tolerance already exist type_control ", e));

        }
        try {
            db.execSQL("ALTER TABLE `type_control` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on type_control", new PlatformException(20, "min_tolerance already exist type_control ", e));
        }

        dataRecoveryMinMaxToleranceColumn(db, "id", "type_control", "maxValue", "minValue");

        try {
            db.execSQL("ALTER TABLE `zone` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on zone", new PlatformException(20, "max_tolerance already exist zone ", e));

        }
        try {
            db.execSQL("ALTER TABLE `zone` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on zone", new PlatformException(20, "min_tolerance already exist zone ", e));
        }
        // zone takes its values from temperatureMax and temperatureMin, not from max_value and
        // min_value.
        dataRecoveryMinMaxToleranceColumn(db, "id", "zone", "temperatureMax", "temperatureMin");

        try {
            db.execSQL("ALTER TABLE `feedstock` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on feedstock", new PlatformException(20, "max_tolerance already exist feedstock ", e));

        }
        try {
            db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on feedstock", new PlatformException(20, "min_tolerance already exist feedstock ", e));
        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "feedstock", "max_value", "min_value");
        try {
            db.execSQL("ALTER TABLE `meals` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on meals", new PlatformException(20, "max_tolerance already exist meals ", e));

        }
        try {
            db.execSQL("ALTER TABLE `meals` ADD COLUMN `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on meals", new PlatformException(20, "min_tolerance already exist meals ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "meals", "max_value", "min_value");

        try {
            db.execSQL("ALTER TABLE `residual` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on residual", new PlatformException(20, "max_tolerance already exist residual ", e));

        }
        try {
            db.execSQL("ALTER TABLE `residual` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance already exist on residual", new PlatformException(20, "min_tolerance already exist residual ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "residual", "max_value", "min_value");

        try {
            db.execSQL("ALTER TABLE `thing` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on thing", new PlatformException(20, "max_tolerance already exist thing ", e));

        }
        try {
            db.execSQL("ALTER TABLE `thing` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance thing exist on residual", new PlatformException(20, "min_tolerance already exist thing ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "thing", "max_value", "min_value");


        try {
            db.execSQL("ALTER TABLE `element` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on thing", new PlatformException(20, "max_tolerance already exist thing ", e));

        }
        try {
            db.execSQL("ALTER TABLE `element` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance thing exist on residual", new PlatformException(20, "min_tolerance already exist thing ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "element", "max_value", "min_value");

        try {
            db.execSQL("ALTER TABLE `element_list` ADD COLUMN  `max_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("max_tolerance already exist on thing", new PlatformException(20, "max_tolerance already exist thing ", e));

        }
        try {
            db.execSQL("ALTER TABLE `element_list` ADD COLUMN  `min_tolerance` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("min_tolerance thing exist on residual", new PlatformException(20, "min_tolerance already exist thing ", e));

        }
        dataRecoveryMinMaxToleranceColumn(db, "id", "element", "max_value", "min_value");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion149(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        try {
            // Same guard as in the step before: a tolerance_control_time column that already
            // exists is only logged.
            db.execSQL("ALTER TABLE `control` ADD COLUMN  `tolerance_control_time` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("tolerance_control_time already exist on control", new PlatformException(20, "tolerance_control_time already exist control ", e));

        }

        try {
            db.execSQL("ALTER TABLE `type_control` ADD COLUMN  `tolerance_control_time` DOUBLE PRECISION  ");
        } catch (Exception e) {
            mLogger.debug("tolerance_control_time already exist on type_control", new PlatformException(20, "tolerance_control_time already exist type_control ", e));

        }

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion150(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // These ALTERs have no guard, unlike those in the steps before, so this step throws if
        // either column already exists.
        db.execSQL("ALTER TABLE `ingredient_used` ADD COLUMN `created_at` VARCHAR");
        db.execSQL("ALTER TABLE `ingredient_used` ADD COLUMN `updated_at` VARCHAR");
        // Created with no indexes, and with the uuid column NOT NULL from the start.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used_file` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`idOnServer` BIGINT," +
                "`uuid` VARCHAR NOT NULL," +
                "`ingredient_used_id` BIGINT NOT NULL ," +
                "`file_id` BIGINT NOT NULL)");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion151(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Changes only rows with the old code. Running it again does nothing.
        db.execSQL("update `frequence` set code = 'DECAQUOTIDIEN' where code = 'DIXQUOTIDIEN'");
        db.execSQL("ALTER TABLE `core_node` ADD COLUMN `recipe_id` BIGINT");
        db.execSQL("ALTER TABLE `core_node` ADD COLUMN `type` VARCHAR");
        // The two updates split the rows on whether type_record_id is NULL, so every existing
        // core_node ends up with a type.
        db.execSQL("update `core_node` set type = 'STANDARD' where type_record_id is null");
        db.execSQL("update `core_node` set type = 'HELP_TYPE_RECORD' where type_record_id is not null");
        // Has no IF NOT EXISTS, so it throws if the index is already there.
        db.execSQL("CREATE INDEX `core_node_recipe_id_idx` ON `core_node` ( `recipe_id` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion152(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        //deactivate the active todo events whose type_record no longer exists
        Cursor cursor = db.rawQuery(
                "select idOnTablet from todo_event te left join type_record tr on tr.id = te.type_record_id where te.active = 1 and tr.id is null", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int idOnTablet = cursor.getInt(0);
                int active = 0;
                int updated = 1;
                int is_deleted = 0;
                // These events are deactivated and marked updated, not removed. is_deleted is set
                // to 0 on purpose.
                ContentValues contentValues = new ContentValues();
                contentValues.put("active", active);
                contentValues.put("updated", updated);
                contentValues.put("is_deleted", is_deleted);
                db.update("todo_event", contentValues, "idOnTablet=?", new String[]{Integer.toString(idOnTablet)});
                cursor.moveToNext();
            }
        }
        // Closed whether or not any rows were found.
        cursor.close();

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion153(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion154(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixDuplicateElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion155(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Only rows with a NULL type are set. Types that are already stored are kept.
        db.execSQL("update `feedstock` set type = 'RECEIPT' where type is null");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion156(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixMultiIdOnServerElements(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion157(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        FixHelper.fixAttendance(db);
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion158(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // The new code column is NULL for every reason that already exists.
        db.execSQL("alter table anomaly_reason add column code VARCHAR");
        // Has no IF NOT EXISTS, so this step throws if the table already exists.
        String createAnomalyReasonSectionSQL = "CREATE TABLE anomaly_reason_section (" +
                "    anomaly_reason_id BIGINT NOT NULL," +
                "    section_id   BIGINT   NOT NULL," +
                "    id           INTEGER PRIMARY KEY," +
                "    active       SMALLINT NOT NULL" +
                ")";
        db.execSQL(createAnomalyReasonSectionSQL);
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_id_idx` ON `anomaly_reason_section` ( `id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_anomaly_reason_id_idx` ON `anomaly_reason_section` ( `anomaly_reason_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_section_id_idx` ON `anomaly_reason_section` ( `section_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_reason_section_active_idx` ON `anomaly_reason_section` ( `active` )");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion159(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                                      int newVersion) throws SQLException, PlatformException {
        // Makes no change to the data and only moves the version on by one.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Logs the read-only flag, version and path before the superclass handles the open, so
        // this line is written even if the open fails after it.
        mLogger.debug("Opening of the database, readOnly : " + db.isReadOnly() + ", version : " + db.getVersion() + ", path : " + db.getPath());
        super.onOpen(db);
    }



}
