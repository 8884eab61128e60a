/*
 * Lists entities filtered on their active column, optionally keeping one chosen record even when
 * it is inactive, sorted by a field the subclass names.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseActivatedDao<T extends AbstractAuditedEntity> extends BasePurgeableDao<T>
{

	@Override
	public List<T> findAll() throws DatabaseException {
		return findAll(null);
	}

	public List<T> findAll(final T activeRequest) throws DatabaseException {

		try {
			final QueryBuilder<T, Object> builder = getDao().queryBuilder();
			final Where<T, Object> where = builder.where();
			where.eq("active", true);
			// Builds active = true OR id = the request's id, so an inactive record still appears;
			// with rows 1 (active) and 2 (inactive), passing bean 2 returns both.
			if (activeRequest != null) {
				where.or();
				where.eq(getIdFieldName(), getPurgeableId(activeRequest));
			}

			String orderBy = getOrberByFieldName();
			// A null or empty name leaves the order to the database; any other name sorts
			// ascending.
			if (orderBy != null && !orderBy.isEmpty()) {
				builder.orderBy(orderBy, true);
			}

			return builder.query();
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search bean : " + getEntityClass(), sqle);
		}
	}

	protected String getIdFieldName() {
		return "id";
	}

	protected abstract String getOrberByFieldName();

}
