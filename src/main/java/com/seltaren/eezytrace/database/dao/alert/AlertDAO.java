/*
 * Builds ORMLite queries over Alert rows: a purge search that keeps any alert still referenced by
 * a tablet alert, and a reusable query for alerts whose severity is not INFO, which TabletAlertDAO
 * embeds as a subquery. A single instance is created on the first getInstance call and shared
 * after that. The base class is given the label column both for ordering and as the label field.
 */
package com.seltaren.eezytrace.database.dao.alert;

import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alert.Alert;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AlertDAO extends BaseAuditedDao<Alert> {

    private static AlertDAO mDao = null;

    private AlertDAO() {
        super();
    }

    public static AlertDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertDAO();
        }
        return mDao;
    }

    @Override
    public List<Alert> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Alert, Object> qBuilder = getDao().queryBuilder();
            // The subquery selects the alert_id column of TabletAlert rows, so an alert is
            // purgeable only while no tablet alert points at it; e.g. alerts 1, 2 and 3 with
            // tablet alerts on 1 and 3 yield alert 2 only.
            qBuilder.where().notIn("id",
                    TabletAlertDAO.getInstance().getqueryBuilder().selectColumns("alert_id"));
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable Alert", sqle);
        }
    }

    public QueryBuilder<Alert, Object> getQueryBuilderForImportantAlert() throws DatabaseException {
        try {
            QueryBuilder<Alert, Object> qBuilder = getDao().queryBuilder();
            // The builder is returned without running, so callers can narrow it with selectColumns
            // and use it as an IN subquery; only INFO severity is excluded.
            qBuilder.where().ne("severity", EnumSeverity.INFO);
            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable Alert", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(Alert purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
    }

}
