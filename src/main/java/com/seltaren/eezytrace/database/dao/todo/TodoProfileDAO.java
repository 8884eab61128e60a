package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoProfile;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoProfileDAO extends BaseAuditedDao<TodoProfile> {

    /**
     * Shared instance, created by the first getInstance call and reused afterwards.
     */
    private static TodoProfileDAO sDao = null;

    public static TodoProfileDAO getInstance() {
        if (sDao == null) {
            sDao = new TodoProfileDAO();
        }
        return sDao;
    }


    /**
     * Null: this DAO names no field to order by.
     */
    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    /**
     * Null: this DAO names no label field.
     */
    @Override
    protected String getLabelFieldName() {
        return null;
    }

    /**
     * Returns null rather than a list, so callers of findPurgeable on this DAO receive null.
     */
    @Override
    public List<TodoProfile> findPurgeable() throws DatabaseException {
        return null;
    }

    /**
     * The purge id is the entity's own getId value.
     */
    @Override
    protected Object getPurgeableId(TodoProfile purgeable) {
        return purgeable.getId();
    }



    /**
     * Returns active links, optionally narrowed by profile. The loop adds one profile_id clause
     * per profile, or(size) groups them and and(2) joins the group with the active clause. With profiles p1 and p2,
     * the condition is active AND (profile_id = p1 OR profile_id = p2). With null or empty
     * profiles, only the active clause applies.
     */
    public QueryBuilder<TodoProfile, Object> getActiveQueryBuilder(List<Profile> profiles) throws DatabaseException {
        try {
            QueryBuilder<TodoProfile, Object> builder = getQueryBuilder();
            Where<TodoProfile, Object> where = builder.where();

            addActiveCondition(where, true);

            if (profiles != null && !profiles.isEmpty()) {
                for(Profile profile : profiles) {
                    where.eq("profile_id", profile.getId());
                }
                where.or(profiles.size());
                where.and(2);
            }

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoProfile.", sqle);
        }
    }

    public QueryBuilder<TodoProfile, Object> getQueryBuilderByTodo(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<TodoProfile, Object> builder = getQueryBuilder();
            Where<TodoProfile, Object> where = builder.where();

            addActiveCondition(where, true);

            where.eq("todo_id", todo.getId());

            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoProfile by todo", sqle);
        }
    }

    public List<TodoProfile> findByTodo(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<TodoProfile, Object> builder = getQueryBuilder();
            Where<TodoProfile, Object> where = builder.where();

            where.eq("todo_id", todo.getId());

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoProfile by Todo.", sqle);
        }
    }
}
