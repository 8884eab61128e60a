package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class TodoStatusDAO extends BaseDataDao<TodoStatus> {
    /**
     * Lazily created instance shared by every caller of getInstance.
     */
    private static TodoStatusDAO sDao;
    private TodoStatusDAO(){

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static TodoStatusDAO getInstance(){
        if(sDao == null){
            sDao = new TodoStatusDAO();
        }

        return sDao;
    }

    /**
     * Adds a reset of the updated column to false to every update built here. A status saved this
     * way is then no longer matched by the updated = true clause of the synchronization queries.
     */
    @Override
    protected UpdateBuilder<TodoStatus, Object> addUpdateColumns(UpdateBuilder<TodoStatus, Object> uBuilder, TodoStatus bean) throws SQLException {
        uBuilder.updateColumnValue("updated", false);

        return uBuilder;
    }

    /**
     * Counts the statuses that still need sending: idOnServer is null or 0 (never sent), or
     * updated is true (changed since).
     */
    public long countToSynchronize() throws DatabaseException {
        try {
            QueryBuilder<TodoStatus, Object> qBuilder = getDao().queryBuilder();
            Where<TodoStatus, Object> where = qBuilder.where();
            Where<TodoStatus, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoStatus, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<TodoStatus, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            long toSynchronize = qBuilder.countOf();

            return toSynchronize;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoStatus", sqle);
        }
    }

    /**
     * Uses the same filter as countToSynchronize but returns the rows, capped at max, so a caller
     * can send them in batches. No order is set, so which rows make up a batch is not fixed.
     */
    public List<TodoStatus> findToSynchronize(long max) throws DatabaseException {
        List<TodoStatus> objs;

        try {
            QueryBuilder<TodoStatus, Object> qBuilder = getDao().queryBuilder();
            Where<TodoStatus, Object> where = qBuilder.where();
            Where<TodoStatus, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoStatus, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<TodoStatus, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            qBuilder.limit(max);
            objs = qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoStatus", sqle);
        }

        return objs;
    }

    public QueryBuilder<TodoStatus, Object> getWithoutTodoQueryBuilder()throws DatabaseException{
        QueryBuilder<TodoStatus, Object> builder;

        try {
            builder = getQueryBuilder();

            builder.where().isNull("todo_id");
        }catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoStatus where todo_id is null", sqle);
        }

        return builder;
    }

    public TodoStatus findByTodo(Todo todo)throws DatabaseException{
        TodoStatus todoStatus;

        try {
            QueryBuilder<TodoStatus, Object> builder = getQueryBuilder();
            Where<TodoStatus, Object> where = builder.where();
            where.eq("todo_id", todo.getId());

            todoStatus = builder.queryForFirst();
        }catch (SQLException sqle){
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoStatus by todo", sqle);
        }

        return todoStatus;
    }

    public List<TodoStatus> findToRun(EnumCodeTypeTodo codeTypeTodo, Date runDate)throws DatabaseException{
        List<TodoStatus> todoStatuses;

        try {
            QueryBuilder<TodoStatus, Object> builder = getQueryBuilder();
            Where<TodoStatus, Object> where = builder.where();
            where.eq("active", true);
            where.le("next_run", runDate);
            where.and(2);

            QueryBuilder<?, ?> joinBuilder = TodoDAO.getInstance().getActiveAndChildActiveQueryBuilder(codeTypeTodo);
            builder.join(joinBuilder);

            todoStatuses = builder.query();
        }catch (SQLException sqle){
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search todoStatus to run", sqle);
        }

        return todoStatuses;
    }

    /**
     * Returns the active status with the earliest next_run not before currentDate, or null if
     * none, which gives the next scheduled run.
     */
    public TodoStatus getNextTodoStatus(Date currentDate)throws DatabaseException{
        TodoStatus todoStatus;

        try {
            QueryBuilder<TodoStatus, Object> builder = getDao().queryBuilder();
            Where<TodoStatus, Object> where = builder.where();
            where.ge("next_run", currentDate);
            where.eq("active", true);
            where.and(2);
            // Ascending order makes queryForFirst return the soonest next_run.
            builder.orderBy("next_run", true);

            todoStatus = builder.queryForFirst();
        }catch (SQLException sqle){
            throw new DatabaseException(CodeException.DATABASE_STANDARD, "Error during search Todo smaller NextRun.", sqle);
        }

        return todoStatus;
    }
}
