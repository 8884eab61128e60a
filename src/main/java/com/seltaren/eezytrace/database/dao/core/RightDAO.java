/*
 * Resolves which active rights a user holds, either directly through user-right rows or through
 * the user's profile-right rows. Both sources are combined as sub-selects in one query. The shared
 * instance enables ORMLite's default object cache on creation, printing any failure and carrying
 * on without it.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.core.UserRight;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RightDAO extends BaseAuditedDao<Right> {

    private static RightDAO mDao;

    private RightDAO() {
    }

    public static RightDAO getInstance() {
        if (mDao == null) {
            mDao = new RightDAO();
            try {
                mDao.getDao().setObjectCache(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mDao;
    }

    /**
     * Builds (id IN user-right right_ids OR id IN profile-right right_ids) AND active. Example: an
     * active right granted only through the user's profile is returned, while a right granted to
     * the user directly but inactive is not. selectColumns narrows each borrowed builder to the
     * right_id column.
     */
    public List<Right> findOfUser(User user) throws DatabaseException {
        try {
            QueryBuilder<Right, Object> builder = getDao().queryBuilder();
            Where<Right, Object> where = builder.where();

            QueryBuilder<UserRight, Object> userRightQueryBuilder = UserRightDAO.getInstance().findByUserQueryBuilder(user);
            where.in("id", userRightQueryBuilder.selectColumns("right_id"));
            QueryBuilder<ProfileRight, Object> profileRightQueryBuilder = ProfileRightDAO.getInstance().findByUserQueryBuilder(user);
            where.in("id", profileRightQueryBuilder.selectColumns("right_id"));

            where.or(2);
            // Added after or(2) has merged the two IN clauses, so the following and(2) applies the
            // active check to rights from either source.
            addActiveCondition(where, true);
            where.and(2);

            List<Right> results = builder.query();


            return results;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search permissions of user", sqle);
        }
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
    public List<Right> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(Right purgeable) {
        return "id";
    }
}
