/*
 * Gives a lazily created shared DAO for UserRight rows whose main job is building, not running, a
 * query for one user's rights that pass the active condition; callers execute or extend the
 * returned builder.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.core.UserRight;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UserRightDAO extends BaseAuditedDao<UserRight>
{
    private static UserRightDAO mDao;

    public static UserRightDAO getInstance()
    {
        if (mDao == null)
        {
            mDao = new UserRightDAO();
        }
        return mDao;
    }
    
    @Override
    protected String getOrberByFieldName()
    {
      return null;
    }

    @Override
    protected String getLabelFieldName()
    {
      return null;
    }

    @Override
    public List<UserRight> findPurgeable() throws DatabaseException
    {
      // Returns null rather than an empty list, so callers of findPurgeable here get no list to
      // iterate.
      return null;
    }

    @Override
    protected Object getPurgeableId(UserRight purgeable)
    {
      return null;
    }
    
    public QueryBuilder<UserRight, Object> findByUserQueryBuilder(User user) throws DatabaseException
    {
      try
      {
        QueryBuilder<UserRight, Object> builder = getDao().queryBuilder();
        Where<UserRight, Object> where = builder.where();
        // The active clause and the user_id equality are joined by and(2); user.getId() is called
        // directly, so user must be non-null.
        addActiveCondition(where, true);
        where.eq("user_id", user.getId());

        where.and(2);

        // The builder goes back unexecuted so it can be run or used as a subquery; only SQL errors
        // raised while building are turned into DatabaseException.
        return builder;
      } catch (SQLException sqle)
      {
        throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search permissions of user", sqle);
      }
    }
}
