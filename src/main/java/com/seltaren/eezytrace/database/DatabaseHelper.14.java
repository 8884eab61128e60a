package com.seltaren.eezytrace.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Holds the step-by-step schema migrations. Each updateFromVersionN applies one step and ends by
 * calling onUpgrade with oldVersion plus one, so each call covers exactly one version step.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);

	/**
	 * Ajoute la colonne uuid à la table ingredient_used
	 * @param db
	 * @param connectionSource
	 * @throws PlatformException
	 * @throws SQLException 
	 */
	private void updateFromVersion127(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{

		// A failure here is only logged at debug level and the upgrade goes on, so the column can
		// be missing afterwards without the upgrade stopping.
		try {
			addUuidColumn(db, "ingredient_used", true);
		} catch (Exception e) {
			mLogger.debug("problem to create unique index on uuid", new PlatformException(20, "problem to create unique index on uuid", e));
		}

		// This hands over to the next step, e.g. 127 becomes 128.
		Integer oV = oldVersion + 1;
		this.onUpgrade(db, connectionSource, oV, newVersion);
	}

	/**
	 * Rejoue la migration de la version 119
	 * @param db
	 * @param connectionSource
	 * @throws PlatformException
	 * @throws SQLException 
	 */
	private void updateFromVersion128(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{
		// No onUpgrade call here: the replayed step already calls onUpgrade with oldVersion plus
		// one, so calling it again would run the later steps twice.
		updateFromVersion119(db, connectionSource, oldVersion, newVersion);
	}

	/**
	 * Recrée les tables ingredient et ingredient_used et remplit unit et dlc de ingredient_used
	 */
	private void updateFromVersion129(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{
		// SQLite's ALTER TABLE cannot change column constraints, so the table is renamed,
		// recreated with the new definition and refilled from the copy.
		db.execSQL("ALTER TABLE `ingredient` RENAME TO `tmp_ingredient`");
		db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient` (dlc INTEGER,  feedstock_id INTEGER, meals_id INTEGER, "
				+ "percentage DOUBLE PRECISION NOT NULL, quantity DOUBLE PRECISION NOT NULL, recipe_id INTEGER NOT NULL, "
				+ "unit VARCHAR NOT NULL, description TEXT, editedDate VARCHAR, label VARCHAR NOT NULL, "
				+ "updated SMALLINT NOT NULL, idOnServer BIGINT, id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "active SMALLINT NOT NULL)");
		// id is copied as it is, so ingredient_used.ingredient_id still points at the same rows.
		db.execSQL("INSERT INTO `ingredient` (feedstock_id, meals_id, percentage, quantity, dlc, recipe_id, "
				+ "unit, description, editedDate, label, updated, idOnServer, id, active)"
				+ " SELECT feedstock_id, meals_id, percentage, quantity, dlc, recipe_id, unit, description, "
				+ "editedDate, label, updated, idOnServer, id, active FROM tmp_ingredient");
		db.execSQL("DROP TABLE `tmp_ingredient`");
		// Indexes are created only after the drop. The renamed table keeps the old index names, so
		// these IF NOT EXISTS statements would do nothing before the drop, and the indexes would
		// then vanish with tmp_ingredient.
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_idOnServer_idx` ON `ingredient` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_updated_idx` ON `ingredient` ( `updated` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_active_idx` ON `ingredient` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_feedstock_idx` ON `ingredient` ( `feedstock_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_meals_idx` ON `ingredient` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_recipe_idx` ON `ingredient` ( `recipe_id` )");
		// The column is added without NOT NULL so existing rows can take it. It is filled just
		// below and becomes NOT NULL in the rebuilt table.
		db.execSQL("ALTER TABLE `ingredient_used` ADD COLUMN  `unit` VARCHAR");
		Cursor cursor = db.rawQuery("Select ingredient_used.idOnTablet, ingredient.unit from `ingredient_used` "
				+ "join ingredient on ingredient.id = ingredient_used.ingredient_id", null);
		// getCount() runs the query, and an empty result makes no update. Rows with no matching
		// ingredient keep a NULL unit.
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				String unit = cursor.getString(1);
				ContentValues cv = new ContentValues();
				cv.put("unit", unit);
				db.update("ingredient_used", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				cursor.moveToNext();
			}
		}
		cursor.close();
		// This overwrites dlc with the recipe's dlc for every row whose recipe_produced row
		// exists. Rows without one keep their previous dlc.
		cursor = db.rawQuery("Select ingredient_used.idOnTablet, recipe_produced.recipe_dlc from `ingredient_used` join "
				+ "recipe_produced on recipe_produced.idOnTablet = ingredient_used.recipe_produced_id", null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				String recipeDlc = cursor.getString(1);
				ContentValues cv = new ContentValues();
				cv.put("dlc", recipeDlc);
				db.update("ingredient_used", cv, "idOnTablet=?", new String[]{Integer.toString(id)});
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.execSQL("ALTER TABLE `ingredient_used` RENAME TO `tmp_ingredient_used`");
		// unit and dlc are NOT NULL here, so the INSERT below fails if any row still holds NULL in
		// either column after the two fill loops.
		db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient_used` (`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "`idOnServer` BIGINT,"
				+ "`name` VARCHAR NOT NULL,"
				+ "`recipe_produced_id` BIGINT NOT NULL ,"
				+ "`ingredient_id` BIGINT NOT NULL ,"
				+ "`parent_record_id` BIGINT NOT NULL,"
				+ "`quantity` INTEGER NOT NULL,"
				+ "`dlc` VARCHAR NOT NULL,"
				+ "`quantity_final` DOUBLE PRECISION NOT NULL,"
				+ "`batch_number` VARCHAR,"
				+ "`percentage` DOUBLE PRECISION,"
				+ "`unit` VARCHAR NOT NULL)"
				);
		// batch_number is not in the column list, so it starts NULL for every copied row.
		// idOnTablet values are kept as they were.
		db.execSQL("INSERT INTO `ingredient_used` (`idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,"
				+ "`ingredient_id`,`parent_record_id`,`quantity`,`dlc`,`quantity_final`,`percentage`, `unit`)"
				+ " SELECT `idOnTablet`,`idOnServer`,`name`,`recipe_produced_id`,`ingredient_id`,`parent_record_id`,"
				+ "`quantity`,`dlc`,`quantity_final`,`percentage`, `unit` FROM tmp_ingredient_used");
		db.execSQL("DROP TABLE `tmp_ingredient_used`");
		// These indexes are created after the drop for the same reason as the ingredient indexes
		// above.
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_recipe_produced_id_idx` ON `ingredient_used` ( `recipe_produced_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_idOnServer_idx` ON `ingredient_used` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_record_id_idx` ON `ingredient_used` ( `parent_record_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `ingredient_used_ingredient_id_idx` ON `ingredient_used` ( `ingredient_id` )");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	private void updateFromVersion130(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException{
		// This repeats the uuid step because the ingredient_used table rebuilt in version 129 has
		// no uuid column. Handing over to the next version happens inside that step, with
		// oldVersion 130 becoming 131.
		updateFromVersion127(db, connectionSource, oldVersion, newVersion);
	}

	private void updateFromVersion131(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {

		// ADD COLUMN is not guarded, so running this step on a table that already has the column
		// fails. SQLite accepts NOT NULL on an added column only with a non-null DEFAULT, and
		// existing rows get 0.
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `element_list_id` BIGINT");
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `filter_list_id` BIGINT");
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `show_all_element` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `main` TINYINT NOT NULL DEFAULT 0");

		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_type_record_idx` ON `type_control` ( `typeRecord_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_type_record_controllable_idx` ON `type_control` ( `type_record_controllable` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_format_idx` ON `type_control` ( `format` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_active_idx` ON `type_control` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_icon_id_idx` ON `type_control` ( `icon_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_element_list_idx` ON `type_control` ( `element_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_filter_list_idx` ON `type_control` ( `filter_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_main_idx` ON `type_control` ( `main` )");

		db.execSQL("ALTER TABLE `control` ADD COLUMN `element_list_id` BIGINT");
		db.execSQL("ALTER TABLE `control` ADD COLUMN `filter_list_id` BIGINT");
		db.execSQL("ALTER TABLE `control` ADD COLUMN `show_all_element` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE `control` ADD COLUMN `main` TINYINT NOT NULL DEFAULT 0");

		db.execSQL("CREATE INDEX IF NOT EXISTS `control_type_control_idx` ON `control` ( `typeCtrl_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_state_idx` ON `control` ( `state_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_record_idx` ON `control` ( `record_id` )");
		// Building these unique indexes fails, and stops the upgrade, if existing controls share a
		// uuid or an idOnServer value. Rows whose idOnServer is NULL do not clash with each other
		// in SQLite.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `control_uuid_idx` ON `control` ( `uuid` )");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `control_idOnServer_idx` ON `control` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_element_list_idx` ON `control` ( `element_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_filter_list_idx` ON `control` ( `filter_list_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_main_idx` ON `control` ( `main` )");

		// The row is inserted only when no row with id 29 and label 'ELEMENT' exists, so running
		// the step twice does not add a second one.
		db.execSQL("INSERT INTO `type_response` (`label`, `id`) SELECT 'ELEMENT', 29 WHERE NOT EXISTS(SELECT 1 FROM `type_response` WHERE id = 29 AND label = 'ELEMENT')");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `filter_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `element_type` VARCHAR");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `feedstock_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `meals_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `zone_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `residual_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `frequence_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `thing_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `recipe_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `supplier_id` BIGINT");
		db.execSQL("ALTER TABLE `control_response` ADD COLUMN `element_id` BIGINT");

		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_filter_id_idx` ON `control_response` ( `filter_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_element_type_idx` ON `control_response` ( `element_type` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_feedstock_id_idx` ON `control_response` ( `feedstock_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_meals_id_idx` ON `control_response` ( `meals_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_zone_id_idx` ON `control_response` ( `zone_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_residual_id_idx` ON `control_response` ( `residual_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_frequence_id_idx` ON `control_response` ( `frequence_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_thing_id_idx` ON `control_response` ( `thing_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_recipe_id_idx` ON `control_response` ( `recipe_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_supplier_id_idx` ON `control_response` ( `supplier_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_element_id_idx` ON `control_response` ( `element_id` )");

		// Existing records get 1 through the DEFAULT.
		db.execSQL("ALTER TABLE `record` ADD COLUMN `record_creation_version` INTEGER NOT NULL DEFAULT 1");
		db.execSQL("CREATE INDEX IF NOT EXISTS `record_creation_version_idx` ON `record` ( `record_creation_version` )");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	}

	/**
	 * The CREATE TABLE and CREATE INDEX statements use IF NOT EXISTS and can run again without
	 * error, unlike the ADD COLUMN statements at the end of this step.
	 */
	private void updateFromVersion132(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException, PlatformException {
		// element_list_relation
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_list_relation` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `code` VARCHAR NOT NULL,"
				+ "  `src_id` BIGINT NOT NULL,"
				+ "  `dst_id` BIGINT NOT NULL,"
				+ "  `label` VARCHAR NOT NULL,"
				+ "  `src_label` VARCHAR NOT NULL,"
				+ "  `dst_label` VARCHAR NOT NULL,"
				+ "  `src_cardinality` VARCHAR NOT NULL,"
				+ "  `dst_cardinality` VARCHAR NOT NULL,"
				+ "  `src_propagation` TINYINT NOT NULL,"
				+ "  `dst_propagation` TINYINT NOT NULL,"
				+ "  `src_navigable` TINYINT NOT NULL,"
				+ "  `dst_navigable` TINYINT NOT NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_list_relation_src_id_idx` ON `element_list_relation` ( `src_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_list_relation_dst_id_idx` ON `element_list_relation` ( `dst_id` )");

		// element_relation
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_relation` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `src_id` BIGINT NOT NULL,"
				+ "  `dst_id` BIGINT NOT NULL,"
				+ "  `relation_id` BIGINT NOT NULL,"
				+ "  `display` TINYINT NOT NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_relation_src_id_idx` ON `element_relation` ( `src_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_relation_dst_id_idx` ON `element_relation` ( `dst_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_relation_relation_id_idx` ON `element_relation` ( `relation_id` )");

		// element_list_attribute
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_list_attribute` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `code` VARCHAR NOT NULL,"
				+ "  `label` VARCHAR NOT NULL,"
				+ "  `element_list_id` BIGINT NOT NULL,"
				+ "  `type` VARCHAR NOT NULL,"
				+ "  `cardinality` VARCHAR NOT NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_list_attribute_element_list_id_idx` ON `element_list_attribute` ( `element_list_id` )");

		// element_attribute
		db.execSQL("CREATE TABLE IF NOT EXISTS `element_attribute` ("
				+ "  `id` BIGINT NOT NULL,"
				+ "  `element_id` BIGINT NOT NULL,"
				+ "  `attribute_id` BIGINT NOT NULL,"
				+ "  `type` VARCHAR NOT NULL,"
				+ "  `boolean_value` TINYINT NULL,"
				+ "  `string_value` VARCHAR NULL,"
				+ "  `text_value` TEXT NULL,"
				+ "  `date_value` VARCHAR NULL,"
				+ "  `datetime_value` VARCHAR NULL,"
				+ "  `int_value` BIGINT NULL,"
				+ "  `float_value` DOUBLE NULL,"
				+ "  `active` TINYINT NOT NULL)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_attribute_element_id_idx` ON `element_attribute` ( `element_id` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `element_attribute_attribute_id_idx` ON `element_attribute` ( `attribute_id` )");

		// gestion de l'emargement
		db.execSQL("CREATE TABLE IF NOT EXISTS `attendance` ("
				+ "`idOnTablet` INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "`idOnServer` BIGINT, "
				+ "`uuid` VARCHAR NOT NULL, "
				+ "`record_pre_attendance_id` BIGINT, "
				+ "`record_attendance_id` BIGINT, "
				+ "`consommation_date` VARCHAR NOT NULL, "
				+ "`institution_id` BIGINT NOT NULL, "
				+ "`prestation_id` BIGINT NOT NULL, "
				+ "`attendance_id` BIGINT NOT NULL, "
				+ "`guest_id`  BIGINT NOT NULL, "
				+ "`variant_id` BIGINT, "
				+ "`reservation_id` BIGINT, "
				+ "`checked` TINYINT NOT NULL DEFAULT 0, "
				+ "`client_id` BIGINT NOT NULL, "
				+ "`updated` TINYINT NOT NULL DEFAULT 0)");
		db.execSQL("CREATE INDEX IF NOT EXISTS `attendance_idOnServer_idx` ON `attendance` ( `idOnServer` )");
		// Unique index: two attendance rows can never share a uuid.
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

		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `magic_filter` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("CREATE INDEX IF NOT EXISTS `type_control_magic_filter_idx` ON `type_control` ( `magic_filter` )");

		db.execSQL("ALTER TABLE `control` ADD COLUMN `magic_filter` TINYINT NOT NULL DEFAULT 0");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_magic_filter_idx` ON `control` ( `magic_filter` )");

		Integer oV = oldVersion + 1;
		this.onUpgrade(db, connectionSource, oV, newVersion);
	}
}
