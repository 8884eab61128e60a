/*
 * Looks up icons by name and tracks which ones still have to be downloaded, through one lazily
 * created instance. countToDownloadIcon and findToDownloadIcon share the same filter, rows whose
 * downloaded flag is false. A caller can size the work first and then fetch it in limited batches.
 * downloaded records completion on the object and saves it through createOrUpdate, which removes
 * it from both queries.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class IconDAO extends BaseActivatedDao<Icon> {

	private static IconDAO mDao;
	
	private IconDAO() {
	}
	
	public static IconDAO getInstance() {
		if (mDao == null) {
			mDao = new IconDAO();
		}
		return mDao;
	}

	
	/**
	 * Returns the first icon with this exact name, or null; SQL errors become DatabaseException
	 * code 20 naming the entity class.
	 */
	public Icon findByName(String name) throws DatabaseException {
		try {
			return getDao().queryBuilder().where().eq("name", name).queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(20, "Error during search bean : " + getEntityClass(), sqle);
		}
	}
	
	@Override
	protected String getOrberByFieldName() {
		return null;
	}

	@Override
	public List<Icon> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(Icon purgeable) {
		return null;
	}

	public long countToDownloadIcon() throws DatabaseException {
		try {
			QueryBuilder<Icon, Object> builder = getDao().queryBuilder();
			Where<Icon, Object> where = builder.where();
			where.eq("downloaded", false);
			return builder.countOf();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with icon to download", sqle);
        }
	}	
	
	/**
	 * Same filter as countToDownloadIcon, with at most lLimit rows returned.
	 */
	public List<Icon> findToDownloadIcon(long lLimit) throws DatabaseException {
		try {
			QueryBuilder<Icon, Object> builder = getDao().queryBuilder();
			Where<Icon, Object> where = builder.where();
			where.eq("downloaded", false);
			builder.limit(lLimit);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with icon to download", sqle);
        }
	}	
	
	/**
	 * Changes the given object in place, sets the flag and a timestamp, saves it, and returns the
	 * same instance.
	 */
	public Icon downloaded(Icon i) throws DatabaseException {
		i.setDownloaded(true);
		i.setDownloadDate(new Date());
		createOrUpdate(i);
		return i;
	}
}
