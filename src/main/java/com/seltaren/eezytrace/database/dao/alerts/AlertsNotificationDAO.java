/*
 * Builds ORMLite query builders that select active alert notifications joined to their
 * notification-profile links, and supplies the per-entity hooks that the audited base DAO reads.
 * One shared instance is created by getInstance on its first call. Both profile methods return a
 * builder that has not been run, so callers can add conditions or execute it. The join condition
 * itself comes from AlertNotificationProfilesDAO.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.models.core.Profile;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AlertsNotificationDAO extends BaseAuditedDao<AlertNotifications> {

    private static AlertsNotificationDAO mDao;

    private AlertsNotificationDAO() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlertsNotificationDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertsNotificationDAO();
        }
        return mDao;
    }

    @Override
    public List<AlertNotifications> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(AlertNotifications purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "code";
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    public QueryBuilder<AlertNotifications, Object> getQueryBuilderByProfile(Profile profile) throws DatabaseException {
        try {

            // Keeps only active notifications, then inner-joins the profile-link builder filtered
            // for this profile; the "anp1" alias names that joined table so later clauses can
            // refer to it.
            QueryBuilder<AlertNotifications, Object> builder = getDao().queryBuilder();
            builder.where().eq("active", true);
            builder.join(AlertNotificationProfilesDAO.getInstance().getQueryBuilderByProfile(profile).setAlias("anp1"));

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertStatus", sqle);
        }
    }

    public QueryBuilder<AlertNotifications, Object> getQueryBuilderByOtherProfile(Profile profile) throws DatabaseException {
        try {

            QueryBuilder<AlertNotifications, Object> builder = getDao().queryBuilder();
            builder.where().eq("active", true);
            // Same shape as the profile query, but the join uses the other-profile link builder
            // and sets no alias on it.
            builder.join(AlertNotificationProfilesDAO.getInstance().getQueryBuilderByOtherProfile(profile));

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertStatus", sqle);
        }
    }

}
