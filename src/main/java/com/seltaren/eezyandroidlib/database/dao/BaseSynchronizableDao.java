/*
 * Selects records created on the tablet that still wait for synchronization, as a limited page or
 * as a count, using criteria that each subclass supplies as a query builder.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.BaseCreatedOnTabletBean;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseSynchronizableDao<T extends BaseCreatedOnTabletBean> extends BaseSynchronizedDao<T>
{

	public List<T> findToSynchronize(long limit) throws DatabaseException {
		try {
			// The limit is set on the builder obtained here, so it stays out of count queries only
			// as long as synchronizeQueryBuilder returns a new builder on each call.
			QueryBuilder<T, Object> builder = synchronizeQueryBuilder();
			builder.limit(limit);
			return builder.query();
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search Bean", sqle);
		}
	}

	public long countToSynchronize() throws DatabaseException {
		try {
			QueryBuilder<T, Object> builder = synchronizeQueryBuilder();
			return builder.countOf();
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search Bean", sqle);
		}
	}

	protected abstract QueryBuilder<T, Object> synchronizeQueryBuilder() throws DatabaseException;
}
