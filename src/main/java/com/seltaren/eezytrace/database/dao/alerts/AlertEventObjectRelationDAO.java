/*
 * Builds queries, without running them, that select TYPE_RECORD object relations and left-join
 * them to TypeRecord rows chosen by TypeRecordDAO, either for one profile or for the other
 * profiles. AlertEventDAO joins these builders into its own queries, and the two public entry
 * points differ only in the flag they pass to the private builder.
 */
package com.seltaren.eezytrace.database.dao.alerts;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.alerts.AlertEventObjectRelation;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class AlertEventObjectRelationDAO extends BaseDao<AlertEventObjectRelation> {

    private static AlertEventObjectRelationDAO mDao = null;

    private AlertEventObjectRelationDAO() {
        super();
    }

    public static AlertEventObjectRelationDAO getInstance() {
        if (mDao == null) {
            mDao = new AlertEventObjectRelationDAO();
        }
        return mDao;
    }

    public QueryBuilder<AlertEventObjectRelation, Object> getQueryBuilderForTypeRecord(final Profile profile,
            final Section section) throws DatabaseException {
        return getQueryBuilderForTypeRecord(profile, section, true);
    }

    public QueryBuilder<AlertEventObjectRelation, Object> getQueryBuilderForTypeRecordAndOtherProfile(
            final Profile profile, final Section section) throws DatabaseException {
        return getQueryBuilderForTypeRecord(profile, section, false);
    }

    /**
     * A null profile is passed on to TypeRecordDAO as a null profile id instead of failing here;
     * the section is passed through unchanged.
     */
    private QueryBuilder<AlertEventObjectRelation, Object> getQueryBuilderForTypeRecord(final Profile profile,
            final Section section, final boolean onlyProfile) throws DatabaseException {
        try {
            Long profileId = null;
            QueryBuilder<AlertEventObjectRelation, Object> qBuilder = getQueryBuilder();

            Where<AlertEventObjectRelation, Object> where = qBuilder.where();
            where.eq("object_type", AlertEventObjectRelation.EnumObjectType.TYPE_RECORD);

            QueryBuilder<TypeRecord, Object> qb;
            // The flag decides only which TypeRecord builder is joined; the object_type condition
            // applies in both cases.
            if (onlyProfile) {
                qb = TypeRecordDAO.getInstance().getQueryBuilderByProfile(profile != null ? profile.getId() : profileId,
                        section);
            } else {
                qb = TypeRecordDAO.getInstance().getQueryBuilderByOtherProfile(profile != null ? profile.getId() : profileId,
                        section);
            }

            // Join sur typeRecord
            qBuilder.join("object_id", "id", qb, QueryBuilder.JoinType.LEFT,
                    QueryBuilder.JoinWhereOperation.AND);

            // The join matches object_id to the TypeRecord id as a LEFT join, and
            // JoinWhereOperation.AND adds any conditions of the TypeRecord builder to this query's
            // WHERE with AND.
            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search alertEventObjectRelation by alertEvent and objectType.", sqle);
        }
    }

}
