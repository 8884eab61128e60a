/*
 * Gives PasswordInfo rows a single lazily created DAO on top of BasePurgeableDao, adding no
 * queries of its own.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.PasswordInfo;
import com.seltaren.eezyandroidlib.exception.DatabaseException;

import java.util.List;

public class PasswordInfoDAO extends BasePurgeableDao<PasswordInfo> {

	private static PasswordInfoDAO mDao;
	
	private PasswordInfoDAO() {
	}
	
	/**
	 * Creates the instance on first call and returns it afterwards.
	 */
	public static PasswordInfoDAO getInstance() {
		if (mDao == null) {
			mDao = new PasswordInfoDAO();
		}
		return mDao;
	}
	
	@Override
	public List<PasswordInfo> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(PasswordInfo purgeable) {
		return null;
	}

}
