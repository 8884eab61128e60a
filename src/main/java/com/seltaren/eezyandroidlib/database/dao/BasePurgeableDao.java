/*
 * Adds purging: subclasses supply the records to remove and an id for log messages, and purge
 * deletes them all inside one database transaction.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract  class BasePurgeableDao <T extends IEezyBean> extends BaseDao<T>
{
	public abstract List<T> findPurgeable() throws DatabaseException;
	
	protected abstract Object getPurgeableId(T bean);

	public long purge() {
		// Delete all purgeable elements in a single transaction.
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

									// A failed delete is logged and skipped rather than ending the
									// loop, so the count covers only rows actually removed; five
									// purgeable records with one failure give 4.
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
		} catch (SQLException e1) {
			// When the transaction itself fails, the error is logged and purge returns 0.
			mLogger.error("Error during purge zones", new DatabaseException(21, "database exception", e1));
		}

		return nbDeletedBean;
	}

}
