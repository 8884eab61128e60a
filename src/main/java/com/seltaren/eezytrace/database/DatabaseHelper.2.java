package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.UserRight;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Schema upgrades run one version at a time, and each updateFromVersionN step expects the schema
 * left by the step before it. ALTER statements wrapped in try/catch can run on a table that
 * already has the column. Unwrapped ones throw on a repeat and stop the chain.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

	// Each upgrade step alters the schema and then hands off to the next step
	private void updateFromVersion15(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Creating Table "alert"
		TableUtils.createTableIfNotExists(connectionSource, Alert.class);

		// Creating Table "tablet_alert"
		TableUtils.createTableIfNotExists(connectionSource, TabletAlert.class);

		// Passes oldVersion + 1 on, so starting from 15 the next onUpgrade call sees 16 with the
		// same newVersion.
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion16(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		try {
			db.execSQL("ALTER TABLE `tablet_alert` ADD COLUMN `acknowledged_date` VARCHAR NULL");
		} catch(Exception ex) {
            mLogger.debug("acknowledged_date already exists on table tablet_alert", new PlatformException(20, "acknowledged_date already exists on table tablet_alert", ex));
		}

		try {
			db.execSQL("ALTER TABLE `alert` ADD COLUMN `date_sent` VARCHAR NULL");
		} catch(Exception ex) {
            mLogger.debug("date_sent already exists on table alert", new PlatformException(20, "date_sent already exists on table alert", ex));
		}

		// Not guarded like the two ALTERs above. If to_validate_on_nc already exists, this throws
		// and the rest of the step does not run.
		db.execSQL("ALTER TABLE `typerecord` ADD COLUMN `to_validate_on_nc` SMALLINT NULL DEFAULT 0");

		// Add editedDate in zone table
		db.execSQL("ALTER TABLE `zone` ADD COLUMN `editedDate` VARCHAR NULL");
		// Add editedDate in element table
		try {
			db.execSQL("ALTER TABLE `element` ADD COLUMN `editedDate` VARCHAR NULL");
		} catch(Exception ex) {
            mLogger.debug("editedDate already exists on table element", new PlatformException(20, "editedDate already exists on table element", ex));
		}

		db.execSQL("ALTER TABLE `frequence` ADD COLUMN `editedDate` VARCHAR NULL");

		// Add active in user_section table
		try {
			// SQLite requires a non-null default when adding a NOT NULL column, so existing rows
			// take 1.
			db.execSQL("ALTER TABLE `user_section` ADD COLUMN `active` SMALLINT NOT NULL default 1");
		} catch(Exception ex) {
            mLogger.debug("active already exists on table user_section", new PlatformException(20, "active already exists on table user_section", ex));
		}

		// Creating table for Right
        TableUtils.createTableIfNotExists(connectionSource, Right.class);

		// Creating table for ProfileRight
        TableUtils.createTableIfNotExists(connectionSource, ProfileRight.class);

		// Creating table for UserRight
        TableUtils.createTableIfNotExists(connectionSource, UserRight.class);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion17(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		db.execSQL("ALTER TABLE `profile` ADD COLUMN `code` VARCHAR NULL");
		// Unguarded, so a second run of this step fails on the first ALTER. Existing profiles get
		// active = 1.
		db.execSQL("ALTER TABLE `profile` ADD COLUMN `active` SMALLINT NOT NULL default 1");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion18(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		db.execSQL("ALTER TABLE `meals` ADD COLUMN `editedDate` VARCHAR NULL");
		db.execSQL("ALTER TABLE `thing` ADD COLUMN `editedDate` VARCHAR NULL");
		db.execSQL("ALTER TABLE `residual` ADD COLUMN `editedDate` VARCHAR NULL");
		db.execSQL("ALTER TABLE `supplier` ADD COLUMN `editedDate` VARCHAR NULL");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion19(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // createTableIfNotExists makes these four calls harmless if the tables already exist.
        TableUtils.createTableIfNotExists(connectionSource, FeedstockSection.class);
        TableUtils.createTableIfNotExists(connectionSource, MealSection.class);
        TableUtils.createTableIfNotExists(connectionSource, ResidualSection.class);
        TableUtils.createTableIfNotExists(connectionSource, ThingSection.class);

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion20(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		db.execSQL("ALTER TABLE `type_record_profiles` ADD COLUMN `active` SMALLINT NOT NULL default 1");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion21(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Add column section_id on zone table
		try {
			db.execSQL("ALTER TABLE `zone` ADD COLUMN `section_id` BIGINT NULL");
		} catch(Exception ex) {
            mLogger.debug("section_id already exists on table zone", new PlatformException(20, "section_id already exists on table zone", ex));
		}
		// Clean "type_record_profiles" table
		db.execSQL("DELETE FROM `type_record_profiles` where `active` = 0");
		// Drop site link tables
        db.execSQL("DROP TABLE `site_users`");
        // There is no IF EXISTS, so a missing table throws here and stops the remaining drops and
        // the rest of the chain.
        db.execSQL("DROP TABLE `site_suppliers`");
        db.execSQL("DROP TABLE `site_type_records`");
        db.execSQL("DROP TABLE `site_documents`");
        db.execSQL("DROP TABLE `site_feedstocks`");
        db.execSQL("DROP TABLE `site_meals`");
        db.execSQL("DROP TABLE `site_residuals`");
        db.execSQL("DROP TABLE `site_things`");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion22(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Existing rows get position 0.
		db.execSQL("ALTER TABLE `frequence` ADD COLUMN `position` INTEGER NOT NULL default 0");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion23(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Clean Surface Table
        db.execSQL("ALTER TABLE `surface` RENAME TO `tmp_surface`");
        // Rebuilds surface with only the listed columns, and the copy below discards anything else
        // in the old table. A row with NULL in a NOT NULL column makes the INSERT fail, stopping
        // the step with tmp_surface still present.
        db.execSQL("CREATE TABLE `surface` (`zone_id` BIGINT NOT NULL ,`frequence_id` BIGINT NOT NULL , `description` TEXT, `name` VARCHAR NOT NULL , `active` SMALLINT NOT NULL, `id` BIGINT NOT NULL ,  PRIMARY KEY (`id`) )");
        db.execSQL("INSERT INTO `surface` (`zone_id`, `frequence_id`, `description`, `name`, `active`, `id`) SELECT `zone_id`, `frequence_id`, `description`, `name`, `active`, `id` FROM tmp_surface");
        db.execSQL("DROP TABLE `tmp_surface`");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion24(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// AJOUT ctrl_element_id TO controlresponse
        try {
            db.execSQL("ALTER TABLE `controlresponse` ADD COLUMN `ctrl_element_id` BIGINT NULL");
        } catch(Exception ex) {
            mLogger.debug("ctrl_element_id already exists on table controlresponse", new PlatformException(20, "ctrl_element_id already exists on table controlresponse", ex));
        }

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion25(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// AJOUT description TO elementlist
        try {
            db.execSQL("ALTER TABLE elementlist ADD COLUMN `description` TEXT NULL");
        } catch(Exception ex) {
            mLogger.debug("description already exists on table elementlist", new PlatformException(20, "description already exists on table elementlist", ex));
        }

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion26(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// AJOUT editedDate TO feedstock
        try {
            db.execSQL("ALTER TABLE `feedstock` ADD COLUMN `editedDate` VARCHAR NULL");
        } catch(Exception ex) {
            mLogger.debug("editedDate already exists on table feedstock", new PlatformException(20, "editedDate already exists on table feedstock", ex));
        }

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

    private void updateFromVersion27(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // ADD formula, result and comparison field on typecontrol
		db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `formula` TEXT NULL");
		db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `result` TEXT NULL");
		db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `comparison` TEXT NULL");

		// ADD multiInput fiels on typerecord
		db.execSQL("ALTER TABLE `typerecord` ADD COLUMN `multiInput` SMALLINT NULL");

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

	/**
	 * Runs three rebuilds in a fixed order: element, then controlelement, then the non-conformity
	 * tables. Each rebuild relies on record and controlresponse still holding the columns added in
	 * earlier steps.
	 */
	private void updateFromVersion28(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		// Modification of element table
		// If id column exists it's an old version of internal element ID
		// If idOnServer column exists it's a new version of internal element ID
		try {
			// This is a probe. The statement fails if element has no `id` column, which sends
			// control to the catch and skips the rebuild, so a table already keyed by idOnServer
			// is left as it is.
			db.rawQuery("SELECT id from element", null);
            // Recreate the table with the idOnServer column
            db.execSQL("ALTER TABLE `element` RENAME TO `tmp_element`");
            TableUtils.createTableIfNotExists(connectionSource, Element.class);
            // Insert data from previous table to new one
            // Copy field infos from previous table
            db.execSQL("INSERT INTO `element` (`client_id`, `description`, `dlc_secondaire`, `editedDate`, `element_list_id`,`tolerance`,`label`, `max_value`, `min_value`, `active`, `idOnServer`) SELECT `client_id`, `description`, `dlc_secondaire`, `editedDate`, `element_list_id`, `tolerance`,`label`, `max_value`, `min_value`, `active`, `id` FROM tmp_element");

            // Update foreign key in Record table
            db.execSQL("UPDATE `record` SET `element_id` = ( SELECT `idOnTablet` FROM element WHERE element.idOnServer = record.element_id)");

            // Clean of unused table tmp_element
            db.execSQL("DROP TABLE `tmp_element`");
		} catch(Exception ex) {
            mLogger.debug("Table element already updated", new PlatformException(20, "Table element already updated", ex));
		}


        try {
            // Same probe as for element: the rebuild runs only while controlelement still has an
            // `id` column.
            db.rawQuery("SELECT id from controlelement", null);
            // Recreate the table with the idOnServer column
            db.execSQL("ALTER TABLE `controlelement` RENAME TO `tmp_controlelement`");
            TableUtils.createTableIfNotExists(connectionSource, ControlElement.class);
            // Insert data from previous table to new one
            // Copy field infos from previous table
            db.execSQL("INSERT INTO `controlelement` (`client_id`, `ctrl_element_list_id`, `description`, `label`, `active`, `idOnServer`) SELECT `client_id`, `ctrl_element_list_id`, `description`, `label`, `active`, `id` FROM tmp_controlelement");

            // Update foreign key in controlresponse table
            db.execSQL("UPDATE `controlresponse` SET `ctrl_element_id` = ( SELECT `idOnTablet` FROM controlelement WHERE controlelement.idOnServer = controlresponse.ctrl_element_id)");

            // Clean of unused table tmp_controlelement
            db.execSQL("DROP TABLE `tmp_controlelement`");
        } catch(Exception ex) {
            mLogger.debug("Table ctrlelement already updated", new PlatformException(20, "Table ctrlelement already updated", ex));
        }

		// AJOUT record_id TO table nc_interne and nc_interne_actions_correctives
		TableUtils.createTableIfNotExists(connectionSource, NCInterne.class);
		// The create call guarantees there is a table to rename, so this rename does not fail on a
		// database that never had nc_interne. record_id is added only to the temporary copy, so
		// rows can be matched back to records during this step.
		db.execSQL("ALTER TABLE `nc_interne` RENAME TO `tmp_nc_interne`");
		db.execSQL("ALTER TABLE `tmp_nc_interne` ADD COLUMN `record_id` BIGINT NULL");

        // Create Table
        TableUtils.createTableIfNotExists(connectionSource, NCInterneActionCorrectives.class);
        // Clean Table
        db.execSQL("ALTER TABLE `nc_interne_actions_correctives` RENAME TO `tmp_nc_interne_actions_correctives`");
        db.execSQL("ALTER TABLE `tmp_nc_interne_actions_correctives` ADD COLUMN `record_id` BIGINT NULL");

		// Copy record informations in NC Table
        db.execSQL("INSERT INTO `tmp_nc_interne` (`other_actions`, `treatment`, `treatment_state_id`, `record_id` ) SELECT `correctiveActions`, `treatment`, `treatment_state_id`, `idOnTablet` FROM record where treatment_state_id is not null OR correctiveActions is not null");

        try {
            // Copy entries from record_actions_correctives informations into ActionCorrectives Table
            db.execSQL("INSERT INTO `tmp_nc_interne` (`record_id` ) SELECT distinct `record_id` FROM record_actions_correctives where record_id not in (select record_id from tmp_nc_interne)");
            db.execSQL("INSERT INTO `tmp_nc_interne_actions_correctives` (`record_id`, `action_corrective_id`, `id` ) SELECT `record_id`, `action_corrective_id`, `id` FROM record_actions_correctives");

            // Update NC_Interne_id of action corrective
            db.execSQL("UPDATE `tmp_nc_interne_actions_correctives` SET `nc_interne_id` =  (SELECT `idOnTablet` FROM tmp_nc_interne where tmp_nc_interne.record_id = tmp_nc_interne_actions_correctives.record_id )");
        } catch(Exception ex) {
            mLogger.debug("Table record_actions_correctives already updated", new PlatformException(20, "Table record_actions_correctives already updated", ex));
        }
        // Create foreign key
        db.execSQL("ALTER TABLE `record` ADD COLUMN `nc_interne_id` BIGINT NULL");
        // Must run before tmp_nc_interne is dropped, since record_id exists only there. Records
        // without an NC row get NULL.
        db.execSQL("UPDATE `record` SET `nc_interne_id` =  (SELECT `idOnTablet` FROM tmp_nc_interne where tmp_nc_interne.record_id = record.idOnTablet )");

        // Recreate nc_interne table and copy its data back
        TableUtils.createTableIfNotExists(connectionSource, NCInterne.class);
        db.execSQL("INSERT INTO `nc_interne` (`other_actions`, `treatment`, `treatment_state_id`, `idOnTablet` ) SELECT `other_actions`, `treatment`, `treatment_state_id`, `idOnTablet` FROM tmp_nc_interne");

        // Create Table
        TableUtils.createTableIfNotExists(connectionSource, NCInterneActionCorrectives.class);
        // record_id is not copied back; nc_interne_id alone carries the link to the NC row.
        db.execSQL("INSERT INTO `nc_interne_actions_correctives` (`action_corrective_id`, `nc_interne_id`, `id` ) SELECT `action_corrective_id`, `nc_interne_id`, `id` FROM tmp_nc_interne_actions_correctives");

        // Deletion of unused old record_actions_correctives table
        try {
            // Probes for the old table. If the SELECT fails, the DROP is skipped and only a debug
            // line is logged.
            db.execSQL("SELECT id from record_actions_correctives");
            // Deletion of record_actions_correctives
            db.execSQL("DROP TABLE `record_actions_correctives`");
        } catch(Exception ex) {
            mLogger.debug("Table record_actions_correctives already updated", new PlatformException(20, "Table record_actions_correctives already updated", ex));
        }

        // Clean of unused table tmp_nc_interne
        db.execSQL("DROP TABLE `tmp_nc_interne`");
        // Clean of unused table tmp_nc_interne_actions_correctives
        db.execSQL("DROP TABLE `tmp_nc_interne_actions_correctives`");

        try {
            // Guarded because validate_by may already exist. The step hands off to the next
            // version either way.
            db.execSQL("ALTER TABLE `record` ADD COLUMN `validate_by` INTEGER NULL");
        } catch(Exception ex) {
            mLogger.debug("Table record already updated", new PlatformException(20, "Table record already updated", ex));
        }
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

    /**
     * Moves the control format from the numeric format_control_id to a text name. The mapping must
     * run before the rebuild, because the copy at the end takes `format` and leaves out
     * format_control_id. Rows whose id is outside 1 to 20 keep a NULL format.
     */
    private void updateFromVersion29(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // Create format field
        db.execSQL("ALTER TABLE `typecontrol` ADD COLUMN `format` VARCHAR NULL");
        // Update each fields with format to choose
        db.execSQL("UPDATE `typecontrol` SET `format` = 'TEMPERATURE' where `format_control_id` = 1");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'C_NC' where `format_control_id` = 2");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'ADD_DAY' where `format_control_id` = 3");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'HEURE_TEMP' where `format_control_id` = 4");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'PHOTO_AUDIO_TEXTE' where `format_control_id` = 5");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'LIST_SURFACE' where `format_control_id` = 6");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'C_NC_DATE' where `format_control_id` = 7");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'DO_IT' where `format_control_id` = 8");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'HOUR' where `format_control_id` = 9");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'REAL_DATE' where `format_control_id` = 10");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'NUMERIC' where `format_control_id` = 11");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'VALIDATION_SIGNATURE' where `format_control_id` = 12");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'DLC_SECONDAIRE' where `format_control_id` = 13");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'CONTROL_ELEMENT' where `format_control_id` = 14");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'CONTROL_ELEMENT_MULTIPLE' where `format_control_id` = 15");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'MINUS_DAY' where `format_control_id` = 16");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'NUMERIC_UNITE' where `format_control_id` = 17");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'ADD_MORE_DAY' where `format_control_id` = 18");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'DURATION' where `format_control_id` = 19");
        db.execSQL("UPDATE `typecontrol` SET `format` = 'FORMULA' where `format_control_id` = 20");

        // Remove of format_control_id field
        db.execSQL("ALTER TABLE `typecontrol` RENAME TO `tmp_typecontrol`");
        TableUtils.createTableIfNotExists(connectionSource, TypeControl.class);
        // The column list must match both tmp_typecontrol and the TypeControl table; formula,
        // result and comparison come from the version 27 step. Any column not listed,
        // format_control_id included, is lost.
        db.execSQL("INSERT INTO `typecontrol` (`comparison`, `ctrl_element_list_id`, `creationDate`, `description`, `format`, `formula`, `icon`, `typeRecord_id`, `tolerance`, `maxValue`, `minValue`, `name`, `result`, `printableName`, `printable`, `position`, `mandatory`, `id`, `active`) SELECT `comparison`, `ctrl_element_list_id`, `creationDate`, `description`, `format`, `formula`, `icon`, `typeRecord_id`, `tolerance`, `maxValue`, `minValue`, `name`, `result`, `printableName`, `printable`, `position`, `mandatory`, `id`, `active` FROM tmp_typecontrol");
        db.execSQL("DROP TABLE `tmp_typecontrol`");
        // After this, `format` is the only record of a control's format.
        db.execSQL("DROP TABLE `formatcontrol`");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion30(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
		try {
			// All three rows share one try. If the first insert fails, for example because id 13
			// already exists, the other two are not attempted.
			db.execSQL("INSERT INTO `typeresponse` (`label`, `id`) VALUES ('FORMULA_FORMULA', 13)");
			db.execSQL("INSERT INTO `typeresponse` (`label`, `id`) VALUES ('FORMULA_RESULT', 14)");
			db.execSQL("INSERT INTO `typeresponse` (`label`, `id`) VALUES ('FORMULA_COMPARISON', 15)");
		} catch(Exception ex) {
            mLogger.debug("insert new formula type response", new PlatformException(20, "insert new formula type response", ex));
		}

        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

    /**
     * Existing records get updated = 0 through the column default.
     */
    private void updateFromVersion31(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        // Add new field "updated" to record table
        db.execSQL("ALTER TABLE `record` ADD COLUMN `updated` SMALLINT NOT NULL DEFAULT 0");
        onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }
}
