/*
 * Builds ORMLite queries over rows that link an alert event to a user, through one shared instance
 * created lazily. Some methods run their query directly. Others return an unexecuted QueryBuilder
 * so that other DAOs can join it, filter it further or query it. Lookups match on the alert
 * event's tablet id and the user's id. The synchronization pair selects rows that have no server
 * id and joins them to AlertEventDAO's getAlreadySynchronizedQueryBuilder, and the two methods
 * must keep identical conditions so the count agrees with the fetched batches. Every SQLException
 * is rethrown as a DatabaseException with code DATABASE_SEARCH.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.core.User;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AlertEventUserDAO extends BaseDataDao<AlertEventUser> {
	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static AlertEventUserDAO mDao;

	private AlertEventUserDAO() {
	}

	public static AlertEventUserDAO getInstance() {
		if (mDao == null) {
			mDao = new AlertEventUserDAO();
		}
		return mDao;
	}

	/**
	 * Find first alertEventUser by alertEvent and user
	 */
	public AlertEventUser findByAlertEventAndUser(AlertEvent alertEvent, User user)
			throws DatabaseException {
		AlertEventUser result;
		try {
			QueryBuilder<AlertEventUser, Object> builder = getDao().queryBuilder();
			// Each eq call pushes a separate clause, and and(2) merges the last two into
			// alert_event_id = ? AND user_id = ?. Without that merge, two loose clauses would
			// remain and ORMLite would refuse to build the statement.
			Where<AlertEventUser, Object> where = builder.where();
			where.eq("alert_event_id", alertEvent.getIdOnTablet());
			where.eq("user_id", user.getId());
			where.and(2);
			// queryForFirst gives the first matching row, or null when this event and user have no
			// link, so callers must handle null.
			result = builder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertEventUser", sqle);
		}
		return result;
	}

	/**
	 * Return query builder of alertEventUser without user, or belonging to
	 * another user and not yet acknowledged
	 *
	 * @return all alert events for others users
	 */
	public QueryBuilder<AlertEventUser, Object> getOtherUserAlertEventWithoutAlertEventUserQueryBuilder(
			User user) throws DatabaseException {
		QueryBuilder<AlertEventUser, Object> result;
		try {
			QueryBuilder<AlertEventUser, Object> builder = getDao().queryBuilder();
			// The ne(...).and().isNull(...) chain forms a single clause, so or(2) joins it with
			// the first isNull, giving user_id IS NULL OR (user_id <> id AND acknowledge_date IS
			// NULL). For user 7, a row owned by user 3 with no acknowledge date matches, while a
			// row owned by user 7 never does.
			Where<AlertEventUser, Object> where = builder.where();
			where.isNull("user_id");
			where.ne("user_id", user.getId()).and().isNull("acknowledge_date");
			where.or(2);
			// Returned without being run, so the caller can join it into another builder or add
			// ordering before querying.
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertEvent", sqle);
		}
		return result;
	}

	/**
	 * Query builder that finds all alertEventUser of the user
	 */
	public QueryBuilder<AlertEventUser, Object> getUserAlertEventQueryBuilder(User user)
			throws DatabaseException {
		QueryBuilder<AlertEventUser, Object> result;
		try {
			QueryBuilder<AlertEventUser, Object> builder = getDao().queryBuilder();
			// A single clause, so no and/or combining is needed; rows with a NULL user_id are
			// excluded because SQL equality never matches NULL.
			Where<AlertEventUser, Object> where = builder.where();
			where.eq("user_id", user.getId());
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertEvent", sqle);
		}
		return result;
	}

	/**
	 * query builder that finds all alertEventUser where AlertEvent is null
	 *
	 * @return query builder
	 */
	public QueryBuilder<AlertEventUser, Object> getWithoutAlertEventQueryBuilder()
			throws DatabaseException {
		QueryBuilder<AlertEventUser, Object> result;
		try {
			QueryBuilder<AlertEventUser, Object> builder = getDao().queryBuilder();
			builder.where().isNull("alert_event_id");
			result = builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search alertEvent", sqle);
		}
		return result;
	}

        /**
         * Return list of alert event users to sync with server
         *
         * @return list of alert event users to sync with server
         */
        public List<AlertEventUser> findToSynchronize(long max) throws DatabaseException {
            List<AlertEventUser> result;
            try {
                QueryBuilder<AlertEventUser, Object> qBuilder = getDao().queryBuilder();
                // isNull and eq each push a clause, and or(a, b) folds them into idOnServer IS
                // NULL OR idOnServer = 0, so a zero id is treated the same as one never stored.
                Where<AlertEventUser, Object> where = qBuilder.where();
                Where<AlertEventUser, Object> whereIdServerNull = where.isNull("idOnServer");
                Where<AlertEventUser, Object> whereIdServerZero = where.eq("idOnServer", 0);
                where.or(whereIdServerNull, whereIdServerZero);
                // Inner join with AlertEventDAO's builder; its conditions are ANDed with the ones
                // above, so a link row is picked only when its alert event also matches that
                // builder.
                qBuilder.join(AlertEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());
                // Caps one batch at max rows; with no ordering set, the database decides which
                // pending rows fill the batch.
                qBuilder.limit(max);

                result = qBuilder.query();
            } catch (SQLException sqle) {
                throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertEvent", sqle);
            }

            return result;
        }

        /**
         * Count of alert event users to sync with server
         *
         * @return number of alert event users to sync with server
         */
        public long countToSynchronize() throws DatabaseException {
            long result;
            try {
                QueryBuilder<AlertEventUser, Object> qBuilder = getDao().queryBuilder();
                Where<AlertEventUser, Object> where = qBuilder.where();
                Where<AlertEventUser, Object> whereIdServerNull = where.isNull("idOnServer");
                Where<AlertEventUser, Object> whereIdServerZero = where.eq("idOnServer", 0);
                where.or(whereIdServerNull, whereIdServerZero);
                qBuilder.join(AlertEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

                // Uses the same conditions and join as findToSynchronize but no limit, so the
                // result is the total pending and may exceed one batch. Changing the filter in one
                // method without the other makes them disagree.
                result = qBuilder.countOf();
            } catch (SQLException sqle) {
                throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search alertEvent", sqle);
            }

            return result;
        }
}
