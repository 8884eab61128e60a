/*
 * Stores error records and selects the ones not yet sent to the server; it runs as a lazily
 * created single instance.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.EezyError;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class EezyErrorDao extends BaseSynchronizableDao<EezyError>
{
	private static EezyErrorDao mDao;

	private EezyErrorDao() {
	}

	public static EezyErrorDao getInstance() {
		if (mDao == null) {
			mDao = new EezyErrorDao();
		}
		return mDao;
	}

	@Override
	protected QueryBuilder<EezyError, Object> synchronizeQueryBuilder() throws DatabaseException {
		try {
			final QueryBuilder<EezyError, Object> qBuilder = getDao().queryBuilder();
			final Where<EezyError, Object> where = qBuilder.where();
			// isNull and eq each add a clause, and or(a, b) replaces both with id_on_server IS
			// NULL OR id_on_server = 0, which matches errors that have no server id in either
			// form.
			final Where<EezyError, Object> whereIdServerNull = where.isNull("id_on_server");
			final Where<EezyError, Object> whereIdServerZero = where.eq("id_on_server", 0);
			where.or(whereIdServerNull, whereIdServerZero);
			return qBuilder;
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search error in database", sqle);
		}

	}
}
