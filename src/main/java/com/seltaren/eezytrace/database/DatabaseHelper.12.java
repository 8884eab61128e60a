package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * OrmLite open helper. The methods shown are one-step schema upgrades from version 116 up to 121.
 * Each step finishes by calling onUpgrade again with oldVersion + 1, so the next step runs on top
 * of this one.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

    /**
     * Rebuilds site_printer, section_printer and printer_template by renaming, recreating, copying
     * and dropping. Rows keep their ids. If any statement throws, the remaining statements are
     * skipped and onUpgrade is not called again.
     */
    private void updateFromVersion116(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        //Table site_printer
        sql = "ALTER TABLE `site_printer` RENAME TO `tmp_site_printer`";
        // The rename must come first because it frees the table name. Otherwise CREATE TABLE IF
        // NOT EXISTS would find the old table, keep it, and change nothing.
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `site_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL, `site_id` BIGINT, `active` SMALLINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `site_printer_active_idx` ON `site_printer` ( `active` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `site_printer_id_idx` ON `site_printer` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `site_printer_site_id_idx` ON `site_printer` ( `site_id` )";
        db.execSQL(sql);

        // The columns are listed explicitly, so every listed column must already exist in the old
        // table or the copy fails. Copying id keeps the same primary keys.
        sql = "INSERT INTO `site_printer` (`id`, `printer_sn`, `printer_type`, `site_id`, `active`) SELECT `id`, `printer_sn`, `printer_type`, `site_id`, `active` FROM `tmp_site_printer`";
        db.execSQL(sql);

        // The drop must come after the copy, or the rows would be lost.
        sql = "DROP TABLE `tmp_site_printer`";
        db.execSQL(sql);


        //Table section_printer
        sql = "ALTER TABLE `section_printer` RENAME TO `tmp_section_printer`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `section_printer` (`id` BIGINT PRIMARY KEY, `printer_sn` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL, `section_id` BIGINT, `active` SMALLINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `section_printer_id_idx` ON `section_printer` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `section_printer_section_id_idx` ON `section_printer` ( `section_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `section_printer_active_idx` ON `section_printer` ( `active` )";
        db.execSQL(sql);

        sql = "INSERT INTO `section_printer` (`id`, `printer_sn`, `printer_type`, `section_id`, `active`) SELECT `id`, `printer_sn`, `printer_type`, `section_id`, `active` FROM `tmp_section_printer`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_section_printer`";
        db.execSQL(sql);


        //Table printer_template
        sql = "ALTER TABLE `printer_template` RENAME TO `tmp_printer_template`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `printer_template` (`id` BIGINT PRIMARY KEY, `name` VARCHAR NOT NULL, `printer_type` VARCHAR NOT NULL, `active` SMALLINT NOT NULL, `template_file_path` VARCHAR , `mime_type` VARCHAR , `hash` VARCHAR , `downloaded` TINYINT  NOT NULL DEFAULT 0, `is_delete` TINYINT NOT NULL DEFAULT 0 , `template_server_file_path` VARCHAR , `check_sum` BIGINT NOT NULL DEFAULT 0, `paper_format`VARCHAR )";
        // downloaded, is_delete and check_sum default to 0. The copy below supplies all three from
        // the old table, so the defaults only apply to rows inserted later.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `printer_template_id_idx` ON `printer_template` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `printer_template_active_idx` ON `printer_template` ( `active` )";
        db.execSQL(sql);

        sql = "INSERT INTO `printer_template` (`id`, `name`, `printer_type`, `active`, `template_file_path`, `mime_type`, `hash`, `downloaded`, `is_delete`, `template_server_file_path`, `check_sum`, `paper_format` ) SELECT `id`, `name`, `printer_type`, `active`, `template_file_path`, `mime_type`, `hash`, `downloaded`, `is_delete`, `template_server_file_path`, `check_sum`, `paper_format` FROM `tmp_printer_template`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_printer_template`";
        db.execSQL(sql);


        //Update version
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion117(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        //Table todo
        sql = "ALTER TABLE `todo` RENAME TO `tmp_todo`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `todo` (`id` BIGINT PRIMARY KEY, `frequence_id` BIGINT NOT NULL, `code_type` VARCHAR NOT NULL, `type_record_id` INTEGER, `element_id` BIGINT, `zone_id` BIGINT, `surface_id` INTEGER, `meals_id` BIGINT, `active` TINYINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_id_idx` ON `todo` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_frequence_id_idx` ON `todo` ( `frequence_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_type_record_id_idx` ON `todo` ( `type_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_element_id_idx` ON `todo` ( `element_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_zone_id_idx` ON `todo` ( `zone_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_surface_id_idx` ON `todo` ( `surface_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_meals_id_idx` ON `todo` ( `meals_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_active_idx` ON `todo` ( `active` )";
        db.execSQL(sql);

        sql = "INSERT INTO `todo` (`id`, `frequence_id`, `code_type`, `type_record_id`, `element_id`, `zone_id`, `surface_id`, `meals_id`, `active`) SELECT `id`, `frequence_id`, `code_type`, `type_record_id`, `element_id`, `zone_id`, `surface_id`, `meals_id`, `active` FROM `tmp_todo`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_todo`";
        db.execSQL(sql);


        //Table todo_event_profile
        sql = "ALTER TABLE `todo_event_profile` RENAME TO `tmp_todo_event_profile`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `todo_event_profile` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `todo_event_id` BIGINT NOT NULL, `profile_id` INTEGER NOT NULL, `client_id` BIGINT NOT NULL, `active` TINYINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnTablet_idx` ON `todo_event_profile` ( `idOnTablet` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_idOnServer_idx` ON `todo_event_profile` ( `idOnServer` )";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_uuid_idx` ON `todo_event_profile` ( `uuid` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_todo_event_id_idx` ON `todo_event_profile` ( `todo_event_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_profile_id_idx` ON `todo_event_profile` ( `profile_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_active_idx` ON `todo_event_profile` ( `active` )";
        db.execSQL(sql);

        // active is not read from the old table. Every migrated row gets the literal 1.
        sql = "INSERT INTO `todo_event_profile` (`idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `profile_id`, `client_id`, `active`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `profile_id`, `client_id`, 1 FROM `tmp_todo_event_profile`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_todo_event_profile`";
        db.execSQL(sql);


        //Table todo_event_profile_history
        sql = "CREATE TABLE IF NOT EXISTS `todo_event_profile_history` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `todo_event_profile_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `created_at_tablet` VARCHAR NOT NULL, `updated_at_tablet` VARCHAR NOT NULL)";
        // This table is new and nothing is copied into it, so it starts empty.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_history_idOnTablet_idx` ON `todo_event_profile_history` ( `idOnTablet` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_history_idOnServer_idx` ON `todo_event_profile_history` ( `idOnServer` )";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_profile_history_uuid_idx` ON `todo_event_profile_history` ( `uuid` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_profile_history_todo_event_profile_id_idx` ON `todo_event_profile_history` ( `todo_event_profile_id` )";
        db.execSQL(sql);


        //Table todo_event_status, moved into todo_event_history
        sql = "ALTER TABLE `todo_event_status` RENAME TO `tmp_todo_event_status`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `todo_event_history` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT, `uuid` VARCHAR NOT NULL, `todo_event_id` BIGINT NOT NULL, `client_id` BIGINT NOT NULL, `site_id` BIGINT NOT NULL, `tablet_id` BIGINT NOT NULL, `created_at_tablet` VARCHAR NOT NULL, `updated_at_tablet` VARCHAR NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_history_idOnTablet_idx` ON `todo_event_history` ( `idOnTablet` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_history_idOnServer_idx` ON `todo_event_history` ( `idOnServer` )";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `todo_event_history_uuid_idx` ON `todo_event_history` ( `uuid` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `todo_event_history_todo_event_id_idx` ON `todo_event_history` ( `todo_event_id` )";
        db.execSQL(sql);

        // Both timestamps come from creation_date, so created_at_tablet and updated_at_tablet are
        // equal on every migrated row.
        sql = "INSERT INTO `todo_event_history` (`idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `client_id`, `site_id`, `tablet_id`, `created_at_tablet`, `updated_at_tablet`) SELECT `idOnTablet`, `idOnServer`, `uuid`, `todo_event_id`, `client_id`, `site_id`, `tablet_id`, `creation_date`, `creation_date` FROM `tmp_todo_event_status`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_todo_event_status`";
        db.execSQL(sql);


        //Update version
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * The rows of inter_tablet_synchro_data_tablet are dropped, not copied, so the table comes
     * back empty. DROP TABLE has no IF EXISTS here, so the step throws if the table is missing.
     */
    private void updateFromVersion118(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        db.execSQL("DROP TABLE `inter_tablet_synchro_data_tablet`");
        String tableName = "inter_tablet_synchro_data_tablet";
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` VARCHAR NOT NULL , `downloaded` TINYINT  NOT NULL DEFAULT 0, `needs_update` TINYINT  NOT NULL DEFAULT 0,`tablet_id` INTEGER NOT NULL, `creationDate` VARCHAR NOT NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_tablet_id_idx` ON `inter_tablet_synchro_data_tablet` ( `tablet_id` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data_tablet` ( `uuid` )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data` ( `uuid` )");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }

    private void updateFromVersion119(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        // Any failure creating these three indexes is caught. The step then still moves on to the
        // next version.
        try {
            sql = "CREATE INDEX IF NOT EXISTS `type_record_icon_id_idx` ON `type_record` ( `icon_id` )";
            db.execSQL(sql);

            sql = "CREATE INDEX IF NOT EXISTS `type_control_icon_id_idx` ON `type_control` ( `icon_id` )";
            db.execSQL(sql);

            sql = "CREATE INDEX IF NOT EXISTS `processus_icon_id_idx` ON `processus` ( `icon_id` )";
            db.execSQL(sql);

        } catch (Exception e) {
            // The failure is logged at debug level with code 20 and is not rethrown.
            mLogger.debug("is_deleted already exist on todo_event", new PlatformException(20, "is_deleted already exist on todo_event", e));
        }

        // This call runs whether or not the index statements succeeded.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Rebuilds type_action to add the nullable column redirect_type_record_id. Unlike the earlier
     * steps, the indexes are created after the copy and drop.
     */
    private void updateFromVersion120(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        //Table type_action
        sql = "ALTER TABLE `type_action` RENAME TO `tmp_type_action`";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `type_action` (`id` BIGINT PRIMARY KEY, `action_type` VARCHAR NOT NULL, `position` INTEGER NOT NULL, `phase` VARCHAR NOT NULL, `moment_phase` VARCHAR NOT NULL, `type_record_id` INTEGER NOT NULL, `redirect_type_record_id` INTEGER, `active` TINYINT NOT NULL)";
        db.execSQL(sql);

        // redirect_type_record_id is left out of the copy, so existing rows get NULL. The other
        // columns are NOT NULL, so the copy fails if any old row holds NULL in them.
        sql = "INSERT INTO `type_action` (`id`, `action_type`, `position`, `phase`, `moment_phase`, `type_record_id`, `active`) SELECT `id`, `action_type`, `position`, `phase`, `moment_phase`, `type_record_id`, `active` FROM `tmp_type_action`";
        db.execSQL(sql);

        sql = "DROP TABLE `tmp_type_action`";
        db.execSQL(sql);

        // The temporary table is already gone here. These indexes attach only to the new
        // type_action table.
        sql = "CREATE INDEX IF NOT EXISTS `type_action_id_idx` ON `type_action` ( `id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `type_action_type_record_id_idx` ON `type_action` ( `type_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `type_action_redirect_type_record_id_idx` ON `type_action` ( `redirect_type_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `type_action_active_idx` ON `type_action` ( `active` )";
        db.execSQL(sql);


        //Update version
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Adds the recipe, ingredient and recipe_section tables, all created empty. Adds columns to
     * feedstock, type_control, meals, record and control_response, and inserts one type_response
     * row.
     */
    private void updateFromVersion121(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

        String sql = "";

        sql = "CREATE TABLE IF NOT EXISTS `recipe` (`id` BIGINT PRIMARY KEY  NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `label` VARCHAR NOT NULL, `description` VARCHAR, `updated` TINYINT NOT NULL, `editedDate` VARCHAR, `meals_id` BIGINT NOT NULL , `bar_code` VARCHAR , `code_client` VARCHAR, `unit` VARCHAR  NOT NULL, `recipe_time` INTEGER NOT NULL, `dlc` INTEGER, `preservation_temperature` DOUBLE PRECISION, `conditioning` INTEGER, `infos` VARCHAR )";
        // Every new table has id as an explicit BIGINT primary key with no AUTOINCREMENT. Inserts
        // must therefore supply the id.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_active_idx` ON `recipe` ( `active` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_meals_id_idx` ON `recipe` ( `meals_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_code_client_idx` ON `recipe` ( `code_client` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_bar_code_idx` ON `recipe` ( `bar_code` )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `ingredient` (`id` BIGINT PRIMARY KEY NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `label` VARCHAR NOT NULL, `description` VARCHAR, `updated` TINYINT NOT NULL, `editedDate` VARCHAR, `recipe_id` BIGINT NOT NULL , `feedstock_id` BIGINT, `meals_id` BIGINT , `quantity` DOUBLE PRECISION, `unit` VARCHAR  NOT NULL, `dlc` INTEGER, `percentage` DOUBLE PRECISION)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_active_idx` ON `ingredient` ( `active` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_meals_id_idx` ON `ingredient` ( `meals_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_recipe_id_idx` ON `ingredient` ( `recipe_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ingredient_feedstock_id_idx` ON `ingredient` ( `feedstock_id` )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `recipe_section` (`id` BIGINT PRIMARY KEY NOT NULL, `idOnServer` BIGINT, `active` TINYINT NOT NULL, `recipe_id` BIGINT NOT NULL , `section_id` BIGINT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_section_recipe_id_idx` ON `recipe_section` ( `recipe_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_section_section_id_idx` ON `recipe_section` ( `section_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `recipe_section_active_idx` ON `recipe_section` ( `active` )";
        db.execSQL(sql);

        sql = "ALTER TABLE `feedstock` ADD COLUMN `type` VARCHAR ";
        // SQLite has no IF NOT EXISTS form for ADD COLUMN. If the column is already there, this
        // throws and the rest of the step is skipped. Added columns without a default hold NULL in
        // existing rows.
        db.execSQL(sql);

        sql = "ALTER TABLE `type_control` ADD COLUMN `type_record_controllable` INTEGER";
        db.execSQL(sql);


        sql = "ALTER TABLE `meals` ADD COLUMN `dlv` INTEGER ";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `recipe_id` BIGINT";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `parent_record_id` BIGINT";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `parent_record_uuid` VARCHAR";
        db.execSQL(sql);

        sql = "ALTER TABLE `record` ADD COLUMN `ingredient_id` BIGINT";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `record_parent_record_id_idx` ON `record` ( `parent_record_id` )";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `record_ingredient_id_idx` ON `record` ( `ingredient_id` )";
        db.execSQL(sql);

        sql = "INSERT INTO `type_response` (`label`, `id`) VALUES ('INGREDIENT', 28)";
        // The id is the fixed value 28, not a generated one, so every database upgraded through
        // this step gets the same id for INGREDIENT.
        db.execSQL(sql);

        sql = "ALTER TABLE `control_response` ADD COLUMN `ingredient_id` INTEGER NULL";
        db.execSQL(sql);

        sql = "ALTER TABLE `control_response` ADD COLUMN `record_id` INTEGER NULL";
        db.execSQL(sql);

        sql = "ALTER TABLE `control_response` ADD COLUMN `record_uuid` VARCHAR";
        db.execSQL(sql);


        // This hands back to onUpgrade only after every statement above has succeeded.
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

    }
}
