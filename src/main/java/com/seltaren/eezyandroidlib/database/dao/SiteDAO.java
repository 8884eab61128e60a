/*
 * Data access for sites, served through one lazily created shared instance. It adds no queries of
 * its own and relies on BaseActivatedDao. The order-by field, the purgeable list and the purge id
 * are all returned as null.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.exception.DatabaseException;

import java.util.List;

public class SiteDAO extends BaseActivatedDao<Site> {

	
	private static SiteDAO mDao;
	
	/**
	 * Protected rather than private, so subclasses can still call it.
	 */
	protected SiteDAO(){}
	
	/**
	 * Retrieve singleton instance of Dao.
	 * @return SiteDAO the singleton instance of SiteDAO.
	 */
	public static SiteDAO getInstance(){
		if(mDao == null) mDao = new SiteDAO();
		return mDao;
	}

	
	@Override
	protected String getOrberByFieldName() {
		return null;
	}
	
	@Override
	public List<Site> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(Site purgeable) {
		return null;
	}
}
