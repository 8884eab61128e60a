/*
 * Builds filtered, paged and ordered queries over entities that carry an active flag, for
 * subclasses to refine through hook methods. getQueryBuilder always starts with active = true,
 * adds the optional conditions from a QueryCondition (section, element list, label, client code,
 * barcode, saved filters) and ANDs them together. It then applies offset and limit, adds any join,
 * and can restrict results to a given list of beans. find and countAll share that builder, and
 * getOrderBy adds sorting only for list queries. Subclasses enable each optional condition by
 * overriding the field-name getters and the is* flags, which default to null or false.
 */
package com.seltaren.eezytrace.database.dao;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.models.IActiveEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Base DAO class with an audit management.
 *
 * @param <T>
 */
public abstract class BaseAuditedDao<T extends IActiveEntity> extends BasePurgeableDao<T> {

    /**
     * Returning null here, as the default does, leaves the client-code equality condition out of
     * addAndConditions.
     */
    protected String getCodeClientFieldName() {
        return null;
    }

    protected String getBarcodeFieldName() {
        return null;
    }

    /**
     * When this returns a non-empty name, getOrderBy can sort by it descending if the
     * QueryCondition asks for sorting by edited date.
     */
    protected String getEditedDateFieldName() {
        return null;
    }

    /**
     * When true, addAndConditions calls addSectionCondition, so a subclass that returns true must
     * also override that method.
     */
    protected boolean isLinkedSection() {
        return false;
    }

    protected boolean isFilterable() {
        return false;
    }

    protected boolean isLinkedElementList() {
        return false;
    }

    /**
     * Used as the column for the label LIKE search in addAndConditions; a null or empty name
     * disables that search.
     */
    protected abstract String getLabelFieldName();

    /**
     * Column used by getOrderBy for the default case-insensitive sort; a null or empty name means
     * no ORDER BY.
     */
    protected abstract String getOrberByFieldName();

    /**
     * Default throws at run time. An override must leave exactly one combined clause on the Where,
     * because addAndConditions counts it as one AND term and ignores the returned int.
     */
    @SuppressWarnings({"unused"})
    protected int addSectionCondition(Where<T, Object> where, Section section) throws SQLException, DatabaseException {
        throw new RuntimeException("This method should be implemented.");
    }

    /**
     * Same rule as addSectionCondition: an override must add one combined clause, since the caller
     * counts it as one term.
     */
    @SuppressWarnings({"unused"})
    protected int addElementListCondition(Where<T, Object> where, ElementList elementList) throws SQLException {
        throw new RuntimeException("This method should be implemented.");
    }

    public String getPrimaryKeyFieldName() {
        return "id";
    }

    //region FIND

    @Override
    public List<T> findAll() throws DatabaseException {
        return findAll(null);
    }

    public long countAll() throws DatabaseException {
        return countAll(null);
    }

    public long countAll(QueryCondition conditions) throws DatabaseException {
        return countAll(null, conditions);
    }

    /**
     * Uses the same builder as find, so active flag, conditions, bean restriction and any offset
     * or limit in the conditions all affect the count.
     */
    public long countAll(List<T> beans, QueryCondition conditions) throws DatabaseException {
        try {
            QueryBuilder<T, Object> builder = getQueryBuilder(beans, conditions);
            return builder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public List<T> findAll(List<T> bean) throws DatabaseException {
        try {
            QueryBuilder<T, Object> builder = getQueryBuilder(bean, null);
            return getOrderBy(builder, null).query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public List<T> find(List<T> bean, QueryCondition conditions) throws DatabaseException {
        try {
            QueryBuilder<T, Object> builder = getQueryBuilder(bean, conditions);
            return getOrderBy(builder, conditions).query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public List<T> find(QueryCondition conditions) throws DatabaseException {
        return find(null, conditions);
    }

    /**
     * The active condition always counts as 1, so nbAnd is at least 1; only with two or more
     * clauses does and(nbAnd) merge the last nbAnd clauses. For example, a label and a barcode
     * give 1 + 1 + 1 = 3, and and(3) yields active AND label AND barcode.
     */
    protected QueryBuilder<T, Object> getQueryBuilder(List<T> beans, QueryCondition conditions) throws DatabaseException {
        try {
            QueryBuilder<T, Object> builder = getDao().queryBuilder();
            Where<T, Object> where = builder.where();
            int nbAnd = addActiveCondition(where, true);
            nbAnd += addAndConditions(where, conditions);
            if (nbAnd > 1) {
                where.and(nbAnd);
            }
            if (conditions != null) {
                // Offset and limit are applied only when a positive limit is given; see
                // setOffsetLimit.
                builder = setOffsetLimit(builder, conditions.getOffset(), conditions.getLimit());
            }
            addJoinConditions(builder, conditions);
            addBeanToResult(builder, beans);
            // DISTINCT keeps rows from being repeated when joins added by subclasses or by
            // addBeanToResult match more than once.
            builder.distinct();
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    @SuppressWarnings({"unused"})
    protected void addJoinConditions(QueryBuilder<T, Object> builder, QueryCondition conditions) throws SQLException, DatabaseException {
    }

    @SuppressWarnings({"unused"})
    protected int addAndConditions(Where<T, Object> where, QueryCondition conditions) throws SQLException, DatabaseException {
        int nbAnd = 0;
        if (conditions != null) {
            // The section condition is skipped whenever element relations are present in the
            // conditions, even if a section is set.
            if (isLinkedSection() && conditions.getSection() != null && (conditions.getMapElementRelations() == null || conditions.getMapElementRelations().isEmpty())) {
                addSectionCondition(where, conditions.getSection());
                nbAnd++;
            }
            if (isLinkedElementList() && conditions.getElementList() != null) {
                addElementListCondition(where, conditions.getElementList());
                nbAnd++;
            }
            if (getLabelFieldName() != null && !getLabelFieldName().isEmpty() && conditions.getLabel() != null) {
                // The label is bound as a parameter wrapped in % on both sides, so it matches
                // anywhere in the column, e.g. "ab" becomes "%ab%".
                SelectArg selectArg = new SelectArg("%" + conditions.getLabel() + "%");
                where.like(getLabelFieldName(), selectArg);
                nbAnd++;
            }
            // Client code and barcode are compared by exact equality and are ignored when null or
            // empty.
            if (getCodeClientFieldName() != null && conditions.getCodeClient() != null && !conditions.getCodeClient().isEmpty()) {
                where.eq(getCodeClientFieldName(), conditions.getCodeClient());
                nbAnd++;
            }
            if (getBarcodeFieldName() != null && conditions.getBarcode() != null && !conditions.getBarcode().isEmpty()) {
                where.eq(getBarcodeFieldName(), conditions.getBarcode());
                nbAnd++;
            }
            if (isFilterable() && (conditions.getFilters() != null && !conditions.getFilters().isEmpty())) {
                // All selected filters together add at most one AND term; see addFilterCondition.
                nbAnd += addFilterCondition(where, conditions.getFilters());
            }
        }
        return nbAnd;
    }

    /**
     * Restricts the outer query to the given beans by inner-joining on id with a subquery aliased
     * "sub" that ORs one primary-key equality per bean. A null or empty list leaves the builder
     * unchanged.
     */
    protected QueryBuilder<T, Object> addBeanToResult(QueryBuilder<T, Object> builder, List<T> beans) throws SQLException {
        if (beans != null && !beans.isEmpty()) {
            QueryBuilder<T, Object> subBuilder = getQueryBuilder().setAlias("sub");
            Where<T, Object> where = subBuilder.where();
            int nbOr = 0;
            for (T element : beans) {
                where.eq(getPrimaryKeyFieldName(), getPurgeableId(element));
                nbOr++;
            }
            if (nbOr >= 1) {
                where.or(nbOr);
            }
            builder.join("id", "id", subBuilder, QueryBuilder.JoinType.INNER, QueryBuilder.JoinWhereOperation.OR);
        }
        return builder;
    }

    /**
     * Add List conditions on query builder where conditions
     *
     * @throws SQLException
     */
    protected Where<T, Object> addBeanToResult(Where<T, Object> where, List<T> beans) throws SQLException {
        if (beans != null && !beans.isEmpty()) {
            int nbOr = 1;
            for (T element : beans) {
                if (element != null) {
                    where.eq(getPrimaryKeyFieldName(), getPurgeableId(element));
                    nbOr++;
                }
            }
            if (nbOr >= 1) {
                where.or(nbOr);
            }
        }
        return where;
    }

    /**
     * Always adds exactly one clause and returns 1 so callers can include it in their AND count.
     */
    protected int addActiveCondition(Where<T, Object> where, boolean active) throws DatabaseException, SQLException {
        where.eq("active", active);
        return 1;
    }

    /**
     * Each filter that yields conditions becomes one grouped clause, and these are ORed together
     * into a single clause, so the method returns 0 or 1. For example, two filters with two active
     * conditions each give two and(2) groups, then or(2), and the method returns 1.
     */
    protected int addFilterCondition(Where<T, Object> where, List<Filter> filters) throws DatabaseException, SQLException {
        int nbAnd = 0;
        if (filters != null && !filters.isEmpty()) {
            int nbOr = 0;
            for (Filter filter : filters) {
                Where<T, Object> whereFilter = getConditions(where, filter);
                // getConditions returns null for a filter with no active conditions. Such a filter
                // is skipped so it does not take part in the OR count.
                if (whereFilter != null) {
                    where = whereFilter;
                    nbOr++;
                }
            }
            if (nbOr > 1) {
                where.or(nbOr);
            }
            if (nbOr >= 1) {
                nbAnd++;
            }
        }
        return nbAnd;
    }

    protected QueryBuilder<T, Object> getOrderBy(QueryBuilder<T, Object> builder, QueryCondition condition) throws SQLException {
        // Sorting by edited date needs both the request flag and a defined field. Otherwise the
        // default order field is sorted with COLLATE NOCASE, an SQLite collation, so letter case
        // is ignored. Both names are inserted as raw SQL, not as bound values.
        if (condition != null && condition.isSortByEditedDate() && getEditedDateFieldName() != null && !getEditedDateFieldName().isEmpty()) {
            builder.orderByRaw(getEditedDateFieldName() + " DESC");
        } else {
            String order = getOrberByFieldName();
            if (order != null && !order.isEmpty()) {
                builder.orderByRaw(order + " COLLATE NOCASE");
            }
        }
        return builder;
    }

    //endregion

    //region FILTER

    protected Where<T, Object> getConditions(Where<T, Object> where, Filter filter) throws DatabaseException, SQLException {
        // A null filter returns the Where it was given unchanged, and its clauses are not counted
        // by the caller as a null result would be.
        if (filter != null) {
            int nbAnd = 0;
            // A filter with no conditions at all yields null so the caller skips it.
            if (filter.getFilterConditions().isEmpty()) {
                this.mLogger.debug("Any FilterCondition with filter : " + filter.getLabel());
                where = null;
            } else {
                for (FilterCondition filterCondition : filter.getFilterConditions()) {
                    // Inactive conditions add nothing and are not counted.
                    if (filterCondition.isActive()) {
                        switch (filterCondition.getCompare()) {
                            case BEGIN: {
                                // BEGIN, END and CONTAINS place % after, before, or on both sides
                                // of the value, e.g. "ab" becomes "ab%", "%ab" or "%ab%".
                                SelectArg selectArgBegin = new SelectArg(filterCondition.getFilterValue() + "%");
                                where.like(filterCondition.getTargetColumn().name(), selectArgBegin);
                                nbAnd++;
                            }
                            break;
                            case END: {
                                SelectArg selectArgEnd = new SelectArg("%" + filterCondition.getFilterValue());
                                where.like(filterCondition.getTargetColumn().name(), selectArgEnd);
                                nbAnd++;
                            }
                            break;
                            case CONTAINS: {
                                SelectArg selectArgContains = new SelectArg("%" + filterCondition.getFilterValue() + "%");
                                where.like(filterCondition.getTargetColumn().name(), selectArgContains);
                                nbAnd++;
                            }
                            break;
                            case EXCLUDE: {
                                // EXCLUDE keeps rows whose column does not contain the value or is
                                // null. The NOT LIKE and IS NULL clauses are ORed into one clause,
                                // so it counts as a single term.
                                SelectArg selectArg = new SelectArg("%" + filterCondition.getFilterValue() + "%");
                                where.not(where.like(filterCondition.getTargetColumn().name(), selectArg));
                                where.isNull(filterCondition.getTargetColumn().name());
                                where.or(2);
                                nbAnd++;
                            }
                            break;
                            case EQUAL: {
                                where.eq(filterCondition.getTargetColumn().name(), filterCondition.getFilterValue());
                                nbAnd++;
                            }
                            break;
                            case DIFFERENT: {
                                where.ne(filterCondition.getTargetColumn().name(), filterCondition.getFilterValue());
                                nbAnd++;
                            }
                            break;
                            default:
                                // Any compare type not handled above fails the whole query.
                                throw new DatabaseException(CodeException.DATABASE_SEARCH, "Type FilterCondition not exist : " + filterCondition.getCompare());
                        }
                    }
                }
                // The active conditions of one filter are ANDed together into one clause.
                if (nbAnd > 1) {
                    where.and(nbAnd);
                }
                // When every condition was inactive, null is returned so the filter is left out of
                // the OR group.
                if (nbAnd == 0) {
                    this.mLogger.debug("Any FilterCondition actived for filter : " + filter.getLabel());
                    where = null;
                }
            }
        }
        return where;
    }

    //endregion FILTER
}
