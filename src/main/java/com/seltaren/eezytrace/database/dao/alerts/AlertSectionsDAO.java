/*
 * Gives access to rows linking alert parameters to sections through one shared instance created
 * lazily. Builds the query for the sections of one parameter that are active and not inhibited.
 * The builder is returned unexecuted, so callers can join it or run it, and any SQLException is
 * rethrown as a DatabaseException with code DATABASE_SEARCH.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertSections;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AlertSectionsDAO extends BaseAuditedDao<AlertSections> {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AlertSectionsDAO mDao;

    public static AlertSectionsDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertSectionsDAO();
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
    public List<AlertSections> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(AlertSections purgeable) {
        return null;
    }

    /**
     * Return queryBuilder of alertSections
     *
     * @return queryBuilder of alertSection
     */
    public QueryBuilder<AlertSections, Object> getQueryBuilderByAlertParam(AlertParam alertParam)
            throws DatabaseException {
        QueryBuilder<AlertSections, Object> result;

        try {
            QueryBuilder<AlertSections, Object> builder = getDao().queryBuilder();
            // Three eq clauses are pushed, and and(3) merges them into alert_param_id = id AND
            // active = true AND inhibit = false. A section link that is inactive, or active but
            // inhibited, is therefore left out.
            Where<AlertSections, Object> where = builder.where();
            where.eq("alert_param_id", alertParam.getId());
            where.eq("active", true);
            where.eq("inhibit", false);
            where.and(3);
            result = builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search AlertSections by alertParam", sqle);
        }

        return result;
    }
}
