/*
 * Maps a row of nc_interne_actions_correctives linking an internal non-conformity, NCInterne, to
 * one ActionCorrective chosen for it.
 */
package com.seltaren.eezytrace.models.record;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Corrective action chosen for an internal non-conformity.
 */
@DatabaseTable(tableName = NCInterneActionCorrectives.TABLE_NAME)
public class NCInterneActionCorrectives extends AbstractDataEntity {

	public static final String TABLE_NAME = "nc_interne_actions_correctives";
	/**
	 * These constants are the column names passed to columnName below, so that query builders can
	 * use them.
	 */
	public static final String NC_INTERNE_ID_FIELD_NAME = "nc_interne_id";
	public static final String ACTION_CORRECTIVE_ID_FIELD_NAME = "action_corrective_id";

	/**
	 * Both columns may be null, unlike the Section join rows. The NCInterne is loaded with only
	 * its id, while the ActionCorrective is refreshed one level deep, so its fields can be read
	 * without a further query.
	 */
	@DatabaseField(columnName = NC_INTERNE_ID_FIELD_NAME, foreign = true, index = true)
	private NCInterne ncInterne;

	@DatabaseField(columnName = ACTION_CORRECTIVE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
			maxForeignAutoRefreshLevel = 1, index = true)
	private ActionCorrective actionCorrective;

	public NCInterne getNcInterne() {
		return ncInterne;
	}

	public void setNcInterne(NCInterne ncInterne) {
		this.ncInterne = ncInterne;
	}

	public ActionCorrective getActionCorrective() {
		return actionCorrective;
	}

	public void setActionCorrective(ActionCorrective actionCorrective) {
		this.actionCorrective = actionCorrective;
	}
}
