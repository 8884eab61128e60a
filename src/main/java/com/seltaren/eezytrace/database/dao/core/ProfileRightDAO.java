/*
 * Builds, for other DAOs, the query of active profile-right rows belonging to a user's profile.
 * The ordering, label and purge hooks of the audited base class all return null here.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.models.core.User;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ProfileRightDAO extends BaseAuditedDao<ProfileRight> {

    private static ProfileRightDAO mDao;

    public static ProfileRightDAO getInstance() {
        if (mDao == null) {
            mDao = new ProfileRightDAO();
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
    public List<ProfileRight> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(ProfileRight purgeable) {
        return null;
    }

    /**
     * Returns the builder unexecuted so RightDAO can turn it into a sub-select on right_id.
     * addActiveCondition pushes one clause, and and(2) joins it with the profile_id match. The
     * user must have a profile, because user.getProfile().getId() throws NullPointerException when
     * the profile is null.
     */
    public QueryBuilder<ProfileRight, Object> findByUserQueryBuilder(User user) throws DatabaseException {
        try {
            QueryBuilder<ProfileRight, Object> builder = getDao().queryBuilder();
            Where<ProfileRight, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("profile_id", user.getProfile().getId());
            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search permissions of user", sqle);
        }
    }

}
