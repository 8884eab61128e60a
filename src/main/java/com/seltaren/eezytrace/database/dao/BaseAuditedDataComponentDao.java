/*
 * Specialises synchronisation for component entities that also carry an updated flag, and adds
 * case-insensitive lookups by label. The overridden builders plug into saveSynchronized,
 * findToSynchronize and countToSynchronize of the parent DAO.
 */
package com.seltaren.eezytrace.database.dao;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Basic DAO class.
 *
 * @param <T>
 */
public abstract class BaseAuditedDataComponentDao<T extends AbstractAuditedDataComponentEntity> extends BaseAuditedDataDao<T> {

    /**
     * Besides storing the server id, this clears updated, so the row leaves the to-synchronise set
     * built below.
     */
    @Override
    protected UpdateBuilder<T, Object> getSynchronizedQueryBuilder(T bean) throws SQLException {
        UpdateBuilder<T, Object> uBuilder = getDao().updateBuilder();
        uBuilder.where().eq("id", bean.getId());
        uBuilder.updateColumnValue("idOnServer", bean.getIdOnServer());
        uBuilder.updateColumnValue("updated", false);
        return uBuilder;
    }

    @Override
    protected QueryBuilder<T, Object> getToSynchronizeQueryBuilder() throws SQLException {
        QueryBuilder<T, Object> qBuilder = getDao().queryBuilder();
        Where<T, Object> where = qBuilder.where();
        where.isNull("idOnServer");
        where.eq("idOnServer", 0);
        where.eq("updated", true);
        where.or(3);
        return qBuilder;
    }

    /**
     * Find elements by label
     *
     * @param label label not case sensitive
     * @return new list of element
     * @throws DatabaseException database exception
     */
    public List<T> findBy(String label) throws DatabaseException {
        // Both sides are upper-cased so the match ignores letter case; a null label throws
        // NullPointerException from toUpperCase. Neither this method nor the one below adds the
        // active condition used by getQueryBuilder in the parent.
        try {
            QueryBuilder<T, Object> builder = getQueryBuilder();
            SelectArg selectArg = new SelectArg("label", label.toUpperCase());
            Where<T, Object> where = builder.where();
            where.raw(" UPPER(label) = ?", selectArg);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search by label", sqle);
        }
    }

    /**
     * Find element by label and with idOnServer not null and greater than 0
     *
     * @param label label not case sensitive
     * @return first matching element or null
     * @throws DatabaseException database exception
     */
    public T findByLabelAndWithIdOnServer(String label) throws DatabaseException {
        // The three clauses are ANDed, so a match needs the label and an idOnServer that is set
        // and greater than 0. Only the first matching row is returned, or null if none matches.
        try {
            QueryBuilder<T, Object> builder = getQueryBuilder();
            Where<T, Object> where = builder.where();
            SelectArg selectArg = new SelectArg("label", label.toUpperCase());
            where.raw(" UPPER(label) = ?", selectArg);
            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(3);
            return builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search by label and with IdOnServer not null and gt 0.", sqle);
        }
    }
}
