/*
 * Builds ORMLite queries over the links between anomaly reasons and sections. The by-reason and
 * by-section methods return builders that have not been run and that keep only active links. Other
 * DAOs use them as joins or subqueries, for example AnomalyReasonDAO's section filter.
 * findRelation looks up one link whatever its active state.
 */
package com.seltaren.eezytrace.database.dao.anomalyReason;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReasonSection;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AnomalyReasonSectionDAO extends BaseAuditedDao<AnomalyReasonSection> {

    private static AnomalyReasonSectionDAO mDao;

    /**
     * Public, unlike the other DAOs' constructors, so instances other than the one shared by
     * getInstance can be created.
     */
    public AnomalyReasonSectionDAO(){

    }

    public static AnomalyReasonSectionDAO getInstance() {
        if (mDao == null) {
            mDao = new AnomalyReasonSectionDAO();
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
    public List<AnomalyReasonSection> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(AnomalyReasonSection purgeable) {
        return null;
    }

    public QueryBuilder<AnomalyReasonSection, Object> getQueryBuilderBy(AnomalyReason anomalyReason) throws DatabaseException {
        try {

            // and(2) merges the active condition with the reason test. This relies on
            // addActiveCondition pushing exactly one clause, because its returned count is not
            // used here.
            QueryBuilder<AnomalyReasonSection, Object> builder = getQueryBuilder();
            Where<AnomalyReasonSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("anomaly_reason_id", anomalyReason.getId());
            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search AnomalyReasonSection by anomalyReason.", sqle);
        }
    }

    public QueryBuilder<AnomalyReasonSection, Object> findBySectionQueryBuilder(Section section) throws DatabaseException {
        try {

            // Applies the same filter as getQueryBuilderBySection, but starts from
            // getDao().queryBuilder() instead of getQueryBuilder().
            QueryBuilder<AnomalyReasonSection, Object> builder = getDao().queryBuilder();
            Where<AnomalyReasonSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("section_id", section.getId());
            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search AnomalyReasonSection", sqle);
        }
    }

    public QueryBuilder<AnomalyReasonSection, Object> getQueryBuilderBySection(Section section) throws DatabaseException {
        try {

            // AnomalyReasonDAO.findByType joins this builder, so only reasons with an active link
            // to the section remain in its result.
            QueryBuilder<AnomalyReasonSection, Object> builder = getQueryBuilder();
            Where<AnomalyReasonSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("section_id", section.getId());
            where.and(2);

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search AnomalyReasonSection by section", sqle);
        }
    }

    public AnomalyReasonSection findRelation(AnomalyReason anomalyReason, Section section) throws DatabaseException {
        try {
            QueryBuilder<AnomalyReasonSection, Object> dBuilder = getQueryBuilder();
            // No active condition is added, so an inactive link also matches. queryForFirst
            // returns null when no link matches and only the first row when there are several.
            Where<AnomalyReasonSection, Object> where = dBuilder.where();
            where.eq("section_id", section.getId());
            where.and();
            where.eq("anomaly_reason_id", anomalyReason.getId());
            return dBuilder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search if relation AnomalyReasonSection exists.", sqle);
        }
    }
}
