/*
 * Gives each entity DAO the common find, save, delete and refresh operations, and reaches the
 * ORMLite DAO through the manager singleton on every call. The entity class is recovered by
 * reflection from the subclass's generic superclass. Every SQLException is rethrown as a
 * DatabaseException that carries a code and the entity class.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.database.EezyDatabaseManager;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.log.Logger;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract class BaseDao<T extends IEezyBean>
{
	/**
	 * Static, so every DAO shares it; each constructor reassigns it, so it is named after the most
	 * recently created DAO class.
	 */
	protected static Logger mLogger;

	protected EezyDatabaseManager getManager() {
		return EezyDatabaseManager.getInstance();
	}

	public Dao<T, Object> getDao() {
		return getManager().getDAO(getEntityClass());
	}

	protected BaseDao() {
		super();

		mLogger = Logger.getLogger(getClass());
	}

	protected Class<T> getEntityClass() {

		// Reads the first type argument of the direct superclass, so ClientDAO extends
		// BaseDao<Client> yields Client; a class whose superclass has no type arguments fails this
		// cast.
		final ParameterizedType t = (ParameterizedType) this.getClass().getGenericSuperclass();
		return (Class<T>) t.getActualTypeArguments()[0];
	}

	public T findById(final Object id) throws DatabaseException {

		try {
			return getDao().queryForId(id);
		} catch (final SQLException sqle) {
			throw new DatabaseException(20, "Error during search bean : " + getEntityClass(), sqle);
		}
	}

	public List<T> findByFieldValues(final Map<String, Object> fieldValues) throws DatabaseException {

		try {
			return getDao().queryForFieldValues(fieldValues);
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search bean : " + getEntityClass(), sqle);
		}
	}

	public List<T> findAll() throws DatabaseException {
		try {

			return getDao().queryForAll();
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search bean : " + getEntityClass(), sqle);
		}
	}

	public T findFirst() throws DatabaseException
	{
		try {
			// Runs an unrestricted prepared query; ORMLite returns the first row, or null when the
			// table is empty.
			return getDao().queryForFirst(getDao().queryBuilder().prepare());
		} catch (final SQLException sqle) {
			throw new DatabaseException(24, "Error during search bean : " + getEntityClass(), sqle);
		}
	}

	public T createOrUpdate(final T bean) throws DatabaseException {

		try {
			final Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(bean);
			// Zero changed lines counts as a failure even without an SQL error, so a returned bean
			// has been written.
			if (status.getNumLinesChanged() == 0) {
				throw new DatabaseException(22, "No data changed");
			}

			return bean;
		} catch (final SQLException sqle) {
			throw new DatabaseException(22, "Error during create or update bean : " + getEntityClass(), sqle);
		}
	}

	public boolean delete(final T bean) throws DatabaseException {

		try {
			final int nbRow = getDao().delete(bean);
			// Returns true when at least one row was removed; a bean that isn't stored gives false
			// rather than an exception.
			return nbRow > 0;
		} catch (final SQLException sqle) {
			throw new DatabaseException(21, "Error during delete bean : " + getEntityClass(), sqle);
		}
	}

	public boolean delete(final List<T> beans) throws DatabaseException {

		try {
			final int nbRow = getDao().delete(beans);
			return nbRow > 0;
		} catch (final SQLException sqle) {
			throw new DatabaseException(21, "Error during delete beans : " + getEntityClass(), sqle);
		}
	}

	public T refresh(final T bean) throws DatabaseException {

		try {
			final int nbRow = getDao().refresh(bean);
			// When no row matches the bean's id, the record no longer exists, and this is reported
			// as an error instead of returning the stale bean.
			if (nbRow == 0) {
				throw new DatabaseException(22, "No data changed");
			}
			return bean;
		} catch (final SQLException sqle) {
			throw new DatabaseException(21, "Error during refresh bean : " + getEntityClass(), sqle);
		}

	}
}
