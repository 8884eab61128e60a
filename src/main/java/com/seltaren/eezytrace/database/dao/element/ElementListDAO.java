package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumZoneType;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.common.TypeZone;
import com.seltaren.eezytrace.models.element.ElementList;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO for element lists. It has no order field, no label field and no purge support, so
 * findPurgeable and getPurgeableId both return null.
 */
public class ElementListDAO extends BaseAuditedDao<ElementList> {
    private static ElementListDAO mDao = null;

    private ElementListDAO() {}

    public static ElementListDAO getInstance() {
        if (mDao == null) {
            mDao = new ElementListDAO();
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
    public List<ElementList> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(ElementList purgeable) {
        return null;
    }

    /**
     * Retourne les QueryBuilder des listes d'éléments relative au type de zone d'enregistrement.
     * @param typeZone Le type de Zone
     * @return QueryBuilder des listes éléments.
     * @throws DatabaseException
     */
    public QueryBuilder<ElementList, Object> getQueryBuilderByTypeZoneCode(final TypeZone typeZone) throws DatabaseException {
        try {
            final QueryBuilder<ElementList, Object> builder = getQueryBuilder();
            final Where<ElementList, Object> where = builder.where();
            addActiveCondition(where, true);
            // Type zone ids 1, 2 and 3 select the lists coded ZONE_STANDARD, ZONE_STOCKAGE and
            // ZONE_MOBILE. The and(2) that follows combines the active clause with that code
            // clause.
            if (typeZone.getId() == EnumZoneType.ZONE_STANDARD.getId()) {
                where.eq("code", EnumZoneType.ZONE_STANDARD.name());
            } else if (typeZone.getId() == EnumZoneType.ZONE_STOCKAGE.getId()) {
                where.eq("code", EnumZoneType.ZONE_STOCKAGE.name());
            } else if (typeZone.getId() == EnumZoneType.ZONE_MOBILE.getId()) {
                where.eq("code", EnumZoneType.ZONE_MOBILE.name());
            }
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementList active by TypeZone Code.", sqle);
        }
    }

    /**
     * Retourne les QueryBuilder des listes d'éléments relative au code donné.
     * @param code Le code des listes éléments
     * @return QueryBuilder des listes éléments.
     * @throws DatabaseException
     */
    public QueryBuilder<ElementList, Object> getQueryBuilderByCode(final String code) throws DatabaseException {
        try {
            final QueryBuilder<ElementList, Object> builder = getQueryBuilder();
            final Where<ElementList, Object> where = builder.where();
            // and(2) combines this active clause with the code clause. The builder is joined by
            // ElementListRelationDAO to restrict the far end of a relation to a code.
            addActiveCondition(where, true);
            where.eq("code", code);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementList active by TypeZone Code.", sqle);
        }
    }

    /**
     * Retourne les QueryBuilder des listes d'éléments actives dont le code est ZONE_STANDARD ou FREQUENCE.
     * @return QueryBuilder des listes éléments.
     * @throws DatabaseException
     */
    public QueryBuilder<ElementList, Object> getQueryBuilderBySurface() throws DatabaseException {
        try {
            final QueryBuilder<ElementList, Object> builder = getQueryBuilder();
            final Where<ElementList, Object> where = builder.where();
            // The where clauses form a stack. or(2) first merges the two code clauses into one,
            // then and(2) combines that with the active clause: active AND (code = ZONE_STANDARD
            // OR code = FREQUENCE).
            addActiveCondition(where, true);
            where.eq("code", EnumElementList.ZONE_STANDARD.name());
            where.eq("code", EnumElementList.FREQUENCE.name());
            where.or(2);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementList active by Surface (code element_list == ZONE_STANDARD or FREQUENCE).", sqle);
        }
    }

    /**
     * Retourne les QueryBuilder des listes d'éléments où le code est différent du Fournisseur.
     * @return QueryBuilder des listes éléments.
     * @throws DatabaseException
     */
    public QueryBuilder<ElementList, Object> getQueryBuilderByElementList() throws DatabaseException {
        try {
            final QueryBuilder<ElementList, Object> builder = getQueryBuilder();
            final Where<ElementList, Object> where = builder.where();
            // and(2) combines this active clause with the code inequality clause.
            addActiveCondition(where, true);
            where.ne("code", EnumElementList.SUPPLIER);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementList active with code element_list not equals SUPPLIER.", sqle);
        }
    }

    /**
     * Retourne la liste des ElementList lié à la liste d'éléments ElementList src donnée et du code codeDstElementList.
     * @param elementList Liste src
     * @param codeDstElementList Code de la liste de destination
     * @return Liste des ElementList correspondant à la recherche.
     * @throws DatabaseException
     */
    public List<ElementList> findBy(final ElementList elementList, final String codeDstElementList) throws DatabaseException {
        // Concatenates the lists found through relations where elementList is dst and those where
        // it is src. Nothing removes duplicates, so a list related in both directions can appear
        // twice.
        try {
            final QueryBuilder<ElementList, Object> builder = getSrcRelationQueryBuilder(elementList, codeDstElementList);
            final List<ElementList> results = new ArrayList();
            results.addAll(builder.query());
            results.addAll(getDstRelationQueryBuilder(elementList, codeDstElementList).query());
            return results;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Query builder SRC de la table Element Relation avec les ElementList qui sont DST.
     * @param dstElementList Liste dst
     * @param codeSrcElementList Code de la liste source
     * @return Le QueryBuilder.
     * @throws DatabaseException
     */
    private QueryBuilder<ElementList, Object> getSrcRelationQueryBuilder(final ElementList dstElementList, final String codeSrcElementList) throws DatabaseException {
        try {
            final QueryBuilder<ElementList, Object> builder = getQueryBuilder();
            final Where<ElementList, Object> where = builder.where();
            addActiveCondition(where, true);
            builder.join(ElementListRelationDAO.getInstance().getSrcRelationQueryBuilder(dstElementList, codeSrcElementList));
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
    private QueryBuilder<ElementList, Object> getDstRelationQueryBuilder(final ElementList srcElementList, final String codeDstElementList) throws DatabaseException {
        try {
            final QueryBuilder<ElementList, Object> builder = getQueryBuilder();
            final Where<ElementList, Object> where = builder.where();
            addActiveCondition(where, true);
            builder.join(ElementListRelationDAO.getInstance().getDstRelationQueryBuilder(srcElementList, codeDstElementList));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ElementRelations", sqle);
        }
    }
}
