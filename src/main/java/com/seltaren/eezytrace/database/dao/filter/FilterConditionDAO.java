/*
 * Gives access to one shared data-access object for FilterCondition records, built on
 * BaseAuditedDao and adding no queries of its own. It answers the ordering field, label field,
 * purgeable list and purgeable id with null.
 */
package com.seltaren.eezytrace.database.dao.filter;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.filter.FilterCondition;

import java.util.List;

public class FilterConditionDAO extends BaseAuditedDao<FilterCondition> {

    private static FilterConditionDAO mDao = null;

    /**
     * Builds the instance on the first call and hands back that same one afterwards.
     */
    public static FilterConditionDAO getInstance() {
        if (mDao == null) {
            mDao = new FilterConditionDAO();
        }
        return mDao;
    }

    private FilterConditionDAO() { }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<FilterCondition> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(FilterCondition purgeable) {
        return null;
    }

}
