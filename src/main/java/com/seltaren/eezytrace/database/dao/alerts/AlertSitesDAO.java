/*
 * Gives access to rows linking alert parameters to sites through one shared instance created
 * lazily. Looks up the single active, non-inhibited link between one parameter and one site. Any
 * SQLException is rethrown as a DatabaseException with code DATABASE_SEARCH.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertSites;
import com.seltaren.eezytrace.models.core.Site;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AlertSitesDAO extends BaseAuditedDao<AlertSites> {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AlertSitesDAO mDao;

    public static AlertSitesDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertSitesDAO();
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
    public List<AlertSites> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(AlertSites purgeable) {
        return null;
    }

    public AlertSites findByAlertParamAndSite(AlertParam alertParam, Site site) throws DatabaseException {
        AlertSites result;
        try {
            QueryBuilder<AlertSites, Object> builder = getDao().queryBuilder();
            // Four clauses are pushed, and and(4) merges them all with AND. queryForFirst then
            // returns null when the site has no active, non-inhibited link to the parameter, or
            // only the first row when several links exist.
            Where<AlertSites, Object> where = builder.where();
            where.eq("alert_param_id", alertParam.getId());
            where.eq("site_id", site.getId());
            where.eq("active", true);
            where.eq("inhibit", false);
            where.and(4);
            result = builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search AlertSite with AlertParam/Site and active true, inhibit false",
                    sqle);
        }

        return result;
    }
}
