/*
 * Provides a lazily created shared DAO for sites on top of BaseAuditedDao. It has no ordering or
 * label field and no purgeable list, while purge ids come from the site's own id.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.Site;

import java.util.List;

public class SiteDAO extends BaseAuditedDao<Site> {

    private static SiteDAO mDao;

    private SiteDAO() {
    }

    public static SiteDAO getInstance() {
        if (mDao == null) {
            mDao = new SiteDAO();
        }
        return mDao;
    }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<Site> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(Site purgeable) {
        return purgeable.getId();
    }

    /**
     * Overrides only to call the base findAll, so results are exactly those of the base class.
     */
    @Override
    public List<Site> findAll() throws DatabaseException {
        return super.findAll();
    }
}
