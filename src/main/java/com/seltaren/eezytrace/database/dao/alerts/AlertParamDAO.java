/*
 * Builds ORMLite queries over alert parameters through one shared instance created lazily. Most
 * builders require active = true and inhibit = false. The profile variants add a code_type clause
 * chosen by the alert type's label, left-join alert events for reminder types, and inner-join
 * AlertsNotificationDAO's builder for the given profile or for other profiles. Builders from
 * AlertStatusDAO and AlertEventDAO are joined the same way, so conditions spread across DAOs are
 * ANDed together into one statement. Each SQLException is rethrown as a DatabaseException with
 * code DATABASE_SEARCH.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.enums.alerts.EnumAlertType;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AlertParamDAO extends BaseAuditedDao<AlertParam> {
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static AlertParamDAO mDao;

	private AlertParamDAO() {
	}

	public static AlertParamDAO getInstance() {
		if (mDao == null) {
			mDao = new AlertParamDAO();
		}
		return mDao;
	}

	@Override
	public List<AlertParam> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(AlertParam purgeable) {
		// A parameter is purged by its own entity id.
		return purgeable.getId();
	}

	@Override
	protected String getOrberByFieldName() {
		// Field name the base class uses when it orders these rows.
		return "code_type";
	}

	@Override
	protected String getLabelFieldName() {
		return null;
	}

	/**
	 * Select Alert with no AlertStatus
	 *
	 * @return list of alertParam
	 */
	public List<AlertParam> findWithoutAlertStatus() throws DatabaseException {
		List<AlertParam> result;
		try {
			QueryBuilder<AlertParam, Object> builder = getActiveInhibitQueryBuilder();
			// Left-joins the status builder, whose where requires alert_param_id IS NULL. Its
			// condition is ANDed into the statement, so it selects parameters for which no status
			// row links back.
			builder.leftJoin(AlertStatusDAO.getInstance().getWithoutAlertParamQueryBuilder());
			result = builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertParam without alertStatus", sqle);
		}
		return result;
	}

	/**
	 * Select updated Alert
	 *
	 * @return list of alertParam
	 */
	public List<AlertParam> findUpdated() throws DatabaseException {
		List<AlertParam> result;
		try {
			QueryBuilder<AlertParam, Object> builder = getActiveInhibitQueryBuilder();
			// The updated = true condition is set through builder.where() before the query runs.
			builder.where().eq("updated", true);
			result = builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertParam updated", sqle);
		}
		return result;
	}

	public QueryBuilder<AlertParam, Object> getActiveInhibitQueryBuilder() throws DatabaseException {
		QueryBuilder<AlertParam, Object> result;
		try {
			QueryBuilder<AlertParam, Object> builder = getDao().queryBuilder();
			// and(2) merges the two flags into one clause. AlertStatusDAO joins this builder so
			// that only statuses of active, non-inhibited parameters are returned.
			Where<AlertParam, Object> where = builder.where();
			where.eq("active", true);
			where.eq("inhibit", false);
			where.and(2);
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search hourly AlertParam", sqle);
		}
		return result;
	}

	public QueryBuilder<AlertParam, Object> getQueryBuilderByProfileAndSection(Profile profile,
																			   Section section, EnumAlertType enumAlertType) throws DatabaseException {
		QueryBuilder<AlertParam, Object> result;
		try {
			QueryBuilder<AlertParam, Object> builder = getDao().queryBuilder();
			Where<AlertParam, Object> where = builder.where();
			where.eq("active", true);
			where.eq("inhibit", false);
			// Pushes a third clause, a code_type match, only for the two labels
			// addConditionsStillValid recognizes. and(3) then merges active, inhibit and that
			// clause, so the alert type must carry one of those two labels.
			addConditionsStillValid(builder, where, profile, true, section, enumAlertType);

			where.and(3);
			// Inner join, so only parameters with a matching row in the notification builder that
			// AlertsNotificationDAO builds for this profile are returned.
			builder.join(AlertsNotificationDAO.getInstance().getQueryBuilderByProfile(profile));
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search hourly AlertParam", sqle);
		}
		return result;
	}

	private void addConditionsStillValid(QueryBuilder<AlertParam, Object> builder,
										 Where<AlertParam, Object> where, Profile profile, boolean onlyProfile,
										 Section section, EnumAlertType enumAlertType) throws DatabaseException, SQLException {
		// A null label, or any label other than the two below, pushes no clause and adds no join.
		// PARAMETERIZED.MESSAGE adds only a code_type filter, while REMINDER.TYPE.RECORD also
		// left-joins alert events.
		if (enumAlertType.getLabel() != null) {
			if (enumAlertType.getLabel().equals("PARAMETERIZED.MESSAGE")) {
				parameterizedMessageAlertEventDisplayConditions(where);
			} else if (enumAlertType.getLabel().equals("REMINDER.TYPE.RECORD")) {
				reminderTRAlertEventDisplayConditions(builder, where, profile, onlyProfile, section);
			}
		}
	}

	private void parameterizedMessageAlertEventDisplayConditions(
			Where<AlertParam, Object> where) throws DatabaseException, SQLException {
		where.eq("code_type", "PARAMETERIZED.MESSAGE");
	}

	private void reminderTRAlertEventDisplayConditions(QueryBuilder<AlertParam, Object> builder,
													   Where<AlertParam, Object> where, Profile profile, boolean onlyProfile,
													   Section section) throws DatabaseException, SQLException {
		where.eq("code_type", "REMINDER.TYPE.RECORD");
		// A left join keeps parameters that have no matching event row. The conditions of the
		// AlertEventDAO builder, built from the profile, section and onlyProfile flag, are still
		// ANDed into the statement.
		builder.leftJoin(AlertEventDAO.getInstance()
				.getQueryBuilderWithTypeRecordRelation(profile, section, onlyProfile));
	}

	public QueryBuilder<AlertParam, Object> getQueryBuilderByOtherProfile(Profile profile,
																		  Section section, EnumAlertType enumAlertType) throws DatabaseException {
		QueryBuilder<AlertParam, Object> result;
		try {
			QueryBuilder<AlertParam, Object> builder = getDao().queryBuilder();
			Where<AlertParam, Object> where = builder.where();
			where.eq("active", true);
			where.eq("inhibit", false);
			// Builds the same clauses as getQueryBuilderByProfileAndSection, including the
			// reminder join for the given profile. Only the notification join differs: it uses
			// AlertsNotificationDAO's builder for other profiles.
			addConditionsStillValid(builder, where, profile, true, section, enumAlertType);

			where.and(3);
			builder.join(AlertsNotificationDAO.getInstance().getQueryBuilderByOtherProfile(profile));
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search hourly AlertParam", sqle);
		}
		return result;
	}

	/**
	 * Return query builder to get alerts with a type of frequence
	 *
	 * @return queryBuilder of alertParam
	 */
	public QueryBuilder<AlertParam, Object> getQueryBuilderByFrequence(
			EnumAlertsFrequency alertsFrequency) throws DatabaseException {
		QueryBuilder<AlertParam, Object> result;
		try {
			QueryBuilder<AlertParam, Object> builder = getDao().queryBuilder();
			// Three clauses are pushed in turn, and and(3) merges them into active = true AND
			// inhibit = false AND frequency equal to the given enum value.
			Where<AlertParam, Object> where = builder.where();
			where.eq("active", true);
			where.eq("inhibit", false);
			where.eq("frequency", alertsFrequency);
			where.and(3);
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertParam by frequence", sqle);
		}
		return result;
	}
}
