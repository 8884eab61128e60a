/*
 * Queries and deletes Control rows, each tied to a record by record_id, through one lazily created
 * shared instance. The finders filter by record and, optionally, by phase, by control type or by a
 * control type subquery built in TypeControlDAO. getQueryBuilderBySurface and
 * getQueryBuilderByRecord return unexecuted builders that callers join on or use as a subquery, as
 * ControlResponseDAO does. delete removes a control's responses through ControlResponseDAO before
 * removing the control itself.
 */
package com.seltaren.eezytrace.database.dao.record;

import com.seltaren.eezytrace.common.enums.EnumControlElementList;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.zone.Surface;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ControlDAO extends BaseDataDao<Control> {

	private static ControlDAO            mDao = null;

	private ControlDAO(){}

	public static ControlDAO getInstance(){
		if(mDao == null)
			mDao = new ControlDAO();
		return mDao;
	}

	/**
	 * Returns every control of the record in ascending position order; an id with no controls
	 * gives an empty list.
	 */
	public List<Control> findByRecord(Integer recordId) throws DatabaseException {
		try {
			QueryBuilder<Control, Object> builder = getDao().queryBuilder();
			builder.where().eq("record_id", recordId);
			builder.orderBy("position", true);

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control", sqle);
		}
	}

	public List<Control> findByRecordAndPhase(Integer recordid, EnumPhaseTypeControl phase) throws DatabaseException {
		try {
			QueryBuilder<Control, Object> builder = getQueryBuilder();
			// Both eq clauses are pushed first and and(2) then combines the last two, so a control
			// must match the record and the phase; results are sorted by ascending position.
			Where where = builder.where();
			where.eq("record_id", recordid);
			where.eq("phase", phase);
			where.and(2);
			builder.orderBy("position", true);

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control by record and phase", sqle);
		}
	}

	public List<Control> findByRecordAndTypeControl(Integer recordid, Long idTypeControl) throws DatabaseException {
		try {
			QueryBuilder<Control, Object> builder = getDao().queryBuilder();
			// Here the AND is written inline, with and() between the two eq calls; unlike the
			// other finders, no ordering is applied.
			Where where = builder.where();
			where.eq("record_id", recordid);
			where.and();
			where.eq("typeCtrl_id", idTypeControl);

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control", sqle);
		}
	}


	public List<Control> findByRecordAndControlElementList(Record record, EnumControlElementList enumControlElementList, EnumFormat...EnumFormats) throws DatabaseException {
		try {

			QueryBuilder<Control, Object> builder = getDao().queryBuilder();
			// The in clause takes a TypeControlDAO subquery that selects the distinct ids of
			// control types matching the record's type, the element list and the given formats;
			// selectColumns("id") keeps it to the single column an in subquery needs. The record
			// is matched by its tablet-side id.
			Where where = builder.where();
			where.eq("record_id", record.getIdOnTablet());
			where.and();
			where.in("typeCtrl_id", TypeControlDAO.getInstance().getQueryBuilderByTypeRecordAndControlElementList(record.getTypeRecord(), enumControlElementList, EnumFormats).distinct().orderBy("position", true).selectColumns("id"));

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,  "Error during search control", sqle);
		}
	}


	@Override
	public boolean delete(Control bean) throws DatabaseException {
		// Each response is deleted through ControlResponseDAO.delete so that its surface tag
		// handling runs; a null response list goes straight to deleting the control.
		if(bean.getResponses() != null){
			ControlResponseDAO controlReponseDAO = ControlResponseDAO.getInstance();
			for(ControlResponse controlResponse : bean.getResponses()) {
				controlReponseDAO.delete(controlResponse);
			}
		}
		return super.delete(bean);
	}


	/**
	 * Get the query builder to find controls with control responses relative to a given surface
	 *
	 * @param surface Surface the surface to search for control
	 * @return QueryBuilder<Control, Object> the query builder
	 * @throws DatabaseException Thrown if the query encounters a problem
	 */
	public QueryBuilder<Control, Object> getQueryBuilderBySurface(Surface surface) throws DatabaseException {
		try {
			QueryBuilder<Control, Object> builder = getDao().queryBuilder();
			// join links this builder to the ControlResponse builder filtered on the surface, so
			// once executed it yields only controls that have at least one response on that
			// surface.
			builder.join(ControlResponseDAO.getInstance().getQueryBuilderBySurface(surface));
			return builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search TypeRecord builder by Profile.", sqle);
		}
	}

	public QueryBuilder<Control, Object> getQueryBuilderByRecord(Integer recordId) throws DatabaseException {
		try {
			QueryBuilder<Control, Object> builder = getDao().queryBuilder();
			// in with a single value matches the same rows as an equality test;
			// ControlResponseDAO.findByRecordAndType narrows this builder to idOnTablet and uses
			// it as a subquery.
			Where<Control, Object> where = builder.where();
			where.in("record_id", recordId);

			return builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search TypeRecord builder by Profile.", sqle);
		}
	}
}
