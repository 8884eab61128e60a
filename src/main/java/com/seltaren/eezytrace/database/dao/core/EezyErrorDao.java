/*
 * Tracks stored errors by whether they have reached the server. A row counts as unsynchronized
 * while idOnServer is null or 0, and as synchronized once it holds any other value. The find and
 * count methods build the same unsynchronized filter, so a caller can count and then fetch bounded
 * batches. deleteAlreadySynchronized removes exactly the complementary set. SQLExceptions are
 * rewrapped as DatabaseException.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.core.EezyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class EezyErrorDao extends BaseDataDao<EezyError> {
    private static EezyErrorDao mDao;

    private EezyErrorDao() {
    }

    public static EezyErrorDao getInstance() {
        if (mDao == null) {
            mDao = new EezyErrorDao();
        }
        return mDao;
    }

    /**
     * Returns at most maxErrors rows; with no ordering clause, the database decides which
     * unsynchronized rows fill the batch.
     */
    public List<EezyError> findErrorToSynchronize(long maxErrors) throws DatabaseException {
        try {
            QueryBuilder<EezyError, Object> qBuilder = getDao().queryBuilder();
            Where<EezyError, Object> where = qBuilder.where();

            // isNull and eq both push onto the same Where and return it, so or() pops those two
            // clauses into (idOnServer IS NULL OR idOnServer = 0), treating null and 0 alike as
            // not yet sent.
            Where<EezyError, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<EezyError, Object> whereIdServerZero = where.eq("idOnServer", 0);

            where.or(whereIdServerNull, whereIdServerZero);


            qBuilder.limit(maxErrors);
            List<EezyError> result = qBuilder.query();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search error in database", sqle);
        }
    }

    public long countErrorToSynchronize() throws DatabaseException {
        try {
            QueryBuilder<EezyError, Object> qBuilder = getDao().queryBuilder();
            Where<EezyError, Object> where = qBuilder.where();

            Where<EezyError, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<EezyError, Object> whereIdServerZero = where.eq("idOnServer", 0);

            where.or(whereIdServerNull, whereIdServerZero);

            // Same filter as findErrorToSynchronize, so this is the total that repeated batches of
            // that method would cover.
            long result = qBuilder.countOf();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search error in database", sqle);
        }
    }

    public long countAll() throws DatabaseException {
        try {
            QueryBuilder<EezyError, Object> qBuilder = getDao().queryBuilder();
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search error in database", sqle);
        }
    }

    /**
     * Deletes rows whose idOnServer is neither null nor 0; and(2) joins the two pushed clauses.
     * Example: with rows holding null, 0 and 42, only the 42 row is removed. The int count from
     * delete() is widened to long.
     */
    public long deleteAlreadySynchronized() throws DatabaseException {
        try {
            DeleteBuilder<EezyError, Object> qBuilder = getDao().deleteBuilder();
            Where<EezyError, Object> where = qBuilder.where();

            where.isNotNull("idOnServer");
            where.ne("idOnServer", 0);

            where.and(2);

            int result = qBuilder.delete();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search error in database", sqle);
        }
    }
}
