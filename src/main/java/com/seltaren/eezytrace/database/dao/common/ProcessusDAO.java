/*
 * Queries processes with the ORM object cache turned on. It lists the active ones by position,
 * finds those that record types reach for a given profile and section, and finds purge candidates
 * by joining TypeRecord. The single instance comes from getInstance.
 */
package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessusDAO extends BaseAuditedDao<Processus> {

	private static ProcessusDAO mDao = null;
	
	private ProcessusDAO() {
		
	}
	
	/**
	 * The object cache is enabled once, on creation; a failure is printed and the instance is
	 * still returned.
	 */
	public static ProcessusDAO getInstance() {
		if(mDao==null) {
			mDao = new ProcessusDAO();
			try {
				mDao.getDao().setObjectCache(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mDao;
	}

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
    }

    @Override
    public List<Processus> findAll() throws DatabaseException {
		try {
			QueryBuilder<Processus, Object> builder = getDao().queryBuilder();
			Where<Processus, Object> where = builder.where();

			addActiveCondition(where, true);

			builder.orderBy("position", true);

			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, 
					"Error during search all Processus", sqle);
		}
	}


	/**
	 * Keeps active processes whose id appears in the processus_id column of the record types
	 * matched for this profile and section; and(2) joins the two clauses.
	 */
	public List<Processus> findByProfile(Long profile, Section section) throws DatabaseException {
		try {
			QueryBuilder<Processus, Object> builder = getDao().queryBuilder();
			Where<Processus, Object> where = builder.where();
			where.eq("active", true);
            
            QueryBuilder<TypeRecord, Object> qBuilder = TypeRecordDAO.getInstance().getQueryBuilderByProfile(profile, section);
			where.in("id", qBuilder.selectColumns("processus_id"));
            
			where.and(2);

			List<Processus> processusList = builder.query();

			// Sorts the processes in memory by ascending position. Collections.sort is stable, so
			// processes with equal positions keep the order the query returned.
			Collections.sort(processusList, new Comparator<Processus>() {
				@Override
				public int compare(Processus lhs, Processus rhs) {
					int lhsPosition = lhs.getPosition();
					int rhsPosition = rhs.getPosition();
					// The positions are compared explicitly rather than subtracted, so the sign of
					// the result is always correct; for example, 3 against 7 gives -1.
					return lhsPosition == rhsPosition ? 0 : lhsPosition > rhsPosition ? 1 : -1;
				}
			});

			return processusList;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search all Processus", sqle);
		}
	}

    @Override
    public List<Processus> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Processus, Object> builder = getQueryBuilder();
            // The TypeRecord builder carries the condition processus_id IS NULL and is left-joined
            // onto the process query.
            QueryBuilder<TypeRecord, Object> trBuilder = TypeRecordDAO.getInstance().getQueryBuilder();
            trBuilder.where().isNull("processus_id");
            builder.leftJoin(trBuilder);
            return builder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search purgeable type records", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(Processus purgeable) {
        // The process id is the key that the base class uses to delete a purge candidate.
        return purgeable.getId();
    }
}
