/*
 * Looks up AnomalySheetReason rows, which pair an anomaly sheet with an anomaly reason, through
 * one lazily created shared instance. findBy matches both foreign key columns and findByUuid the
 * uuid column; each returns the first matching row or null and wraps any SQLException in a
 * DatabaseException.
 */
package com.seltaren.eezytrace.database.dao.record;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.AnomalySheetReason;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class AnomalySheetReasonDAO extends BaseDao<AnomalySheetReason> {

	private static AnomalySheetReasonDAO            mDao = null;

	private AnomalySheetReasonDAO(){}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor leaves this as the only way to obtain one.
	 */
	public static AnomalySheetReasonDAO getInstance(){
		if(mDao == null)
			mDao = new AnomalySheetReasonDAO();
		return mDao;
	}

	public AnomalySheetReason findBy(AnomalySheet anomalySheet, AnomalyReason anomalyReason) throws DatabaseException {

		try {
			QueryBuilder<AnomalySheetReason, Object> builder = getQueryBuilder();
			// Both arguments must be non-null: the sheet is matched by its tablet-side id and the
			// reason by its id.
			Where where = builder.where();
			where.eq("anomaly_sheet_id", anomalySheet.getIdOnTablet());
			where.eq("anomaly_reason_id", anomalyReason.getId());
			where.and(2);

			// The and(2) above combines the two pushed eq clauses, so only a row linking exactly
			// this sheet and this reason qualifies; queryForFirst gives null when none does.
			return builder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_UPDATE,  "Error during find anomalyreason", sqle);
		}
	}

	/**
	 * Recherche
	 * @param uuid UUID
	 * @return retourne un AnomalySheetReason si trouvé, null si non trouvé
	 * @throws DatabaseException
	 */
	public AnomalySheetReason findByUuid(String uuid) throws DatabaseException {
		try {
			QueryBuilder<AnomalySheetReason, Object> uBuilder = getQueryBuilder();
			uBuilder.where().eq("uuid", uuid);
			return uBuilder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during update synchronized bean", sqle);
		}
	}
}
