package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoSite;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoSiteDAO extends BaseAuditedDao<TodoSite> {

    /**
     * Shared instance, created by the first getInstance call and reused afterwards.
     */
    private static TodoSiteDAO mDao = null;

    public static TodoSiteDAO getInstance() {
        if (mDao == null) {
            mDao = new TodoSiteDAO();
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
    public List<TodoSite> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(TodoSite purgeable) {
        return null;
    }


    /**
     * Both arguments must be non-null. An inactive link for the same pair is not returned, so null
     * can mean there is no link or only an inactive one.
     */
    public TodoSite findByTodoAndSite(Todo todo, Site site) throws DatabaseException {
        try {
            QueryBuilder<TodoSite, Object> builder = getQueryBuilder();
            Where<TodoSite, Object> where = builder.where();

            where.eq("todo_id", todo.getId());

            where.eq("site_id", site.getId());

            where.eq("active", true);

            where.and(3);

            return builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoSite with Todo, Site and active true.", sqle);
        }
    }
}
