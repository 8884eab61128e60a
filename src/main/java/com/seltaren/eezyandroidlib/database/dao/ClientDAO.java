/*
 * Lazily created single instance that gives the inherited BaseDao operations for Client records.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezytrace.models.core.Client;

public class ClientDAO extends BaseDao<Client>
{

	private static ClientDAO	mDao	= null;

	private ClientDAO() {}

	public static ClientDAO getInstance() {
		if (mDao == null) {
			mDao = new ClientDAO();
		}
		return mDao;
	}

}
