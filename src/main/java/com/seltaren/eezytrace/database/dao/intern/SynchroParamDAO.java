/*
 * Data access for SynchroParam rows: paged listing and counting, lookup or deletion of rows that
 * match a parameter type and id, deletion of the rows tied to a control response's control
 * element, and a reusable query for rows with no record. Each method builds an ORMLite query or
 * delete builder from the BaseDao accessors, runs it or hands it back, and rethrows any
 * SQLException as a DatabaseException with the search error code.
 */
package com.seltaren.eezytrace.database.dao.intern;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SynchroParamDAO extends BaseDao<SynchroParam> {

    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    private static SynchroParamDAO mDao = null;

    /**
     * Private so that getInstance is the only way to obtain this DAO.
     */
    private SynchroParamDAO() {
    }

    public static SynchroParamDAO getInstance() {
        if (mDao == null) {
            mDao = new SynchroParamDAO();
        }
        return mDao;
    }

    public List<SynchroParam> findAll(Long offset, Long limit) throws DatabaseException {

        try {
            QueryBuilder<SynchroParam, Object> builder = getDao().queryBuilder();
            // Paging applies only when limit is positive, and offset is read only in that case:
            // offset 20 with limit 10 returns rows 21 to 30, while a null or zero limit returns
            // every row and ignores the offset.
            if (limit != null && limit > 0) {
                if (offset != null) {
                    builder.offset(offset);
                }
                builder.limit(limit);
            }
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public long countAll() throws DatabaseException {

        try {
            QueryBuilder<SynchroParam, Object> builder = getDao().queryBuilder();
            // No where clause is set, so this counts every SynchroParam row.
            return builder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search bean : " + getEntityClass(), sqle);
        }
    }


    /**
     * Delete all existing synchro param of selected param type and param (id)
     *
     * @param typeParam SynchroParam.EnumSynchroParamType
     * @param paramId   Integer
     * @return Number of line deleted
     * @throws DatabaseException DatabaseException
     */
    public long deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType typeParam,
                                          Integer paramId) throws DatabaseException {
        try {
            DeleteBuilder<SynchroParam, Object> qBuilder = this.getDao().deleteBuilder();
            // Both equality clauses are pushed onto the where builder first, and and(2) then joins
            // those two into a single AND, so only rows matching both the type and the id are
            // deleted.
            Where<SynchroParam, Object> where = qBuilder.where();
            where.eq("param_type", typeParam);
            where.eq("param_id", paramId);
            where.and(2);
            // Returns the number of rows removed, which is zero when nothing matched.
            return qBuilder.delete();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during delete synchro param in database", sqle);
        }
    }

    /**
     * Retrieve list of synchro param of selected param type and id
     *
     * @param typeParam SynchroParam.EnumSynchroParamType
     * @param paramId   Integer
     * @return List of SynchroParam elements found
     * @throws DatabaseException DatabaseException
     */
    public List<SynchroParam> findByParam(SynchroParam.EnumSynchroParamType typeParam,
                                          Integer paramId) throws DatabaseException {

        try {
            // Uses the same type and id filter as deleteAlreadySynchronized, so this lists the
            // rows that method would remove.
            QueryBuilder<SynchroParam, Object> qBuilder = this.getQueryBuilder();
            Where<SynchroParam, Object> where = qBuilder.where();
            where.eq("param_type", typeParam);
            where.eq("param_id", paramId);
            where.and(2);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during serach synchro param in database", sqle);
        }
    }

    /**
     * Delete the synchro params linked to the control element of the response.
     *
     * @param response ControlResponse
     * @return Nb deleted
     * @throws DatabaseException DatabaseException
     */
    public long deleteBy(ControlResponse response) throws DatabaseException {

        // Stays zero when the response has no control element, because no delete is run then; the
        // response itself must not be null.
        long count = 0;
        if (response.getControlElement() != null) {

            try {
                // The control element id goes through intValue and is then cast to long before
                // matching param_id, so an id of 42 is compared as 42L.
                DeleteBuilder<SynchroParam, Object> qBuilder = this.getDao().deleteBuilder();
                Where<SynchroParam, Object> where = qBuilder.where();
                where.eq("param_type", SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT);
                where.eq("param_id", (long) response.getControlElement().getId().intValue());
                where.and(2);
                count = qBuilder.delete();
            } catch (SQLException sqle) {
                throw new DatabaseException(CodeException.DATABASE_SEARCH,
                        "Error during delete synchro param in database", sqle);
            }
        }
        return count;
    }

    /**
     * Build a query of the SynchroParam not linked to a record.
     *
     * @return QueryBuilder of SynchroParam
     * @throws DatabaseException DatabaseException
     */
    public QueryBuilder<SynchroParam, Object> getNoRecordQueryBuilder()
            throws DatabaseException {

        try {
            QueryBuilder<SynchroParam, Object> builder = this.getDao().queryBuilder();
            // The filter is applied but not run, so callers can add clauses, count or query the
            // returned builder.
            builder.where().isNull("record_id");
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during delete synchro param in database", sqle);
        }
    }
}
