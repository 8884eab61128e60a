package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoEventProfileHistoryDAO extends BaseDataDao<TodoEventProfileHistory> {

    private static TodoEventProfileHistoryDAO sDao = null;

    private TodoEventProfileHistoryDAO() {
        super();
    }

    public static TodoEventProfileHistoryDAO getInstance() {
        if (sDao == null) {
            sDao = new TodoEventProfileHistoryDAO();
        }
        return sDao;
    }

    public long countToSynchronize() throws DatabaseException {
        long toSynchronize;

        try {
            QueryBuilder<TodoEventProfileHistory, Object> qBuilder = getQueryBuilder();
            Where<TodoEventProfileHistory, Object> where =  qBuilder.where();

            // Two clauses are pushed, then or combines the latest two: idOnServer IS NULL OR
            // idOnServer = 0.
            Where<TodoEventProfileHistory, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventProfileHistory, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            // Example: a history with idOnServer 0 whose link has idOnServer 0 is left out. Once
            // the link gets a positive idOnServer and its event stays in the synchronized set, the
            // history appears here.
            qBuilder.join(TodoEventProfileDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            toSynchronize = qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventProfileHistory", sqle);
        }

        return toSynchronize;
    }

    public List<TodoEventProfileHistory> findToSynchronize(long max) throws DatabaseException {
        List<TodoEventProfileHistory> objs;

        try {
            QueryBuilder<TodoEventProfileHistory, Object> qBuilder = getQueryBuilder();
            Where<TodoEventProfileHistory, Object> where = qBuilder.where();

            Where<TodoEventProfileHistory, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventProfileHistory, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            qBuilder.join(TodoEventProfileDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            // max caps the rows per call; rows beyond it remain pending for a later call.
            qBuilder.limit(max);

            objs = qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventProfile", sqle);
        }

        return objs;
    }

    public TodoEventProfileHistory findByTodoEventProfile(TodoEventProfile todoEventProfile) throws DatabaseException {
        try {
            QueryBuilder<TodoEventProfileHistory, Object> qBuilder = getQueryBuilder();
            Where<TodoEventProfileHistory, Object> where = qBuilder.where();

            where.eq("todo_event_profile_id", todoEventProfile.getIdOnTablet());

            return qBuilder.queryForFirst();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventProfileHistory by TodoEventProfile.", sqle);
        }
    }
}
