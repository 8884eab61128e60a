/*
 * Holds the scheduling state of alert parameters, mainly next_run, through one shared instance
 * created lazily. Finds the next upcoming status, the statuses already due, and the status of one
 * parameter. The next and due lookups inner-join AlertParamDAO's active, non-inhibited builder, so
 * statuses of disabled or inhibited parameters are left out. Rows count for server synchronization
 * when they have no server id or carry updated = true. addUpdateColumns writes updated = false
 * into each update it builds, which ties updates and synchronization together.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AlertStatusDAO extends BaseDataDao<AlertStatus> {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AlertStatusDAO mDao;

    private AlertStatusDAO() {
    }

    public static AlertStatusDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertStatusDAO();
        }
        return mDao;
    }

    /**
     * Query builder of alertStatus without alertParam
     */
    public QueryBuilder<AlertStatus, Object> getWithoutAlertParamQueryBuilder() throws DatabaseException {
        QueryBuilder<AlertStatus, Object> result;
        try {
            QueryBuilder<AlertStatus, Object> builder = getDao().queryBuilder();
            // AlertParamDAO left-joins this builder in findWithoutAlertStatus, where the IS NULL
            // condition keeps parameters that have no status.
            builder.where().isNull("alert_param_id");
            result = builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertStatus.", sqle);
        }
        return result;
    }

    /**
     * Search alertStatus by alertParam
     */
    public AlertStatus findByAlertParam(AlertParam alertParam) throws DatabaseException {
        AlertStatus result;
        try {
            QueryBuilder<AlertStatus, Object> builder = getDao().queryBuilder();
            Where<AlertStatus, Object> where = builder.where();
            where.eq("alert_param_id", alertParam.getId());
            // Returns null when the parameter has no status. If several statuses share the
            // parameter, only the first row the database returns is given.
            result = builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertStatus", sqle);
        }
        return result;
    }

    /**
     * Search alertStatus with the smallest nextRun not before currentDate
     */
    public AlertStatus getNextAlertStatus(Date currentDate) throws DatabaseException {
        AlertStatus result;
        try {
            QueryBuilder<AlertStatus, Object> builder = getDao().queryBuilder();
            // ge makes the boundary inclusive, so a status due exactly at currentDate is returned.
            // The ascending sort and queryForFirst then pick the earliest upcoming run: with runs
            // 5 and 20 minutes after currentDate, the 5-minute one wins.
            builder.where().ge("next_run", currentDate);
            builder.join(AlertParamDAO.getInstance().getActiveInhibitQueryBuilder());
            builder.orderBy("next_run", true);
            result = builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD,
                    "Error during search smaller NextRun", sqle);
        }
        return result;
    }

    /**
     * Return alertStatus whose next run is at or before runDate
     */
    public List<AlertStatus> findToRun(Date runDate) throws DatabaseException {
        List<AlertStatus> result;
        try {
            QueryBuilder<AlertStatus, Object> builder = getDao().queryBuilder();
            // le includes runs due exactly at runDate. The ascending sort lists the most overdue
            // statuses first, and the list is empty when nothing is due.
            builder.where().le("next_run", runDate);
            builder.join(AlertParamDAO.getInstance().getActiveInhibitQueryBuilder());
            builder.orderBy("next_run", true);
            result = builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_STANDARD,
                    "Error during search alertStatus to run", sqle);
        }
        return result;
    }

    /**
     * Return list of alert status to sync with server
     *
     * @return list of alert status to sync with server
     */
    public List<AlertStatus> findToSynchronize(long max) throws DatabaseException {
        List<AlertStatus> result;
        try {
            QueryBuilder<AlertStatus, Object> qBuilder = getDao().queryBuilder();
            Where<AlertStatus, Object> where = qBuilder.where();
            Where<AlertStatus, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<AlertStatus, Object> whereIdServerZero = where.eq("idOnServer", 0);
            // Three clauses are ORed: no server id yet (null or 0), or flagged updated = true.
            // Unlike the alert-event-user sync, no join filters these rows, and limit(max) caps
            // each batch.
            Where<AlertStatus, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            qBuilder.limit(max);

            result = qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertStatus", sqle);
        }

        return result;
    }

    /**
     * Count of alert status to sync with server
     *
     * @return number of alert status to sync with server
     */
    public long countToSynchronize() throws DatabaseException {
        long result;
        try {
            QueryBuilder<AlertStatus, Object> qBuilder = getDao().queryBuilder();
            Where<AlertStatus, Object> where = qBuilder.where();
            Where<AlertStatus, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<AlertStatus, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<AlertStatus, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);

            // Uses the same OR conditions without the limit, so the count covers every pending row
            // and must stay in step with findToSynchronize.
            result = qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertStatus", sqle);
        }

        return result;
    }

    @Override
    protected UpdateBuilder<AlertStatus, Object> addUpdateColumns(UpdateBuilder<AlertStatus, Object> uBuilder, AlertStatus bean) throws SQLException {
        // Forces updated = false into each update statement built here. A saved status then drops
        // out of the updated = true branch of both sync queries until the flag is set again.
        uBuilder.updateColumnValue("updated", false);

        return uBuilder;
    }
}
