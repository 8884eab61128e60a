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
 * Open helper whose upgrade steps each move the schema up by one version and then pass oldVersion
 * + 1 back to onUpgrade, so an upgrade from 97 runs every step from 97 onward in order.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Logger
	 */
	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);


	  /**
	   * Adds core_node.mime_type and fills it with 'application/pdf' wherever it is null.
	   */
	  private void updateFromVersion97(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
			// SQLite has no ADD COLUMN IF NOT EXISTS, so a failure here is logged and ignored.
			// This lets the step run again on a table that already has the column.
			try {
				db.execSQL("ALTER TABLE `core_node` ADD COLUMN `mime_type` VARCHAR ");
			} catch (final Exception e) {
				mLogger.debug(
				  "mime_type already exist on core_node table",
				  new PlatformException(
				    20,
				    "mime_type already exist on core_node table",
				    e)
				  );
			}
			// Runs outside the try, so existing rows are filled whether the column was just added
			// or was already there.
			db.execSQL("update core_node set mime_type = 'application/pdf' where mime_type is null");
			// Passes the next version, e.g. 97 becomes 98, so the chain advances one step per
			// call.
			onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion98(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
			// Same guard as for mime_type. An existing editedDate column is logged, not thrown.
			try {
				db.execSQL("ALTER TABLE `ctrl_element` ADD COLUMN `editedDate` VARCHAR NULL ");
			} catch (final Exception e) {
				mLogger.debug(
				  "editedDate already exist on ctrl_element table",
				  new PlatformException(
				    20,
				    "editedDate already exist on ctrl_element table",
				    e)
				  );
			}
			onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  /**
	   * Rebuilds the four *_section link tables so both foreign ids become NOT NULL. SQLite cannot
	   * add that constraint to existing columns, so each table is renamed, recreated and copied.
	   */
	  private void updateFromVersion99(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {

		final String tableName =  "meals_section";

		// Must run before the copy. A row with a null id would break the NOT NULL columns of the
		// new table and fail the INSERT.
		db.execSQL("DELETE FROM `"+tableName+"` where `meals_id` is null or `section_id` is null");

		// The old table is moved aside first so the new table can take its name.
		db.execSQL("ALTER TABLE `"+tableName+"` RENAME TO `tmp_"+tableName+"`");

		db.execSQL("CREATE TABLE `"+tableName+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`meals_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);
		// `updated` is not copied, so every copied row gets its default of 0.
		db.execSQL("INSERT INTO `"+tableName+"` (`id`,  `idOnServer`,`section_id`,`meals_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`meals_id`, `active` FROM `tmp_"+tableName+"`");
		db.execSQL("DROP TABLE `tmp_"+tableName+"`");

		// Indexes are created only after the DROP. Any index still on the renamed tmp_ table keeps
		// its name, so IF NOT EXISTS would skip it until that table is gone.
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_id_idx ON "+tableName+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_meals_idx ON "+tableName+"(meals_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_section_idx ON "+tableName+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_updated_idx ON "+tableName+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+"_active_idx ON "+tableName+"(active)");



		final String tableNameT =  "residual_section";
		db.execSQL("DELETE FROM `"+tableNameT+"` where `residual_id` is null or `section_id` is null");


		db.execSQL("ALTER TABLE  `"+tableNameT+"` RENAME TO `tmp_"+tableNameT+"`");

		db.execSQL("CREATE TABLE `"+tableNameT+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`residual_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);

		db.execSQL("INSERT INTO `"+tableNameT+"` (`id`, `idOnServer`,`section_id`,`residual_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`residual_id`, `active` FROM `tmp_"+tableNameT+"`");
		db.execSQL("DROP TABLE `tmp_"+tableNameT+"`");

		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_id_idx ON "+tableNameT+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_residual_idx ON "+tableNameT+"(residual_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_section_idx ON "+tableNameT+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_updated_idx ON "+tableNameT+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameT+"_active_idx ON "+tableNameT+"(active)");


		final String tableNameS =  "thing_section";
		db.execSQL("DELETE FROM `"+tableNameS+"` where `thing_id` is null or `section_id` is null");

		db.execSQL("ALTER TABLE `"+tableNameS+"` RENAME TO `tmp_"+tableNameS+"`");

		db.execSQL("CREATE TABLE `"+tableNameS+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`thing_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);

		db.execSQL("INSERT INTO `"+tableNameS+"` (`id`, `idOnServer`,`section_id`,`thing_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`thing_id`, `active`  FROM `tmp_"+tableNameS+"`");
		db.execSQL("DROP TABLE `tmp_"+tableNameS+"`");

		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_id_idx ON "+tableNameS+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_thing_idx ON "+tableNameS+"(thing_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_section_idx ON "+tableNameS+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_updated_idx ON "+tableNameS+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameS+"_active_idx ON "+tableNameS+"(active)");


		final String tableNameE =  "feedstock_section";
		db.execSQL("DELETE FROM `"+tableNameE+"` where `feedstock_id` is null or `section_id` is null");

		db.execSQL("ALTER TABLE `"+tableNameE+"` RENAME TO `tmp_"+tableNameE+"`");

		db.execSQL("CREATE TABLE `"+tableNameE+"` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOnServer` BIGINT,"
				+ "`feedstock_id` INTEGER NOT NULL, `section_id` BIGINT NOT NULL,"
				+ "`updated` SMALLINT NOT NULL DEFAULT 0, `active` SMALLINT NOT NULL )"
				);

		db.execSQL("INSERT INTO `"+tableNameE+"` (`id`, `idOnServer`,`section_id`,`feedstock_id`, `active`) SELECT `id`, `idOnServer`,`section_id`,`feedstock_id`, `active`  FROM `tmp_"+tableNameE+"`");
		db.execSQL("DROP TABLE `tmp_"+tableNameE+"`");

		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_id_idx ON "+tableNameE+"(id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_feedstock_idx ON "+tableNameE+"(feedstock_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_section_idx ON "+tableNameE+"(section_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_updated_idx ON "+tableNameE+"(updated)");
		db.execSQL("CREATE INDEX IF NOT EXISTS "+tableNameE+"_active_idx ON "+tableNameE+"(active)");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
    }

	  private void updateFromVersion100(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
		db.execSQL("CREATE TABLE `intern_alert_event_object_relation` "
				+ "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `object_id` BIGINT NOT NULL, `object_type` VARCHAR NOT NULL, `alert_event_id` INTEGER NOT NULL)" );
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }



	  /**
	   * Rewrites surface.frequence_id from the server id of a frequence to its local id.
	   */
	  private void updateFromVersion101(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// Replace the server id stored in surface.frequence_id by the local frequence id
		final Cursor cursor=db.rawQuery("SELECT distinct frequence.id,frequence.idOnServer "
				+ " FROM surface "
				+ " join frequence on frequence.idOnServer= surface.frequence_id",null);
				// The join only returns surfaces whose frequence_id matches some
				// frequence.idOnServer. DISTINCT yields each local/server pair once.
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Pairs with no local id are skipped and their surfaces keep the server
						// id.
						if(!cursor.isNull(0)){
							final Integer id=cursor.getInt(0);
							final Integer idOnserver=cursor.getInt(1);
							final android.content.ContentValues cv = new android.content.ContentValues();
							cv.put("frequence_id", id);
							// Every surface holding this server id gets the local id in one
							// update, e.g. server 512 becomes local 7 on all such rows.
							db.update("surface",cv, "frequence_id"
									+ "=?", new String[] { Long.toString(idOnserver)});

						}
						cursor.moveToNext();
					}
				}
		cursor.close();
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	  private void updateFromVersion102(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		try{
			// Inserts with an explicit id of 26. If the insert fails, the error is logged and the
			// upgrade goes on.
			db.execSQL("INSERT INTO `type_response` (`label`, `id`) VALUES ('CONNECT_OBJECT_DATA', 26)");
		} catch (final Exception e) {
			mLogger.debug(
			  "insert new type of response",
			  new PlatformException(
			    20,
			    "insert new type of response",
			    e)
			  );
		}
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion103(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// Gives every type_record with no display_format_supp the value 'LIST'.
		final Cursor cursor=db.rawQuery("SELECT * FROM type_record WHERE "
				+ " type_record.display_format_supp is null",null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						if(!cursor.isNull(0)){
							final android.content.ContentValues cv = new android.content.ContentValues();
							cv.put("display_format_supp", "LIST");
							// The where clause matches all null rows at once, not only the current
							// cursor row.
							db.update("type_record",cv, "display_format_supp is null", null);
						}
						cursor.moveToNext();
					}
				}
		cursor.close();
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion104(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// SQLite accepts ADD COLUMN ... NOT NULL only with a non-null DEFAULT. Existing rows get 0
		// from it. This is not guarded, so it fails if the column exists.
		db.execSQL("ALTER TABLE `alert_event` ADD COLUMN `instantly` TINYINT NOT NULL DEFAULT 0");
		// Only events whose alert_param has frequency 'INSTANTLY' become 1. Events with no
		// matching param keep 0.
		db.execSQL("UPDATE `alert_event` SET `instantly` = 1 WHERE `alert_param_id` IN ( SELECT `id` FROM `alert_param` WHERE `frequency` = 'INSTANTLY')");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion105(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		// Index creation only. IF NOT EXISTS makes each statement a no-op when the index is
		// already there.
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_active_idx` ON `alert_event` ( `active` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_expiry_date_idx` ON `alert_event` ( `expiry_date` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_idOnServer_idx` ON `alert_event` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_event_user_idOnServer_idx` ON `alert_event_user` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `alert_status_idOnServer_idx` ON `alert_status` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_sheet_idOnServer_idx` ON `anomaly_sheet` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `anomaly_sheet_reason_idOnServer_idx` ON `anomaly_sheet_reason` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `control_idOnServer_idx` ON `control` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `control_response_idOnServer_idx` ON `control_response` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `eezy_error_idOnServer_idx` ON `eezy_error` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `core_file_idOnServer_idx` ON `core_file` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `nc_interne_idOnServer_idx` ON `nc_interne` ( `idOnServer` )");
		db.execSQL("CREATE INDEX IF NOT EXISTS `nc_interne_actions_correctives_idOnServer_idx` ON `nc_interne_actions_correctives` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `product_tracking_idOnServer_idx` ON `product_tracking` ( `idOnServer` )");

		db.execSQL("CREATE INDEX IF NOT EXISTS `record_idOnServer_idx` ON `record` ( `idOnServer` )");

		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	  private void updateFromVersion106(
		      final SQLiteDatabase db,
		      final ConnectionSource connectionSource,
		      final int oldVersion,
		      final int newVersion)
		        throws SQLException, PlatformException {
		 db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_inhibit_idx` ON `alert_param` ( `inhibit` )");
		 db.execSQL("CREATE INDEX IF NOT EXISTS `alert_param_code_type_idx` ON `alert_param` ( `code_type` )");
		 onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }


	  /**
	   * Adds an indexed barcode column to each listed table, plus code_client and tag on surface.
	   */
	  private void updateFromVersion107(
			      final SQLiteDatabase db,
			      final ConnectionSource connectionSource,
			      final int oldVersion,
			      final int newVersion)
			        throws SQLException, PlatformException {
			 String tableName = "meals";
			 // Not guarded, unlike the mime_type step. A table that already has barcode makes this
			 // throw.
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");

			 tableName = "feedstock";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");



			 tableName = "residual";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "thing";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "element";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "supplier";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 tableName = "zone";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");


			 // tableName stays "surface" for the three column additions that follow.
			 tableName = "surface";
			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `barcode` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_barcode_idx` ON `"+tableName+"` ( `barcode` )");

			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `code_client` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_code_client_idx` ON `"+tableName+"` ( `code_client` )");

			 db.execSQL("ALTER TABLE `"+tableName+"` ADD COLUMN `tag` VARCHAR");
			 db.execSQL("CREATE INDEX IF NOT EXISTS `"+tableName+"_tag_idx` ON `"+tableName+"` ( `tag` )");

			 onUpgrade(db, connectionSource, oldVersion + 1, newVersion);

	  }


	  private void updateFromVersion108(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
			// Guarded like the other ADD COLUMN steps. An existing hmac column is logged and
			// skipped.
			try{
				db.execSQL("ALTER TABLE `core_tablet` ADD COLUMN `hmac` VARCHAR NULL ");
			} catch (final Exception e) {
				mLogger.debug(
				  "hmac already exist on core_tablet table",
				  new PlatformException(
				    20,
				    "hmac already exist on core_tablet table",
				    e)
				  );
			}

			String tableName = "inter_tablet_synchro_data";

			// IF NOT EXISTS on both tables and indexes lets this part run again without error.
			// uuid is the primary key, so a uuid can appear only once.
			db.execSQL("CREATE TABLE IF NOT EXISTS `"
					+ tableName
					+ "` (`uuid` VARCHAR PRIMARY KEY , `type_object` VARCHAR NOT NULL ,`creationDate` VARCHAR NOT NULL )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data` ( `uuid` )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_type_object_idx` ON `inter_tablet_synchro_data` ( `type_object` )");

			tableName = "inter_tablet_synchro_data_tablet";
			// tablet_synchro_data_uuid holds the uuid of a row in inter_tablet_synchro_data.
			// downloaded starts at 0 for each new row.
			db.execSQL("CREATE TABLE IF NOT EXISTS `"
					+ tableName
					+ "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " `tablet_synchro_data_uuid` VARCHAR NOT NULL , `downloaded` TINYINT  NOT NULL DEFAULT 0,"
					+ "`tablet_id` INTEGER NOT NULL, "
					+ "`creationDate` VARCHAR NOT NULL )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_tablet_id_idx` ON `inter_tablet_synchro_data_tablet` ( `tablet_id` )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data_tablet` ( `tablet_synchro_data_uuid` )");

			db.execSQL("CREATE INDEX IF NOT EXISTS `inter_tablet_data_tablet_uuid_idx` ON `inter_tablet_synchro_data` ( `uuid` )");

			onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

	  private void updateFromVersion109(
      final SQLiteDatabase db,
      final ConnectionSource connectionSource,
      final int oldVersion,
      final int newVersion)
		        throws SQLException, PlatformException {
		// Not guarded. It fails if type_control already has subtitle.
		db.execSQL("ALTER TABLE `type_control` ADD COLUMN `subtitle` VARCHAR");
		onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
	  }

}
