package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Schema upgrade steps for the local SQLite database, built on ORMLite's open helper. Each step
 * method applies one version's changes with raw SQL and then hands the next version back to
 * onUpgrade, so steps run one after another in version order.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * an instance of the {@link Logger} class.
     */
    private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

    /**
     * Adds the ingredient_used and recipe_produced tables and rebuilds type_record with a new
     * controllable column. An exception from any execSQL call leaves this method before the next
     * step is requested.
     */
    private void updateFromVersion122(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        // IF NOT EXISTS leaves an already present table untouched, so a table that exists with
        // another column set keeps that set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`name` VARCHAR NOT NULL,`recipe_produced_id` BIGINT NOT NULL ,`ingredient_id` BIGINT ,`parent_record_id` BIGINT NOT NULL,`quantity` INTEGER NOT NULL,`dlc` VARCHAR NOT NULL,`quantity_final` DOUBLE PRECISION,`percentage` DOUBLE PRECISION)");

        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");

        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe_produced` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`label` VARCHAR NOT NULL,`recipe_record_id` BIGINT NOT NULL ,`recipe_id` BIGINT ,`creation_date` VARCHAR NOT NULL,`quantity` DOUBLE PRECISION,`recipe_dlc` VARCHAR  NOT NULL,`section_id` INTEGER,`site_id` INTEGER NOT NULL,`client_id` INTEGER NOT NULL,`tablet_id` INTEGER NOT NULL,`user_id` INTEGER NOT NULL)");

        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_idOnServer_idx` ON `recipe_produced` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_record_id_idx` ON `recipe_produced` ( `recipe_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_recipe_id_idx` ON `recipe_produced` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_produced_section_id_idx` ON `recipe_produced` ( `section_id` )");

        // The table is rebuilt in four steps: rename, create, copy, drop. The rename must come
        // first so the new table can take the name, and the copy must come before the drop. A
        // leftover tmp_type_record makes the rename fail.
        db.execSQL("ALTER TABLE `type_record` RENAME TO `tmp_type_record`");
        db.execSQL("CREATE TABLE `type_record` (`anomalySheet` SMALLINT , `category_id` BIGINT , `creationDate` VARCHAR NOT NULL , `description` TEXT , `display_format` VARCHAR , `display_format_supp` VARCHAR , `element_list_id` BIGINT , `filter_list_id` BIGINT , `filter_supplier_list_id` BIGINT , `format` VARCHAR NOT NULL , `icon_id` BIGINT , `name` VARCHAR NOT NULL , `nc_message` TEXT , `position` INTEGER NOT NULL , `print_element` SMALLINT , `print_supplier` SMALLINT , `printable` SMALLINT NOT NULL , `processus_id` BIGINT , `showActionCorrectiveInTab` SMALLINT , `showAllElement` SMALLINT NOT NULL , `showSummary` SMALLINT NOT NULL , `showSupplier` SMALLINT NOT NULL , `to_validate_on_nc` SMALLINT , `active` SMALLINT NOT NULL ,`controllable` SMALLINT  NOT NULL DEFAULT 0, `id` BIGINT NOT NULL ,  PRIMARY KEY (`id`) )");
        // Existing rows take controllable from the literal '0'. The SMALLINT column has integer
        // affinity, so SQLite stores it as the integer 0, the same as the column default.
        db.execSQL("INSERT INTO `type_record` (`anomalySheet`, `category_id`, `creationDate`, `description`, `display_format`, `display_format_supp`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `format`, `icon_id`, `name`, `nc_message`, `position`, `print_element`, `print_supplier`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active`, `controllable`, `id`) SELECT `anomalySheet`, `category_id`, `creationDate`, `description`, `display_format`, `display_format_supp`, `element_list_id`, `filter_list_id`, `filter_supplier_list_id`, `format`, `icon_id`, `name`, `nc_message`, `position`, `print_element`, `print_supplier`, `printable`, `processus_id`, `showActionCorrectiveInTab`, `showAllElement`, `showSummary`, `showSupplier`, `to_validate_on_nc`, `active`, '0', `id` FROM `tmp_type_record`");
        db.execSQL("DROP TABLE `tmp_type_record`");

        // The rename moved the old indexes, under their same names, onto tmp_type_record, and the
        // drop removed them. These plain CREATE INDEX statements would fail with a duplicate name
        // if moved above the drop.
        db.execSQL("CREATE INDEX `type_record_processus_id_idx` ON `type_record` ( `processus_id` )");
        db.execSQL("CREATE INDEX `type_record_id_idx` ON `type_record` ( `id` )");
        db.execSQL("CREATE INDEX `type_record_active_idx` ON `type_record` ( `active` )");
        db.execSQL("CREATE INDEX `type_record_position_idx` ON `type_record` ( `position` )");
        db.execSQL("CREATE INDEX `type_record_element_list_id_idx` ON `type_record` ( `element_list_id` )");
        db.execSQL("CREATE INDEX `type_record_icon_id_idx` ON `type_record` ( `icon_id` )");

        // Passing oldVersion + 1 lets onUpgrade pick the step for the version just reached.
        // Removing this call would stop the upgrade here.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Rebuilds recipe and ingredient with the same rename, create, copy and drop pattern. The id
     * values are copied explicitly, so each row keeps its id.
     */
    private void updateFromVersion123(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `recipe` RENAME TO `tmp_recipe`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`active` TINYINT NOT NULL,`label` VARCHAR NOT NULL,`description` VARCHAR,`updated` TINYINT NOT NULL,`editedDate` VARCHAR,`meals_id` BIGINT NOT NULL ,`bar_code` VARCHAR ,`unit` VARCHAR  NOT NULL,`recipe_time` INTEGER,`dlc` INTEGER,`preservation_temperature` DOUBLE PRECISION,`conditioning` INTEGER,`infos` VARCHAR )");
        db.execSQL("INSERT INTO `recipe` (`id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`meals_id`,`bar_code`,`unit`,`recipe_time`,`dlc`,`preservation_temperature`,`conditioning`,`infos`) SELECT `id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`meals_id`,`bar_code`,`unit`,`recipe_time`,`dlc`,`preservation_temperature`,`conditioning`,`infos` FROM tmp_recipe");
        db.execSQL("DROP TABLE `tmp_recipe`");

        // These must follow the drop. Until then the old indexes sit on tmp_recipe under these
        // names, so IF NOT EXISTS would silently skip them and the table would end up without
        // them.
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_active_idx` ON `recipe` ( `active` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_meals_id_idx` ON `recipe` ( `meals_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_bar_code_idx` ON `recipe` ( `bar_code` )");

        db.execSQL("ALTER TABLE `ingredient` RENAME TO `tmp_ingredient`");
        db.execSQL(" CREATE TABLE IF NOT EXISTS `ingredient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`active` TINYINT NOT NULL,`label` VARCHAR NOT NULL,`description` VARCHAR,`updated` TINYINT NOT NULL,`editedDate` VARCHAR,`recipe_id` BIGINT NOT NULL ,`feedstock_id` BIGINT,`meals_id` BIGINT ,`quantity` DOUBLE PRECISION,`unit` VARCHAR  NOT NULL,`dlc` INTEGER,`percentage` DOUBLE PRECISION)");
        db.execSQL("INSERT INTO `ingredient` (`id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`recipe_id`,`feedstock_id`,`meals_id`,`quantity`,`unit`,`dlc`,`percentage`) SELECT `id`,`idOnServer`,`active`,`label`,`description`,`updated`,`editedDate`,`recipe_id`,`feedstock_id`,`meals_id`,`quantity`,`unit`,`dlc`,`percentage` FROM tmp_ingredient");
        db.execSQL("DROP TABLE `tmp_ingredient`");

        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_active_idx` ON `ingredient` ( `active` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_meals_id_idx` ON `ingredient` ( `meals_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_recipe_id_idx` ON `ingredient` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_feedstock_id_idx` ON `ingredient` ( `feedstock_id` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    /**
     * Same rebuild for recipe_section. Every column is copied, so only the table definition
     * changes.
     */
    private void updateFromVersion124(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `recipe_section` RENAME TO `tmp_recipe_section`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipe_section` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `recipe_id` BIGINT NOT NULL ,`section_id` BIGINT NOT NULL)");
        db.execSQL("INSERT INTO `recipe_section` (`id`,`idOnServer`,`active`,`recipe_id`,`section_id` ) SELECT `id`,`idOnServer`,`active`,`recipe_id`,`section_id` FROM tmp_recipe_section");
        db.execSQL("DROP TABLE `tmp_recipe_section`");

        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_section_recipe_id_idx` ON `recipe_section` ( `recipe_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_section_section_id_idx` ON `recipe_section` ( `section_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `recipe_section_active_idx` ON `recipe_section` ( `active` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    /**
     * Makes the idOnServer indexes unique, adds indexes on foreign-key and active columns, and
     * drops indexes that are no longer kept.
     */
    private void updateFromVersion125(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        //prev Index
        db.execSQL("DROP INDEX IF EXISTS `inter_tablet_data_tablet_uuid_idx`");
        db.execSQL("DROP INDEX IF EXISTS `inter_tablet_synchro_id_idx`");
        // Dropped so that the unique index with this same name below is actually created. With IF
        // NOT EXISTS, the earlier non-unique index would otherwise stay in place.
        db.execSQL("DROP INDEX IF EXISTS `recipe_produced_idOnServer_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_history_idOnTablet_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_history_idOnServer_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_profile_idOnTablet_idx`");

        // A duplicate non-null idOnServer makes its unique index fail. Any failure ends this
        // block, so every index listed after the failing one is skipped as well. The error is only
        // logged and the upgrade goes on. Rows with a NULL idOnServer never conflict, because a
        // SQLite unique index accepts several NULLs.
        try {

            //new Index
            //unique idOnServer
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ctrl_element_idOnServer_idx` ON `ctrl_element` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `element_idOnServer_idx` ON `element` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `element_section_idOnServer_idx` ON `element_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `feedstock_idOnServer_idx` ON `feedstock` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `feedstock_section_idOnServer_idx` ON `feedstock_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `frequence_idOnServer_idx` ON `frequence` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ingredient_idOnServer_idx` ON `ingredient` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `inter_tablet_synchro_data_tablet_uuid_idx` ON `inter_tablet_synchro_data_tablet` ( `uuid` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `meals_idOnServer_idx` ON `meals` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `meals_section_idOnServer_idx` ON `meals_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `recipe_idOnServer_idx` ON `recipe` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `recipe_produced_idOnServer_idx` ON `recipe_produced` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `recipe_section_idOnServer_idx` ON `recipe_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `residual_idOnServer_idx` ON `residual` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `residual_section_idOnServer_idx` ON `residual_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `supplier_idOnServer_idx` ON `supplier` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `surface_idOnServer_idx` ON `surface` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `thing_idOnServer_idx` ON `thing` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `thing_section_idOnServer_idx` ON `thing_section` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_history_idOnServer_idx` ON `todo_event_history` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_idOnServer_idx` ON `todo_event_profile` ( `idOnServer` )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_history_idOnServer_idx` ON `todo_event_profile_history` ( `idOnServer` )");

        } catch (Exception e) {
            //in case of you have double data with value idONServer you can have problem to add index for unique index

            mLogger.debug("problem to create unique index on inOnServer", new PlatformException(20, "problem to create unique index on inOnServer", e));
        }
        //FK
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_frequence_id_idx` ON `todo` ( `frequence_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_type_record_id_idx` ON `todo` ( `type_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_element_id_idx` ON `todo` ( `element_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_zone_id_idx` ON `todo` ( `zone_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_surface_id_idx` ON `todo` ( `surface_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_meals_id_idx` ON `todo` ( `meals_id` )");

        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_active_idx` ON `todo` ( `active` )");

        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_todo_event_id_idx` ON `todo_event_profile` ( `todo_event_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_profile_id_idx` ON `todo_event_profile` ( `profile_id` )");

        db.execSQL("CREATE INDEX IF NOT EXISTS `todo_event_profile_active_idx` ON `todo_event_profile` ( `active` )");

        // This is outside the try block, so duplicate uuid values throw out of this method and
        // stop the upgrade chain.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_uuid_idx` ON `todo_event_profile` ( `uuid` )");

        //clean all index
        db.execSQL("DROP INDEX IF EXISTS `todo_event_profile_history_idOnTablet_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_event_profile_history_idOnServer_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_profile_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_section_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `todo_site_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_action_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_anomaly_reason_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_control_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_actions_correctives_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_printer_template_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_profiles_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_record_sections_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_response_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `type_zone_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `work_calendar_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `work_calendar_exception_id_idx`");
        db.execSQL("DROP INDEX IF EXISTS `working_day_id_idx`");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Rebuilds ingredient_used so that dlc may be null and a batch_number column exists.
     */
    private void updateFromVersion126(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException {

        db.execSQL("ALTER TABLE `ingredient_used` RENAME TO `tmp_ingredient_used`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`idOnServer` BIGINT,`name` VARCHAR NOT NULL,`recipe_produced_id` BIGINT NOT NULL ,`ingredient_id` BIGINT ,`parent_record_id` BIGINT NOT NULL,`quantity` INTEGER NOT NULL,`dlc` VARCHAR,`quantity_final` DOUBLE PRECISION,`batch_number` VARCHAR,`percentage` DOUBLE PRECISION)");
        // batch_number is left out of the copy, so every existing row gets NULL there.
        db.execSQL("INSERT INTO `ingredient_used` (`idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,`ingredient_id`,`parent_record_id`,`quantity`,`dlc`,`quantity_final`,`percentage`) SELECT `idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,`ingredient_id`,`parent_record_id`,`quantity`,`dlc`,`quantity_final`,`percentage` FROM tmp_ingredient_used");
        db.execSQL("DROP TABLE `tmp_ingredient_used`");
        // Created after the drop for the same reason as in the earlier rebuilds. The old indexes
        // stay on tmp_ingredient_used under these names until that table is gone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

}
