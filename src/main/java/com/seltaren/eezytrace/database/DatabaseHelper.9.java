package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Database helper class for SQLite Operation.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Migrates one schema step from version 96. Most tables are rebuilt so that `id` becomes a
     * local AUTOINCREMENT key and the server's id moves to `idOnServer`. Columns that pointed at
     * server ids are then rewritten to point at the new local ids. Each table is rebuilt before
     * its remap query reads it, so the steps must stay in this order.
     */
    private void updateFromVersion96(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        // Add field "display_format_supp" in table type_record
        db.execSQL("ALTER TABLE `type_record` ADD COLUMN `display_format_supp` VARCHAR");

                /*Supplier*/
        String tableName = "supplier";
        // SQLite's ALTER TABLE cannot change a primary key or move data between columns, so each
        // table is rebuilt: rename to tmp_, create the new shape, copy rows across, then drop
        // tmp_.
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // After the rename, the old index keeps its name but sits on tmp_supplier. Dropping it
        // here frees the name for the CREATE INDEX below.
        db.execSQL("DROP INDEX " + tableName + "_id_idx ");
        // The new `id` is a local key. The old `id` column's value is kept in `idOnServer`.
        db.execSQL("CREATE TABLE `" + tableName + "` (`idOnServer` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT,`updated` SMALLINT NOT NULL DEFAULT 0 ,`code_client` VARCHAR , `active` SMALLINT NOT NULL,`description` TEXT ,`editedDate` VARCHAR NULL,`label` VARCHAR NOT NULL, `tag` VARCHAR )");
        // The new `id` is left out of the column list, so SQLite assigns fresh local ids. Old
        // `name` becomes `label`, and `updated` takes its default 0. For example, a row with old
        // id 40 keeps 40 in idOnServer and gets a new local id, say 1.
        db.execSQL("INSERT INTO `" + tableName + "`(`idOnServer`, `code_client`, `active`, `description`, `editedDate`, `label`, `tag`) SELECT `id`, `code_client`, `active`, `description`,`editedDate`,`name`,`tag` FROM  `tmp_" + tableName + "`");
        // Dropping tmp_ also drops the indexes that followed it through the rename.
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        // These run after the DROP TABLE. Until then, old indexes with the same names still exist
        // on tmp_, and IF NOT EXISTS would silently skip them.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");

        // point references that held the server id at the new local id
        Cursor cursor = db.rawQuery("SELECT distinct supplier.id, supplier.idOnServer" +
                " FROM supplier join record on supplier.idOnServer = record.supplier_id", null);
        // On an empty result the loop is skipped, and the cursor is still closed below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rows whose local id reads as NULL are left untouched.
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("supplier_id", id);
                    // Rewrites every record holding this server id to the local id. Continuing the
                    // example, record rows with supplier_id 40 become 1. DISTINCT in the query
                    // means each server id is updated once, however many records share it.
                    db.update("record", cv, "supplier_id=?", new String[]{Long.toString((long) idOnserver)});

                }
                cursor.moveToNext();
            }
        }
        cursor.close();


                /*Surface*/
        tableName = "surface";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // Same local-id rebuild as supplier. `editedDate` is not copied, so every surface row
        // starts with NULL there and `updated` = 0.
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`frequence_id` BIGINT NOT NULL ,`description` TEXT , `zone_id` BIGINT NOT NULL, `label` VARCHAR NOT NULL ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL )");
        // The old `id` goes to `idOnServer` and `name` becomes `label`. `zone_id` and
        // `frequence_id` are copied unchanged, so they still hold server ids at this point.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`,`label`,`frequence_id`,`zone_id`,`description`, `active`) SELECT `id`,`name`,`frequence_id`,`zone_id`,`description`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");

        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT distinct surface.id, surface.idOnServer " +
                " FROM  surface join control_response on surface.idOnServer= control_response.surface_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("surface_id", id);
                    // Rewrites control_response rows that pointed at the surface's server id so
                    // they point at its new local id.
                    db.update("control_response", cv, "surface_id=?", new String[]{Long.toString((long) idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();


                /*Zone*/
        tableName = "zone";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // Same local-id rebuild. Zone has no column rename; every listed column copies across by
        // its own name.
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`code_client` VARCHAR ,`description` TEXT , `label` VARCHAR NOT NULL , `section_id` BIGINT ,`site_id` BIGINT NOT NULL , `temperatureMax` DOUBLE PRECISION ,`temperatureMin` DOUBLE PRECISION ,`tolerance` DOUBLE PRECISION ,`zone_type_id` INTEGER NOT NULL ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `tag` VARCHAR , `active` SMALLINT NOT NULL)");
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`,`code_client`,`description`, `label`, `section_id`,`site_id`,`temperatureMax`,`temperatureMin`,`tolerance`,`zone_type_id` ,`editedDate`,`tag`, `active`) SELECT `id`,`code_client`,`description`, `label`, `section_id`,`site_id`,`temperatureMax`,`temperatureMin`,`tolerance`,`zone_type_id` ,`editedDate`,`tag`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX " + tableName + "_tag_idx ON " + tableName + "(tag)");

        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT distinct zone.id, zone.idOnServer " +
                " FROM  zone join record on zone.idOnServer= record.zone_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("zone_id", id);
                    db.update("record", cv, "zone_id=?", new String[]{Long.toString((long) idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Surface was rebuilt above with `zone_id` copied as-is, so its values are still zone
        // server ids and can be matched against zone.idOnServer here.
        cursor = db.rawQuery("SELECT distinct  zone.id,zone.idOnServer  FROM surface " +
                " join zone on zone.idOnServer= surface.zone_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("zone_id", id);
                    db.update("surface", cv, "zone_id=?", new String[]{Long.toString((long) idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

                /*Element*/
        tableName = "element";
        // From here to ctrl_element's section, tables already had a local key in `idOnTablet`.
        // That key is carried into the new `id`.
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`client_id` BIGINT NOT NULL ,`idOnServer` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL,`description` TEXT ,`dlc_secondaire` INTEGER ,`element_list_id` BIGINT NOT NULL , `code_client` VARCHAR,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR)");
        // Explicitly copying `idOnTablet` into `id` keeps local ids unchanged, so nothing that
        // references an element by local id needs remapping. `idOnServer` and `updated` are
        // carried over as they were.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,`code_client`,`element_list_id`, `max_value`,  `min_value`,`description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`client_id` , `idOnServer`,`updated`, `active`)  SELECT  `idOnTablet`,  `code_client`,`element_list_id`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`client_id` , `idOnServer`,`updated`, `active`  FROM  `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");

        /*Meals*/
        tableName = "meals";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL,`description` TEXT ,`dlc_secondaire` INTEGER ,`code_client` VARCHAR,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR);");
        // Same pattern as element: `idOnTablet` becomes `id`, and `idOnServer` and `updated` are
        // kept.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active`) SELECT `idOnTablet`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        /*Residual*/
        tableName = "residual";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL , `active` SMALLINT NOT NULL,`description` TEXT ,`dlc_secondaire` INTEGER ,`code_client` VARCHAR,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR)");
        // Same pattern as element: local ids are kept, so no reference remap follows.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,`code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active`) SELECT `idOnTablet`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        /*Thing*/
        tableName = "thing";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idOnServer` BIGINT,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL ,`active` SMALLINT NOT NULL,`code_client` VARCHAR,`description` TEXT ,`dlc_secondaire` INTEGER ,`label` VARCHAR NOT NULL,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION , `tolerance` DOUBLE PRECISION ,`tag` VARCHAR)");
        // Same pattern as element: local ids are kept, so no reference remap follows.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,`code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active`) SELECT `idOnTablet`,  `code_client`, `max_value`, `min_value`,  `description`,`editedDate`, `label`, `tag`,`tolerance`,`dlc_secondaire`,`idOnServer`,`updated`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        /*Control*/
        tableName = "ctrl_element";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `active` SMALLINT NOT NULL,`value` DOUBLE PRECISION ,`updated` SMALLINT NOT NULL DEFAULT 0,`label` VARCHAR NOT NULL,`description` TEXT , `ctrl_element_list_id` BIGINT NOT NULL ,`client_id` BIGINT NOT NULL )");
        // Local ids from `idOnTablet` are kept. `editedDate` and `tag` do not exist in the new
        // ctrl_element shape.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,  `client_id`, `value`,  `description`, `label`, `idOnServer`,`updated`,`ctrl_element_list_id`, `active`) SELECT `idOnTablet`,  `client_id`, `value`,  `description`, `label`, `idOnServer`,`updated`,`ctrl_element_list_id`, `active`  FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


        /*Meals Section*/
        tableName = "meals_section";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`meals_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // `updated` is not copied, so every migrated meals_section row gets the default 0. The
        // local id comes from `idOnTablet`.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`,  `idOnServer`,`section_id`,`meals_id`, `active`) SELECT `idOnTablet`, `idOnServer`,`section_id`,`meals_id`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


        /*Residual Section*/
        tableName = "residual_section";
        db.execSQL("ALTER TABLE  `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`residual_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // Same as meals_section: the local id is kept and `updated` resets to 0.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`, `idOnServer`,`section_id`,`residual_id`, `active`) SELECT `idOnTablet`, `idOnServer`,`section_id`,`residual_id`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


        /*Thing Section*/
        tableName = "thing_section";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`thing_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // Same as meals_section: the local id is kept and `updated` resets to 0.
        db.execSQL("INSERT INTO `" + tableName + "` (`id`, `idOnServer`,`section_id`,`thing_id`, `active`) SELECT `idOnTablet`, `idOnServer`,`section_id`,`thing_id`, `active`  FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


                /*Feedstock_Section*/
        tableName = "feedstock_section";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        // Unlike the other section tables, this one gets fresh local ids. Its old `id` moves to
        // `idOnServer`.
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`feedstock_id` INTEGER , `section_id` BIGINT ,`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )");
        // `feedstock_id` is copied unchanged, so it holds feedstock server ids. It is remapped
        // only after feedstock itself is rebuilt further down.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`,`section_id`,`feedstock_id`, `active`) SELECT `id`,`section_id`,`feedstock_id`, `active`  FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");


                /*Frequence*/
        tableName = "frequence";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`code` VARCHAR NOT NULL ,`code_client` VARCHAR ,`description` TEXT , `label` VARCHAR NOT NULL , `label_short` VARCHAR ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL ,`main` SMALLINT NOT NULL ,`position` INTEGER NOT NULL ,`tag` VARCHAR , `active` SMALLINT NOT NULL )");
        // Same local-id rebuild. The old `id` goes to `idOnServer` and `updated` defaults to 0.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`, `code`,`code_client`,`description`,`label`,`label_short`,`editedDate`,`main`,`position`,`tag`, `active`) SELECT `id`,`code`,`code_client`,`description`,`label`,`label_short`,`editedDate`,`main`,`position`,`tag`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT  distinct frequence.id,frequence.idOnServer " +
                " FROM record  join frequence on frequence.idOnServer= record.frequence_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("frequence_id", id);
                    // Rewrites record.frequence_id from the frequency's server id to its new local
                    // id.
                    db.update("record", cv, "frequence_id=?", new String[]{Long.toString((long) idOnserver)});

                }
                cursor.moveToNext();
            }
        }
        cursor.close();


                /*Feedstock*/
        tableName = "feedstock";
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `tmp_" + tableName + "`");
        db.execSQL("CREATE TABLE `" + tableName + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,`code_client` VARCHAR ,`description` TEXT ,`dlc_secondaire` INTEGER ,`label` VARCHAR NOT NULL ,`max_value` DOUBLE PRECISION ,`min_value` DOUBLE PRECISION ,`tolerance` DOUBLE PRECISION ,`updated` SMALLINT NOT NULL DEFAULT 0,`editedDate` VARCHAR NULL ,`tag` VARCHAR , `active` SMALLINT NOT NULL )");
        // The old camelCase `maxValue` and `minValue` columns are copied into snake_case
        // `max_value` and `min_value`.
        db.execSQL("INSERT INTO `" + tableName + "` (`idOnServer`, `code_client`,`description`, `label`, `dlc_secondaire`,`max_value`,`min_value`,`tolerance`,`editedDate`,`tag`, `active`) SELECT `id`,`code_client`,`description`, `label`, `dlc_secondaire`,`maxValue`,`minValue`,`tolerance`,`editedDate`,`tag`, `active` FROM `tmp_" + tableName + "`");
        db.execSQL("DROP TABLE `tmp_" + tableName + "`");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_id_idx ON " + tableName + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_updated_idx ON " + tableName + "(updated)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(active)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_active_idx ON " + tableName + "(code_client)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tag_idx ON " + tableName + "(tag)");


        // point references that held the server id at the new local id
        cursor = db.rawQuery("SELECT distinct feedstock.id,feedstock.idOnServer" +
                " FROM  feedstock join record on feedstock.idOnServer= record.feedstocks_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("feedstocks_id", id);
                    db.update("record", cv, "feedstocks_id=?", new String[]{Long.toString((long) idOnserver)});
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Feedstock_section was rebuilt before feedstock with `feedstock_id` copied unchanged, so
        // its values are still server ids and can be joined on feedstock.idOnServer.
        cursor = db.rawQuery("SELECT distinct feedstock.id,feedstock.idOnServer" +
                " FROM  feedstock join feedstock_section on feedstock.idOnServer= feedstock_section.feedstock_id", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    Integer id = (Integer) cursor.getInt(0);
                    Integer idOnserver = (Integer) cursor.getInt(1);

                    ContentValues cv = new ContentValues();
                    cv.put("feedstock_id", id);
                    db.update("feedstock_section", cv, "feedstock_id=?",
                            new String[]{Long.toString((long) idOnserver)});

                }
                cursor.moveToNext();
            }
        }
        cursor.close();


        // This method covers a single version step. Calling onUpgrade with oldVersion + 1 moves on
        // to the next step, for example 96 then 97, until newVersion is reached.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);


    }

}
