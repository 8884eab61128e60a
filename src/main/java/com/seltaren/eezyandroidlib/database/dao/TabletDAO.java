package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton DAO for Tablet.
 */
public class TabletDAO extends BaseActivatedDao<Tablet> {
	
	private static TabletDAO mDao;
	
	private TabletDAO(){}
	
	/**
	 * Retrieve singleton instance of Dao.
	 * @return TabletDAO the singleton instance of TabletDAO.
	 */
	public static TabletDAO getInstance(){
		if(mDao == null) mDao = new TabletDAO();
		return mDao;
	}
	
	/**
	 * Get Tablet of a gien Serial Number
	 * @param serialTablet, Serial Number of the tablet
	 * @return
	 * @throws DatabaseException
	 */
	public Tablet findBySerialNumber(Object serialTablet) throws DatabaseException {
		try {
			QueryBuilder<Tablet,Object> builder = getDao().queryBuilder();
			builder.where().eq("serialnumber",serialTablet);
			return builder.queryForFirst();
		}
		catch(SQLException sqle){
			throw new DatabaseException(24,
					"Error during search Site of Tablet",sqle);
		}
	}

	@Override
	protected String getOrberByFieldName() {
		// Field name handed to the base class for ordering.
		return "serialnumber";
	}

	@Override
	public List<Tablet> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(Tablet purgeable) {
		return null;
	}

}
