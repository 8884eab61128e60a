/*
 * Stores the server id that a record created on the tablet received once it was synchronized.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.BaseCreatedOnTabletBean;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public abstract class BaseSynchronizedDao<T extends BaseCreatedOnTabletBean> extends BaseDao<T>
{
	public T saveSynchronized(final T bean) throws DatabaseException {

		try {
			final UpdateBuilder<T, Object> uBuilder = getDao().updateBuilder();
			// Matches rows by uuid and writes only id_on_server, leaving the other columns and the
			// passed bean unchanged. The updated row count is ignored, so an unknown uuid changes
			// nothing and raises no error.
			uBuilder.where().eq("uuid", bean.getUuid());
			uBuilder.updateColumnValue("id_on_server", bean.getIdOnServer());
			uBuilder.update();
			return bean;
		} catch (final SQLException sqle) {
			throw new DatabaseException(23, "Error during update synchronized bean", sqle);
		}
	}
}
