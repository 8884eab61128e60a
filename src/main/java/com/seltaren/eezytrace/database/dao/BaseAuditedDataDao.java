/*
 * Tracks which audited entities still have to be sent to the server and records the server id once
 * they are. getToSynchronizeQueryBuilder selects pending rows for findToSynchronize and
 * countToSynchronize. After a successful send, saveSynchronized applies
 * getSynchronizedQueryBuilder to store the server id on the local row matched by id. Both builders
 * are protected so subclasses can widen the pending set or update more columns, as the component
 * DAO does.
 */
package com.seltaren.eezytrace.database.dao;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Base DAO class with an audit & auditedData management.
 *
 * @param <T>
 */
public abstract class BaseAuditedDataDao<T extends AbstractAuditedDataEntity> extends BaseAuditedDao<T> {

    /**
     * Save record synchronize with server
     *
     * @param bean entity to save
     * @return {T} bean saved
     * @throws DatabaseException database exception
     */
    public T saveSynchronized(T bean) throws DatabaseException {
        // Only the columns set by getSynchronizedQueryBuilder are written. The bean passed in is
        // returned as is, and is not reloaded from the database.
        try {
            UpdateBuilder<T, Object> uBuilder = getSynchronizedQueryBuilder(bean);
            uBuilder.update();
            return bean;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during update synchronized bean", sqle);
        }
    }

    /**
     * Several rows can share an idOnServer. Only the first one returned by the query is used, and
     * null is returned when there is none.
     */
    public T findByIdOnServer(long id) throws DatabaseException {
        List<T> beans;
        try {
            beans = getDao().queryForEq("idOnServer", id);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + id, sqle);
        }
        return (beans.size() > 0) ? beans.get(0) : null;
    }

    /**
     * Same lookup as findByIdOnServer, but a missing row raises DatabaseException instead of
     * returning null.
     */
    public T loadByIdOnServer(long id) throws DatabaseException {
        List<T> beans;
        try {
            beans = getDao().queryForEq("idOnServer", id);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + id, sqle);
        }
        if (beans.size() > 0) {
            return beans.get(0);
        }
        throw new DatabaseException(CodeException.DATABASE_STANDARD, "No value in database for idOnServer : " + id);
    }

    /**
     * Get record to synchronize with the server
     *
     * @param limit maximum of record to retrieve
     * @return {List<T>} list of entity to synchronize
     * @throws DatabaseException database exception
     */
    public List<T> findToSynchronize(long limit) throws DatabaseException {
        // No ORDER BY is set, so which pending rows fall within the limit depends on the database.
        try {
            QueryBuilder<T, Object> qBuilder = getToSynchronizeQueryBuilder();
            qBuilder.limit(limit);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Return number of record for synchronization
     *
     * @return number of record
     * @throws DatabaseException
     */
    public long countToSynchronize() throws DatabaseException {
        try {
            QueryBuilder<T, Object> qBuilder = getToSynchronizeQueryBuilder();
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search AuditedData", sqle);
        }
    }

    /**
     * Matches on the local id and updates only idOnServer.
     */
    protected UpdateBuilder<T, Object> getSynchronizedQueryBuilder(T bean) throws SQLException {
        UpdateBuilder<T, Object> uBuilder = getDao().updateBuilder();
        uBuilder.where().eq("id", bean.getId());
        uBuilder.updateColumnValue("idOnServer", bean.getIdOnServer());
        return uBuilder;
    }

    /**
     * A row counts as not yet synchronised when idOnServer is null or 0. The two clauses are ORed
     * into one.
     */
    protected QueryBuilder<T, Object> getToSynchronizeQueryBuilder() throws SQLException {
        QueryBuilder<T, Object> qBuilder = getDao().queryBuilder();
        Where<T, Object> where = qBuilder.where();
        where.isNull("idOnServer");
        where.eq("idOnServer", 0);
        where.or(2);
        return qBuilder;
    }
}
