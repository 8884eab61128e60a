/*
 * Lookups and synchronisation updates for data entities identified by uuid. saveSynchronized
 * matches the row by uuid, writes idOnServer, and lets subclasses add columns to the same update
 * through addUpdateColumns before it runs.
 */
package com.seltaren.eezytrace.database.dao;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Base DAO class with an data management.
 *
 * @param <T>
 */
public abstract class BaseDataDao<T extends AbstractDataEntity> extends BaseDao<T> {

    /**
     * The update is matched by uuid, not by local id, and returns the bean passed in unchanged.
     */
    public T saveSynchronized(T bean) throws DatabaseException {
        try {
            UpdateBuilder<T, Object> uBuilder = getDao().updateBuilder();
            uBuilder.where().eq("uuid", bean.getUuid());
            uBuilder.updateColumnValue("idOnServer", bean.getIdOnServer());
            addUpdateColumns(uBuilder, bean).update();
            return bean;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during update synchronized bean", sqle);
        }
    }

    /**
     * Default adds no columns. Overrides add updateColumnValue calls and must return the builder
     * so that update runs on it.
     */
    @SuppressWarnings({"unused"})
    protected UpdateBuilder<T, Object> addUpdateColumns(UpdateBuilder<T, Object> uBuilder, T bean) throws SQLException {
        return uBuilder;
    }

    /**
     * Returns the first row with this uuid, or null when none exists.
     */
    public T findByUuid(String uuid) throws DatabaseException {
        try {
            QueryBuilder<T, Object> uBuilder = getQueryBuilder();
            uBuilder.where().eq("uuid", uuid);
            return uBuilder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during update synchronized bean", sqle);
        }
    }

    /**
     * Returns the first row with this server id, or null when none exists.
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
}
