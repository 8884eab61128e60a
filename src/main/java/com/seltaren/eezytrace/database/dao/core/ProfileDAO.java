package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.alerts.AlertNotificationProfilesDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoProfileDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordProfileDAO;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class ProfileDAO extends BaseAuditedDao<Profile> {

    private static ProfileDAO mDao;

    private ProfileDAO() {
    }

    public static ProfileDAO getInstance() {
        if (mDao == null) {
            mDao = new ProfileDAO();
            try {
                // If enabling the cache throws, the trace is printed and the instance is still
                // returned without a cache.
                mDao.getDao().setObjectCache(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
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
    public List<Profile> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(Profile purgeable) {
        return purgeable.getId();
    }

    /**
     * Keeps active profiles whose id is in the distinct profile_id column of the link rows for the
     * given notifications; and(2) joins the IN and active clauses. A profile linked to several of
     * the notifications still appears once, since the outer query reads each profile row once.
     */
    public List<Profile> findByAlertNotifications(Collection<AlertNotifications> alertNotifications) throws DatabaseException {
        try {
            QueryBuilder<Profile, Object> builder = getDao().queryBuilder();
            Where<Profile, Object> where = builder.where();
            where.in("id", AlertNotificationProfilesDAO.getInstance().getQueryBuilderByAlertNotifications(alertNotifications).distinct().selectColumns("profile_id"));
            where.eq("active", true);
            where.and(2);

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search AlertNotificationProfiles by alertNotifications", sqle);
        }
    }

    public QueryBuilder<Profile, Object> getQueryBuilderByTodo(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<Profile, Object> builder = getQueryBuilder();
            Where<Profile, Object> where = builder.where();
            addActiveCondition(where, true);

            builder.join(TodoProfileDAO.getInstance().getQueryBuilderByTodo(todo));

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Profile by todo.", sqle);
        }
    }

    public List<Profile> findByTypeRecordProfileAndTodoProfile(TypeRecord typeRecord, Todo todo) throws DatabaseException {
        try {
            QueryBuilder<Profile, Object> builder = getQueryBuilder();
            Where<Profile, Object> where = builder.where();
            addActiveCondition(where, true);
            builder.join(TypeRecordProfileDAO.getInstance().getQueryBuilderByTypeRecord(typeRecord));
            builder.join(TodoProfileDAO.getInstance().getQueryBuilderByTodo(todo));
            List<Profile> result = builder.query();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search findByTypeRecordProfileAndTodoProfile by typeRecord and todo", sqle);
        }
    }
}
