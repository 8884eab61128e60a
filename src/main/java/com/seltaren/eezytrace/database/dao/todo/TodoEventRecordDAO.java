package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoEventRecordDAO extends BaseDataDao<TodoEventRecord> {

    private static TodoEventRecordDAO sDao = null;

    private TodoEventRecordDAO() {
        super();
    }

    public static TodoEventRecordDAO getInstance() {
        if (sDao == null) {
            sDao = new TodoEventRecordDAO();
        }
        return sDao;
    }

    public long countToSynchronize() throws DatabaseException {
        long toSynchronize;

        try {
            // Starts from the underlying ORMLite Dao's own queryBuilder, which gives a fresh
            // builder on each call.
            QueryBuilder<TodoEventRecord, Object> qBuilder = getDao().queryBuilder();
            Where<TodoEventRecord, Object> where =  qBuilder.where();

            Where<TodoEventRecord, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventRecord, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            // Second inner join: both joined conditions must hold, so a row whose Record is not in
            // RecordDAO's set is excluded even when its event qualifies.
            qBuilder.join(RecordDAO.getInstance().getSynchronizedRecordQueryBuilder());

            toSynchronize = qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventRecord", sqle);
        }

        return toSynchronize;
    }

    public List<TodoEventRecord> findToSynchronize(long max) throws DatabaseException {
        List<TodoEventRecord> objs;

        try {
            QueryBuilder<TodoEventRecord, Object> qBuilder = getDao().queryBuilder();
            Where<TodoEventRecord, Object> where = qBuilder.where();

            Where<TodoEventRecord, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventRecord, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            qBuilder.join(RecordDAO.getInstance().getSynchronizedRecordQueryBuilder());

            // max caps the rows per call; pending rows beyond it are left for a later call.
            qBuilder.limit(max);

            objs = qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventRecord", sqle);
        }

        return objs;
    }

    public QueryBuilder<TodoEventRecord, Object> getTodoEventRecordToSynchronizeQueryBuilder(Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<TodoEventRecord, Object> qBuilder = getQueryBuilder();
            qBuilder.leftJoin(RecordDAO.getInstance().getSynchronizedTodoEventRecordJoinRecordQueryBuilder());
            Where<TodoEventRecord, Object> where = qBuilder.where();
            where.eq("tablet_id",tablet.getId());

            // Returned unexecuted so callers can run it or join it further; tablet must not be
            // null.
            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventRecord to synchronize", sqle);
        }
    }
    public long countTodoDone(String uuid) throws DatabaseException {
        try {
            QueryBuilder<TodoEventRecord, Object> uBuilder = getQueryBuilder();

            uBuilder.where().eq("todo_event_shared_uuid", uuid);

            return uBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE,
                    "Error during count todo done", sqle);
        }

    }
}
