package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.bean.TabletLastRequest;
import com.seltaren.eezyandroidlib.enumeration.ServiceTabletLastRequest;
import com.seltaren.eezyandroidlib.exception.DatabaseException;

import java.sql.SQLException;

/**
 * Extends BaseDao rather than BaseActivatedDao, so these rows carry no active-flag handling.
 */
public class TabletLastRequestDAO extends BaseDao<TabletLastRequest> {

	private static TabletLastRequestDAO mDao;
	
	private TabletLastRequestDAO(){}
	
	/**
	 * Retrieve singleton instance of Dao.
	 * @return TabletLastRequestDAO the singleton instance of TabletLastRequestDAO.
	 */
	public static TabletLastRequestDAO getInstance(){
		if(mDao == null) mDao = new TabletLastRequestDAO();
		return mDao;
	}

	/**
	 * Get date of last resquest for a given tablet an a given service
	 * @param tablet
	 * @param serviceName
	 * @return TabletLastRequest
	 * @throws DatabaseException
	 */
	public TabletLastRequest findLastRequestDate(Tablet tablet, ServiceTabletLastRequest serviceName) throws DatabaseException {
		try {
			// The Tablet object itself is passed for tablet_id. Returns null if no request was
			// recorded for this tablet and service pair.
			return getDao().queryBuilder().where()
					.eq("service_name", serviceName)
					.and().eq("tablet_id", tablet)
					.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during search Last request of Tablet", sqle);
		}
	}
}
