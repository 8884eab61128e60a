/*
 * Provides a lazily created shared DAO for PasswordInfo rows on top of BasePurgeableDao. Both
 * purge hooks return null, so this class supplies no purgeable rows and no ids.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BasePurgeableDao;
import com.seltaren.eezytrace.models.core.PasswordInfo;

import java.util.List;

public class PasswordInfoDAO extends BasePurgeableDao<PasswordInfo> {

    private static PasswordInfoDAO mDao;

    private PasswordInfoDAO() {
    }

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
