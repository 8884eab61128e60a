/*
 * Builds ORMLite queries over rows that link alert notifications to profiles, through one shared
 * instance created lazily. Each query starts from getQueryBuilder and calls
 * addActiveCondition(where, true). A clause counter then makes and/or combine exactly as many
 * clauses as were pushed. One method runs its query and returns a list. The others return
 * unexecuted builders, two of them package-private, so other DAOs in this package can join them.
 * Each SQLException is rethrown as a DatabaseException with code DATABASE_SEARCH.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alerts.AlertNotificationProfiles;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.models.core.Profile;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AlertNotificationProfilesDAO extends BaseAuditedDao<AlertNotificationProfiles> {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AlertNotificationProfilesDAO mDao;

    public static AlertNotificationProfilesDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertNotificationProfilesDAO();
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
    public List<AlertNotificationProfiles> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(AlertNotificationProfiles purgeable) {
        return null;
    }

    public List<AlertNotificationProfiles> findByAlertsNotificationAndProfile(AlertNotifications alertNotification, Profile profile)
            throws DatabaseException {
        List<AlertNotificationProfiles> result;
        try {
            QueryBuilder<AlertNotificationProfiles, Object> builder = getQueryBuilder();
            // The two id clauses and the clause from addActiveCondition make three, which and(3)
            // merges. That count holds only while addActiveCondition pushes exactly one clause.
            Where<AlertNotificationProfiles, Object> where = builder.where();
            where.eq("alert_notifications_id", alertNotification.getId());
            where.eq("profile_id", profile.getId());

            addActiveCondition(where, true);

            where.and(3);
            // Returns every matching row, so the list may be empty or hold several links for the
            // same notification and profile.
            result = builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search AlertNotificationProfile by alertNotification and profile.",
                    sqle);
        }

        return result;
    }

    QueryBuilder<AlertNotificationProfiles, Object> getQueryBuilderByProfile(Profile profile) throws DatabaseException {
        QueryBuilder<AlertNotificationProfiles, Object> result;
        try {
            QueryBuilder<AlertNotificationProfiles, Object> builder = getQueryBuilder();
            Where<AlertNotificationProfiles, Object> where = builder.where();
            // The counter starts at one for the clause addActiveCondition will push, and each
            // optional condition adds one.
            int nbAnd = 1;

            if (profile != null) {
                where.eq("profile_id", profile.getId());
                nbAnd++;
            }

            addActiveCondition(where, true);

            // With a null profile only the active clause exists, so no and is applied. With a
            // profile, nbAnd is 2 and and(2) gives profile_id = id AND the active clause.
            if (nbAnd > 1) {
                where.and(nbAnd);
            }
            result = builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search AlertNotificationProfile by profile.",
                    sqle);
        }

        return result;
    }

    QueryBuilder<AlertNotificationProfiles, Object> getQueryBuilderByOtherProfile(Profile profile) throws DatabaseException {
        QueryBuilder<AlertNotificationProfiles, Object> result;
        try {
            QueryBuilder<AlertNotificationProfiles, Object> builder = getQueryBuilder();
            Where<AlertNotificationProfiles, Object> where = builder.where();
            // Uses the same counting scheme as getQueryBuilderByProfile but with profile_id <> id.
            // A null profile leaves only the clause from addActiveCondition, so no profile is
            // excluded.
            int nbAnd = 1;

            if (profile != null) {
                where.ne("profile_id", profile.getId());
                nbAnd++;
            }
            addActiveCondition(where, true);

            if (nbAnd > 1) {
                where.and(nbAnd);
            }

            result = builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search AlertNotificationProfile by others profiles.", sqle);
        }

        return result;
    }

    public QueryBuilder<AlertNotificationProfiles, Object> getQueryBuilderByAlertNotifications(
            Collection<AlertNotifications> alertNotifications) throws DatabaseException {
        QueryBuilder<AlertNotificationProfiles, Object> result;
        try {
            QueryBuilder<AlertNotificationProfiles, Object> builder = getQueryBuilder();
            Where<AlertNotificationProfiles, Object> where = builder.where();
            // Each notification pushes its own alert_notifications_id = id clause. or(nbOr) folds
            // them into one clause only when there are at least two, because a single clause needs
            // no combining.
            int nbOr = 0;
            for (AlertNotifications notifications : alertNotifications) {
                where.eq("alert_notifications_id", notifications.getId());
                nbOr++;
            }

            if (nbOr > 1) {
                where.or(nbOr);
            }

            addActiveCondition(where, true);
            // and(2) pairs the active clause with the single id clause or the OR group. For
            // example, three notifications give (id = a OR id = b OR id = c) AND active. An empty
            // collection skips both combining steps and leaves only the active clause, so the
            // builder is not restricted by notification at all.
            if (nbOr != 0) {
                where.and(2);
            }

            result = builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search AlertNotificationProfiles by alertNotifications",
                    sqle);
        }

        return result;
    }
}
