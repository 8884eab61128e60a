/*
 * Builds and runs queries over links between two elements, each row holding a src_id, a dst_id and
 * a relation_id. The public builders filter active links by one end element plus one
 * ElementListRelation id. The private overloads instead join relation_id against the relation rows
 * that ElementListRelationDAO selects for a list and a code. findBy runs both private builders and
 * merges their rows, so one element is looked up from either end.
 */
package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.element.ElementRelation;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Datas Access Object for the ElementRelation bean.
 */
public class ElementRelationDAO extends BaseAuditedDao<ElementRelation> {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static ElementRelationDAO mDao;

    /**
     * Private, so instances come only from getInstance.
     */
    private ElementRelationDAO() {
        super();
    }

    public static ElementRelationDAO getInstance() {
        if (mDao == null)
            mDao = new ElementRelationDAO();

        return mDao;
    }

    @Override
    protected String getOrberByFieldName() {
        // Rows are ordered by their id column.
        return "id";
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<ElementRelation> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(ElementRelation purgeable) {
        // A link is purged by its own id.
        return purgeable.getId();
    }

    /**
     * Returns an unexecuted builder for active links whose dst_id is the given element and whose
     * relation_id is the given list relation, so callers can run it or nest it as a subquery.
     */
    public QueryBuilder<ElementRelation, Object> getSrcRelationQueryBuilder(Element dstElement, ElementListRelation elementListRelation) throws DatabaseException {
        try {
            QueryBuilder<ElementRelation, Object> builder = getQueryBuilder();
            Where<ElementRelation, Object> where = builder.where();
            // where.and(3) below folds the last three clauses on the Where stack into one, which
            // holds only if addActiveCondition pushes exactly one clause next to the two
            // equalities.
            addActiveCondition(where, true);
            where.eq("dst_id", dstElement.getId());
            where.eq("relation_id", elementListRelation.getId());
            where.and(3);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }

    /**
     * Mirror of the dst-side builder: the same active and relation_id filters, but the element is
     * matched on src_id.
     */
    public QueryBuilder<ElementRelation, Object> getDstRelationQueryBuilder(Element srcElement, ElementListRelation elementListRelation) throws DatabaseException {
        try {
            QueryBuilder<ElementRelation, Object> builder = getQueryBuilder();
            Where<ElementRelation, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("src_id", srcElement.getId());
            where.eq("relation_id", elementListRelation.getId());
            where.and(3);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }

    /**
     * Only two clauses are joined here because the relation filter comes from the inner join of
     * relation_id to id against the ElementListRelation builder for dstElementList and
     * codeSrcElementList, not from a where clause.
     */
    private QueryBuilder<ElementRelation, Object> getSrcRelationQueryBuilder(Element dstElement, ElementList dstElementList, String codeSrcElementList) throws DatabaseException {
        try {
            QueryBuilder<ElementRelation, Object> builder = getQueryBuilder();
            Where<ElementRelation, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("dst_id", dstElement.getId());
            where.and(2);
            builder.join("relation_id", "id", ElementListRelationDAO.getInstance().getSrcRelationQueryBuilder(dstElementList, codeSrcElementList));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }

    /**
     * Same as the src-side overload, with src_id matched and ElementListRelationDAO's dst builder
     * used for the join.
     */
    private QueryBuilder<ElementRelation, Object> getDstRelationQueryBuilder(Element srcElement, ElementList srcElementList, String codeDstElementList) throws DatabaseException {
        try {
            QueryBuilder<ElementRelation, Object> builder = getQueryBuilder();
            Where<ElementRelation, Object> where = builder.where();
            addActiveCondition(where, true);
            where.eq("src_id", srcElement.getId());
            where.and(2);
            builder.join("relation_id", "id", ElementListRelationDAO.getInstance().getDstRelationQueryBuilder(srcElementList, codeDstElementList));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }

    /**
     * Collects active links that touch element through relations of elementList for the given
     * code: first those where it is the destination, then those where it is the source, in that
     * order in the list.
     */
    public List<ElementRelation> findBy(Element element, ElementList elementList, String codeDstElementList) throws DatabaseException {
        try {
            // The same code string goes to both builders, as the source list code here and as the
            // destination list code below.
            QueryBuilder<ElementRelation, Object> builder = getSrcRelationQueryBuilder(element, elementList, codeDstElementList);
            List<ElementRelation> results = new ArrayList<ElementRelation>();
            results.addAll(builder.query());

            builder = getDstRelationQueryBuilder(element, elementList, codeDstElementList);
            // Rows are not deduplicated, so a row matched by both queries, for example one whose
            // src_id equals its dst_id, appears twice.
            results.addAll(builder.query());

            return results;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }
}
