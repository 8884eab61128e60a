/*
 * Looks up the links between elements and sections. Two builders return unexecuted, active-only
 * filters on section_id or element_id that callers can run or nest. findRelation runs a direct
 * lookup of the link between one element and one section. SQLExceptions are rewrapped as
 * DatabaseException with the search code.
 */
package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Datas Access Object pour l'objet métier ElementSection.
 *
 */
public class ElementSectionDAO extends BaseAuditedDataDao<ElementSection> {

    /**
     * Shared instance created lazily by getInstance; with no constructor declared, the implicit
     * public one still lets callers build others with new.
     */
    private static ElementSectionDAO mDao;

    public static ElementSectionDAO getInstance() {
        if (mDao == null)
            mDao = new ElementSectionDAO();

        return mDao;
    }

    /**
     * Starts from getDao().queryBuilder() directly; where.and(2) merges the active clause and the
     * section_id equality, assuming addActiveCondition pushes one clause.
     */
    public QueryBuilder<ElementSection, Object> findBySectionQueryBuilder(Section section) throws DatabaseException {
        try {
            QueryBuilder<ElementSection, Object> builder = getDao().queryBuilder();
            Where<ElementSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("section_id", section.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementSection", sqle);
        }
    }

    /**
     * Returns the first link matching both ids, or null when none exists; unlike the builders it
     * applies no active filter, so an inactive link is found too.
     */
    public ElementSection findRelation(Element element, Section section) throws DatabaseException {
        try {
            QueryBuilder<ElementSection, Object> dBuilder = getQueryBuilder();
            Where<ElementSection, Object> where = dBuilder.where();
            where.eq("section_id", section.getId());
            where.and();
            where.eq("element_id", element.getId());
            return dBuilder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search if relation ElementSection exists.", sqle);
        }
    }

    /**
     * These link rows declare no ordering field and no label field.
     */
    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<ElementSection> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(ElementSection purgeable) {
        return null;
    }

    /**
     * Active links of one element, ready to run or to use as a subquery.
     */
    public QueryBuilder<ElementSection, Object> getQueryBuilderByElement(Element element) throws DatabaseException {
        try {
            QueryBuilder<ElementSection, Object> builder = getQueryBuilder();
            Where<ElementSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("element_id", element.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementSection by element.", sqle);
        }
    }

    /**
     * Same filter as findBySectionQueryBuilder, but started from getQueryBuilder.
     */
    public QueryBuilder<ElementSection, Object> getQueryBuilderBySection(Section section) throws DatabaseException {
        try {
            QueryBuilder<ElementSection, Object> builder = getQueryBuilder();
            Where<ElementSection, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("section_id", section.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementSection by section", sqle);
        }
    }
}
