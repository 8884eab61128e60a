package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO for relations between element lists. Each relation has a src_id and a dst_id
 * pointing at ElementList ids.
 */
public class ElementListRelationDAO extends BaseAuditedDao<ElementListRelation> {
    private static ElementListRelationDAO mDao = null;

    private ElementListRelationDAO() {}

    public static ElementListRelationDAO getInstance() {
        if (mDao == null) {
            mDao = new ElementListRelationDAO();
        }
        return mDao;
    }

    @Override
    protected String getOrberByFieldName() {
        return "id";
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<ElementListRelation> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(final ElementListRelation purgeable) {
        return purgeable.getId();
    }

    /**
     * Query builder SRC de la table ElementListRelationDAO avec les ElementList qui sont DST.
     * @param dstElementList Liste dst
     * @param codeSrcElementList Code de la liste source
     * @return Le QueryBuilder.
     * @throws DatabaseException
     */
    public QueryBuilder<ElementListRelation, Object> getSrcRelationQueryBuilder(final ElementList dstElementList, final String codeSrcElementList) throws DatabaseException {
        try {
            final QueryBuilder<ElementListRelation, Object> builder = getQueryBuilder();
            final Where<ElementListRelation, Object> where = builder.where();
            // and(2) combines this active clause with the dst_id clause.
            addActiveCondition(where, true);
            where.eq("dst_id", dstElementList.getId());
            where.and(2);
            builder.join("src_id", "id", ElementListDAO.getInstance().getQueryBuilderByCode(codeSrcElementList));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }

    /**
     * Query builder DST de la table Element Relation avec les ElementList qui sont SRC.
     * @param srcElementList Liste src
     * @param codeDstElementList Code de la liste de destination
     * @return Le QueryBuilder.
     * @throws DatabaseException
     */
    public QueryBuilder<ElementListRelation, Object> getDstRelationQueryBuilder(final ElementList srcElementList, final String codeDstElementList) throws DatabaseException {
        try {
            final QueryBuilder<ElementListRelation, Object> builder = getQueryBuilder();
            final Where<ElementListRelation, Object> where = builder.where();
            // and(2) combines this active clause with the src_id clause.
            addActiveCondition(where, true);
            where.eq("src_id", srcElementList.getId());
            where.and(2);
            builder.join("dst_id", "id", ElementListDAO.getInstance().getQueryBuilderByCode(codeDstElementList));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }

    /**
     * Retourne la list d'ElementListRelation lié à la liste d'éléments ElementList src donnée et du code codeDstElementList.
     * @param elementList Liste src
     * @param codeDstElementList Code de la liste de destination
     * @return Liste des ElementListRelation correspondant à la recherche.
     * @throws DatabaseException
     */
    public List<ElementListRelation> findBy(final ElementList elementList, final String codeDstElementList) throws DatabaseException {
        try {
            final QueryBuilder<ElementListRelation, Object> builder = getSrcRelationQueryBuilder(elementList, codeDstElementList);
            final List<ElementListRelation> results = new ArrayList();
            results.addAll(builder.query());
            results.addAll(getDstRelationQueryBuilder(elementList, codeDstElementList).query());
            return results;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }


    /**
     * Retourne la list d'ElementListRelation entre les deux listes d'éléments données, dans un sens ou dans l'autre.
     * @param elementList Première liste
     * @param otherElementList Seconde liste
     * @return Liste des ElementListRelation correspondant à la recherche.
     * @throws DatabaseException
     */
    public List<ElementListRelation> findBy(final ElementList elementList, final ElementList otherElementList) throws DatabaseException {
        try {
            final QueryBuilder<ElementListRelation, Object> builder = getQueryBuilder();
            final Where<ElementListRelation, Object> where = builder.where();
            // The stack is reduced step by step: the two and(2) calls form the two direction
            // pairs, or(2) merges those pairs, and the last and(2) joins the result with this
            // active clause.
            addActiveCondition(where, true);
            where.eq("src_id", elementList.getId());
            where.eq("dst_id", otherElementList.getId());
            where.and(2);
            where.eq("dst_id", elementList.getId());
            where.eq("src_id", otherElementList.getId());
            where.and(2);
            where.or(2);
            where.and(2);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }
}
