package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoSectionDAO extends BaseAuditedDao<TodoSection> {

    /**
     * Shared instance, created by the first getInstance call and reused afterwards.
     */
    private static TodoSectionDAO mDao = null;

    public static TodoSectionDAO getInstance() {
        if (mDao == null) {
            mDao = new TodoSectionDAO();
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

    /**
     * Returns null, not an empty list, to callers of findPurgeable.
     */
    @Override
    public List<TodoSection> findPurgeable() throws DatabaseException {
        return null;
    }

    /**
     * Returns null for every section.
     */
    @Override
    protected Object getPurgeableId(TodoSection purgeable) {
        return null;
    }


    public QueryBuilder<TodoSection, Object> getQueryBuilderByTodo(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<TodoSection, Object> builder = getQueryBuilder();
            Where<TodoSection, Object> where = builder.where();

            addActiveCondition(where, true);

            where.eq("todo_id", todo.getId());

            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoSection by todo", sqle);
        }
    }

    public QueryBuilder<TodoSection, Object> getQueryBuilderByTodoAndSectionInactive(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<TodoSection, Object> builder = getQueryBuilder();
            Where<TodoSection, Object> where = builder.where();

            addActiveCondition(where, false);

            where.eq("todo_id", todo.getId());

            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoSection inactive by todo.", sqle);
        }
    }
}
