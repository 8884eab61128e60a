/*
 * Looks up NCInterneActionCorrectives rows, which pair an NCInterne with an ActionCorrective,
 * through one lazily created shared instance. One finder passes a column-to-entity map to the
 * inherited findByFieldValues; the others build queries on nc_interne_id and action_corrective_id,
 * each with a fresh builder from getQueryBuilder.
 */
package com.seltaren.eezytrace.database.dao.record;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCInterneActionCorrectiveDAO extends BaseDataDao<NCInterneActionCorrectives> {

	private static NCInterneActionCorrectiveDAO            mDao = null;

	private NCInterneActionCorrectiveDAO(){}

	public static NCInterneActionCorrectiveDAO getInstance(){
		if(mDao == null)
			mDao = new NCInterneActionCorrectiveDAO();
		return mDao;
	}

	@Override
	public QueryBuilder<NCInterneActionCorrectives, Object> getQueryBuilder() {
		return getDao().queryBuilder();
	}

	public List<NCInterneActionCorrectives> findNCInterneActionCorrectives(NCInterne nci, ActionCorrective ac) throws DatabaseException {

		// The map keys are column names and the values are the entities themselves, not their ids.
		Map<String, Object> aMap = new HashMap<>();
		aMap.put("nc_interne_id",  nci);
		aMap.put("action_corrective_id",  ac);
		return findByFieldValues(aMap);
	}

	public NCInterneActionCorrectives findBy(NCInterne nci, ActionCorrective ac) throws DatabaseException {
		try {
			QueryBuilder<NCInterneActionCorrectives, Object> builder = getQueryBuilder();
			// The NCInterne is matched by its tablet-side id and the action by its id; and(2)
			// requires both, and queryForFirst returns null when no such pair exists.
			Where where = builder.where();
			where.eq("nc_interne_id", nci.getIdOnTablet());
			where.eq("action_corrective_id", ac.getId());
			where.and(2);

			return builder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during find NCInterneActionCorrectives", sqle);
		}
	}

	public List<NCInterneActionCorrectives> findBy(NCInterne nci) throws DatabaseException {
		try {
			QueryBuilder<NCInterneActionCorrectives, Object> builder = getQueryBuilder();
			// Returns every corrective action link of the NCInterne, or an empty list.
			Where where = builder.where();
			where.eq("nc_interne_id", nci.getIdOnTablet());

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during find NCInterneActionCorrectives", sqle);
		}
	}


}
