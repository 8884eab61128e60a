/*
 * Reads and updates TabletAlert rows, choosing them by two flags, acknowledged and
 * synchronized_server. Unacknowledged rows are counted or listed for acknowledgement, optionally
 * only for alerts whose severity is not INFO, using AlertDAO's builder as a subquery. Acknowledged
 * rows that are not yet synchronized are counted and fetched in capped batches, saveSynchronized
 * sets synchronized_server on one row, and rows with that flag set are what findPurgeable returns.
 * AlertDAO in turn uses getqueryBuilder here to find alerts that no tablet alert references.
 */
package com.seltaren.eezytrace.database.dao.alert;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class TabletAlertDAO extends BaseAuditedDao<TabletAlert> {

    private static TabletAlertDAO mDao = null;

    private TabletAlertDAO() {
        super();
    }

    public static TabletAlertDAO getInstance() {
        if (mDao == null) {
            mDao = new TabletAlertDAO();
        }
        return mDao;
    }

    @Override
    public List<TabletAlert> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            // Only rows already flagged as synchronized with the server are purgeable; rows not
            // yet synchronized stay whatever their acknowledgement state.
            qBuilder.where().eq("synchronized_server", true);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable TabletAlert",
                    sqle);
        }
    }

    @Override
    protected Object getPurgeableId(TabletAlert purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    /**
     * Counts every TabletAlert row, with no condition.
     */
    public long count() throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    public long countToAcknowledge(final boolean alwaysShow) throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            // Each clause is pushed onto the Where stack and and(3) joins the last three, giving
            // acknowledged = false AND already_show = alwaysShow AND alert_id IN (ids of alerts
            // whose severity is not INFO); the 3 must match the number of clauses pushed before
            // it.
            Where<TabletAlert, Object> where = qBuilder.where();
            where.eq("acknowledged", false);
            where.eq("already_show", alwaysShow);
            where.in("alert_id", AlertDAO.getInstance().getQueryBuilderForImportantAlert().selectColumns("id"));
            where.and(3);
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    /**
     * Same two flags as countToAcknowledge but without the severity subquery, so rows for INFO
     * alerts are counted too.
     */
    public long countAllToAcknowledge(boolean alwaysShow) throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            Where<TabletAlert, Object> where = qBuilder.where();
            where.eq("acknowledged", false);
            where.eq("already_show", alwaysShow);
            where.and(2);
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    /**
     * Lists the rows that countToAcknowledge counts, so the two must keep identical conditions for
     * a count to match its list.
     */
    public List<TabletAlert> findToAcknowledge(final boolean alwaysShow) throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            Where<TabletAlert, Object> where = qBuilder.where();
            where.eq("acknowledged", false);
            where.eq("already_show", alwaysShow);
            where.in("alert_id", AlertDAO.getInstance().getQueryBuilderForImportantAlert().selectColumns("id"));
            where.and(3);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    /**
     * Each call returns a new builder, so the selectColumns that AlertDAO.findPurgeable applies to
     * it does not carry over to another caller.
     */
    public QueryBuilder<TabletAlert, Object> getqueryBuilder(){
        return getDao().queryBuilder();
    }

    /**
     * Filters on id alone; the acknowledged and already_show flags are not checked, and an id with
     * no row gives an empty list.
     */
    public List<TabletAlert> findByIdToAcknowledge(Long id) throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            qBuilder.where().eq("id", id);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    /**
     * Rows waiting for upload are those acknowledged locally but not yet flagged as synchronized.
     */
    public long countToSynchronize() throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            Where<TabletAlert, Object> where = qBuilder.where();
            where.eq("synchronized_server", false);
            where.eq("acknowledged", true);
            where.and(2);
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    public List<TabletAlert> findToSynchronize(final long maxBeans) throws DatabaseException {
        try {
            QueryBuilder<TabletAlert, Object> qBuilder = getDao().queryBuilder();
            Where<TabletAlert, Object> where = qBuilder.where();
            where.eq("synchronized_server", false);
            where.eq("acknowledged", true);
            where.and(2);
            // Caps the batch at maxBeans rows; no order is set, so the database decides which
            // matching rows fill the batch.
            qBuilder.limit(maxBeans);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TabletAlert", sqle);
        }
    }

    /**
     * Runs one UPDATE setting synchronized_server = true for the bean's id inside a transaction on
     * the helper's connection source. The bean passed in is returned as it is: only the database
     * row changes, not the bean's in-memory flag. callInTransaction reports failures from the
     * callable as SQLException, which the catch turns into a DatabaseException.
     */
    public TabletAlert saveSynchronized(final TabletAlert tabletAlert) throws PlatformException {
        try {
            // lancer la transaction
            TransactionManager.callInTransaction(getManager().getHelper().getConnectionSource(),
                    new Callable<TabletAlert>() {
                        @Override
                        public TabletAlert call() throws Exception {
                            UpdateBuilder<TabletAlert, Object> uBuilder = getDao().updateBuilder();
                            // The id condition limits the update to this bean's row; without it,
                            // every TabletAlert would be flagged.
                            uBuilder.where().eq("id", tabletAlert.getId());
                            uBuilder.updateColumnValue("synchronized_server", true);
                            uBuilder.update();
                            return tabletAlert;
                        }
                    });
            return tabletAlert;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during synchronized tabletAlert", sqle);
        }
    }
}
