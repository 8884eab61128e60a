/*
 * Handles active-filtered records whose local edits must go to the server. Subclasses define which
 * rows are pending; findToSynchronize pages them, countToSynchronize counts them, and
 * saveSynchronized marks a record as sent.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.BaseUpdatableBean;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseUpdatableDao<T extends BaseUpdatableBean> extends BaseActivatedDao<T>
{

	public List<T> findToSynchronize(long limit) throws DatabaseException {
		try {
			// Relies, as in BaseSynchronizableDao, on synchronizeQueryBuilder giving a fresh
			// builder on each call, because the limit changes this builder.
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

	public T saveSynchronized(final T bean) throws DatabaseException {

		try {
			final UpdateBuilder<T, Object> uBuilder = getDao().updateBuilder();
			// Sets updated = false in the row with the bean's id; the bean in memory keeps its own
			// updated value, and the row count is not checked.
			uBuilder.where().eq("id", bean.getId());
			uBuilder.updateColumnValue("updated", false);
			uBuilder.update();
			return bean;
		} catch (final SQLException sqle) {
			throw new DatabaseException(23, "Error during update updated bean", sqle);
		}
	}

	protected abstract QueryBuilder<T, Object> synchronizeQueryBuilder() throws DatabaseException;
}
