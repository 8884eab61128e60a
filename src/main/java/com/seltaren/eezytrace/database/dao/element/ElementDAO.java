/*
 * Data access for elements, reached through one lazily created instance. It supplies the base
 * class with column names, ordering and the section and element-list filters. It adds finders for
 * case-insensitive labels, for purgeable elements and for synchronized elements. It also builds
 * join conditions from element relations and an attribute match. Where conditions are counted and
 * folded with where.and(n), so each helper that adds clauses reports how many it pushed.
 */
package com.seltaren.eezytrace.database.dao.element;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ElementDAO extends BaseAuditedDataComponentDao<Element> {
    private static ElementDAO mDao = null;

    private ElementDAO() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ElementDAO getInstance() {
        if (mDao == null) {
            mDao = new ElementDAO();
        }
        return mDao;
    }

    @Override
    protected int addSectionCondition(final Where<Element, Object> where, final Section section) throws SQLException, DatabaseException {
        where.in(
            "id",
            ElementSectionDAO.getInstance().findBySectionQueryBuilder(section).selectColumns("element_id")
        );
        return 1;
    }

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    @Override
    protected boolean isLinkedSection() {
        return true;
    }

    @Override
    protected boolean isLinkedElementList() {
        return true;
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
    }

    @Override
    protected String getCodeClientFieldName() {
        return "code_client";
    }

    @Override
    protected String getBarcodeFieldName() {
        return "barcode";
    }

    @Override
    protected String getEditedDateFieldName() {
        return "editedDate";
    }

    @Override
    protected boolean isFilterable() {
        return true;
    }

    @Override
    public List<Element> findPurgeable() throws DatabaseException {
        try {
            final QueryBuilder<Element, Object> builder = getQueryBuilder();
            builder.where().notIn("id", RecordDAO.getInstance().getQueryBuilder().selectColumns("element_id")).and()
                    .eq("active", false);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable element", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(final Element purgeable) {
        return purgeable.getId();
    }

    @Override
    protected int addElementListCondition(final Where<Element, Object> where, final ElementList elementList) throws SQLException {
        // Returns how many clauses were pushed: 0 when elementList is null, 1 otherwise. The
        // caller adds this to its own count before calling where.and(n).
        int nbAnd = 0;
        if (elementList != null) {
            where.eq("element_list_id", elementList.getId());
            nbAnd++;
        }
        return nbAnd;
    }

    /**
     * Retourne les éléments correspondant au type de la zone d'enregistrement et au label donné
     * @param elementList Le type de la zone d'enregisrement
     * @param label       Le label de l'élément
     * @return             La liste des éléments trouvés
     * @throws DatabaseException
     */
    public List<Element> findBy(final ElementList elementList, final String label) throws DatabaseException {
        try {
            final QueryBuilder<Element, Object> builder = getQueryBuilder();
            // The parameter is uppercased and compared with UPPER(label), so "Frigo" matches a
            // stored "FRIGO". A null label throws NullPointerException here.
            final SelectArg selectArg = new SelectArg("label", label.toUpperCase());
            final Where<Element, Object> where = builder.where();
            // Majuscule afin d'être insensible à la casse
            where.raw(" UPPER(label) = ?", selectArg);
            int nbAnd = 1;
            nbAnd += this.addElementListCondition(where, elementList);
            // For example, with a list, nbAnd is 1 + 1 = 2 and both clauses are ANDed. With null,
            // nbAnd stays 1 and the single raw clause stands alone.
            if (nbAnd > 1) {
                where.and(nbAnd);
            }
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Retourne le QueryBuilder des éléments actifs.
     * @return a new QueryBuilder with the active condition
     */
    public QueryBuilder<Element, Object> getActiveQueryBuilder() throws DatabaseException {
        try {
            final QueryBuilder<Element, Object> builder = getQueryBuilder();
            final Where<Element, Object> where = builder.where();
            // This is the only clause, so nothing needs folding.
            addActiveCondition(where, true);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search Element active builder.", sqle);
        }
    }

    /**
     * Retourne le QueryBuilder des éléments lié à une liste d'éléments et par la section (elementSection) define at typeRecord.
     * @param elementList La liste d'éléments
     * @param section La section, ou null
     * @return
     * @throws DatabaseException
     */
    public QueryBuilder<Element, Object> getQueryBuilderByElementListAndSection(final ElementList elementList, final Section section) throws DatabaseException {
        try {
            final QueryBuilder<Element, Object> builder = getQueryBuilder();
            Where<Element, Object> where = builder.where();
            // and(2) combines this active clause with the element_list_id test.
            addActiveCondition(where, true);
            where.eq("element_list_id", elementList);
            where.and(2);

            // On vérifie si l'élément est lié à la section de la typeRecord
            if (section != null) {
             // Joins on the foreign field to the element-section query, so only elements linked to
             // this section remain.
             builder.join(ElementSectionDAO.getInstance().getQueryBuilderBySection(section));
            }
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Element by section (elementSection) and ElementList link at typeRecord.", sqle);
        }
    }

    /**
     * Retourne le QueryBuilder des éléments qui sont synchronisé (idOnServer > 0).
     * @return
     * @throws DatabaseException
     */
    public QueryBuilder<Element, Object> getSynchronizedElementQueryBuilder() throws DatabaseException {
        // Both clauses are folded by and(2), so only rows with a non-null idOnServer greater than
        // 0 match.
        try {
            final QueryBuilder<Element, Object> builder = getQueryBuilder();
            final Where<Element, Object> where = builder.where();
            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Elements", sqle);
        }
    }

    @Override
    protected void addJoinConditions(final QueryBuilder<Element, Object> builder, final QueryCondition conditions) throws SQLException, DatabaseException {
        // Only non-empty relation maps add joins. The attribute join below is checked on its own.
        if (conditions.getMapElementRelations() != null && !conditions.getMapElementRelations().isEmpty()) {
            // The counter is shared by both branches, which makes every alias unique. For example,
            // two matching relations give srcElementRelation_0 and then dstElementRelation_1, so
            // repeated joins on the relation table do not clash.
            int i = 0;
            for (final Element element : conditions.getMapElementRelations().keySet()) {
                final List<ElementListRelation> relations = conditions.getMapElementRelations().get(element);
                for (final ElementListRelation elementListRelation : relations) {
                    // The destination side is tested first. A relation whose source and
                    // destination are both the element's list therefore only joins through src_id,
                    // and a relation matching neither side adds no join.
                    if (elementListRelation.getDst().equals(element.getElementList())) {
                        final QueryBuilder builderSrc = ElementRelationDAO.getInstance().getSrcRelationQueryBuilder(element, elementListRelation);
                        builderSrc.setAlias("srcElementRelation_"+(i++));
                        // Searched elements must appear as src_id in relation rows built around
                        // the given element.
                        builder.join("id", "src_id", builderSrc);
                    } else if (elementListRelation.getSrc().equals(element.getElementList())) {
                        final QueryBuilder builderDst = ElementRelationDAO.getInstance().getDstRelationQueryBuilder(element, elementListRelation);
                        builderDst.setAlias("dstElementRelation_"+(i++));
                        // Searched elements must appear as dst_id in relation rows built around
                        // the given element.
                        builder.join("id", "dst_id", builderDst);
                    }
                }
            }
        }
        if (conditions.getElementAttribute() != null) {
            // Keeps elements whose id equals the element_id of an active attribute with the same
            // type and date value as the condition's attribute.
            final QueryBuilder<ElementAttribute, Object> builderAttr = ElementAttributeDAO.getInstance().getAttributeQueryBuilder(conditions.getElementAttribute());
            builderAttr.setAlias("elementAttribute");
            builder.join("id", "element_id", builderAttr);
        }
    }

}
