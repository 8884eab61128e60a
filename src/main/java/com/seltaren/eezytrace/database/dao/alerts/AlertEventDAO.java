/*
 * Builds ORMLite queries over AlertEvent rows for listing, counting and synchronizing events. The
 * user-facing reads start from active events, optionally limited to one section, and join builders
 * from AlertParamDAO, AlertEventUserDAO and AlertEventObjectRelationDAO so that profile, alert
 * type and per-user filters come from those classes. Counts use COUNT(DISTINCT idOnTablet) and
 * lists use distinct(), so rows repeated by a join are counted or returned once. An event is
 * picked for upload when it has no server id (null or 0) or is flagged updated, and the update
 * hook clears that flag.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertType;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AlertEventDAO extends BaseDataDao<AlertEvent> {

    private static AlertEventDAO mDao = null;

    private AlertEventDAO() {
        super();
    }

    public static AlertEventDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertEventDAO();
        }
        return mDao;
    }

    /**
     * Always returns creation_date, so sorting by edited date in findByProfile sorts by creation
     * date, newest first.
     */
    private String getEditedDateFieldName() {
        return "creation_date";
    }

    /**
     * Returns the active events of one alert parameter, so alertParam must be non-null. A non-null
     * expiryDate adds expiry_date <= expiryDate OR (alert_param_id not among the ids selected by
     * AlertParamDAO's INSTANTLY-frequency builder AND instantly = true); a null expiryDate adds
     * nothing.
     */
    public List<AlertEvent> findBeforeExpiryDateAndActive(final AlertParam alertParam, final Date expiryDate)
            throws DatabaseException {
        try {

            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();
            Where<AlertEvent, Object> where = qBuilder.where();

            where.eq("alert_param_id", alertParam.getId());
            where.eq("active", true);
            int nbAnd = 2;
            if (expiryDate != null) {
                where.le("expiry_date", expiryDate);
                // nbAnd counts top-level clauses. The expiry clause is pushed, then and(2) joins
                // the notIn and instantly clauses into one, and or(2) ORs that pair with the
                // expiry clause, leaving a single group. The final and(nbAnd) therefore joins 3
                // clauses: param, active and that group.
                nbAnd++;
                where.notIn("alert_param_id",
                        AlertParamDAO.getInstance().getQueryBuilderByFrequence(EnumAlertsFrequency.INSTANTLY).selectColumns("id"));
                where.eq("instantly", true);
                where.and(2);
                where.or(2);
            }
            where.and(nbAnd);

            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertEvent before expiryDate And active", sqle);
        }
    }

    /**
     * Counts distinct active events, limited to the section when it is non-null. It left-joins
     * AlertParamDAO's builder for the section and alert type, with a null profile, and
     * AlertEventUserDAO's without-alert-event builder. The ae1 alias set here is the name the raw
     * COUNT expression refers to, so the two must stay in sync.
     */
    public long countBySectionWithoutAlertEventUser(final Section section, final EnumAlertType enumAlertType)
            throws DatabaseException {
        try {
            String alias = "ae1";
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder().setAlias(alias);

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);

            int nbAnd = 1;
            // A null section skips the section filter here, but null is still passed on to
            // AlertParamDAO's builder.
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }

            where.and(nbAnd);

            // Join sur alert param
            qBuilder.leftJoin(
                    AlertParamDAO.getInstance().getQueryBuilderByProfileAndSection(null, section, enumAlertType));

            qBuilder.leftJoin(AlertEventUserDAO.getInstance().getWithoutAlertEventQueryBuilder());
             return qBuilder.countOf("DISTINCT("+alias+".idOnTablet)");
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEvent by section without alertEventSection", sqle);
        }
    }

    /**
     * Returns the first active event in the given section that shares this event's idOnTablet, or
     * null when none matches; both arguments must be non-null because their getters are called
     * directly.
     */
    public AlertEvent isOnCurrentSectionAndActive(final AlertEvent alertEvent, final Section section)
            throws DatabaseException {
        try {
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);
            where.eq("idOnTablet", alertEvent.getIdOnTablet());
            where.eq("section_id", section.getId());
            where.and(3);

            return qBuilder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search if alertEvent is on current section and alertEvent is active", sqle);
        }
    }

    /**
     * Lists distinct active events for the user's profile, optionally limited to one section, by
     * inner-joining AlertParamDAO's builder for profile, section and alert type; user must be
     * non-null. When conditions is null, no sort, offset or limit is applied.
     */
    public List<AlertEvent> findByProfile(final User user, final Section section,
            final EnumAlertType enumAlertType, final QueryCondition conditions) throws DatabaseException {
        try {

            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);

            // With a section, the active and section clauses are AND-ed; without one, the single
            // active clause needs no combining.
            if (section != null) {
                where.eq("section_id", section.getId());
                where.and(2);
            }
            // Join sur alert param
            qBuilder.join(AlertParamDAO.getInstance().getQueryBuilderByProfileAndSection(user.getProfile(), section,
                    enumAlertType));

            if (conditions != null && conditions.isSortByEditedDate() && getEditedDateFieldName() != null
                    && !getEditedDateFieldName().isEmpty()) {
                qBuilder.orderByRaw(getEditedDateFieldName() + " DESC");
            }

            if (conditions != null) {
                // In SQL, LIMIT and OFFSET apply after DISTINCT, so the paging window counts
                // distinct events, not joined rows.
                setOffsetLimit(qBuilder, conditions.getOffset(), conditions.getLimit());
            }

            qBuilder.distinct();

            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEvent by section without alertEventSection", sqle);
        }
    }

    /**
     * Count form of findByProfile, with no paging or sorting. COUNT(DISTINCT
     * alert_event.idOnTablet) counts each event once even when the join yields several rows for
     * it. No alias is set on this builder, so the raw expression names the table alert_event.
     */
    public long countByProfile(final User user, final Section section, final EnumAlertType enumAlertType)
            throws DatabaseException {
        try {
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);

            if (section != null) {
                where.eq("section_id", section.getId());
                where.and(2);
            }
            // Join sur alert param
            qBuilder.join(AlertParamDAO.getInstance().getQueryBuilderByProfileAndSection(user.getProfile(), section,
                    enumAlertType));

            return qBuilder.countOf("DISTINCT(alert_event.idOnTablet)");
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEvent by section without alertEventSection", sqle);
        }
    }

    /**
     * Like findByProfile, but leaves out events whose idOnTablet appears in the alert_event_id
     * column selected from AlertEventUserDAO's builder for this user. nbAnd starts at 2 for active
     * plus that NOT IN and becomes 3 with a section; e.g. events 5, 6 and 7, where the user's
     * builder selects 6, give 5 and 7.
     */
    public List<AlertEvent> findByProfileWithoutAlertEventUser(final User user, final Section section,
            final EnumAlertType enumAlertType) throws DatabaseException {
        try {

            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);

            where.notIn("idOnTablet",
                    AlertEventUserDAO.getInstance().getUserAlertEventQueryBuilder(user).selectColumns("alert_event_id"));
            int nbAnd = 2;
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }

            where.and(nbAnd);

            // Join sur alert param
            qBuilder.join(AlertParamDAO.getInstance().getQueryBuilderByProfileAndSection(user.getProfile(), section,
                    enumAlertType));

            qBuilder.distinct();
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEvent by section without alertEventSection", sqle);
        }
    }

    /**
     * Count form of findByProfileWithoutAlertEventUser, built from the same clauses, so the two
     * must change together for counts to match lists.
     */
    public long countByProfileWithoutAlertEventUser(final User user, final Section section,
            final EnumAlertType enumAlertType) throws DatabaseException {
        try {
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);

            where.notIn("idOnTablet",
                    AlertEventUserDAO.getInstance().getUserAlertEventQueryBuilder(user).selectColumns("alert_event_id"));

            int nbAnd = 2;
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }

            where.and(nbAnd);

            // Join sur alert param
            qBuilder.join(AlertParamDAO.getInstance().getQueryBuilderByProfileAndSection(user.getProfile(), section,
                    enumAlertType));

            return qBuilder.countOf("DISTINCT(alert_event.idOnTablet)");
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEvent by section without alertEventSection", sqle);
        }
    }

    /**
     * Returns a builder, without running it, aliased ae2 and left-joined to TYPE_RECORD object
     * relations: those for the given profile when onlyProfile is true, otherwise those from the
     * other-profile variant. SQLException escapes directly as well as DatabaseException, so
     * callers handle both.
     */
    public QueryBuilder<AlertEvent, Object> getQueryBuilderWithTypeRecordRelation(final Profile profile,
            final Section section, final boolean onlyProfile) throws DatabaseException, SQLException {
        QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder().setAlias("ae2");

        if (onlyProfile) {
            qBuilder.leftJoin(
                    AlertEventObjectRelationDAO.getInstance().getQueryBuilderForTypeRecord(profile, section));
        } else {
            qBuilder.leftJoin(AlertEventObjectRelationDAO.getInstance()
                    .getQueryBuilderForTypeRecordAndOtherProfile(profile, section));
        }

        return qBuilder;
    }

    /**
     * Counts distinct active events for the session's current section, read from
     * SessionApplication rather than passed in. A null session section drops the section filter
     * and passes null to AlertParamDAO. AlertEventUserDAO's builder is left-joined, while the
     * other-profile parameter builder is inner-joined, so only events with a matching parameter
     * are counted.
     */
    public long countByOtherProfile(final User user, final EnumAlertType enumAlertType) throws DatabaseException {
        try {
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();

            Where<AlertEvent, Object> where = qBuilder.where();
            where.eq("active", true);

            int nbAnd = 1;
            if (SessionApplication.getInstance().getSection() != null) {
                where.eq("section_id", SessionApplication.getInstance().getSection().getId());
                nbAnd++;
            }

            where.and(nbAnd);

            qBuilder.leftJoin(AlertEventUserDAO.getInstance().getOtherUserAlertEventWithoutAlertEventUserQueryBuilder(
                    user));
            // Join sur alert param
            qBuilder.join(AlertParamDAO.getInstance().getQueryBuilderByOtherProfile(user.getProfile(),
                    SessionApplication.getInstance().getSection(), enumAlertType));

            return qBuilder.countOf("DISTINCT(alert_event.idOnTablet)");
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEvent by section without alertEventSection", sqle);
        }
    }

    /**
     * Events waiting for upload are those never sent (idOnServer null or 0) or changed since
     * (updated = true), capped at max rows with no order set.
     */
    public List<AlertEvent> findToSynchronize(final long max) throws DatabaseException {
        try {
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();
            Where<AlertEvent, Object> where = qBuilder.where();
            // isNull and eq each push a clause and return the same Where, so the three variables
            // hold one object. or(...) with three arguments ORs the last three clauses, giving
            // idOnServer IS NULL OR idOnServer = 0 OR updated = true.
            Where<AlertEvent, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<AlertEvent, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<AlertEvent, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            qBuilder.limit(max);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertEvent", sqle);
        }
    }

    /**
     * Keeps the same three-way OR as findToSynchronize, so the count equals the total that
     * successive batches can fetch.
     */
    public long countToSynchronize() throws DatabaseException {
        try {
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();
            Where<AlertEvent, Object> where = qBuilder.where();
            Where<AlertEvent, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<AlertEvent, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<AlertEvent, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            long toSynchronize = qBuilder.countOf();

            return toSynchronize;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertEvent", sqle);
        }
    }

    /**
     * Adds updated = false to each update builder passed to this hook, so a saved event leaves the
     * upload set unless its idOnServer is still null or 0.
     */
    @Override
    protected UpdateBuilder<AlertEvent, Object> addUpdateColumns(final UpdateBuilder<AlertEvent, Object> uBuilder,
            final AlertEvent bean) throws SQLException {
        uBuilder.updateColumnValue("updated", false);
        return uBuilder;
    }

    /**
     * Selects events with a positive idOnServer, the complement of the never-sent part of
     * findToSynchronize (null or 0); events with a negative idOnServer fall in neither set.
     */
    public QueryBuilder<AlertEvent, Object> getAlreadySynchronizedQueryBuilder() throws DatabaseException {
        try {
            // AlertEvent avec un ID External > 0
            QueryBuilder<AlertEvent, Object> qBuilder = getDao().queryBuilder();
            Where<AlertEvent, Object> where = qBuilder.where();

            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(2);

            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertEvent", sqle);
        }
    }

}
