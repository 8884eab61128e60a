package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoEventProfileDAO extends BaseDataDao<TodoEventProfile> {

    private static TodoEventProfileDAO sDao = null;

    private TodoEventProfileDAO() {
        super();
    }

    public static TodoEventProfileDAO getInstance() {
        if (sDao == null) {
            sDao = new TodoEventProfileDAO();
        }
        return sDao;
    }

    public long countToSynchronize() throws DatabaseException {
        long toSynchronize;

        try {
            QueryBuilder<TodoEventProfile, Object> qBuilder = getQueryBuilder();

            Where<TodoEventProfile, Object> where = qBuilder.where();

            Where<TodoEventProfile, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventProfile, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            // Inner join: a link whose event is not in the synchronized set is neither counted nor
            // fetched.
            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            toSynchronize = qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                "Error during search TodoEventProfile", sqle);
        }

        return toSynchronize;
    }

    public List<TodoEventProfile> findToSynchronize(long max) throws DatabaseException {
        List<TodoEventProfile> objs;

        try {
            QueryBuilder<TodoEventProfile, Object> qBuilder = getQueryBuilder();

            Where<TodoEventProfile, Object> where = qBuilder.where();

            Where<TodoEventProfile, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEventProfile, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);

            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            // max caps the rows per call; pending rows beyond it are returned by a later call.
            qBuilder.limit(max);

            objs = qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventProfile", sqle);
        }

        return objs;
    }

    public QueryBuilder<TodoEventProfile, Object> getQueryBuilderByProfiles(List<Profile> profiles) throws DatabaseException {
        try {
            QueryBuilder<TodoEventProfile, Object> builder = getQueryBuilder();
            Where<TodoEventProfile, Object> where = null;

            // nbAnd counts the per-profile AND groups pushed on the Where, so that or(nbAnd) can
            // combine all of them.
            int nbAnd = 0;
            // With a null or empty list no Where is created, so the builder selects every link,
            // active or not.
            if (profiles != null && !profiles.isEmpty()) {
                where = builder.where();
                // Each pass pushes profile_id = id and active = true, then folds them into one AND
                // group.
                for(Profile profile : profiles) {
                    where.eq("profile_id", profile.getId());
                    where.eq("active", true);
                    where.and(2);
                    nbAnd++;
                }
            }

            // Only two or more groups need an OR. Profiles p1 and p2 give (profile_id = p1 AND
            // active) OR (profile_id = p2 AND active), while a single profile leaves its one group
            // as the whole condition.
            if (nbAnd > 1) {
                where.or(nbAnd);
            }

            return builder;
        }  catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoListElement", sqle);
        }
    }

    public QueryBuilder<TodoEventProfile, Object> getAlreadySynchronizedQueryBuilder() throws DatabaseException {
        try {
            QueryBuilder<TodoEventProfile, Object> qBuilder = getQueryBuilder();
            // Builds idOnServer IS NOT NULL AND idOnServer > 0, the complement of the pending
            // filter above.
            Where<TodoEventProfile, Object> where = qBuilder.where();

            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(2);

            qBuilder.join(TodoEventDAO.getInstance().getAlreadySynchronizedQueryBuilder());

            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEvent", sqle);
        }
    }

    public List<TodoEventProfile> findByTodoEvent(TodoEvent todoEvent) throws DatabaseException {
        try {
            QueryBuilder<TodoEventProfile, Object> qBuilder = getQueryBuilder();
            Where<TodoEventProfile, Object> where = qBuilder.where();

            where.eq("todo_event_id", todoEvent.getIdOnTablet());

            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search TodoEventProfile by TodoEvent.", sqle);
        }
    }
}
