/*
 * Looks up FilterList records, adding to BaseAuditedDao one check that a given list is still
 * active. The ordering field, label field, purgeable list and purgeable id are all answered with
 * null.
 */
package com.seltaren.eezytrace.database.dao.filter;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FilterListDAO extends BaseAuditedDao<FilterList> {

    private static FilterListDAO mDao = null;

    public static FilterListDAO getInstance() {
        if (mDao == null) {
            mDao = new FilterListDAO();
        }
        return mDao;
    }

    private FilterListDAO() { }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<FilterList> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(FilterList purgeable) {
        return null;
    }

    /**
     * Returns the list from the database only if the row with its id is also active, otherwise
     * null, since queryForFirst yields null when no row matches. Only the id of the argument is
     * read.
     */
    public FilterList findByFilterListActive(FilterList filterList) throws DatabaseException {
        try {
            QueryBuilder<FilterList, Object> query = getQueryBuilder();

            Where<FilterList, Object> where = query.where();

            addActiveCondition(where, true);

            where.eq("id", filterList.getId());

            where.and(2);
            return query.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search FilterList active by FilterList.", sqle);
        }
    }
}
