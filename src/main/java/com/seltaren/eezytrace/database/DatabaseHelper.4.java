package com.seltaren.eezytrace.database;

import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * OrmLite open helper for the app database. Only one upgrade step is shown here; it adds indexes
 * and then passes control back to onUpgrade.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * One logger shared by the whole class. The index step below writes to it at debug level only.
	 */
	private static final Logger mLogger = Logger.getLogger(DatabaseHelper.class);
	// Adds lookup indexes; a group that fails (e.g. an index already exists) is logged and the rest of that group is skipped.
	private void updateFromVersion59(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) throws SQLException, PlatformException{
		try {
			// None of these statements uses IF NOT EXISTS. Running the step twice therefore throws
			// on the first index that already exists. A missing table or column throws too, so a
			// renamed schema item leaves its indexes silently absent.
			sqLiteDatabase.execSQL("CREATE INDEX `zone_type_idx` ON `zone` ( `zone_type_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_section_idx` ON `zone` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_id_idx` ON `zone` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_code_client_idx` ON `zone` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `zone_tag_idx` ON `zone` ( `tag` )");
		}catch (Exception e){
			// The exception is wrapped and logged but never rethrown, so the upgrade always goes
			// on to the next group. The wrapped cause carries the SQLite error. The message text
			// is the same in every group, so it does not say which group failed.
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// Every try block stands alone. A failure here skips only the surface indexes. Indexes
			// already created by earlier statements in the same block stay in place.
			sqLiteDatabase.execSQL("CREATE INDEX `surface_zone_idx` ON `surface` ( `zone_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `surface_id_idx` ON `surface` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `surface_frequence_idx` ON `surface` ( `frequence_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `user_id_idx` ON `user` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_profile_idx` ON `user` ( `profile_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `user_section_id_idx` ON `user_section` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_section_user_idx` ON `user_section` ( `user_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_section_section_idx` ON `user_section` ( `section_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `user_right_id_idx` ON `user_right` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_right_user_idx` ON `user_right` ( `user_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `user_right_right_idx` ON `user_right` ( `right_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_zone_id_idx` ON `type_zone` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_response_id_idx` ON `type_response` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_anomaly_reason_id_idx` ON `type_anomaly_reason` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_processus_idx` ON `type_record` ( `processus_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_id_idx` ON `type_record` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_element_list_idx` ON `type_record` ( `element_list_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_sections_type_record_idx` ON `type_record_sections` ( `type_record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_sections_section_idx` ON `type_record_sections` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_sections_id_idx` ON `type_record_sections` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_profiles_type_record_idx` ON `type_record_profiles` ( `type_record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_profiles_profile_idx` ON `type_record_profiles` ( `profile_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_profiles_id_idx` ON `type_record_profiles` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_actions_correctives_type_record_idx` ON `type_record_actions_correctives` ( `type_record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_actions_correctives_id_idx` ON `type_record_actions_correctives` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_record_actions_correctives_action_idx` ON `type_record_actions_correctives` ( `action_corrective_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `type_control_id_idx` ON `type_control` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `type_control_format_idx` ON `type_control` ( `format` )");
			// The column name is `typeRecord_id` in camel case, while `type_record_sections` and
			// `type_record_profiles` use `type_record_id`. Copy each column name exactly as
			// written for its table.
			sqLiteDatabase.execSQL("CREATE INDEX `type_control_type_record_idx` ON `type_control` ( `typeRecord_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This block covers two tables. If a `thing` index fails, the `thing_section` indexes
			// after it are skipped too.
			sqLiteDatabase.execSQL("CREATE INDEX `thing_idOnTablet_idx` ON `thing` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_code_client_idx` ON `thing` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_tag_idx` ON `thing` ( `tag` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_section_thing_idx` ON `thing_section` ( `thing_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `thing_section_section_idx` ON `thing_section` ( `section_id` )");
			// The index is named `thing_section_id_idx` but covers `id_on_tablet`, not `id`.
			// Anything that drops or looks up this index must use this name.
			sqLiteDatabase.execSQL("CREATE INDEX `thing_section_id_idx` ON `thing_section` ( `id_on_tablet` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_id_idx` ON `tablet` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_alert_tablet_idx` ON `tablet_alert` ( `tablet_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_alert_id_idx` ON `tablet_alert` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `tablet_alert_alert_idx` ON `tablet_alert` ( `alert_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `supplier_id_idx` ON `supplier` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `supplier_code_client_idx` ON `supplier` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `supplier_tag_idx` ON `supplier` ( `tag` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `site_id_idx` ON `site` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `section_id_idx` ON `section` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `section_site_idx` ON `section` ( `site_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// The index name says `right`, but the table is `rights`.
			sqLiteDatabase.execSQL("CREATE INDEX `right_id_idx` ON `rights` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `processus_id_idx` ON `processus` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `passwordinfo_id_idx` ON `core_passwordInfo` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `residual_idOnTablet_idx` ON `residual` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `residual_code_client_idx` ON `residual` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `residual_tag_idx` ON `residual` ( `tag` )");
			// As with `thing`, a failure on any `residual` index skips the `residual_section`
			// indexes that follow in this block.
			sqLiteDatabase.execSQL("CREATE INDEX `residual_section_section_idx` ON `residual_section` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `residual_section_residual_idx` ON `residual_section` ( `residual_id` )");
			// The name ends in `_id_idx`, but the column is `id_on_tablet`. The section tables use
			// snake case, while their parent tables use `idOnTablet`.
			sqLiteDatabase.execSQL("CREATE INDEX `residual_section_id_idx` ON `residual_section` ( `id_on_tablet` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `profile_id_idx` ON `profile` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `profile_right_right_idx` ON `profile_right` ( `right_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `profile_right_profile_idx` ON `profile_right` ( `profile_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `profile_right_id_idx` ON `profile_right` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `meals_idOnTablet_idx` ON `meals` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `meals_code_client_idx` ON `meals` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `meals_tag_idx` ON `meals` ( `tag` )");
			// Same layout as the residual block. A failure on a `meals` index skips the
			// `meals_section` indexes.
			sqLiteDatabase.execSQL("CREATE INDEX `meals_section_section_idx` ON `meals_section` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `meals_section_meals_idx` ON `meals_section` ( `meals_id` )");
			// The name ends in `_id_idx`, but the column is `id_on_tablet`.
			sqLiteDatabase.execSQL("CREATE INDEX `meals_section_id_idx` ON `meals_section` ( `id_on_tablet` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `icon_id_idx` ON `core_icon` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This block spans three tables: `ged`, `ged_topic` and `ged_document`. One failure
			// near the top leaves the later tables unindexed by this step.
			sqLiteDatabase.execSQL("CREATE INDEX `ged_id_idx` ON `ged` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_topic_id_idx` ON `ged_topic` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_topic_ged_idx` ON `ged_topic` ( `ged_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_id_idx` ON `ged_document` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_zone_idx` ON `ged_document` ( `zone_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_type_record_idx` ON `ged_document` ( `typeRecord_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `ged_document_topic_idx` ON `ged_document` ( `ged_topic_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_id_idx` ON `frequence` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_code_idx` ON `frequence` ( `code` )");
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_code_client_idx` ON `frequence` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `frequence_tag_idx` ON `frequence` ( `tag` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_id_idx` ON `feedstock` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_code_client_idx` ON `feedstock` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_tag_idx` ON `feedstock` ( `tag` )");
			// These `feedstock_section` indexes run only if all three `feedstock` indexes before
			// them succeed.
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_section_section_idx` ON `feedstock_section` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_section_id_idx` ON `feedstock_section` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `feedstock_section_feedstock_idx` ON `feedstock_section` ( `feedstock_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `element_list_id_idx` ON `element_list` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `element_idOnTablet_idx` ON `element` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `element_element_list_idx` ON `element` ( `element_list_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `element_code_client_idx` ON `element` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `element_tag_idx` ON `element` ( `tag` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// The index names use the `control_element` prefix, but the tables are
			// `ctrl_element_list` and `ctrl_element`.
			sqLiteDatabase.execSQL("CREATE INDEX `control_element_list_id_idx` ON `ctrl_element_list` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `control_element_idOnTablet_idx` ON `ctrl_element` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_element_ctrl_element_list_idx` ON `ctrl_element` ( `ctrl_element_list_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `client_id_idx` ON `client` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `alert_id_idx` ON `alert` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `action_corrective_id_idx` ON `action_corrective` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `eezy_error_idOnTablet_idx` ON `eezy_error` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `eezy_error_idOnServer_idx` ON `eezy_error` ( `idOnServer` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `record_zone_idx` ON `record` ( `zone_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_type_record_idx` ON `record` ( `typeRecord_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_section_idx` ON `record` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_record_state_idx` ON `record` ( `state_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_idOnTablet_idx` ON `record` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_idOnServer_idx` ON `record` ( `idOnServer` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_element_idx` ON `record` ( `element_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `record_updated_idx` ON `record` ( `updated` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_idOnTablet_idx` ON `nc_interne` ( `idOnTablet` )");
			// If the `nc_interne` index fails, all three `nc_interne_actions_correctives` indexes
			// are skipped.
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_actions_correctives_nc_interne_idx` ON `nc_interne_actions_correctives` ( `nc_interne_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_actions_correctives_id_idx` ON `nc_interne_actions_correctives` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `nc_interne_actions_correctives_action_idx` ON `nc_interne_actions_correctives` ( `action_corrective_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This `control` index sits alone in its own block, so it is created even when the
			// next block fails.
			sqLiteDatabase.execSQL("CREATE INDEX `control_type_control_idx` ON `control` ( `typeCtrl_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// This block mixes `control_response` and `control`. A failure on any
			// `control_response` index skips the three `control` indexes after it.
			sqLiteDatabase.execSQL("CREATE INDEX `control_response_type_idx` ON `control_response` ( `type_response_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_response_idOnTablet_idx` ON `control_response` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_response_control_idx` ON `control_response` ( `control_id` )");
			// Index names are global to the whole database, not per table. Each new name must
			// differ from every existing index, or the statement fails and the rest of its block
			// is skipped.
			sqLiteDatabase.execSQL("CREATE INDEX `control_record_idx` ON `control` ( `record_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_idOnTablet_idx` ON `control` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `control_state_idx` ON `control` ( `state_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `file_idOnTablet_idx` ON `core_file` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `file_idOnServer_idx` ON `core_file` ( `idOnServer` )");
			sqLiteDatabase.execSQL("CREATE INDEX `file_downloaded_idx` ON `core_file` ( `downloaded` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_idOnTablet_idx` ON `anomaly_sheet` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_record_idx` ON `anomaly_sheet` ( `record_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_reason_id_idx` ON `anomaly_sheet_reason` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_reason_sheet_idx` ON `anomaly_sheet_reason` ( `anomaly_sheet_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_sheet_reason_reason_idx` ON `anomaly_sheet_reason` ( `anomaly_reason_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_reason_id_idx` ON `anomaly_reason` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `anomaly_reason_type_idx` ON `anomaly_reason` ( `typeReason_id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			sqLiteDatabase.execSQL("CREATE INDEX `filter_list_id_idx` ON `filter_list` ( `id` )");
			// This block spans `filter_list`, `filter` and `filter_condition`. A failure on the
			// `filter_list` index skips every index after it here.
			sqLiteDatabase.execSQL("CREATE INDEX `filter_id_idx` ON `filter` ( `id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `filter_filter_list_id_idx` ON `filter` ( `filter_list_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `filter_code_client_idx` ON `filter` ( `code_client` )");
			sqLiteDatabase.execSQL("CREATE INDEX `filter_condition_id_idx` ON `filter_condition` ( `id` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		try {
			// The name says `id`, but the column is `idOnTablet`.
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_id_idx` ON `product_tracking` ( `idOnTablet` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_record_open_id_idx` ON `product_tracking` ( `record_open_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_record_close_id_idx` ON `product_tracking` ( `record_close_id` )");
			// These indexes cover `state` and `updated` here, while `record` and `control` use
			// `state_id`. Keep each table's own column name.
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_state_idx` ON `product_tracking` ( `state` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_section_id_idx` ON `product_tracking` ( `section_id` )");
			sqLiteDatabase.execSQL("CREATE INDEX `product_tracking_updated_idx` ON `product_tracking` ( `updated` )");
		}catch (Exception e){
			mLogger.debug("Indexes already exist on product_tracking table", new PlatformException(20, "Indexes already exist on product_tracking table", e));
		}
		// Hands control back to onUpgrade with the version moved up by one. For example,
		// oldVersion 59 and newVersion 62 continue as 60 and 62, so the steps after this one still
		// run. Every index failure above is caught, so this call is reached no matter how many
		// CREATE INDEX statements failed. Keep it last, so the later steps start only after all
		// indexes have been attempted.
		onUpgrade(sqLiteDatabase, connectionSource, oldVersion + 1, newVersion);
	}
}
