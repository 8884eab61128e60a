/*
 * Reads Filter records, always restricted to active rows: either all rows of one FilterList, or a
 * page narrowed by shared query conditions and a sample bean. Each method builds an ORMLite query
 * on the DAO from BaseAuditedDao and stacks clauses. It merges them with where.and(n), which joins
 * the last n clauses, and wraps any SQLException in a DatabaseException with the search code.
 */
package com.seltaren.eezytrace.database.dao.filter;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.google.common.collect.Lists;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FilterDAO extends BaseAuditedDao<Filter> {

    private static FilterDAO mDao = null;

    public static FilterDAO getInstance() {
        if (mDao == null) {
            mDao = new FilterDAO();
        }
        return mDao;
    }

    private FilterDAO() { }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<Filter> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(Filter purgeable) {
        // The purge id of a Filter is its own id.
        return purgeable.getId();
    }

    public List<Filter> findByFilterList(FilterList filterList) throws DatabaseException{
        try {
            QueryBuilder<Filter, Object> qb = getDao().queryBuilder();

            Where<Filter, Object> where = qb.where();
            // Pushes the active clause first, so the and(2) below joins it with the list id
            // clause.
            addActiveCondition(where, true);

            where.eq("filter_list_id", filterList.getId());

            where.and(2);
            getOrderBy(qb, null);

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public long countByFilterList(FilterList filterList, Filter bean) throws DatabaseException {
        try {
            long count;

            QueryBuilder<Filter, Object> qb = getDao().queryBuilder();

            Where<Filter, Object> where = qb.where();
            addActiveCondition(where, true);

            where.eq("filter_list_id", filterList.getId());

            where.and(2);

            // The sample bean is added only after the active and list clauses are joined, wrapped
            // in a one-element list, and the count is taken over the resulting where.
            addBeanToResult(where, Lists.newArrayList(bean));
            count = qb.countOf();

            return count;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public List<Filter> findAllOffsetLimit(Filter bean, FilterList filterList, QueryCondition conditions)
            throws DatabaseException{
        try {
            QueryBuilder<Filter, Object> qb = getDao().queryBuilder();

            Where<Filter, Object> where = qb.where();
            addActiveCondition(where, true);
            // Counts the clauses pushed so far, starting at one for the active clause. For
            // example, a non-null list plus two clauses from the conditions gives 1 + 1 + 2 = 4,
            // so and(4) joins all of them.
            int nbAnd = 1;

            if(filterList != null) {
                where.eq("filter_list_id", filterList.getId());
                nbAnd ++;
            }

            // addAndConditions must return exactly the number of clauses it pushed, or and(n)
            // would join the wrong clauses.
            nbAnd += addAndConditions(where, conditions);

            // With only the active clause there is nothing to join, so the and step is skipped.
            if (nbAnd > 1) {
                where.and(nbAnd);
            }

            addBeanToResult(where, Lists.newArrayList(bean));

            getOrderBy(qb, conditions);
            // Paging is applied only when conditions are given; with null conditions every
            // matching row is returned.
            if (conditions != null) {
                setOffsetLimit(qb, conditions.getOffset(), conditions.getLimit());
            }

            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

}
