package com.seltaren.eezytrace.database.dao;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Base DAO class.
 *
 * @param <T>
 */
public abstract class BaseDao<T extends IEezyEntity> {

    /**
     * Being static, this one field serves every DAO. Each constructor overwrites it with a logger
     * for its own class.
     */
    protected static Logger mLogger;

    protected DatabaseManager getManager() {
        return DatabaseManager.getInstance();
    }

    /**
     * Fetched from the manager on every call; nothing is cached here.
     */
    protected Dao<T, Object> getDao() {
        return getManager().getDAO(getEntityClass());
    }

    protected BaseDao() {
        mLogger = Logger.getLogger(getClass());
    }

    /**
     * Reads the entity class from the direct generic superclass, as in XDao extends
     * BaseAuditedDao<X>. Its first type argument must be a concrete class. A subclass of a
     * concrete DAO, or a type variable in that position, fails the cast.
     */
    protected Class<T> getEntityClass() {
        ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();
        return ((Class<T>) t.getActualTypeArguments()[0]);
    }

    /**
     * Find element by id
     *
     * @param objectId id
     * @return object find or null if any element
     */
    public T findById(Object objectId) throws DatabaseException {
        // queryForId returns null when no row has this id. That null is passed on as is.
        T bean;
        try {
            bean = getDao().queryForId(objectId);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + getEntityClass(), sqle);
        }
        return bean;
    }

    /**
     * Load element by id
     *
     * @param objectId id
     * @return object find
     * @throws DatabaseException if object not found
     */
    public T loadById(Object objectId) throws DatabaseException {
        T bean;
        try {
            bean = getDao().queryForId(objectId);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search bean : " + getEntityClass(), sqle);
        }
        if (bean == null) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "No value in database for id : " + objectId);
        }
        return bean;
    }

    /**
     * Retrieve the list of entities with field condition
     *
     * @param fieldValues field used to find objects
     * @return list of entities
     */
    public List<T> findByFieldValues(Map<String, Object> fieldValues) throws DatabaseException {
        // Every map entry is matched by equality, and all entries must hold together.
        List<T> bean;
        try {
            bean = getDao().queryForFieldValues(fieldValues);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
        return bean;
    }

    public QueryBuilder<T, Object> getQueryBuilder() {
        return getDao().queryBuilder();
    }

    /**
     * Find all elements
     *
     * @return new list of element
     */
    public List<T> findAll() throws DatabaseException {
        List<T> beans;
        try {
            beans = getDao().queryForAll();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
        return beans;
    }

    /**
     * Save an new or update existing element
     *
     * @param bean entity to create or to update
     * @return true if update or create otherwise false
     * @throws DatabaseException database exception
     */
    public boolean createOrUpdate(T bean) throws DatabaseException {
        // Returns true when at least one row was created or changed.
        try {
            Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(bean);

            return status.getNumLinesChanged() > 0;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during create or update bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Delete element from database
     *
     * @param bean entity to delete
     * @return true if deleted, otherwise false
     * @throws DatabaseException
     */
    public boolean delete(T bean) throws DatabaseException {
        try {
            int nbRow = getDao()
                    .delete(bean);
            return nbRow > 0;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_DELETE, "Error during delete bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Delete elements from database
     *
     * @param beans entities to delete
     * @return true if deleted, otherwise false
     * @throws DatabaseException
     */
    public boolean delete(List<T> beans) throws DatabaseException {
        // Returns true if any row was removed, not only when all were.
        try {
            int nbRow = getDao().delete(beans);

            return nbRow > 0;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_DELETE, "Error during delete beans : " + getEntityClass(), sqle);
        }
    }

    /**
     * Nothing is applied unless limit is positive, and offset is applied only together with a
     * limit. Example: offset 20 and limit 10 return rows 21 to 30. A null limit ignores the
     * offset.
     */
    protected QueryBuilder<T, Object> setOffsetLimit(QueryBuilder<T, Object> builder, Long offset, Long limit) throws SQLException {
        if (limit != null && limit > 0) {
            if (offset != null && offset >= 0) {
                builder.offset(offset);
            }
            builder.limit(limit);
        }
        return builder;
    }
}
