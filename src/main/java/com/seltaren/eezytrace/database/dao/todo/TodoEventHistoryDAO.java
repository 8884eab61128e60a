package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoEventHistoryDAO extends BaseDataDao<TodoEventHistory> {

    /**
     * Shared instance, created by the first getInstance call and reused by every later call.
     */
    private static TodoEventHistoryDAO sDao = null;

    private TodoEventHistoryDAO() {
        super();
    }

    public static TodoEventHistoryDAO getInstance() {
        if (sDao == null) {
            sDao = new TodoEventHistoryDAO();
        }
        return sDao;
    }

    public long countToSynchronize() throws DatabaseException {
        long toSynchronize;

        try {
            QueryBuilder<TodoEventHistory, Object> qBuilder = getQueryBuilder();
            Where<TodoEventHistory, Object> where =  qBuilder.where();

            // Both variables refer to the same Where; isNull and eq push two clauses, and or then
            // combines the two latest into idOnServer IS NULL OR idOnServer = 0.
            Where<TodoEventHistory, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventHistory, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            toSynchronize = qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                "Error during search todoEventStatus.", sqle);
        }

        return toSynchronize;
    }

    public List<TodoEventHistory> findToSynchronize(long max) throws DatabaseException {
        List<TodoEventHistory> objs;

        try {
            QueryBuilder<TodoEventHistory, Object> qBuilder = getQueryBuilder();
            Where<TodoEventHistory, Object> where = qBuilder.where();

            Where<TodoEventHistory, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventHistory, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            // Caps the batch: with max 50 and 120 pending rows, one call returns 50, and the other
            // 70 match again on a later call until their idOnServer is set.
            qBuilder.limit(max);

            objs = qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventHistory.", sqle);
        }

        return objs;
    }

    public TodoEventHistory findByTodoEvent(TodoEvent todoEvent) throws DatabaseException {
        try {
            QueryBuilder<TodoEventHistory, Object> qBuilder = getQueryBuilder();
            Where<TodoEventHistory, Object> where = qBuilder.where();

            where.eq("todo_event_id", todoEvent.getIdOnTablet());

            return qBuilder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventHistory by TodoEvent.", sqle);
        }
    }
}
