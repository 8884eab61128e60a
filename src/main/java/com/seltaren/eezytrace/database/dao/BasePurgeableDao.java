package com.seltaren.eezytrace.database.dao;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Adds bulk removal of the rows chosen by findPurgeable, as the library's BasePurgeableDao does
 * for its beans.
 *
 * @param <T>
 */
public abstract class BasePurgeableDao<T extends IEezyEntity> extends BaseDao<T> {

    public abstract List<T> findPurgeable() throws DatabaseException;

    protected abstract Object getPurgeableId(T bean);

    /**
     * Deletes every purgeable row in one transaction and returns how many were deleted. A row that
     * fails to delete is logged and skipped; if the transaction itself fails, the error is logged
     * and 0 is returned.
     */
    public long purge() {
        long nbDeletedBean = 0;
        try {
            nbDeletedBean = TransactionManager.callInTransaction(getDao().getConnectionSource(),
                    new Callable<Long>() {

                        @Override
                        public Long call() throws Exception {
                            long nbDeleted = 0;
                            List<T> toDelete = findPurgeable();
                            for (T purgeable : toDelete) {
                                try {
                                    if (delete(purgeable)) {
                                        nbDeleted++;
                                    }
                                } catch (DatabaseException e) {
                                    mLogger.error("Unable to purge " + purgeable.getClass().getSimpleName()
                                            + " with id " + getPurgeableId(purgeable), e);
                                }
                            }
                            return nbDeleted;
                        }
                    });
        } catch (SQLException e) {
            mLogger.error("Error during purge " + getEntityClass().getSimpleName(), new DatabaseException(CodeException.DATABASE_DELETE, "database exception", e));
        }
        return nbDeletedBean;
    }
}
