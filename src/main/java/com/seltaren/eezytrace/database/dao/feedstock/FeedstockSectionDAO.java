/*
 * Looks up the links between feedstocks and sections. findBySectionQueryBuilder gives an
 * unexecuted filter of active links for one section, which FeedstockDAO narrows to feedstock_id as
 * an IN subquery. findRelation fetches the link for one feedstock and section pair. The order,
 * label and purge hooks return null, and SQLExceptions are rewrapped as DatabaseException.
 */
package com.seltaren.eezytrace.database.dao.feedstock;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Datas Access Object pour l'objet métier FeedstockSection.
 *
 */
public class FeedstockSectionDAO extends BaseAuditedDataDao<FeedstockSection> {

    /**
     * Shared instance created lazily by getInstance; the implicit public constructor still allows
     * other instances.
     */
    private static FeedstockSectionDAO mDao;

    public static FeedstockSectionDAO getInstance() {
        if (mDao == null)
            mDao = new FeedstockSectionDAO();

        return mDao;
    }

    /**
     * where.and(2) merges the active clause and the section_id equality, assuming
     * addActiveCondition pushes exactly one clause.
     */
    public QueryBuilder<FeedstockSection, Object> findBySectionQueryBuilder(Section section) throws DatabaseException {
        try {
            QueryBuilder<FeedstockSection, Object> builder = getDao().queryBuilder();
            Where<FeedstockSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("section_id", section.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search FeedstockSection", sqle);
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
    public List<FeedstockSection> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(FeedstockSection purgeable) {
        return null;
    }

    /**
     * Returns the first row holding both ids, or null if none; no active filter is applied, so
     * inactive links match too.
     */
    public FeedstockSection findRelation(Feedstock feedstock, Section section) throws DatabaseException {
        try {
            QueryBuilder<FeedstockSection, Object> dBuilder = getDao().queryBuilder();
            Where<FeedstockSection, Object> where = dBuilder.where();
            where.eq("section_id", section.getId());
            where.and();
            where.eq("feedstock_id", feedstock.getId());
            return dBuilder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search if relation MealSection exists.", sqle);
        }
    }
}
